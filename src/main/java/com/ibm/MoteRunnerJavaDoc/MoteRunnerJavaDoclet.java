/*
 * Javadoc doclet that turns the classes javadoc passes in into one XML file of member entries.
 * Each entry is named by a kind letter (T, M or F), a colon and the qualified name. The javadoc
 * tool calls optionLength for each option, then validOptions, which stores the settings in static
 * fields, then start, which runs parse_code and save_nodes. parse_code builds a member node per
 * class through handle_class, which adds constructor, method and field nodes either as children of
 * the class node or, in flat mode, to a shared list. handle_comment fills each node with a summary
 * and with children taken from its tags.
 */
package com.ibm.MoteRunnerJavaDoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;

import java.util.Vector;

public class MoteRunnerJavaDoclet {

    /**
     * Text written into the doc/assembly/name element by save_nodes; -asmname replaces this
     * default.
     */
    private static String m_asmName = "foo";
    /**
     * Output file name, passed to XMLNode.save with an empty path prefix, so a relative name
     * resolves against the working directory.
     */
    private static String m_outFile = "docu.xml";
    /**
     * Set by -flat; makes parse_code list members after all classes instead of nesting them under
     * their class node.
     */
    private static boolean m_useFlat = false;
    private static boolean m_beVerbose = false;

    public MoteRunnerJavaDoclet() {
    }

    /**
     * Returns true in every case; write errors show up only as the console message printed by
     * XMLNode.save.
     */
    public static boolean start(RootDoc root) {
        Vector<XMLNode> root_nodes = parse_code(root);
        save_nodes(root_nodes);
        
        return true;
    }

    /**
     * Each row holds one option followed by its arguments, sized by optionLength, so options[i][1]
     * exists for -o and -asmname. A repeated option overwrites the earlier value; for example, -o
     * a.xml -o b.xml writes b.xml.
     */
    public static boolean validOptions(String[][] options,
            DocErrorReporter reporter) {
        boolean foundRequiredOption = true;
        String eol = System.getProperty("line.separator");
        StringBuffer document = new StringBuffer();

        // Options this doctlet does not list, such as standard javadoc ones, fall through every
        // branch and are ignored here.
        for (int i = 0; i < options.length; i++) {
            if (options[i][0].compareToIgnoreCase("-o") == 0) {
                m_outFile = options[i][1];
                document.append("Output file: " + m_outFile + "." + eol);
            } else if (options[i][0].compareToIgnoreCase("-flat") == 0) {
                document.append("Outputting flat structure." + eol);
                m_useFlat = true;
            } else if (options[i][0].compareToIgnoreCase("-asmname") == 0) {
                m_asmName = options[i][1];
                document.append("Assembly Name: " + m_asmName + "." + eol);
            } else if (options[i][0].compareToIgnoreCase("-v") == 0) {
                m_beVerbose = true;
            }
        }

        if (!foundRequiredOption) {
            reporter.printError("Usage: javadoc [-v]{[-flat] [-o <OUTFILE>] "
                    + "[-asmname <ASMNAME>]} -doclet <DOCLETNAME>...");
        } else if (m_beVerbose) {
            reporter.printNotice(document.toString());
        }

        return foundRequiredOption;
    }

    /**
     * Gives the token count including the option itself: 2 for -o and -asmname, which take one
     * value, and 1 for the flags -flat and -v. A return of 0 tells javadoc the option is not one
     * this doclet recognises.
     */
    public static int optionLength(String option) {
        if (option.equals("-o"))
            return 2;
        if (option.equals("-flat"))
            return 1;
        if (option.equals("-asmname"))
            return 2;
        if (option.equals("-v"))
            return 1;

        return 0;
    }

    /**
     * Keeps the class order javadoc supplies. In flat mode all class nodes come first, and then
     * every constructor, method and field node of every class follows in class order.
     */
    private static Vector<XMLNode> parse_code(RootDoc root) {
        ClassDoc[] classes = root.classes();
        Vector<XMLNode> class_nodes = new Vector<XMLNode>();

        if (m_useFlat) {
            Vector<XMLNode> flat_nodes = new Vector<XMLNode>();

            for (int i = 0; i < classes.length; i++) {
                class_nodes.add(handle_class(classes[i], flat_nodes));
            }

            for (XMLNode tmp_node : flat_nodes) {
                class_nodes.add(tmp_node);
            }
        } else {
            for (int i = 0; i < classes.length; i++) {
                class_nodes.add(handle_class(classes[i], null));
            }
        }

        return class_nodes;
    }

