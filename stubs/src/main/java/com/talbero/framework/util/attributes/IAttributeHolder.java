// Stand-in for the host platform's com.talbero.framework.util.attributes.IAttributeHolder: a plain shell holding only the members the module calls.
package com.talbero.framework.util.attributes;

public interface IAttributeHolder {

    default java.lang.Object getAttribute(java.lang.String a0) { return null; }
}
