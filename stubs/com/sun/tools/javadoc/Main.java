// Stand-in for the old javadoc host that ran com.sun.javadoc doclets (gone since JDK 13). It reads
// the old command line and hands the real work to this JDK's javadoc, with itself as the doclet.
package com.sun.tools.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import javax.lang.model.SourceVersion;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.ToolProvider;
import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

public class Main implements Doclet {

    // javadoc creates this class itself, so the old doclet and its options are handed over here.
    private static Class<?> s_doclet;
    private static String[][] s_options;
    private Reporter m_reporter;

    public static void main(String[] args) {
        System.exit(execute(args));
    }

    /**
     * Runs the doclet named by -doclet and returns the exit status: 0 on success.
     */
    public static int execute(String... args) {
        List<String[]> options = new ArrayList<String[]>();
        List<String> javadoc_args = new ArrayList<String>();

        try {
            for (int i = 0; i < args.length - 1; i++) {
                if (args[i].equals("-doclet")) {
                    s_doclet = Class.forName(args[i + 1]);
                }
            }
            if (s_doclet == null) {
                System.err.println("javadoc: -doclet <class name> is required");
                return 1;
            }
            for (int i = 0; i < args.length; i++) {
                int length = (Integer)s_doclet.getMethod("optionLength", String.class)
                        .invoke(null, args[i]);

                if (args[i].equals("-doclet")) {
                    i++;
                } else if (length == 0) {
                    javadoc_args.add(args[i]);
                } else if (i + length > args.length) {
                    System.err.println("javadoc: " + args[i] + " needs a value");
                    return 1;
                } else {
                    options.add(Arrays.copyOfRange(args, i, i + length));
                    i += length - 1;
                }
            }
        } catch (ReflectiveOperationException e) {
            System.err.println("javadoc: " + e);
            return 1;
        }
        s_options = options.toArray(new String[0][]);

        boolean ok = ToolProvider.getSystemDocumentationTool()
                .getTask(null, null, null, Main.class, javadoc_args, null).call();
        return ok ? 0 : 1;
    }

    @Override
    public void init(Locale locale, Reporter reporter) {
        m_reporter = reporter;
    }

    @Override
    public String getName() {
        return s_doclet.getName();
    }

    @Override
    public Set<? extends Option> getSupportedOptions() {
        return Set.of();
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latest();
    }

    @Override
    public boolean run(DocletEnvironment env) {
        DocErrorReporter reporter = new DocErrorReporter() {
            public void printError(String msg) {
                m_reporter.print(Diagnostic.Kind.ERROR, msg);
            }

            public void printNotice(String msg) {
                m_reporter.print(Diagnostic.Kind.NOTE, msg);
            }
        };

        RootDoc root = new RootDoc() {
            public ClassDoc[] classes() {
                return ElementDoc.of(env, ElementFilter.typesIn(env.getIncludedElements()));
            }
        };

        try {
            // Unlike the old host, which checked validOptions before reading any source, this
            // calls it only from run, after javadoc has parsed the sources; start follows only if
            // it returns true.
            return (Boolean)s_doclet.getMethod("validOptions", String[][].class,
                    DocErrorReporter.class).invoke(null, s_options, reporter)
                && (Boolean)s_doclet.getMethod("start", RootDoc.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            m_reporter.print(Diagnostic.Kind.ERROR, e.toString());
            return false;
        }
    }
}