    /**
     * Builds doc > assembly > name and doc > members, then adds the nodes under members in the
     * given order before writing the tree.
     */
    private static void save_nodes(Vector<XMLNode> root_nodes) {
        XMLNode root_node = new XMLNode("doc");

        XMLNode assembly = new XMLNode("assembly");
        XMLNode name = new XMLNode("name");
        XMLNode members = new XMLNode("members");

        name.add_text(m_asmName);
        assembly.add_node(name);
        root_node.add_node(assembly);
        root_node.add_node(members);

        for (XMLNode node : root_nodes) {
            members.add_node(node);
        }

        root_node.save("", m_outFile);
    }

    /**
     * A null flat_nodes selects nested output; a non-null list receives the member nodes instead
     * of the class node. In both modes constructors come first, then methods, then fields.
     */
    private static XMLNode handle_class(ClassDoc doc, Vector<XMLNode> flat_nodes) {
        PackageDoc packageDoc = doc.containingPackage();
        XMLNode node = new XMLNode("member");
        node.set_namespace(packageDoc.name());
        node.set_attribute("name",
                get_docPrefix(doc) + ":" + doc.qualifiedName());

        handle_comment(doc, node);

        Vector<XMLNode> method_nodes = handle_methods(doc.methods());
        // Inserting at index 0 places all constructors ahead of the methods while keeping their
        // own order.
        method_nodes.addAll(0, handle_constructors(doc.constructors()));

        if (flat_nodes != null) {
            flat_nodes.addAll(method_nodes);
        } else {
            for (XMLNode mnode : method_nodes) {
                node.add_node(mnode);
            }
        }

        Vector<XMLNode> field_nodes = handle_fields(doc.fields());

        if (flat_nodes != null) {
            flat_nodes.addAll(field_nodes);
        } else {
            for (XMLNode fnode : field_nodes) {
                node.add_node(fnode);
            }
        }

        return node;
    }

    /**
     * The name is M: plus the qualified method name with its signature appended, so overloads get
     * distinct names. Children appear as comment-derived nodes, then param nodes, then returns.
     */
    private static XMLNode handle_method(MethodDoc doc) {
        PackageDoc packageDoc = doc.containingPackage();
        XMLNode node = new XMLNode("member");
        node.set_namespace(packageDoc.name());
        node.set_attribute("name", get_docPrefix(doc) + ":" + get_docPostfix(doc));

        handle_comment(doc, node);
        handle_params(doc.paramTags(), node);
        handle_returns(doc, node);

        return node;
    }

    private static Vector<XMLNode> handle_methods(MethodDoc[] methods) {
        Vector<XMLNode> nodes = new Vector<XMLNode>();

        for (int i = 0; i < methods.length; i++) {
            nodes.add(handle_method(methods[i]));
        }

        return nodes;
    }

    /**
     * Constructors get the name "M:<qualified name>.#ctor" plus their signature, e.g.
     * "M:p.C.#ctor(int)", so overloaded constructors get names of their own.
     */
    private static Vector<XMLNode> handle_constructors(
            ConstructorDoc[] constructors) {
        Vector<XMLNode> nodes = new Vector<XMLNode>();

        for (int i = 0; i < constructors.length; i++) {
            XMLNode node = new XMLNode("member");
        
            ConstructorDoc ctor = constructors[i];

            node.set_namespace(ctor.containingPackage().name());
            node.set_attribute("name", get_docPrefix(ctor) + ":" + get_docPostfix(ctor));
    
            handle_comment(ctor, node);
            // Constructors get param children but no returns element.
            handle_params(ctor.paramTags(), node);

            nodes.add(node);
        }

        return nodes;
    }

    /**
     * Each field becomes a member named F: plus its qualified name, with a summary and tag
     * children from handle_comment.
     */
    private static Vector<XMLNode> handle_fields(FieldDoc[] fields) {
        Vector<XMLNode> nodes = new Vector<XMLNode>();

        for (int i = 0; i < fields.length; i++) {
            FieldDoc field = fields[i];
            XMLNode node = new XMLNode("member");

            node.set_attribute("name", get_docPrefix(field) + ":" + get_docPostfix(field));

            handle_comment(field, node);
            
            nodes.add(node);
        }

        return nodes;
    }

    /**
     * A summary child is added only when the comment text is non-empty. After that, one child is
     * added per recognised tag, in the order the tags appear. Tags with other names add nothing
     * here.
     */
    public static void handle_comment(Doc doc, XMLNode node) {
        if (doc.commentText() != null && doc.commentText().length() > 0) {
            XMLNode summary = new XMLNode("summary");
            summary.add_text(doc.commentText());
            node.add_node(summary);
        }
        
        Tag[] tags = doc.tags();

        for (int i = 0; i < tags.length; i++) {
            Tag tag = tags[i];
            
            // Both @throws and @exception reach handle_exceptionTag, which casts the tag to
            // ThrowsTag.
            if ("@throws".equals(tag.name())) {
                handle_exceptionTag(tag, node);
            } else if ("@exception".equals(tag.name())) {
                handle_exceptionTag(tag, node);
            } else if ("@see".equals(tag.name())) {
                handle_seeTag(tag, node);
            } else if ("@link".equals(tag.name())) {
                handle_linkTag(tag, node);
            } else if ("@linkplain".equals(tag.name())) {
                handle_linkplainTag(tag, node);
            } else if ("@serial".equals(tag.name())) {
                handle_serialTag(tag, node);
            } else if ("@serialData".equals(tag.name())) {
                handle_serialDataTag(tag, node);
            }
        }
    }

