// Stand-in for the old javadoc host's docs: one class for every com.sun.javadoc Doc kind, backed
// by an element of this JDK's javadoc and read through DocTrees, Elements and Types.
package com.sun.tools.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Tag;
import com.sun.source.doctree.BlockTagTree;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ParamTree;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Types;
import jdk.javadoc.doclet.DocletEnvironment;

/**
 * One class stands for every doc kind, so any ElementDoc passes instanceof MethodDoc, FieldDoc,
 * ConstructorDoc and ClassDoc alike, unlike the old javadoc, where each kind is its own type;
 * callers must use the is methods instead, and calling another kind's member, such as signature on
 * a class, throws ClassCastException.
 */
public class ElementDoc implements ClassDoc, ConstructorDoc, FieldDoc, MethodDoc {

    final DocletEnvironment m_env;
    final Element m_element;

    ElementDoc(DocletEnvironment env, Element element) {
        m_env = env;
        m_element = element;
    }

    /**
     * The docs of the given elements that javadoc includes, in their order.
     */
    static ElementDoc[] of(DocletEnvironment env, Collection<? extends Element> elements) {
        return elements.stream().filter(env::isIncluded)
                .map(e -> new ElementDoc(env, e)).toArray(ElementDoc[]::new);
    }

    private DocCommentTree comment() {
        return m_env.getDocTrees().getDocCommentTree(m_element);
    }

    static String text(List<? extends DocTree> trees) {
        return trees.stream().map(DocTree::toString).collect(Collectors.joining());
    }

    public String commentText() {
        DocCommentTree comment = comment();

        return comment == null ? "" : text(comment.getFullBody());
    }

    Stream<TreeTag> tagStream() {
        DocCommentTree comment = comment();

        if (comment == null) {
            return Stream.empty();
        }
        // An inline tag at a line's start comes as an erroneous tree, not as a block tag.
        return comment.getBlockTags().stream().filter(t -> t instanceof BlockTagTree)
                .map(t -> new TreeTag(this, comment, (BlockTagTree)t));
    }

    public Tag[] tags() {
        return tagStream().toArray(Tag[]::new);
    }

    public Tag[] tags(String tagname) {
        return tagStream().filter(t -> t.name().equals(tagname)).toArray(Tag[]::new);
    }

    public ParamTag[] paramTags() {
        return tagStream().filter(t -> t.m_tree instanceof ParamTree
                && !((ParamTree)t.m_tree).isTypeParameter()).toArray(ParamTag[]::new);
    }

    public boolean isClass() {
        return m_element.getKind().isClass();
    }

    public boolean isEnum() {
        return m_element.getKind() == ElementKind.ENUM;
    }

    public boolean isInterface() {
        return m_element.getKind().isInterface();
    }

    public boolean isException() {
        Types types = m_env.getTypeUtils();
        return isClass() && types.isSubtype(types.erasure(m_element.asType()),
                m_env.getElementUtils().getTypeElement("java.lang.Exception").asType());
    }

    public boolean isMethod() {
        return m_element.getKind() == ElementKind.METHOD;
    }

    public boolean isConstructor() {
        return m_element.getKind() == ElementKind.CONSTRUCTOR;
    }

    public boolean isField() {
        return m_element.getKind() == ElementKind.FIELD;
    }

    public PackageDoc containingPackage() {
        String name = m_env.getElementUtils().getPackageOf(m_element).getQualifiedName()
                .toString();
        return () -> name;
    }

    /**
     * p.C for a class and for its constructors, p.C.run for a method, p.C.f for a field.
     */
    public String qualifiedName() {
        if (m_element instanceof TypeElement) {
            return ((TypeElement)m_element).getQualifiedName().toString();
        }
        String owner = new ElementDoc(m_env, m_element.getEnclosingElement()).qualifiedName();
        return isConstructor() ? owner : owner + "." + m_element.getSimpleName();
    }

    /**
     * The erased, fully qualified parameter types: "(int, java.lang.String)".
     */
    public String signature() {
        return ((ExecutableElement)m_element).getParameters().stream()
                .map(p -> m_env.getTypeUtils().erasure(p.asType()).toString())
                .collect(Collectors.joining(", ", "(", ")"));
    }

    public MethodDoc[] methods() {
        return of(m_env, ElementFilter.methodsIn(m_element.getEnclosedElements()));
    }

    public ConstructorDoc[] constructors() {
        return of(m_env, ElementFilter.constructorsIn(m_element.getEnclosedElements()));
    }

    public FieldDoc[] fields() {
        return of(m_env, ElementFilter.fieldsIn(m_element.getEnclosedElements()).stream()
                .filter(f -> f.getKind() == ElementKind.FIELD).collect(Collectors.toList()));
    }
}
