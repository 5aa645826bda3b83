// Stand-in for the host platform's com.talbero.framework.persistence.HibernateMappingSaCommonTestSuite: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence;

public class HibernateMappingSaCommonTestSuite {

    public HibernateMappingSaCommonTestSuite(java.lang.String a0) {
        }
}
