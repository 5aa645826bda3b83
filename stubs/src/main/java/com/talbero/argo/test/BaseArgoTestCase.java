// Stand-in for the host platform's com.talbero.argo.test.BaseArgoTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.test;

public class BaseArgoTestCase {

    public BaseArgoTestCase(java.lang.String a0) {
        }

    public static com.talbero.inventory.business.api.IConfigSettingUtils IConfigSettingUtils;

    public static com.talbero.framework.util.rest.RESTUtils RESTUtils;

    public static java.lang.Object _hibernateApi;

    public void assertAttributeEquals(org.jdom.Element a0, java.lang.String a1, java.lang.String a2) {}

    public void assertDate(java.lang.String a0, int a1, int a2, int a3, java.util.TimeZone a4, java.util.Date a5) {}

    public void assertEquals(com.talbero.argo.business.atoms.FreightKindEnum a0, com.talbero.argo.business.atoms.FreightKindEnum a1) {}

    public void assertEquals(com.talbero.argo.business.reference.RoutingPoint a0, com.talbero.argo.business.reference.RoutingPoint a1) {}

    public void assertEquals(com.talbero.argo.util.BatchResult a0, com.talbero.argo.util.BatchResult a1) {}

    public void assertEquals(com.talbero.framework.business.atoms.LifeCycleStateEnum a0, com.talbero.framework.business.atoms.LifeCycleStateEnum a1) {}

    public void assertEquals(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1) {}

    public void assertEquals(com.talbero.inventory.business.units.Unit a0, com.talbero.inventory.business.units.Unit a1) {}

    public void assertEquals(com.talbero.inventory.business.units.UnitEquipDamages a0, com.talbero.inventory.business.units.UnitEquipDamages a1) {}

    public void assertEquals(double a0, java.lang.Double a1) {}

    public void assertEquals(int a0, int a1) {}

    public void assertEquals(java.io.Serializable a0, java.lang.Long a1) {}

    public void assertEquals(java.lang.Boolean a0, java.lang.Boolean a1) {}

    public void assertEquals(java.lang.Long a0, java.lang.Long a1) {}

    public void assertEquals(java.lang.Object a0, java.lang.Object a1) {}

    public void assertEquals(java.lang.String a0, boolean a1, boolean a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.DrayStatusEnum a1, com.talbero.argo.business.atoms.DrayStatusEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.ExamEnum a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.FreightKindEnum a1, com.talbero.argo.business.atoms.FreightKindEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.LaneTruckStatusEnum a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.LocTypeEnum a1, com.talbero.argo.business.atoms.LocTypeEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.TankRailTypeEnum a1, com.talbero.argo.business.atoms.TankRailTypeEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.WiMoveStageEnum a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.model.CarrierVisit a1, com.talbero.argo.business.model.CarrierVisit a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.EqComponent a1, com.talbero.argo.business.reference.EqComponent a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.EquipDamageType a1, com.talbero.argo.business.reference.EquipDamageType a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.EquipType a1, com.talbero.argo.business.reference.EquipType a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.reference.ScopedBizUnit a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.RoutingPoint a1, com.talbero.argo.business.reference.RoutingPoint a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.reference.ScopedBizUnit a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.metafields.MetafieldId a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.atoms.DoorDirectionEnum a1, com.talbero.inventory.business.atoms.DoorDirectionEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a1, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.inventory.business.atoms.UfvTransitStateEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.atoms.UnitVisitStateEnum a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.atoms.UnitVisitStateEnum a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.imdg.Placard a1, com.talbero.inventory.business.imdg.Placard a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.units.Unit a1, com.talbero.argo.business.model.CarrierVisit a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.units.UnitCombo a1, com.talbero.inventory.business.units.UnitCombo a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.inventory.business.units.UnitYardVisit a1, com.talbero.inventory.business.units.UnitYardVisit a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.orders.business.eqorders.Booking a1, com.talbero.inventory.business.units.EqBaseOrder a2) {}

    public void assertEquals(java.lang.String a0, com.talbero.orders.business.eqorders.EquipmentReceiveOrder a1, com.talbero.inventory.business.units.EqBaseOrder a2) {}

    public void assertEquals(java.lang.String a0, double a1, java.lang.Double a2) {}

    public void assertEquals(java.lang.String a0, double a1, java.lang.Object a2) {}

