/*
 * Builds an in-memory XML element tree and writes it as text indented by one tab per nesting level
 * to a UTF-8 file. Callers create nodes by name, set attributes and text, and attach children with
 * add_node. They then call save on the root, which writes an XML declaration followed by
 * toString(""). Nodes marked compressed are written as self-closing tags, so any text or children
 * they hold are not written.
 */
package com.ibm.MoteRunnerJavaDoc;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Simple XML tree node with a name, unordered attributes, child nodes and text. Attribute values
 * and text are written with &, <, > and " escaped.
 */
public class XMLNode {
    private String m_namespace;
    /**
     * Setting an existing key again replaces its value, so each attribute appears at most once.
     */
    private HashMap<String, String> m_attributes;
    private Vector<XMLNode> m_subNodes;
    /**
     * Successive add_text calls append, so text accumulates rather than being replaced.
     */
    private StringBuffer m_nodeText;
    private String m_name;
    private boolean m_compressed;

    public XMLNode(String name) {
        m_name = name;
        init();
    }

    private void init() {
        m_attributes = new HashMap<String, String>();
        m_subNodes = new Vector<XMLNode>();
        m_nodeText = new StringBuffer();
        m_compressed = false;
    }

    public void set_namespace(String nameSpace) {
        m_namespace = nameSpace;
    }

    public String get_namespace() {
        return m_namespace;
    }

    public void set_name(String name) {
        m_name = name;
    }

    public String get_name() {
        return m_name;
    }

    public void set_compressed(boolean compressed) {
        m_compressed = compressed;
    }

    public boolean get_compressed() {
        return m_compressed;
    }

    public void set_attribute(String key, String value) {
        m_attributes.put(key, value);
    }

    public String get_attribute(String key) {
        return m_attributes.get(key);
    }

    public void add_node(XMLNode node) {
        m_subNodes.add(node);
    }

    public Vector<XMLNode> get_nodes() {
        return m_subNodes;
    }

    public void add_text(String text) {
        m_nodeText.append(text);
    }

    public String get_text() {
        return m_nodeText.toString();
    }

    /**
     * The offset prefixes the opening tag, the text line and the closing tag, and each child gets
     * offset plus one tab. For example, the root's children start with one tab and their children
     * with two.
     */
    public String toString(String offset) {
        StringBuffer sb = new StringBuffer();
        String eol = "\n";

        sb.append(offset + "<" + m_name);

        Iterator<String> attributes = m_attributes.keySet().iterator();
        Iterator<XMLNode> nodes = m_subNodes.iterator();

        while (attributes.hasNext()) {
            String attrName = attributes.next();
            sb.append(" " + attrName + "=\"" + escape(m_attributes.get(attrName)) +
            "\"");
        }

        // Compressed nodes end right after their attributes, skipping text, children and the
        // closing tag.
        if (m_compressed) {
            sb.append("/>" + eol);
            return sb.toString();
        } else {
            sb.append(">" + eol);
        }

        if (m_nodeText.length() > 0) {
            sb.append(offset + escape(m_nodeText.toString()) + eol);
        }

        while (nodes.hasNext()) {
            sb.append(nodes.next().toString(offset + "\t"));
        }

        // An element named class, in any letter case, is followed by one extra blank line.
        sb.append(offset + "</" + m_name + ">" + eol + ("class".equalsIgnoreCase(m_name)?eol:""));
        return sb.toString();
    }

    /**
     * The & is replaced first, so the & characters inside the entities added afterwards are not
     * escaped a second time.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }

    /**
     * The path and fileName are joined without a separator, so a non-empty path must end with one.
     * An IOException from opening or writing is caught and reported on standard output, not
     * rethrown.
     */
    public void save(String path, String fileName) {
        try {
            String xml_header = "<?xml version=\"1.0\" ?>\n";
            FileWriter out_file = new FileWriter(path + fileName, StandardCharsets.UTF_8);

            out_file.write(xml_header);
            out_file.write(toString(""));
            out_file.close();
        } catch (IOException e) {
            System.out.println("Could not create '" + path + fileName + "'");
        }
    }
}
