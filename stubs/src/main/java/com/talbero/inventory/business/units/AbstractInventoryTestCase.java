// Stand-in for the host platform's com.talbero.inventory.business.units.AbstractInventoryTestCase: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class AbstractInventoryTestCase {

    public AbstractInventoryTestCase(java.lang.String a0) {
        }

    public static com.talbero.framework.test.esb.ESBBaseTestCase ESBBaseTestCase;

    public static com.talbero.inventory.business.api.IArchiveTestUtils IArchiveTestUtils;

    public static com.talbero.framework.util.rest.RESTUtils RESTUtils;

    public static java.lang.Object _hibernateApi;

    public void assertEquals(boolean a0, boolean a1) {}

    public void assertEquals(com.talbero.argo.business.atoms.EquipNominalLengthEnum a0, com.talbero.argo.business.atoms.EquipNominalLengthEnum a1) {}

    public void assertEquals(com.talbero.argo.business.atoms.UnitCategoryEnum a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1) {}

    public void assertEquals(com.talbero.argo.business.reference.Commodity a0, com.talbero.argo.business.reference.Commodity a1) {}

    public void assertEquals(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.reference.Equipment a1) {}

    public void assertEquals(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1) {}

    public void assertEquals(com.talbero.inventory.business.atoms.UnitVisitStateEnum a0, java.lang.Object a1) {}

    public void assertEquals(int a0, int a1) {}

    public void assertEquals(java.lang.Double a0, java.lang.Double a1) {}

    public void assertEquals(java.lang.Double a0, java.lang.Object a1) {}

    public void assertEquals(java.lang.Long a0, java.lang.Long a1) {}

    public void assertEquals(java.lang.Object a0, java.lang.Object a1) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.DrayStatusEnum a1, com.talbero.argo.business.atoms.DrayStatusEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.LocTypeEnum a1, com.talbero.argo.business.atoms.LocTypeEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.VentUnitEnum a1, com.talbero.argo.business.atoms.VentUnitEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.model.LocPosition a1, com.talbero.argo.business.model.LocPosition a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.reference.ScopedBizUnit a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.inventory.business.atoms.UfvTransitStateEnum a2) {}

    public void assertEquals(java.lang.String a0, double a1, java.lang.Double a2) {}

    public static void assertEquals(java.lang.String a0, int a1, int a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Boolean a1, java.lang.Boolean a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Double a1, java.lang.Double a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Integer a1, java.lang.Integer a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.Long a1, java.lang.Long a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Long a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Object a1, java.lang.Object a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.String a1) {}

    public static void assertEquals(java.lang.String a0, java.lang.String a1, java.lang.String a2) {}

    public void assertEquals(long a0, long a1) {}

    public void assertException(java.lang.Exception a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public static void assertFalse(boolean a0) {}

    public void assertFalse(java.lang.Boolean a0) {}

    public static void assertFalse(java.lang.Object a0) {}

    public void assertFalse(java.lang.String a0, boolean a1) {}

    public static void assertFalse(java.lang.String a0, java.lang.Object a1) {}

    public void assertNotNull(com.sun.jersey.api.client.WebResource a0) {}

    public void assertNotNull(com.talbero.argo.business.api.IEvent a0) {}

    public void assertNotNull(com.talbero.argo.business.extract.ChargeableAppointmentEvent a0) {}

    public void assertNotNull(com.talbero.argo.business.model.CarrierVisit a0) {}

    public static void assertNotNull(com.talbero.argo.business.model.LocPosition a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Accessory a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Chassis a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Commodity a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Container a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EqComponent a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EquipDamageType a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EquipGrade a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EquipPrefix a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EquipType a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Equipment a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.LineOperator a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.ScopedBizUnit a0) {}

    public static void assertNotNull(com.talbero.cargo.business.model.BillOfLading a0) {}

    public void assertNotNull(com.talbero.cargo.business.model.BlItem a0) {}

    public static void assertNotNull(com.talbero.cargo.business.model.CargoLot a0) {}

    public void assertNotNull(com.talbero.framework.util.ValueHolder[] a0) {}

    public void assertNotNull(com.talbero.framework.util.message.MessageCollector a0) {}

    public void assertNotNull(com.talbero.inventory.business.imdg.HazardItem a0) {}

    public void assertNotNull(com.talbero.inventory.business.imdg.Hazards a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.GoodsBase a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.ReeferRecord a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.ReeferRqmnts a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.Routing a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.Unit a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.UnitEquipDamages a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.UnitEquipment a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.UnitFacilityVisit a0) {}

    public void assertNotNull(com.talbero.orders.business.eqorders.Booking a0) {}

    public void assertNotNull(com.talbero.orders.business.eqorders.EquipmentDeliveryOrder a0) {}

    public void assertNotNull(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) {}

    public void assertNotNull(com.talbero.orders.business.serviceorders.CargoServiceOrder a0) {}

    public void assertNotNull(com.talbero.services.business.event.Event a0) {}

    public void assertNotNull(com.talbero.services.business.rules.EventType a0) {}

    public void assertNotNull(com.talbero.vessel.business.schedule.VesselVisitDetails a0) {}

    public void assertNotNull(java.io.Serializable a0) {}

    public void assertNotNull(java.lang.Double a0) {}

    public void assertNotNull(java.lang.Long a0) {}

    public static void assertNotNull(java.lang.Object a0) {}

    public void assertNotNull(java.lang.String a0) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.model.ExchangeArea a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.model.ExchangeLane a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.model.LocPosition a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.model.VisitDetails a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.Chassis a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.Container a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.Group a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.community.bento.BentoNode a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.community.message.Message a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.framework.query.common.api.QueryResult a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.inventory.business.units.Unit a1) {}

    public void assertNotNull(java.lang.String a0, java.lang.Long a1) {}

    public void assertNotNull(java.lang.String a0, java.lang.Object a1) {}

    public void assertNotNull(java.lang.String a0, java.lang.String a1) {}

    public void assertNotNull(java.lang.String a0, java.util.Collection<com.talbero.community.bento.BentoNode> a1) {}

    public static void assertNotNull(java.lang.String a0, org.jdom.Element a1) {}

    public void assertNotNull(java.util.Date a0) {}

    public void assertNotNull(java.util.List<com.talbero.inventory.business.units.UnitEquipDamageItem> a0) {}

    public void assertNotNull(java.util.Set a0) {}

    public void assertNotSame(java.lang.Object a0, java.lang.Object a1) {}

    public void assertNotSame(java.lang.String a0, com.talbero.argo.business.model.CarrierVisit a1, com.talbero.argo.business.model.CarrierVisit a2) {}

    public void assertNotSame(java.lang.String a0, com.talbero.inventory.business.units.Unit a1, com.talbero.inventory.business.units.Unit a2) {}

    public void assertNotSame(java.lang.String a0, int a1, int a2) {}

    public void assertNotSame(java.lang.String a0, java.lang.String a1, java.lang.String a2) {}

    public void assertNull(com.talbero.argo.business.reference.Chassis a0) {}

    public void assertNull(com.talbero.argo.business.reference.EquipGrade a0) {}

    public void assertNull(com.talbero.argo.business.reference.EquipType a0) {}

    public void assertNull(com.talbero.inventory.business.units.Unit a0) {}

    public void assertNull(com.talbero.inventory.business.units.UnitEquipDamages a0) {}

    public void assertNull(com.talbero.inventory.business.units.UnitFacilityVisit a0) {}

    public void assertNull(java.lang.Long a0) {}

    public void assertNull(java.lang.Object a0) {}

    public void assertNull(java.lang.String a0) {}

    public void assertNull(java.lang.String a0, com.talbero.argo.business.model.ExchangeLane a1) {}

    public void assertNull(java.lang.String a0, com.talbero.argo.business.model.LocPosition a1) {}

    public void assertNull(java.lang.String a0, com.talbero.cargo.business.model.BillOfLading a1) {}

    public void assertNull(java.lang.String a0, com.talbero.cargo.business.model.BlItem a1) {}

    public void assertNull(java.lang.String a0, com.talbero.orders.business.serviceorders.CargoServiceOrder a1) {}

    public void assertNull(java.lang.String a0, com.talbero.orders.business.serviceorders.CargoServiceOrderItem a1) {}

    public static void assertNull(java.lang.String a0, java.lang.Object a1) {}

    public void assertNull(java.lang.String a0, java.lang.String a1) {}

    public void assertNull(java.util.Date a0) {}

    public void assertResponseFailed(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public void assertResponseFailed(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public java.lang.Object assertResponseFailed(java.lang.String a0, com.talbero.framework.portal.BizResponse a1, com.talbero.framework.util.internationalization.PropertyKey a2) { return null; }

    public void assertTrue(boolean a0) {}

    public void assertTrue(java.lang.Boolean a0) {}

    public void assertTrue(java.lang.Object a0) {}

    public static void assertTrue(java.lang.String a0, boolean a1) {}

    public void assertTrue(java.lang.String a0, java.lang.Boolean a1) {}

    public static void assertTrue(java.lang.String a0, java.lang.Object a1) {}

    public void assertTrueResponseSuccess(com.talbero.framework.portal.BizResponse a0) {}

    public void assertTrueResponseSuccess(com.talbero.framework.util.message.MessageCollector a0) {}

    public void assertTrueResponseSuccess(java.lang.String a0, com.talbero.framework.portal.BizResponse a1) {}

    public void assertTrueResponseSuccess(java.lang.String a0, com.talbero.framework.util.message.MessageCollector a1) {}

    public com.talbero.framework.portal.BizResponse assignUnitBillOfLading(java.io.Serializable a0, java.io.Serializable a1) { return null; }

    public int clearSetting(com.talbero.framework.configuration.CodedConfig a0) { return 0; }

    public void createAndAssignAdminRole() {}

    public com.talbero.inventory.business.units.UnitFacilityVisit createInYardUfv(com.talbero.argo.business.reference.Chassis a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit createInYardUfv(com.talbero.argo.business.reference.Container a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit createInYardUfv(com.talbero.argo.business.reference.Equipment a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestTrainVisit(java.lang.String a0) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.Object a0, java.lang.String a1, java.lang.String a2) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1, java.lang.Object a2) { return null; }

    public java.io.Serializable createUnit(java.lang.String a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1, com.talbero.argo.business.atoms.FreightKindEnum a2, com.talbero.inventory.business.atoms.UfvTransitStateEnum a3) { return null; }

    public void createUnit(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.argo.business.atoms.FreightKindEnum a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3) {}

    public void createUnit(java.lang.String a0, java.lang.String a1, com.talbero.inventory.business.atoms.UfvTransitStateEnum a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.atoms.UnitCategoryEnum a4, java.lang.String a5) {}

    public void createUnitInYard(java.lang.String a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1, com.talbero.argo.business.atoms.FreightKindEnum a2) {}

    public java.io.Serializable createUser(java.lang.String a0) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.io.Serializable a1) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.lang.Object a1) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.lang.Object a1, java.io.Serializable a2) { return null; }

    public com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) { return null; }

    public com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) { return null; }

    public void doCustomValidation(com.talbero.framework.persistence.HibernatingEntity a0) {}

    public void endHibernate() {}

    public static void fail(java.lang.String a0) {}

    public void failOnException(java.lang.String a0, com.talbero.framework.util.BizViolation a1) {}

    public void failOnException(java.lang.String a0, java.lang.Exception a1) {}

    public com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.reference.Equipment a1, java.lang.Object a2, java.lang.Object a3) { return null; }

    public void findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.reference.Container a0) {}

    public com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public com.talbero.argo.business.reference.Chassis findOrCreateTestChs(java.lang.String a0) { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestContainer(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestContainer(java.lang.String a0, java.lang.String a1, java.lang.Long a2) { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestCtr(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.reference.Container findOrCreateTestCtr(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }

    public static com.talbero.framework.portal.UserContext getAdminUserContextAtYrd1111() { return null; }

    public static com.talbero.framework.portal.UserContext getAuthenticatedUserContext(java.lang.String a0, java.lang.String a1, com.talbero.framework.util.scope.ScopeCoordinates a2) { return null; }

    public com.talbero.argo.business.model.Complex getCpx11() { return null; }

    public com.talbero.framework.persistence.DatabaseHelper getDatabaseHelper() { return null; }

    public java.util.Date getDate(int a0, int a1, int a2, int a3, int a4) { return null; }

    public com.talbero.argo.business.model.Facility getFcy111() { return null; }

    public java.lang.Object getFndr() { return null; }

    public java.lang.Object getMngr() { return null; }

    public java.lang.Object getOpr1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint3() { return null; }

    public java.lang.Object getServiceManager() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getTestLineOp1() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContext() { return null; }

    public java.lang.Object getTestUserContextAtCpx11() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtYrd1111() { return null; }

    public com.talbero.framework.portal.UserContext getTestUserContextAtYrd1121() { return null; }

    public java.lang.String getUniqueId(java.lang.String a0, int a1) { return null; }

    public java.util.Date getValidDateForPurging(com.talbero.framework.configuration.LongConfig a0) { return null; }

    public java.lang.Object getVslService1() { return null; }

    public void getYrd1111() {}

    public void initializeTestScopes() {}

    public void invokePurgeBean() {}

    public void invokePurgeBean(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.metafields.MetafieldId a2, java.io.Serializable[] a3) {}

    public java.lang.Object invokeRunnable(java.lang.Runnable a0) { return null; }

    public java.lang.String loadFileAsStringFromClasspath(java.lang.String a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2, java.lang.String a3, com.talbero.argo.business.model.CarrierVisit a4, com.talbero.argo.business.model.CarrierVisit a5) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.model.CarrierVisit a3, java.lang.Object a4) { return null; }

    public void purgeCarrierVisit(java.lang.String a0) {}

    public void purgeUnitsByEqId(java.lang.String a0) {}

    public void purgeUnitsByEqId(java.lang.String a0, com.talbero.argo.business.model.Complex a1) {}

    public static void purgeUnitsByEqId(java.lang.String a0, java.lang.Object a1) {}

    public void purgeUserAndRole(java.lang.String a0, java.lang.String a1) {}

    public com.talbero.inventory.business.units.UnitFacilityVisit reloadUfv(java.io.Serializable a0) { return null; }

    public java.lang.Object reloadUfv(java.lang.Long a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit reloadUfvById(java.lang.String a0) { return null; }

    public com.talbero.inventory.business.units.Unit reloadUnit(java.io.Serializable a0) { return null; }

    public com.talbero.inventory.business.units.Unit reloadUnit(java.lang.Long a0) { return null; }

    public com.talbero.inventory.business.units.Unit reloadUnitById(java.lang.String a0) { return null; }

    public java.lang.Object sessionForCpx11() { return null; }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1111() { return null; }

    public int setSetting(com.talbero.framework.configuration.BooleanConfig a0, java.lang.Boolean a1) { return 0; }

    public int setSetting(com.talbero.framework.configuration.CodedConfig a0, java.lang.String a1) { return 0; }

    public int setSetting(com.talbero.framework.configuration.Config a0, java.lang.Object a1) { return 0; }

    public void setSetting(com.talbero.framework.configuration.LongConfig a0, int a1) {}

    public void setSetting(com.talbero.framework.configuration.StringConfig a0, java.lang.String a1) {}

    public void setStorageCueCpx() {}

    public void setStorageCueCpx(java.lang.Object a0) {}

    public void setStorageCueCpx(java.lang.String a0, com.talbero.framework.configuration.Config[] a1) {}

    protected void setUp() {}

    public void sleep(int a0) {}

    public void startHibernate() {}

    public void startHibernateAtCpx11() {}

    public void startHibernateAtFcy112() {}

    public void startHibernateAtYard1111() {}

    public void startHibernateWithUser(com.talbero.framework.portal.UserContext a0) {}

    public void startHibernateWithUser(java.lang.Object a0) {}

    public void startTransaction() {}

    protected void tearDown() {}

    public java.lang.Object throwIfError() { return null; }
}