    public static void handle_params(ParamTag[] param_tags, XMLNode node) {
        for (ParamTag tag : param_tags) {
            XMLNode param = new XMLNode("param");
            param.set_attribute("name", tag.parameterName());
            param.add_text(tag.parameterComment());
            node.add_node(param);
        }
    }

    public static void handle_returns(MethodDoc doc, XMLNode node) {
        Tag tag = get_tag(doc, "return");

        if (tag != null) {
            XMLNode returns = new XMLNode("returns");
            returns.add_text(tag.text());
            node.add_node(returns);
        }
    }

    public static Tag get_tag(Doc doc, String name) {
        Tag[] result = doc.tags("@" + name);
        Tag tag = null;

        if (result != null && result.length > 0) {
            tag = result[0];
        }

        return tag;
    }

    private static void handle_exceptionTag(Tag tag, XMLNode node) {
        XMLNode exception_node = new XMLNode("exception");   
        ThrowsTag exception = (ThrowsTag)tag;
        // The cref is T: followed by the exception name as taken from the tag.
        exception_node.set_attribute("cref", "T:" + exception.exceptionName());
        exception_node.add_text(exception.exceptionComment());                                    
        node.add_node(exception_node);
    }

    /**
     * Prefers the referenced member and falls back to the referenced class. When neither resolves,
     * no seealso element is added. The element is written self-closing, carrying only its cref.
     */
    private static void handle_seeTag(Tag tag, XMLNode node) {
        XMLNode see_also = new XMLNode("seealso");
        
        Doc referenced_member = ((SeeTag)tag).referencedMember();
            
        if (referenced_member == null) {
            referenced_member = ((SeeTag)tag).referencedClass();
        }
            
        if (referenced_member != null) {
            see_also.set_attribute("cref",
                get_docPrefix(referenced_member) + ":" + get_docPostfix(referenced_member));
            see_also.set_compressed(true);
            node.add_node(see_also);
        }
    }

    private static void handle_linkTag(Tag tag, XMLNode node) {
    }

    private static void handle_linkplainTag(Tag tag, XMLNode node) {
    }

    /**
     * Copies the tag text unchanged into a serial element; handle_serialDataTag does the same for
     * serialData.
     */
    private static void handle_serialTag(Tag tag, XMLNode node) {
        XMLNode serial = new XMLNode("serial");
        serial.add_text(tag.text());
        node.add_node(serial);
    }

    private static void handle_serialDataTag(Tag tag, XMLNode node) {
        XMLNode serial_data = new XMLNode("serialData");
        serial_data.add_text(tag.text());
        node.add_node(serial_data);
    }
    
    /**
     * Type kinds give T, methods and constructors give M, and fields give F. Any other kind gives
     * an empty prefix, so the composed name starts with a bare colon.
     */
    private static String get_docPrefix(Doc doc) {
        if (doc.isClass() || doc.isEnum() || doc.isInterface() ||
            doc.isException()) {
            return "T";
        } else if (doc.isMethod() || doc.isConstructor()) {
            return "M";
        } else if (doc.isField()) {
            return "F";
        } else {
            return "";
        }
    }
    
    /**
     * Builds the part after the colon. For types and fields it is the qualified name. Methods get
     * their signature appended. Constructors get .#ctor inserted before the signature. Other kinds
     * give an empty string.
     */
    private static String get_docPostfix(Doc doc) {
        if (doc.isClass() || doc.isInterface() || doc.isException()) {
            return ((ClassDoc)doc).qualifiedName();
        } else if (doc.isEnum()) {
            return ((ClassDoc)doc).qualifiedName();
        } else if (doc.isMethod()) {
            MethodDoc method = (MethodDoc)doc;
            return method.qualifiedName() + method.signature();
        } else if (doc.isConstructor()) {
            ConstructorDoc ctor = (ConstructorDoc)doc;          
            return ctor.qualifiedName() + ".#ctor" + ctor.signature();
        } else if (doc.isField()) {
            FieldDoc field = (FieldDoc)doc;
            return field.qualifiedName();
        } else {
            return "";
        }
    }
}
