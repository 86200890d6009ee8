/*
 * Checks the XML that the doclet writes, running the javadoc host in a child JVM for each run and
 * querying the result with XPath. run starts the process in the per-test temp directory, so
 * relative output names land there, and stores the exit status in m_status; select then parses a
 * file from that directory. Each test calls run first, then checks the status, the printed text or
 * the files.
 */
package com.ibm.MoteRunnerJavaDoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Runs the doclet through the javadoc host over src/test/resources/sample, each run in its own
 * JVM since the doclet keeps its settings in static fields.
 */
public class MoteRunnerJavaDocletTest {

    /**
     * Fresh for each test and set as the child's working directory; the verbose test's two runs
     * share it, so the second overwrites out.xml.
     */
    @TempDir
    Path m_dir;
    /**
     * Exit status of the latest run, set by waitFor; meaningful only after run returns.
     */
    int m_status;

    private String run(String... options) throws Exception {
        List<String> command = new ArrayList<String>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "com.sun.tools.javadoc.Main",
                "-doclet", MoteRunnerJavaDoclet.class.getName()));
        command.addAll(List.of(options));
        // Made absolute because the child runs in m_dir, where the relative path would not
        // resolve.
        command.addAll(List.of("-sourcepath",
                Paths.get("src/test/resources").toAbsolutePath().toString(), "sample"));
        Process process = new ProcessBuilder(command).directory(m_dir.toFile())
                .redirectErrorStream(true).start();
        // Read to the end before waitFor, so a child that fills the pipe is not left blocked while
        // this thread waits for it to exit.
        String output = new String(process.getInputStream().readAllBytes());
        m_status = process.waitFor();
        return output;
    }

    /**
     * The text of each node that the XPath expression selects, trimmed, in document order.
     */
    private List<String> select(String file, String expression) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(m_dir.resolve(file).toFile());
        NodeList nodes = (NodeList)XPathFactory.newInstance().newXPath()
                .evaluate(expression, doc, XPathConstants.NODESET);
        List<String> texts = new ArrayList<String>();

        for (int i = 0; i < nodes.getLength(); i++) {
            // For an attribute node such as @name, getTextContent gives its value, so one helper
            // serves both element text and attributes.
            texts.add(nodes.item(i).getTextContent().trim());
        }
        return texts;
    }

    @Test
    public void nested_output_with_asmname_and_o() throws Exception {
        run("-asmname", "Samples", "-o", "out.xml");
        String cls = "/doc/members/member[@name='T:sample.Sample']";
        String scale = cls + "/member[@name='M:sample.Sample.scale(int, java.lang.String)']";

        assertEquals(0, m_status);
        assertEquals(List.of("Samples"), select("out.xml", "/doc/assembly/name"));
        // Top-level order is not asserted, so the names are sorted; the nested Color, Failure and
        // Shape sit beside Sample here, not inside it.
        assertEquals(List.of("T:sample.Sample", "T:sample.Sample.Color",
                "T:sample.Sample.Failure", "T:sample.Sample.Shape"),
                select("out.xml", "/doc/members/member/@name").stream().sorted().toList());
        // Inside the class, order is asserted: constructors as #ctor plus signature, then methods,
        // then fields; the private count and writeObject are absent without -private.
        assertEquals(List.of("M:sample.Sample.#ctor()", "M:sample.Sample.#ctor(int)",
                "M:sample.Sample.scale(int, java.lang.String)",
                "M:sample.Sample.undocumented()", "F:sample.Sample.size"),
                select("out.xml", cls + "/member/@name"));
        assertEquals(List.of("Scales the sample."), select("out.xml", scale + "/summary"));
        // select reads parsed text, so this passing shows the < and & were escaped in the written
        // XML.
        assertEquals(List.of("The size: 0 <= size & size < 10."),
                select("out.xml", cls + "/member[@name='F:sample.Sample.size']/summary"));
        assertEquals(List.of(), select("out.xml",
                cls + "/member[@name='M:sample.Sample.undocumented()']/*"));
        assertEquals(List.of("factor", "name"), select("out.xml", scale + "/param/@name"));
        assertEquals(List.of("the factor", "the name"), select("out.xml", scale + "/param"));
        assertEquals(List.of("the new size"), select("out.xml", scale + "/returns"));
        // cref keeps the name as written in the tag, so Failure stays unqualified.
        assertEquals(List.of("T:Failure", "T:IllegalStateException"),
                select("out.xml", scale + "/exception/@cref"));
        assertEquals(List.of("when factor is negative", "never"),
                select("out.xml", scale + "/exception"));
        assertEquals(List.of("M:sample.Sample.undocumented()"),
                select("out.xml", scale + "/seealso/@cref"));
        // Of the class's two see tags only the Shape reference becomes a seealso; the quoted
        // plain-text one adds nothing.
        assertEquals(List.of("T:sample.Sample.Shape"), select("out.xml", cls + "/seealso/@cref"));
        // Read raw because XPath cannot tell a self-closing element from an empty pair of tags.
        assertTrue(Files.readString(m_dir.resolve("out.xml"))
                .contains("<seealso cref=\"T:sample.Sample.Shape\"/>"));
    }

    @Test
    public void serial_and_serialData_tags_become_nodes() throws Exception {
        run("-private");
        String cls = "/doc/members/member[@name='T:sample.Sample']";

        assertEquals(List.of("the count of scalings"),
                select("docu.xml", cls + "/member[@name='F:sample.Sample.count']/serial"));
        assertEquals(List.of("the size, then the count"), select("docu.xml",
                cls + "/member[@name='M:sample.Sample.writeObject(java.io.ObjectOutputStream)']"
                + "/serialData"));
    }

    @Test
    public void defaults_without_o_and_asmname() throws Exception {
        run();

        assertEquals(0, m_status);
        assertEquals(List.of("foo"), select("docu.xml", "/doc/assembly/name"));
    }

    @Test
    public void flat_puts_classes_first_and_nests_nothing() throws Exception {
        run("-flat");
        List<String> names = select("docu.xml", "/doc/members/member/@name");

        assertEquals(List.of(), select("docu.xml", "//member/member"));
        // The sample has four types, so exactly the first four names are types.
        assertEquals(List.of("T", "T", "T", "T"),
                names.subList(0, 4).stream().map(n -> n.substring(0, 1)).toList());
        assertTrue(names.subList(4, names.size()).stream().noneMatch(n -> n.startsWith("T:")));
        assertTrue(names.contains("F:sample.Sample.size"));
    }

    @Test
    public void verbose_prints_the_settings_notice() throws Exception {
        String verbose = run("-v", "-o", "out.xml", "-asmname", "Samples");
        String quiet = run("-o", "out.xml", "-asmname", "Samples");

        assertTrue(verbose.contains("Output file: out.xml."));
        assertTrue(verbose.contains("Assembly Name: Samples."));
        assertFalse(quiet.contains("Output file:") || quiet.contains("Assembly Name:"));
    }

    @Test
    public void unknown_option_fails_and_writes_nothing() throws Exception {
        // -O differs from -o only in case; the run must fail and write neither the named file nor
        // the default docu.xml.
        run("-O", "out.xml");

        assertNotEquals(0, m_status);
        assertFalse(Files.exists(m_dir.resolve("out.xml")));
        assertFalse(Files.exists(m_dir.resolve("docu.xml")));
    }
}
