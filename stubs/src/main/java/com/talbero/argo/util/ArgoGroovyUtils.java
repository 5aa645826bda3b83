// Stand-in for the host platform's com.talbero.argo.util.ArgoGroovyUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class ArgoGroovyUtils {

    public static java.lang.String getGroovyScript(com.talbero.framework.portal.UserContext a0, java.lang.String a1) { return null; }

    public static java.lang.String getGroovyScript(java.lang.String a0) { return null; }
}
