// Stand-in for the old javadoc doclet API (com.sun.javadoc, gone since JDK 13): only the
// members that the doclet calls. Implemented by com.sun.tools.javadoc in stubs/.
package com.sun.javadoc;

public interface RootDoc {
    ClassDoc[] classes();
}
