/*
 * Runs one JUnit scenario in which an import unit leaves by truck, is advised back to the facility
 * with dray status DRAYIN, and is received again on a receive-import gate transaction, expecting
 * its dray status to be cleared. The scenario spans two Hibernate sessions: the first creates and
 * departs the unit, and the second hydrates it by gkey and checks its departed state before
 * advising it back. The gate transaction comes from a helper chain that creates a trucking
 * company, then an arrived truck visit, then a transaction holder. The ClearDrayStatus task is
 * executed directly on that holder, after the new unit is set on the transaction and flushed, and
 * before the unit is received.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 *  Scenario tests for dray status handling of gate transactions.
 *
 */
@SuppressWarnings ( { "unchecked", "deprecation", "cast", "unused" })

public class DrayTransactionsSaTestSuite extends BaseRoadTestCase {

    //========================
    // Instance Variables
    //========================

    private ClearDrayStatus _taskClearDrayStatus;


	// Returned from getPrefix() to the base test case.
	private static final String PREFIX = "DRAY";
    private static final String GATE_ID = "DRAY";

	public DrayTransactionsSaTestSuite(String inS) {
        super(inS);
    }

	// JUnit 3 builds the suite by reflection from every public void test method of this class.
	public static Test suite() {
		return new TestSuite(DrayTransactionsSaTestSuite.class);
	}

