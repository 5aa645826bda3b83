// Stand-in for the host platform's com.talbero.argo.purge.AbstractPurgeManagerTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.purge;

public class AbstractPurgeManagerTestCase {

    public AbstractPurgeManagerTestCase(java.lang.String a0) {
        }

    public void assertNotNull(com.talbero.framework.util.ValueObject a0) {}

    public void assertNotNull(com.talbero.orders.business.eqorders.EquipmentDeliveryOrder a0) {}

    public void assertTrueResponseSuccess(com.talbero.framework.portal.BizResponse a0) {}

    public void assertTrueResponseSuccess(com.talbero.framework.util.message.MessageCollector a0) {}

    public java.io.Serializable buildTestEntity() { return null; }

    public void endHibernate() {}

    public java.util.Date getDate(int a0, int a1, int a2, int a3, int a4) { return null; }

    public java.lang.Class getEntityClass() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtYrd1111() { return null; }

    public com.talbero.framework.portal.UserContext getUserContext() { return null; }

    protected void setUp() {}

    public void startHibernateAtYard1111() {}
}
