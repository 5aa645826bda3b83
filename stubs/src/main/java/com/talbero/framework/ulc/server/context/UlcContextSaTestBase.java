// Stand-in for the host platform's com.talbero.framework.ulc.server.context.UlcContextSaTestBase: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.context;

public class UlcContextSaTestBase {

    public UlcContextSaTestBase(java.lang.String a0) {
        }

    public void assertEquals(java.lang.String a0, java.lang.Double a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Long a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Object a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, java.lang.String a1, java.lang.Object a2) {}

    public void assertNotNull(com.talbero.argo.business.extract.ChargeableAppointmentEvent a0) {}

    public void assertNotNull(com.talbero.services.business.event.Event a0) {}

    public static void assertNotNull(java.lang.Object a0) {}

    public void assertNull(java.lang.String a0, java.lang.String a1) {}

    public void assertTrueResponseSuccess(com.talbero.framework.portal.BizResponse a0) {}

    public void endHibernate() {}

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public void startHibernateAtYard1111() {}
}