	@Override
	protected String getPrefix() {
		return PREFIX;
	}


    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Looked up by bean id after the base setUp, so each test can call execute on the task
        // directly with a holder it built itself.
        _taskClearDrayStatus = (ClearDrayStatus) Roastery.getBean("clearDrayStatus");

    }

    /**
     * An import unit departs on a truck, is then advised back to the facility (dray status DRAYIN),
     * and is received again through a receive-import transaction after the ClearDrayStatus task ran.
     * The dray status of the received unit is expected to be cleared.
     */
    public void testResurrectedDeliveredDrayStatusDrayIn(){
        getTestKey(1);

        // ** Some parameters
        final String CTR_ID = "TRDDSDI123";
        final String CV_ID = "CVST01";
        final String CHS_ID = "TESTOWNCHS";
        final String TRKID1 = "TMPTRK";
        // Declared outside both sessions so the second session can hydrate the unit the first one
        // created.
        Serializable unitGkey = null;
        // Purges any units left with these equipment ids, in its own transaction, so leftovers
        // from an earlier run cannot affect the assertions.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                InventoryTestUtils.purgeUnitsByEqId(CTR_ID);
                InventoryTestUtils.purgeUnitsByEqId(CHS_ID);

            }
        });

        // ** STEP 1: create unit, move
        startHibernateAtYard1111();
        try{
            // The unit starts in the yard (S40_YARD) before it is made an import and moved onto a
            // truck.
            final UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            final Unit u = ufv.getUfvUnit();
            unitGkey = u.getUnitGkey();

            // CV is declared and Import set
            u.updateCategory(UnitCategoryEnum.IMPORT);
            CarrierVisit obCv = BaseArgoTestCase.createTestVesselVisit(CV_ID,"MAT",  ContextHelper.getThreadFacility());
            Routing routing = u.getUnitRouting();
            routing.setRtgDeclaredCv(obCv);

            // Move to Truck and ON-Board
            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(
                    ContextHelper.getThreadFacility(),
                    "TDOLN");
            // Slot "1" on the truck visit, with no further detail.
            LocPosition onTruck = LocPosition.createTruckPosition(truckVisit, "1", null);

            final Chassis chs1 = findOrCreateTestChs(CHS_ID);
            u.attachCarriage(chs1);

            // The truck visit is arrived before the unit moves onto it.
            arriveCarrierToFacility(truckVisit, null);
            u.move(onTruck);

            // now complete & depart the truck so that the unit will be DEPARTED
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // The visit is put in COMPLETE before it is transitioned to DEPARTED together with the
            // units on board, which departs the unit.
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);


            // Depart truck-Visit
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
        } catch (BizViolation inBizViolation) {
            // A BizViolation fails the test instead of propagating out of it.
            failOnException("Creation Failed Unexpectedly..", inBizViolation);
        }
        // Ending this session and starting another makes the checks below read the state the first
        // session wrote.
        endHibernate();


        startHibernateAtYard1111();

        Unit u = Unit.hydrate(unitGkey);
        assertEquals(UnitVisitStateEnum.DEPARTED , u.getUnitVisitState());

        Complex complex = ContextHelper.getThreadComplex();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        // After departure the facility visit must be completed with S70_DEPARTED, and no live
        // visit may remain.
        UnitFacilityVisit ufvCompleted = u.getUfvForFacilityCompletedOnly(facility);
        assertNotNull(ufvCompleted);
        assertEquals(UfvTransitStateEnum.S70_DEPARTED ,  ufvCompleted.getUfvTransitState());
        UnitFacilityVisit ufvLive = u.getUfvForFacilityLiveOnly(facility);
        assertNull(ufvLive);

        assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.DEPARTED , u.getUnitVisitState());

        // ** STEP 2: advise the departed unit back to the facility and receive it again
        try{

            // Advising back is expected to record UNIT_BRING_BACK_INTO_YARD and set dray status
            // DRAYIN; the next two assertions check both.
            ufvCompleted.adviseBackToFacility();

            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_BRING_BACK_INTO_YARD, u));

            assertEquals(DrayStatusEnum.DRAYIN, u.getUnitDrayStatus());


            // bring the unit back in on a new truck
            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, TRKID1);
            arriveCarrierToFacility(truckVisit, null);
            LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);

            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
            // Builds a holder whose transaction has sub-type RI, through
            // getReceiveImportTransaction.
            TransactionAndVisitHolder tvTran = getReceiveImportTransaction("CDTRKC", "CDLIC01");
            Container ctr = findOrCreateTestCtr("TRDDSDI123", "2200");
            // An incoming road unit for the same container id, created on the complex's generic
            // truck visit.
            Unit newUnit = InventoryTestUtils.findOrCreateIncomingRoadUnit(someTruck, ctr);
            assertNotNull(newUnit);

            // The unit is set on the transaction and flushed before the task runs, so the task
            // works on persisted state.
            tvTran.getTran().setTranUnit(newUnit);
            Roastery.getHibernateApi().flush();
            _taskClearDrayStatus.execute(tvTran);

            // Received only after the task has run; the assertion then expects no dray status at
            // all.
            newUnit.receiveIntoFacility(facility, truckPos);
            assertEquals(null, newUnit.getUnitDrayStatus());

            // A yard move after the receive must also succeed without a BizViolation.
            LocPosition yardPos = LocPosition.createYardPosition(yard, "B221G.2", null, EquipBasicLengthEnum.BASIC20, false);
            newUnit.move(yardPos);


        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }



        endHibernate();
    }

    ////////////////
    ////  Methods
    ///////////////
    private TransactionAndVisitHolder getReceiveImportTransaction(String inTrkcId, String inTruckLicenseNbr) {
        // The basic holder gives the transaction sub-type RM, which is replaced here with RI.
        TransactionAndVisitHolder tvh = getBasicTranVisitHolder(inTrkcId, inTruckLicenseNbr);
        tvh.getTran().setTranSubType(TranSubTypeEnum.RI);
        return tvh;
    }

    protected TransactionAndVisitHolder getBasicTranVisitHolder(String inTrkcId, String inTruckLicenseNbr) {
        // Builds, in order, the gate, an active trucking company and an arrived truck visit, then
        // wraps them in a holder.
        final Gate gt = RoadTestDataManager.getInstance().findOrCreateMGGate();
        final TruckingCompany trkc = createTruckingCompany(inTrkcId);
        final TruckVisitDetails tvdtls = createTv(trkc, gt, inTruckLicenseNbr);
        return createGateDao(gt, tvdtls);
    }

    protected TransactionAndVisitHolder createGateDao(Gate inGate, TruckVisitDetails inTv) {
        LOGGER.info("Create DAO");
        final TruckTransaction tran = new TruckTransaction();
        // The truck visit is loaded by its gkey, and its trucking company id and reference are
        // copied onto the new transaction.
        TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, inTv.getCvdGkey());
        tran.setTranTrkcId(tv.getTvdtlsTrkCompany().getBzuId());
        tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
        // RM is the default sub-type, and callers may replace it, as getReceiveImportTransaction
        // does.
        tran.setTranSubType(TranSubTypeEnum.RM);

        return new TransactionAndVisitHolder(inGate, null, tv, tran);
    }


    protected TruckingCompany createTruckingCompany(String inTrkcId) {
        LOGGER.info("Create Trucking Company");
        final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTrkcId);
        // Forced to ACTIVE whether the company was found or newly created.
        trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        return trkc;
    }

    protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate,
                                         String inTruckLicenseNbr) {
        LOGGER.info("Create Truck Visit");
        final TruckVisitDetails  tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
        // Truck id is the license with "T" appended, for example "CDLIC01" gives "CDLIC01T".
        tv.setTvdtlsTruckId(inTruckLicenseNbr + "T");
        // The visit's carrier visit is arrived at RoadBizUtil.getDate() before the truck visit is
        // saved.
        tv.getCvdCv().arriveToFacility(RoadBizUtil.getDate());
        HibernateApi.getInstance().save(tv);

        return tv;
    }

    private static final Logger LOGGER = Logger.getLogger(DrayTransactionsSaTestSuite.class);
}
