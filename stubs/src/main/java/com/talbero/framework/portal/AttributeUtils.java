// Stand-in for the host platform's com.talbero.framework.portal.AttributeUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.portal;

public class AttributeUtils {

    public static boolean getAttributeAsBooleanOrDefault(java.lang.Object a0, boolean a1) { return false; }

    public static java.lang.Object getAttributeAsLong(java.lang.Object a0, java.lang.Object a1) { return null; }

    public static java.lang.String getAttributeAsString(java.lang.Object a0) { return null; }
}
