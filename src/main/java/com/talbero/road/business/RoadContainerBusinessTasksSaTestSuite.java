/*
 * JUnit tests that run single gate business tasks against persisted data and check whether each
 * task adds its rejection message. Each test opens a Hibernate session at a test yard, builds a
 * gate, trucking company, truck visit and truck transaction, and wraps them in a
 * TransactionAndVisitHolder. It then calls a task's execute and looks for a specific property key
 * in the collector returned by RoadBizUtil.getMessageCollector(). setUp first stores the IFT gate
 * id as a facility-scoped setting. Private helpers cancel or purge leftovers (transactions, truck
 * visits, units, receive orders) so that data from earlier runs does not change outcomes.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitWrongFacility;
import com.talbero.road.business.adaptor.truckvisit.DepartTruckVisit;
import com.talbero.road.business.adaptor.unit.ArriveTransferredUnitAtNextFacility;
import com.talbero.road.business.adaptor.unit.DepartUnit;
import com.talbero.road.business.adaptor.unit.RejectCategoryNotMatchingPreadvise;
import com.talbero.road.business.adaptor.workinstruction.RejectContainerNotSwappableForWorkInstruction;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Class containing tests related to Containers at the Gate.
 */
public class RoadContainerBusinessTasksSaTestSuite extends BaseArgoTestCase {

    /**
     * Standard JUnit 3 constructor; the name passed in selects which test method this instance
     * runs.
     */
    public RoadContainerBusinessTasksSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds a suite from every public test method of this class through JUnit's reflection.
     */
    public static Test suite() {
        return new TestSuite(RoadContainerBusinessTasksSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        // The base setup runs first so that the helpers used below, such as the user-context
        // factories and getFcy112, work on a prepared environment.
        super.setUp();
        // A session is started with the yard 1111 context and then again with the yard 1121
        // context, so _user ends up holding the 1121 context, which is the one used to persist the
        // setting below.
        _user = getTestUserContextAtYrd1111();
        startHibernateWithUser(_user);
        _user = getTestUserContextAtYrd1121();
        startHibernateWithUser(_user);
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // Finds the gate with id IFT, or creates it with default stages from the IFT_GATE.xml
        // configuration.
        _gate = rtm.findOrCreateGateWithDefaultStages(IFT_GATE_ID, IFT_GATE_CONFIG);
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        // Stores RoadConfig.IFT_GATE_ID = "IFT" at facility scope for the facility returned by
        // getFcy112, so gate logic running in that facility can find the IFT gate.
        cp.persistConfigSetting(_user, RoadConfig.IFT_GATE_ID, IFT_GATE_ID, ArgoScope.FACILITY, getFcy112().getFcyGkey());
        // Ending the session here keeps the gate and setting apart from each test, since every
        // test starts its own session.
        endHibernate();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test whether an empty container can be swapped out at the gate
     */
    public void testEmptyContainerSwappable() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        // The first truck visit and its delivery (DM) transaction go into the holder; this is the
        // transaction every task in this test inspects.
        TruckVisitDetails firstTvdtls = createTv(trkc, gt, TRUCK_LIC_NBR1, TRUCK_ID1);
        TruckTransaction firstTran = TruckTransaction.create(firstTvdtls, TranSubTypeEnum.DM);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(firstTvdtls, firstTran);

        // A second truck visit and transaction model another trip that claims the swapped
        // container number; the work instruction below is tied to this pair.
        TruckVisitDetails secondTvdtls = createTv(trkc, gt, TRUCK_LIC_NBR2, TRUCK_ID2);
        TruckTransaction secondTran = TruckTransaction.create(secondTvdtls, TranSubTypeEnum.DM);
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        // Make sure Assigned/Swapped Containers exist and have no active Units
        Container assignedCtr = findOrCreateTestCtr(CTR_NBR_ASSIGNED, "2200");
        // Any active unit for the container is purged because createYardUnit throws
        // IllegalArgumentException when an active unit already exists for the equipment in the
        // complex.
        Unit existingAssignedActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), assignedCtr);
        if (existingAssignedActiveUnit != null) {
            unitMgr.purgeUnit(existingAssignedActiveUnit);
        }

