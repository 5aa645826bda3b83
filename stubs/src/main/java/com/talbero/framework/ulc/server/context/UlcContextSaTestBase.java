// Stand-in for the host platform's com.talbero.framework.ulc.server.context.UlcContextSaTestBase: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.context;

public class UlcContextSaTestBase extends com.talbero.framework.test.BaseTestCase {

    public UlcContextSaTestBase() {
    }

    public UlcContextSaTestBase(java.lang.String a0) {
        super(a0);
    }









    public void assertTrueResponseSuccess(com.talbero.framework.portal.BizResponse a0) {}

    public void endHibernate() {}

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public void startHibernateAtYard1111() {}
}
