package com.talbero.road.business;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.ApplyContainerSeals;
import com.talbero.road.business.adaptor.container.ApplyPhysicalDetails;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCoMatchesExamOrSeizedCargoCarrier;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCoNotMatchingDesignatedBondedCarrier;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyNotExamSiteCarrier;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyNotSeizedCargoCarrier;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	// ---------------------------------------------------------------------------------------

	public void testApplyContainerSeals() throws Exception {
		// Every test follows the same sequence: clean up, start a session at yard 1111, then build
		// the gate, trucking company and truck visit fixtures against that session.
		cleanUpData();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		yard = ContextHelper.getThreadYard();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		try {
			Container ctr = findOrCreateTestContainer("RATU23410912", "2200");
			// The unit is preadvised as an empty storage unit with the generic truck visit as both
			// inbound and outbound carrier. It exists before the gate transaction refers to it.
			UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(), ctr.getEqEquipType(),
					UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, getTestLineOp1(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING,
					null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment ue = unit.getUnitPrimaryUe();
			// The adaptor sees only what is set on this transaction, so subtype, stage, container
			// and unit are filled in by hand before execute.
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranSealNbr1("SEAL1");
			iHolder.getTran().setTranSealNbr2("SEAL2");
			iHolder.getTran().setTranSealNbr3("SEAL3");
			iHolder.getTran().setTranSealNbr4("SEAL4");
			// Without this flag set on the transaction, the assertion expecting the unit's sealed
			// flag to be TRUE has nothing to copy from.
			iHolder.getTran().setTranCtrIsSealed(true);
			// The seal numbers and sealed flag are checked on the same Unit instance handed to the
			// transaction above, not on a reloaded copy.
			new ApplyContainerSeals().execute(iHolder);
			assertEquals("Container seal-nbr-1 Not Updated", unit.getUnitSealNbr1(), "SEAL1");
			assertEquals("Container seal-nbr-2 Not Updated", unit.getUnitSealNbr2(), "SEAL2");
			assertEquals("Container seal-nbr-3 Not Updated", unit.getUnitSealNbr3(), "SEAL3");
			assertEquals("Container seal-nbr-4 Not Updated", unit.getUnitSealNbr4(), "SEAL4");
			assertEquals("Container is Sealed Flag Not Updated", unit.getUnitIsCtrSealed(), Boolean.TRUE);

		} catch (BizViolation inBizViolation) {
			// A BizViolation from any step is turned into a test failure carrying this message.
			failOnException("testApplyContainerSeals failed ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------

	public void testApplyPhysicalDetails() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		yard = ContextHelper.getThreadYard();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		EquipCondition eqcon = EquipCondition.findOrCreateEquipCondition("TEST_COND");
		EquipGrade eqgrade = EquipGrade.findOrCreateEquipGrade("TEST_GRADE");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		try {
			Container ctr = findOrCreateTestContainer("RATU23410912", "2200");
			UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(), ctr.getEqEquipType(),
					UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, getTestLineOp1(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING,
					null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment ue = unit.getUnitPrimaryUe();
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranCtrCondition(eqcon);
			iHolder.getTran().setTranEqGrade(eqgrade);
			iHolder.getTran().setTranTankRails(TankRailTypeEnum.BOTH);
			new ApplyPhysicalDetails().execute(iHolder);
			// Condition and grade are read back from the unit's primary equipment, while tank
			// rails are read from the container itself.
			assertEquals("Container condition Not Updated", iHolder.getTran().getTranCtrCondition(), ue.getUeConditionID());
			assertEquals("Equipment gradeId Not Updated", iHolder.getTran().getTranEqGrade(), ue.getUeGradeID());
			assertEquals("Container Rail configuration not Updated", iHolder.getTran().getTranTankRails(), ctr.getEqTankRails());

		} catch (BizViolation inBizViolation) {
			failOnException("testApplyPhysicalDetails failed ", inBizViolation);
		}

		try {
			// This is a second preadvised unit for the same container, this time IMPORT with a DM
			// transaction instead of STORAGE with RM.
			Container ctr = findOrCreateTestContainer("RATU23410912", "2200");
			UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(), ctr.getEqEquipType(),
					UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, getTestLineOp1(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING,
					null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment ue = unit.getUnitPrimaryUe();
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranCtrCondition(eqcon);
			iHolder.getTran().setTranEqGrade(eqgrade);
			// This pass uses the same container id with a different subtype, category and rail
			// type than the first pass. The rails assertion therefore only holds if BOTTOM
			// replaces the BOTH applied above.
			iHolder.getTran().setTranTankRails(TankRailTypeEnum.BOTTOM);
			new ApplyPhysicalDetails().execute(iHolder);
			assertEquals("Container condition Not Updated", iHolder.getTran().getTranCtrCondition(), ue.getUeConditionID());
			assertEquals("Equipment gradeId Not Updated", iHolder.getTran().getTranEqGrade(), ue.getUeGradeID());
			assertEquals("Container Rail configuration not Updated", iHolder.getTran().getTranTankRails(), ctr.getEqTankRails());

		} catch (BizViolation inBizViolation) {
			failOnException("testApplyPhysicalDetails failed ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------

	public void testApplyPhysicalDetailsOOGDetails() {
		cleanUpData();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		yard = ContextHelper.getThreadYard();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		UnitFacilityVisit ufv;
		Unit unit;
		UnitEquipment ue;
		TransactionAndVisitHolder iHolder;
		Container ctr;
		// A generated container id is used here rather than the fixed one from the tests above.
		String ctrId = getUniqueId("MSRD", 7);

		// The OOG values go onto the transaction as plain Longs, and the unit exposes them through
		// its ...Cm getters.
		Long oogBack = 10L;
		Long oogFront = 20L;
		Long oogLeft = 30L;
		Long oogRight = 40L;
		Long oogTop = 50L;
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		try {
			ctr = findOrCreateTestContainer(ctrId, "2200");
			// Unlike the preadvised units in the other tests, this unit is created already in the
			// S40_YARD transit state.
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			unit = ufv.getUfvUnit();
			ue = unit.getUnitPrimaryUe();
			iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranOogBack(oogBack);
			iHolder.getTran().setTranOogFront(oogFront);
			iHolder.getTran().setTranOogLeft(oogLeft);
			iHolder.getTran().setTranOogRight(oogRight);
			iHolder.getTran().setTranOogTop(oogTop);
			new ApplyPhysicalDetails().execute(iHolder);
			assertEquals("OOG Back not updated as expected", iHolder.getTran().getTranUnit().getUnitOogBackCm(), unit.getUnitOogBackCm());
			assertEquals("OOG Front not updated as expected", iHolder.getTran().getTranUnit().getUnitOogFrontCm(), unit.getUnitOogFrontCm());
			assertEquals("OOG Left not updated as expected", iHolder.getTran().getTranUnit().getUnitOogLeftCm(), unit.getUnitOogLeftCm());
			assertEquals("OOG Right not updated as expected", iHolder.getTran().getTranUnit().getUnitOogRightCm(), unit.getUnitOogRightCm());
			assertEquals("OOG Top not updated as expected", iHolder.getTran().getTranUnit().getUnitOogTopCm(), unit.getUnitOogTopCm());
		} catch (BizViolation inBizViolation) {
			failOnException("testApplyPhysicalDetails failed ", inBizViolation);
		}

		try {
			// The second pass gets its own container id and unit rather than reusing the one that
			// already holds OOG values.
			ctrId = getUniqueId("MSRD", 9);
			ctr = findOrCreateTestContainer(ctrId, "2200");
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			unit = ufv.getUfvUnit();
			ue = unit.getUnitPrimaryUe();
			iHolder = createGateDao(gt, tvds);
			// Same OOG values as the first pass, but with a DI transaction instead of DM.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DI);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranOogBack(oogBack);
			iHolder.getTran().setTranOogFront(oogFront);
			iHolder.getTran().setTranOogLeft(oogLeft);
			iHolder.getTran().setTranOogRight(oogRight);
			iHolder.getTran().setTranOogTop(oogTop);
			new ApplyPhysicalDetails().execute(iHolder);
			assertEquals("OOG Back not updated as expected", iHolder.getTran().getTranUnit().getUnitOogBackCm(), unit.getUnitOogBackCm());
			assertEquals("OOG Front not updated as expected", iHolder.getTran().getTranUnit().getUnitOogFrontCm(), unit.getUnitOogFrontCm());
			assertEquals("OOG Left not updated as expected", iHolder.getTran().getTranUnit().getUnitOogLeftCm(), unit.getUnitOogLeftCm());
			assertEquals("OOG Right not updated as expected", iHolder.getTran().getTranUnit().getUnitOogRightCm(), unit.getUnitOogRightCm());
			assertEquals("OOG Top not updated as expected", iHolder.getTran().getTranUnit().getUnitOogTopCm(), unit.getUnitOogTopCm());

		} catch (BizViolation inBizViolation) {
			failOnException("testApplyPhysicalDetails failed ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------

	public void testExamAndSeizedCargoTasks() {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt, tvdls);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		Unit unit;
		String newCtrId = "IMRN111111";
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// IMRN111111 is a fixed id, so a unit left attached to it by an earlier run is purged
			// first. createYardBornUnit then starts from a unit with no exam, inbond or routing
			// trucking company set.
			unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);
			if (unit != null) {
				um.purgeUnit(unit);
			}

			// A yard-born unit is created directly at the thread facility, and its category is
			// then forced to IMPORT.
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			unit = ufv.getUfvUnit();
			// The first block runs before any exam, inbond or carrier flags are set, so all three
			// adaptors are expected to add nothing.
			dao1.getTran().setTranUnit(ufv.getUfvUnit());

			//------------------------------------------------------------------
			// Unit is not marked for exam
			// therefore execution of all 3 adaptors should have no effect
			//------------------------------------------------------------------
			new RejectTruckingCompanyNotExamSiteCarrier().execute(dao1);
			// The adaptors report by adding message keys to RoadBizUtil's message collector, and
			// each check reads that collector. Nothing in this test clears it, so every
			// assertFalse on a key runs before the first step expected to add that key. Moving a
			// failing block ahead of a passing one could leave its key behind and break a later
			// assertFalse.
			assertFalse("RejectTruckingCompanyNotExamSiteCarrier should not fail because unit not marked for exam",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_EXAMSITE_CARRIER)
			);

			new RejectTruckingCompanyNotSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCompanyNotSeizedCargoCarrier should not fail because unit not being Seized",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_SEIZED_CARGO_CARRIER)
			);

			new RejectTruckingCoMatchesExamOrSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCoMatchesExamOrSeizedCargoCarrier should not fail because unit not being Seized",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			//------------------------------------------------------------------
			// Unit is marked for exam
			// Trkc is exam site / seized cargo carrier
			// Unit has no routing Trkc yet - should not fail
			//------------------------------------------------------------------
			unit.updateExam(ExamEnum.OFFSITE);
			// The second block sets both exam (OFFSITE) and inbond state and flags the trucking
			// company as both an exam-site and a seized-cargo carrier. No routing trucking company
			// is set yet, so no check should report.
			unit.updateInbond(InbondEnum.INBOND);
			trkc.setFieldValue(RoadField.TRKC_IS_EXAM_SITE_CARRIER, Boolean.TRUE);
			trkc.setFieldValue(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.TRUE);
			dao1.getTran().setTranUnit(unit);
			// The trucking company is placed on the transaction explicitly from here on, after its
			// flags have been changed.
			dao1.getTran().setTranTruckingCompany(trkc);

			new RejectTruckingCompanyNotExamSiteCarrier().execute(dao1);
			assertFalse("RejectTruckingCompanyNotExamSiteCarrier should NOT fail: unit marked for exam and Trkc exam carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_EXAMSITE_CARRIER)
			);

			new RejectTruckingCompanyNotSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCompanyNotSeizedCargoCarrier should NOT fail: unit being Seized and Trkc seized cargo carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_SEIZED_CARGO_CARRIER)
			);

			new RejectTruckingCoMatchesExamOrSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCoMatchesExamOrSeizedCargoCarrier should NOT fail: unit being Seized and Trkc Seized Cargo/exam carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			// The unit has no designated bonded trucking company at this point, so this check is
			// expected to add nothing.
			new RejectTruckingCoNotMatchingDesignatedBondedCarrier().execute(dao1);
			assertFalse("RejectTruckingCoNotMatchingDesignatedBondedCarrier should NOT fail:unit Seized but no designated Bonded Trkc spefified",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			//------------------------------------------------------------------
			// Unit is marked for exam
			// Trkc is NOT exam site / seized cargo carrier
			// Unit routing Trkc is set to the Tran Trkc
			//------------------------------------------------------------------
			unit.setUnitRtgTruckingCompany(trkc);
			trkc.setFieldValue(RoadField.TRKC_IS_EXAM_SITE_CARRIER, Boolean.FALSE);
			trkc.setFieldValue(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.FALSE);
			dao1.getTran().setTranUnit(unit);
			dao1.getTran().setTranTruckingCompany(trkc);

			new RejectTruckingCompanyNotExamSiteCarrier().execute(dao1);
			assertTrue("RejectTruckingCompanyNotExamSiteCarrier should fail: unit marked for exam and Trkc is NOT exam carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_EXAMSITE_CARRIER)
			);

			new RejectTruckingCompanyNotSeizedCargoCarrier().execute(dao1);
			assertTrue("RejectTruckingCompanyNotSeizedCargoCarrier should not fail: unit being Seized and Trkc is NOT seized cargo carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_NOT_SEIZED_CARGO_CARRIER)
			);

			new RejectTruckingCoMatchesExamOrSeizedCargoCarrier().execute(dao1);
			assertFalse("RejectTruckingCoMatchesExamOrSeizedCargoCarrier should not fail: unit has Trkc but Tran Trkc NOT exam/seized Cargo carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			//------------------------------------------------------------------
			// Unit is marked for exam and has a routing Trkc
			// Tran Trkc is seized cargo carrier - should fail
			//------------------------------------------------------------------

			trkc.setFieldValue(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.TRUE);
			dao1.getTran().setTranTruckingCompany(trkc);

			new RejectTruckingCoMatchesExamOrSeizedCargoCarrier().execute(dao1);
			assertTrue("RejectTruckingCoMatchesExamOrSeizedCargoCarrier should fail: unit has Trkc and Tran Trkc is exam/seized Cargo carrier",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED)
			);

			//------------------------------------------------------------------
			// Unit is seized and has a designated Bonded Trkc
			// Tran Trkc is different from designated Bonded Trkc - should fail
			//------------------------------------------------------------------

			TruckingCompany trkcBonded = TruckingCompany.findOrCreateTruckingCompany("ACVB");
			trkcBonded.setFieldValue(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.TRUE);
			trkcBonded.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
			unit.setFieldValue(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, trkcBonded);
			dao1.getTran().setTranUnit(unit);

			new RejectTruckingCoNotMatchingDesignatedBondedCarrier().execute(dao1);
			assertTrue("RejectTruckingCoNotMatchingDesignatedBondedCarrier should fail:unit Seized, designated Bonded Trkc does not match gate trkc",
					RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRKC_MUST_MATCH_BONDED_TRKC)
			);

		} catch (BizViolation inBizViolation) {
			failOnException("RejectContainerNotImport failed due to Exception ", inBizViolation);
		}
		endHibernate();
	}

	// ---------------------------------------------------------------------------------------

}
