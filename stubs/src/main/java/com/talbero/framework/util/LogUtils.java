// Stand-in for the host platform's com.talbero.framework.util.LogUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public class LogUtils {

    public static void forceLogAtInfo(org.apache.log4j.Logger a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public static void forceLogAtInfo(org.apache.log4j.Logger a0, java.lang.String a1) {}

    public static org.apache.log4j.Level pushLogLevel(java.lang.String a0, org.apache.log4j.Level a1) { return null; }

    public static void setFrameworkLogLevel(org.apache.log4j.Level a0) {}

    public static void setLogLevel(java.lang.Object a0, org.apache.log4j.Level a1) {}

    public static void setLogLevel(java.lang.String a0, org.apache.log4j.Level a1) {}
}
