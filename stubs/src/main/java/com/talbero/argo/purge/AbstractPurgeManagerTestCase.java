// Stand-in for the host platform's com.talbero.argo.purge.AbstractPurgeManagerTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.purge;

public class AbstractPurgeManagerTestCase extends com.talbero.argo.test.BaseArgoTestCase {

    public AbstractPurgeManagerTestCase() {
    }

    public AbstractPurgeManagerTestCase(java.lang.String a0) {
        super(a0);
    }





    public java.io.Serializable buildTestEntity() { return null; }



    public java.lang.Class getEntityClass() { return null; }


    public com.talbero.framework.portal.UserContext getUserContext() { return null; }

    protected void setUp() throws Exception {
        super.setUp();
    }

}
