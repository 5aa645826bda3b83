// Stand-in for the host platform's com.talbero.framework.ulc.util.ULCFrameworkUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.util;

public class ULCFrameworkUtils {

    public static java.lang.Object getFirstChildByName(java.lang.Object a0, java.lang.String a1) { return null; }
}
