// Stand-in for the host platform's com.talbero.framework.util.CarinaUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public class CarinaUtils {

    public static java.lang.Throwable convertToBizViolation(com.talbero.framework.portal.BizResponse a0) { return null; }

    public static java.lang.Object getStackTrace(java.io.IOException a0) { return null; }

    public static java.lang.Object getStackTrace(java.lang.Exception a0) { return null; }

    public static java.lang.Throwable unwrap(java.lang.Exception a0) { return null; }

    public static java.lang.Throwable unwrap(java.lang.RuntimeException a0) { return null; }
}
