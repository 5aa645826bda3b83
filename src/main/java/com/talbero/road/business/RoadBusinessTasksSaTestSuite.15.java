package com.talbero.road.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.chassis.RejectChassisDamaged;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Tests for the RejectChassisDamaged gate task. Each test builds a gate, a trucking company, a
 * truck visit and a transaction, puts the task parameters into the holder, runs the task and
 * inspects the message collector. Damage comes from two sources: the transaction's chassis damages
 * and damages attached to the unit's carriage equipment. checkTransactionDamages and
 * checkEquipmentDamages select the source, and includeMinorDamage decides whether MINOR severity
 * counts.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Validate that a chassis with MAJOR transaction damages is rejected at a place of work (yard) if has damages and task parameter "Check Transaction Damages" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedOnlyMajorTranDamages() throws Exception {
		String ctrId = "CTRU786A90";
		String chsID = "CHSU330A15";
		// Each test uses its own container and chassis ids, cleared before the session starts, so
		// units from one test or an earlier run do not carry over.
		clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		try {
			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);
			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

			//create damage of type 1 with component 1 severity MAJOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			// The container's unit is created in the yard at the thread facility first. The
			// outgoing visit below is then found or created for that container together with the
			// chassis.
			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			// Subtype DM and stage "yard" put the transaction at the place of work named in the
			// test description.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");

			Unit unit = ufv.getUfvUnit();
			iHolder.getTran().setTranChassis(chs);
			iHolder.getTran().setTranUnit(unit);
			// These are transaction damages, which the task considers only when
			// checkTransactionDamages applies.
			iHolder.getTran().setTranChsDmg(damages);

			// With equipment checks off, only the transaction's chassis damages can cause the
			// rejection. A MAJOR damage must reject even while minor damage is excluded.
			iHolder.put("checkTransactionDamages", "YES");
			iHolder.put("checkEquipmentDamages", "NO");
			iHolder.put("includeMinorDamage", "NO");

			new RejectChassisDamaged().execute(iHolder);

			// The task reports the rejection through the message collector rather than by
			// throwing. The assertion therefore reads the collector after execute returns.
			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));

		} catch (BizViolation inBizViolation) {
			// Any BizViolation raised while building the data or running the task turns into a
			// test failure.
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MINOR transaction damages is rejected at a place of work (yard) if has damages and task parameter "Check Transaction Damages" is set to "Yes" and "Include Minor Damages" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedOnlyTranDamages() throws Exception {
		String ctrId = "CTRU786C12";
		String chsID = "CHSU330C12";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		try {
			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);
			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

			//create damage of type 1 with component 1 severity MINOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			Unit unit = ufv.getUfvUnit();
			iHolder.getTran().setTranChassis(chs);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranChsDmg(damages);

			iHolder.put("checkTransactionDamages", "YES");
			iHolder.put("checkEquipmentDamages", "NO");
			// The counterpart of the MAJOR test: a MINOR damage rejects only because minor damage
			// is included here.
			iHolder.put("includeMinorDamage", "YES");

			new RejectChassisDamaged().execute(iHolder);

			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MAJOR unit damages is rejected at a place of work (yard) if has damages and task parameter "Check Equipment Damages" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedOnlyMajorUnitDamages() throws Exception {
		String ctrId = "CTRU546C90";
		String chsID = "CHSU546C15";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);
			// The unit-equipment tests use a chassis-class component and damage type. The
			// transaction-damage tests pass a null class instead.
			EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CHASSIS);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CHASSIS);

			//create damage of type 1 with component 1 severity MAJOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, dmgComp, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			Unit unit = ufv.getUfvUnit();
			// The carriage equipment is the chassis paired with the container above. Damages
			// attached here are the "equipment" damages that checkEquipmentDamages governs,
			// separate from the transaction's chassis damages.
			UnitEquipment chsUe = unit.getUnitCarriageUe();
			chsUe.attachDamages(damages);
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranChassis(chs);

			iHolder.getTran().setTranUnit(unit);

			// Only equipment damages are checked, so the rejection can come only from the damages
			// attached to the carriage equipment. No transaction damages are set in this test.
			iHolder.put("checkEquipmentDamages", "YES");
			iHolder.put("checkTransactionDamages", "NO");
			iHolder.put("includeMinorDamage", "NO");

			new RejectChassisDamaged().execute(iHolder);

			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MINOR unit damages is rejected at a place of work (yard) if has damages and task parameter "Check Equipment Damages" is set to "Yes" and "Include Minor Damage" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedOnlyUnitDamages() throws Exception {
		String ctrId = "CTRU546X40";
		String chsID = "CHSU546X45";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);
			EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CHASSIS);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CHASSIS);

			//create damage of type 1 with component 1 severity MINOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, dmgComp, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment chsUe = unit.getUnitCarriageUe();
			chsUe.attachDamages(damages);
			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranChassis(chs);
			iHolder.getTran().setTranUnit(unit);

			iHolder.put("checkEquipmentDamages", "YES");
			iHolder.put("checkTransactionDamages", "NO");
			// MINOR equipment damage counts only because includeMinorDamage is "YES".
			iHolder.put("includeMinorDamage", "YES");

			new RejectChassisDamaged().execute(iHolder);

			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MAJOR transaction and unit damages is rejected at a place of work (yard) if task parameters "Check Equipment Damages" and "Check Transaction Damage" are not set. Default value must be used.
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedNoValuesForParameters() throws Exception {
		String ctrId = "CTRUA4A3E6";
		String chsID = "CHSUA4A3E6";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);

			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CHASSIS);

			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
			EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CHASSIS);

			//create damages of type 1 with component 1 and type 2 with component 2, severity MAJOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			UnitEquipDamages equipDamages = new UnitEquipDamages();
			equipDamages.addDamageItem(dmgTypeTwo, dmgComp, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment chsEq = unit.getUnitCarriageUe();
			// Attaching damages needs a carriage equipment. This fails early if the outgoing unit
			// was not given the chassis.
			assertNotNull(chsEq);
			chsEq.attachDamages(equipDamages);

			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);

			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranChsDmg(damages);

			iHolder.getTran().setTranChassis(chs);

			// Empty strings leave both check parameters unset so the task falls back to its
			// defaults. Both the transaction and the carriage equipment carry MAJOR damage, so the
			// test expects a rejection whichever source the default enables.
			iHolder.put("checkEquipmentDamages", "");
			iHolder.put("checkTransactionDamages", "");
			iHolder.put("includeMinorDamage", "NO");
			new RejectChassisDamaged().execute(iHolder);
			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that chassis with MINOR transaction and unit damages is rejected at a place of work (yard) if task parameters "Check Equipment Damages" and "Check Transaction Damage" are not set and "Include Minor Damage" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedIncludeMinor() throws Exception {
		String ctrId = "CTRUA4X3D3";
		String chsID = "CHSUA4X3D3";
		this.clearUnits(new String[]{ctrId, chsID});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsID);

			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EqComponent dmgComp = EqComponent.findOrCreateEqComponent("TESTCOMP", "TESTCOMP", EquipClassEnum.CHASSIS);

			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
			EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("RCD", "RCD", EquipClassEnum.CHASSIS);

			//create damages of type 1 with component 1 and type 2 with component 2, severity MINOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

			UnitEquipDamages equipDamages = new UnitEquipDamages();
			equipDamages.addDamageItem(dmgTypeTwo, dmgComp, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment chsEq = unit.getUnitCarriageUe();
			assertNotNull(chsEq);
			chsEq.attachDamages(equipDamages);

			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranChsDmg(damages);

			iHolder.put("checkEquipmentDamages", "");
			iHolder.put("checkTransactionDamages", "");
			// Both damage sources carry only MINOR damage and the check parameters use defaults,
			// so the rejection depends on minor damage being included.
			iHolder.put("includeMinorDamage", "YES");
			new RejectChassisDamaged().execute(iHolder);
			assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectChassisDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

	/**
	 * Validate that a chassis is rejected at a place of work (yard) for trans type RC if has damages and task parameter "Check Transaction Damages" is set to "Yes".
	 * <br/>
	 * After run we should get an application error with rejection message.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedForRCTran() throws Exception {
		// No container or unit is created in this test, so the shared cleanup is used instead of
		// clearing specific unit ids.
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		String chsID = "CHSU310C15";
		Chassis chs = this.findOrCreateTestChs(chsID);
		EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
		EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);
		TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
		// RC instead of DM shows that the rejection is not limited to one transaction subtype. No
		// unit is created or set, so only the chassis and its transaction damages are on the
		// transaction.
		iHolder.getTran().setTranSubType(TranSubTypeEnum.RC);
		iHolder.getTran().setTranStageId("yard");
		iHolder.getTran().setTranChassis(chs);
		iHolder.getTran().setTranChsDmg(damages);

		iHolder.put("checkTransactionDamages", "YES");
		iHolder.put("checkEquipmentDamages", "NO");
		iHolder.put("includeMinorDamage", "NO");

		new RejectChassisDamaged().execute(iHolder);

		assertTrue("RejectChassisDamaged should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));


		endHibernate();
	}

	/**
	 * Validate that task parameters error is shown when task has invalid parameter value
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedInvalidParamValue() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		String chsID = "CHSU315C15";
		Chassis chs = this.findOrCreateTestChs(chsID);
		EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
		EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

		//create damage of type 1 with component 1, severity MAJOR
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

		TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
		iHolder.getTran().setTranSubType(TranSubTypeEnum.RC);
		iHolder.getTran().setTranStageId("yard");

		iHolder.getTran().setTranChassis(chs);
		iHolder.getTran().setTranChsDmg(damages);

		// "y" is neither "YES" nor "NO", so the task must report an invalid parameter rather than
		// a damage rejection. The other two parameters are deliberately left unset here.
		iHolder.put("checkTransactionDamages", "y");

		new RejectChassisDamaged().execute(iHolder);

		assertTrue("RejectChassisDamaged should fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER));

		endHibernate();
	}

	/**
	 * Validate that a chassis is not rejected because of damages at a place of work (yard) if it is ignored because of EDO.
	 *
	 * @throws Exception
	 */
	public void testRejectChassisDamagedIgnoreByEdo() throws Exception {
		String ctrId = "CTRU09X81C";
		String chsId = "CHSU09X81C";
		this.clearUnits(new String[]{ctrId, chsId});

		this.startHibernateAtYard1111();
		Gate gt = this.createGate("MG", "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvds = this.createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		ScopedBizUnit line = this.getTestLineOp1();

		try {

			Container ctr = this.findOrCreateTestContainer(ctrId, "2200");
			Chassis chs = this.findOrCreateTestChs(chsId);
			EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
			EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

			//create damage of type 1 with component 1 severity MAJOR
			UnitEquipDamages damages = new UnitEquipDamages();
			damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

			EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("AKSU09081C", line, null, null);
			// With the EDO flagged to ignore damages, the MAJOR transaction damage below must not
			// lead to a rejection. No task parameters are put in this test, so the task runs on
			// its defaults.
			edo.setFieldValue(OrdersField.EQO_IGNORE_DAMAGES, true);
			// The order item is for equipment type "2200", the same type given to the test
			// container.
			EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("2200"));

			um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
			ufv = um.findOrCreateOutgoingUnit(ctr, chs, null, null, null);
			TransactionAndVisitHolder iHolder = this.createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			Unit unit = ufv.getUfvUnit();
			// Only the container is set on the transaction, not the chassis; the EDO linked below
			// is what the task consults.
			iHolder.getTran().setTranContainer(ctr);
			iHolder.getTran().setTranUnit(unit);
			iHolder.getTran().setTranChsDmg(damages);
			iHolder.getTran().setTranEqo(edo);

			new RejectChassisDamaged().execute(iHolder);

			// The task reports through the message collector, so the check is that the
			// chassis-damaged message is absent.
			assertFalse("RejectContainerDamaged should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE_CHS_IS_DAMAGED));
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectContainerDamaged failed ", inBizViolation);
		}

		this.endHibernate();
	}

}
