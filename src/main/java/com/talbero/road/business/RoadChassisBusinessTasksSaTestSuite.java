/*
 * A JUnit 3 test case that drives the chassis-related gate business tasks against a live Hibernate
 * session scoped to yard 1111 or yard 1121. Each test builds a gate, a trucking company, a truck
 * visit and a truck transaction of one sub-type. It wraps the visit and transaction in a
 * TransactionAndVisitHolder, sets chassis data on the transaction, runs a task's execute on the
 * holder and checks the outcome. Most tests read that outcome from RoadBizUtil's message
 * collector, looking for one property key before and after the chassis state is changed. The other
 * tests check the chassis operator or the visit's entered-yard date instead. Most tests share the
 * chassis number CHS_NBR, found or created on demand, and they purge any unit still attached to it
 * so earlier runs do not leak into the checks. Several tests end the session and start a new one
 * so that later reads come from a fresh session.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.chassis.OnHireChassisIfOperatorUnknown;
import com.talbero.road.business.adaptor.chassis.OnHireChassisToMatchLine;
import com.talbero.road.business.adaptor.chassis.RejectChassisInYard;
import com.talbero.road.business.adaptor.chassis.RejectChassisNotAtFacility;
import com.talbero.road.business.adaptor.chassis.RejectChassisNotInYard;
import com.talbero.road.business.adaptor.chassis.RejectChassisSubstitution;
import com.talbero.road.business.adaptor.chassis.RejectChassisUnknown;
import com.talbero.road.business.adaptor.truckvisit.ArriveTruckVisitAtYard;
import com.talbero.road.business.adaptor.unit.CreateUnitDeparting;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Runs under the base Argo test case, whose helpers open and close Hibernate sessions for a given
 * yard and supply test user contexts.
 */
public class RoadChassisBusinessTasksSaTestSuite extends BaseArgoTestCase {

	public RoadChassisBusinessTasksSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * JUnit 3 builds this suite by reflection from every public no-argument method whose name
	 * starts with "test".
	 */
	public static Test suite() {
		return new TestSuite(RoadChassisBusinessTasksSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Keeps the yard 1111 user context in _user and opens Hibernate under it before each test
		// runs.
		_user = getTestUserContextAtYrd1111();

		startHibernateWithUser(_user);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Uses an RC transaction. With no unit on the chassis the task must post no GATE__CHS_IN_YARD
	 * message. Once a yard-born unit exists at CHS_YARD_POS, the same task must post it.
	 */
	public void testRejectChassisInYard() {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		TruckTransaction tran = TruckTransaction.create(tvdtls,
				TranSubTypeEnum.RC);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls,
				tran);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		UnitFacilityVisit ufv = null;
		Unit unit = null;
		Chassis Chs = null;

		Chs = findOrCreateTestChs(CHS_NBR);

		// Removes any unit left attached to the shared chassis by an earlier test. Without this
		// step, the first assertion could see the chassis as already in the yard.
		unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), Chs);
		if (unit != null) {
			um.purgeUnit(unit);
		}

