// Stand-in for the host platform's com.talbero.argo.business.TestArchiveSetting: a plain shell holding only the members the module calls.
package com.talbero.argo.business;

public class TestArchiveSetting {

    public TestArchiveSetting(com.talbero.framework.configuration.BooleanConfig a0, java.lang.Boolean a1) {
        }

    public TestArchiveSetting(com.talbero.framework.configuration.LongConfig a0, java.lang.Integer a1) {
        }
}
