// Stand-in for the host platform's com.talbero.framework.test.RestTester: a plain shell holding only the members the module calls.
package com.talbero.framework.test;

public class RestTester {

    public RestTester(java.lang.String[] a0) {
        }

    public com.sun.jersey.api.client.WebResource resource() { return null; }

    public void setUp() {}

    public void tearDown() {}
}
