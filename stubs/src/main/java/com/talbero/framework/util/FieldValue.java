// Stand-in for the host platform's com.talbero.framework.util.FieldValue: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public class FieldValue {

    public FieldValue(com.talbero.framework.metafields.MetafieldId a0, int a1, java.lang.String a2) {
        }

    public FieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Long a1, java.lang.String a2) {
        }
}