		try {

			// The task reads the chassis from the transaction inside the holder, so it has to be
			// set before execute.
			dao.getTran().setTranChassis(Chs);

			// Chassis does not exists in yard

			new RejectChassisInYard().execute(dao);

			// testing validations
			assertFalse("RejectChassisInYard should not fail",
					RoadBizUtil.getMessageCollector().containsMessage(
							RoadPropertyKeys.GATE__CHS_IN_YARD));

			// Chassis exists in yard

			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), Chs,
					CHS_YARD_POS, null);

			assertNotNull("UnitFacilityVisit not created ", ufv);

			// The earlier assertFalse shows the collector held no GATE__CHS_IN_YARD before this
			// call, so a message found now comes from this second run.
			new RejectChassisInYard().execute(dao);

			// testing validations
			assertTrue("RejectChassisInYard should fail",
					RoadBizUtil.getMessageCollector().containsMessage(
							RoadPropertyKeys.GATE__CHS_IN_YARD));

		} catch (BizViolation inBizViolation) {
			// A BizViolation thrown by unit creation or by the task is turned into a test failure
			// instead of an error.
			failOnException("RejectChassisInYard failed due to Exception ",
					inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Tests that a DC transaction is rejected once the chassis is no longer in the yard
	 */

	public void testRejectChassisNotInYard() {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = createTruckingCompany();

		// DC Transaction
		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		TruckTransaction tran = TruckTransaction.create(tvdtls,
				TranSubTypeEnum.DC);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls,
				tran);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		UnitFacilityVisit ufv = null;
		Unit unit = null;
		Chassis Chs = null;

		Chs = findOrCreateTestChs(CHS_NBR);

		unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), Chs);
		if (unit != null) {
			um.purgeUnit(unit);
		}

		try {

			dao.getTran().setTranChassis(Chs);

			// Chassis exists in yard

			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), Chs,
					CHS_YARD_POS, null);

			assertNotNull("UnitFacilityVisit not created ", ufv);

			new RejectChassisNotInYard().execute(dao);

			// testing validations
			assertFalse("RejectChassisNotInYard should not Fail",
					RoadBizUtil.getMessageCollector().containsMessage(
							RoadPropertyKeys.GATE__CHS_NOT_IN_YARD));

			// Builds a truck position on the visit's carrier visit. Rectifying the unit to that
			// position with S60_LOADED moves the chassis out of the yard, which should make the
			// second run post GATE__CHS_NOT_IN_YARD.
			LocPosition truckPos = LocPosition.createTruckPosition(
					tvdtls.getCvdCv(), null, null);

			RectifyParms parms = new RectifyParms();

			parms.setPosition(truckPos);
			parms.setObCv(tvdtls.getCvdCv());
			parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);

			um.rectifyUfv(ufv, parms);

			new RejectChassisNotInYard().execute(dao);

			// testing validations
			assertTrue("RejectChassisNotInYard should Fail",
					RoadBizUtil.getMessageCollector().containsMessage(
							RoadPropertyKeys.GATE__CHS_NOT_IN_YARD));

		} catch (BizViolation inBizViolation) {
			failOnException("RejectChassisNotInYard failed due to Exception ",
					inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Runs in two sessions. Under yard 1121 a unit is born for the chassis, and the task must not
	 * flag it. Under yard 1111 the same unit's current position is given to a new DC transaction,
	 * and GATE__CHS_NOT_AT_FACILITY is expected.
	 */
	public void testRejectChassisNotAtFacility() {
		cleanUpData();
		UnitFacilityVisit ufv = null;
		Unit unit = null;
		Chassis Chs = null;

		startHibernateAtYard1121();
		Gate gt = createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = createTruckingCompany();

		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		TruckTransaction tran = TruckTransaction.create(tvdtls,
				TranSubTypeEnum.DC);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls,
				tran);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");

		Chs = findOrCreateTestChs(CHS_NBR);

		// The unit is purged only in the yard 1121 session. The second half depends on the unit
		// created here still being attached to the chassis.
		unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), Chs);
		if (unit != null) {
			um.purgeUnit(unit);
		}

		try {

			dao.getTran().setTranChassis(Chs);
			dao.getTran().setTranChsIsOwners(false);

			dao.getTran().setTranChsNbr(CHS_NBR);

			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), Chs,
					CHS_YARD_POS, null);

			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Chassis at this facility

			new RejectChassisNotAtFacility().execute(dao);

			// testing validations
			assertFalse("RejectChassisNotAtFacility should not Fail",
					RoadBizUtil.getMessageCollector().containsMessage(
							RoadPropertyKeys.GATE__CHS_NOT_AT_FACILITY));

		} catch (BizViolation inBizViolation) {
			failOnException(
					"RejectChassisNotAtFacility failed due to Exception ",
					inBizViolation);
		}

		endHibernate();

		// Chassis at another facility
		startHibernateAtYard1111();
		// Gate, trucking company, visit, transaction and holder are rebuilt inside the new yard
		// 1111 session rather than reused from the closed one.
		gt = createGate(GATE_ID, "MG Gate");
		trkc = createTruckingCompany();
		tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DC);
		dao = new TransactionAndVisitHolder(tvdtls, tran);

		Chs = findOrCreateTestChs(CHS_NBR);

		// Finds the unit born under yard 1121 through the complex and passes its current position
		// on to the transaction.
		unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), Chs);
		LocPosition pos = unit.findCurrentPosition();

		dao.getTran().setTranChassis(Chs);
		dao.getTran().setTranChsIsOwners(false);
		dao.getTran().setTranChsNbr(CHS_NBR);
		dao.getTran().setTranChsPosition(pos);

		new RejectChassisNotAtFacility().execute(dao);

		// testing validations
		assertTrue("RejectChassisNotAtFacility should Fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__CHS_NOT_AT_FACILITY));

		endHibernate();
	}

	/**
	 * Compares the entered chassis number with the assigned one. Equal numbers must post no
	 * GATE__CHS_UNMATCHED, while the differing number in tranChassisNbr must post it. No chassis
	 * entity is set on the transaction in either run.
	 */
	public void testRejectChassisSubstitution() {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = createTruckingCompany();

		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		TruckTransaction tran = TruckTransaction.create(tvdtls,
				TranSubTypeEnum.DC);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls,
				tran);
		String tranChassisNbr = "MSKU08060109";

		dao.getTran().setTranChsNbrAssigned(CHS_NBR);
		dao.getTran().setTranChsNbr(CHS_NBR);

		// if chassis nbr entered matches assigned chassis nbr
		new RejectChassisSubstitution().execute(dao);

		// testing validations
		assertFalse("RejectChassisSubstitution should not fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__CHS_UNMATCHED));

		dao.getTran().setTranChsNbrAssigned(CHS_NBR);
		dao.getTran().setTranChsNbr(tranChassisNbr);

		// if chassis nbr entered does not match assigned chassis nbr
		new RejectChassisSubstitution().execute(dao);

		// testing validations
		assertTrue("RejectChassisSubstitution should fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__CHS_UNMATCHED));

		endHibernate();

	}

	/**
	 * With the chassis entity set and owner flag false, no GATE__CHS_UNKNOWN is expected. After
	 * the entity is replaced by null while the chassis number stays CHS_NBR, the message is
	 * expected.
	 */
	public void testRejectChassisUnknown() {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate(GATE_ID, "MG Gate");

		TruckingCompany trkc = createTruckingCompany();

		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		TruckTransaction tran = TruckTransaction.create(tvdtls,
				TranSubTypeEnum.RC);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls,
				tran);

		Chassis Chs = findOrCreateTestChs(CHS_NBR);
		Chassis unknownChs = null;

		dao.getTran().setTranChsNbr(CHS_NBR);
		dao.getTran().setTranChsIsOwners(false);
		dao.getTran().setTranChassis(Chs);

		// Chassis created earlier
		new RejectChassisUnknown().execute(dao);

		// testing validations
		assertFalse("RejectChassisUnknown should not fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__CHS_UNKNOWN));

		dao.getTran().setTranChassis(unknownChs);

		// Chassis is unknown
		new RejectChassisUnknown().execute(dao);

		// testing validations
		assertTrue("RejectChassisUnknown should fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__CHS_UNKNOWN));

		endHibernate();

	}

	/**
	 * Sets the chassis operator to the line "UNK". The test expects OnHireChassisIfOperatorUnknown
	 * to move it to the transaction's line "POPEYE", and then OnHireChassisToMatchLine to move it
	 * to "APL".
	 */
	public void testOnHireChassisToMatchLine() {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = createTruckingCompany();

		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		TruckTransaction tran = TruckTransaction.create(tvdtls,
				TranSubTypeEnum.RM);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls,
				tran);

		String lineId = "POPEYE";
		String newLineId = "APL";
		LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
		LineOperator newLine = LineOperator.findOrCreateLineOperator(newLineId);
		LineOperator unknownLine = LineOperator.findOrCreateLineOperator("UNK");

		Chassis Chs = findOrCreateTestChs(CHS_NBR);

		if (Chs != null) {
			// Marks the operator change as coming from in-gate data, so the first task starts from
			// the "UNK" line.
			EquipmentState.upgradeEqOperator(Chs, unknownLine,
					DataSourceEnum.IN_GATE);
		}

		dao.getTran().setTranChsNbr(CHS_NBR);
		dao.getTran().setTranChsIsOwners(false);
		dao.getTran().setTranChassis(Chs);
		dao.getTran().setTranLine(line);

		new OnHireChassisIfOperatorUnknown().execute(dao);

		// Ending the session and finding the chassis again in a new one makes the assertion read
		// the operator as stored, not the object the task changed in memory.
		endHibernate();
		startHibernateAtYard1111();
		Chs = findOrCreateTestChs(CHS_NBR);

		ScopedBizUnit opr = EquipmentState.getEqOperator(Chs);

		assertNotNull(opr);
		assertTrue("OnHireChassisIfOperatorUnknown did not update Chassis operator",
				(opr.getBzuId()).equals(lineId));

		// The holder built in the first session is reused, with only the transaction line changed
		// to "APL".
		dao.getTran().setTranLine(newLine);

		new OnHireChassisToMatchLine().execute(dao);

		endHibernate();
		startHibernateAtYard1111();

		Chs = findOrCreateTestChs(CHS_NBR);

		opr = EquipmentState.getEqOperator(Chs);

		assertNotNull(opr);
		assertTrue("OnHireChassisToMatchLine did not update Chassis operator",
				(opr.getBzuId()).equals(newLineId));

		endHibernate();

	}

	/**
	 * createTv never sets the visit's entered-yard date, so it starts as null. After
	 * ArriveTruckVisitAtYard runs on the holder, the date must be set.
	 */
	public void testArriveTruckVisitAtYard() {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = createTruckingCompany();

		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		TruckTransaction tran = TruckTransaction.create(tvdtls,
				TranSubTypeEnum.RC);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls,
				tran);
		Chassis Chs = findOrCreateTestChs(CHS_NBR);

		dao.getTran().setTranChsNbr(CHS_NBR);
		dao.getTran().setTranChsIsOwners(false);
		dao.getTran().setTranChassis(Chs);

		Date tvEnteredDate = tvdtls.getTvdtlsEnteredYard();

		assertEquals("Truck Visit entered time is not set", null, tvEnteredDate);

		new ArriveTruckVisitAtYard().execute(dao);

		tvEnteredDate = tvdtls.getTvdtlsEnteredYard();

		assertNotNull("Truck Visit entered time is not set", tvEnteredDate);

		endHibernate();
	}

	/**
	 * Try to deliver Unit With Departed Chassis
	 * 
	 */

	public void testErrorDeliveringDepartedChassis() {

		// The DC transaction is given stage id "yard" before CreateUnitDeparting reads it.
		final String OUT_GATE_STAGE_ID = "yard";
		// Uses its own chassis number, so this test never touches the unit on CHS_NBR.
		String tranChassisNbr = "CHS3843610";
		UnitFacilityVisit ufv = null;
		Unit unit = null;
		Chassis Chs = null;
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");

		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = createTruckingCompany();

		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);

		TruckTransaction tran = TruckTransaction.create(tvdtls,
				TranSubTypeEnum.DC);
		tran.setTranStageId(OUT_GATE_STAGE_ID);

		Chs=findOrCreateTestChs(tranChassisNbr);

		tran.setTranChassis(Chs);

		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls,
				tran);

		unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), Chs);
		if (unit != null) {
			um.purgeUnit(unit);
		}
		// The purge is committed by ending the session before the unit is created in a new one.
		endHibernate();
		try {

			startHibernateAtYard1111();
			 // The chassis is looked up again by number through Equipment, in the new session, and
			 // the unit is created with note "Testing".
			 ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(),Equipment.findEquipment(tranChassisNbr),
					CHS_YARD_POS,"Testing");
			// Delivering Unit with departed Chassis
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// Marks the chassis's attached unit equipment as DEPARTED and ends the session. A
			// fresh session then runs CreateUnitDeparting, which is expected to post
			// FULL_ID_FOUND_NONE because no active unit is left for the chassis.
			UnitEquipment ue = ufv.getUfvUnit().getCurrentlyAttachedUe(Chs);
			ue.setFieldValue(UnitField.UE_VISIT_STATE, UnitVisitStateEnum.DEPARTED);
			endHibernate();

			startHibernateAtYard1111();

			new CreateUnitDeparting().execute(dao);

			// testing validations
			assertTrue(
					"Error No Active Unit found expected while delivering departed chassis ",
					RoadBizUtil
							.getMessageCollector()
							.containsMessage(
									InventoryPropertyKeys.FULL_ID_FOUND_NONE));

		} catch (Exception e) {
			// Any exception, not only BizViolation, fails the test with the exception text in the
			// message.
			fail("CreateUnitDeparting failed due to Exception " + e);
		}

		endHibernate();

	}
	/**
	 * Has no statements, so each call changes nothing. The tests keep data apart by purging units
	 * attached to their chassis.
	 */
	private void cleanUpData() {
	}

	/**
	 * Finds or creates the gate by id through the roadManager bean, so every test and session gets
	 * the same gate "MG".
	 */
	protected Gate createGate(String inGateId, String inGateDescription) {
		LOGGER.info("Create Gate");
		RoadManager roadManager = (RoadManager) Roastery
				.getBean("roadManager");

		return roadManager.findOrCreateGate(inGateId);
	}

	/**
	 * Creates the truck visit at the gate, sets the fixed truck id and stamps the carrier visit's
	 * CV_A_T_A field with RoadBizUtil's current date. The visit is saved before it is returned, so
	 * later finds in the session can see it.
	 */
	protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate,
			String inTruckLicenseNbr) {

		LOGGER.info("Create Truck Visit");

		TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc,
				inTruckLicenseNbr);

		tv.setTvdtlsTruckId(TRUCK_ID);

		tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
		HibernateApi.getInstance().save(tv);

		return tv;
	}

	protected TruckingCompany createTruckingCompany() {
		LOGGER.info("Create Trucking Company");
		// Each call sets the company's life cycle state to ACTIVE, whatever state the found or
		// created company had before.
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE,
				LifeCycleStateEnum.ACTIVE);
		return trkc;
	}

	private static final Logger LOGGER = Logger
			.getLogger(RoadChassisBusinessTasksSaTestSuite.class);

	private static final String TRUCK_ID = "TRUCKX";
	private static final String TRUCK_LIC_NBR = "NBR45";
	private static final String TRKC_ID = "ACV";
	private static final String GATE_ID = "MG";

	/**
	 * Set in setUp to the yard 1111 test user context that Hibernate is started with.
	 */
	private UserContext _user;
	/**
	 * Shared by most tests. The chassis is found or created on demand, so it stays across tests
	 * along with any unit still attached to it.
	 */
	private static final String CHS_NBR = "MSKU08040109";
	/**
	 * Yard position string passed to createYardBornUnit when a unit is born for the chassis.
	 */
	private static final String CHS_YARD_POS = "B221G.2";
	

}
