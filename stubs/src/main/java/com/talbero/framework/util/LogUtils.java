// Stand-in for the host platform's com.talbero.framework.util.LogUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public class LogUtils {

    public static void forceLogAtInfo(org.apache.log4j.Logger a0, java.lang.String a1) {}
}
