// Stand-in for the host platform's com.talbero.argo.util.CustomGroovyInvoker: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class CustomGroovyInvoker {

    public static java.lang.Object invokeCustomGroovy(java.lang.Object a0, java.lang.Class[] a1, java.lang.Object[] a2, java.lang.String a3, java.lang.String a4) throws com.talbero.framework.util.BizViolation { return null; }

    public static java.lang.Object invokeCustomGroovy(java.lang.String a0, java.lang.Class[] a1, java.lang.Object[] a2, java.lang.String a3, java.lang.String a4) throws com.talbero.framework.util.BizViolation { return null; }

    public static java.lang.Object invokeCustomGroovy(java.lang.String a0, java.lang.Class[] a1, java.lang.Object[] a2, java.lang.String a3, java.lang.String a4, com.talbero.framework.portal.UserContext a5) throws com.talbero.framework.util.BizViolation { return null; }
}
