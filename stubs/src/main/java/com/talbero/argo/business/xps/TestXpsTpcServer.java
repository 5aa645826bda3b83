// Stand-in for the host platform's com.talbero.argo.business.xps.TestXpsTpcServer: a plain shell holding only the members the module calls.
package com.talbero.argo.business.xps;

public class TestXpsTpcServer {

    public TestXpsTpcServer(int a0, java.lang.String a1, java.lang.Object a2, java.lang.String a3) {
        }

    public void start() {}
}
