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

    public void assertAttributeEquals(org.jdom.Element a0, java.lang.String a1, java.lang.String a2) { assertEquals("attribute " + a1, a2, a0.getAttributeValue(a1)); }

    public void assertDate(java.lang.String a0, int a1, int a2, int a3, java.util.TimeZone a4, java.util.Date a5) {}































































    public void assertException(com.talbero.framework.util.BizViolation a0, com.talbero.framework.util.internationalization.PropertyKey a1) { assertException((java.lang.Exception) a0, a1); }

    /**
     * Asserts that the exception carries the message key.
     */
    public void assertException(java.lang.Exception a0, com.talbero.framework.util.internationalization.PropertyKey a1) {
        assertNotNull("no exception", a0);
        assertTrue("exception " + a0 + " is not a message", a0 instanceof com.talbero.framework.util.internationalization.UserMessage);
        assertEquals(a1, ((com.talbero.framework.util.internationalization.UserMessage) a0).getMessageKey());
    }
































































































































    public void assertResponseFailed(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.internationalization.PropertyKey a1) { assertResponseFailed(null, a0, a1); }

    public void assertResponseFailed(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1) { assertResponseFailed(null, a0, a1); }

    /**
     * Asserts that the messages hold an error and, when a key is given, a message with that key.
     */
    public void assertResponseFailed(java.lang.String a0, com.talbero.framework.util.message.MessageCollector a1, com.talbero.framework.util.internationalization.PropertyKey a2) {
        assertNotNull(a0, a1);
        assertTrue(a0 == null ? "no error" : a0, a1.hasError());
        if (a2 != null) {
            assertTrue(a0 == null ? "no message " + a2 : a0, a1.containsMessage(a2));
        }
    }

    public void assertTimestamp(java.lang.String a0, int a1, int a2, int a3, int a4, int a5, int a6, java.util.TimeZone a7, java.util.Date a8) {}






    public void assertTrueResponseSuccess(com.talbero.framework.portal.BizResponse a0) { assertTrueResponseSuccess(null, (com.talbero.framework.util.message.MessageCollector) a0); }

    public void assertTrueResponseSuccess(com.talbero.framework.util.message.MessageCollector a0) { assertTrueResponseSuccess(null, a0); }

    public void assertTrueResponseSuccess(java.lang.String a0, com.talbero.framework.portal.BizResponse a1) { assertTrueResponseSuccess(a0, (com.talbero.framework.util.message.MessageCollector) a1); }

    /**
     * Asserts that the messages hold no error; the failure names the first severe message.
     */
    public void assertTrueResponseSuccess(java.lang.String a0, com.talbero.framework.util.message.MessageCollector a1) {
        if (a1 != null && a1.hasError()) {
            java.util.List<com.talbero.framework.util.internationalization.UserMessage> errors = a1.getMessages(com.talbero.framework.util.message.MessageLevel.SEVERE);
            fail((a0 == null ? "" : a0 + ": ") + (errors.isEmpty() ? "error" : errors.get(0).getMessageKey() + java.util.Arrays.toString(errors.get(0).getParms())));
        }
    }

    public void createAndAssignAdminRole() {}

    public java.io.Serializable createRoleAndPrivilegs(java.lang.String a0, com.talbero.security.authorization.IPrivilege[] a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.model.Facility a2) { return null; }

    public void endHibernate() {}


    public void failOnException(java.lang.String a0, com.talbero.framework.util.BizFailure a1) { failOnException(a0, (java.lang.Exception) a1); }

    public void failOnException(java.lang.String a0, com.talbero.framework.util.BizViolation a1) { failOnException(a0, (java.lang.Exception) a1); }

    public void failOnException(java.lang.String a0, java.lang.Exception a1) { fail(a0 + " " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(a1)); }

    public void failOnException(java.lang.String a0, org.custommonkey.xmlunit.exceptions.XpathException a1) { failOnException(a0, (java.lang.Exception) a1); }

    public com.talbero.argo.business.reference.Accessory findOrCreateTestAcry(java.lang.String a0) { return null; }

    public com.talbero.argo.business.reference.Chassis findOrCreateTestChassis(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.reference.Chassis findOrCreateTestChs(java.lang.String a0) { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestContainer(java.lang.String a0, java.lang.String a1) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestContainer(java.lang.String a0, java.lang.String a1, java.lang.Long a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestCtr(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit findOrCreateTestScopedBizUnit(java.lang.String a0, com.talbero.argo.business.atoms.BizRoleEnum a1) { return null; }

    public com.talbero.framework.portal.UserContext getAdminUserContextAtYrd1111() { return null; }

    public com.talbero.argo.business.model.Complex getCpx11() { return null; }

    /**
     * @return today plus the given days, at the given time of day
     */
    public java.util.Calendar getDate(int inDays, int inHour, int inMinute, int inSecond) {
        return getDate(inDays, inHour, inMinute, inSecond, 0);
    }

    /**
     * @return today plus the given days, at the given time of day
     */
    public java.util.Calendar getDate(int inDays, int inHour, int inMinute, int inSecond, int inMillis) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.DAY_OF_MONTH, inDays);
        cal.set(java.util.Calendar.HOUR_OF_DAY, inHour);
        cal.set(java.util.Calendar.MINUTE, inMinute);
        cal.set(java.util.Calendar.SECOND, inSecond);
        cal.set(java.util.Calendar.MILLISECOND, inMillis);
        return cal;
    }

    /**
     * @return the date and time given (month counted from 0, as in Calendar)
     */
    public java.util.Date getDate(int inYear, int inMonth, int inDay, int inHour, int inMinute, int inSecond) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.clear();
        cal.set(inYear, inMonth, inDay, inHour, inMinute, inSecond);
        return cal.getTime();
    }

    public java.util.Date getEffectiveDate(int a0) { return null; }

    public com.talbero.argo.business.model.Facility getFcy111() { return null; }

    public com.talbero.argo.business.model.Facility getFcy112() { return null; }

    public com.talbero.argo.business.model.Operator getOpr1() { return null; }



    public com.talbero.argo.business.reference.ScopedBizUnit getTestLineOp1() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContext() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtCpx11() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtFcy111() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtYrd1111() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtYrd1121() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextGlobal() { return null; }

    public java.lang.String getUniqueId(java.lang.String a0, int a1) { return null; }

    public com.talbero.argo.business.reference.CarrierService getVslService1() { return null; }

    public com.talbero.argo.business.api.VesselVisitFinder getVvFinder() { return new com.talbero.argo.business.api.VesselVisitFinder(); }

    public com.talbero.argo.business.model.Yard getYrd1111() { return null; }

    public com.talbero.argo.business.model.Yard getYrd1121() { return null; }

    public com.talbero.argo.business.model.Yard getYrd1131() { return null; }

    public void importSnxFromFile(java.lang.String a0, java.lang.Object a1) {}

    public void initializeTestScopes() {}


    public org.jdom.Document loadDocumentFromClasspath(java.lang.String a0) { return com.talbero.argo.util.XmlUtil.parse(loadFileAsStringFromClasspath(a0)); }

    /**
     * @return the classpath resource's text (UTF-8)
     */
    public java.lang.String loadFileAsStringFromClasspath(java.lang.String a0) {
        java.io.InputStream in = getClass().getClassLoader().getResourceAsStream(a0.startsWith("/") ? a0.substring(1) : a0);
        assertNotNull("no resource " + a0, in);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new java.lang.String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("could not read " + a0, e);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // closing a resource stream read to its end
            }
        }
    }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForCpx11() { return new com.talbero.framework.persistence.hibernate.PersistenceTemplate(getTestUserContextAtCpx11()); }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForFacility111() { return new com.talbero.framework.persistence.hibernate.PersistenceTemplate(getTestUserContextAtFcy111()); }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1112() { return new com.talbero.framework.persistence.hibernate.PersistenceTemplate(getTestUserContextAtYrd1112()); }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1121() { return new com.talbero.framework.persistence.hibernate.PersistenceTemplate(getTestUserContextAtYrd1121()); }

    public com.talbero.framework.portal.UserContext getTestUserContextAtYrd1112() { return null; }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1111() { return new com.talbero.framework.persistence.hibernate.PersistenceTemplate(getTestUserContextAtYrd1111()); }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1111(com.talbero.framework.portal.UserContext a0) { return new com.talbero.framework.persistence.hibernate.PersistenceTemplate(a0); }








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

    public void sleep(int a0) {
        try {
            Thread.sleep(a0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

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

        public java.lang.String getNextLloydsId() { return null; }
    }

    public static class VoyageIdProvider {

        public java.lang.String getNextVoyageId() { return null; }
    }

    public com.talbero.services.business.rules.EventType evnttyp(com.talbero.argo.business.atoms.EventEnum a0) { return com.talbero.services.business.rules.EventType.resolveIEventType(a0); }
    public com.talbero.framework.portal.BizResponse submit(com.talbero.framework.portal.FieldChanges a0, java.lang.String a1) { return submit(a0, a1, getTestUserContext()); }
    /**
     * Sends the field changes as one create operation to the named API under the user context.
     */
    public com.talbero.framework.portal.BizResponse submit(com.talbero.framework.portal.FieldChanges a0, java.lang.String a1, com.talbero.framework.portal.UserContext a2) {
        com.talbero.framework.portal.BizRequest request = new com.talbero.framework.portal.BizRequest(a2);
        request.addCrudOperation(new com.talbero.framework.portal.CrudOperation(null, 1, "", a0, null));
        return com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, a1);
    }

    protected static final com.talbero.framework.portal.CrudDelegate _crudDelegate = new com.talbero.framework.portal.CrudDelegate() { };
    public static com.talbero.framework.portal.UserContext getAuthenticatedUserContext(java.lang.String a0, java.lang.String a1, com.talbero.framework.util.scope.ScopeCoordinates a2) { return com.talbero.security.test.AuthenticationUtils.getAuthenticatedUserContext(a0, a1, a2); }
    public com.talbero.argo.business.model.CarrierVisit reloadCv(java.io.Serializable a0) { return (com.talbero.argo.business.model.CarrierVisit) _hibernateApi.get(com.talbero.argo.business.model.CarrierVisit.class, a0); }
    public void flushHibernate() { _hibernateApi.flush(); }
    public void endTransactionAndSession() {}
    public void endTransactionAndSession(boolean a0) {}
    public com.talbero.services.business.rules.EventType getEvnttyp(com.talbero.argo.business.atoms.EventEnum a0) { return evnttyp(a0); }
    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint1() { return null; }
    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint2() { return null; }
    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint3() { return null; }
    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint4() { return null; }
    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint5() { return null; }
    public com.talbero.argo.business.reference.CarrierItinerary getCarrierItinerary1() { return null; }
    public com.talbero.argo.business.reference.CarrierService findOrCreateVesselService(java.lang.String a0, java.lang.String a1, java.lang.String[] a2) { return null; }
    public java.io.Serializable createRole(java.lang.String a0) { return null; }
    public java.io.Serializable createRole(java.lang.String a0, com.talbero.security.authorization.IPrivilege[] a1) { return null; }
    public void assignUserToRole(java.io.Serializable a0, java.io.Serializable a1) {}
    public java.io.Serializable createUserAtYrd1111(java.lang.String a0) { return null; }
    public com.talbero.argo.business.reference.Container createContainer(java.lang.String a0, java.lang.String a1) { return null; }
    public void failOnSevereError(com.talbero.framework.util.message.MessageCollector a0, java.lang.String a1) { if (a0 != null && a0.hasError()) { fail(a1 + ": " + a0); } }
    public org.jdom.Element exportEntityViaSnx(java.lang.String a0, java.io.Serializable[] a1) { return null; }
    public java.lang.String getSnxExportAsString(java.lang.String a0, java.io.Serializable[] a1) { return null; }
    public com.talbero.framework.util.message.MessageCollector importSnx(org.jdom.Document a0, com.talbero.framework.portal.UserContext a1) { return null; }
    public com.talbero.framework.util.message.MessageCollector importSnxAsString(java.lang.String a0) { return null; }
    public com.talbero.framework.util.message.MessageCollector importSnxElement(org.jdom.Document a0, com.talbero.framework.portal.UserContext a1) { return null; }
    public com.talbero.framework.util.message.MessageCollector importSnxStringElement(java.lang.String a0) { return null; }
    public void purgeCarrierVisit(java.lang.String a0) {}
    public void purgeEqType(java.lang.String a0) {}
    public void updateTimeStampColumn(java.lang.String a0, java.lang.String a1, java.io.Serializable a2, java.sql.Timestamp a3) {}
    public void setStorageCueFcy() {}
    public void nullifyStorageCueFcy() {}
    public void nullifyStorageCueCpx() {}
    public java.util.Date getValidDateForPurging(com.talbero.framework.configuration.LongConfig a0) { return null; }
    public void invokePurgeBean() {}

    protected static final com.talbero.argo.test.SnxTestCase SNX_TEST_CASE = new com.talbero.argo.test.SnxTestCase();

    public void arriveCarrierToFacility(com.talbero.argo.business.model.CarrierVisit a0, java.lang.Object a1) {}
}
