package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolEquipment;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.chassis.RejectChassisTripCountExceeded;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyAssignmentRequired;
import com.talbero.road.business.adaptor.unit.CreateUnitDeparting;
import com.talbero.road.business.adaptor.unit.RejectDomesticContainer;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Tests for road gate rules and adaptors. Each test opens sessions at Yard1111 and ends them
 * itself.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Checks that the rule passes when a trucking company is reachable through the routing, a
	 * group or the IDO, and rejects when none is set.
	 */
	public void testRejectTruckingCompanyAssignmentRequired() throws Exception {
		String unitCtrId = "UNIT10000B8";
		String grpCtrId = "GRUP10000B8";
		String idoCtrId = "IMDL10000B8";
		String noneCtrId = "NONE10000B8";
		
		// Each case uses its own container id, cleared before the first session, so units left by
		// earlier runs or by the other cases cannot change the result.
		clearUnits(new String[] {unitCtrId, grpCtrId, idoCtrId, noneCtrId});

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();

		// Create the truck visit
		TruckVisitDetails tvdls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt, tvdls);

		// create a unit which does not have TC id set
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;

		// Test case 1: TC set in routing
		try {
			Container newCtr = findOrCreateTestContainer(unitCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			// The rule is tested for import delivery, so the unit is made IMPORT and the
			// transaction below is DI.
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			Unit unit = ufv.getUfvUnit();
			Routing routing = unit.getUnitRouting();
			routing.setRtgTruckingCompany(trkc);

			dao1.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao1.getTran().setTranUnit(ufv.getUfvUnit());

			RejectTruckingCompanyAssignmentRequired rule1 = new RejectTruckingCompanyAssignmentRequired();
			rule1.execute(dao1);
			assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
		} catch (BizViolation inBizViolation) {
			failOnException("RejectTruckingCompanyAssignmentRequired failed due to Exception ", inBizViolation);
		}

		// Every case runs in a fresh session with its own gate, trucking company and truck visit,
		// so a company set up in one case cannot satisfy the next.
		endHibernate();
		startHibernateAtYard1111();

		// Test case 2: TC set in group
		gt = createGate("MG", "MG Gate");
		TruckingCompany trkcGrp = createTruckingCompany();

		// Create the truck visit
		tvdls = createTv(trkcGrp, gt, "NBR45");
		TransactionAndVisitHolder dao2 = createGateDao(gt, tvdls);

		// create a unit which does not have TC id set
		um = (UnitManager) Roastery.getBean("unitManager");
		ufv = null;

		try {
			Container grpCtr = findOrCreateTestContainer(grpCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), grpCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			Unit unit = ufv.getUfvUnit();
			Routing routing = unit.getUnitRouting();
			// The company is found only through its group membership, since the routing itself
			// names no company.
			Group grp = Group.findOrCreateGroup("GRP1");
			grp.addMember(trkcGrp);
			routing.setRtgGroup(grp);

			dao2.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao2.getTran().setTranUnit(ufv.getUfvUnit());

			RejectTruckingCompanyAssignmentRequired rule2 = new RejectTruckingCompanyAssignmentRequired();
			rule2.execute(dao2);
			assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
		} catch (BizViolation inBizViolation) {
			failOnException("RejectTruckingCompanyAssignmentRequired failed due to Exception ", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();

		// Test case 3: TC set in IDO
		gt = createGate("MG", "MG Gate");
		TruckingCompany trkcIdo = createTruckingCompany();

		// Create the truck visit
		tvdls = createTv(trkcIdo, gt, "NBR45");
		TransactionAndVisitHolder dao3 = createGateDao(gt, tvdls);

		// create a unit which does not have TC id set
		um = (UnitManager) Roastery.getBean("unitManager");
		ufv = null;

		try {
			LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");

			Container idoCtr = findOrCreateTestContainer(idoCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), idoCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			Unit unit = ufv.getUfvUnit();

			ImportDeliveryOrder idl = ImportDeliveryOrder.findOrCreate(line, "IDA8");
			// The company is given only as the IDO's outbound carrier operator; the routing and
			// group are left unset.
			idl.setFieldValue(InventoryField.IDO_OB_CARRIER_OPERATOR, trkcIdo);
			unit.updateImportDeliveryOrder(idl);

			dao3.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao3.getTran().setTranUnit(ufv.getUfvUnit());

			RejectTruckingCompanyAssignmentRequired rule3 = new RejectTruckingCompanyAssignmentRequired();
			rule3.execute(dao3);
			assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
		} catch (BizViolation inBizViolation) {
			failOnException("RejectTruckingCompanyAssignmentRequired failed due to Exception ", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();

		// Test case 4: TC not set anywhere
		gt = createGate("MG", "MG Gate");
		TruckingCompany trkcNone = createTruckingCompany();

		// Create the truck visit
		tvdls = createTv(trkcNone, gt, "NBR45");
		TransactionAndVisitHolder dao4 = createGateDao(gt, tvdls);

		// create a unit which does not have TC id set
		um = (UnitManager) Roastery.getBean("unitManager");
		ufv = null;

		try {
			Container noneCtr = findOrCreateTestContainer(noneCtrId, "2200");
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), noneCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			dao4.getTran().setTranSubType(TranSubTypeEnum.DI);
			dao4.getTran().setTranUnit(ufv.getUfvUnit());

			RejectTruckingCompanyAssignmentRequired rule4 = new RejectTruckingCompanyAssignmentRequired();
			rule4.execute(dao4);
			// No routing, group or IDO names a company here, so the rule has to add the
			// assignment-required message.
			assertResponseFailed(RoadBizUtil.getMessageCollector(),
					RoadPropertyKeys.GATE__TRUCKING_COMPANY_ASSIGNMENT_REQUIRED);
		} catch (BizViolation inBizViolation) {
			failOnException("RejectTruckingCompanyAssignmentRequired failed due to Exception ", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Checks that CreateUnitDeparting copies the transaction's shipper and origin onto the unit's
	 * goods.
	 */
	public void testCreateUnitDepartingShipperOrigin() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		// Create the truck visit
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		String newCtrId = "AKSU01151A";
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// Preadvised as an empty import, with the generic truck and train visits of the
			// complex passed as carriers.
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					newCtr.getEqIdFull(),
					newCtr.getEqEquipType(),
					UnitCategoryEnum.IMPORT,
					FreightKindEnum.MTY,
					null, someTruck, someTrain,
					DataSourceEnum.TESTING, null);

			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			Unit unit = ufv.getUfvUnit();
			// Gives the unit goods, so the adaptor has somewhere to store the shipper and origin
			// read back below.
			unit.attachNewBaseGoods();
			iHolder.getTran().setTranContainer(newCtr);
			iHolder.getTran().setTranUnit(unit);

			iHolder.getTran().setTranShipper("ABC");
			iHolder.getTran().setTranOrigin("001");

			CreateUnitDeparting adap = new CreateUnitDeparting();
			adap.execute(iHolder);
			GoodsBase goods = iHolder.getTran().getTranUnit().getUnitGoods();
			// Expects the transaction shipper string to become the id of the goods' shipper
			// business unit.
			assertEquals("Shipper Not Updated", iHolder.getTran().getTranShipper(), goods.getGdsShipperBzu().getBzuId());
			assertEquals("Origin Not Updated", iHolder.getTran().getTranOrigin(), goods.getGdsOrigin());
		} catch (BizViolation inBizViolation) {
			failOnException("testCreateUnitDepartingShipperOrigin failed ", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Checks that a chassis trip count past the reject limit gives the rejection message.
	 */
	public void testRejectChassisTripErrorCountExceeded() throws Exception {
		String chsId = "CHSUERRORB";
		String ctrId = "CTRUERRORB";
		String trkLic = "TRANERRORB";
		String poolId = "ERRORB";
		String poolName = "ERRORB";
		String lineID = "MAE";
		Long poolGkey = null;
		Gate gt = null;
		RoadTestDataManager rtm = null;
		startHibernateAtYard1111();
		rtm = RoadTestDataManager.getInstance();
		gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
		endHibernate();
		// When the gate cannot be found or created, everything below is skipped and the test
		// passes without checking any rule.
		if (gt != null) {
			// Pool, membership, chassis and trip count are each set up in their own session, so
			// each step is ended before the next one reads it.
			startHibernateAtYard1111();
			Pool pool = Pool.findOrCreatePool("ERRORB", "ERRORB");
			poolGkey = pool.getPoolGkey();
			endHibernate();

			startHibernateAtYard1111();
			// Create chassis eq user
			ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
			// The pool is reloaded by its gkey, not reused from the previous session, because that
			// session has ended.
			pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
			PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
			// Makes the line a pool member for the chassis class, so the chassis added to the pool
			// below falls under that member.
			PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);
			endHibernate();


			startHibernateAtYard1111();
			Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);
			// The operator is set by gkey, then saved. The asserts below confirm it resolves back
			// to the same line before the pool depends on it.
			chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
			_hibernateApi.saveOrUpdate(chs);
			assertNotNull(chs.getEquipmentOperator());
			assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());

			pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
			assertNotNull(pool.getPoolMembers());
			PoolEquipment.findOrCreatePoolEquipment(pool, chs);

			// Create chassis equipment state
			EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
			// The chassis operator is moved to the line before its state is looked up again, so
			// the trip count lands on the state for the thread operator.
			EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);
			EquipmentState eqState = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator());
			// The trip count is set only if a state exists for the thread operator. Otherwise the
			// rule sees whatever count the chassis already had.
			if (eqState != null) {
				eqState.setTripCount(Long.parseLong("10"));
			}
			endHibernate();

			startHibernateAtYard1111();

			TruckingCompany trkc = createTruckingCompany();
			// Create the truck visit
			TruckVisitDetails tvds = createTv(trkc, gt, "TRANERRORB");

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = null;
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
			try {
				Container newCtr = findOrCreateTestContainer(ctrId, "4200");
				// Preadvised as an empty storage unit; the 40 ft container matches the C40
				// chassis.
				ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
						newCtr.getEqIdFull(),
						newCtr.getEqEquipType(),
						UnitCategoryEnum.STORAGE,
						FreightKindEnum.MTY,
						null, someTruck, someTrain,
						DataSourceEnum.TESTING, null);

				TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
				// The rule runs at the Ingate stage of a receive-empty transaction, carrying both
				// the container and the chassis.
				iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
				iHolder.getTran().setTranStageId("Ingate");
				Unit unit = ufv.getUfvUnit();

				iHolder.getTran().setTranContainer(newCtr);
				iHolder.getTran().setTranChassis(chs);
				iHolder.getTran().setTranUnit(unit);

				// Limits go in as strings. With the trip count of 10 set above, 10 is past the
				// reject limit of 5, so the rejection message is expected.
				iHolder.put("tripWarnCount", "3");
				iHolder.put("tripRejectCount", "5");

				RejectChassisTripCountExceeded adap = new RejectChassisTripCountExceeded();
				adap.execute(iHolder);
				assertTrue("RejectChassisTripCountExceeded should fail", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRIP_COUNT_EXCEEDED_REJECTION_LIMIT)));

			} catch (BizViolation inBizViolation) {
				failOnException("testRejectChassisTripErrorCountExceeded failed ", inBizViolation);
			}

			endHibernate();
		}
	}

	/**
	 * Checks that a chassis trip count past only the warning limit gives the warning message.
	 */
	public void testRejectChassisTripWarningCountExceeded() throws Exception {
		String chsId = "CHSUWARNA";
		String ctrId = "CTRUWARNA";
		String trkLic = "TRANWARNA";
		String poolId = "WARNA";
		String poolName = "WARNA";
		String lineID = "MAE";
		Long poolGkey = null;
		Gate gt = null;
		RoadTestDataManager rtm = null;
		startHibernateAtYard1111();
		rtm = RoadTestDataManager.getInstance();
		gt = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");
		endHibernate();
		if (gt != null) {
			startHibernateAtYard1111();
			Pool pool = Pool.findOrCreatePool("WARNA", "WARNA");
			poolGkey = pool.getPoolGkey();
			endHibernate();
			startHibernateAtYard1111();
			// Create chassis eq user
			ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
			pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
			PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
			PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);
			endHibernate();
			startHibernateAtYard1111();
			Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);
			chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
			_hibernateApi.saveOrUpdate(chs);
			assertNotNull(chs.getEquipmentOperator());
			assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());
			pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
			assertNotNull(pool.getPoolMembers());
			PoolEquipment.findOrCreatePoolEquipment(pool, chs);
			// Create chassis equipment state
			EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
			EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);
			EquipmentState eqState = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator());
			if (eqState != null) {
				eqState.setTripCount(Long.parseLong("4"));
			}
			endHibernate();
			startHibernateAtYard1111();
			TruckingCompany trkc = createTruckingCompany();
			// Create the truck visit
			TruckVisitDetails tvds = createTv(trkc, gt, "TRANWARNA");
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = null;
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
			try {
				Container newCtr = findOrCreateTestContainer(ctrId, "4200");
				ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
						newCtr.getEqIdFull(),
						newCtr.getEqEquipType(),
						UnitCategoryEnum.STORAGE,
						FreightKindEnum.MTY,
						null, someTruck, someTrain,
						DataSourceEnum.TESTING, null);
				TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
				iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
				iHolder.getTran().setTranStageId("Ingate");
				Unit unit = ufv.getUfvUnit();
				iHolder.getTran().setTranContainer(newCtr);
				iHolder.getTran().setTranChassis(chs);
				iHolder.getTran().setTranUnit(unit);
				// With the trip count of 4 set above, 4 is past the warning limit of 3 but not the
				// reject limit of 5, so only the warning message is expected.
				iHolder.put("tripWarnCount", "3");
				iHolder.put("tripRejectCount", "5");
				RejectChassisTripCountExceeded adap = new RejectChassisTripCountExceeded();
				adap.execute(iHolder);
				assertTrue("RejectChassisTripCountExceeded should fail", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRIP_COUNT_EXCEEDED_WARNING_LIMIT)));
			} catch (BizViolation inBizViolation) {
				failOnException("testRejectChassisTripWarningCountExceeded failed ", inBizViolation);
			}
			endHibernate();
		}
	}

	/**
	 * Checks that RejectDomesticContainer adds its message only when the transaction category is
	 * DOMESTIC.
	 */
	public void testRejectDomesticContainer() throws Exception {
		cleanUpData();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		yard.getYrdFacility();
		yard = ContextHelper.getThreadYard();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		// Create the truck visit
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		String newCtrId = "IMRN111111";
		UnitFacilityVisit ufv = null;
		try {
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			// Purges any unit already attached to the container, so a fresh yard-born unit can be
			// created for it.
			Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);
			if (unit != null) {
				um.purgeUnit(unit);
			}
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			unit = ufv.getUfvUnit();

			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			// First run has no unit on the transaction; only the STORAGE category on the
			// transaction is checked.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
			iHolder.getTran().setTranUnitCategory(UnitCategoryEnum.STORAGE);

			RejectDomesticContainer adap = new RejectDomesticContainer();
			adap.execute(iHolder);
			assertFalse("RejectDomesticContainer should not fail because unit category is STORAGE", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ROAD_DOMESTIC_CATEGORY_NOT_ALLOWED)));
			// Second run puts the IMPORT unit on the transaction while the transaction category
			// stays STORAGE.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranUnitCategory(UnitCategoryEnum.STORAGE);
			iHolder.getTran().setTranUnit(unit);
			new RejectDomesticContainer().execute(iHolder);
			assertFalse("RejectDomesticContainer should not fail because unit category is IMPORT", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ROAD_DOMESTIC_CATEGORY_NOT_ALLOWED)));
			// The DOMESTIC case runs last, because the two negative checks before it read the same
			// collector.
			iHolder.getTran().setTranSubType(TranSubTypeEnum.RM);
			iHolder.getTran().setTranUnitCategory(UnitCategoryEnum.DOMESTIC);
			new RejectDomesticContainer().execute(iHolder);
			assertTrue("RejectDomesticContainer should fail because unit category is DOMESTIC", (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ROAD_DOMESTIC_CATEGORY_NOT_ALLOWED)));

		} catch (BizViolation inBizViolation) {
			failOnException("testRejectDomesticContainer failed ", inBizViolation);
		}
		endHibernate();
	}

}