        Container swappedCtr = findOrCreateTestCtr(CTR_NBR_SWAPPED, "2200");
        Unit existingSwappedActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), swappedCtr);
        if (existingSwappedActiveUnit != null) {
            unitMgr.purgeUnit(existingSwappedActiveUnit);
        }
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        // Try swapping the assigned container to another ctr
        try {
            // Creates an empty yard unit for the swapped container at slot A12.2, which becomes
            // null if the yard rejects the slot name. The generic truck visit serves as both the
            // inbound and the outbound carrier.
            Unit unit = createYardUnit(swappedCtr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);
            unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            // The first transaction is assigned one container but carries the other container's
            // number and unit; that mismatch is the swap the task judges.
            dao.getTran().setTranCtrNbrAssigned(assignedCtr.getEqIdFull());
            dao.getTran().setTranCtrNbr(CTR_NBR_SWAPPED);
            dao.getTran().setTranUnit(unit);
        } catch (BizViolation inBizViolation) {
            failOnException("testEmptyContainerSwappable failed due to Exception ", inBizViolation);
        }

        // Set up a second transaction for the swapped container
        secondTran.setTranCtrNbrAssigned(CTR_NBR_SWAPPED);
        // The second transaction both is assigned and carries the swapped number, with status OK,
        // so it stands as a valid competing delivery of that container.
        secondTran.setTranCtrNbr(CTR_NBR_SWAPPED);
        secondTran.setTranStatus(TranStatusEnum.OK);

        // Saving and flushing gives the second transaction and visit database keys, which the work
        // instruction below needs.
        HibernateApi.getInstance().saveOrUpdate(secondTran);
        HibernateApi.getInstance().flush();

        // Populate Work Instructions
        Long tranGkey = secondTran.getTranGkey();
        // The work instruction is keyed to the second visit and transaction, not to the holder's,
        // so the task must find it through the swapped container.
        Long tvGkey = secondTvdtls.getCvdGkey();
        UnitYardVisit delCtrUyv = null;
        // Gives a position on the generic truck visit with no slot or door direction, used as the
        // work instruction's target.
        LocPosition ctrPos = LocPosition.createLocPosition(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), null, null);
        Unit delCtrUnit = dao.getTran().getTranUnit();
        if (delCtrUnit != null) {
            UnitFacilityVisit delCtrUfv = delCtrUnit.getUnitActiveUfvNowActive();
            if (delCtrUfv != null) {
                delCtrUyv = delCtrUfv.getUyvForYard(ContextHelper.getThreadYard());
            }
        }

        //Create the Delivery Work Instruction for unit to swapped Eqid.
        WorkInstruction delCtrWi = WorkInstruction.createWorkInstruction();
        // Sets the delivery gate move with a null swappable flag (the fifth argument). The same
        // work instruction is then reused with true and false, so later rounds use saveOrUpdate
        // rather than save.
        InventoryTestUtils.setupTestDeliveryGateMove(delCtrWi, tvGkey, tranGkey, ctrPos, null, WiMoveKindEnum.Delivery);
        HibernateApi.getInstance().save(delCtrWi);
        HibernateApi.getInstance().flush();
        // TESTPOINT - Failure should not happen when the swappable flag is null
        new RejectContainerNotSwappableForWorkInstruction().execute(dao);
        // A null flag must not cause the "empty container not swappable" rejection.
        assertFalse("RejectContainerNotSwappableForWorkInstruction should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CTR_NOT_SWAPPABLE));

        //Create the Delivery Work Instruction for unit to swapped Eqid and set is swappable flag to true.
        InventoryTestUtils.setupTestDeliveryGateMove(delCtrWi, tvGkey, tranGkey, ctrPos, true, WiMoveKindEnum.Delivery);
        // Flushing before each execute makes the changed flag visible to the queries the task may
        // run.
        HibernateApi.getInstance().saveOrUpdate(delCtrWi);
        HibernateApi.getInstance().flush();
        new RejectContainerNotSwappableForWorkInstruction().execute(dao);
        // TESTPOINT - Gate Rejections should not happen when Swap is allowed
        assertFalse("RejectContainerNotSwappableForWorkInstruction should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CTR_NOT_SWAPPABLE));

        //Create the Delivery Work Instruction for unit to swapped Eqid and set is swappable flag to false.
        InventoryTestUtils.setupTestDeliveryGateMove(delCtrWi, tvGkey, tranGkey, ctrPos, false, WiMoveKindEnum.Delivery);
        // The false case runs last because nothing here clears the message collector between
        // executes; a rejection added earlier would make the preceding assertFalse checks
        // meaningless.
        HibernateApi.getInstance().saveOrUpdate(delCtrWi);
        HibernateApi.getInstance().flush();
        new RejectContainerNotSwappableForWorkInstruction().execute(dao);
        // TESTPOINT - Gate Rejection should happen when Swap is not allowed
        assertTrue("RejectContainerNotSwappableForWorkInstruction should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CTR_NOT_SWAPPABLE));
        endHibernate();
    }

    public void testRejectCategoryNotMatchingPreadvise() {
        startHibernateAtYard1111();
        // Fixed container number for this test; findOrCreate reuses it across runs.
        String ctrId = "SMP06270411";
        UnitFacilityVisit ufv = null;
        Unit unit = null;
        Container newContainer = null;
        try
        {
            newContainer = findOrCreateTestContainer(ctrId,"2200");
            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            // Creates or finds a preadvised EXPORT full (FCL) unit, with the generic truck as
            // inbound and the generic vessel as outbound carrier and TESTING as data source. The
            // returned facility visit leads to the unit.
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),newContainer.getEqIdFull(),newContainer.getEqEquipType(),UnitCategoryEnum.EXPORT,FreightKindEnum.FCL,null,someTruck,someVessel,
                    DataSourceEnum.TESTING,null);
            assertNotNull("UnitFacilityVisit not created", ufv);
            unit = ufv.getUfvUnit();

        }
        catch(BizViolation bv)
        {
            fail("findOrCreatePreadvisedUnit failed in testRejectCategoryNotMatchingPreadvise " + bv);
        }
        // Committing the preadvise before the gate session starts means the task sees it as stored
        // data; the container and unit objects are carried into the next session.
        endHibernate();

        startHibernateAtYard1111();
        Gate gt = createGate(GATE_ID, "MG gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR3, TRUCK_ID3);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        // The holder is built with the gate and with null for its second argument, unlike the
        // two-argument form used in the swap test.
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, null, tvdtls, tran);
        dao.getTran().setTranContainer(newContainer);
        dao.getTran().setTranUnit(unit);
        // The transaction category EXPORT equals the preadvised category, so no mismatch message
        // is expected.
        dao.getTran().setTranUnitCategory(UnitCategoryEnum.EXPORT);
        try
        {
            new RejectCategoryNotMatchingPreadvise().execute(dao);
            assertFalse("testRejectCategoryNotMatchingPreadvise should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_PREADVISE));
        }
        catch(BizViolation bv)
        {
            fail("RejectCategoryNotMatchingPreadvise failed in testRejectCategoryNotMatchingPreadvise " + bv);
        }
        // Switching the category to STORAGE makes it differ from the preadvised EXPORT, so the
        // task must add ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_PREADVISE.
        dao.getTran().setTranUnitCategory(UnitCategoryEnum.STORAGE);
        try
        {
            new RejectCategoryNotMatchingPreadvise().execute(dao);
            assertTrue("testRejectCategoryNotMatchingPreadvise should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_PREADVISE));
        }
        catch(BizViolation bv)
        {
            fail("RejectCategoryNotMatchingPreadvise failed in testRejectCategoryNotMatchingPreadvise " + bv);
        }
        endHibernate();
    }
    /**
     * This test is used to verify the carrier visit's wrong facility
     */
    public void testRejectCarrierVisitWrongFacility() {
        // The first vessel visit is created under the yard 1121 context, so it belongs to that
        // context's facility.
        startHibernateAtYard1121();
        String vslId1 = "TVV07281101";
        CarrierVisit cv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility() , vslId1);
        endHibernate();
        // The second vessel visit and all the gate objects are created under the yard 1111
        // context, so cv2 shares the gate's facility while cv1 does not.
        startHibernateAtYard1111();
        String vslId2 = "TVV07281102";
        CarrierVisit cv2 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility() , vslId2);
        Gate gt = createGate(GATE_ID, "MG gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR3, TRUCK_ID3);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, null, tvdtls, tran);
        // A carrier visit in the current facility must pass without GATE__CARRIER_WRONG_FACILITY.
        dao.getTran().setTranCarrierVisit(cv2);
        new RejectCarrierVisitWrongFacility().execute(dao);
        assertFalse("testRejectCarrierVisitWrongFacility", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARRIER_WRONG_FACILITY));
        // Pointing the same transaction at cv1, from the other facility, must produce the
        // wrong-facility message.
        dao.getTran().setTranCarrierVisit(cv1);
        new RejectCarrierVisitWrongFacility().execute(dao);
        assertTrue("testRejectCarrierVisitWrongFacility", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CARRIER_WRONG_FACILITY));
        endHibernate();
    }

    /**
     * Test that the transferred units are arrived to next facility at the Facility
     */
    public void testArriveTransferredUnitAtNextFacility() {
        // ctrId is never read again; the test uses IFT_CTR_ID directly.
        String ctrId = IFT_CTR_ID;
        // The first cleanup runs in the yard 1121 context, which is the destination facility whose
        // state is checked at the end.
        startHibernateAtYard1121();
        clearTruckTransactionsForTruckLicenseAndCtrNbr(IFT_CTR_ID);
        clearExistingTruckVisit(TRUCK_LIC_NBR4);
        Container existingCtr = Container.findContainer(IFT_CTR_ID);
        if (existingCtr != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
            if (unit != null) {
                unit.purge();
            }
        }
        // Receive orders whose number starts with the delivery order number are purged, so the
        // final lookup only finds the order created by this run.
        Serializable[] eroGkeys = findEros("SMPEDO070111");
        for (Serializable eroGkey : eroGkeys) {
            EquipmentReceiveOrder ero = (EquipmentReceiveOrder) HibernateApi.getInstance().load(EquipmentReceiveOrder.class, eroGkey);
            if (ero != null) {
                ero.purge();
            }
        }
        endHibernate();
        // Everything from here to the transfer runs in the yard 1111 context, which is the origin
        // facility.
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit transferredUnitUfv = null;
        Unit unit = null;
        Unit transferredUnit = null;
        Container newContainer = null;
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
        EquipmentDeliveryOrder edo = null;
        existingCtr = null;
        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR4, TRUCK_ID4);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, null, tvdtls, tran);
        CarrierVisit cv = tvdtls.getCvdCv();
        // The new transaction has no truck position or door direction, so these usually stay null.
        // They are still derived from it so the unit is placed where the transaction says.
        String ctrPos = tran.getTranCtrTruckPosition() != null ? String.valueOf(tran.getTranCtrTruckPosition()) : null;
        String doorDirection = tran.getTranCtrDoorDirection() != null ? tran.getTranCtrDoorDirection().getName() : null;
        // The same cleanup repeats in the 1111 context, because the queries behind these helpers
        // run in whichever context is current.
        clearTruckTransactionsForTruckLicenseAndCtrNbr(IFT_CTR_ID);
        clearExistingTruckVisit(TRUCK_LIC_NBR4);
        existingCtr = Container.findContainer(IFT_CTR_ID);
        if (existingCtr != null) {
            unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), existingCtr);
            if (unit != null) {
                unit.purge();
            }
        }
        try {
            newContainer = findOrCreateTestContainer(IFT_CTR_ID, "2200");
            LineOperator lop = LineOperator.findOrCreateLineOperator("POPEYE");
            Shipper shpr = Shipper.findOrCreateShipperByName("SHIPPER");
            // The delivery order's facility is the one from getFcy111 and its next facility the
            // one from getFcy112. Together with the IFT order purpose, this marks it as an
            // inter-facility transfer.
            edo = EquipmentDeliveryOrder.findOrCreateEdo("SMPEDO070111", lop, null, shpr.getBzuId());
            edo.setFieldValue(OrdersBizMetafield.EDO_FACILITY, getFcy111().getFcyGkey());
            edo.setFieldValue(OrdersBizMetafield.EDO_NEXT_FACILITY, getFcy112().getFcyGkey());
            OrderPurpose ordPurpose = OrderPurpose.findOrCreateOrderPurpose("IFT", "Interfacility Transfer Order Purpose");
            assertNotNull("Orderpurpose should not be null", ordPurpose);
            edo.setFieldValue(OrdersBizMetafield.EDO_ORDER_PURPOSE, ordPurpose);

            // Creates a yard-born unit for the container in the current facility, so it starts in
            // the yard before being moved onto the truck.
            ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newContainer, "TEST", "TESTING");
            assertNotNull("Ufv should be created", ufv);
            unit = ufv.getUfvUnit();
            // The truck's carrier visit is set to ARRIVED before the unit is placed on it.
            cv.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

            LocPosition pos = LocPosition.createTruckPosition(cv, ctrPos, doorDirection);
            // Moving the unit onto the truck position puts it on the truck, which is the state
            // DepartUnit works from.
            unit.move(pos);
        } catch (BizViolation bv) {
            fail("CreateContainer or unit method failed in testArriveTransferredUnitAtNextFacility " + bv);
        }
        endHibernate();
        // The unit and delivery order are attached to the transaction after the session ends; the
        // holder carries them into the next session.
        dao.getTran().setTranUnit(unit);
        dao.getTran().setTranEqo(edo);
        startHibernateAtYard1111();
        // DepartUnit runs first and the unit is then read back from the transaction and saved.
        // DepartTruckVisit follows, so the visit departs with the unit already on it.
        new DepartUnit().execute(dao);
        unit = dao.getTran().getTranUnit();
        _hibernateApi.saveOrUpdate(unit);
        new DepartTruckVisit().execute(dao);
        endHibernate();
        startHibernateAtYard1111();
        // In a fresh session, the transfer task brings the departed unit in at the next facility,
        // using the delivery order's next facility.
        new ArriveTransferredUnitAtNextFacility().execute(dao);
        unit = dao.getTran().getTranUnit();
        _hibernateApi.saveOrUpdate(unit);
        endHibernate();
        // Results are checked in the yard 1121 context, where the transferred unit and the
        // generated receive order should now exist.
        startHibernateAtYard1121();
        eroGkeys = findEros("SMPEDO070111");
        assertNotNull(eroGkeys);
        EquipmentReceiveOrder ero = (EquipmentReceiveOrder) HibernateApi.getInstance().load(EquipmentReceiveOrder.class, eroGkeys[0]);
        assertNotNull(ero);
        // The first matching receive order must belong to FCY112, the next facility of the
        // delivery order.
        assertEquals(ero.getEroFacility(), "FCY112");
        newContainer = Container.findContainer(IFT_CTR_ID);
        assertNotNull("Container should exist", newContainer);
        transferredUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), newContainer);
        assertNotNull("Transferred unit must exist", transferredUnit);
        // The arrived unit is expected as a STORAGE unit with an ACTIVE facility visit at the
        // destination.
        assertEquals("Transferred unit category is storage", UnitCategoryEnum.STORAGE, transferredUnit.getUnitCategory());
        transferredUnitUfv = transferredUnit.getUnitActiveUfvNowActive();
        assertNotNull("Transferred unit ufv must exist", transferredUnitUfv);
        assertEquals("Transferred unit must be active", UnitVisitStateEnum.ACTIVE, transferredUnitUfv.getUfvVisitState());
        endHibernate();


    }

    private void cleanUpData() {
    }

    /**
     * Looks the gate up or creates it through the roadManager bean by id alone; the description
     * argument is not passed on.
     */
    protected Gate createGate(String inGateId, String inGateDescription) {
        // get the road manager
        LOGGER.info("Create Gate");
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        return roadManager.findOrCreateGate(inGateId);
    }

    protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr, String truckId) {
        // create the truck visit
        LOGGER.info("Create Truck Visit");
        // Creates the visit for the gate, company and license, sets the truck id, and stamps its
        // carrier visit's actual arrival time with RoadBizUtil's current date before saving.
        TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
        tv.setTvdtlsTruckId(truckId);
        tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
        HibernateApi.getInstance().save(tv);

        return tv;
    }

    protected TruckingCompany createTruckingCompany() {
        LOGGER.info("Create Trucking Company");
        // Finds or creates the shared trucking company and forces it ACTIVE, so a company left in
        // another life-cycle state by earlier data is reset.
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
        trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        return trkc;
    }

    /**
     * Creates an active yard unit for the equipment in the yard's complex. Callers must first
     * purge any existing active unit, or this throws IllegalArgumentException.
     */
    private Unit createYardUnit(Equipment inPrimaryEq, Yard inYard, String inYardSlot, CarrierVisit inIbCv, CarrierVisit inObCv) throws BizViolation {
        Facility facility = inYard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        Unit unit = unitFinder.findActiveUnit(complex, inPrimaryEq);
        if (unit != null) {
            throw new IllegalArgumentException("active Unit for " + inPrimaryEq
                    + " already exists: " + unit);
        }
        // An invalid slot name is replaced with null so unit creation does not depend on the yard
        // layout accepting the slot.
        if (!inYard.isValidSlotName(inYardSlot)) {
            inYardSlot = null;
        }
        UnitFacilityVisit ufv = unitMgr.createYardBornUnit(facility,
                inPrimaryEq, inYardSlot, "test");
        // The arrival position is set on the inbound carrier with no slot, and the outbound
        // carrier is set afterwards.
        ufv.updateArrivePosition(LocPosition.createLocPosition(inIbCv, null, null));
        ufv.updateObCv(inObCv);
        return ufv.getUfvUnit();
    }

    private void clearExistingTruckVisit(String inTruckLicenseNbr) {
        // Cancels every active visit for the license whose status is not COMPLETE and saves it;
        // completed visits are left alone.
        List<TruckVisitDetails> tvdetails = (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(inTruckLicenseNbr);
        for (TruckVisitDetails tvdtls : tvdetails) {
            if (!TruckVisitStatusEnum.COMPLETE.equals(tvdtls.getTvdtlsStatus())) {
                tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
                HibernateApi.getInstance().save(tvdtls);
            }
        }

    }

    private Serializable[] findEros(String inEroNbr) {
        // Matches receive orders whose number starts with the given text, using a LIKE prefix
        // pattern, and returns only their primary keys; callers load each one as needed.
        DomainQuery dq = QueryUtils.createDomainQuery("EquipmentReceiveOrder").addDqPredicate(PredicateFactory.like(InventoryField.EQBO_NBR, inEroNbr + "%"));
        Serializable[] eqboGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        return eqboGkeys;
    }

    private void clearTruckTransactionsForTruckLicenseAndCtrNbr(String inCtrNbr) {
        // Takes only the latest transaction for the container among active visit and transaction
        // statuses and cancels it. A BizViolation from cancelling is caught and ignored, and the
        // transaction is saved either way.
        TruckTransaction tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(inCtrNbr, TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES);
        if (tran != null) {
            try {
                tran.cancelTransaction();
            } catch (BizViolation violation) {

            }
            HibernateApi.getInstance().save(tran);
        }
    }

    //VARS
    private static final Logger LOGGER = Logger.getLogger(RoadContainerBusinessTasksSaTestSuite.class);
    /**
     * Each license and truck id pair is used by one group of tests: pairs 1 and 2 by the swap
     * test, pair 3 by the category and carrier tests, and pair 4 by the transfer test, which
     * clears that license first.
     */
    private static final String TRUCK_ID1 = "TRUCKX";
    private static final String TRUCK_ID2 = "TRUCKY";
    private static final String TRUCK_ID3 = "TRUCKZ";
    private static final String TRUCK_ID4 = "TRUCKA";
    private static final String TRUCK_LIC_NBR1 = "NBR45";
    private static final String TRUCK_LIC_NBR2 = "NBR46";
    private static final String TRUCK_LIC_NBR3 = "NBR47";
    private static final String TRUCK_LIC_NBR4 = "NBR48";
    /**
     * Id of the trucking company that every test finds or creates.
     */
    private static final String TRKC_ID = "ACV";
    private static final String GATE_ID = "MG";

    /**
     * Set in setUp to the yard 1121 context and used to persist the IFT gate setting.
     */
    private UserContext _user;

    /**
     * The assigned and swapped container numbers used by the swap test; both containers are found
     * or created with type 2200.
     */
    private static final String CTR_NBR_ASSIGNED = "MSKU05100110";
    private static final String CTR_NBR_SWAPPED = "MSKU05100210";
    /**
     * Id and configuration file of the IFT gate that setUp finds or creates and records as the
     * facility setting.
     */
    private static final String IFT_GATE_ID = "IFT";
    private static final String IFT_GATE_CONFIG = "IFT_GATE.xml";
    private Gate _gate;


    /**
     * Container moved between facilities in the transfer test; leftover units and transactions for
     * it are purged in both yard contexts before each run.
     */
    private static final String IFT_CTR_ID = "SMP06302211";
}