    public static void assertEquals(java.lang.String a0, int a1, int a2) {}

    public void assertEquals(java.lang.String a0, java.io.Serializable a1, java.lang.Long a2) {}

    public static void assertEquals(java.lang.String a0, java.io.Serializable a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Boolean a1, java.lang.Boolean a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Double a1, java.lang.Double a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Double a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Integer a1, java.lang.Integer a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.Long a1, java.lang.Long a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Long a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Object a1, com.talbero.argo.business.atoms.DrayStatusEnum a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Object a1, java.lang.Object a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Object a1, java.lang.String a2) {}

    public void assertEquals(java.lang.String a0, java.lang.Object a1, java.util.Date a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.String a1) {}

    public void assertEquals(java.lang.String a0, java.lang.String a1, java.lang.Object a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.String a1, java.lang.String a2) {}

    public void assertEquals(java.lang.String a0, java.util.Date a1, java.util.Date a2) {}

    public void assertEquals(java.lang.String a0, long a1, long a2) {}

    public void assertException(com.talbero.framework.util.BizViolation a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public void assertException(java.lang.Exception a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public static void assertFalse(boolean a0) {}

    public void assertFalse(java.lang.Boolean a0) {}

    public static void assertFalse(java.lang.Object a0) {}

    public void assertFalse(java.lang.String a0, boolean a1) {}

    public void assertFalse(java.lang.String a0, java.lang.Boolean a1) {}

    public void assertNotNull(boolean a0) {}

    public void assertNotNull(com.sun.jersey.api.client.WebResource a0) {}

    public void assertNotNull(com.talbero.argo.business.api.ServicesManager a0) {}

    public void assertNotNull(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void assertNotNull(com.talbero.argo.business.model.DocumentType a0) {}

    public void assertNotNull(com.talbero.argo.business.model.ExchangeArea a0) {}

    public void assertNotNull(com.talbero.argo.business.model.ExchangeLane a0) {}

    public void assertNotNull(com.talbero.argo.business.model.Facility a0) {}

    public void assertNotNull(com.talbero.argo.business.model.Lane a0) {}

    public void assertNotNull(com.talbero.argo.business.model.Yard a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Accessory a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Chassis a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Commodity a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.ContactInfo a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Container a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EqComponent a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EquipDamageType a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EquipGrade a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.EquipType a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Equipment a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.LineOperator a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.RoutingPoint a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.ScopedBizUnit a0) {}

    public void assertNotNull(com.talbero.argo.business.reference.Shipper a0) {}

    public static void assertNotNull(com.talbero.cargo.business.model.BillOfLading a0) {}

    public void assertNotNull(com.talbero.cargo.business.model.BlItem a0) {}

    public void assertNotNull(com.talbero.framework.query.business.SimpleSavedQuery a0) {}

    public void assertNotNull(com.talbero.framework.util.TransactionParms a0) {}

    public void assertNotNull(com.talbero.framework.util.ValueObject a0) {}

    public void assertNotNull(com.talbero.framework.util.message.MessageCollector a0) {}

    public void assertNotNull(com.talbero.inventory.business.atoms.DoorDirectionEnum a0) {}

    public void assertNotNull(com.talbero.inventory.business.imdg.HazardItem a0) {}

    public void assertNotNull(com.talbero.inventory.business.imdg.Hazards a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.Unit a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.UnitEquipDamages a0) {}

    public void assertNotNull(com.talbero.inventory.business.units.UnitFacilityVisit a0) {}

    public void assertNotNull(com.talbero.orders.business.eqorders.Booking a0) {}

    public void assertNotNull(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) {}

    public void assertNotNull(com.talbero.orders.business.eqorders.EquipmentReceiveOrder a0) {}

    public void assertNotNull(com.talbero.spatial.business.model.AbstractBin a0) {}

    public void assertNotNull(java.io.Serializable[] a0) {}

    public void assertNotNull(java.lang.Integer a0) {}

    public void assertNotNull(java.lang.Long a0) {}

    public static void assertNotNull(java.lang.Object a0) {}

    public void assertNotNull(java.lang.String a0) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.model.CarrierVisit a1) {}

    public java.lang.Object assertNotNull(java.lang.String a0, com.talbero.argo.business.model.DocumentType a1) { return null; }

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.model.ExchangeLane a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.model.Lane a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.model.ScanSetBase a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.Chassis a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.Container a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.Group a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.OrderPurpose a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.cargo.business.model.BillOfLading a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.cargo.business.model.CargoLot a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.community.bento.BentoNode a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.framework.portal.query.PredicateIntf a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.framework.util.ValueObject a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.inventory.business.units.EqBaseOrder a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.inventory.business.units.EqBaseOrderItem a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.inventory.business.units.GoodsBase a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.inventory.business.units.Unit a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.inventory.business.units.UnitCombo a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.inventory.business.units.UnitEquipDamages a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.inventory.business.units.UnitFacilityVisit a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.orders.business.eqorders.EquipmentOrder a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.orders.business.eqorders.EquipmentOrderItem a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.orders.business.eqorders.EquipmentReceiveOrder a1) {}

    public void assertNotNull(java.lang.String a0, com.talbero.spatial.business.model.AbstractBin a1) {}

    public static void assertNotNull(java.lang.String a0, java.io.Serializable a1) {}

    public void assertNotNull(java.lang.String a0, java.lang.Exception a1) {}

    public void assertNotNull(java.lang.String a0, java.lang.Long a1) {}

    public void assertNotNull(java.lang.String a0, java.lang.Object a1) {}

    public void assertNotNull(java.lang.String a0, java.lang.String a1) {}

    public void assertNotNull(java.lang.String a0, java.lang.String[] a1) {}

    public void assertNotNull(java.lang.String a0, java.util.Date a1) {}

    public void assertNotNull(java.lang.String a0, java.util.List a1) {}

    public void assertNotNull(java.lang.String a0, java.util.Map a1) {}

    public void assertNotNull(java.lang.String a0, java.util.Set a1) {}

    public void assertNotNull(java.lang.String a0, org.jdom.Attribute a1) {}

    public void assertNotNull(java.lang.String a0, org.jdom.Document a1) {}

    public static void assertNotNull(java.lang.String a0, org.jdom.Element a1) {}

    public void assertNotNull(java.util.Date a0) {}

    public void assertNotNull(java.util.List a0) {}

    public void assertNotNull(java.util.Map a0) {}

    public void assertNotNull(java.util.Set a0) {}

    public void assertNotNull(org.jdom.Document a0) {}

    public void assertNotNull(org.jdom.Element a0) {}

    public void assertNotSame(java.lang.Long a0, java.lang.Long a1) {}

    public void assertNotSame(java.lang.Object a0, java.lang.Object a1) {}

    public void assertNotSame(java.lang.String a0, com.talbero.inventory.business.units.Unit a1, com.talbero.inventory.business.units.Unit a2) {}

    public void assertNotSame(java.lang.String a0, java.lang.Long a1, java.lang.Long a2) {}

    public void assertNotSame(java.lang.String a0, java.lang.String a1) {}

    public void assertNull(com.talbero.argo.business.reference.EquipType a0) {}

    public void assertNull(com.talbero.framework.util.ValueObject a0) {}

    public void assertNull(com.talbero.inventory.business.atoms.DoorDirectionEnum a0) {}

    public void assertNull(com.talbero.inventory.business.imdg.Hazards a0) {}

    public void assertNull(com.talbero.inventory.business.units.Unit a0) {}

    public void assertNull(com.talbero.inventory.business.units.UnitEquipDamages a0) {}

    public void assertNull(java.lang.Integer a0) {}

    public void assertNull(java.lang.Long a0) {}

    public void assertNull(java.lang.Object a0) {}

    public void assertNull(java.lang.String a0) {}

    public void assertNull(java.lang.String a0, com.talbero.argo.business.model.CarrierVisit a1) {}

    public void assertNull(java.lang.String a0, com.talbero.argo.business.model.ExchangeLane a1) {}

    public void assertNull(java.lang.String a0, com.talbero.argo.business.model.Lane a1) {}

    public void assertNull(java.lang.String a0, com.talbero.argo.business.model.LocPosition a1) {}

    public void assertNull(java.lang.String a0, com.talbero.framework.util.ValueObject a1) {}

    public void assertNull(java.lang.String a0, com.talbero.inventory.business.units.EqBaseOrder a1) {}

    public void assertNull(java.lang.String a0, com.talbero.inventory.business.units.UnitCombo a1) {}

    public void assertNull(java.lang.String a0, com.talbero.inventory.business.units.UnitEquipDamages a1) {}

    public void assertNull(java.lang.String a0, com.talbero.orders.business.eqorders.EquipmentOrder a1) {}

    public void assertNull(java.lang.String a0, java.lang.Boolean a1) {}

    public void assertNull(java.lang.String a0, java.lang.Double a1) {}

    public void assertNull(java.lang.String a0, java.lang.Long a1) {}

    public static void assertNull(java.lang.String a0, java.lang.Object a1) {}

    public void assertNull(java.lang.String a0, java.lang.String a1) {}

    public void assertNull(java.lang.String a0, java.lang.String[] a1) {}

    public void assertNull(java.lang.String a0, org.jdom.Attribute a1) {}

    public void assertNull(java.lang.String a0, org.jdom.Element a1) {}

    public void assertResponseFailed(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public java.lang.Object assertResponseFailed(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1) { return null; }

    public java.lang.Object assertResponseFailed(java.lang.String a0, com.talbero.framework.util.message.MessageCollector a1, com.talbero.framework.util.internationalization.PropertyKey a2) { return null; }

    public void assertTimestamp(java.lang.String a0, int a1, int a2, int a3, int a4, int a5, int a6, java.util.TimeZone a7, java.util.Date a8) {}

    public void assertTrue(boolean a0) {}

    public void assertTrue(java.lang.Boolean a0) {}

    public static void assertTrue(java.lang.Object a0) {}

    public static java.lang.Object assertTrue(java.lang.String a0, boolean a1) { return null; }

    public void assertTrue(java.lang.String a0, java.lang.Boolean a1) {}

    public void assertTrueResponseSuccess(com.talbero.framework.portal.BizResponse a0) {}

    public void assertTrueResponseSuccess(com.talbero.framework.util.message.MessageCollector a0) {}

    public void assertTrueResponseSuccess(java.lang.String a0, com.talbero.framework.portal.BizResponse a1) {}

    public void assertTrueResponseSuccess(java.lang.String a0, com.talbero.framework.util.message.MessageCollector a1) {}

    public void createAndAssignAdminRole() {}

    public java.lang.Object createRoleAndPrivilegs(java.lang.String a0, com.talbero.security.authorization.IPrivilege[] a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.model.Facility a2) { return null; }

    public void endHibernate() {}

    public static void fail(java.lang.String a0) {}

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

    public java.lang.Boolean getSetting(com.talbero.framework.configuration.BooleanConfig a0) { return null; }

    public java.lang.Object getSetting(com.talbero.framework.configuration.LongConfig a0) { return null; }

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

    public java.lang.Object invokeRunnable(java.lang.Runnable a0) { return null; }

    public org.jdom.Document loadDocumentFromClasspath(java.lang.String a0) { return null; }

    public java.lang.String loadFileAsStringFromClasspath(java.lang.String a0) { return null; }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1111() { return null; }

    public com.talbero.framework.persistence.hibernate.PersistenceTemplate sessionForYard1111(com.talbero.framework.portal.UserContext a0) { return null; }

    public void setSetting(com.talbero.framework.configuration.BooleanConfig a0, boolean a1) {}

    public void setSetting(com.talbero.framework.configuration.BooleanConfig a0, java.lang.Boolean a1) {}

    public int setSetting(com.talbero.framework.configuration.BooleanConfig a0, java.lang.Object a1) { return 0; }

    public void setSetting(com.talbero.framework.configuration.CodedConfig a0, java.lang.String a1) {}

    public void setSetting(com.talbero.framework.configuration.LongConfig a0, int a1) {}

    public void setSetting(com.talbero.framework.configuration.StringConfig a0, java.lang.Object a1) {}

    public void setSetting(com.talbero.framework.configuration.StringConfig a0, java.lang.String a1) {}

    protected void setUp() {}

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

    protected void tearDown() {}

    public java.lang.Object throwIfError() { return null; }

    public void verifySnxImportWithAllProperties(java.lang.Object a0, com.talbero.framework.portal.query.PredicateIntf a1) {}

    public void verifySnxImportWithMinProperties(com.talbero.framework.persistence.Entity a0, com.talbero.framework.portal.query.PredicateIntf a1) {}

    public static class LloydsIdProvider {

        public java.lang.Object getNextLloydsId() { return null; }
    }

    public static class VoyageIdProvider {

        public java.lang.Object getNextVoyageId() { return null; }
    }
}
