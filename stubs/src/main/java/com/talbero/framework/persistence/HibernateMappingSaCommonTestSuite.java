// Stand-in for the host platform's com.talbero.framework.persistence.HibernateMappingSaCommonTestSuite: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence;

public class HibernateMappingSaCommonTestSuite extends com.talbero.framework.test.BaseTestCase {

    public HibernateMappingSaCommonTestSuite() {
    }

    public HibernateMappingSaCommonTestSuite(java.lang.String a0) {
        super(a0);
    }
}
