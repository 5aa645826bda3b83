// Stand-in for the host platform's com.talbero.inventory.business.units.AbstractInventoryTestCase: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class AbstractInventoryTestCase extends com.talbero.argo.test.BaseArgoTestCase {

    public AbstractInventoryTestCase() {
    }

    public AbstractInventoryTestCase(java.lang.String a0) {
        super(a0);
    }

    public static com.talbero.framework.test.esb.ESBBaseTestCase ESBBaseTestCase;

    public static com.talbero.inventory.business.api.IArchiveTestUtils IArchiveTestUtils;

    public static com.talbero.framework.util.rest.RESTUtils RESTUtils;

    protected static com.talbero.argo.test.TestHibernateApi _hibernateApi = new com.talbero.argo.test.TestHibernateApi();






























































































































    public java.lang.Object assertResponseFailed(java.lang.String a0, com.talbero.framework.portal.BizResponse a1, com.talbero.framework.util.internationalization.PropertyKey a2) { return null; }











    public com.talbero.framework.portal.BizResponse assignUnitBillOfLading(java.io.Serializable a0, java.io.Serializable a1) { return null; }

    public int clearSetting(com.talbero.framework.configuration.CodedConfig a0) { return 0; }


    public com.talbero.inventory.business.units.UnitFacilityVisit createInYardUfv(com.talbero.argo.business.reference.Chassis a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit createInYardUfv(com.talbero.argo.business.reference.Container a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit createInYardUfv(com.talbero.argo.business.reference.Equipment a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestTrainVisit(java.lang.String a0) { return null; }

    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.Object a0, java.lang.String a1, java.lang.String a2) { return null; }


    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(java.lang.String a0, java.lang.String a1, java.lang.Object a2) { return null; }

    public java.io.Serializable createUnit(java.lang.String a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1, com.talbero.argo.business.atoms.FreightKindEnum a2, com.talbero.inventory.business.atoms.UfvTransitStateEnum a3) { return null; }

    public void createUnit(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.argo.business.atoms.FreightKindEnum a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3) {}

    public void createUnit(java.lang.String a0, java.lang.String a1, com.talbero.inventory.business.atoms.UfvTransitStateEnum a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.atoms.UnitCategoryEnum a4, java.lang.String a5) {}

    public java.io.Serializable createUnitInYard(java.lang.String a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1, com.talbero.argo.business.atoms.FreightKindEnum a2) { return null; }

    public java.io.Serializable createUser(java.lang.String a0) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.io.Serializable a1) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.lang.Object a1) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.lang.Object a1, java.io.Serializable a2) { return null; }

    public com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) throws com.talbero.framework.util.BizViolation { return null; }

    public void doCustomValidation(com.talbero.framework.persistence.HibernatingEntity a0) {}





    public com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.reference.Equipment a1, java.lang.Object a2, java.lang.Object a3) throws com.talbero.framework.util.BizViolation { return null; }


    public com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return null; }





    public com.talbero.argo.business.reference.Container findOrCreateTestCtr(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }




    public com.talbero.framework.persistence.DatabaseHelper getDatabaseHelper() { return null; }



    public com.talbero.inventory.business.api.UnitFinder getFndr() { return (com.talbero.inventory.business.api.UnitFinder) com.talbero.framework.business.Roastery.getBean("unitFinder"); }

    public com.talbero.inventory.business.api.UnitManager getMngr() { return (com.talbero.inventory.business.api.UnitManager) com.talbero.framework.business.Roastery.getBean("unitManager"); }


    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint3() { return null; }

    public com.talbero.argo.business.api.ServicesManager getServiceManager() { return (com.talbero.argo.business.api.ServicesManager) com.talbero.framework.business.Roastery.getBean("servicesManager"); }







    public java.util.Date getValidDateForPurging(com.talbero.framework.configuration.LongConfig a0) { return null; }




    public void invokePurgeBean() {}

    public void invokePurgeBean(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.metafields.MetafieldId a2, java.io.Serializable[] a3) {}



    public com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2, java.lang.String a3, com.talbero.argo.business.model.CarrierVisit a4, com.talbero.argo.business.model.CarrierVisit a5) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.model.CarrierVisit a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation { return null; }

    public void purgeCarrierVisit(java.lang.String a0) {}

    public void purgeUnitsByEqId(java.lang.String a0) {}

    public void purgeUnitsByEqId(java.lang.String a0, com.talbero.argo.business.model.Complex a1) {}

    public static void purgeUnitsByEqId(java.lang.String a0, java.lang.Object a1) {}

    public void purgeUserAndRole(java.lang.String a0, java.lang.String a1) {}

    public com.talbero.inventory.business.units.UnitFacilityVisit reloadUfv(java.io.Serializable a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit reloadUfv(java.lang.Long a0) { return (com.talbero.inventory.business.units.UnitFacilityVisit) com.talbero.framework.persistence.HibernateApi.getInstance().get(com.talbero.inventory.business.units.UnitFacilityVisit.class, a0); }

    public com.talbero.inventory.business.units.UnitFacilityVisit reloadUfvById(java.lang.String a0) { return null; }

    public com.talbero.inventory.business.units.Unit reloadUnit(java.io.Serializable a0) { return null; }

    public com.talbero.inventory.business.units.Unit reloadUnit(java.lang.Long a0) { return null; }

    public com.talbero.inventory.business.units.Unit reloadUnitById(java.lang.String a0) { return null; }








    public void setStorageCueCpx() {}

    public void setStorageCueCpx(java.lang.Object a0) {}

    public void setStorageCueCpx(java.lang.String a0, com.talbero.framework.configuration.Config[] a1) {}

    protected void setUp() throws Exception {
        super.setUp();
    }




    public void startHibernateAtFcy112() {}





    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public com.talbero.framework.portal.BizResponse assignImportDeliveryOrder(java.lang.String a0, java.io.Serializable a1, java.lang.Object a2, java.io.Serializable a3) { return null; }

    public void assertUfvUnitState(java.io.Serializable a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1, com.talbero.inventory.business.atoms.UnitVisitStateEnum a2) {}
    public void assertUnitCount(java.lang.String a0, int a1) {}
    public void assertUnitIbCarrierMode(java.io.Serializable a0, com.talbero.argo.business.atoms.LocTypeEnum a1) {}
    public void assertUnitNotSame(java.io.Serializable a0, java.io.Serializable a1) {}
    public com.talbero.framework.portal.BizResponse assignExportBookingByUfvs(java.io.Serializable[] a0, java.io.Serializable a1, java.lang.Boolean a2, java.io.Serializable a3) { return null; }
    public java.io.Serializable createWorkInstruction(java.io.Serializable a0, com.talbero.argo.business.atoms.WiMoveKindEnum a1, com.talbero.argo.business.atoms.WiMoveStageEnum a2) { return null; }
    public java.io.Serializable extractUfvGkeyFromResponse(com.talbero.framework.portal.BizResponse a0) { return null; }
    public com.talbero.inventory.business.units.UnitFacilityVisit findOrCreateUfvIncomingByVessel(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.model.CarrierVisit a1, java.lang.String a2, java.lang.Object a3) { return null; }
    public com.talbero.framework.portal.FieldChanges getRectifyChanges(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0, com.talbero.inventory.business.atoms.UnitVisitStateEnum a1) { return null; }
    public com.talbero.framework.portal.BizResponse rectifyUnit(com.talbero.framework.portal.FieldChanges a0, java.io.Serializable[] a1) { return null; }
    public com.talbero.framework.portal.BizResponse invokeAttachEquipment(java.lang.String a0, java.io.Serializable a1, com.talbero.inventory.business.atoms.EqUnitRoleEnum a2) { return null; }
    public com.talbero.inventory.business.api.UnitManager getUnitManager() { return (com.talbero.inventory.business.api.UnitManager) com.talbero.framework.business.Roastery.getBean("unitManager"); }

    public void purgeAllVisits(com.talbero.argo.business.model.Complex a0, java.lang.String a1) {}

    public com.talbero.framework.util.ValueHolder createRule(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.Long a3, int a4, java.lang.Object a5) { return null; }

    public com.talbero.framework.util.ValueHolder createPowerRule(java.lang.String a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1, java.lang.String a2, java.lang.Long a3, int a4, java.lang.Object a5) { return null; }

    public com.talbero.framework.portal.FieldChanges getDefaultVesselStowplanFieldChanges(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return new com.talbero.framework.portal.FieldChanges(); }

    public com.talbero.framework.portal.FieldChanges getDefaultDischargeFcs(java.lang.String a0, java.lang.String a1) { return new com.talbero.framework.portal.FieldChanges(); }

    public com.talbero.framework.portal.BizResponse dischargeFromVessel(com.talbero.framework.portal.FieldChanges a0) { return null; }

    public com.talbero.argo.business.extract.ChargeableUnitEvent findByUfvGkeyAndEventType(java.io.Serializable a0, java.lang.String a1, java.lang.String a2) { return null; }

    public com.talbero.framework.portal.BizResponse stowPlanContainer(com.talbero.framework.portal.FieldChanges a0) { return null; }
    public com.talbero.framework.portal.FieldChanges getVesselStowplanFieldChanges(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, java.lang.String a2, com.talbero.argo.business.reference.EquipType a3) { return null; }
    public com.talbero.framework.portal.FieldChanges getVesselStowplanFieldChanges(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.String a4, java.lang.String a5) { return null; }
    public void purgeNoticeRequestWithId(java.lang.String a0) {}
    public void setEqOperator(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.DataSourceEnum a2) {}

    public com.talbero.argo.business.reference.Chassis createChassis(java.lang.String a0, java.lang.String a1) { return null; }
}
