/*
 * Integration tests for how trucks are held at call-up staging stages and released toward the yard
 * at road gates. setUp opens a Hibernate session as the yard user and find-or-creates five
 * exchange areas, each with one lane, plus three gates built from named XML configurations; a
 * failure there only sets _setupFailed. Each test opens and closes its own sessions, builds truck
 * visits and transactions through createTruckVisit and createTran, then drives LaneManager,
 * SetStagingIfRequired, RejectReeferNotUnpluggedForDelivery, StraddleLaneAssignmentJob or
 * ExchangeLane lane selection. Tests assert mostly on next stage ids and cancel their own trucks
 * afterwards so later runs start from fewer active visits.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.staging.RejectReeferNotUnpluggedForDelivery;
import com.talbero.road.business.adaptor.staging.SetStagingIfRequired;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.lanes.StraddleLaneAssignmentJob;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStage;
import com.talbero.road.business.model.TruckVisitStats;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * JUnit 3 test case; the gate and exchange area fields filled in setUp are shared by every test
 * method and helper below.
 */
public class StagingAreaSaTestSuite extends BaseArgoTestCase {

	/**
	 * The name passed in is the test method this instance runs, as TestSuite creates one instance
	 * per test method.
	 */
	public StagingAreaSaTestSuite(String inS) {
		super(inS);
	}
	
	/**
	 * TestSuite collects by reflection the public no-argument methods whose names begin with
	 * "test"; main runs the result.
	 */
	public static Test suite() {
		return new TestSuite(StagingAreaSaTestSuite.class);
	}
	
	/**
	 * Runs before every test. Only createGates is guarded, so a gate setup failure is recorded
	 * rather than thrown, and tests that check _setupFailed fail with a clear message while
	 * tearDown still runs.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
        // This class logs at debug, while Hibernate is held at info so its output stays small.
        LogUtils.setLogLevel(this.getClass(), Level.DEBUG);
        LogUtils.setLogLevel("org.hibernate", Level.INFO);
        
		// Kept in a field so every test can reopen sessions under the same user context.
		_testUser = getTestUserContextAtYrd1111();
		startHibernateWithUser(_testUser);
		try {
			createGates();
        }
        catch (Exception e) {
            // The exception is swallowed here, so the full stack trace is the only record of why
            // setup failed.
            LOGGER.error(ExceptionUtils.getStackTrace(e));
            LOGGER.info("Setup failed, tests will be skipped, but tear down run");
            _setupFailed = true;
        }
		// Reached on both the success and the failure path, so the setup session is always closed
		// before the test starts.
		endHibernate();
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * Uses find-or-create throughout, so repeated runs against the same database reuse existing
	 * areas, lanes and gates instead of duplicating them. Areas 100, 200, 300A, 300B and 400 each
	 * get exactly one lane, and the three gates get their default stages from their configuration
	 * files. Must run inside an open session.
	 */
	private void createGates() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

		_exchangeArea100 = ExchangeArea.findOrCreate(EXCHANGE_AREA_100);
		ExchangeLane.findOrCreate(GATE1_EXCHANGE_LANE_100, _exchangeArea100);

		_exchangeArea200 = ExchangeArea.findOrCreate(EXCHANGE_AREA_200);
		ExchangeLane.findOrCreate(GATE1_EXCHANGE_LANE_200, _exchangeArea200);
		
		_exchangeArea300A = ExchangeArea.findOrCreate(EXCHANGE_AREA_300A);
		ExchangeLane.findOrCreate(GATE1_EXCHANGE_LANE_300A, _exchangeArea300A);
		
		_exchangeArea300B = ExchangeArea.findOrCreate(EXCHANGE_AREA_300B);
		ExchangeLane.findOrCreate(GATE1_EXCHANGE_LANE_300B, _exchangeArea300B);
		
		_exchangeArea400 = ExchangeArea.findOrCreate(EXCHANGE_AREA_400);
		ExchangeLane.findOrCreate(GATE1_EXCHANGE_LANE_400, _exchangeArea400);
		
