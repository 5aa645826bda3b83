// Stand-in for the host platform's com.talbero.argo.test.ArgoTestUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.test;

public class ArgoTestUtil {

    public static com.talbero.framework.portal.BizResponse executeBizRequest(com.talbero.framework.portal.BizRequest a0, java.lang.String a1) { return null; }

    public static java.lang.String getUniqueId(java.lang.String a0) { return null; }

    public static java.lang.String getUniqueId(java.lang.String a0, int a1) { return null; }
}
