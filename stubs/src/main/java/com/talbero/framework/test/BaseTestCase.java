// Stand-in for the host platform's com.talbero.framework.test.BaseTestCase: a plain shell holding only the members the module calls.
package com.talbero.framework.test;

public class BaseTestCase extends junit.framework.TestCase {

    public BaseTestCase() {
    }

    public BaseTestCase(java.lang.String a0) {
        super(a0);
    }





    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
