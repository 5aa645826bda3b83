// Stand-in for the host platform's com.talbero.framework.zk.util.ZFrameworkUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.util;

public class ZFrameworkUtils {

    public static java.lang.Object getFirstChildByName(java.lang.Object a0, java.lang.String a1) { return null; }
}
