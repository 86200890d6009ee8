// Stand-in for the old javadoc host's tags: one class for every com.sun.javadoc Tag kind, backed
// by a block tag of this JDK's DocTrees; see references are resolved through DocTrees.
package com.sun.tools.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.ThrowsTag;
import com.sun.source.doctree.BlockTagTree;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.ReferenceTree;
import com.sun.source.doctree.SeeTree;
import com.sun.source.doctree.ThrowsTree;
import com.sun.source.util.DocTreePath;
import com.sun.source.util.DocTrees;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/**
 * Every tag is a TreeTag, so each passes instanceof ParamTag, SeeTag and ThrowsTag, unlike the old
 * javadoc's separate tag classes; calling parameterName or another kind's method on the wrong tag
 * throws ClassCastException.
 */
public class TreeTag implements ParamTag, SeeTag, ThrowsTag {

    final ElementDoc m_holder;
    final DocCommentTree m_comment;
    final BlockTagTree m_tree;

    TreeTag(ElementDoc holder, DocCommentTree comment, BlockTagTree tree) {
        m_holder = holder;
        m_comment = comment;
        m_tree = tree;
    }

    public String name() {
        return "@" + m_tree.getTagName();
    }

    public String text() {
        return m_tree.toString().substring(name().length()).trim();
    }

    public String parameterName() {
        return ((ParamTree)m_tree).getName().toString();
    }

    public String parameterComment() {
        return ElementDoc.text(((ParamTree)m_tree).getDescription());
    }

    public String exceptionName() {
        return ((ThrowsTree)m_tree).getExceptionName().toString();
    }

    public String exceptionComment() {
        return ElementDoc.text(((ThrowsTree)m_tree).getDescription());
    }

    /**
     * The element that the see tag names, resolved from the element that carries the comment.
     */
    private Element referenced() {
        DocTree reference = ((SeeTree)m_tree).getReference().get(0);

        if (!(reference instanceof ReferenceTree)) {
            return null;
        }
        DocTrees trees = m_holder.m_env.getDocTrees();
        DocTreePath comment = new DocTreePath(trees.getPath(m_holder.m_element),
                m_comment);
        return trees.getElement(new DocTreePath(new DocTreePath(comment, m_tree), reference));
    }

    public Doc referencedMember() {
        Element element = referenced();
        return element == null || element instanceof TypeElement ? null
                : new ElementDoc(m_holder.m_env, element);
    }

    public ClassDoc referencedClass() {
        Element element = referenced();
        if (element != null && !(element instanceof TypeElement)) {
            element = element.getEnclosingElement();
        }
        return element == null ? null : new ElementDoc(m_holder.m_env, element);
    }
}
