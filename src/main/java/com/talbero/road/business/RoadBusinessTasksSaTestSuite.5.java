package com.talbero.road.business;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BookingUsageEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolEquipment;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.pools.PoolMemberEquipType;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.RejectContainerCannotBeUsedByLine;
import com.talbero.road.business.adaptor.container.RejectContainerNotFound;
import com.talbero.road.business.adaptor.container.RejectContainerOverWeightEmpty;
import com.talbero.road.business.adaptor.container.RejectContainerUnderWeight;
import com.talbero.road.business.adaptor.container.RejectGrossWeightRequired;
import com.talbero.road.business.adaptor.order.RejectIfBookingNotUsed;
import com.talbero.road.business.adaptor.unit.ReadUnitPreadvised;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * Tests for single gate business tasks. Each test opens a session, builds a gate, trucking
 * company, truck visit and transaction holder, runs one task on the holder, then checks the
 * message collector or the transaction for the expected result.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * This junit test checks that the ReadUnitPreadvised task returns the preadvised unit
	 * only if its FreightKind is empty
	 */

	public void testReadUnitPreadvisedWithFreightKind() {
		this.startHibernateAtYard1111();

		LineOperator line = LineOperator.findOrCreateLineOperator("PAVLINE");
		EquipType.findOrCreateEquipType("2200");

		String ctrId = "CNTR1001";
		String ctrId1 = "CNTR1002";
		Container newCtr = null;
		Container newCtr1 = null;
		UnitFacilityVisit ufv = null;
		UnitFacilityVisit ufv1 = null;

		try {
			newCtr = this.findOrCreateTestContainer(ctrId, "2200");
			newCtr1 = this.findOrCreateTestContainer(ctrId1, "2200");

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");

			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.FCL, line, someTruck, someTruck, DataSourceEnum.TESTING, null);
			ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr1.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, line, someTruck, someTruck, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit is created ", ufv);
			assertNotNull("UnitFacilityVisit is created ", ufv1);

		} catch (BizViolation bv) {
			fail("Find or Create Preadvised Unit failed in testRejectOrderNotMatchingpreadvise " + bv);

		}
		// Setup ends in its own session, so the task below runs in a separate session from the one
		// that created the preadvised units.
		this.endHibernate();

		this.startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		try {
			// Both runs use the RM subtype. Only the container and its number change between them.
			dao.getTran().setTranContainer(newCtr);
			dao.getTran().setTranSubType(TranSubTypeEnum.RM);
			dao.getTran().setFieldValue(RoadField.TRAN_CTR_NBR, ctrId);
			ReadUnitPreadvised rup = new ReadUnitPreadvised();
			rup.execute(dao);
			TruckTransaction tran = dao.getTran();
			Unit unit = tran.getTranUnit();
			// The first unit was preadvised as FCL, so the task must leave the transaction without
			// a unit.
			assertNull("testReadUnitPreadvisedWithFreightKind should return null, since Freight Kind is not empty", unit);

			dao.getTran().setTranContainer(newCtr1);
			dao.getTran().setTranSubType(TranSubTypeEnum.RM);
			dao.getTran().setFieldValue(RoadField.TRAN_CTR_NBR, ctrId1);
			rup = new ReadUnitPreadvised();
			rup.execute(dao);
			tran = dao.getTran();
			unit = tran.getTranUnit();
			// The second unit was preadvised as MTY, so this time the task must attach it.
			assertNotNull("testReadUnitPreadvisedWithFreightKind should return unit, since Freight Kind is empty", unit);

		} catch (BizViolation bizv) {
            failOnException("RejectContainerNotFound failed ", bizv);
		}
		this.endHibernate();
	}


	public void testRejectIfBookingNotUsed() {

		this.startHibernateAtYard1111();

		String bookNum = "TESTBK123";

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		LineOperator lop = LineOperator.findOrCreateLineOperator("LINEA");
		Serializable lopGkey = lop.getPrimaryKey();
		// The booking usage is set here and the session is ended. The run below then works on the
		// operator reloaded by its key.
		lop.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.REQUIRED);
		endHibernate();

		this.startHibernateAtYard1111();
		// The operator is fetched again by the key saved before the session ended, not reused from
		// that session.
		lop = (LineOperator) _hibernateApi.load(LineOperator.class, lopGkey);
		dao.getTran().setTranEqoNbr("TESTBK123");
		dao.getTran().setTranLine(lop);
		dao.getTran().setTranSubType(TranSubTypeEnum.RE);
		RejectIfBookingNotUsed rejectIfBookingNotUsed = new RejectIfBookingNotUsed();
		rejectIfBookingNotUsed.execute(dao);

		assertFalse("test failed for rejectIfBookingNotUsed", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_NOT_USED));
		endHibernate();
		this.startHibernateAtYard1111();
		LineOperator lop1 = LineOperator.findOrCreateLineOperator("LINEB");
		lopGkey = lop1.getPrimaryKey();
		lop1.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.NOTUSED);
		endHibernate();

		// The same holder is reused, so the booking number and RE subtype set above still apply.
		// Only the line operator changes.
		this.startHibernateAtYard1111();
		lop1 = (LineOperator) _hibernateApi.load(LineOperator.class, lopGkey);
		dao.getTran().setTranLine(lop1);
		rejectIfBookingNotUsed = new RejectIfBookingNotUsed();
		rejectIfBookingNotUsed.execute(dao);
		// Nothing here clears the message collector between the two runs. The passing case must
		// run first, or its assertion could see this message.
		assertTrue("test failed for rejectIfBookingNotUsed", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_NOT_USED));
		endHibernate();

	}

	public void testRejectContainerCannotBeUsedByLine() throws BizViolation {
		cleanUpData();

		this.startHibernateAtYard1111();

		// The pool's description records that at least one pool must exist for the pool check. No
		// members are added to it.
		Pool.findOrCreatePool("DUMMY", "At least 1 reqd for Pool Checking");

		Gate gt = createGate("MG", "MG Gate");

		Long testKey = 1000L;
		// A char plus a String concatenates, giving "PSRU1000.1".
		String ctrId = 'P' + "SRU" + testKey + ".1";
		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
		// The container's operator becomes the default test line, which the first run also uses as
		// the transaction line.
		eqs.upgradeEquipmentOperator(findOrCreateLineOperator(), DataSourceEnum.TESTING);

		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		LineOperator lo = LineOperator.findOrCreateLineOperator("MSK");

		dao.getTran().setTranContainer(ctr);
		dao.getTran().setTranTruckingCompany(trkc);
		dao.getTran().setTranLine(findOrCreateLineOperator());

		RejectContainerCannotBeUsedByLine rejectContainerCannotBeUsedByLine = new RejectContainerCannotBeUsedByLine();
		rejectContainerCannotBeUsedByLine.execute(dao);

		assertFalse("RejectContainerCannotBeUsedByLine should not fail, because the owning line is trying to use it's container",
				RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

		// Only the line changes here. The container is still owned by the default test line, so a
		// different line asking for it is expected to be rejected.
		dao.getTran().setTranLine(lo);

		rejectContainerCannotBeUsedByLine = new RejectContainerCannotBeUsedByLine();
		rejectContainerCannotBeUsedByLine.execute(dao);
		assertTrue("RejectContainerCannotBeUsedByLine should fail, because a different line is trying to use container",
				RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

		this.endHibernate();

		String cntrId = "CNTU041999";
		String opr1Id = "TEST1";
		String opr2Id = "TEST2";
		String poolId = "PL041999";
		this.startHibernateAtYard1111();

		// Switched off only around these deletions and switched back on before the session ends.
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);

		// Removes any pool left by an earlier run, so the pool rebuilt below starts with only the
		// members and types created here.
		Pool delPool = Pool.findPool(poolId);
		if (delPool != null) {
			// "TEST1" and "TEST2" are the same ids as opr1Id and opr2Id, the operators recreated
			// below.
			ScopedBizUnit scopeOper1 = LineOperator.findLineOperatorById("TEST1");
			PoolMember pm1 = PoolMember.findPoolMember(delPool, scopeOper1);
			if (pm1 != null) {
				// Children are removed before their member, and members and pool equipment before
				// the pool. No row is then left pointing at a deleted parent.
				PoolMemberEqClass poolEqClass = PoolMemberEqClass.findPoolMemberEqClass(pm1, EquipClassEnum.CHASSIS);
				ArgoUtils.carefulDelete(poolEqClass);
				PoolMemberEqClass poolEqClass1 = PoolMemberEqClass.findPoolMemberEqClass(pm1, EquipClassEnum.CONTAINER);
				ArgoUtils.carefulDelete(poolEqClass1);
				Set poolEqTypes = pm1.getPoolmbrEquipTypes();
				for (Iterator iterator = poolEqTypes.iterator(); iterator.hasNext();) {
					PoolMemberEquipType poolEqType = (PoolMemberEquipType) iterator.next();
					ArgoUtils.carefulDelete(poolEqType);
				}
				ArgoUtils.carefulDelete(pm1);
			}
			ScopedBizUnit scopeOper2 = LineOperator.findLineOperatorById("TEST2");
			PoolMember pm2 = PoolMember.findPoolMember(delPool, scopeOper2);
			if (pm2 != null) {
				PoolMemberEqClass poolEqClass = PoolMemberEqClass.findPoolMemberEqClass(pm2, EquipClassEnum.CHASSIS);
				ArgoUtils.carefulDelete(poolEqClass);
				PoolMemberEqClass poolEqClass1 = PoolMemberEqClass.findPoolMemberEqClass(pm2, EquipClassEnum.CONTAINER);
				ArgoUtils.carefulDelete(poolEqClass1);
				Set poolEqTypes = pm2.getPoolmbrEquipTypes();
				for (Iterator iterator = poolEqTypes.iterator(); iterator.hasNext();) {
					PoolMemberEquipType poolEqType = (PoolMemberEquipType) iterator.next();
					ArgoUtils.carefulDelete(poolEqType);
				}
				ArgoUtils.carefulDelete(pm2);
			}

			Equipment equipment = Equipment.findEquipment("CNTU041999");
			PoolEquipment pe = PoolEquipment.findPoolEquipment(delPool, equipment);
			if (pe != null)
				ArgoUtils.carefulDelete(pe);

			ArgoUtils.carefulDelete(delPool);
		}
		HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		endHibernate();

		this.startHibernateAtYard1111();

		Gate gate = createGate("MG", "MG Gate");
		Pool pool1 = Pool.findOrCreatePool(poolId , poolId );
		LineOperator opr1 = LineOperator.findOrCreateLineOperator(opr1Id);
		LineOperator opr2 = LineOperator.findOrCreateLineOperator(opr2Id);
		Container cntr = Container.findOrCreateContainer(cntrId, "2200", DataSourceEnum.TESTING);

		EquipmentState equipmentState = EquipmentState.findOrCreateEquipmentState(cntr, ContextHelper.getThreadOperator());
		// The container is owned by opr2, while the transaction below asks for it as opr1.
		equipmentState.upgradeEquipmentOperator(opr2, DataSourceEnum.TESTING);

		TruckVisitDetails tvd = createTv(trkc, gate, "NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gate, tvd);
		// Both members cover only the chassis class and a 20-foot CH equipment type. Neither
		// matches the "2200" container, so the pool gives opr1 no right to use opr2's container.
		PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool1,opr1,null);
		PoolMemberEquipType.createPoolMemberEquipType(poolMember1, EquipNominalLengthEnum.NOM20, EquipIsoGroupEnum.CH,null);
		PoolMemberEqClass.createPoolMemberEqClass(poolMember1,EquipClassEnum.CHASSIS);

		PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool1,opr2,null);
		PoolMemberEquipType.createPoolMemberEquipType(poolMember2, EquipNominalLengthEnum.NOM20, EquipIsoGroupEnum.CH,null);
		PoolMemberEqClass.createPoolMemberEqClass(poolMember2,EquipClassEnum.CHASSIS);

		dao1.getTran().setTranContainer(cntr);
		dao1.getTran().setTranTruckingCompany(trkc);
		dao1.getTran().setTranLine(opr1);

		rejectContainerCannotBeUsedByLine = new RejectContainerCannotBeUsedByLine();
		rejectContainerCannotBeUsedByLine.execute(dao1);

		assertTrue("RejectContainerCannotBeUsedByLine should fail, because ISO Group and height in EqType are different",
				RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

		endHibernate();
	}


	public void testRejectContainerNotFound() {
		cleanUpData();
		this.startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao1 = createGateDao(gt, tvdtls);
		// This number is never created as a container in this test, so the second run has nothing
		// to find.
		String newCtrId = "??????????";
		try {

			Container existCtr = Container.findOrCreateContainer("RATU23410912", "2200", DataSourceEnum.TESTING);

			dao1.getTran().setTranTruckVisit(tvdtls);
			dao1.getTran().setTranContainer(existCtr);
			dao1.getTran().setTranSubType(TranSubTypeEnum.RE);
			dao1.getTran().setTranCtrNbr("RATU23410912");
			RejectContainerNotFound rejectContainerNotFound = new RejectContainerNotFound();
			rejectContainerNotFound.execute(dao1);

			assertFalse("RejectContainerNotFound should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND));
		} catch (BizViolation bizv) {
            failOnException("RejectContainerNotFound failed ", bizv);
		}
		// The second holder gets only a container number, with no container object, unlike the
		// first.
		TransactionAndVisitHolder dao2 = createGateDao(gt, tvdtls);
		dao2.getTran().setTranTruckVisit(tvdtls);
		dao2.getTran().setTranSubType(TranSubTypeEnum.RE);

		dao2.getTran().setTranCtrNbr(newCtrId);
		RejectContainerNotFound rejectContainerNotFound = new RejectContainerNotFound();
		rejectContainerNotFound.execute(dao2);
		assertTrue("RejectContainerNotFound should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND));

		this.endHibernate();
	}


	/**
	 * This JUnit test covers the RejectGrossWeightRequired task.
	 *
	 * @throws BizViolation
	 */
	public void testRejectGrossWeightRequired() throws BizViolation {
		cleanUpData();
		this.startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		Double grossWt1 = 7000.0;

		// With a gross weight set, no empty-gross-weight message is expected.
		TransactionAndVisitHolder inHolder1 = createGateDao(gt, tvds);
		inHolder1.getTran().setTranCtrGrossWeight(grossWt1);
		RejectGrossWeightRequired rgwr = new RejectGrossWeightRequired();
		rgwr.execute(inHolder1);
		assertFalse("RejectGrossWeightRequired should not fail ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_GROSS_WEIGHT));
		// This holder never has a gross weight set.
		TransactionAndVisitHolder inHolder2 = createGateDao(gt, tvds);
		rgwr = new RejectGrossWeightRequired();
		rgwr.execute(inHolder2);// As grossWeight is Null, this task should fail
		assertTrue("RejectGrossWeightRequired should fail here ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_GROSS_WEIGHT));
		this.endHibernate();
	}


	public void testRejectContainerUnderWeight() throws BizViolation {
		cleanUpData();
		this.startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		String newCtrId = "MSN3333333";
		Container.findOrCreateContainer(newCtrId, "2200", DataSourceEnum.TESTING);
		// The tolerance goes into the holder as a String under "toleranceKg", not as a number.
		String toleranceWt = "100";
		Double tareWt = 1900.0;
		Double grossWtOk = 2000.0;
		Double grossWtLess = 1000.0;

		TransactionAndVisitHolder dao = createGateDao(gt, tvds);
		dao.getTran().setTranCtrNbr(newCtrId);
		// A null tolerance must be accepted. With gross 2000 above tare 1900, no message is
		// expected.
		dao.put("toleranceKg", null);// tolerance is null
		dao.getTran().setTranCtrGrossWeight(grossWtOk);
		dao.getTran().setTranCtrTareWeight(tareWt);
		RejectContainerUnderWeight rcuw = new RejectContainerUnderWeight();
		rcuw.execute(dao);
		assertFalse("RejectContainerUnderWeight should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__GROSS_WEIGHT_BELOW_TARE_WT_TOLERANCE));

		// With a tolerance of 100, gross 2000 is still above tare 1900, so there is still no
		// message.
		dao.put("toleranceKg", toleranceWt);// setting tolerance

		rcuw = new RejectContainerUnderWeight();
		rcuw.execute(dao);
		assertFalse("RejectContainerUnderWeight should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__GROSS_WEIGHT_BELOW_TARE_WT_TOLERANCE));

		// Gross 1000 is 900 below tare 1900, which is more than the 100 tolerance.
		dao.getTran().setTranCtrGrossWeight(grossWtLess);
		rcuw = new RejectContainerUnderWeight();
		rcuw.execute(dao);

		// The two passing runs come before this one in the same session. The collector is not
		// cleared in between, so their checks must stay first.
		assertTrue("RejectContainerUnderWeight should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__GROSS_WEIGHT_BELOW_TARE_WT_TOLERANCE));

		this.endHibernate();
	}


	public void testRejectContainerOverWeightEmpty() throws BizViolation {
		cleanUpData();
		this.startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
		String newCtrId = "MSN3333333";
		Container.findOrCreateContainer(newCtrId, "2200", DataSourceEnum.TESTING);
		String toleranceWt = "1900";
		Double grossWt1 = 1900.0;
		Double tareWt1 = 1900.0;
		Double grossWt2 = 10000.0;
		Double tareWt2 = 1000.0;

		TransactionAndVisitHolder dao = createGateDao(gt, tvds);
		dao.getTran().setTranCtrNbr(newCtrId);
		// The freight kind is set to MTY so the empty-container weight check is the one exercised.
		dao.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		dao.put("toleranceKg", toleranceWt);// setting tolerance
		// Gross 1900 equals tare 1900, so the excess is 0, within the 1900 tolerance.
		dao.getTran().setTranCtrGrossWeight(grossWt1);
		dao.getTran().setTranCtrTareWeight(tareWt1);

		RejectContainerOverWeightEmpty rcowe = new RejectContainerOverWeightEmpty();
		rcowe.execute(dao);
		assertFalse("RejectContainerOverWeightEmpty should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__MTY_GROSS_WEIGHT_EXCEEDS_TARE_WT_TOLERANCE));

		// Gross 10000 over tare 1000 gives an excess of 9000, above the 1900 tolerance.
		dao.getTran().setTranCtrGrossWeight(grossWt2);
		dao.getTran().setTranCtrTareWeight(tareWt2);
		rcowe = new RejectContainerOverWeightEmpty();
		rcowe.execute(dao);
		assertTrue("RejectContainerOverWeightEmpty should fail here", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__MTY_GROSS_WEIGHT_EXCEEDS_TARE_WT_TOLERANCE));

		this.endHibernate();

	}


}
