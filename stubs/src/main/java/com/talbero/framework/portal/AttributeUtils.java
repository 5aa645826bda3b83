// Stand-in for the host platform's com.talbero.framework.portal.AttributeUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.portal;

/** Reads attribute values of loose types (the value itself or its text). */
public class AttributeUtils {

    public static boolean getAttributeAsBooleanOrDefault(java.lang.Object a0, boolean a1) {
        if (a0 instanceof java.lang.Boolean) {
            return (java.lang.Boolean) a0;
        }
        if (a0 instanceof java.lang.String && !((java.lang.String) a0).trim().isEmpty()) {
            return java.lang.Boolean.parseBoolean(((java.lang.String) a0).trim());
        }
        return a1;
    }

    public static java.lang.Long getAttributeAsLong(java.lang.Object a0, java.lang.Long a1) {
        if (a0 instanceof java.lang.Number) {
            return ((java.lang.Number) a0).longValue();
        }
        if (a0 instanceof java.lang.String && !((java.lang.String) a0).trim().isEmpty()) {
            try {
                return java.lang.Long.valueOf(((java.lang.String) a0).trim());
            } catch (java.lang.NumberFormatException e) {
                return a1;
            }
        }
        return a1;
    }

    public static java.lang.String getAttributeAsString(java.lang.Object a0) {
        return a0 == null ? null : a0.toString();
    }
}
