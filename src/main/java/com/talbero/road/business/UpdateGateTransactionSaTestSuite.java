package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStage;
import com.talbero.road.business.model.TruckVisitStats;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UpdateGateTransactionSaTestSuite extends FixitGateStageBaseTestCase {
	/**
	 * Name of the role created in testCancelCompletedRETransaction; that role carries the
	 * cancel-completed-transaction privilege given to the test user.
	 */
	private static final String	ROLE_ID	= "test role";

	/**
	 * Constructor - must be defined
	 * @param	inS	 Test case name
	 */
	public UpdateGateTransactionSaTestSuite(String inS) {
		// JUnit 3 builds one instance per test method and passes the method name, which the base
		// test case uses to choose which method to run.
		super(inS);
	}

	/**
	 * Returns a test suite comprised of all runnable test cases.
	 *
	 * @return  Test suite of runnable test cases
	 */
	public static Test suite() {
		// TestSuite finds by reflection each public no-argument method whose name starts with test
		// and adds one test for each, in an order the JVM's reflection decides, so no test here
		// may rely on another having run first.
		return (new TestSuite(UpdateGateTransactionSaTestSuite.class));
	}
	
	/**
	 * SetUp instructions for this TestCase
	 * @throws 	Exception  Thrown if there was a problem initializing the test
	 */
	protected void setUp ( ) throws Exception {
	    // Only the base setup runs here; each test purges and recreates the units, containers and
	    // trucks it uses inside its own body.
	    super.setUp();
	    
	}

	/**
	 *  Tear down instructions for this TestCase
	 * @throws  Exception  Thrown if there was a problem finalizing the test
	 */
	protected void tearDown ( ) throws Exception {
	    // Only the base teardown runs; tests that change a setting, create a rule or leave a unit
	    // behind undo that themselves in a finally block.
	    super.tearDown();
	    
	}

	// TEST CASES ----------------------------------------------------------------
	// Test Cases are public methods that accept no parameters and return no values

    public void testUpdateDamagesAfterTranCompletion( ) throws BizViolation {

        // Checks that container damages can be added to an RM transaction after it and its truck
        // visit are already COMPLETE: the transaction goes through every stage with no damage
        // data, then a fixit pass supplies damages, and both the transaction and the unit must
        // hold them while the transaction stays at stage yard with no next stage.
        String ctrId = "UDATC12342";
        String truckId = "UDATC53";
        
        String truckingCmp = "ACME";

        // purgeUnit and cancelTransaction clear whatever an earlier run with these fixed ids left
        // behind, before createTruck and createContainer set up the equipment again; without them
        // a leftover transaction for the same container could interfere with the new one.
        purgeUnit (ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        createTruck(truckId);
        createContainer(ctrId);

        // Entities read in this session belong to it; after endHibernate only values already
        // pulled from them, such as the trucking company and order item gkeys, are handed to the
        // handlers.
        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);
        
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);
         
        // The order item is found or created on this booking for the equip type looked up by its
        // code, with a quantity of 100; its gkey is what the transaction is booked against.
        Booking bkg = getBooking("UDAT1242", "UDAT1242");
        assertNotNull(bkg);
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));
        endHibernate();

        // The visit handler creates and commits the truck visit on its own; only the resulting
        // gkey is kept, and every later stage handler receives it through setTruckVisitDetails.
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        
        trVisit01.setTruckId      (truckId)
                 .setTruckingCompany(truckingCompany.getBzuGkey())
                 .setNextStageId  ("office")
                 .createTruckVisit();
        
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);
        
        TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
        // The test supplies no driver, gross weight or commodity, so the tasks named for rejecting
        // those gaps are left out of the run; the first submit is then expected to end with status
        // OK.
        rmTran.excludeTask("RejectDriverNotProvided")
              .excludeTask("RejectDriverUnknown")
              .excludeTask("RejectGrossWeightRequired")
              .excludeTask("RejectCommodityRequired");
        
        // No damage value holders are set on this first submit, so the completed transaction is
        // expected to carry no container damage until the fixit pass.
        rmTran.setTruckVisitDetails(truckVisitGkey)
                   .setTranSubType      (TranSubTypeEnum.RM)
                   .setContainer        (ctrId)
                   .setBooking          ("UDAT1242")
                   .setOrderItem        (eoi.getEqboiGkey())
                   .setNotes            ()
                   .submitTransaction   ();
        
        // This gkey is the only link to the transaction across the later sessions and stage
        // handlers.
        Long tranGkey = rmTran.getTranGkey();
        assertNotNull(tranGkey);
        
        startHibernateAtYard1111();
        // Reloaded by gkey in a fresh session because the handler committed it in its own; status
        // OK is the precondition for advancing to callup.
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();
        
        // proceedToCallup advances the current handler, and only then is the callup handler
        // fetched by transaction gkey and submitted; the order proceed, fetch, submit is kept at
        // each stage.
        rmTran.proceedToCallup();
        
        rmTran = getTestRMTruckTransactionCallup(tranGkey);
        // The two exchange-lane tasks are excluded from the callup run, so the callup submit does
        // not depend on lane assignment.
        rmTran.excludeTask("AssignExchangeLane")
              .excludeTask("NotifyXpsOfExchangeLane");
        rmTran.setTruckVisitDetails(truckVisitGkey)
              .submitTransaction();
        
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();
        
        // Same pattern for the yard stage: advance the current handler, then fetch the yard
        // handler by gkey and submit it.
        rmTran.proceedToYard();
        
        rmTran = getTestRMTruckTransactionYard(tranGkey);
        rmTran.setTruckVisitDetails(truckVisitGkey)
              .submitTransaction();
        
        
        // After the yard submit the transaction and its truck visit are both COMPLETE, the visit
        // has no next stage, and the transaction has no container damage; this is the state the
        // fixit pass starts from.
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
        assertNull(tran.getTranCtrDmg());
        
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());
        endHibernate();

        // Invoke update to apply damages for already completed transaction
        ValueHolder ctrDmgVao[] = getDamageValueHolder("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);
        
        // The fixit handler is fetched by gkey after completion; its damage entries are applied
        // only because ApplyContainerDamages is included on it.
        rmTran = getTestRMTruckTransactionForFixit(tranGkey);
        rmTran.includeTask("ApplyContainerDamages");
        rmTran.setTruckVisitDetails (truckVisitGkey)
              .setCtrDamageVao      (ctrDmgVao)
              .submitTransaction    ();
        
        // finishTruckFromFixit ends the fixit pass; the checks below expect the transaction back
        // at stage yard with no next stage and COMPLETE status.
        rmTran.finishTruckFromFixit();

        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tran);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
        assertEquals("yard", tran.getTranStageId());
        assertNull(tran.getTranNextStageId());
        
        // Damage is checked in two places, on the transaction and on the unit for its primary
        // equipment, so a pass that wrote only one of them fails here.
        UnitEquipDamages tranCtrDamage = tran.getTranCtrDmg();
        assertNotNull(tranCtrDamage);
        
        Unit unit = tran.getTranUnit();
        Equipment container = unit.getPrimaryEq();
        UnitEquipDamages unitDamages = unit.getDamages( container );
        assertNotNull(unitDamages);
        
        // The UNIT_DAMAGED event must also be recorded against the unit, not only the damage rows.
        assertTrue( "Event not recorded for the unit", getServiceManager().hasEventTypeBeenRecorded( EventEnum.UNIT_DAMAGED, unit ) );
        
        // Exactly four transaction stage records are expected, and each must have both a start and
        // an end time, so none may be left open.
        Set tranStages = tran.getTranStages();
        assertNotNull(tranStages);
        assertEquals(4, tranStages.size());
        Iterator tranStagesItr = tranStages.iterator();
        while(tranStagesItr.hasNext()) {
            TruckTransactionStage stage = (TruckTransactionStage) tranStagesItr.next();
            assertNotNull(stage.getTtstageStart());
            assertNotNull(stage.getTtstageEnd());
        }

        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());

        // Each stats record on the truck visit must hold four visit stages, all with start and end
        // set; an empty stats set passes the loop as long as it is not null.
        Set stats = tvdtls.getTvdtlsStats();
        assertNotNull( stats );
        Iterator statsItr = stats.iterator();
        while(statsItr.hasNext()) {
            TruckVisitStats stat = (TruckVisitStats) statsItr.next();
            assertNotNull( stat );
            Set stages = stat.getTvstatStages();
            assertNotNull(stages);
            assertEquals(4, stages.size());
            Iterator stagesItr = stages.iterator();
            while(stagesItr.hasNext()) {
                TruckVisitStage stage = (TruckVisitStage) stagesItr.next();
                assertNotNull(stage.getTvstageStart());
                assertNotNull(stage.getTvstageEnd());
            }
        }
        endHibernate();
    }

    public void testUpdateDamagesUsingFixitStageAfterFirstStage( ) {

        // Checks that a fixit pass run while an RM transaction is still in progress applies
        // damages without moving it: after proceedToCallup, the transaction and truck visit keep
        // status OK and the same stage, next stage and visit next stage as just before the pass,
        // and the transaction can still finish through callup and yard.
        String ctrId = "UDAFS10852";
        String truckId = "UDAFS852";
        
        String truckingCmp = "ACME";

        purgeUnit (ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        createTruck(truckId);
        createContainer(ctrId);

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);
        
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);
         
        Booking bkg = getBooking("UDAFS852", "UDAFS852");
        assertNotNull(bkg);
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        
        trVisit01.setTruckId      (truckId)
                 .setTruckingCompany(truckingCompany.getBzuGkey())
                 .setNextStageId  ("office")
                 .createTruckVisit();
        
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);
        
        TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
        rmTran.excludeTask("RejectDriverNotProvided")
              .excludeTask("RejectDriverUnknown")
              .excludeTask("RejectGrossWeightRequired")
              .excludeTask("RejectCommodityRequired");
        
        // The booking is passed by the number read from the loaded booking, and the order item by
        // the gkey of the item created on it above.
        rmTran.setTruckVisitDetails(truckVisitGkey)
                   .setTranSubType      (TranSubTypeEnum.RM)
                   .setContainer        (ctrId)
                   .setBooking          (bkg.getEqboNbr())
                   .setOrderItem        (eoi.getEqboiGkey())
                   .setNotes            ()
                   .submitTransaction   ();
        
        Long tranGkey = rmTran.getTranGkey();
        assertNotNull(tranGkey);
        
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();
        
        // The baseline is read after proceedToCallup but before the callup submit, so the fixit
        // pass runs between advancing to callup and submitting it.
        rmTran.proceedToCallup();
        startHibernateAtYard1111();

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        // Three values are kept as the baseline: the transaction's stage and next stage and the
        // truck visit's next stage, each compared after fixit.
        String tranStageBeforeFixit = tran.getTranStageId();
        String tranNextStageBeforeFixit = tran.getTranNextStageId();
        String truckVisitNextStageBeforeFixit = tvdtls.getTvdtlsNextStageId();
        endHibernate();

        // Apply damages through the fixit stage while the transaction is still in progress
        ValueHolder ctrDmgVao[] = getDamageValueHolder("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);
        
        // Same fixit setup as the post-completion test, but here the transaction is still OK
        // rather than COMPLETE when the pass runs.
        rmTran = getTestRMTruckTransactionForFixit(tranGkey);
        rmTran.includeTask("ApplyContainerDamages");
        rmTran.setTruckVisitDetails (truckVisitGkey)
              .setCtrDamageVao      (ctrDmgVao)
              .submitTransaction    ();
        rmTran.finishTruckFromFixit();

        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        String tranStageAfterFixit = tran.getTranStageId();
        String tranNextStageAfterFixit = tran.getTranNextStageId();
        String truckVisitNextStageAfterFixit = tvdtls.getTvdtlsNextStageId();
        assertNotNull(tran);
        // Status must stay OK, not COMPLETE: the fixit pass may write damages but must not finish
        // or move an in-progress transaction.
        assertEquals("Transaction status in not ok", TranStatusEnum.OK, tran.getTranStatus());
        assertEquals("Transaction Stage is not same as before fixit stage", tranStageBeforeFixit, tranStageAfterFixit);
        assertEquals("Transaction Next Stage is not same as before fixit stage", tranNextStageBeforeFixit, tranNextStageAfterFixit);
        
        UnitEquipDamages tranCtrDamage = tran.getTranCtrDmg();
        // The damages must still be written to the transaction even though it was not complete
        // when the pass ran.
        assertNotNull(tranCtrDamage);
        
        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not Ok",             TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
        assertEquals("TruckVisit Next Stage is not same as before fixit stage", truckVisitNextStageBeforeFixit, truckVisitNextStageAfterFixit);
        endHibernate();

        // The callup handler is fetched again after the fixit pass and the normal callup and yard
        // submits follow, showing the pass left the transaction able to continue.
        rmTran = getTestRMTruckTransactionCallup(tranGkey);
        rmTran.excludeTask("AssignExchangeLane")
              .excludeTask("NotifyXpsOfExchangeLane");
        rmTran.setTruckVisitDetails(truckVisitGkey)
              .submitTransaction();
        
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status in not ok", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        rmTran.proceedToYard();
        
        rmTran = getTestRMTruckTransactionYard(tranGkey);
        rmTran.setTruckVisitDetails(truckVisitGkey)
              .submitTransaction();

        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        // The run ends COMPLETE as if no fixit pass had happened in between.
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());

        // Four closed transaction stage records are expected after the full run, and the same
        // four-per-stats rule holds for the truck visit below.
        Set tranStages = tran.getTranStages();
        assertNotNull(tranStages);
        assertEquals(4, tranStages.size());
        Iterator tranStagesItr = tranStages.iterator();
        while(tranStagesItr.hasNext()) {
            TruckTransactionStage stage = (TruckTransactionStage) tranStagesItr.next();
            assertNotNull(stage.getTtstageStart());
            assertNotNull(stage.getTtstageEnd());
        }

        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());

        Set stats = tvdtls.getTvdtlsStats();
        assertNotNull( stats );
        Iterator statsItr = stats.iterator();
        while(statsItr.hasNext()) {
            TruckVisitStats stat = (TruckVisitStats) statsItr.next();
            assertNotNull( stat );
            Set stages = stat.getTvstatStages();
            assertNotNull(stages);
            assertEquals(4, stages.size());
            Iterator stagesItr = stages.iterator();
            while(stagesItr.hasNext()) {
                TruckVisitStage stage = (TruckVisitStage) stagesItr.next();
                assertNotNull(stage.getTvstageStart());
                assertNotNull(stage.getTvstageEnd());
            }
        }
        endHibernate();
    }

    public void testRemoveDamagesAfterTranCompletion( ) throws BizViolation {

        // Checks removal: damages are applied on the first submit, the transaction is carried to
        // COMPLETE, then a fixit pass with a null damage array must clear them from both the
        // transaction and the unit and record UNIT_DAMAGES_DELETED.
        String ctrId = "UDGC0833421";
        String truckId = "UDGC08";
        
        String truckingCmp = "ACME";

        purgeUnit (ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        createTruck(truckId);
        createContainer(ctrId);

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);
        
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);
         
        // The same booking id as the first test is passed to getBooking, with an order item of
        // quantity 100 for the looked-up equip type.
        Booking bkg = getBooking("UDAT1242", "UDAT1242");
        assertNotNull(bkg);
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        
        trVisit01.setTruckId      (truckId)
                 .setTruckingCompany(truckingCompany.getBzuGkey())
                 .setNextStageId  ("office")
                 .createTruckVisit();
        
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);
        
        // The damage entries are built before the handler so ApplyContainerDamages, included on
        // this first handler, applies them at the first submit.
        ValueHolder ctrDmgVao[] = getDamageValueHolder("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);

        TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
        rmTran.excludeTask("RejectDriverNotProvided")
              .excludeTask("RejectDriverUnknown")
              .excludeTask("RejectGrossWeightRequired")
              .excludeTask("RejectCommodityRequired")
              .includeTask("ApplyContainerDamages");
        
        rmTran.setTruckVisitDetails(truckVisitGkey)
                   .setTranSubType      (TranSubTypeEnum.RM)
                   .setContainer        (ctrId)
                   .setBooking          ("UDAT1242")
                   .setOrderItem        (eoi.getEqboiGkey())
                   .setCtrDamageVao     (ctrDmgVao)
                   .setNotes            ()
                   .submitTransaction   ();
        
        Long tranGkey = rmTran.getTranGkey();
        assertNotNull(tranGkey);
        
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        // Right after the first submit both the transaction and the unit must hold the damages;
        // this is what the later fixit pass has to undo.
        UnitEquipDamages tranCtrDamage = tran.getTranCtrDmg();
        assertNotNull(tranCtrDamage);
        
        Unit unit = tran.getTranUnit();
        Equipment container = unit.getPrimaryEq();
        UnitEquipDamages unitDamages = unit.getDamages( container );
        assertNotNull(unitDamages);

        endHibernate();
        
        // The damaged transaction is then taken through callup and yard exactly as in the other RM
        // tests.
        rmTran.proceedToCallup();
        
        rmTran = getTestRMTruckTransactionCallup(tranGkey);
        rmTran.excludeTask("AssignExchangeLane")
              .excludeTask("NotifyXpsOfExchangeLane");
        rmTran.setTruckVisitDetails(truckVisitGkey)
              .submitTransaction();
        
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();
        
        rmTran.proceedToYard();
        
        rmTran = getTestRMTruckTransactionYard(tranGkey);
        rmTran.setTruckVisitDetails(truckVisitGkey)
              .submitTransaction();
        
        
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        // The transaction must reach COMPLETE with its damages still on it before removal is
        // tried.
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());
        endHibernate();

        // Invoke update to remove damages for already completed transaction
        
        rmTran = getTestRMTruckTransactionForFixit(tranGkey);
        // ApplyContainerDamages is included while the damage array is set to null; the checks
        // below expect this combination to clear existing damages rather than leave them.
        rmTran.includeTask("ApplyContainerDamages");
        rmTran.setTruckVisitDetails (truckVisitGkey)
              .setCtrDamageVao      (null)
              .submitTransaction    ();
        
        // finishTruckFromFixit ends the pass, and the transaction must be back at stage yard with
        // no next stage.
        rmTran.finishTruckFromFixit();
        
        
        startHibernateAtYard1111();
        
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tran);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
        assertEquals("yard", tran.getTranStageId());
        assertNull(tran.getTranNextStageId());

        // Both damage records must now be null, the transaction's and the unit's for its primary
        // equipment.
        tranCtrDamage = tran.getTranCtrDmg();
        assertNull(tranCtrDamage);

        unit = tran.getTranUnit();
        container = unit.getPrimaryEq();
        unitDamages = unit.getDamages( container );
        assertNull(unitDamages);

        // Removal must record UNIT_DAMAGES_DELETED against the unit, a separate event type from
        // the UNIT_DAMAGED of the add case.
        assertTrue( "Event not recorded for the unit", getServiceManager().hasEventTypeBeenRecorded( EventEnum.UNIT_DAMAGES_DELETED, unit ) );

        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());

        endHibernate();
    }

    public void testRemoveDamagesAfterTranCompletionForDeliveryTran( ) throws BizViolation {

        // DM variant of removal where the damage is on the unit before the transaction exists: it
        // is added directly to the yard unit, shows up on the DM transaction after its first
        // submit, and is cleared by a fixit pass after completion.
        String ctrId = "UDDM3333421";
        String truckId = "UDDM14";
        String truckingCmp = "ACME";

        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DM);
        createTruck(truckId);
        createContainer(ctrId);

		startHibernateAtYard1111();
		Container ctr = Container.findContainer(ctrId);
		assertNotNull(ctr);
        // The unit is created in the yard with STORAGE category and MTY freight kind, then found
        // as the active STORAGE unit for the container in the thread's complex.
        createUnitInYard(ctrId, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.STORAGE);
        assertNotNull(unit);

		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
		assertNotNull(truckingCompany);

        // One damage item of severity MAJOR, dated now, is added directly to the unit; the
        // component and damage type are found or created for the CONTAINER class.
        EqComponent component = EqComponent.findOrCreateEqComponent("DMG", "DMG", EquipClassEnum.CONTAINER);
        EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("DMG", "DMG", EquipClassEnum.CONTAINER);
        unit.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR, new Date(), null );
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        // No order or order item is given to this transaction, so the two dispatch-order checks
        // are excluded along with the driver checks and the empty-by-vessel check.
        dmTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectOrderRequiredForDispatch")
                .excludeTask("RejectOrderItemRequiredForDispatch")
                .excludeTask("RejectEmptyContainerDepartingByVessel");

        // setContainerAssigned names the yard container to deliver and setDeliveryNotes is given
        // the same id; no booking or order item is set.
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.DM)
                .setContainerAssigned(ctrId)
                .setDeliveryNotes(ctrId)
                .submitTransaction();

        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        // The transaction's container damage must be non-null although no damage array was
        // submitted, so it is expected to reflect the damage already on the unit.
        UnitEquipDamages tranCtrDamage = tran.getTranCtrDmg();
        assertNotNull(tranCtrDamage);

        unit = tran.getTranUnit();
        Equipment container = unit.getPrimaryEq();
        UnitEquipDamages unitDamages = unit.getDamages(container);
        assertNotNull(unitDamages);

        endHibernate();

        // From here the DM transaction goes through callup and yard with the same exchange-lane
        // exclusions as the RM tests.
        dmTran.proceedToCallup();

        dmTran = getTestDMTruckTransactionCallup(tranGkey);
        dmTran.excludeTask("AssignExchangeLane")
                .excludeTask("NotifyXpsOfExchangeLane");
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .submitTransaction();

        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        dmTran.proceedToYard();

        dmTran = getTestDMTruckTransactionYard(tranGkey);
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .submitTransaction();


        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());
        endHibernate();

        // Invoke update to remove damages for already completed transaction

        dmTran = getTestDMTruckTransactionForFixit(tranGkey);
        // ReadUnitDeparted is included next to ApplyContainerDamages on both DM fixit passes in
        // this class, whereas the RM fixit passes include only the damage task.
        dmTran.includeTask("ReadUnitDeparted");
        dmTran.includeTask("ApplyContainerDamages");

        // No damages to be applied
        ValueHolder ctrDmgVao[] = null;

        // Unlike the RM fixit tests, no finishTruckFromFixit call follows this submit; the checks
        // still expect stage yard, no next stage and COMPLETE status.
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .setCtrDamageVao(ctrDmgVao)
                .submitTransaction();

        startHibernateAtYard1111();

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tran);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
        assertEquals("yard", tran.getTranStageId());
        assertNull(tran.getTranNextStageId());

        // Clearing must reach both places, including the unit damage that was added before the
        // transaction existed.
        tranCtrDamage = tran.getTranCtrDmg();
        assertNull(tranCtrDamage);

        unit = tran.getTranUnit();
        container = unit.getPrimaryEq();
        unitDamages = unit.getDamages(container);
        assertNull(unitDamages);

        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());

        endHibernate();
    }

    public void testRemoveDamagesAfterDMTranCompletionDamagesAddedInTran( ) throws BizViolation {

        // Same removal check as the previous DM test, except the damage enters through the
        // transaction's own damage array on the first submit instead of being put on the unit
        // beforehand.
        String ctrId = "URTD1457861";
        String truckId = "UDG778";
        String truckingCmp = "ACME";

        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DM);
        createTruck(truckId);
        createContainer(ctrId);

		startHibernateAtYard1111();
		Container ctr = Container.findContainer(ctrId);
		assertNotNull(ctr);
        // The unit is created in the yard with no damage on it, so any damage found later came
        // from the transaction.
        createUnitInYard(ctrId, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.STORAGE);
        assertNotNull(unit);

		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
		assertNotNull(truckingCompany);

        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        // The damage entries are built before the handler so ApplyContainerDamages, included on
        // it, can apply them on the first submit.
        ValueHolder ctrDmgVao[] = getDamageValueHolder("TESTCOMP", "TESTCOMP", EquipClassEnum.CONTAINER);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectOrderRequiredForDispatch")
                .excludeTask("RejectOrderItemRequiredForDispatch")
                .excludeTask("RejectEmptyContainerDepartingByVessel")
                .includeTask("ApplyContainerDamages");

        dmTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.DM)
                .setContainerAssigned(ctrId)
                .setDeliveryNotes(ctrId)
                .setCtrDamageVao(ctrDmgVao)
                .submitTransaction();

        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        // Damages written by the transaction must land on the unit as well as on the transaction.
        UnitEquipDamages tranCtrDamage = tran.getTranCtrDmg();
        assertNotNull(tranCtrDamage);

        unit = tran.getTranUnit();
        Equipment container = unit.getPrimaryEq();
        UnitEquipDamages unitDamages = unit.getDamages(container);
        assertNotNull(unitDamages);

        endHibernate();

        dmTran.proceedToCallup();

        dmTran = getTestDMTruckTransactionCallup(tranGkey);
        dmTran.excludeTask("AssignExchangeLane")
                .excludeTask("NotifyXpsOfExchangeLane");
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .submitTransaction();

        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        dmTran.proceedToYard();

        dmTran = getTestDMTruckTransactionYard(tranGkey);
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .submitTransaction();


        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());
        endHibernate();

        // Invoke update to remove damages for already completed transaction

        dmTran = getTestDMTruckTransactionForFixit(tranGkey);
        dmTran.includeTask("ReadUnitDeparted");
        dmTran.includeTask("ApplyContainerDamages");

        // No damages to be applied
        ctrDmgVao = null;

        // The same variable now holds null, so ApplyContainerDamages stays included with nothing
        // to apply, which the checks below expect to clear the damage.
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .setCtrDamageVao(ctrDmgVao)
                .submitTransaction();

        startHibernateAtYard1111();

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
        assertNotNull(tran);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
        assertEquals("yard", tran.getTranStageId());
        assertNull(tran.getTranNextStageId());

        // Both the transaction's and the unit's damage records must now be null.
        tranCtrDamage = tran.getTranCtrDmg();
        assertNull(tranCtrDamage);

        unit = tran.getTranUnit();
        container = unit.getPrimaryEq();
        unitDamages = unit.getDamages(container);
        assertNull(unitDamages);

        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());

        endHibernate();
    }

    public void testAddContainerAndChassisDamages( ) throws BizViolation {

        // Checks an RE transaction that brings a container and a chassis, each with its own damage
        // entries, plus a chassis operator: the chassis must become an attached unit whose line
        // operator is the transaction's chassis operator, each piece of equipment must get its
        // damages, and exactly two UNIT_DAMAGED events must be recorded.
        String ctrId = "URTD1655861";
        String chsId = "UCTD1655861";
        String truckId = "UDG389";
        String truckingCmp = "ACME";
        String lineId = "APL";

        purgeUnit (ctrId);
        purgeUnit (chsId);
        cancelTransaction(ctrId, TranSubTypeEnum.RE);
        createTruck(truckId);
        createContainer(ctrId);
        createChassis(chsId);

        // The time is taken after the purges and creates but before the transaction, so the event
        // query below counts only events created from this point on.
        Date start = ArgoUtils.timeNow();

        startHibernateAtYard1111();
        // The line operator found or created here is later passed to the transaction as the
        // chassis operator.
        LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("URTD12", "URTD12");
        assertNotNull(bkg);
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId      (truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId  ("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        // Two damage arrays, one with the CONTAINER class and one with CHASSIS, are set through
        // separate setters with both damage tasks included.
        ValueHolder ctrDmgVao[] = getDamageValueHolder("TESTCONT", "TESTCONT", EquipClassEnum.CONTAINER);
        ValueHolder chsDmgVao[] = getDamageValueHolder("TESTCHS", "TESTCHS", EquipClassEnum.CHASSIS);

        TestTruckTransactionHandler reTran = getTestRETruckTransaction();
        // CreateContainerVisit is included next to the two damage tasks; the unit checked below is
        // the one the transaction points to.
        reTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .includeTask("CreateContainerVisit")
                .includeTask("ApplyContainerDamages")
                .includeTask("ApplyChassisDamages");

        reTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.RE)
                .setContainer(ctrId)
                .setChassis(chsId)
                .setBooking(bkg.getEqboNbr())
                .setOrderItem(eoi.getEqboiGkey())
                .setNotes()
                .setCtrDamageVao(ctrDmgVao)
                .setChsDamageVao(chsDmgVao)
                .setChsOperator(line)
                .submitTransaction();

        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
        // The chassis is looked up by the number stored on the transaction; the unit's attached
        // unit for that chassis must exist and carry the transaction's chassis operator as its
        // line operator.
        assertNotNull("Chassis is Null", Chassis.findChassis(tran.getTranChsNbr()));
        assertNotNull("Transaction Chassis does not has Operator", tran.getTranChsOperator());
        assertNotNull("Unit does not has any attached Unit", tran.getTranUnit().getAttachedUnit(Chassis.findChassis(tran.getTranChsNbr())));
        assertEquals("Attached Chassis Line operator should be updated with Tran Chassis Operator",tran.getTranUnit().getAttachedUnit(Chassis.findChassis(tran.getTranChsNbr())).getUnitLineOperator(),tran.getTranChsOperator());


        // Container damages must be on the transaction and on the unit for its primary equipment.
        UnitEquipDamages tranCtrDamage = tran.getTranCtrDmg();
        assertNotNull(tranCtrDamage);

        Unit unit = tran.getTranUnit();
        Equipment container = unit.getPrimaryEq();
        UnitEquipDamages ctrDamages = unit.getDamages( container );
        assertNotNull(ctrDamages);

        // Chassis damages are read from the same unit by passing the chassis equipment, not from a
        // separate unit object.
        Equipment chs = Chassis.findChassis(chsId);
        UnitEquipDamages chsDamages = unit.getDamages(chs);
        assertNotNull(chsDamages);

        // Events of type UNIT_DAMAGED created since start are fetched; two are expected, matching
        // one damage set on the container and one on the chassis.
        EventType eventType = EventType.findEventType(EventEnum.UNIT_DAMAGED.getId());
        assertNotNull(eventType);
        List events = getServiceManager().getEventsByCreatedDate(start,null,new IEventType[]{eventType});
        assertNotNull(events);
        assertEquals("Two UNIT_DAMAGED events should be recorded",2,events.size());

        endHibernate();
    }

    public void testBasicDamagesAfterTranCompletionForDeliveryTran(){
        // Checks that sending a unit's existing damages back through a DM transaction does not
        // duplicate them: the unit starts with one damage item, the same items are submitted as
        // the transaction's damage array, and afterwards the unit still has exactly one item.
        String ctrId = getUniqueId("UDAU", 7);
        String truckId = getUniqueId("UDAB", 3);
        String truckingCmp = "ACME";

        // Declared outside the try so values read inside the session, the damage array, the unit
        // gkey and the trucking company gkey, stay usable after it ends.
        ValueHolder existedDmgVao[] = null;
        Long unitGkey = null;

        purgeUnit (ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.DM);
        createTruck(truckId);
        createContainer(ctrId);

        Long truckingCompanyGkey = null;
        try {
            startHibernateAtYard1111();
            Container ctr = Container.findContainer(ctrId);
            assertNotNull(ctr);
            // The unit is created in the yard with STORAGE category and MTY freight kind, then
            // found as the active STORAGE unit for the container.
            createUnitInYard(ctrId, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

            Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.STORAGE);
            assertNotNull(unit);
            unitGkey = unit.getUnitGkey();

            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
            assertNotNull(truckingCompany);
            truckingCompanyGkey = truckingCompany.getBzuGkey();

            EqComponent component = EqComponent.findOrCreateEqComponent("DMG", "DMG", EquipClassEnum.CONTAINER);
            EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("DMG", "DMG", EquipClassEnum.CONTAINER);
            // One MAJOR damage item is put on the unit, giving the starting count of one that the
            // end of the test compares against.
            unit.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR, new Date(), null);

            Equipment container = unit.getPrimaryEq();
            // The unit's damage items are turned into value holders, the same form setCtrDamageVao
            // takes, so the transaction is handed exactly what is already stored.
            existedDmgVao = unit.getDamages(container).getDmgsDamageItemsVao();
            endHibernate();

        }
        catch (BizViolation inBizViolation) {
            // A BizViolation from the setup fails the test through failOnException instead of
            // being declared by the method.
            failOnException("", inBizViolation);
        }

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompanyGkey)
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectOrderRequiredForDispatch")
                .excludeTask("RejectOrderItemRequiredForDispatch")
                .excludeTask("RejectEmptyContainerDepartingByVessel");

        // The existing damages are submitted as if entered at the gate; no damage task is named in
        // this handler's include list.
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.DM)
                .setContainerAssigned(ctrId)
                .setDeliveryNotes(ctrId)
                .setCtrDamageVao(existedDmgVao)
                .submitTransaction();

        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        // Only the first submit and proceedToCallup happen here; the unit is checked before any
        // callup or yard submit runs.
        dmTran.proceedToCallup();

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        try {
            startHibernateAtYard1111();

            // The unit is rehydrated from the gkey saved earlier; a count of 1 means the
            // resubmitted item matched the existing one instead of being added as a second.
            Unit unit = Unit.hydrate(unitGkey);
            Equipment container1 = unit.getPrimaryEq();
            assertEquals(1, unit.getDamages(container1).getDmgsItems().size());
            endHibernate();
        }
        catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }

    public void testDMBundledTransactionAgainstEDO( ) throws BizViolation {

        // Checks a DM transaction against an equipment delivery order where the delivered unit
        // carries one payload container: with the order-attach task told to attach the payload to
        // the order, each payload unit must end with a departure order item whose type accepts its
        // own equipment.
        String ctrId = "PRIM2306011";
        String unitBndlId1 = "BUND2306011";
        String truckId = getUniqueId("STRK", 3);
        String truckingCmp = "ACME";
        final String inEdo = "EDO_2306011";
        String lineId = "APL";

        purgeUnit (ctrId);
        purgeUnit (unitBndlId1);

		cancelTransaction(ctrId, TranSubTypeEnum.DM);
        // purgeOrder queries and deletes, so it is called inside a persistence callback that
        // supplies the session.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeOrder(inEdo);
            }
        });
        createTruck(truckId);
        createContainer(ctrId);

        ArgoUtils.timeNow();

        startHibernateAtYard1111();
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        // makeUfv builds an S40_YARD visit for a STORAGE unit; rectifyUfv then sets the generic
        // truck visit as outbound carrier and the yard transit state, and the freight kind is set
        // to MTY.
        UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
        RectifyParms parms = new RectifyParms();
        parms.setObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        unitMgr.rectifyUfv(ufv, parms);
        Unit unit = ufv.getUfvUnit();
        unit.updateFreightKind(FreightKindEnum.MTY);


        UnitEquipment ue1 = null;

        try {
            // The payload container gets its own yard visit and unit the same way, then is
            // attached to the main unit; the payload count must be 1 before the transaction
            // starts.
            Container slaveCtr = findOrCreateTestContainer(unitBndlId1, "2200");
            UnitFacilityVisit ufvSlave = makeUfv(unitBndlId1, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
            RectifyParms parmsSlave = new RectifyParms();
            parmsSlave.setObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            unitMgr.rectifyUfv(ufvSlave, parmsSlave);
            Unit slaveUnit = ufvSlave.getUfvUnit();
            slaveUnit.updateFreightKind(FreightKindEnum.MTY);

            ue1 = unit.attachPayload(slaveCtr);
            assertEquals("Error while attaching PAYLOAD container", 1, unit.getPayloadCount());
            assertNotNull(ue1);
        }
        catch (BizViolation inBizViolation) {
            failOnException("Failed while attaching Container as PAYLOAD!!!", inBizViolation);
        }

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);

        // This equip type is used for the transaction's bundle entry below.
        final EquipType txnCtrType = EquipType.findOrCreateEquipType("4200");
        EquipmentOrderItem item = null;
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
            // The order gets two items of 20 each, one per equip type; the main unit is reserved
            // against the first, and the second has the same type code as the payload container.
            EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("EDO_2306011", line, null, null);
            item = EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(20), EquipType.findOrCreateEquipType("4200"));
            unit.reserveForOrder(item, unit);
            EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(20), EquipType.findOrCreateEquipType("2200"));
        } catch (BizViolation inBv) {
            // A failure while building the order ends the test here, before any transaction is
            // created.
            fail("failed creating EDO" + inBv);
        }
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        // The bundle entry names the payload container and an equip type; it is set on the
        // transaction while ApplyInspectionBundles and AttachBundle are included.
        ValueObject tranbundlevao =  new ValueObject("TruckTransactionBundle");
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType);
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, unitBndlId1);

        ValueHolder tranBundleVh[] = { tranbundlevao };
        // Task parameters are name-value pairs; this one sets attachPayloadToEDOAndIncreaseTally
        // to YES for AttachOrderToTheUnitEquipment.
        String[][] params = new String[][]{{"attachPayloadToEDOAndIncreaseTally","YES"}};
        final TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        // Tasks that would reject the container for being in the yard or lacking seal, commodity
        // or weight, that log a bundle mission or place the container on the truck, and the
        // dispatch checks are excluded, leaving the bundle tasks and the order-attach task to
        // shape the result.
        dmTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectContainerInYard")
                .excludeTask("RejectContainerSeal1Required")
                .excludeTask("RejectCommodityRequired")
                .excludeTask("RejectGrossWeightRequired")
                .excludeTask("LogBundleMission")
                .excludeTask("PlaceContainerOnTruck")
                .excludeTask("RejectOrderRequiredForDispatch")
                .excludeTask("RejectOrderItemRequiredForDispatch")
                .excludeTask("RejectEmptyContainerDepartingByVessel")
                .includeTask("ApplyInspectionBundles")
                .includeTask("AttachBundle")
                .includeTaskWithParamValue("AttachOrderToTheUnitEquipment", params);

        // The order number and the first item's gkey are passed, so the transaction is booked
        // against the item the main unit was reserved for.
        dmTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.DM)
                .setContainerAssigned(ctrId)
                .setBundle(tranBundleVh)
                .setDeliveryNotes(ctrId)
                .setBooking(inEdo)
                .setOrderItem(item.getEqboiGkey())
                .submitTransaction();

        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertTrue(tran.getTranUnit().isUnitBundled());
        assertEquals(1, tran.getTranUnit().getPayloadCount());
        Collection<Unit> payloadunits = tran.getTranUnit().getPayloadUnits();
        // Each payload's departure order item is resolved to an equipment order item, which must
        // accept the payload's nominal height, nominal length and ISO group.
        for (Unit payloadUnit: payloadunits) {
            EqBaseOrderItem eqBaseOrderItem = payloadUnit.getUnitDepartureOrderItem();
            EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqBaseOrderItem);
            EquipType eqType =  payloadUnit.getUnitEquipment().getEqEquipType();
            assertTrue(eqoi.equipTypeMatchesOrderType(eqType.getEqtypNominalHeight(),eqType.getEqtypNominalLength(),eqType.getEqtypIsoGroup()));
        }
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        unit = tran.getTranUnit();
        assertTrue(unit.getUnitIsBundle());


        // Non-detached bundle units are listed from the unit; one entry is expected, the single
        // payload attached during setup.
        List<String> bundleIdAL = RoadManagerUtil.getNonDetatchedBundleUnit(unit);
        assertEquals("There should have been One payload unit ", 1, bundleIdAL.size());


        endHibernate();

    }

    public void testAddAndDeleteContainerBundleFromGateDeliverTransaction() throws BizViolation{

        // Checks a DM transaction that names a bundle container while the yard unit already
        // carries a payload: afterwards the unit must be a bundle with two non-detached bundle
        // entries.
        String ctrId = "BUNM3000100";
        String unitBndlId1 = "BUNS3000100";
        String tranBndlId = "BUNS3000200";
        String truckId = getUniqueId("DTRK", 3);
        String truckingCmp = "ACME";

        purgeUnit (ctrId);
        purgeUnit (unitBndlId1);
        purgeUnit(tranBndlId);

        cancelTransaction(ctrId, TranSubTypeEnum.DM);
        createTruck(truckId);
        createContainer(ctrId);
        // Only the main container and the pre-attached payload are created; the id put on the
        // transaction bundle is purged but not created here.
        createContainer(unitBndlId1);

        ArgoUtils.timeNow();

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);
        createUnitInYard(ctrId, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.STORAGE);
        assertNotNull(unit);
        UnitEquipment ue1 = null;

        try {
            Container slaveCtr = findOrCreateTestContainer(unitBndlId1, "2200");
            // The payload is attached directly, without a yard visit of its own, unlike the EDO
            // test above.
            ue1 = unit.attachPayload(slaveCtr);
        }
        catch (BizViolation inBizViolation) {
            failOnException("Failed while attaching a Second Container as PAYLOAD!!!", inBizViolation);
        }

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);

        final EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        // The same exclusions as the EDO test, but without the order-attach task, since no order
        // is given.
        dmTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectContainerInYard")
                .excludeTask("RejectContainerSeal1Required")
                .excludeTask("RejectCommodityRequired")
                .excludeTask("RejectGrossWeightRequired")
                .excludeTask("LogBundleMission")
                .excludeTask("PlaceContainerOnTruck")
                .excludeTask("RejectOrderRequiredForDispatch")
                .excludeTask("RejectOrderItemRequiredForDispatch")
                .excludeTask("RejectEmptyContainerDepartingByVessel")
                .includeTask("ApplyInspectionBundles")
                .includeTask("AttachBundle");

        // The bundle value object uses entity name TruckTransactionBundle with the equip type and
        // number fields, wrapped in a one-element array for setBundle.
        ValueObject tranbundlevao =  new ValueObject("TruckTransactionBundle");
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType);
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, tranBndlId);

        ValueHolder tranBundleVh[] = { tranbundlevao };

        dmTran.setTruckVisitDetails(truckVisitGkey)
            .setTranSubType(TranSubTypeEnum.DM)
            .setContainerAssigned(ctrId)
            .setBundle(tranBundleVh)
            .setDeliveryNotes(ctrId)
            .submitTransaction();

        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);

        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        unit = tran.getTranUnit();
        assertTrue(unit.getUnitIsBundle());

        // Two entries are expected: the payload attached in setup plus the container named on the
        // transaction bundle.
        ArrayList<String> bundleIdAL = RoadManagerUtil.getNonDetatchedBundleUnit(unit);
        assertEquals("There should have been three payload unit ", 2, bundleIdAL.size());

        endHibernate();

    }

    public void testAddAndDeleteContainerBundleFromGateReceiveTransaction() throws BizViolation{

        // Checks an RM transaction for a preadvised STORAGE MTY unit that already carries one
        // payload, with an inspection on the main container listing one bundle: afterwards the
        // unit must be a bundle with one non-detached entry, and the gross weight sent with the
        // transaction must match the unit's.
        String ctrId = "BUNM4000100";
        String unitBndlId1 = "BUNS4000100";
        String bndlId = "BUNS4000200";
        String tranBndlId = "BUNS4000300";
        String truckId = getUniqueId("RTRK", 3);
        String truckingCmp = "ACME";
        String cvId = "LGCV012";

        purgeUnit (ctrId);
        purgeUnit (unitBndlId1);
        purgeUnit("BUNS4000200");
        purgeUnit(tranBndlId);

        cancelTransaction(ctrId, TranSubTypeEnum.RE);
        createTruck(truckId);
        createContainer(ctrId);
        createContainer(unitBndlId1);
        createContainer("BUNS4000200");

        ArgoUtils.timeNow();

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("UDAT1242", "UDAT1242");
        assertNotNull(bkg);

        final EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), txnCtrType);

        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

        LineOperator.findOrCreateLineOperator("NYK");
        CarrierVisit cv = getVesselVisit(cvId);
        // The preadvised unit is created from the facility, container id and type, STORAGE
        // category, MTY freight kind, the generic truck visit and the vessel visit, with TESTING
        // as data source.
        UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(
                ContextHelper.getThreadFacility(), ctr.getEqIdFull(), ctr.getEqEquipType(),
                UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, null, someTruck, cv,
                DataSourceEnum.TESTING, null);
        assertNotNull("UnitFacilityVisit not created ", ufv);
        Unit unit = ufv.getUfvUnit();

        UnitEquipment ue1 = null;

        try {
            Container slaveCtr = findOrCreateTestContainer(unitBndlId1, "2200");
            // The payload container is attached to the preadvised unit before the truck arrives.
            ue1 = unit.attachPayload(slaveCtr);
        }
        catch (BizViolation inBizViolation) {
            failOnException("Failed while attaching a Second Container as PAYLOAD!!!", inBizViolation);
        }

        // The most recent inspection for the main container is found or created and given one
        // bundle entry with no damages; ApplyInspectionBundles is included on the transaction.
        RoadInspection insp = RoadInspection.findOrCreateRecentInspection(ctrId, null, null);
        ValueHolder[] bundleVh = getBundleValueHolderNoDamages("BUNS4000200");
        insp.setInspBndleVao(bundleVh);

        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        ValueObject tranbundlevao =  new ValueObject("TruckTransactionBundle");
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType);
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, tranBndlId);

        ValueHolder tranBundleVh[] = { tranbundlevao };

        TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
        // RejectDuplicateTransaction is also excluded here, and CreateContainerVisit is included
        // beside the bundle tasks.
        rmTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectContainerInYard")
                .excludeTask("RejectContainerSeal1Required")
                .excludeTask("RejectCommodityRequired")
                .excludeTask("RejectGrossWeightRequired")
                .excludeTask("LogBundleMission")
                .excludeTask("PlaceContainerOnTruck")
                .excludeTask("RejectDuplicateTransaction")
                .includeTask("CreateContainerVisit")
                .includeTask("ApplyInspectionBundles")
                .includeTask("AttachBundle");

        // The gross weight is read from the preadvised unit, and the last assertion checks the
        // transaction stored the same value as the unit.
        rmTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.RM)
                .setContainer(ctrId)
                .setBooking("UDAT1242")
                .setOrderItem(eoi.getEqboiGkey())
                .setGrossWeight(unit.getUnitGoodsAndCtrWtKg())
                .setNotes()
                .submitTransaction();

        Long tranGkey = rmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);

        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        unit = tran.getTranUnit();
        assertTrue(unit.getUnitIsBundle());

        // One non-detached bundle entry is expected after the receive.
        ArrayList<String> bundleIdAL = RoadManagerUtil.getNonDetatchedBundleUnit(unit);
        assertEquals("There should have been three payload unit ", 1, bundleIdAL.size());
        assertEquals("Tran container gross weight is not equal with unit gross weight", Double.valueOf(unit.getUnitGoodsAndCtrWtKg()), tran.getTranCtrGrossWeight());

        endHibernate();

    }

    public void testBookingItemNotSwappedAfterChangingBookingForDMTran( ) throws BizViolation {

        // Checks that a DM transaction on a second booking does not pull the first booking's order
        // item across: the container is first received with an RE transaction on an MTY booking
        // and taken through fixit, then a DM transaction is submitted on an FCL booking, which
        // must still hold exactly one order item.
        String ctrId = "MMAU454441";
        String truckId = "MT4544";
        String truckingCmp = "ACME";

        String bookingNbr1 = "MMBK45441";
        String bookingNbr2 = "MMBK45442";

        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.RE);
        // Both RE and DM transactions left for this container by an earlier run are cancelled,
        // since this test creates one of each.
        cancelTransaction(ctrId, TranSubTypeEnum.DM);
        createTruck(truckId);
        createContainer(ctrId);

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);

        // The trucking company gets an agreement with the line operator that owns both bookings.
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator("MSC");
        TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(lineOperator, truckingCompany);

        // Create Vessel Visit
        CarrierVisit cv = getVesselVisit("MMVV45444");

        // Create empty booking
        Booking bkg1 = Booking.findOrCreateBooking(bookingNbr1, lineOperator, cv, FreightKindEnum.MTY,
                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
        assertNotNull(bkg1);
        // Two bookings share the line and vessel visit, one MTY with an item of 8 and one FCL with
        // an item of 33, both for the same equip type; the second's item count is checked at the
        // end.
        EquipmentOrderItem eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1, Long.valueOf(8), EquipType.findOrCreateEquipType("2200"));

        // Create full booking
        Booking bkg2 = Booking.findOrCreateBooking(bookingNbr2, lineOperator, cv, FreightKindEnum.FCL,
                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
        assertNotNull(bkg2);
        EquipmentOrderItem eqoi2 = EquipmentOrderItem.findOrCreateOrderItem(bkg2, Long.valueOf(33), EquipType.findOrCreateEquipType("2200"));

        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey1 = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey1);

        //
        // create and complete a first transaction - for RE
        //
        TestTruckTransactionHandler rmTran1 = getTestRETruckTransaction();
        // The first transaction is an RE, booked on the MTY booking and its item, and is taken
        // through all stages to COMPLETE.
        rmTran1.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectGrossWeightRequired")
                .excludeTask("RejectCommodityRequired");

        rmTran1.setTruckVisitDetails(truckVisitGkey1)
                .setTranSubType(TranSubTypeEnum.RE)
                .setContainer(ctrId)
                .setBooking(bkg1.getEqboNbr())
                .setOrderItem(eqoi1.getEqboiGkey())
                .setNotes()
                .submitTransaction();

        Long tranGkey1 = rmTran1.getTranGkey();
        assertNotNull(tranGkey1);

        startHibernateAtYard1111();
        TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran1);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran1.getTranStatus());
        endHibernate();

        rmTran1.proceedToCallup();

        rmTran1 = getTestRETruckTransactionCallup(tranGkey1);
        rmTran1.excludeTask("AssignExchangeLane")
                .excludeTask("NotifyXpsOfExchangeLane");
        rmTran1.setTruckVisitDetails(truckVisitGkey1)
                .submitTransaction();

        startHibernateAtYard1111();
        tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran1);
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran1.getTranStatus());
        endHibernate();

        rmTran1.proceedToYard();

        rmTran1 = getTestRETruckTransactionYard(tranGkey1);
        rmTran1.setTruckVisitDetails(truckVisitGkey1)
                .submitTransaction();


        startHibernateAtYard1111();
        tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran1);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran1.getTranStatus());

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey1);
        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());
        endHibernate();

        //
        // run the completed transaction through the fixit stage
        //
        rmTran1 = getTestRETruckTransactionForFixit(tranGkey1);
        // A fixit pass with no data changed, followed by finishTruckFromFixit, must leave the RE
        // transaction COMPLETE at stage yard.
        rmTran1.setTruckVisitDetails(truckVisitGkey1)
                .submitTransaction();
        rmTran1.finishTruckFromFixit();

        EqBaseOrderItem eqBaseOrderItem = null;
        startHibernateAtYard1111();
        tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey1);
        assertNotNull(tran1);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran1.getTranStatus());
        assertEquals("yard", tran1.getTranStageId());
        assertNull(tran1.getTranNextStageId());

        Unit tranUnit = tran1.getTranUnit();
        eqBaseOrderItem = tranUnit.getUnitPrimaryUe().getUeDepartureOrderItem();
        // The received unit's category is set to IMPORT inside this session, before the second
        // truck visit and the DM transaction are created.
        tranUnit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        endHibernate();

        //
        // create a second transaction to check if booking order item was changed
        //

        TestTruckVisitHandler trVisit02 = getTestTruckVisitDetails();

        trVisit02.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey2 = trVisit02.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey2);

        // A second truck visit carries the DM transaction; RejectOrderHold is included while the
        // driver, weight and commodity checks stay excluded.
        TestTruckTransactionHandler rmTran2 = getTestDMTruckTransaction();
        rmTran2.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectGrossWeightRequired")
                .excludeTask("RejectCommodityRequired")
                .includeTask("RejectOrderHold");

        rmTran2.setTruckVisitDetails(truckVisitGkey2)
                .setTranSubType(TranSubTypeEnum.DM)
                .setContainer(ctrId)
                .setBooking(bkg2.getEqboNbr())
                .setOrderItem(eqoi2.getEqboiGkey())
                .setNotes()
                .submitTransaction();

        Long tranGkey2 = rmTran2.getTranGkey();
        assertNotNull(tranGkey2);

        //
        // check if bookings order items are not swapped
        //
        startHibernateAtYard1111();
        // bkg2 came from an earlier session, so it is reloaded by primary key before its order
        // items are counted; one item means the FCL booking kept only its own.
        bkg2 = (Booking) HibernateApi.getInstance().load(Booking.class, bkg2.getPrimaryKey());
        Set eqoiSet = bkg2.getEqboOrderItems();
        assertEquals(bookingNbr2 + " should not contains more than one order item", 1, eqoiSet.size());

        endHibernate();
    }



    public void testVerifyWeightforContainerWithBundles( ) throws BizViolation{

        // Checks gross weight with payload weight counted: with INCLUDE_PAYLOAD_WEIGHT on and an
        // inspection listing two bundle containers, the unit's weight must be the entered gross
        // weight plus the equip type's tare added twice, and the transaction's gross weight must
        // equal the unit's.
        String ctrId = "SGATCT0001";
        String unitBndlId1 = "SGATCT0002";
        String unitBndlId2 = "SGATCT0003";

        String truckId = getUniqueId("RTRK", 3);
        String truckingCmp = "ACME";

        Double grossWt = 24000.0;
        double tareweight = 0.0;

        purgeUnit ("SGATCT0001");
        purgeUnit ("SGATCT0002");
        purgeUnit ("SGATCT0003");

        cancelTransaction("SGATCT0001", TranSubTypeEnum.RE);

        startHibernateAtYard1111();

        // The setting is turned on in its own session before any fixture is created; the finally
        // block turns it off again even if an assertion fails.
        setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, Boolean.TRUE);
        endHibernate();

        try {
            createContainer("SGATCT0001");
            createContainer("SGATCT0002");
            createContainer("SGATCT0003");

            startHibernateAtYard1111();
            TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompanyProxy(truckingCmp);
            assertNotNull(truckingCompany);

            Booking bkg = getBooking("UDAT1242", "UDAT1242");
            assertNotNull(bkg);
            EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
            assertNotNull(txnCtrType);

            // The tare comes from the equip type used for the order item; as a worked case, a tare
            // of 2000 kg with the 24000 kg entered would give an expected unit weight of 28000 kg.
            tareweight = txnCtrType.getTareWeightKg();
            EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), txnCtrType);
            assertNotNull(eoi);

            endHibernate();

            startHibernateAtYard1111();
            createTruck(truckId);

            // Two bundle entries go on the main container's inspection, matching the two tare
            // terms in the expected weight.
            RoadInspection insp = RoadInspection.findOrCreateRecentInspection("SGATCT0001", null, null);
            ValueHolder[] bundleVh = getBundleValueHolderNoDamages("SGATCT0002", "SGATCT0003");
            insp.setInspBndleVao(bundleVh);

            endHibernate();

            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

            trVisit01.setTruckId(truckId)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId("office")
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            TestTruckTransactionHandler reTran = getTestRETruckTransaction();
            // Besides the bundle tasks, the tasks for waiting on inspection, applying export goods
            // and applying gross weight are included.
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectContainerInYard")
                    .excludeTask("RejectContainerSeal1Required")
                    .excludeTask("RejectCommodityRequired")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("LogBundleMission")
                    .excludeTask("PlaceContainerOnTruck")
                    .excludeTask("RejectDuplicateTransaction")
                    .includeTask("CreateContainerVisit")
                    .includeTask("WaitForContainerInspection")
                    .includeTask("ApplyInspectionBundles")
                    .includeTask("AttachBundle")
                    .includeTask("ApplyContainerExportGoods")
                    .includeTask("ApplyContainerGrossWeight");

            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer("SGATCT0001")
                    .setBooking("UDAT1242")
                    .setOrderItem(eoi.getEqboiGkey())
                    .setGrossWeight(grossWt)
                    .setNotes()
                    .submitTransaction();
            Long tranGkey = reTran.getTranGkey();
            assertNotNull(tranGkey);

            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            assertNotNull(tran);
            assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

            Unit unit = tran.getTranUnit();
            assertTrue("Unit should be bundle one",unit.isUnitBundled());
            // The expected value is grossWt plus tareweight twice, boxed as a Double for
            // comparison.
            assertEquals("Unit gross weight is not properly", Double.valueOf(grossWt+tareweight+tareweight), unit.getUnitGoodsAndCtrWtKg());
            assertEquals("Tran container gross weight is not equal with unit gross weight", Double.valueOf(unit.getUnitGoodsAndCtrWtKg()), tran.getTranCtrGrossWeight());
            endHibernate();
        }finally {
            // Runs whether the body passed or failed, so later tests see the payload weight
            // setting turned off.
            startHibernateAtYard1111();
            setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, Boolean.FALSE);
            endHibernate();
        }


    }

    public void testTallyOutCountDecrementOnCancelTransaction( ) throws BizViolation {

        // Builds the same bundled DM-against-order setup as the EDO test, with
        // IncrementOrderItemTally also included, then cancels the transaction in the checking
        // session after asserting one payload and one non-detached bundle entry.
        String ctrId = "KAVY09102017";
        String unitBndlId1 = "PAYL09102017";
        String truckId = getUniqueId("TESTTR", 3);
        String truckingCmp = "ACME";
        final String inEdo = "EDO_09102017A";
        String lineId = "NRK";
        String cvId = "TSTV012";

        purgeUnit (ctrId);
        purgeUnit (unitBndlId1);

        cancelTransaction(ctrId, TranSubTypeEnum.DM);
        // The order is deleted inside a persistence callback before the setup, so findOrCreateEdo
        // below starts from no order with that number.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeOrder(inEdo);
            }
        });
        createTruck(truckId);
        createContainer(ctrId);
        createContainer(unitBndlId1);

        ArgoUtils.timeNow();

        startHibernateAtYard1111();
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
        RectifyParms parms = new RectifyParms();
        parms.setObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        unitMgr.rectifyUfv(ufv, parms);
        Unit unit = ufv.getUfvUnit();
        unit.updateFreightKind(FreightKindEnum.MTY);


        UnitEquipment ue1 = null;

        try {
            Container slaveCtr = findOrCreateTestContainer(unitBndlId1, "2200");
            UnitFacilityVisit ufvSlave = makeUfv(unitBndlId1, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
            RectifyParms parmsSlave = new RectifyParms();
            parmsSlave.setObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            unitMgr.rectifyUfv(ufvSlave, parmsSlave);
            Unit slaveUnit = ufvSlave.getUfvUnit();
            slaveUnit.updateFreightKind(FreightKindEnum.MTY);
            ue1 = unit.attachPayload(slaveCtr);
            assertEquals("Error while attaching PAYLOAD container", 1, unit.getPayloadCount());
            assertNotNull(ue1);
        }
        catch (BizViolation inBizViolation) {
            failOnException("Failed while attaching a Second Container as PAYLOAD!!!", inBizViolation);
        }

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);

        final EquipType txnCtrType = EquipType.findOrCreateEquipType("4200");
        EquipmentOrderItem item = null;
        EquipmentDeliveryOrder edo=null;

        try {
            LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
            edo = EquipmentDeliveryOrder.findOrCreateEdo(inEdo, line, null, null);
            item = EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(20), EquipType.findOrCreateEquipType("4200"));
            // The main unit is reserved against the one order item created on this order.
            unit.reserveForOrder(item, unit);

        } catch (BizViolation inBv) {
            fail("failed creating EDO" + inBv);
        }
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);


        String[][] params = new String[][]{{"attachPayloadToEDOAndIncreaseTally","YES"}};
        final TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectContainerInYard")
                .excludeTask("RejectContainerSeal1Required")
                .excludeTask("RejectCommodityRequired")
                .excludeTask("RejectGrossWeightRequired")
                .excludeTask("LogBundleMission")
                .excludeTask("PlaceContainerOnTruck")
                .excludeTask("RejectOrderRequiredForDispatch")
                .excludeTask("RejectOrderItemRequiredForDispatch")
                .excludeTask("RejectEmptyContainerDepartingByVessel")
                .includeTask("ApplyInspectionBundles")
                .includeTask("AttachBundle")
                .includeTaskWithParamValue("AttachOrderToTheUnitEquipment", params)
                .includeTask("IncrementOrderItemTally");

        ValueObject tranbundlevao =  new ValueObject("TruckTransactionBundle");
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType);
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, unitBndlId1);

        ValueHolder tranBundleVh[] = { tranbundlevao };

        dmTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.DM)
                .setContainerAssigned(ctrId)
                .setBundle(tranBundleVh)
                .setDeliveryNotes(ctrId)
                .submitTransaction();

        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // The order is set on the loaded transaction in this session, before the transaction is
        // cancelled below.
        tran.setTranEqo(edo);
        assertNotNull(tran);
        assertNotNull(tran.getTranUnit());
        assertTrue(tran.getTranUnit().isUnitBundled());
        assertEquals(1, tran.getTranUnit().getPayloadCount());
        Collection<Unit> payloadunits = tran.getTranUnit().getPayloadUnits();
        // Each payload unit's departure order is read; the returned value is not checked.
        for (Unit payloadUnit: payloadunits) {
            payloadUnit.getDepartureOrder();
        }
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        unit = tran.getTranUnit();
        assertTrue(unit.getUnitIsBundle());


        ArrayList<String> bundleIdAL = RoadManagerUtil.getNonDetatchedBundleUnit(unit);
        assertEquals("There should have been one payload unit ", 1, bundleIdAL.size());
        // Cancellation runs inside the same session, before endHibernate, on the transaction
        // loaded here.
        tran.cancelTransaction();

        endHibernate();

    }

    public void testStorageEmptyTransactionWhileExportInboundAlreadyPresent() throws BizViolation {

        // Checks that an RM transaction for a container that already has a preadvised EXPORT FCL
        // unit creates a separate STORAGE unit: afterwards two units use the container, an active
        // STORAGE one and an advised EXPORT one.
        String ctrId = "SENT4000100";
        String truckId = getUniqueId("RTRK", 3);
        String truckingCmp = "ACME";
        String cvId = "LGCV012";

        purgeUnit (ctrId);

        cancelTransaction(ctrId, TranSubTypeEnum.RE);
        createTruck(truckId);
        createContainer(ctrId);

        ArgoUtils.timeNow();

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("UDAT1242", "UDAT1242");
        assertNotNull(bkg);

        final EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), txnCtrType);

        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

        LineOperator.findOrCreateLineOperator("NYK");
        CarrierVisit cv = getVesselVisit(cvId);
        // The existing unit is preadvised with EXPORT category and FCL freight kind against a
        // vessel visit, arriving by the generic truck visit.
        UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(
                ContextHelper.getThreadFacility(), ctr.getEqIdFull(), ctr.getEqEquipType(),
                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, cv,
                DataSourceEnum.TESTING, null);
        assertNotNull("UnitFacilityVisit not created ", ufv);
        Unit unit = ufv.getUfvUnit();

        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
        rmTran.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectContainerInYard")
                .excludeTask("RejectContainerSeal1Required")
                .excludeTask("RejectCommodityRequired")
                .excludeTask("RejectGrossWeightRequired")
                .excludeTask("LogBundleMission")
                .excludeTask("PlaceContainerOnTruck")
                .excludeTask("RejectDuplicateTransaction")
                .includeTask("CreateContainerVisit")
                .includeTask("ApplyInspectionBundles")
                .includeTask("AttachBundle");

        // The RM transaction is booked on the same booking and item, and its gross weight is taken
        // from the preadvised export unit.
        rmTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.RM)
                .setContainer(ctrId)
                .setBooking("UDAT1242")
                .setOrderItem(eoi.getEqboiGkey())
                .setGrossWeight(unit.getUnitGoodsAndCtrWtKg())
                .setNotes()
                .submitTransaction();

        Long tranGkey = rmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);

        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

        // All units using the container in the complex are counted; two means the advised export
        // unit was kept beside the new storage one.
        Collection units = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
        assertNotNull("Unit is not found", units);
        assertEquals("Unit count may be 1 instead of 2", 2, units.size());

        Unit storageActiveUnit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.STORAGE);
        assertNotNull ("Required storage active Unit is not created", storageActiveUnit);

        Unit exportAdvisedUnit = null;
        UnitFacilityVisit existingExportAdvisedUfv = null;

        // findAdvisedUnits is called with a null third argument; the first unit it returns, if
        // any, is the one checked for EXPORT category.
        List<Unit> unitList = getUnitFndr().findAdvisedUnits(ContextHelper.getThreadComplex(), ctr, null);
        if(!unitList.isEmpty()){
            exportAdvisedUnit = unitList.get(0);
        }

		assertNotNull ("Required export advise Unit is not created", exportAdvisedUnit);
        assertEquals("Required advised Unit is not category Export ", exportAdvisedUnit.getUnitCategory(), UnitCategoryEnum.EXPORT);

        endHibernate();
    }

    /**
     * Test Case to check that a completed transaction whose unit has since been loaded cannot be cancelled,
     * even by a user holding the cancel-completed-transaction privilege.
     *
     * Step 1: Create a container transaction in the truck and complete it.
     * Step 2: Move the unit to loaded and log in as the user.
     * Step 3: Cancel Completed Transaction
     * Expected result:
     * Able to see Bizviolation for failing the cancellation of completed transaction.
     */
    public void testCancelCompletedRETransaction() throws BizViolation {

        // The test user gets an agent and a role whose only privilege is
        // TRUCK_TRANSACTION_CANCEL_COMPLETE, and the completed unit is then moved to loaded before
        // the cancel is tried.
        String ctrId = "VASU454441";
        String truckId = "MT4544";
        String truckingCmp = "ACME";

        String bookingNbr1 = "VASA45441";
        String bookingNbr2 = "VASA45442";
        String userId = ArgoTestUtil.getUniqueId("VAS", 3);
        String agent1 = ArgoTestUtil.getUniqueId("TST",3);

        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.RE);
        cancelTransaction(ctrId, TranSubTypeEnum.DM);
        createTruck(truckId);
        createContainer(ctrId);

        // The anonymous callback cannot assign a local variable of the test, so the agent gkey is
        // handed out through a one-element array.
        Serializable[] agentGkey = new Serializable[2];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create agent and set agent to the user
                final Agent agnt1 = Agent.findOrCreateAgent(agent1,agent1);
                agentGkey[0] = agnt1.getBzuGkey();
            }
        });
        startHibernateAtYard1111();
        // The user is created with the agent's gkey, given the role, and then authenticated below
        // at the yard's scope coordinate.
        Serializable userGkey = createUser(userId,agentGkey[0]);
        IPrivilege[] serviceOrderPrivileges =
                new IPrivilege[]{ArgoPrivs.TRUCK_TRANSACTION_CANCEL_COMPLETE };
        Serializable roleGkey = createRole(ROLE_ID, serviceOrderPrivileges);
        assignUserToRole(userGkey, roleGkey);
        endHibernate();

        //Getting UserContext
        UserContext uc = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
        assertNotNull(truckingCompany);

        LineOperator lineOperator = LineOperator.findOrCreateLineOperator("MSC");
        TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(lineOperator, truckingCompany);

        // Create Vessel Visit
        CarrierVisit cv = getVesselVisit("MMVV45444");

        // Create empty booking
        Booking bkg1 = Booking.findOrCreateBooking(bookingNbr1, lineOperator, cv, FreightKindEnum.MTY,
                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
        assertNotNull(bkg1);
        // The RE transaction is booked on the MTY booking's item; the FCL booking is created
        // alongside but not used by a transaction here.
        EquipmentOrderItem eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1, Long.valueOf(8), EquipType.findOrCreateEquipType("2200"));

        // Create full booking
        Booking bkg2 = Booking.findOrCreateBooking(bookingNbr2, lineOperator, cv, FreightKindEnum.FCL,
                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
        assertNotNull(bkg2);
        EquipmentOrderItem.findOrCreateOrderItem(bkg2, Long.valueOf(33), EquipType.findOrCreateEquipType("2200"));

        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

        trVisit01.setTruckId(truckId)
                .setTruckingCompany(truckingCompany.getBzuGkey())
                .setNextStageId("office")
                .createTruckVisit();

        Long truckVisitGkey1 = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey1);

        //
        // create and complete a first transaction - for RE
        //
        TestTruckTransactionHandler rmTran1 = getTestRETruckTransaction();
        rmTran1.excludeTask("RejectDriverNotProvided")
                .excludeTask("RejectDriverUnknown")
                .excludeTask("RejectGrossWeightRequired")
                .excludeTask("RejectCommodityRequired");

        rmTran1.setTruckVisitDetails(truckVisitGkey1)
                .setTranSubType(TranSubTypeEnum.RE)
                .setContainer(ctrId)
                .setBooking(bkg1.getEqboNbr())
                .setOrderItem(eqoi1.getEqboiGkey())
                .setNotes()
                .submitTransaction();

        Long tranGkey1 = rmTran1.getTranGkey();
        assertNotNull(tranGkey1);

        startHibernateAtYard1111();
        TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran1);
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran1.getTranStatus());
        endHibernate();

        rmTran1.proceedToCallup();

        rmTran1 = getTestRETruckTransactionCallup(tranGkey1);
        rmTran1.excludeTask("AssignExchangeLane")
                .excludeTask("NotifyXpsOfExchangeLane");
        rmTran1.setTruckVisitDetails(truckVisitGkey1)
                .submitTransaction();

        startHibernateAtYard1111();
        tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran1);
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran1.getTranStatus());
        endHibernate();

        rmTran1.proceedToYard();

        rmTran1 = getTestRETruckTransactionYard(tranGkey1);
        rmTran1.setTruckVisitDetails(truckVisitGkey1)
                .submitTransaction();


        startHibernateAtYard1111();
        tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
        assertNotNull(tran1);
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran1.getTranStatus());

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey1);
        assertNotNull(tvdtls);
        assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
        assertNull(tvdtls.getTvdtlsNextStageId());

        Unit unit = tran1.getTranUnit();

        // The unit's newest visit at this facility is rectified to S60_LOADED with the generic
        // truck visit as outbound carrier, after the transaction completed.
        UnitFacilityVisit ufv=unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        RectifyParms parms = new RectifyParms();
        parms.setObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
        parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
        unitMgr.rectifyUfv(ufv, parms);

        endHibernate();

        BizViolation bizViolation = null;
        try{
            // The cancel runs in a session opened with the authenticated user context built above
            // rather than the default yard session.
            startHibernateWithUser(uc);
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            rm.cancelTruckTransaction(tran1, null, false);
            endHibernate();
        }catch (BizViolation inViolation){
            // The return in the catch does not skip the finally block; its checks run on every
            // path.
            bizViolation = inViolation;
            return;
        }finally {
            // If no violation was thrown, bizViolation stays null and this assertion fails the
            // test; otherwise its message key must be GATE__CANNOT_CANCEL_COMPLETED_TRANSACTION.
            assertNotNull("Violation expected",bizViolation);
            assertEquals("BizViolation for CANNOT CANCEL COMPLETED TRANSACTION is not thrown","GATE__CANNOT_CANCEL_COMPLETED_TRANSACTION",bizViolation.getMessageKey().getKey());

            //Purge units to other test cases.
            startHibernateAtYard1111();
            // The unit is purged here so later tests that reuse this container id start without
            // it.
            purgeUnit(ctrId);
            endHibernate();
        }
    }

	/**
	 * Receives a container with an inspection bundle after a permission
	 * has been applied to the preadvised units.
	 */
	public void testGrantPermissionAppliedOnCreationIfPayLoad( ) throws BizViolation {

		// Sets up a SIMPLE_PERMISSION service rule tying the TABS_HOLD permission flag to
		// UNIT_RECEIVE, applies that permission to two preadvised EXPORT units, then receives the
		// first with an RE transaction naming a bundle, checking that the unit becomes a bundle
		// with one non-detached entry and keeps its gross weight.
		String ctrId1 = "VASU0205101";
		String ctrId2 = "VASU0205201";
		String unitBndlId1 = "VASU0205201";
		String bndlId = "VASU0205201";
		String truckId = getUniqueId("VASU", 3);
		String truckingCmp = "ACME";
		String cvId = "CV145622";
		String flagType = "TABS_HOLD";

		purgeUnit (ctrId1);
		purgeUnit(ctrId2);
		purgeUnit (unitBndlId1);
		purgeUnit("VASU0205201");

		cancelTransaction(ctrId1, TranSubTypeEnum.RE);
		createTruck(truckId);
		createContainer(ctrId1);
		createContainer(ctrId2);
		createContainer(unitBndlId1);
		createContainer("VASU0205201");

		ArgoUtils.timeNow();

		startHibernateAtYard1111();
		ServicesManager serMgr = (ServicesManager) Roastery.getBean("servicesManager");
		// The flag type has PERMISSION purpose for UNIT entities; the rule built next refers to it
		// and to the UNIT_RECEIVE event type.
		FlagType.findOrCreateFlagType(flagType, flagType, FlagPurposeEnum.PERMISSION, false, LogicalEntityEnum.UNIT);
		EventType.findOrCreateEventType("TABS_APPLY", "TABS_APPLY", LogicalEntityEnum.UNIT, null);
		ServiceRule rule = ServiceRule.findOrCreateServiceRule(flagType, ServiceRuleTypeEnum.SIMPLE_PERMISSION,
				null, null, EventType.findEventType("UNIT_RECEIVE"), FlagType.findFlagType(flagType), null);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr1 = Container.findContainer(ctrId1);
		assertNotNull(ctr1);

		Container ctr2 = Container.findContainer(ctrId2);
		assertNotNull(ctr2);

		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(truckingCmp);
		assertNotNull(truckingCompany);

		Booking bkg = getBooking("ARGO145622", "ARGO145622");
		assertNotNull(bkg);

		// Both preadvised units and the order item use this equip type, as does the transaction's
		// bundle entry.
		final EquipType txnCtrType = EquipType.findOrCreateEquipType("22P0");
		EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), txnCtrType);

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

		LineOperator.findOrCreateLineOperator("NYK");
		CarrierVisit cv = getVesselVisit(cvId);
		// Each unit is preadvised with EXPORT category and MTY freight kind on the vessel visit,
		// arriving by the generic truck visit.
		UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(
				ContextHelper.getThreadFacility(), ctr1.getEqIdFull(), txnCtrType,
				UnitCategoryEnum.EXPORT, FreightKindEnum.MTY, null, someTruck, cv,
				DataSourceEnum.TESTING, null);
		assertNotNull("UnitFacilityVisit not created ", ufv1);
		Unit unit1 = ufv1.getUfvUnit();

		UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(
				ContextHelper.getThreadFacility(), ctr2.getEqIdFull(), txnCtrType,
				UnitCategoryEnum.EXPORT, FreightKindEnum.MTY, null, someTruck, cv,
				DataSourceEnum.TESTING, null);
		assertNotNull("UnitFacilityVisit not created ", ufv2);
		ufv2.getUfvUnit();

		endHibernate();
		startHibernateAtYard1111();

		UnitEquipment ue1 = null;
		// Permissions are applied in their own session, after the units were committed and before
		// the inspection and transaction are set up.
		serMgr.applyPermission(flagType, ufv1.getUfvUnit(), null, null, null);
		serMgr.applyPermission(flagType, ufv2.getUfvUnit(), null, null, null);

		endHibernate();
		startHibernateAtYard1111();

		// The first container's inspection is given one bundle entry with no damages.
		RoadInspection insp = RoadInspection.findOrCreateRecentInspection(ctrId1, null, null);
		ValueHolder[] bundleVh = getBundleValueHolderNoDamages("VASU0205201");
		insp.setInspBndleVao(bundleVh);

		endHibernate();
		try {

			TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

			trVisit01.setTruckId(truckId)
					.setTruckingCompany(truckingCompany.getBzuGkey())
					.setNextStageId("office")
					.createTruckVisit();

			Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
			assertNotNull(truckVisitGkey);

			TestTruckTransactionHandler reTran = getTestRETruckTransaction();
			// The same exclusions as the other bundle receive tests; only the two bundle tasks are
			// included.
			reTran.excludeTask("RejectDriverNotProvided")
					.excludeTask("RejectDriverUnknown")
					.excludeTask("RejectContainerInYard")
					.excludeTask("RejectContainerSeal1Required")
					.excludeTask("RejectCommodityRequired")
					.excludeTask("RejectGrossWeightRequired")
					.excludeTask("LogBundleMission")
					.excludeTask("PlaceContainerOnTruck")
					.excludeTask("RejectDuplicateTransaction")
					.includeTask("ApplyInspectionBundles")
					.includeTask("AttachBundle");

			ValueObject tranbundlevao = new ValueObject("TruckTransactionBundle");
			tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType);
			tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, unitBndlId1);

			ValueHolder tranBundleVh[] = {tranbundlevao};

			// The gross weight is taken from the first preadvised unit and must match what the
			// transaction stores.
			reTran.setTruckVisitDetails(truckVisitGkey)
					.setTranSubType(TranSubTypeEnum.RE)
					.setContainer(ctrId1)
					.setBooking("ARGO145622")
					.setOrderItem(eoi.getEqboiGkey())
					.setBundle(tranBundleVh)
					.setGrossWeight(unit1.getUnitGoodsAndCtrWtKg())
					.setNotes()
					.submitTransaction();
			Long tranGkey = reTran.getTranGkey();
			assertNotNull(tranGkey);

			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

			unit1 = tran.getTranUnit();

			assertTrue(unit1.getUnitIsBundle());

			ArrayList<String> bundleIdAL = RoadManagerUtil.getNonDetatchedBundleUnit(unit1);
			assertEquals("There should have been three payload unit ", 1, bundleIdAL.size());
			assertEquals("Tran container gross weight is not equal with unit gross weight", Double.valueOf(unit1.getUnitGoodsAndCtrWtKg()), tran.getTranCtrGrossWeight());

			endHibernate();
		}finally {
			startHibernateAtYard1111();
			// The service rule is deleted in the finally block so tests run later do not operate
			// under it.
			_hibernateApi.delete(rule, true);
			endHibernate();
		}
	}

	public void testCancelGateTransactionShouldNotValidateWithArrivalCarrier() throws BizViolation {

		String ctrId = "SENT1231234";
		String truckId = "SKMM17";
		String truckingCmp = "ACME";

		// One-element arrays hold values assigned inside the lambdas below, because a Java lambda
		// can only capture effectively final locals.
		TruckingCompany[] truckingCompany = new TruckingCompany[]{null};
		Unit[] unit = new Unit[]{null};
		TruckTransaction[] tran = new TruckTransaction[]{null};

		String vvId = "SVES1";
		String dummyVvId = "SVES2";
		CarrierVisit[] vesselVisit = new CarrierVisit[]{null};
		CarrierVisit[] vesselVisit1 = new CarrierVisit[]{null};
		LocPosition[] pos = new LocPosition[]{null};

		UnitFacilityVisit[] ufv = new UnitFacilityVisit[]{null};
		Long[] ufvGkey = new Long[]{null};

		purgeUnit(ctrId);
		cancelTransaction(ctrId, TranSubTypeEnum.DM);
		createTruck(truckId);
		createContainer(ctrId);

		// Two vessel visits are made on the same line operator: the first becomes the unit's
		// arrival position, the second its actual inbound carrier after the transaction completes.
		sessionForYard1111().invokeRunnable(() -> {
			ScopedBizUnit lop = getTestLineOp1();
			assertNotNull(lop);
			vesselVisit[0] = createTestVesselVisit(vvId, lop.getBzuId());
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			ScopedBizUnit lop = getTestLineOp1();
			assertNotNull(lop);
			vesselVisit1[0] = createTestVesselVisit(dummyVvId, lop.getBzuId());
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Container ctr = Container.findContainer(ctrId);
			assertNotNull(ctr);
			createUnitInYard(ctrId, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			unit[0] = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.STORAGE);
			assertNotNull(unit[0]);
			// The unit's active visit is kept by gkey so it can be reloaded after the transaction
			// completes.
			ufv[0] = unit[0].getActiveUfvNowActiveInAnyUnit();
			assert ufv[0] != null;
			ufvGkey[0] = ufv[0].getUfvGkey();
			assertNotNull(ufv[0]);
			// The arrive position points at the first vessel visit with no further location
			// detail.
			pos[0] = LocPosition.createLocPosition(vesselVisit[0], null, null);
			ufv[0].updateArrivePosition(pos[0]);
			truckingCompany[0] = TruckingCompany.findTruckingCompany("ACME");
			assertNotNull(truckingCompany[0]);
		}).throwIfError();

		FixitGateStageBaseTestCase.TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

		trVisit01.setTruckId(truckId)
				.setTruckingCompany(truckingCompany[0].getBzuGkey())
				.setNextStageId("office")
				.createTruckVisit();

		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		FixitGateStageBaseTestCase.TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
		dmTran.excludeTask("RejectDriverNotProvided")
				.excludeTask("RejectDriverUnknown")
				.excludeTask("RejectOrderRequiredForDispatch")
				.excludeTask("RejectOrderItemRequiredForDispatch")
				.excludeTask("RejectEmptyContainerDepartingByVessel");

		// The DM transaction has no order and is taken through callup and yard to COMPLETE as in
		// the other DM tests.
		dmTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DM)
				.setContainerAssigned(ctrId)
				.setDeliveryNotes(ctrId)
				.submitTransaction();

		Long tranGkey = dmTran.getTranGkey();
		assertNotNull(tranGkey);

		sessionForYard1111().invokeRunnable(() -> {

			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran[0].getTranStatus());
			unit[0] = tran[0].getTranUnit();
		}).throwIfError();

		dmTran.proceedToCallup();

		dmTran = getTestDMTruckTransactionCallup(tranGkey);
		dmTran.excludeTask("AssignExchangeLane")
				.excludeTask("NotifyXpsOfExchangeLane");
		dmTran.setTruckVisitDetails(truckVisitGkey)
				.submitTransaction();

		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran[0].getTranStatus());
		}).throwIfError();

		dmTran.proceedToYard();

		dmTran = getTestDMTruckTransactionYard(tranGkey);
		dmTran.setTruckVisitDetails(truckVisitGkey)
				.submitTransaction();

		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran[0].getTranStatus());

			// Truck Details record should be complete as well

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals("TruckVisit status is not complete", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
			assertNull(tvdtls.getTvdtlsNextStageId());

		}).throwIfError();

		// The inbound carrier is switched to the second vessel visit and the first is then purged,
		// so the cancel that follows runs with the original arrival visit gone.
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv1 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class,
					ufvGkey[0]);
			ufv1.updateActualIbCv(vesselVisit1[0]);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> purgeCarrierVisit(vesselVisit[0].getCvId())).throwIfError();
		// Any error raised while cancelling, including a check against the arrival carrier,
		// surfaces through throwIfError and fails the test.
		sessionForYard1111().invokeRunnable(() -> cancelTransaction(tranGkey)).throwIfError();
	}

	public void testReturnSwappedCntrObVisitAsGenTruck( ) throws BizViolation {

		// Checks that when a second container, ctrId1, is returned at the yard stage in place of
		// the assigned one with useGenTruckAsObVisit set to YES, the originally assigned unit's
		// visit gets the GEN_TRUCK visit as actual outbound carrier.
		String ctrId = "EMTU24051987";
		String ctrId1 = "EMTU29873905";
		String truckId = "UDG7485";
		String truckingCmp = "TEST35";

		// One-element arrays carry the gkeys out of the lambda, since captured locals must be
		// effectively final.
		Long truckingCmpGkey[] = new Long[1];
		Long ufvGkey[] = new Long[1];

		purgeUnit(ctrId);
		cancelTransaction(ctrId, TranSubTypeEnum.DM);

		sessionForYard1111().throwIfError().invokeRunnable(
				() -> {
					createTruck(truckId);
					Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
					assertNotNull(ctr);
					createUnitInYard(ctrId, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
					Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.STORAGE);
					// The first unit's active visit gkey is saved so its outbound carrier can be
					// read after the swap.
					ufvGkey[0] = unit.getUnitActiveUfvNowActive().getUfvGkey();
					assertNotNull(unit);

					Container ctr1 = Container.findOrCreateContainer(ctrId1, "2200", DataSourceEnum.TESTING);
					assertNotNull(ctr1);
					createUnitInYard(ctrId1, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
					// A second yard unit with the same category and freight kind is the container
					// returned in place of the first.
					Unit unit1 = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr1, UnitCategoryEnum.STORAGE);
					assertNotNull(unit1);

					TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(truckingCmp);

					truckingCmpGkey[0] = truckingCompany.getBzuGkey();

					assertNotNull(truckingCompany);
				});


		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

		trVisit01.setTruckId(truckId)
				.setTruckingCompany(truckingCmpGkey[0])
				.setNextStageId("office")
				.createTruckVisit();

		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
		dmTran.excludeTask("RejectDriverNotProvided")
				.excludeTask("RejectDriverUnknown")
				.excludeTask("RejectOrderRequiredForDispatch")
				.excludeTask("RejectOrderItemRequiredForDispatch")
				.excludeTask("RejectEmptyContainerDepartingByVessel");

		dmTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DM)
				.setContainerAssigned(ctrId)
				.setDeliveryNotes(ctrId)
				.submitTransaction();

		Long tranGkey = dmTran.getTranGkey();
		assertNotNull(tranGkey);

		sessionForYard1111().throwIfError().invokeRunnable(() -> {

			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
		});

		dmTran.proceedToCallup();

		dmTran = getTestDMTruckTransactionCallup(tranGkey);
		dmTran.excludeTask("AssignExchangeLane")
				.excludeTask("NotifyXpsOfExchangeLane");
		dmTran.setTruckVisitDetails(truckVisitGkey)
				.submitTransaction();

		sessionForYard1111().throwIfError().invokeRunnable(() -> {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
		});


		String[][] params = new String[][]{{"useGenTruckAsObVisit","YES"}};

		dmTran.proceedToYard();

		dmTran = getTestDMTruckTransactionYard(tranGkey);
		// The parameter is attached to ReturnSwappedContainerToYard on the yard handler, and
		// setContainer names the second container.
		dmTran.includeTaskWithParamValue("ReturnSwappedContainerToYard",params);
		dmTran.setTruckVisitDetails(truckVisitGkey)
				.setContainer(ctrId1)
				.submitTransaction();

		sessionForYard1111().throwIfError().invokeRunnable(() -> {

			// hydrate reloads the saved visit; the outbound carrier must have carrier mode TRUCK
			// and id GEN_TRUCK.
			UnitFacilityVisit ufv= UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertEquals(LocTypeEnum.TRUCK, ufv.getUfvActualObCv().getCvCarrierMode());
			assertEquals("GEN_TRUCK", ufv.getUfvActualObCv().getCvId());
		});


	}

	public void testCancelDMBeforeYardStageUpdateObVisitAsGenCarrier( ) throws BizViolation {

		// Checks that cancelling a DM transaction after its first submit, before callup or yard,
		// and then cancelling its truck visit leaves the unit's visit with GEN_CARRIER, of carrier
		// mode UNKNOWN, as actual outbound carrier.
		String ctrId = "EMTY1211011";
		String truckId = "TID121101";
		String truckingCmp = "TC121101";

		Long truckingCmpGkey[] = new Long[1];
		Long ufvGkey[] = new Long[1];

		purgeUnit(ctrId);

		sessionForYard1111().throwIfError().invokeRunnable(() -> {
				createTruck(truckId);
				Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
				assertNotNull(ctr);
				createUnitInYard(ctrId, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
				Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr, UnitCategoryEnum.STORAGE);
				// The visit gkey of the yard unit is saved so its outbound carrier can be checked
				// after the cancels.
				ufvGkey[0] = unit.getUnitActiveUfvNowActive().getUfvGkey();
				assertNotNull(unit);

				TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(truckingCmp);

				truckingCmpGkey[0] = truckingCompany.getBzuGkey();

				assertNotNull(truckingCompany);
		});


		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();

		trVisit01.setTruckId(truckId)
				.setTruckingCompany(truckingCmpGkey[0])
				.setNextStageId("office")
				.createTruckVisit();

		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
		dmTran.excludeTask("RejectDriverNotProvided")
				.excludeTask("RejectDriverUnknown")
				.excludeTask("RejectOrderRequiredForDispatch")
				.excludeTask("RejectOrderItemRequiredForDispatch")
				.excludeTask("RejectEmptyContainerDepartingByVessel");

		dmTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DM)
				.setContainerAssigned(ctrId)
				.setDeliveryNotes(ctrId)
				.submitTransaction();

		Long tranGkey = dmTran.getTranGkey();
		assertNotNull(tranGkey);

		sessionForYard1111().throwIfError().invokeRunnable(() -> {

			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
		});
		// The transaction is cancelled by container and subtype right after the OK check, while it
		// is still at its first stage.
		cancelTransaction(ctrId, TranSubTypeEnum.DM);
		sessionForYard1111().throwIfError().invokeRunnable(() -> {

			// The truck visit is looked up by truck id and trucking company gkey; if none is found
			// the visit cancel is skipped.
			TruckVisitDetails cancelTvd =TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(truckId,truckingCmpGkey[0],1);
			if(cancelTvd!=null)
				cancelTrkVisit(cancelTvd);
		});
		sessionForYard1111().throwIfError().invokeRunnable(() -> {

			// hydrate reloads the saved visit; carrier mode UNKNOWN and id GEN_CARRIER are both
			// required.
			UnitFacilityVisit ufv= UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertEquals(LocTypeEnum.UNKNOWN, ufv.getUfvActualObCv().getCvCarrierMode());
			assertEquals("GEN_CARRIER", ufv.getUfvActualObCv().getCvId());
		});


	}

	/**
	 * Looks up the unitFinder bean on each call and casts it, so a bean of another type raises
	 * ClassCastException here.
	 */
	private UnitFinder getUnitFndr() {
		Object bean = Roastery.getBean("unitFinder");
		return (UnitFinder) bean;
	}

	/**
	 * Builds one Bundle value object per id, with only BNDL_EQ_ID set, in argument order; for
	 * example ids A and B give a two-element array whose first entry names A, and no ids give an
	 * empty array.
	 */
	private static ValueHolder[] getBundleValueHolderNoDamages(String... inBndlIds) {
		ValueHolder[] bundleVh = new ValueHolder[inBndlIds.length];
		int i = 0;
		for (String bndlId : inBndlIds) {
			ValueObject bndleVao = new ValueObject("Bundle");
			bndleVao.setFieldValue(RoadField.BNDL_EQ_ID, bndlId);
			bundleVh[i] = bndleVao;
			i++;
		}
		return bundleVh;
	}

    /**
     * Finds the order with the given number by a domain query on EqBaseOrder and removes it with
     * carefulDelete; when no order has that number nothing happens. It needs an open session, so
     * callers run it inside a persistence callback.
     */
    private void purgeOrder(String inOrderNbr){
        DomainQuery query = QueryUtils.createDomainQuery("EqBaseOrder").addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, inOrderNbr));
        Entity order =  Roastery.getHibernateApi().getUniqueEntityByDomainQuery(query);
        // The null check covers a number with no matching order, as when nothing is left from an
        // earlier run.
        if(order != null){
            ArgoUtils.carefulDelete(order);
        }
    }


}
