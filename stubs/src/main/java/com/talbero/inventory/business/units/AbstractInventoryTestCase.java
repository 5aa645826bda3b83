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

    protected static com.talbero.framework.persistence.HibernateApi _hibernateApi = com.talbero.framework.persistence.HibernateApi.getInstance();






























































































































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

    public void createUnitInYard(java.lang.String a0, com.talbero.argo.business.atoms.UnitCategoryEnum a1, com.talbero.argo.business.atoms.FreightKindEnum a2) {}

    public java.io.Serializable createUser(java.lang.String a0) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.io.Serializable a1) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.lang.Object a1) { return null; }

    public java.io.Serializable createUser(java.lang.String a0, java.lang.Object a1, java.io.Serializable a2) { return null; }

    public com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) { return null; }

    public com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) { return null; }

    public void doCustomValidation(com.talbero.framework.persistence.HibernatingEntity a0) {}





    public com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.reference.Equipment a1, java.lang.Object a2, java.lang.Object a3) { return null; }

    public void findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.reference.Container a0) {}

    public com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.reference.Equipment a0) { return null; }





    public com.talbero.argo.business.reference.Container findOrCreateTestCtr(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }


    public static com.talbero.framework.portal.UserContext getAuthenticatedUserContext(java.lang.String a0, java.lang.String a1, com.talbero.framework.util.scope.ScopeCoordinates a2) { return null; }


    public com.talbero.framework.persistence.DatabaseHelper getDatabaseHelper() { return null; }



    public java.lang.Object getFndr() { return null; }

    public java.lang.Object getMngr() { return null; }


    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getRoutingPoint3() { return null; }

    public java.lang.Object getServiceManager() { return null; }







    public java.util.Date getValidDateForPurging(com.talbero.framework.configuration.LongConfig a0) { return null; }




    public void invokePurgeBean() {}

    public void invokePurgeBean(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.metafields.MetafieldId a2, java.io.Serializable[] a3) {}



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

}
