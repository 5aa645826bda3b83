// Stand-in for the host platform's com.talbero.argo.business.api.GroovyApi: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class GroovyApi {

    public java.lang.String getBzuId() { return null; }

    public static void logCustomCodeExecution(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.Object a4) {}
}
