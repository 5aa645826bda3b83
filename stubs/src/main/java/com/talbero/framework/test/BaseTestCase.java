// Stand-in for the host platform's com.talbero.framework.test.BaseTestCase: a plain shell holding only the members the module calls.
package com.talbero.framework.test;

public class BaseTestCase {

    public BaseTestCase(java.lang.String a0) {
        }

    public static void assertEquals(java.lang.String a0, int a1, int a2) {}

    public void assertNotNull(com.talbero.community.message.Message a0) {}

    public void assertNotNull(java.lang.String a0, java.lang.String a1) {}

    public void assertNull(java.lang.String a0, java.lang.String a1) {}

    protected void setUp() {}

    protected void tearDown() {}
}
