/*
 * Checks how a DI truck transaction picks up a yard unit's seals, damage items, CSC date and grade
 * as it moves through the office, callup and yard stages. Each test creates a truck, a container
 * and an import unit in the yard, writes data onto the unit, and submits a transaction at the
 * office stage. It then changes the unit and moves the same transaction, identified by its gkey,
 * through callup and yard. The ApplyYardInspectionToTran task is either left out, included, or
 * included with a merge parameter next to ApplyContainerDamages. Persistence work sits between
 * startHibernateAtYard1111 and endHibernate, and entities are reloaded by gkey in a new session
 * before assertions; submissions run with no session open.
 */
package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

public class ApplyYardInspectionToTranSaTestSuite extends RoadBaseTestCase {


	/**
	 * Hands the test name straight to the RoadBaseTestCase constructor; the suite adds no state of
	 * its own.
	 */
	public ApplyYardInspectionToTranSaTestSuite(final String inS) {
		super(inS);
	}

	/**
	 * Only delegates; each test creates its own truck, container and unit, so nothing per-test is
	 * prepared here.
	 */
	protected void setUp () throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}


	/**
	 * Test ApplyYardInspectionToTran TaskNotInleuded
         * PREDCONDITION 
   	 * Set the container using session factory at eqState level set seal, equipemnt grade and equipDmage using Unit level 
	 * When Apply Yardinspection task excluded , equip properties will not apply to tran.
	 */
	public void testApplyYardInspDataBizTaskNotIncl() throws BizViolation {
		// These IDs are fixed, so the purge and cancel below are what let a rerun start without a
		// unit or DI transaction left over for this container.
		final String CTR_ID 		= "AYINI54322";
		final String TRUCK_ID 		= "AYINI53";
		final String TRUCKING_CMP 	= "ACME";

		// Purge and cancel run before anything is created, so createImportUnitInYard later makes
		// the only active unit for the container.
		purgeUnit(CTR_ID);
		cancelTransaction(CTR_ID, TranSubTypeEnum.DI);

		// Truck and container are created with no session open; the container is then looked up by
		// ID inside one.
		createTruck(TRUCK_ID);
		createContainer(CTR_ID);

		//Create Grade
		createEquipmentGrade("GEN_TESTING");

		// Make Unit in Yard
		startHibernateAtYard1111();
		// The "ACME" trucking company must already exist; its gkey is needed later to create the
		// truck visit.
		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
		assertNotNull(truckingCompany);
		Container ctr = Container.findContainer(CTR_ID);
		assertNotNull(ctr);

		EquipGrade grade = EquipGrade.findEquipGrade("GEN_TESTING");
		assertNotNull(grade);

		// Clears the grade on any existing equipment state of this container for the thread's
		// operator, so the office-stage assertNull on the tran grade starts from no grade; when no
		// state is found nothing is cleared.
		EquipmentState state = EquipmentState.findEquipmentState(ctr, ContextHelper.getThreadOperator());
		if (state != null) {
			state.setFieldValue(InventoryField.EQS_GRADE_I_D, null);
		}

		// The session is closed before createImportUnitInYard, which runs outside it.
		endHibernate();
		// create unit and get it
		createImportUnitInYard(ctr.getEqIdFull());

		startHibernateAtYard1111();
		// The new unit is found as the container's active unit; its gkey is kept because every
		// later session reloads the unit by gkey instead of reusing this instance.
		Unit unit = getFndr().findActiveUnit(getCpx11(), ctr);
		assertNotNull(unit);
		Long unitGkey = unit.getUnitGkey();
		Equipment eq = unit.getPrimaryEq();
		assertNotNull(eq);

		// Find-or-create lets a rerun reuse the damage type and component already stored under
		// these codes.
		EquipDamageType TESTDMG1 = EquipDamageType.findOrCreateEquipDamageType("TESTDMG1", "TESTING", EquipClassEnum.CONTAINER);
		EqComponent Door = EqComponent.findOrCreateEqComponent("TESTING", "DOOR", EquipClassEnum.CONTAINER);
		assertNotNull(TESTDMG1);
		assertNotNull(Door);


		// seals at Unit aka tran seal presented by driver
		unit.updateSeals("US1","US2","US3","US4" );
		// These driver-side seals and this single MAJOR damage item on the door are what the
		// office stage is expected to copy onto the tran.
		unit.addDamageItem(unit.getPrimaryEq(), TESTDMG1, Door, EqDamageSeverityEnum.MAJOR, null, null);
		// Sets the CSC expiration to "1010"; it is read back through getEqCscExpiration and later
		// compared with the tran's CSC date.
		eq.upgradeEqCsc("1010", DataSourceEnum.TESTING);

		// Ending the session here is what lets the reload below see the stored values rather than
		// the in-memory ones.
		endHibernate();

		startHibernateAtYard1111();
		// Reloading by gkey in a fresh session checks that the seals, the damage item and the CSC
		// value were persisted, not only set on the object.
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);

		assertEquals("US1", unit.getUnitSealNbr1());
		assertEquals("US2", unit.getUnitSealNbr2());
		assertEquals("US3", unit.getUnitSealNbr3());
		assertEquals("US4", unit.getUnitSealNbr4());

		UnitEquipDamages eqDamages = unit.getDamages(unit.getPrimaryEq());
		assertNotNull(eqDamages);
		// The damages record gkey is kept so it can be reloaded directly once the tran exists, for
		// a count comparison.
		Long eqDamagesGkey = eqDamages.getDmgsGkey();
		assertEquals(1, eqDamages.getDmgsItems().size());

		eq = unit.getPrimaryEq();
		assertNotNull(eq);
		assertEquals("1010", eq.getEqCscExpiration());

		endHibernate();


		// The visit's next stage is "office", so the DI transaction below is submitted at the
		// office stage.
		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		trVisit01.setTruckId(TRUCK_ID)
			 .setTruckingCompany(truckingCompany.getBzuGkey())
			 .setNextStageId("office")
			 .createTruckVisit();
		// The visit gkey is passed to every stage handler of this transaction.
		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		//Generate DI Tran transaction
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// Exclude the subtasks RejectDriverNotProvide/RejectDriverUnknown in order to generate tran without error
		diTran.excludeTask("RejectDriverNotProvided").excludeTask("RejectDriverUnknown");

		// Submitted with no session open; the assigned container is CTR_ID, so the tran refers to
		// the unit prepared above.
		diTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DI)
				.setContainerAssigned("AYINI54322")
				.setNotes("QACTR#AYINI54322")
				.submitTransaction();

		// This gkey identifies the same transaction through callup and yard and is used to reload
		// it after each stage.
		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();

		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		// Office-stage status is expected to be OK; only the yard-stage checks in the later tests
		// expect COMPLETE.
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());


		// At the office stage the tran seals equal the unit's US1 to US4.
		assertEquals("US1", tran.getTranSealNbr1());
		assertEquals("US2", tran.getTranSealNbr2());
		assertEquals("US3", tran.getTranSealNbr3());
		assertEquals("US4", tran.getTranSealNbr4());

		UnitEquipDamages tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());

		// The unit's damages record is reloaded by its kept gkey; its item count (1) must equal
		// the tran's.
		eqDamages = (UnitEquipDamages) HibernateApi.getInstance().load(UnitEquipDamages.class, eqDamagesGkey);
		assertNotNull(eqDamages);
		assertEquals(eqDamages.getDmgsItems().size(), tranDamages.getDmgsItems().size());



		// The CSC date "1010" came from the equipment; the grade is still null because it was
		// cleared and not yet set on the unit.
		assertEquals("1010", tran.getTranCscDate() );
		assertNull(tran.getTranEqGrade());
		endHibernate();

		startHibernateAtYard1111();
		// Second round, after the tran exists: new inspection data goes onto the unit so the
		// callup stage can show whether the tran takes it.
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);

		EquipDamageType TESTDMG2 = EquipDamageType.findOrCreateEquipDamageType("TESTDMG2", "TESTING", EquipClassEnum.CONTAINER);
		EqComponent eqComp = EqComponent.findOrCreateEqComponent("TESTING", "EQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(TESTDMG2);
		assertNotNull(eqComp);


		// inspection seals at Unit
		unit.updateSeals("IS1","IS2","IS3","IS4" );
		// A MINOR item on a different component raises the unit's damage items from 1 to 2.
		unit.addDamageItem(unit.getPrimaryEq(), TESTDMG2, eqComp, EqDamageSeverityEnum.MINOR, null, null);
		eq = unit.getPrimaryEq();
		assertNotNull(eq);
		// CSC expiration moves from "1010" to "0607", so a tran CSC date of "0607" can only come
		// from this later value.
		eq.upgradeEqCsc("0607", DataSourceEnum.TESTING);
		grade = EquipGrade.findEquipGrade("GEN_TESTING");
		assertNotNull(grade);
		// The grade is set on the unit; the check below reads it back through the unit's equipment
		// state.
		unit.updateGradeID(grade);

		endHibernate();

		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);

		// The unit now carries the inspection seals IS1 to IS4 instead of US1 to US4.
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());

		eqDamages = unit.getDamages(unit.getPrimaryEq());
		assertNotNull(eqDamages);
		 // Same damages record as before, now with two items.
		 eqDamagesGkey = eqDamages.getDmgsGkey();
		assertEquals(2, eqDamages.getDmgsItems().size());

		eq = unit.getPrimaryEq();
		assertNotNull(eq);
		assertEquals("0607", eq.getEqCscExpiration());
	
		grade = EquipGrade.findEquipGrade("GEN_TESTING");
		assertNotNull(grade);

		EquipmentState eqState = unit.getUeEquipmentState();
		// Grade compared as stored on the equipment state, by grade ID.
		assertEquals(grade.getEqgrdId(), eqState.getEqsGradeID().getEqgrdId());
		endHibernate();


		// Advances to callup and takes a new handler for the same tran gkey;
		// ApplyYardInspectionToTran is not included on it.
		diTran.proceedToCallup();
		diTran = getTestDITruckTransactionCallup(tranGkey);
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

		startHibernateAtYard1111();

		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		// Without the task the seals are expected to stay US1 to US4, the damages to stay at the
		// tran's single item while the unit has 2, and the CSC date to stay "1010".
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

		//Check tran for seal contains seals provided by driver at gate.
		assertEquals("US1", tran.getTranSealNbr1());
		assertEquals("US2", tran.getTranSealNbr2());
		assertEquals("US3", tran.getTranSealNbr3());
		assertEquals("US4", tran.getTranSealNbr4());

		//Check tran for equip damages. Only damages of tran exists. In Tran existing damages and equip damages in db does't matter.
		tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());
		assertEquals(1, tranDamages.getDmgsItems().size());


		assertEquals("1010", tran.getTranCscDate() );
		// The grade is expected to be GEN_TESTING after callup even with the task left out, unlike
		// seals, damages and CSC date.
		assertNotNull(tran.getTranEqGrade());
		assertEquals("GEN_TESTING", tran.getTranEqGrade().getEqgrdId());

		endHibernate();

		// Yard stage follows the same pattern: advance, new handler by tran gkey, submit with the
		// visit gkey.
		diTran.proceedToYard();
		diTran = getTestDITruckTransactionYard(tranGkey);
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();


		startHibernateAtYard1111();
		// Only the tran's existence is checked after the yard stage in this test.
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		endHibernate();
	}

	/**
         * PREDCONDITION 
   	 * Set the container using session factory at eqState level set seal, equipemnt grade and equipDmage using Unit level 
	 * When Apply Yardinspection task included , equip properties will apply to tran.
	 */
	public void testApplyYardInspDataBizTaskIncl() throws BizViolation {

		// Fixed IDs that differ from the first test, so the two tests never share a container,
		// unit or transaction.
		final String CTR_ID 		= "AYII54322";
		final String TRUCK_ID 		= "AYII53";
		final String TRUCKING_CMP 	= "ACME";
		final String GRADE_ID       ="GEN_TESTING";
		
		// Purge and cancel keep a rerun with these fixed IDs from finding an earlier unit or DI
		// transaction.
		purgeUnit(CTR_ID);
		cancelTransaction(CTR_ID, TranSubTypeEnum.DI);

		createTruck(TRUCK_ID);
		createContainer(CTR_ID);

		createEquipmentGrade(GRADE_ID);

		// Make Unit in Yard
		startHibernateAtYard1111();
		// The trucking company gkey is needed for the truck visit below.
		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
		assertNotNull(truckingCompany);
		Container ctr = Container.findContainer(CTR_ID);
		assertNotNull(ctr);

		EquipGrade grade = EquipGrade.findEquipGrade(GRADE_ID);
		assertNotNull(grade);

		// As in the first test, an equipment state from an earlier run may still carry the grade.
		EquipmentState state = EquipmentState.findEquipmentState(ctr, ContextHelper.getThreadOperator());
		if (state != null) {
			state.setFieldValue(InventoryField.EQS_GRADE_I_D, null);
		}
		endHibernate();
		// create unit and get it
		createImportUnitInYard(ctr.getEqIdFull());

		startHibernateAtYard1111();
		// The active unit's gkey is kept for reloads in later sessions.
		Unit unit = getFndr().findActiveUnit(getCpx11(), ctr);
		assertNotNull(unit);
		Long unitGkey = unit.getUnitGkey();
		Equipment eq = unit.getPrimaryEq();
		assertNotNull(eq);


		EquipDamageType TESTDMG1 = EquipDamageType.findOrCreateEquipDamageType("TESTDMG1", "TESTING", EquipClassEnum.CONTAINER);
		EqComponent Door = EqComponent.findOrCreateEqComponent("TESTING", "DOOR", EquipClassEnum.CONTAINER);
		assertNotNull(TESTDMG1);
		assertNotNull(Door);


		// seals at Unit aka tran seal presented by driver
		unit.updateSeals("US1","US2","US3","US4" );
		// Same starting data as the first test: driver seals US1 to US4, one MAJOR door damage,
		// CSC "1010".
		unit.addDamageItem(unit.getPrimaryEq(), TESTDMG1, Door, EqDamageSeverityEnum.MAJOR, null, null);
		eq.upgradeEqCsc("1010", DataSourceEnum.TESTING);

		endHibernate();

		startHibernateAtYard1111();
		// Fresh-session reload confirms the unit data was stored before the tran is created.
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);

		assertEquals("US1", unit.getUnitSealNbr1());
		assertEquals("US2", unit.getUnitSealNbr2());
		assertEquals("US3", unit.getUnitSealNbr3());
		assertEquals("US4", unit.getUnitSealNbr4());

		UnitEquipDamages eqDamages = unit.getDamages(unit.getPrimaryEq());
		assertNotNull(eqDamages);
		Long eqDamagesGkey = eqDamages.getDmgsGkey();
		assertEquals(1, eqDamages.getDmgsItems().size());

		eq = unit.getPrimaryEq();
		assertNotNull(eq);
		assertEquals("1010", eq.getEqCscExpiration());

		endHibernate();


		// Visit with next stage "office", as in the first test.
		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		trVisit01.setTruckId(TRUCK_ID)
			 .setTruckingCompany(truckingCompany.getBzuGkey())
			 .setNextStageId("office")
			 .createTruckVisit();
		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		//Generate DI Tran transaction
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// The same two rejection tasks are left out as in the first test, so the office stage is
		// expected to end OK.
		diTran.excludeTask("RejectDriverNotProvided").excludeTask("RejectDriverUnknown");

		diTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DI)
				.setContainerAssigned("AYII54322")
				.setNotes("QACTR#AYII54322")
				.submitTransaction();

		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();

		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());


		// Office-stage tran seals come from the unit, as in the first test.
		assertEquals("US1", tran.getTranSealNbr1());
		assertEquals("US2", tran.getTranSealNbr2());
		assertEquals("US3", tran.getTranSealNbr3());
		assertEquals("US4", tran.getTranSealNbr4());

		UnitEquipDamages tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());

		eqDamages = (UnitEquipDamages) HibernateApi.getInstance().load(UnitEquipDamages.class, eqDamagesGkey);
		assertNotNull(eqDamages);
		// Tran damage count matches the unit's single item.
		assertEquals(eqDamages.getDmgsItems().size(), tranDamages.getDmgsItems().size());



		assertEquals("1010", tran.getTranCscDate() );
		// CSC "1010" and no grade at office, matching the first test.
		assertNull(tran.getTranEqGrade());
		endHibernate();

		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);

		EquipDamageType TESTDMG2 = EquipDamageType.findOrCreateEquipDamageType("TESTDMG2", "TESTING", EquipClassEnum.CONTAINER);
		EqComponent eqComp = EqComponent.findOrCreateEqComponent("TESTING", "EQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(TESTDMG2);
		assertNotNull(eqComp);

		// inspection seals at Unit
		unit.updateSeals("IS1","IS2","IS3","IS4" );
		// Second MINOR item brings the unit to 2 damage items.
		unit.addDamageItem(unit.getPrimaryEq(), TESTDMG2, eqComp, EqDamageSeverityEnum.MINOR, null, null);
		eq = unit.getPrimaryEq();
		assertNotNull(eq);
		// CSC expiration changed to "0607".
		eq.upgradeEqCsc("0607", DataSourceEnum.TESTING);
		grade = EquipGrade.findEquipGrade(GRADE_ID);
		assertNotNull(grade);
		// Grade set on the unit for the callup comparison.
		unit.updateGradeID(grade);

		endHibernate();

		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);

		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());

		eqDamages = unit.getDamages(unit.getPrimaryEq());
		assertNotNull(eqDamages);
		 eqDamagesGkey = eqDamages.getDmgsGkey();
		// Two damage items on the unit's record.
		assertEquals(2, eqDamages.getDmgsItems().size());

		eq = unit.getPrimaryEq();
		assertNotNull(eq);
		assertEquals("0607", eq.getEqCscExpiration());

		grade = EquipGrade.findEquipGrade(GRADE_ID);
		assertNotNull(grade);
		// Here the grade is read through unit.getUnitGradeID rather than through the equipment
		// state.
		assertEquals(grade.getEqgrdId(), unit.getUnitGradeID().getEqgrdId());
		endHibernate();


		diTran.proceedToCallup();
		diTran = getTestDITruckTransactionCallup(tranGkey);
		// The only change from the first test: ApplyYardInspectionToTran is included on the callup
		// handler before submitting.
		diTran.includeTask("ApplyYardInspectionToTran");
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

		startHibernateAtYard1111();

		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		// With the task included, callup is still expected to end OK.
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

		//Check tran for seals applied from the yard inspection of the unit.
		assertEquals("IS1", tran.getTranSealNbr1());
		assertEquals("IS2", tran.getTranSealNbr2());
		assertEquals("IS3", tran.getTranSealNbr3());
		assertEquals("IS4", tran.getTranSealNbr4());

		//Check tran for equip damages applied from the unit.
		tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());
		// Both unit damage items, TESTDMG1 on DOOR and TESTDMG2 on EQCOMP, are expected on the
		// tran, raising it from 1 to 2.
		assertEquals(2, tranDamages.getDmgsItems().size());


		// CSC date now "0607" from the equipment instead of "1010".
		assertEquals("0607", tran.getTranCscDate() );
		assertNotNull(tran.getTranEqGrade());
		grade = EquipGrade.findEquipGrade(GRADE_ID);
		// The tran grade matches the grade set on the unit.
		assertEquals(grade.getEqgrdId(), tran.getTranEqGrade().getEqgrdId());

		endHibernate();

		// Yard stage runs without extra tasks; only the tran's existence is checked.
		diTran.proceedToYard();
		diTran = getTestDITruckTransactionYard(tranGkey);
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();


		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		endHibernate();
	}


	/**
	 * Create tran when Unit exists 
	 * changed seals in unit and equipdamages in tran 
	 * include merge Equip damage task-Task apply container damages at YCS
	 */
	public void testApplyYardInspTaskWithTranDamages() throws BizViolation {
		// IDs come from ArgoTestUtil.getUniqueId with a prefix and a length; purge and cancel
		// still run first.
		String CTR_ID                 = ArgoTestUtil.getUniqueId("YAIU", 7);
		String TRUCK_ID               = ArgoTestUtil.getUniqueId("TK", 4);
		final String TRUCKING_CMP     = "ACME";
		purgeUnit(CTR_ID); 
		cancelTransaction(CTR_ID, TranSubTypeEnum.DI);

		createTruck(TRUCK_ID);
		createContainer(CTR_ID);

		// Make Unit 
		startHibernateAtYard1111();
		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
		assertNotNull(truckingCompany);

		// Container looked up inside the session; its full ID is used to create the unit after the
		// session ends.
		Container ctr = Container.findContainer(CTR_ID);
		assertNotNull(ctr); 
		
		endHibernate();
		// create unit and get it
		createImportUnitInYard(ctr.getEqIdFull());

		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(getCpx11(), ctr);
		assertNotNull(unit);
		Long unitGkey = unit.getUnitGkey();

		// Damage type and component for the damage item the driver reports at the yard stage.
		EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("TESTDMG2", "TESTING", EquipClassEnum.CONTAINER);
		EqComponent component = EqComponent.findOrCreateEqComponent("TESTING", "EQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(damageType);
		assertNotNull(component);

		// The tran damage item is a ValueObject holding primary keys of the type and component
		// plus a severity, so it is still usable after this session ends.
		ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
		trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageType.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY,EqDamageSeverityEnum.MINOR);
		// One-item array, attached to the yard-stage handler through setDamages.
		ValueHolder[] ctrdmgvh = {trandmgvao};   
		endHibernate();


		TestTruckVisitHandler tv01 = getTestTruckVisitDetails();
		tv01.setTruckId(TRUCK_ID)
			 .setTruckingCompany(truckingCompany.getBzuGkey())
			 .setNextStageId("office")
			 .createTruckVisit();
		Long truckVisitGkey = tv01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		//Generate DI Tran transaction
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		diTran.excludeTask("RejectDriverNotProvided").excludeTask("RejectDriverUnknown");

		diTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DI)
				.setContainerAssigned(CTR_ID)
				.setNotes("QACTR#"+CTR_ID)
				.submitTransaction();

		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();

		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		// Unlike the first two tests, nothing is written to the unit before the office stage.
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
		endHibernate();
 
		// Change seals of existing unit
		startHibernateAtYard1111();
		// Only the seals change on the unit; it gets no damage item in this test.
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		// inspection seals at Unit
		unit.updateSeals("IS1","IS2","IS3","IS4" );
		endHibernate();

		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		// Reload confirms the inspection seals were stored.
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());
		endHibernate();


		// Callup runs without ApplyYardInspectionToTran; the tran is only checked for existence
		// afterward.
		diTran.proceedToCallup();
		diTran = getTestDITruckTransactionCallup(tranGkey);
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);

		// The parameter name and value handed to ApplyYardInspectionToTran at the yard stage,
		// passed exactly as written.
		String[][] params = { { "mergeRequiredWithEqDamages",  "yes" } };

		endHibernate();

		diTran.proceedToYard();
		diTran = getTestDITruckTransactionYard(tranGkey);

		// The one tran damage item is attached at the yard stage.
		diTran.setTruckVisitDetails(truckVisitGkey).setDamages(ctrdmgvh);
		// ApplyContainerDamages and ApplyYardInspectionToTran are both included, the second with
		// the parameter pair.
		diTran.includeTask("ApplyContainerDamages").includeTaskWithParamValue("ApplyYardInspectionToTran", params);
		diTran.submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		// After yard the tran is expected COMPLETE, and its seals match the unit's inspection
		// seals.
		assertEquals("Transaction status not Complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
		assertEquals("IS1", tran.getTranSealNbr1());
		assertEquals("IS2", tran.getTranSealNbr2());
		assertEquals("IS3", tran.getTranSealNbr3());
		assertEquals("IS4", tran.getTranSealNbr4());

		UnitEquipDamages tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());
		// With one tran item and none on the unit, the tran ends with exactly 1 item.
		assertEquals(1, tranDamages.getDmgsItems().size());
 

		
		// The unit is reloaded in the same session that read the tran.
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());

		UnitEquipDamages unitDamages = unit.getUnitDamages();
		assertNotNull(unitDamages);
		assertNotNull(unitDamages.getDmgsItems());
		// The unit also ends with 1 item, the one supplied with the yard-stage tran.
		assertEquals(1, unitDamages.getDmgsItems().size());
		 
		endHibernate();
	}
	/**
	 * 
	 * Create tran when Unit exists 
	 * changed  equipdamage in only unit
	 * include merge Equip damage task-Task apply container damages at YCS
	 */ 
	public void testApplyYardInspTaskWithUnitDamages() throws BizViolation {
		// Generated IDs with a different prefix from the previous test; purge and cancel still run
		// first.
		String CTR_ID                 = ArgoTestUtil.getUniqueId("YIAU", 7);
		String TRUCK_ID               = ArgoTestUtil.getUniqueId("TK", 3);
		final String TRUCKING_CMP     = "ACME";
		purgeUnit(CTR_ID); 
		cancelTransaction(CTR_ID, TranSubTypeEnum.DI);

		createTruck(TRUCK_ID);
		createContainer(CTR_ID);

		// Make Unit 
		startHibernateAtYard1111();
		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
		assertNotNull(truckingCompany);
   
		Container ctr = Container.findContainer(CTR_ID);
		assertNotNull(ctr);

		endHibernate();
		// create unit and get it
		createImportUnitInYard(ctr.getEqIdFull());

		startHibernateAtYard1111();
		// Unit gkey kept for reloads in later sessions.
		Unit unit = getFndr().findActiveUnit(getCpx11(), ctr);
		assertNotNull(unit);
		Long unitGkey = unit.getUnitGkey();
		endHibernate();

		TestTruckVisitHandler tv01 = getTestTruckVisitDetails();
		tv01.setTruckId(TRUCK_ID)
			 .setTruckingCompany(truckingCompany.getBzuGkey())
			 .setNextStageId("office")
			 .createTruckVisit();
		Long truckVisitGkey = tv01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		//Generate DI Tran transaction
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		diTran.excludeTask("RejectDriverNotProvided").excludeTask("RejectDriverUnknown");

		diTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DI)
				.setContainerAssigned(CTR_ID)
				.setNotes("QACTR#"+CTR_ID)
				.submitTransaction();

		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

		UnitEquipDamages tranDamages = tran.getTranCtrDmg();
		// With no damages given and none on the unit, the office tran has no damages record at all
		// (null, not empty) and no grade.
		assertNull(tranDamages);
		assertNull(tran.getTranEqGrade());
		endHibernate();
 
		// Change seals and equip damages of existing unit
		startHibernateAtYard1111();
		// Seals and one MINOR damage item are added to the unit after the tran exists.
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("TESTDMG2", "TESTING", EquipClassEnum.CONTAINER);
		EqComponent eqComp = EqComponent.findOrCreateEqComponent("TESTING", "EQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(eqComp);

		// inspection seals at Unit
		unit.updateSeals("IS1","IS2","IS3","IS4" );
		unit.addDamageItem(unit.getPrimaryEq(), dmgType, eqComp, EqDamageSeverityEnum.MINOR, null, null);
		endHibernate();

		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		// Reload confirms the unit's seals and single damage item were stored.
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());
		UnitEquipDamages eqDamages = unit.getDamages(unit.getPrimaryEq());
		assertNotNull(eqDamages);
		 Long eqDamagesGkey = eqDamages.getDmgsGkey();
		assertEquals(1, eqDamages.getDmgsItems().size());

		endHibernate();


		diTran.proceedToCallup();
		diTran = getTestDITruckTransactionCallup(tranGkey);
		// Callup runs without ApplyYardInspectionToTran.
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

		String[][] params = { { "mergeRequiredWithEqDamages",  "yes" } };

		endHibernate();

		diTran.proceedToYard();
		diTran = getTestDITruckTransactionYard(tranGkey);
		// No setDamages here, unlike the previous test, so the only damage item comes from the
		// unit.
		diTran.setTruckVisitDetails(truckVisitGkey);
		// Same two tasks and the same parameter pair as the previous test.
		diTran.includeTask("ApplyContainerDamages").includeTaskWithParamValue("ApplyYardInspectionToTran", params);
		diTran.submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);

		// Expected COMPLETE with the unit's inspection seals on the tran.
		assertEquals("Transaction status not Complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
		assertEquals("IS1", tran.getTranSealNbr1());
		assertEquals("IS2", tran.getTranSealNbr2());
		assertEquals("IS3", tran.getTranSealNbr3());
		assertEquals("IS4", tran.getTranSealNbr4());

		tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());
		// The unit's one item is expected on the tran, which had no damages before.
		assertEquals(1, tranDamages.getDmgsItems().size());
 

		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());
		
		UnitEquipDamages unitDamages = unit.getUnitDamages();
		assertNotNull(unitDamages);
		assertNotNull(unitDamages.getDmgsItems());
		// The unit still has 1 item after yard, so its own item is not counted twice.
		assertEquals(1, unitDamages.getDmgsItems().size());
		 
		endHibernate();
	}
	/**
	 * Create tran when Unit exists 
	 * different equipdamages in tran and unit 
	 * include merge Equip damage task (Task apply container damages at YCS)
	 */ 
	public void testApplyYardInspTaskTranDmgDiffUnit() throws BizViolation {
		// Generated IDs again, with purge and cancel first.
		String CTR_ID                 = ArgoTestUtil.getUniqueId("YIIU", 7);
		String TRUCK_ID               = ArgoTestUtil.getUniqueId("TK", 5);
		final String TRUCKING_CMP     = "ACME";
		purgeUnit(CTR_ID);
		cancelTransaction(CTR_ID, TranSubTypeEnum.DI);

		createTruck(TRUCK_ID);
		createContainer(CTR_ID);
   
		// Make Unit 
		startHibernateAtYard1111();
		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
		assertNotNull(truckingCompany);   

		Container ctr = Container.findContainer(CTR_ID);
		assertNotNull(ctr);

		endHibernate();
		// create unit and get it
		createImportUnitInYard(ctr.getEqIdFull());

		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(getCpx11(), ctr);
		assertNotNull(unit);
		Long unitGkey = unit.getUnitGkey();

		// A tran-only damage type and component, distinct from the UNITDMG and UNITEQCOMP pair
		// added to the unit later.
		EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("TRANDMG", "TRANDMG", EquipClassEnum.CONTAINER);
		EqComponent component = EqComponent.findOrCreateEqComponent("TRAN", "TRANEQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(damageType);
		assertNotNull(component);

		// One MINOR item built from primary keys, usable after the session ends.
		ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
		trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageType.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY,EqDamageSeverityEnum.MINOR);
		ValueHolder[] ctrdmgvh = {trandmgvao};  
		endHibernate();

		TestTruckVisitHandler tv01 = getTestTruckVisitDetails();
		tv01.setTruckId(TRUCK_ID)
			 .setTruckingCompany(truckingCompany.getBzuGkey())
			 .setNextStageId("office")
			 .createTruckVisit();
		Long truckVisitGkey = tv01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		//Generate DI Tran transaction
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		diTran.excludeTask("RejectDriverNotProvided").excludeTask("RejectDriverUnknown");

		diTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DI)
				.setContainerAssigned(CTR_ID)
				.setNotes("QACTR#"+CTR_ID)
				.submitTransaction();

		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();
		// Office stage is expected to end OK with no damages supplied yet.
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
		endHibernate();
 
		// Change seals and equip damages of existing unit
		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		// A unit-only damage type and component, so the tran item and the unit item share neither.
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("UNITDMG", "UNITDMG", EquipClassEnum.CONTAINER);
		EqComponent eqComp = EqComponent.findOrCreateEqComponent("UNIT", "UNITEQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(eqComp);
		// inspection seals at Unit
		unit.updateSeals("IS1","IS2","IS3","IS4" );
		// One MINOR item on the unit, plus the inspection seals.
		unit.addDamageItem(unit.getPrimaryEq(), dmgType, eqComp, EqDamageSeverityEnum.MINOR, null, null);
		endHibernate();
		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());

		// One damage item on the unit's record.
		UnitEquipDamages eqDamages = unit.getDamages(unit.getPrimaryEq());
		assertNotNull(eqDamages);
		 Long eqDamagesGkey = eqDamages.getDmgsGkey();
		assertEquals(1, eqDamages.getDmgsItems().size());
		endHibernate();


		diTran.proceedToCallup();
		diTran = getTestDITruckTransactionCallup(tranGkey);
		// Callup runs without ApplyYardInspectionToTran.
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
		String[][] params = { { "mergeRequiredWithEqDamages",  "yes" } };

		endHibernate();

		diTran.proceedToYard();
		// The tran damage item is attached to the handler returned for the yard stage.
		diTran = getTestDITruckTransactionYard(tranGkey).setDamages(ctrdmgvh);
		diTran.setTruckVisitDetails(truckVisitGkey);
		// Both tasks included, with the parameter pair on ApplyYardInspectionToTran.
		diTran.includeTask("ApplyContainerDamages").includeTaskWithParamValue("ApplyYardInspectionToTran", params);
		diTran.submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);

		// Expected COMPLETE, with the inspection seals on the tran.
		assertEquals("Transaction status not Complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
		assertEquals("IS1", tran.getTranSealNbr1());
		assertEquals("IS2", tran.getTranSealNbr2());
		assertEquals("IS3", tran.getTranSealNbr3());
		assertEquals("IS4", tran.getTranSealNbr4());

		UnitEquipDamages tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());
		// One tran item plus one unit item, with different type and component, are expected to
		// give 2 items on the tran.
		assertEquals(2, tranDamages.getDmgsItems().size());
 
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());

		UnitEquipDamages unitDamages = unit.getUnitDamages();
		assertNotNull(unitDamages);
		assertNotNull(unitDamages.getDmgsItems());
		// The unit ends with the same 2 items.
		assertEquals(2, unitDamages.getDmgsItems().size());
		
		endHibernate();
	}
	 
	/**
	 * Create tran when Unit exists 
	 * changed  equipdamage in  both tran and unit 
	 * include merge Equip damage task (Task apply container damages at YCS)
	 */ 
	public void testApplyYardInspTaskMergeDmgsOfTranWithUnit() throws BizViolation {
		// Generated IDs, with purge and cancel first.
		String CTR_ID                 = ArgoTestUtil.getUniqueId("ITIU", 7);
		String TRUCK_ID               = ArgoTestUtil.getUniqueId("TK", 5);
		final String TRUCKING_CMP     = "ACME";
		final String GRADE_ID       ="GEN_TESTING";
		purgeUnit(CTR_ID);
		cancelTransaction(CTR_ID, TranSubTypeEnum.DI);

		createTruck(TRUCK_ID);
		createContainer(CTR_ID);
		 
		// Make Unit 
		startHibernateAtYard1111();
		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
		assertNotNull(truckingCompany);
		Container ctr = Container.findContainer(CTR_ID);
		assertNotNull(ctr);  
		endHibernate();
		// create unit and get it
		createImportUnitInYard(ctr.getEqIdFull());

		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(getCpx11(), ctr);
		assertNotNull(unit);
		Long unitGkey = unit.getUnitGkey();

		// Three pairs: TRANDMG1/TRAN1 and TRANDMG2/TRAN2 appear only in the tran list, and
		// UNITDMG/UNIT is also added to the unit.
		EquipDamageType damageType1 = EquipDamageType.findOrCreateEquipDamageType("TRANDMG1", "TRANDMG1", EquipClassEnum.CONTAINER);
		EqComponent component1 = EqComponent.findOrCreateEqComponent("TRAN1", "TRANEQCOMP1", EquipClassEnum.CONTAINER);
		EquipDamageType damageType2 = EquipDamageType.findOrCreateEquipDamageType("TRANDMG2", "TRANDMG2", EquipClassEnum.CONTAINER);
		EqComponent component2 = EqComponent.findOrCreateEqComponent("TRAN2", "TRANEQCOMP2", EquipClassEnum.CONTAINER);
		EquipDamageType damageType3 = EquipDamageType.findOrCreateEquipDamageType("UNITDMG", "UNITDMG", EquipClassEnum.CONTAINER);
		EqComponent component3 = EqComponent.findOrCreateEqComponent("UNIT", "UNITEQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(damageType1);
		assertNotNull(component1);
		assertNotNull(damageType2);
		assertNotNull(component2);
		assertNotNull(damageType3);
		assertNotNull(component3);


		// TRANDMG1 on TRAN1 at MINOR, exactly the same as the unit's second damage item added
		// below.
		ValueObject trandmgvao1 = new ValueObject("UnitEquipDamageItem");
		trandmgvao1.setFieldValue(InventoryField.DMGITEM_TYPE, damageType1.getPrimaryKey());
		trandmgvao1.setFieldValue(InventoryField.DMGITEM_COMPONENT, component1.getPrimaryKey());
		trandmgvao1.setFieldValue(InventoryField.DMGITEM_SEVERITY,EqDamageSeverityEnum.MINOR);

		// TRANDMG2 on TRAN2 at MINOR, present only in the tran list.
		ValueObject trandmgvao2 = new ValueObject("UnitEquipDamageItem");
		trandmgvao2.setFieldValue(InventoryField.DMGITEM_TYPE, damageType2.getPrimaryKey());
		trandmgvao2.setFieldValue(InventoryField.DMGITEM_COMPONENT, component2.getPrimaryKey());

		trandmgvao2.setFieldValue(InventoryField.DMGITEM_SEVERITY,EqDamageSeverityEnum.MINOR);


		// UNITDMG on UNIT at MAJOR, while the unit holds the same pair at MINOR.
		ValueObject trandmgvao3 = new ValueObject("UnitEquipDamageItem");
		trandmgvao3.setFieldValue(InventoryField.DMGITEM_TYPE, damageType3.getPrimaryKey());
		trandmgvao3.setFieldValue(InventoryField.DMGITEM_COMPONENT, component3.getPrimaryKey());
		trandmgvao3.setFieldValue(InventoryField.DMGITEM_SEVERITY,EqDamageSeverityEnum.MAJOR);


		// Three tran items, attached at the yard stage.
		ValueHolder[] ctrdmgvh = {trandmgvao1,trandmgvao2,trandmgvao3	};
		endHibernate();


		TestTruckVisitHandler tv01 = getTestTruckVisitDetails();
		tv01.setTruckId(TRUCK_ID)
			 .setTruckingCompany(truckingCompany.getBzuGkey())
			 .setNextStageId("office")
			 .createTruckVisit();
		Long truckVisitGkey = tv01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		//Generate DI Tran transaction
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		diTran.excludeTask("RejectDriverNotProvided").excludeTask("RejectDriverUnknown");

		diTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DI)
				.setContainerAssigned(CTR_ID)
				.setNotes("QACTR#"+CTR_ID)
				.submitTransaction();

		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		// Office stage is expected to end OK with no damages supplied yet.
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());                    
		endHibernate();
		 
		// Change seals and equip damages of existing unit
		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		// The unit items reuse the UNITDMG/UNIT and TRANDMG1/TRAN1 pairs, so both overlap with the
		// tran list.
		EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType("UNITDMG", "UNITDMG", EquipClassEnum.CONTAINER);
		EqComponent eqComp1 = EqComponent.findOrCreateEqComponent("UNIT", "UNITEQCOMP", EquipClassEnum.CONTAINER);
        EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType("TRANDMG1", "TRANDMG1", EquipClassEnum.CONTAINER);
		EqComponent eqComp2 = EqComponent.findOrCreateEqComponent("TRAN1", "TRANEQCOMP1", EquipClassEnum.CONTAINER);
		assertNotNull(dmgType1);
		assertNotNull(eqComp1);
		assertNotNull(dmgType2);
		assertNotNull(eqComp2);
		// inspection seals at Unit
		unit.updateSeals("IS1","IS2","IS3","IS4" );
		// Two MINOR items on the unit, along with the inspection seals.
		unit.addDamageItem(unit.getPrimaryEq(), dmgType1, eqComp1, EqDamageSeverityEnum.MINOR, null, null);
        unit.addDamageItem(unit.getPrimaryEq(), dmgType2, eqComp2, EqDamageSeverityEnum.MINOR, null, null);

		endHibernate();
		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());

		UnitEquipDamages eqDamages = unit.getDamages(unit.getPrimaryEq());
		assertNotNull(eqDamages); 
		// The unit now has 2 damage items.
		assertEquals(2, eqDamages.getDmgsItems().size());
		endHibernate();


		diTran.proceedToCallup();
		diTran = getTestDITruckTransactionCallup(tranGkey);
		// Callup runs without ApplyYardInspectionToTran.
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
		String[][] params = { { "mergeRequiredWithEqDamages",  "yes" } };
		endHibernate();

		diTran.proceedToYard();
		diTran = getTestDITruckTransactionYard(tranGkey);
		diTran.setTruckVisitDetails(truckVisitGkey).setDamages(ctrdmgvh);
		// Both tasks included, with the parameter pair on ApplyYardInspectionToTran.
		diTran.includeTask("ApplyContainerDamages").includeTaskWithParamValue("ApplyYardInspectionToTran", params);
		diTran.submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);

		// Expected COMPLETE, with the inspection seals on the tran.
		assertEquals("Transaction status not Complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
		assertEquals("IS1", tran.getTranSealNbr1());
		assertEquals("IS2", tran.getTranSealNbr2());
		assertEquals("IS3", tran.getTranSealNbr3());
		assertEquals("IS4", tran.getTranSealNbr4());

		UnitEquipDamages tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());
		// 3 tran items plus 2 unit items are 5, yet 4 are expected, so the merge collapses one
		// overlap. TRANDMG1 on TRAN1 at MINOR is identical in both lists; UNITDMG on UNIT differs
		// in severity.
		assertEquals(4, tranDamages.getDmgsItems().size());
 
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());

		UnitEquipDamages unitDamages = unit.getUnitDamages();
		assertNotNull(unitDamages);
		assertNotNull(unitDamages.getDmgsItems());
		// The unit ends with the same 4 items as the tran.
		assertEquals(4, unitDamages.getDmgsItems().size());
		
		endHibernate();
	}

	/**
	 * Create tran with equipdamage when Unit exists 
	 * changed  equipdamage in unit afterwards
	 * include apply container damages and yard inspection tasks without the merge parameter
	 */ 
	public void testApplyYardInspTaskWithUnitDamagesWithOutParam() throws BizViolation {
		// Generated IDs, with purge and cancel first.
		String CTR_ID                 = ArgoTestUtil.getUniqueId("IYIU", 7);
		String TRUCK_ID               = ArgoTestUtil.getUniqueId("TK", 5);
		final String TRUCKING_CMP     = "ACME";
		final String GRADE_ID       ="GEN_TESTING";
		purgeUnit(CTR_ID); 
		cancelTransaction(CTR_ID, TranSubTypeEnum.DI);

		createTruck(TRUCK_ID);
		createContainer(CTR_ID);
		  
		// Make Unit 
		startHibernateAtYard1111();
		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
		assertNotNull(truckingCompany);
		Container ctr = Container.findContainer(CTR_ID);
		assertNotNull(ctr); 
		endHibernate();
		// create unit and get it
		createImportUnitInYard(ctr.getEqIdFull());

		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(getCpx11(), ctr);
		assertNotNull(unit);
		Long unitGkey = unit.getUnitGkey();

		EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("TRANDMG", "TRANDMG", EquipClassEnum.CONTAINER);
		EqComponent component = EqComponent.findOrCreateEqComponent("TRAN", "TRANEQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(damageType);
		assertNotNull(component);

		// One MINOR tran damage item, TRANDMG on TRANEQCOMP, built from primary keys.
		ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
		trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageType.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY,EqDamageSeverityEnum.MINOR);
		ValueHolder[] ctrdmgvh = {trandmgvao};
		endHibernate();

		TestTruckVisitHandler tv01 = getTestTruckVisitDetails();
		tv01.setTruckId(TRUCK_ID)
			 .setTruckingCompany(truckingCompany.getBzuGkey())
			 .setNextStageId("office")
			 .createTruckVisit();
		Long truckVisitGkey = tv01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		//Generate DI Tran transaction
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		diTran.excludeTask("RejectDriverNotProvided").excludeTask("RejectDriverUnknown");

		// The damage item is attached at the office stage this time, not at yard.
		diTran.setTruckVisitDetails(truckVisitGkey)
				.setTranSubType(TranSubTypeEnum.DI)
				.setContainerAssigned(CTR_ID)
				.setNotes("QACTR#"+CTR_ID)
				.setDamages(ctrdmgvh)
				.submitTransaction();

		Long tranGkey = diTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

		UnitEquipDamages tranDamages = tran.getTranCtrDmg();
		// So the office tran already has a damages record.
		assertNotNull(tranDamages);
		endHibernate();
 
		// Change seals and equip damages of existing unit
		startHibernateAtYard1111();
		// The unit gets the inspection seals and one MINOR UNITDMG item after the tran exists.
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("UNITDMG", "UNITDMG", EquipClassEnum.CONTAINER);
		EqComponent eqComp = EqComponent.findOrCreateEqComponent("UNIT", "UNITEQCOMP", EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(eqComp);
		// inspection seals at Unit
		unit.updateSeals("IS1","IS2","IS3","IS4" );
		unit.addDamageItem(unit.getPrimaryEq(), dmgType, eqComp, EqDamageSeverityEnum.MINOR, null, null);
		endHibernate();

		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());
		// One item on the unit's record.
		UnitEquipDamages eqDamages = unit.getDamages(unit.getPrimaryEq());
		assertNotNull(eqDamages);
		 assertEquals(1, eqDamages.getDmgsItems().size());
		endHibernate();


		diTran.proceedToCallup();
		diTran = getTestDITruckTransactionCallup(tranGkey);
		// Callup runs without ApplyYardInspectionToTran.
		diTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);
		assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());

		endHibernate();

		diTran.proceedToYard();
		diTran = getTestDITruckTransactionYard(tranGkey);
		diTran.setTruckVisitDetails(truckVisitGkey);
		// Both tasks are included, but ApplyYardInspectionToTran gets no
		// mergeRequiredWithEqDamages pair.
		diTran.includeTask("ApplyContainerDamages").includeTask("ApplyYardInspectionToTran");
		diTran.submitTransaction();

		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

		assertNotNull(tran);

		// Expected COMPLETE, and the inspection seals still reach the tran without the parameter.
		assertEquals("Transaction status not Complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
		assertEquals("IS1", tran.getTranSealNbr1());
		assertEquals("IS2", tran.getTranSealNbr2());
		assertEquals("IS3", tran.getTranSealNbr3());
		assertEquals("IS4", tran.getTranSealNbr4());

		tranDamages = tran.getTranCtrDmg();
		assertNotNull(tranDamages);
		assertNotNull(tranDamages.getDmgsItems());
		// Without the parameter the tran ends with 1 item, against 2 in
		// testApplyYardInspTaskTranDmgDiffUnit, where the same two damage pairs were used with the
		// parameter.
		assertEquals(1, tranDamages.getDmgsItems().size());
		 

		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		assertEquals("IS1", unit.getUnitSealNbr1());
		assertEquals("IS2", unit.getUnitSealNbr2());
		assertEquals("IS3", unit.getUnitSealNbr3());
		assertEquals("IS4", unit.getUnitSealNbr4());
		UnitEquipDamages unitDamages = unit.getUnitDamages();
		assertNotNull(unitDamages);
		assertNotNull(unitDamages.getDmgsItems());
		// The unit also ends with a single damage item.
		assertEquals(1, unitDamages.getDmgsItems().size());
		 
		endHibernate();
	}
}
