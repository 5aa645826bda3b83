package com.talbero.road.business;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.RejectContainerNotImport;
import com.talbero.road.business.adaptor.container.RejectContainerNotImportAndNotDrayOff;
import com.talbero.road.business.adaptor.container.RejectContainerOverTerminalWeight;
import com.talbero.road.business.adaptor.container.RejectContainerOverWeightFull;
import com.talbero.road.business.adaptor.container.RejectContainerSeal1Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal2Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal3Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal4Required;
import com.talbero.road.business.adaptor.container.RejectContainerSubstitution;
import com.talbero.road.business.adaptor.container.RejectReeferDetailsNotRequired;
import com.talbero.road.business.adaptor.container.RejectReleaseNbrUnknown;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Each test builds its own data at yard 1111: gate MG, a trucking company and truck visit NBR45.
 * It runs one gate task against a TransactionAndVisitHolder and then checks whether the message
 * collector holds that task's property key.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	
	/**
	 * One holder is reused for every case, so each step sets the transaction fields it relies on.
	 * Freight kind stays FCL from the third case on.
	 */
	public void testRejectContainerOverWeightFull() throws BizViolation {
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		String newCtrId = "MSN4444444";
		Container.findOrCreateContainer(newCtrId, "2200", DataSourceEnum.TESTING);
		Double grossWt1 = 1900d;
		Double safeWt1 = 10000d;
		Double grossWt2 = 11000d;
		Double safeWt2 = 10000d;


		TransactionAndVisitHolder dao = createGateDao(gt,tvds);

		dao.getTran().setTranCtrNbr(newCtrId);
		dao.getTran().setTranCtrGrossWeight(grossWt1); // 1900
		dao.getTran().setTranCtrSafeWeight(safeWt1); // 10000
		// Freight kind is not set yet, and gross 1900 is well under safe 10000, so no overweight
		// message is expected.
		new RejectContainerOverWeightFull().execute(dao);
		assertFalse("RejectContainerOverWeightFull should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_CONTAINER_OVERWEIGHT));

		// Test with MTY container (should not throw an error even if over weight
		dao.getTran().setTranCtrNbr(newCtrId);
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranCtrGrossWeight(grossWt2); // 11000
		dao.getTran().setTranCtrSafeWeight(safeWt1); // 10000
		// Empty containers are exempt: 11000 gross over 10000 safe must still not raise the full
		// overweight message.
		new RejectContainerOverWeightFull().execute(dao);
		assertFalse("RejectContainerOverWeightFull should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_CONTAINER_OVERWEIGHT));

		// Test with FCL container with no tolerance
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranCtrGrossWeight(grossWt2);
		dao.getTran().setTranCtrSafeWeight(safeWt2);
		// FCL, 11000 gross against 10000 safe, with no tolerance key put yet: 1000 kg over, so the
		// message is expected.
		new RejectContainerOverWeightFull().execute(dao);
		assertTrue("RejectContainerOverWeightFull should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_CONTAINER_OVERWEIGHT));

		dao.getTran().setTranCtrNbr(newCtrId);
		// From here the check is the tolerance message, a different key than above. A null
		// toleranceKg with 1900 against 10000 must not raise it.
		dao.put("toleranceKg", null);
		dao.getTran().setTranCtrGrossWeight(grossWt1);
		dao.getTran().setTranCtrSafeWeight(safeWt1);
		new RejectContainerOverWeightFull().execute(dao);
		assertFalse("RejectContainerUnderWeight should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_GROSS_WEIGHT_EXCEEDS_SAFE_WT_TOLERANCE));

		// Test with proper tolerance set
		String toleranceWt = "1000";
		// Tolerance is passed as a string. Gross 1900 is under safe 10000 before any tolerance
		// applies, so no message.
		dao.put("toleranceKg", toleranceWt);
		new RejectContainerOverWeightFull().execute(dao);
		assertFalse("RejectContainerUnderWeight should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_GROSS_WEIGHT_EXCEEDS_SAFE_WT_TOLERANCE));

		// Test with over weight
		toleranceWt = "100";
		// 11000 - 10000 = 1000 kg over safe weight, which is more than the 100 kg tolerance, so
		// the message is expected.
		dao.put("toleranceKg", toleranceWt);
		dao.getTran().setTranCtrGrossWeight(grossWt2);
		dao.getTran().setTranCtrSafeWeight(safeWt2);
		new RejectContainerOverWeightFull().execute(dao);
		assertTrue("RejectContainerUnderWeight should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FULL_GROSS_WEIGHT_EXCEEDS_SAFE_WT_TOLERANCE));
		endHibernate();
	}

	/**
	 * For each of the four seals: MTY with the seal filled gives no message, then FCL with that
	 * seal null raises its own seal-required key. Freight kind is set back to MTY before each
	 * seal.
	 */
	public void testRejectContainerSealRequired() {
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		TransactionAndVisitHolder dao = createGateDao(gt,tvds);

		String sealNbr1 = "Seal111";
		String sealNbr2 = "Seal222";
		String sealNbr3 = "Seal333";
		String sealNbr4 = "Seal444";

		// RejectContainerSeal1Required
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranSealNbr1(sealNbr1);
		new RejectContainerSeal1Required().execute(dao);
		assertFalse("RejectContainerSeal1Required should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_1_REQUIRED));

		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranSealNbr1(null);
		new RejectContainerSeal1Required().execute(dao);
		assertTrue("RejectContainerSeal1Required should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_1_REQUIRED));


		// RejectContainerSeal2Required
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranSealNbr2(sealNbr2);
		new RejectContainerSeal2Required().execute(dao);
		assertFalse("RejectContainerSeal2Required should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_2_REQUIRED));

		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranSealNbr2(null);
		new RejectContainerSeal2Required().execute(dao);
		assertTrue("RejectContainerSeal2Required should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_2_REQUIRED));

		// RejectContainerSeal3Required
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranSealNbr3(sealNbr3);
		new RejectContainerSeal3Required().execute(dao);
		assertFalse("RejectContainerSeal3Required should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_3_REQUIRED));

		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranSealNbr3(null);
		new RejectContainerSeal3Required().execute(dao);
		assertTrue("RejectContainerSeal3Required should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_3_REQUIRED));

		// RejectContainerSeal4Required
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.getTran().setTranSealNbr4(sealNbr4);
		new RejectContainerSeal4Required().execute(dao);
		assertFalse("RejectContainerSeal4Required should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_4_REQUIRED));

		dao.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		dao.getTran().setTranSealNbr4(null);
		new RejectContainerSeal4Required().execute(dao);
		assertTrue("RejectContainerSeal4Required should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SEAL_4_REQUIRED));
	endHibernate();
	}


	// RejectContainerOverTerminalWeight
	public void testRejectContainerOverTerminalWeight() throws BizViolation{
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		TransactionAndVisitHolder inHolder = createGateDao(gt,tvds);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		String newCtrId = "MSEN7272727";
		Double grossWt1 = 2000d;
		String terminalWt = "8000";
		Double grossWt2 = 7000d;

		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// Create a preadvised export unit for this test
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt1);

			inHolder.getTran().setTranUnit(ufv.getUfvUnit());
			// With the transaction gross weight cleared, the unit's 2000 kg is the weight on hand.
			// It is under the 8000 limit.
			inHolder.getTran().setTranCtrGrossWeight(null);
			// The terminal limit is read from the holder under "maxTerminalWeight" and is given as
			// a string.
			inHolder.put("maxTerminalWeight", terminalWt);
			new RejectContainerOverTerminalWeight().execute(inHolder);
			assertFalse("RejectContainerOverTerminalWeight should not fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT));

			// Now only the transaction carries a weight: 7000 kg, still under 8000.
			inHolder.getTran().setTranUnit(null);
			inHolder.getTran().setTranCtrGrossWeight(grossWt2);
			new RejectContainerOverTerminalWeight().execute(inHolder);
			assertFalse("RejectContainerOverTerminalWeight should not fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT));
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectContainerOverBookingWeightTolerance Failed",inBizViolation);
		}

		try {
			terminalWt = "1500"; //here the terminal weight is set below both grossweight set in transaction point(unitwt) ...grossWt2 from the above test is reused in this test
			// 2000 kg is over the new 1500 limit, both as the unit weight and as the transaction
			// weight below.
			grossWt2 = 2000d;

			if (ufv != null) {
				ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt2);
			}
			inHolder.getTran().setTranUnit(ufv.getUfvUnit());
			inHolder.getTran().setTranCtrGrossWeight(null);
			inHolder.put("maxTerminalWeight", terminalWt);
			new RejectContainerOverTerminalWeight().execute(inHolder);
			assertTrue("RejectContainerOverTerminalWeight should fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT));

			inHolder.getTran().setTranUnit(null);
			inHolder.getTran().setTranCtrGrossWeight(grossWt2);
			new RejectContainerOverTerminalWeight().execute(inHolder);
			// Same 2000 against 1500, but taken from the transaction with no unit attached.
			assertTrue("RejectContainerOverTerminalWeight should fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT));

		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectContainerOverBookingWeightTolerance Failed",inBizViolation);
		}
		//cleaning the ufv at last of the test..flagging assertNotNull up here to be able to use proper synax to purge unit. It won't be getting here is ufv isnull anyway :)
		assertNotNull("UnitFacilityVisit not created ", ufv);
		um.purgeUnit(ufv.getUfvUnit());
		endHibernate();
	}

	/**
	 * Entered and assigned numbers equal gives no message. Entered MSN5555555 against assigned
	 * MSN6666666 raises GATE__CTR_UNMATCHED.
	 */
	public void testRejectContainerSubstitution() {
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		TransactionAndVisitHolder inHolder = createGateDao(gt,tvds);

		String ctrId1 = "MSN5555555";
		String ctrId2 = "MSN6666666";

		// RejectContainerSubstitution
		inHolder.getTran().setTranCtrNbr(ctrId1);
		inHolder.getTran().setTranCtrNbrAssigned(ctrId1);
		new RejectContainerSubstitution().execute(inHolder);
		assertFalse("RejectContainerSubstitution should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_UNMATCHED));

		inHolder.getTran().setTranCtrNbr(ctrId1);
		inHolder.getTran().setTranCtrNbrAssigned(ctrId2);
		new RejectContainerSubstitution().execute(inHolder);
		assertTrue("RejectContainerSubstitution should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_UNMATCHED));
		endHibernate();
	}

	// RejectReeferDetailsNotRequired
	public void testRejectReeferDetailsNotRequired(){
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
     	TruckingCompany trkc = createTruckingCompany();
    	TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");

		Double tempReq = -18d;
		try {
			// Test with is temperature controlled also checked
			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			// The flag is set on the equip type record itself, not on the transaction, so the task
			// has to look the type up by the id set below.
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.TRUE);

			TransactionAndVisitHolder inHolder = createGateDao(gt,tvds);
			inHolder.getTran().setTranCtrTypeId("2200");
			new RejectReeferDetailsNotRequired().execute(inHolder);
			assertFalse("RejectReeferDetailsNotRequired should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__REJECT_REEFER_NOT_REQUIRED));
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectReeferDetailsNotRequired failed due to Exception ",inBizViolation);
		}

		try {
			// Test is temperature controlled not checked
			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.FALSE);

			// A new holder, so the second case does not start from the transaction of the first.
			TransactionAndVisitHolder iHolder = createGateDao(gt,tvds);
			iHolder.getTran().setTranCtrTypeId("2200");
			iHolder.getTran().setTranTempRequired(tempReq);

			// Temperature data on a type that is not temperature controlled
			new RejectReeferDetailsNotRequired().execute(iHolder);
			assertTrue("RejectReeferDetailsNotRequired should fail here  ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__REJECT_REEFER_NOT_REQUIRED));
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectReeferDetailsNotRequired failed due to Exception",inBizViolation);
		}
	endHibernate();		
	}

	/**
	 * No release with RLS_NBR1 is created here, so that number counts as unknown. The null case
	 * before it must pass.
	 */
	public void testRejectReleaseNbrUnknown() throws BizViolation{
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");
		TransactionAndVisitHolder inHolder = createGateDao(gt, tvds);
		String releaseNbr = "RLS_NBR1";

		// Test with release number null
		new RejectReleaseNbrUnknown().execute(inHolder);
		assertFalse("RejectReleaseNbrUnknown should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__INVALID_RELEASE_NBR));

		// Test with an unknown release number
		inHolder.getTran().setTranImportReleaseNbr(releaseNbr);
		new RejectReleaseNbrUnknown().execute(inHolder);
		assertTrue("RejectReleaseNbrUnknown should fail here ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__INVALID_RELEASE_NBR));
		endHibernate();
	}

	public void testRejectContainerNotImport() throws BizViolation{

		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdls = createTv(trkc,gt,"NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt,tvdls);

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		String newCtrId = "MSN111111";

		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// A yard-born unit with no extra details; its category is then forced per case.
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			// IMPORT category on a DI transaction must not raise the not-import message.
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			dao1.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());
			new RejectContainerNotImport().execute(dao1);
			assertFalse("RejectContainerNotImport should not fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC));
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectContainerNotImport failed due to Exception ",inBizViolation);
		}
		assertNotNull("UnitFacilityVisit not created ", ufv);
		// The same unit switched to EXPORT must raise it. This step is outside the try, so a
		// BizViolation here ends the test through the throws clause.
		ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
		dao1.getTran().setTranUnit(ufv.getUfvUnit());
		new RejectContainerNotImport().execute(dao1);
		assertTrue("RejectContainerNotImport should fail now", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC));

		//cleaning the ufv at last of the test..flagging assertNotNull up here to be abe to use proper synax to purge unit. It wont be getting here is ufv isnull anyway :)
		assertNotNull("UnitFacilityVisit not created ", ufv);
		// The unit is purged only after the last assertion passes.
		um.purgeUnit(ufv.getUfvUnit());
		endHibernate();
	}

	/**
	 * An EXPORT unit on DI fails the plain import check. The import-or-dray-off check passes when
	 * dray status is OFFSITE and raises its message when dray status is null.
	 */
	public void testRejectContainerNotImportAndNotDrayOff() throws BizViolation{
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdls = createTv(trkc,gt,"NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt,tvdls);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		String newCtrId = "SPLU111121";
		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);

			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
			dao1.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());
			new RejectContainerNotImport().execute(dao1);
			assertTrue("RejectContainerNotImport should fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC));

			// Dray status OFFSITE is what lets a non-import unit through the second task.
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.OFFSITE);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());
			try {
				// A BizViolation from this task is caught and ignored; when it is thrown, the
				// assertion after it is skipped.
				new RejectContainerNotImportAndNotDrayOff().execute(dao1);
				assertFalse("RejectContainerNotImportAndNotDrayOff should not fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNIT__NOT_IMPORT_OR_DRAYOFF));
			}
			catch (BizViolation violation) {
			}

			// With dray status cleared, the unit is neither import nor dray-off.
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS, null);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());
			try {
				new RejectContainerNotImportAndNotDrayOff().execute(dao1);
				assertTrue("RejectContainerNotImportAndNotDrayOff should fail", RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNIT__NOT_IMPORT_OR_DRAYOFF));
			}
			catch (BizViolation violation) {
			}
		}
		catch (BizViolation inBizViolation) {
			failOnException("RejectContainerNotImport failed due to Exception ",inBizViolation);
		}
		finally {
			if (ufv != null) {
				um.purgeUnit(ufv.getUfvUnit());
			}
		}

		endHibernate();
	}
}