        // These three gates are the ones that createTruckData fills and cancelTruckData clears.
        _gate1 = rtm.findOrCreateGateWithDefaultStages(STAGING_GATE_ID1,
            STAGING_GATE_CONFIG1);
        _gate2 = rtm.findOrCreateGateWithDefaultStages(STAGING_GATE_ID2,
            STAGING_GATE_CONFIG2);
        _gate3 = rtm.findOrCreateGateWithDefaultStages(STAGING_GATE_ID3,
            STAGING_GATE_CONFIG3);	
	}
	
	/**
	 * End-to-end call-up check: three trucks on three gates are created waiting at call-up stages,
	 * the straddle lane assignment job runs once, and every truck and its active transactions must
	 * then point to the yard stage. Each phase has its own session, so the job and the checks each
	 * start from a freshly opened session.
	 */
	public void doNotTestCallupProcess() throws BizViolation {
		assertFalse("Setup failed, test not attempted", _setupFailed);

		String truckLicense1 = "BaseTest1";
		String truckLicense2 = "BaseTest2";
		String truckLicense3 = "BaseTest3";
		// The same target stage is expected for all three trucks, even though truck 2 waits at
		// "callup2" on a different gate.
		String expectedStageId = "yard";

		// cancel all active truck data
		startHibernateWithUser(_testUser);
		this.cancelTruckData();
		endHibernate();

		// create truck data
		startHibernateWithUser(_testUser);
		this.createTruckData(truckLicense1, truckLicense2, truckLicense3);
		endHibernate();

		startHibernateWithUser(_testUser);
		// run StraddleLaneAssignmentJob
		StraddleLaneAssignmentJob callup = new StraddleLaneAssignmentJob();
		// Runs the job for the facility of the current thread; the second argument is passed as
		// null.
		callup.testExecute(ContextHelper.getThreadFacilityKey(), null);
		endHibernate();
		
		startHibernateWithUser(_testUser);
		// verify truck was moved to stage yard
		this.verifyCallupExecution(truckLicense1, truckLicense2, truckLicense3, expectedStageId);
		endHibernate();
 
		startHibernateWithUser(_testUser);
		// cancel all active truck data
		cancelTruck(truckLicense1);
		// Cleanup cancels by licence, covering whatever visits the job left active.
		cancelTruck(truckLicense2);
		cancelTruck(truckLicense3);
		endHibernate();
	}

	/*
	 * Test that an exchange area reports no capacity for waiting trucks.
	 */
	public void testExchangeAreaHasCapacity() throws BizViolation {
		// Truck 1 waits at call-up for area 100. With buffer size 0 and every lane closed, the
		// area must report no capacity; after the buffer is set to 1 and a second truck is placed
		// heading to the yard, capacity must still not be positive.
		String truckLicense1 = "TestArea";
		String truckLicense2 = "TestArea2";

		startHibernateWithUser(_testUser);

		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

		// Truck 1
		Calendar startDate1 = Calendar.getInstance();
		// The stage window runs from two hours ago to now.
		startDate1.add(Calendar.HOUR, -2);
		Calendar endDate1 = Calendar.getInstance();
		ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate(EXCHANGE_AREA_100);
		TruckVisitDetails tvdtls1 = createTruckVisit(trkc, _gate1, truckLicense1,
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		// The returned key is not used.
		tvdtls1.getCvdGkey();
		TruckTransaction tran = createTran(tvdtls1, _gate1, "office1",
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		Set<TruckTransaction> tranSet = new HashSet<TruckTransaction>();
		tranSet.add(tran);
		// Replaces the visit's transaction set with one that holds only this transaction.
		tvdtls1.setTvdtlsTruckTrans(tranSet);

		// Open the exchange area lanes
		if (exchangeArea1 != null) {
			// Lanes are first opened with a large buffer, so the following block moves the area
			// from an open state to a closed one.
			exchangeArea1.setXchareaBufferSize(200);
			Set<ExchangeLane> exchangeLanes = exchangeArea1.getXchareaLanes();
			for (ExchangeLane lane : exchangeLanes) {
				lane.setLaneStatus(LaneStatusEnum.OPEN);
			}
		}

		// Exchange area does not have capacity
		if (exchangeArea1 != null) {
			// Zero buffer plus closed lanes is the case that must give no capacity.
			exchangeArea1.setXchareaBufferSize(0);

			Set<ExchangeLane> exchangeLanes = exchangeArea1.getXchareaLanes();
			for (ExchangeLane lane : exchangeLanes) {
				lane.setLaneStatus(LaneStatusEnum.CLOSED);
			}

			// The check passes for zero or for any negative value returned by the lane manager.
			assertFalse("Exchange Area should not have capacity.", getLaneManager().exchangeAreaCapacity(exchangeArea1) > 0);
		}

		// Change the exchange area buffer size
		if (exchangeArea1 != null) {
			exchangeArea1.setXchareaBufferSize(200);
			// Only the last value, 1, remains set; the lanes are still CLOSED from the block
			// above.
			exchangeArea1.setXchareaBufferSize(1);
		}

		if (exchangeArea1 != null) {
			// Truck 2 Now Yard
			TruckVisitDetails tvdtls2 = createTruckVisit(trkc, _gate1, truckLicense2,
				"yard", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
			// Truck 2's transaction goes from the call-up stage to the yard, so it counts as
			// released rather than waiting.
			TruckTransaction tran2 = createTran(tvdtls2, _gate1, "callup",
				"yard", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
			Set<TruckTransaction> tranSet2 = new HashSet<TruckTransaction>();
			tranSet2.add(tran2);
			tvdtls2.setTvdtlsTruckTrans(tranSet2);
			assertFalse("Exchange Area should not have capacity.", getLaneManager().exchangeAreaCapacity(exchangeArea1) > 0);
		}
		endHibernate();

		// lets cleanup
		startHibernateWithUser(_testUser);
		// Cleanup runs in a fresh session and cancels the active visits of both licences.
		cancelTruck(truckLicense1);
		cancelTruck(truckLicense2);
		endHibernate();

	}

	/*
	 * Test that the last move date time method in TruckVisitDetails returns the
	 * correct value.
	 */
	public void testGetLastMoveDateTime() throws BizViolation {

		// The transaction stage for the first truck ends at endDate2, while its visit stage ends
		// at endDate1, so the first assertion expects getLastMoveDateTime to take the
		// transaction's end; the second truck has no transactions and is expected to report its
		// visit stage end.
		startHibernateWithUser(_testUser);

		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");
		ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate(EXCHANGE_AREA_100);

		// Truck 1
		Calendar startDate1 = Calendar.getInstance();
		startDate1.add(Calendar.HOUR, -6);
		Calendar endDate1 = Calendar.getInstance();
		endDate1.add(Calendar.HOUR, -2);
		Calendar endDate2 = Calendar.getInstance();
		endDate1.add(Calendar.HOUR, -4);
		TruckVisitDetails tvdtls1 = createTruckVisit(trkc, _gate1, "TestLM1",
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		tvdtls1.getCvdGkey();
		TruckTransaction tran = createTran(tvdtls1, _gate1, "office1",
			"callup", startDate1.getTime(), endDate2.getTime(), exchangeArea1);
		Set<TruckTransaction> tranSet = new HashSet<TruckTransaction>();
		tranSet.add(tran);
		tvdtls1.setTvdtlsTruckTrans(tranSet);

		// Read after the transaction set has been attached, so the transaction stage is visible to
		// the visit.
		Date lastMove1 = tvdtls1.getLastMoveDateTime();
		assertEquals("The last move should be transaction's last move.", lastMove1, endDate2.getTime());

		// Truck 2
		TruckVisitDetails tvdtls2 = createTruckVisit(trkc, _gate1, "TestLM2",
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);

		// Truck 2 never gets setTvdtlsTruckTrans, so only its visit stage timing is available.
		Date lastMove2 = tvdtls2.getLastMoveDateTime();
		assertEquals("The last move should be truck visit's last move.", lastMove2, endDate1.getTime());

		endHibernate();

	}

	/**
	 * Runs SetStagingIfRequired in EVALUATE mode twice on area 100: once with all lanes open, once
	 * with buffer 0 and every lane closed. Nothing is asserted, so the test passes as long as
	 * neither call throws.
	 */
	public void testSetStagingIfRequiredEvaluate() throws BizViolation {
		String performEvaluate = "EVALUATE";
		String performAlways = "ALWAYS";
		String performNever = "NEVER";
		String truckLicense1 = "TestTask";
		String truckLicense2 = "TestTask2";

		startHibernateWithUser(_testUser);

		// cancel all active truck visits waiting at the staging area exchange
		// lane
		this.cancelTrucksWaitingAtStagingArea("100", _gate1);

		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

		// Truck 1
		Calendar startDate1 = Calendar.getInstance();
		startDate1.add(Calendar.HOUR, -2);
		Calendar endDate1 = Calendar.getInstance();
		ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate(EXCHANGE_AREA_100);
		TruckVisitDetails tvdtls1 = createTruckVisit(trkc, _gate1, truckLicense1,
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		tvdtls1.getCvdGkey();
		TruckTransaction tran = createTran(tvdtls1, _gate1, "office1",
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		Set<TruckTransaction> tranSet = new HashSet<TruckTransaction>();
		tranSet.add(tran);
		tvdtls1.setTvdtlsTruckTrans(tranSet);

		// Exchange area has capacity
		if (exchangeArea1 != null) {
			Set<ExchangeLane> exchangeLanes = exchangeArea1.getXchareaLanes();
			for (ExchangeLane lane : exchangeLanes) {
				lane.setLaneStatus(LaneStatusEnum.OPEN);
			}

			// The holder carries the gate and the truck visit, with the second and fourth
			// arguments null; the staging stage id and the check mode are supplied as entries put
			// into it.
			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(_gate1, null, tvdtls1, null);
			dao.put("stagingId", "callup");
			dao.put("performCheck", performEvaluate);

			SetStagingIfRequired ssir = new SetStagingIfRequired();
			ssir.execute(dao);
		}

		// Truck 2
		TruckVisitDetails tvdtls2 = createTruckVisit(trkc, _gate1, truckLicense1,
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		tvdtls2.getCvdGkey();
		createTran(tvdtls2, _gate1, "office1",
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		Set<TruckTransaction> tranSet2 = new HashSet<TruckTransaction>();
		tranSet2.add(tran);
		tvdtls2.setTvdtlsTruckTrans(tranSet2);

		// Exchange area does not have capacity
		if (exchangeArea1 != null) {

			// From here the area has no room: buffer 0 and all lanes closed, the same state
			// testExchangeAreaHasCapacity treats as no capacity.
			exchangeArea1.setXchareaBufferSize(0);

			Set<ExchangeLane> exchangeLanes = exchangeArea1.getXchareaLanes();
			for (ExchangeLane lane : exchangeLanes) {
				lane.setLaneStatus(LaneStatusEnum.CLOSED);
			}

			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(_gate1, null, tvdtls2, null);
			dao.put("stagingId", "callup");
			dao.put("performCheck", performEvaluate);

			SetStagingIfRequired ssir = new SetStagingIfRequired();
			ssir.execute(dao);

		}

		endHibernate();

	}

	/**
	 * With the check mode ALWAYS and area 100 open, the visit created with next stage "callup"
	 * must still have "callup" as its next stage after SetStagingIfRequired runs.
	 */
	public void testSetStagingIfRequiredAlways() throws BizViolation {

		String truckLicense1 = "Always";

		startHibernateWithUser(_testUser);

		// cancel all active truck visits waiting at the staging area exchange
		// lane
		this.cancelTrucksWaitingAtStagingArea("100", _gate1);

		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

		// Truck 1
		Calendar startDate1 = Calendar.getInstance();
		startDate1.add(Calendar.HOUR, -2);
		Calendar endDate1 = Calendar.getInstance();
		ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate(EXCHANGE_AREA_100);
		TruckVisitDetails tvdtls1 = createTruckVisit(trkc, _gate1, truckLicense1,
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		tvdtls1.getCvdGkey();
		TruckTransaction tran = createTran(tvdtls1, _gate1, "office1",
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		Set<TruckTransaction> tranSet = new HashSet<TruckTransaction>();
		tranSet.add(tran);
		tvdtls1.setTvdtlsTruckTrans(tranSet);

		// Exchange area has capacity
		if (exchangeArea1 != null) {
			Set<ExchangeLane>  exchangeLanes = exchangeArea1.getXchareaLanes();
			for (ExchangeLane lane : exchangeLanes) {
				lane.setLaneStatus(LaneStatusEnum.OPEN);
			}

			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(_gate1, null, tvdtls1, null);
			dao.put("stagingId", "callup");
			dao.put("performCheck", "ALWAYS");

			SetStagingIfRequired ssir = new SetStagingIfRequired();
			ssir.execute(dao);

			// The visit is read back through the holder, so the assertion sees any change made by
			// execute.
			assertEquals("Next stage should be callup.", dao.getTv().getTvdtlsNextStageId(),
				"callup");
		}

		endHibernate();

	}

	/**
	 * Same setup as the ALWAYS test, but with NEVER the visit created with next stage "callup"
	 * must come out with next stage "yard" after SetStagingIfRequired runs.
	 */
	public void testSetStagingIfRequiredNever() throws BizViolation {

		String truckLicense1 = "Never";

		startHibernateWithUser(_testUser);

		// cancel all active truck visits waiting at the staging area exchange
		// lane
		this.cancelTrucksWaitingAtStagingArea("100", _gate1);

		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

		// Truck 1
		Calendar startDate1 = Calendar.getInstance();
		startDate1.add(Calendar.HOUR, -2);
		Calendar endDate1 = Calendar.getInstance();
		ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate(EXCHANGE_AREA_100);
		TruckVisitDetails tvdtls1 = createTruckVisit(trkc, _gate1, truckLicense1,
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		tvdtls1.getCvdGkey();
		TruckTransaction tran = createTran(tvdtls1, _gate1, "office1",
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		Set<TruckTransaction> tranSet = new HashSet<TruckTransaction>();
		tranSet.add(tran);
		tvdtls1.setTvdtlsTruckTrans(tranSet);

		// Exchange area has capacity
		if (exchangeArea1 != null) {
			Set<ExchangeLane> exchangeLanes = exchangeArea1.getXchareaLanes();
			for (ExchangeLane lane : exchangeLanes) {
				lane.setLaneStatus(LaneStatusEnum.OPEN);
			}

			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(_gate1, null, tvdtls1, null);
			dao.put("stagingId", "callup");
			dao.put("performCheck", "NEVER");

			SetStagingIfRequired ssir = new SetStagingIfRequired();
			ssir.execute(dao);

			assertEquals("Next stage should be yard.", dao.getTv().getTvdtlsNextStageId(),
				"yard");
		}

		endHibernate();

	}

	/**
	 * Two import full reefer containers are delivered by one truck at the call-up stage. With
	 * neither unit marked as needing power, RejectReeferNotUnpluggedForDelivery must add no reject
	 * message; once unit 1 requires power and is on power, running it again must add the
	 * not-unplugged message.
	 */
	public void testRejectReeferUnpluggedForDeliveryAtCallupStage() throws BizViolation {
		String ctrId1 = "REFS08200113";
		String ctrId2 = "REFS08200213";
		startHibernateWithUser(_testUser);
		// Purge if unit already exist for that container
		Unit unit1 = findActiveUnit(ctrId1);
		if (unit1 != null) {
			unit1.purge();
		}
		Unit unit2 = findActiveUnit(ctrId2);
		if (unit2 != null) {
			unit2.purge();
		}
		// Create container and link it to its unit
		try {
			Container ctr1 = findOrCreateTestContainer(ctrId1, "2230");
			// Both units are created at the thread's facility against the complex's generic truck
			// and vessel visits, for line operator MOL.
			UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
			LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
			UnitFacilityVisit ufv1 = umgr.createContainerizedUnit(
					"StagingAreaSaTestSuite.testRejectReeferUnpluggedForDeliveryAtCallupStage", ContextHelper.getThreadFacility(), 
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), 
					ctr1, "","", mol);
			unit1 = ufv1.getUfvUnit();
			unit1.updateCategory (UnitCategoryEnum.IMPORT);
			unit1.updateFreightKind (FreightKindEnum.FCL);
			
			Container ctr2 = findOrCreateTestContainer(ctrId2, "2230");
			UnitFacilityVisit ufv2 = umgr.createContainerizedUnit(
					"StagingAreaSaTestSuite.testRejectReeferUnpluggedForDeliveryAtCallupStage", ContextHelper.getThreadFacility(), 
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), 
					ctr2, "","", mol);
			unit2 = ufv2.getUfvUnit();
			unit2.updateCategory (UnitCategoryEnum.IMPORT);
			unit2.updateFreightKind (FreightKindEnum.FCL);
		} catch (BizViolation bve) {
			// Rethrown as a BizFailure, so a failure to create the units stops the test at once.
			throw BizFailure.wrap(bve);
		}
		
		// cancel all active truck visits waiting at the staging area exchange
		// lane
		this.cancelTrucksWaitingAtStagingArea("100", _gate1);

		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

		// Truck 1
		Calendar startDate1 = Calendar.getInstance();
		startDate1.add(Calendar.HOUR, -2);
		Calendar endDate1 = Calendar.getInstance();
		ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate(EXCHANGE_AREA_100);
		TruckVisitDetails tvdtls1 = createTruckVisit(trkc, _gate1, "REFSTL1",
			"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		tvdtls1.getCvdGkey();
		// Create DI transactions for the two containers
		TruckTransaction tran1 = createTran(tvdtls1, _gate1, "office1",
				"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		// Both transactions are DI and each names one of the two units, so the reject check has
		// two containers to inspect on the same visit.
		tran1.setTranSubType(TranSubTypeEnum.DI);
		tran1.setTranUnit(unit1);
		TruckTransaction tran2 = createTran(tvdtls1, _gate1, "office1",
				"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		tran2.setTranSubType(TranSubTypeEnum.DI);
		tran2.setTranUnit(unit2);
		Set<TruckTransaction> tranSet = new HashSet<TruckTransaction>();
		tranSet.add(tran1);
		tranSet.add(tran2);
		tvdtls1.setTvdtlsTruckTrans(tranSet);

		// Exchange area has capacity
		if (exchangeArea1 != null) {
			Set<ExchangeLane> exchangeLanes = exchangeArea1.getXchareaLanes();
			for (ExchangeLane lane : exchangeLanes) {
				lane.setLaneStatus(LaneStatusEnum.OPEN);
			}
			
			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(_gate1, null, tvdtls1, null);

			RejectReeferNotUnpluggedForDelivery rejrrd = new RejectReeferNotUnpluggedForDelivery();
			// The message collector is checked after each run; the first run must leave it without
			// the reject key.
			rejrrd.execute(dao);
			//No message should be added yet
			assertFalse("Truck can nbe called-up because because all reefer container(s) are unplugged", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__REJECT_REEFER_CONTAINER_NOT_UNPLUGGED));
			// Marks unit 1 as needing power and on power, which is the case the second run must
			// reject.
			unit1.updateRequiresPower(true);
			unit1.updateOnPowerStatus(true, false, false);
			new RejectReeferNotUnpluggedForDelivery().execute(dao);
			assertTrue("Truck can not be called-up because one or more reefer container(s) are not unplugged", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__REJECT_REEFER_CONTAINER_NOT_UNPLUGGED));
		}
		endHibernate();
	}
	
	/**
	 * One truck only: createTruckData skips the null licences, so only the gate 1 truck waiting
	 * for area 100 is created. After the job runs, the truck must be at "yard", and if it still
	 * has active transactions its call-up time must be set.
	 */
	public void testCallupProcessUpdatesCalledupTime() throws BizViolation {
		assertFalse("Setup failed, test not attempted", _setupFailed);

		String truckLicense = "BaseTest1";
		String expectedStageId = "yard";

		// cancel all active truck data
		startHibernateWithUser(_testUser);
		this.cancelTruckData();
		endHibernate();

		// create truck data
		startHibernateWithUser(_testUser);
		// The nulls leave out the gate 2 and gate 3 trucks.
		this.createTruckData(truckLicense, null, null);
		endHibernate();

		startHibernateWithUser(_testUser);
		
		endHibernate();
		startHibernateWithUser(_testUser);
		
		// run StraddleLaneAssignmentJob
		StraddleLaneAssignmentJob callup = new StraddleLaneAssignmentJob();
		// Runs the job in its own session so the check below reads the visit through a new one.
		callup.testExecute(ContextHelper.getThreadFacilityKey(), null);
		
		endHibernate();
		startHibernateWithUser(_testUser);

		// verify truck was moved to stage yard
		this.verifyCallupExecutionAndTruckDetail( truckLicense, expectedStageId);
		endHibernate();

		startHibernateWithUser(_testUser);
		// cancel all active truck data
		cancelTruck(truckLicense);
		endHibernate();
	}
	
        	
   	/**
   	 * Builds area 6001 with two lanes and one waiting transaction, purges one lane in a separate
   	 * session, then in a third session runs lane selection over the remaining ordered lanes. The
   	 * test passes when selection and the final lookup complete; throwIfError turns an error from
   	 * any runnable into a test failure.
   	 */
   	public void testVerifyNPE() {
		assertFalse("Setup failed, test not attempted", _setupFailed);

		final String truckLicense = "BaseTest4";
		final String expectedStageId = "yard";

		// One-element arrays let the lambdas pass the transaction key and the lanes from one
		// session to the next, since a lambda can only capture effectively final locals.
		final Long[] tranGkey = new Long[1];

		final ExchangeLane[] lane1 = new ExchangeLane[1];
		final ExchangeLane[] lane2 = new ExchangeLane[1];

		// Clears active visits on all three gates first, in its own session.
		sessionForYard1111().invokeRunnable(() -> cancelTruckData()) .throwIfError();
		sessionForYard1111().invokeRunnable(() -> {

				final ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate("6001");
				// Lanes in area 6001 are assigned in descending order.
				exchangeArea1.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.DESC);

				final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

				final Calendar startDate1 = Calendar.getInstance();
				startDate1.add(Calendar.HOUR, -2);
				final Calendar endDate1 = Calendar.getInstance();
	
				// Create Truck Visit & Truck Visit Stage;
				final TruckVisitDetails tv = TruckVisitDetails.create(_gate1, trkc, truckLicense);
				tv.setTvdtlsNextStageId("callup");
				final TruckVisitStats tvStats = TruckVisitStats.createTruckVisitStats(tv);
				// The visit's stage record is created directly here instead of through
				// createTruckVisit, with the same two-hour window ending now.
				final TruckVisitStage tvStage = tvStats.findOrCreateStageById(tv.getTvdtlsGate(), "callup");
				tvStage.setFieldValue(RoadField.TVSTAGE_START, startDate1.getTime());
				tvStage.setFieldValue(RoadField.TVSTAGE_END, endDate1.getTime());
	
				final TruckTransaction tran = createTran(tv, _gate1, "office1",
	                                "callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
				tran.setTranExchangeAreaId(exchangeArea1.getXchareaId());
		
				lane1[0] = ExchangeLane.findOrCreate("lane1", exchangeArea1);
				lane2[0] = ExchangeLane.findOrCreate("lane2", exchangeArea1);

				assertNotNull(tran);

				// Only the key crosses to the third session, where the transaction is hydrated
				// again.
				tranGkey[0] = tran.getTranGkey();
		})
		.throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			ExchangeArea.findOrCreate("6001");
			// Lane 2 is looked up again by id in this session before being purged; the assert
			// statement is checked only when the JVM runs with assertions enabled.
			lane2[0] = ExchangeLane.findById(lane2[0].getLaneId());
			assert lane2[0] != null;
			lane2[0].purge();
	
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate("6001");
			final TruckTransaction tran = TruckTransaction.hydrate(tranGkey[0]);

			// Read after the purge, so only the lanes still stored for the area are passed to
			// selection.
			List<ExchangeLane> xchlns = exchangeArea1.getOrderedLanes();

			WiMoveKindEnum[] moveKinds = { tran.getMoveKind() };
            final ChassisProfile chpro = tran.getTranTruckVisit().getTvdtlsChassisProfile();
            // With no chassis profile on the visit, the TEU argument is null.
            final Integer chassisTeu = (chpro != null ? Integer.valueOf(chpro.getTotalTeu()) : null);
			// The selected lane is discarded; only completion of the call matters here.
			ExchangeLane.selectAvailableLane(xchlns, moveKinds, chassisTeu);

			exchangeArea1 = ExchangeArea.findOrCreate("6001");
			assertNotNull(exchangeArea1);

		}).throwIfError();
	}

	/**
	 * Returns null when no container has this id, or when the complex has no active unit for it.
	 */
	@Nullable
	private static Unit findActiveUnit(String inUnitId) {
		Unit unit = null;
		Container ctr = Container.findContainer(inUnitId);
		if (ctr != null) {
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			}
		return unit;
	}
	
	/**
	 * Each non-null licence produces one visit and one transaction, with staggered windows:
	 * licence 1 on gate 1, area 100, waiting at "callup" from 10 to 8 hours ago; licence 2 on gate
	 * 2, area 200, at "callup2" from 8 to 6 hours ago; licence 3 on gate 3, area 400, at "callup"
	 * from 6 to 4 hours ago. The transactions' current stages are office1, office2 and office3.
	 */
	private void  createTruckData(@Nullable String inTruckLicense1,  @Nullable String inTruckLicense2,@Nullable String inTruckLicense3) {
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

		// Create Truck with gate 1 and stage callup
		if (inTruckLicense1 != null) {
			Calendar startDate1 = Calendar.getInstance();
			startDate1.add(Calendar.HOUR, -10);
			Calendar endDate1 = Calendar.getInstance();
			endDate1.add(Calendar.HOUR, -8);
			ExchangeArea exchangeArea1 = ExchangeArea.findOrCreate(EXCHANGE_AREA_100);
			TruckVisitDetails tv1Gate1 = createTruckVisit(trkc, _gate1, inTruckLicense1,
					"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);

			createTran(tv1Gate1, _gate1, "office1",
					"callup", startDate1.getTime(), endDate1.getTime(), exchangeArea1);
		}

		// Create Truck with gate 2 and stage callup2
		if (inTruckLicense2 != null) {
			Calendar startDate2 = Calendar.getInstance();
			startDate2.add(Calendar.HOUR, -8);
			Calendar endDate2 = Calendar.getInstance();
			endDate2.add(Calendar.HOUR, -6);
			ExchangeArea exchangeArea2 = ExchangeArea.findOrCreate(EXCHANGE_AREA_200);
			TruckVisitDetails tv1Gate2 = createTruckVisit(trkc, _gate2, inTruckLicense2,
					"callup2", startDate2.getTime(), endDate2.getTime(), exchangeArea2);

			createTran(tv1Gate2, _gate2, "office2",
					"callup2", startDate2.getTime(), endDate2.getTime(), exchangeArea2);
		}

		// Create Truck with gate 3 and stage callup
		if (inTruckLicense3 != null) {
			Calendar startDate3 = Calendar.getInstance();
			startDate3.add(Calendar.HOUR, -6);
			Calendar endDate3 = Calendar.getInstance();
			endDate3.add(Calendar.HOUR, -4);
			ExchangeArea exchangeArea3 = ExchangeArea.findOrCreate(EXCHANGE_AREA_400);
			TruckVisitDetails tv1Gate3 = createTruckVisit(trkc, _gate3, inTruckLicense3,
					"callup", startDate3.getTime(), endDate3.getTime(), exchangeArea3);

			createTran(tv1Gate3, _gate3, "office3",
					"callup", startDate3.getTime(), endDate3.getTime(), exchangeArea3);
		}

	}
	
	/**
	 * For each licence, every active visit and each of its active transactions must have inStageId
	 * as next stage. A licence with no active visit checks nothing, so a missing truck does not
	 * fail this helper.
	 */
	private void verifyCallupExecution(String inTruckLicense1, String inTruckLicense2, String inTruckLicense3,
			String inStageId) {
		// Check Truck one--------------------------------------------------------------------------------------
		List<TruckVisitDetails> truckVisitList1 = TruckVisitDetails.findTVActiveByTruckLicenseNbr(inTruckLicense1);

		for (TruckVisitDetails tvdtls : truckVisitList1) {
			assertEquals("TruckVisitDetails next stage should be " + inStageId + ". ", inStageId,
					tvdtls.getTvdtlsNextStageId());

			if (tvdtls.getActiveTransactions() != null && !tvdtls.getActiveTransactions().isEmpty()) {
				for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
					assertEquals("TruckTransaction next stage should be " + inStageId + ". ", inStageId,
							tran.getTranNextStageId());
				}
			}

		}

		// Check Truck two--------------------------------------------------------------------------------------
		List<TruckVisitDetails> truckVisitList2 = TruckVisitDetails.findTVActiveByTruckLicenseNbr(inTruckLicense2);

		for (TruckVisitDetails tvdtls : truckVisitList2) {
			assertEquals("TruckVisitDetails next stage should be  " + inStageId + ". ", inStageId,
					tvdtls.getTvdtlsNextStageId());

			if (tvdtls.getActiveTransactions() != null && !tvdtls.getActiveTransactions().isEmpty()) {
				for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
					assertEquals("TruckTransaction next stage should be  " + inStageId + ". ", inStageId,
							tran.getTranNextStageId());
				}
			}

		}

		// Check Truck Three--------------------------------------------------------------------------------------
		List<TruckVisitDetails> truckVisitList3 = TruckVisitDetails.findTVActiveByTruckLicenseNbr(inTruckLicense3);

		for (TruckVisitDetails tvdtls : truckVisitList3) {
			assertEquals("TruckVisitDetails next stage should be  " + inStageId + ". ", inStageId,
					tvdtls.getTvdtlsNextStageId());

			if (tvdtls.getActiveTransactions() != null && !tvdtls.getActiveTransactions().isEmpty()) {
				for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
					assertEquals("TruckTransaction next stage should be  " + inStageId + ". ", inStageId,
							tran.getTranNextStageId());
				}
			}

		}
	}

	/**
	 * Cancels each active transaction before its visit, and skips the visit call for a visit
	 * already in CANCEL status. A null licence does nothing.
	 */
	private void cancelTruck(String inTruckLicense) throws BizViolation {

		if (inTruckLicense != null) {
			List<TruckVisitDetails> oldTvList1 = TruckVisitDetails.findTVActiveByTruckLicenseNbr(inTruckLicense);

			for (TruckVisitDetails tvdtls : oldTvList1) {
				if (tvdtls.getActiveTransactions() != null && !tvdtls.getActiveTransactions().isEmpty()) {
					for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
						tran.cancelTransaction();
					}
				}
				if (!TruckVisitStatusEnum.CANCEL.equals(tvdtls.getTvdtlsStatus())) {
					tvdtls.cancelTruckVisit();
				}
			}
		}
	}

	/**
	 * Applies the same transaction-then-visit cancellation to every active visit on gates 1, 2 and
	 * 3, so it needs the gate fields set by setUp.
	 */
	private void cancelTruckData() throws BizViolation {
		List<TruckVisitDetails> oldTvList1 = TruckVisitDetails.findTVActiveByGate(_gate1);

		for (TruckVisitDetails tvdtls : oldTvList1) {
			if (tvdtls.getActiveTransactions() != null && !tvdtls.getActiveTransactions().isEmpty()) {
				for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
					tran.cancelTransaction();
				}
			}
			if (!TruckVisitStatusEnum.CANCEL.equals(tvdtls.getTvdtlsStatus())) {
				tvdtls.cancelTruckVisit();
			}
		}

		List<TruckVisitDetails> oldTvList11 = TruckVisitDetails.findTVActiveByGate(_gate2);

		for (TruckVisitDetails tvdtls : oldTvList11) {
			if (tvdtls.getActiveTransactions() != null && !tvdtls.getActiveTransactions().isEmpty()) {
				for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
					tran.cancelTransaction();
				}
			}
			if (!TruckVisitStatusEnum.CANCEL.equals(tvdtls.getTvdtlsStatus())) {
				tvdtls.cancelTruckVisit();
			}
		}

		List<TruckVisitDetails> oldTvList12 = TruckVisitDetails.findTVActiveByGate(_gate3);

		for (TruckVisitDetails tvdtls : oldTvList12) {
			if (tvdtls.getActiveTransactions() != null && !tvdtls.getActiveTransactions().isEmpty()) {
				for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
					tran.cancelTransaction();
				}
			}
			if (!TruckVisitStatusEnum.CANCEL.equals(tvdtls.getTvdtlsStatus())) {
				tvdtls.cancelTruckVisit();
			}
		}
	}

	/**
	 * Collects the call-up stages from the gate's cached configuration; a gate without a
	 * configuration yields an empty list and nothing is cancelled. For each stage, only active
	 * visits whose next exchange area id equals inExchangeAreaId and whose gate equals inGate are
	 * cancelled, transactions first.
	 */
	private void cancelTrucksWaitingAtStagingArea(String inExchangeAreaId, Gate inGate) throws BizViolation {
		final CachedGateConfiguration gateConfig = ((inGate.getGateConfig() != null) ? GateConfigFactory.getGateConfiguration(inGate.getGateId())
				: null);
		List<CachedGateStage> stagingStages = new ArrayList<CachedGateStage>();
		if (gateConfig != null) {			
			stagingStages.addAll(gateConfig.getCallupStages());			
		}

		boolean trucksWaiting = false;
		if (stagingStages != null && !stagingStages.isEmpty()) {

			List<TruckVisitDetails> truckVisits;
			List<TruckVisitDetails> activeTruckVisitDetails = new ArrayList<TruckVisitDetails>();
			for (CachedGateStage stage : stagingStages) {
				// cancel all the active truck visits for this gate and
				// staging area exchange lane
				truckVisits = TruckVisitDetails.findTVActiveAtStage(stage.getId());

				if (truckVisits != null && !truckVisits.isEmpty()) {
					for (TruckVisitDetails tv : truckVisits) {
						// The area id compared here is the one createTruckVisit sets through
						// setTvdtlsNextExchangeArea.
						if (tv.getTvdtlsNextExchangeAreaId() != null && tv.getTvdtlsNextExchangeAreaId().equals(inExchangeAreaId)
								&& tv.getTvdtlsGate().equals(inGate)) {
							if (tv.getActiveTransactions() != null && !tv.getActiveTransactions().isEmpty()) {
								for (TruckTransaction tran : tv.getActiveTransactions()) {
									tran.cancelTransaction();
								}
							}

							if (!TruckVisitStatusEnum.CANCEL.equals(tv.getTvdtlsStatus())) {
								tv.cancelTruckVisit();
							}

						}
					}
				}
			}
		}

	}

	/**
	 * Runs this suite outside an IDE with the JUnit text runner.
	 */
	public static void main(final String[] inArgs) {
		TestRunner.run(suite());
	}

	/**
	 * Builds an RM transaction with status OK for the thread's facility, complex and operator, at
	 * stage inStageId and heading to inNextStageId. It is saved before its stage record is
	 * created, then saved again once the stage set is attached. inExchangeArea is dereferenced, so
	 * it must not be null.
	 */
	private TruckTransaction createTran(TruckVisitDetails inTv, Gate inGate, String inStageId, String inNextStageId,
		Date inStartDate, Date inEndDate, ExchangeArea inExchangeArea) {

		LOGGER.info("*****  Create Transaction ");

		TruckTransaction tran = new TruckTransaction();
		tran.setTranTruckVisit(inTv);
		tran.setTranSubType(TranSubTypeEnum.RM);
		tran.setTranStageId(inStageId);
		tran.setTranNextStageId(inNextStageId);
		tran.setTranStatus(TranStatusEnum.OK);
		tran.setTranFacility(ContextHelper.getThreadFacility());
		tran.setTranComplex(ContextHelper.getThreadComplex());
		tran.setTranOperator(ContextHelper.getThreadOperator());
		tran.setTranExchangeAreaId(inExchangeArea.getXchareaId());
		HibernateApi.getInstance().save(tran);

		// The stage record is keyed by the next stage id, not the current one; in createTruckData,
		// licence 1's transaction gets a "callup" stage spanning 10 to 8 hours ago.
		TruckTransactionStage tranStage = TruckTransactionStage.findOrCreate(inNextStageId, tran);
		tranStage.setFieldValue(RoadField.TTSTAGE_START, inStartDate);
		tranStage.setFieldValue(RoadField.TTSTAGE_END, inEndDate);
		HibernateApi.getInstance().save(tranStage);
		Set<TruckTransactionStage> tranStageSet = new HashSet<TruckTransactionStage>();
		tranStageSet.add(tranStage);
		// Replaces the transaction's stage set with one holding only this stage.
		tran.setTranStages(tranStageSet);
		HibernateApi.getInstance().save(tran);

		return tran;

	}

	/**
	 * Creates a visit on inGate for the trucking company and licence, sets its next stage, and
	 * records one visit stage for that next stage with the given start and end. The stats, stage
	 * and visit are each saved, and the visit gets inExchangeArea as its next exchange area;
	 * inExchangeArea must not be null.
	 */
	private TruckVisitDetails createTruckVisit(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr,
		String inNextStageId, Date inStartDate, Date inEndDate, ExchangeArea inExchangeArea) {

		LOGGER.info("*****  Create Truck Visit");

		TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
		tv.setTvdtlsNextStageId(inNextStageId);

		final TruckVisitStats tvStats = TruckVisitStats.createTruckVisitStats(tv);
		// The stage is looked up by the visit's own gate and the next stage id, so the timing
		// belongs to the stage the truck is waiting for.
		TruckVisitStage tvStage = tvStats.findOrCreateStageById(tv.getTvdtlsGate(), inNextStageId);
		tvStage.setFieldValue(RoadField.TVSTAGE_START, inStartDate);
		tvStage.setFieldValue(RoadField.TVSTAGE_END, inEndDate);
		HibernateApi.getInstance().save(tvStage);
		Set<TruckVisitStats> tvStatsSet = new HashSet<TruckVisitStats>();
		tvStatsSet.add(tvStats);
		tv.setTvdtlsStats(tvStatsSet);
		HibernateApi.getInstance().save(tvStats);

		ExchangeLane exchangeLane1 = (inExchangeArea.getOrderedLanes() != null ? inExchangeArea.getOrderedLanes().get(0) : null);

		// The cancel helpers and the lane checks read this area from the visit.
		tv.setTvdtlsNextExchangeArea(inExchangeArea);

		HibernateApi.getInstance().save(tv);

		return tv;

	}

	/**
	 * Checks only the first active visit for the licence; none found means nothing is asserted.
	 * The call-up time must be set only when that visit still has active transactions.
	 */
	private void verifyCallupExecutionAndTruckDetail(String inTruckLicense, String inStageId) {
		TruckVisitDetails truckVisitList = TruckVisitDetails.firstOf(TruckVisitDetails.findTVActiveByTruckLicenseNbr(inTruckLicense));

		if (truckVisitList != null) {
			assertEquals("TruckVisitDetails next stage should be " + inStageId + ". ", inStageId, truckVisitList.getTvdtlsNextStageId());

			if (truckVisitList.getActiveTransactions() != null && !truckVisitList.getActiveTransactions().isEmpty()) {
				for (TruckTransaction tran : truckVisitList.getActiveTransactions()) {
					assertEquals("TruckTransaction next stage should be " + inStageId + ". ", inStageId, tran.getTranNextStageId());

				}
				assertNotNull("TruckVisitDetails 'Called up' value is not set during callup", truckVisitList.getTvdtlsCallUpTime());
			}
		}
	}

	/**
	 * Looked up from the bean container on every call.
	 */
	protected LaneManager getLaneManager() {
		return (LaneManager) Roastery.getBean("laneManager");
	}

	private static final Logger LOGGER = Logger.getLogger(StagingAreaSaTestSuite.class.getName());

	CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();
	/**
	 * User context that setUp starts sessions with and that every test reuses.
	 */
	private UserContext _testUser;
	/**
	 * Each test method gets a new instance, so setUp sets this flag separately before every test.
	 */
	private boolean _setupFailed = false;
	/**
	 * Gate ids paired with the configuration files below; createGates passes each id with its
	 * file.
	 */
	private static final String STAGING_GATE_ID1 = "STAGING1";
	private static final String STAGING_GATE_ID2 = "STAGING2";
	private static final String STAGING_GATE_ID3 = "STAGING3";
	private static final String STAGING_GATE_CONFIG1 = "StagingGateConfig1.xml";
	private static final String STAGING_GATE_CONFIG2 = "StagingGateConfig2.xml";
	private static final String STAGING_GATE_CONFIG3 = "StagingGateConfig3.xml";
	private Gate _stagingGate1;
	private Gate _stagingGate2;
	private Gate _stagingGate3;
	
	
	/**
	 * Exchange area ids; createGates creates each with the matching GATE1 lane below.
	 */
	private static final String EXCHANGE_AREA_100 = "100";
	private static final String EXCHANGE_AREA_200 = "200";
	private static final String EXCHANGE_AREA_300A = "300A";
	private static final String EXCHANGE_AREA_300B = "300B";
	private static final String EXCHANGE_AREA_400 = "400";
	
	/**
	 * Lane ids created under the areas in createGates.
	 */
	private static final String GATE1_EXCHANGE_LANE_100 = "ONE100.1";
	private static final String GATE1_EXCHANGE_LANE_200 = "ONE200.1";
	private static final String GATE1_EXCHANGE_LANE_300A = "ONE300A.55";
	private static final String GATE1_EXCHANGE_LANE_300B = "ONE300B.1";
	private static final String GATE1_EXCHANGE_LANE_400 = "ONE400.1";
	
	private static final String GATE2_EXCHANGE_LANE_100 = "TWO100.1";
	private static final String GATE2_EXCHANGE_LANE_200 = "TWO200.1";
	private static final String GATE2_EXCHANGE_LANE_300A= "TWO300A.55";
	private static final String GATE2_EXCHANGE_LANE_300B = "TWO300B.1";
	private static final String GATE2_EXCHANGE_LANE_400 = "TWO400.1";
	
	private static final String GATE3_EXCHANGE_LANE_100 = "THREE100.1";
	private static final String GATE3_EXCHANGE_LANE_200 = "THREE200.1";
	private static final String GATE3_EXCHANGE_LANE_300A= "THREE300A.55";
	private static final String GATE3_EXCHANGE_LANE_300B = "THREE300B.1";
	private static final String GATE3_EXCHANGE_LANE_400 = "THREE400.1";
	
	/**
	 * Filled by createGates in setUp.
	 */
	ExchangeArea _exchangeArea100;
	ExchangeArea _exchangeArea200;
	ExchangeArea _exchangeArea300A;
	ExchangeArea _exchangeArea300B;
	ExchangeArea _exchangeArea400;
	
	/**
	 * Filled by createGates; createTruckData, cancelTruckData and the tests use them.
	 */
	Gate _gate1;
	Gate _gate2;
	Gate _gate3;
	
}
