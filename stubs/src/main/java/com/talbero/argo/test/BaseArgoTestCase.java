// Stand-in for the host platform's com.talbero.argo.test.BaseArgoTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.test;

public class BaseArgoTestCase extends com.talbero.framework.test.BaseTestCase {

    public BaseArgoTestCase() {
    }

    public BaseArgoTestCase(java.lang.String a0) {
        super(a0);
    }

    public static com.talbero.inventory.business.api.IConfigSettingUtils IConfigSettingUtils;

    public static com.talbero.framework.util.rest.RESTUtils RESTUtils;

    protected static com.talbero.framework.persistence.HibernateApi _hibernateApi = com.talbero.framework.persistence.HibernateApi.getInstance();

    public void assertAttributeEquals(org.jdom.Element a0, java.lang.String a1, java.lang.String a2) {}

    public void assertDate(java.lang.String a0, int a1, int a2, int a3, java.util.TimeZone a4, java.util.Date a5) {}































































    public void assertException(com.talbero.framework.util.BizViolation a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public void assertException(java.lang.Exception a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}
































































































































    public void assertResponseFailed(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public java.lang.Object assertResponseFailed(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1) { return null; }

    public java.lang.Object assertResponseFailed(java.lang.String a0, com.talbero.framework.util.message.MessageCollector a1, com.talbero.framework.util.internationalization.PropertyKey a2) { return null; }

    public void assertTimestamp(java.lang.String a0, int a1, int a2, int a3, int a4, int a5, int a6, java.util.TimeZone a7, java.util.Date a8) {}






    public void assertTrueResponseSuccess(com.talbero.framework.portal.BizResponse a0) {}

    public void assertTrueResponseSuccess(com.talbero.framework.util.message.MessageCollector a0) {}

    public void assertTrueResponseSuccess(java.lang.String a0, com.talbero.framework.portal.BizResponse a1) {}

    public void assertTrueResponseSuccess(java.lang.String a0, com.talbero.framework.util.message.MessageCollector a1) {}

    public void createAndAssignAdminRole() {}

    public java.lang.Object createRoleAndPrivilegs(java.lang.String a0, com.talbero.security.authorization.IPrivilege[] a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.model.Facility a2) { return null; }

    public void endHibernate() {}


    public void failOnException(java.lang.String a0, com.talbero.framework.util.BizFailure a1) {}

    public void failOnException(java.lang.String a0, com.talbero.framework.util.BizViolation a1) {}

    public void failOnException(java.lang.String a0, java.lang.Exception a1) {}

    public void failOnException(java.lang.String a0, org.custommonkey.xmlunit.exceptions.XpathException a1) {}

    public com.talbero.argo.business.reference.Accessory findOrCreateTestAcry(java.lang.String a0) { return null; }

    public com.talbero.argo.business.reference.Chassis findOrCreateTestChassis(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.reference.Chassis findOrCreateTestChs(java.lang.String a0) { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestContainer(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestContainer(java.lang.String a0, java.lang.String a1, java.lang.Long a2) { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestCtr(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit findOrCreateTestScopedBizUnit(java.lang.String a0, com.talbero.argo.business.atoms.BizRoleEnum a1) { return null; }

    public static com.talbero.framework.portal.UserContext getAdminUserContextAtYrd1111() { return null; }

    public com.talbero.argo.business.model.Complex getCpx11() { return null; }

    public java.util.Calendar getDate(int a0, int a1, int a2, int a3) { return null; }

    public java.util.Date getDate(int a0, int a1, int a2, int a3, int a4) { return null; }

    public java.util.Date getDate(int a0, int a1, int a2, int a3, int a4, int a5) { return null; }

    public java.util.Date getEffectiveDate(int a0) { return null; }

    public com.talbero.argo.business.model.Facility getFcy111() { return null; }

    public com.talbero.argo.business.reference.OrderPurpose getFcy112() { return null; }

    public java.lang.Object getOpr1() { return null; }



    public com.talbero.argo.business.reference.ScopedBizUnit getTestLineOp1() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContext() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtCpx11() { return null; }

    public java.lang.Object getTestUserContextAtFcy111() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtYrd1111() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtYrd1121() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextGlobal() { return null; }

    public java.lang.String getUniqueId(java.lang.String a0, int a1) { return null; }

    public java.lang.Object getVslService1() { return null; }

    public java.lang.Object getVvFinder() { return null; }

    public com.talbero.argo.business.model.Yard getYrd1111() { return null; }

    public java.lang.Object getYrd1131() { return null; }

    public void importSnxFromFile(java.lang.String a0, java.lang.Object a1) {}

    public void initializeTestScopes() {}


    public org.jdom.Document loadDocumentFromClasspath(java.lang.String a0) { return null; }

    public java.lang.String loadFileAsStringFromClasspath(java.lang.String a0) { return null; }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1111() { return null; }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1111(com.talbero.framework.portal.UserContext a0) { return null; }








    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @return the setting's stored value, or its default when none is stored
     */
    public java.lang.Object getSetting(com.talbero.framework.configuration.Config inConfig) {
        java.lang.Object value = new com.talbero.framework.configuration.ConfigProvider().getEffectiveSetting(getTestUserContext(), inConfig);
        return value != null ? value : inConfig.getDefaultValue();
    }

    /**
     * Stores the setting's value; null clears it.
     */
    public void setSetting(com.talbero.framework.configuration.Config inConfig, java.lang.Object inValue) {
        new com.talbero.framework.configuration.ConfigProvider().persistConfigSetting(getTestUserContext(), inConfig, inValue, null, null);
    }

    public void sleep(int a0) {}

    public void startHibernate() {}

    public void startHibernateAtCpx11() {}

    public void startHibernateAtFcy111() {}

    public void startHibernateAtYard1111() {}

    public void startHibernateAtYard1121() {}

    public void startHibernateAtYard1131() {}

    public void startHibernateWithGlobalUser() {}

    public void startHibernateWithUser(com.talbero.framework.portal.UserContext a0) {}

    public void startHibernateWithUser(java.lang.Object a0) {}

    public void startTransaction() {}

    protected void tearDown() throws Exception {
        super.tearDown();
    }


    public void verifySnxImportWithAllProperties(java.lang.Object a0, com.talbero.framework.portal.query.PredicateIntf a1) {}

    public void verifySnxImportWithMinProperties(com.talbero.framework.persistence.Entity a0, com.talbero.framework.portal.query.PredicateIntf a1) {}

    public static class LloydsIdProvider {

        public java.lang.Object getNextLloydsId() { return null; }
    }

    public static class VoyageIdProvider {

        public java.lang.Object getNextVoyageId() { return null; }
    }
}
