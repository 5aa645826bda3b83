// Stand-in for the host platform's com.talbero.framework.presentation.util.AttributeUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

public class AttributeUtils {

    public static boolean getAttributeAsBooleanOrDefault(java.lang.Object a0, boolean a1) { return false; }
}
