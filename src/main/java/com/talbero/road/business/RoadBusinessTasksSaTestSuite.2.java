package com.talbero.road.business;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.container.ReadReleaseNbr;
import com.talbero.road.business.adaptor.inspection.RejectInspectionNotFound;
import com.talbero.road.business.adaptor.inspection.WaitForContainerInspection;
import com.talbero.road.business.adaptor.order.RejectEqMaterialNotMatchingBooking;
import com.talbero.road.business.adaptor.order.RejectOrderItemQtyExceededPreadviceIncluded;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Test suite for road business tasks. These tests exercise gate tasks (reading release numbers,
 * container inspections, order item quantity and equipment material checks, and container
 * substitution rules) against the Hibernate-backed test fixtures.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Checks that ReadReleaseNbr sets the transaction's IDO id only when the import release number
	 * names an existing IDO of the transaction's line operator.
	 */
	public void testReadIdoReleaseNbr() throws BizViolation {

		cleanUpData();
		ImportDeliveryOrder newIdo = null;
		LineOperator lineOp = null;
		String idoId = "TESTIDO12101001";

		startHibernateAtYard1111();
		lineOp = LineOperator.findOrCreateLineOperator("NYK");

		ImportDeliveryOrder existingIdo = ImportDeliveryOrder.findByLineAndId(lineOp, idoId);

		if (existingIdo != null) {
			// Any IDO left by an earlier run is deleted and committed in its own session, so the
			// create below starts without one.
			HibernateApi.getInstance().delete(existingIdo);
		}
		endHibernate();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		TruckingCompany trkc = createTruckingCompany();
		TranSubTypeEnum subTypeDi = TranSubTypeEnum.DI;

		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		newIdo = ImportDeliveryOrder.create(lineOp, idoId);
		assertNotNull("Ido should not be null", newIdo);

		// No IDO with this id exists, so the task must leave the IDO id null.
		dao.getTran().setTranImportReleaseNbr("BADIDO");
		dao.getTran().setTranSubType(subTypeDi);
		// The IDO was created under this line operator, so the transaction carries the same one.
		dao.getTran().setTranLine(lineOp);

		new ReadReleaseNbr().execute(dao);
		assertNull("Transaction Ido Id should be null for bad import Release nbr", dao.getTran().getTranIdoId());

		// Set new Ido id on transaction
		dao.getTran().setTranImportReleaseNbr(idoId);

		new ReadReleaseNbr().execute(dao);

		assertNotNull("Transaction Ido Id should Not be null for good Import Release Nbr", dao
				.getTran().getTranIdoId());

		this.endHibernate();

	}

	/**
	 * Runs the inspection wait and reject tasks twice for a container with no inspection: first
	 * with message level "error", then with "warning".
	 */
	public void testWaitForContainerInspFromUI() {

		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		TruckingCompany trkc = createTruckingCompany();
		TranSubTypeEnum subTypeRm = TranSubTypeEnum.RM;

		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		dao.getTran().setTranSubType(subTypeRm);
		// No inspection exists for this container, so RejectInspectionNotFound is expected to
		// report GATE__INSPECTION_NOT_FOUND.
		dao.getTran().setTranCtrNbr("RATU23410912");

		// The "messageLevel" entry sets the level at which RejectInspectionNotFound reports; here
		// it must report as an error.
		dao.put(MetafieldIdFactory.valueOf("messageLevel"), "error");

		try {

			new WaitForContainerInspection().execute(dao);
			assertFalse("Error in WaitForContainerInspection", RoadBizUtil.getMessageCollector()
					.hasError());

			new RejectInspectionNotFound().execute(dao);
			assertTrue(
					"RejectInspectionNotFound should error",
					RoadBizUtil.getMessageCollector().containsMessage(
							RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND));

		} catch (Exception inEx) {
			failOnException("WaitForContainerInspection failed", inEx);
		}

		// create fresh message collector for next messages
		TransactionParms.getBoundParms().setMessageCollector(
				MessageCollectorFactory.createMessageCollector());

		// The collector was replaced just above, so the assertions below see only messages from
		// this pass. With "warning" the same missing inspection must be reported at WARNING level.
		dao.put(MetafieldIdFactory.valueOf("messageLevel"), "warning");

		try {

			new WaitForContainerInspection().execute(dao);
			assertFalse("WaitForContainerInspection should not fail", RoadBizUtil
					.getMessageCollector().hasError());

			new RejectInspectionNotFound().execute(dao);
			assertTrue(
					"RejectInspectionNotFound should fail because Ctr inspection not found",
					RoadBizUtil.getMessageCollector().containsMessageLevel(MessageLevel.WARNING));

		} catch (Exception inEx) {
			failOnException("WaitForContainerInspection Warning failed", inEx);
		}

		this.endHibernate();

	}

	/**
	 * Create an empty equipment receive order item for type 2200 with quantity 1 and preadvise a
	 * container of type 2200 against it. A transaction for the preadvised unit must pass the
	 * quantity check; a transaction for another container of type 2200 without preadvice must fail
	 * with GATE__BKG_QTY_EXCEEDED_PREADVICE_INCLUDED.
	 *
	 * @throws Exception
	 */
	public void testRejectOrderItemQtyExceededPreadviceIncluded() throws Exception {

		cleanUpData();
		this.startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();

		Facility facility = yard.getYrdFacility();

		Gate gt = createGate("MG", "MG Gate");

		LineOperator lo = findOrCreateLineOperator();

		TruckingCompany trkc = createTruckingCompany();
		EquipType eqType = EquipType.findOrCreateEquipType("2200");

		Container container = Container.findOrCreateContainer("APLU9718912", DataSourceEnum.TESTING);

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

		// Any unit already attached to the container is purged, so the preadvise below starts from
		// a fresh unit.
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), container);
		if (unit != null) {
			unitMgr.purgeUnit(unit);
		}

		Container ctr = findOrCreateTestContainer("APLU9718912", "2200");

		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("TEST01244S",
				lo,
				FreightKindEnum.MTY);

		// The gkey is kept so the order can be reloaded in a later session.
		Long eqboGkey = ero.getEqboGkey();
		EquipmentOrderItem item = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(1),
				eqType);

		this.endHibernate();

		// Entities are fetched again after the session ends and cleanUpData runs, so the preadvise
		// works on objects of the current session.
		cleanUpData();

		this.startHibernateAtYard1111();
		yard = ContextHelper.getThreadYard();
		facility = yard.getYrdFacility();
		unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		unitMgr = (UnitManager) Roastery.getBean("unitManager");
		eqType = EquipType.findOrCreateEquipType("2200");

		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("TEST01244S", lo, FreightKindEnum.MTY);
 
		item = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(1), eqType);
		ctr = findOrCreateTestContainer("APLU9718912", "2200");
		lo = findOrCreateLineOperator();
		// use unitManager to create preadvise
		UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(),
				ctr.getEqEquipType(),
				UnitCategoryEnum.STORAGE,
				FreightKindEnum.MTY,
				getTestLineOp1(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				DataSourceEnum.TESTING,
				null);

		unit = ufv.getUfvUnit();

		UnitEquipment ue = unit.getUnitPrimaryUe();
		// Linking the preadvised unit to the item uses up its quantity of 1.
		ue.setUeOrderItem(item);
		this.endHibernate();

		this.startHibernateAtYard1111();
		ctr = findOrCreateTestContainer("APLU9718912", "2200");
		Container ctr2 = findOrCreateTestContainer("APLU8718912", "2200");
		TransactionAndVisitHolder dao = this.createGateDao(gt, tvdtls);
		ero = (EquipmentReceiveOrder) this._hibernateApi.load(EquipmentReceiveOrder.class, eqboGkey);
		OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");

		item = ordersFinder.findEqoItemByEqType(ero, eqType);
		dao.getTran().setTranEqoNbr(ero.getEqboNbr());
		dao.getTran().setTranEqoItem(item);
		// The transaction is for the unit already counted against the item, so 1 of 1 is not
		// exceeded.
		dao.getTran().setTranUnit(unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr));

		new RejectOrderItemQtyExceededPreadviceIncluded().execute(dao);
		assertFalse(
				"RejectOrderItemQtyExceededPreadviceIncluded should NOT fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED_PREADVICE_INCLUDED));

		// Set the second container, which has no preadvice, onto the transaction
		dao.getTran().setTranContainer(ctr2);
		// With no unit, ctr2 counts as one more container on an item already filled by the
		// preadvise: 2 against a quantity of 1, so the check must fail.
		dao.getTran().setTranUnit(null);

		new RejectOrderItemQtyExceededPreadviceIncluded().execute(dao);
		assertTrue(
				"RejectOrderItemQtyExceededPreadviceIncluded should fail",
				RoadBizUtil.getMessageCollector().containsMessage(
						RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED_PREADVICE_INCLUDED));

		this.endHibernate();

	}

	/**
	 * The task should throw a message when a different container than requested is presented and
	 * the B/L or the Group on the gate transaction does not match the one on the Unit.
	 * @throws BizViolation 
	 */
	public void testRejectContainerSubstitutionNotMatchingGroupOrBl() throws BizViolation {
		startHibernateAtYard1111();
		// Ids are derived from this key: licence "1000", slot "1000.1", presented container
		// "PSRU1000.1", requested container "PSRU1000.2".
		Long testKey = 1000L;
		String licenseNbr = String.valueOf(testKey);
		String slot = testKey + ".1";
		String ctrId = "PSRU" + testKey + ".1";
		String ctrIdRequested = "PSRU" + testKey + ".2";

		Gate gate = createGate("MG", "");
		TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, licenseNbr);
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		// An active unit left by an earlier run is reused; otherwise one is created yard-born in
		// the slot.
		if (unit == null) {
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr,
					slot, "RoadBusinessTasksSatTestSuite.testRejectContainerSubstitutionNotMatchingGroupOrBl");
			unit = ufv.getUfvUnit();
		}
		// set up an existing Unit with B/L 1 and Group 1
		unit.getUnitGoods().setFieldValue(InventoryField.GDS_BL_NBR, "BL1");
		Group unitGroup = Group.findOrCreateGroup("G1");
		unit.getUnitRouting().setRtgGroup(unitGroup);

		IGateTaskAdaptor adaptor = (IGateTaskAdaptor) Roastery
				.getBean("rejectContainerSubstitutionNotMatchingGroupOrBL");

		MessageCollector mc = MessageCollectorUtils.getMessageCollector();
		int errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		// Every case runs against the same collector and messages pile up, so each case compares
		// the SEVERE count with the count after the previous case, not with zero.
		int errorsBefore = errorsAfter;

		// verify requested container presented, no substitution: no error expected
		tran.setTranUnit(unit);
		tran.setTranBlNbr("BL2");
		tran.setTranGroupId("G2");
		// Presented and assigned numbers are equal, so there is no substitution and the mismatched
		// B/L and group must not raise an error.
		tran.setTranCtrNbr(ctrId);
		tran.setTranCtrNbrAssigned(ctrId);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Unexpected error with matching B/L", errorsAfter > errorsBefore);

		// verify container substitution with matching B/L and different requested container number
		errorsBefore = errorsAfter;
		tran.setTranUnit(unit);
		tran.setTranBlNbr("BL1");
		tran.setTranGroupId(null);
		tran.setTranCtrNbr(ctrId);
		// A substitution is allowed when the transaction B/L matches the unit's B/L "BL1".
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Unexpected error with matching B/L", errorsAfter > errorsBefore);

		// verify container substitution matching Group but without B/L and different requested container number
		errorsBefore = errorsAfter;
		tran.setTranUnit(unit);
		tran.setTranBlNbr(null);
		// A substitution is allowed when the transaction group matches the unit's group "G1" and
		// no B/L is given.
		tran.setTranGroupId("G1");
		tran.setTranCtrNbr(ctrId);
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Unexpected error with matching Group", errorsAfter > errorsBefore);

		// verify different B/L, different requested container number: expect error
		errorsBefore = errorsAfter;
		tran.setTranUnit(unit);
		tran.setTranBlNbr("BL2");
		tran.setTranGroupId(null);
		tran.setTranCtrNbr(ctrId);
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Missing expected error for mismatched B/L", errorsAfter <= errorsBefore);
		
		// verify different Group, different requested container number: expect error
		errorsBefore = errorsAfter;
		tran.setTranUnit(unit);
		tran.setTranBlNbr(null);
		tran.setTranGroupId("G2");
		tran.setTranCtrNbr(ctrId);
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Missing expected error for mismatched Group", errorsAfter <= errorsBefore);

		// verify matching B/L but different Group, different requested container number: expect error
		errorsBefore = errorsAfter;
		// The unit and presented container from the previous case stay on the transaction. A
		// matching B/L does not excuse a group that differs.
		tran.setTranBlNbr("BL1");
		tran.setTranGroupId("G2");
		tran.setTranCtrNbrAssigned(ctrIdRequested);
		adaptor.execute(tvTran);
		errorsAfter = mc.getMessages(MessageLevel.SEVERE).size();
		assertFalse("Missing expected error for mismatched Group", errorsAfter <= errorsBefore);
		
		endTransactionAndSession(false);
	}

	/**
	 * Create a booking item for type 2200 with eqMaterial steel and a container of type 2200 with
	 * eqMaterial aluminium. Create a receive export transaction for the container and check that
	 * the equipment material check reports the equipment material as invalid.
	 * @throws BizViolation
	 */
	public void testRejectEqMaterialNotMatchingBooking() throws BizViolation{
		// The booking item asks for steel and the container is set to aluminium; the material
		// check must reject the pair.
		this.startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		LineOperator lop = findOrCreateLineOperator();
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility,"VESSEL");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		Booking booking = null;

		try {
			booking = Booking.findOrCreateBooking("BK100", lop, cv, FreightKindEnum.FCL,pol,pod,null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testRejectEqMaterialNotMatchingBooking " + inBv);
		}
		assertNotNull("Booking should not be null", booking);

		EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("2200"));
		Long bkgItemGkey = eqoitem.getEqboiGkey();
		// The item is loaded by gkey so the material change is made and updated on the session's
		// persistent instance.
		eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
		eqoitem.setFieldValue(OrdersField.EQOI_EQ_MATERIAL, EquipMaterialEnum.STEEL);
		_hibernateApi.update(eqoitem);

		Container ctr = findOrCreateTestContainer("RATU23410912", "2200");

		// The container is loaded by gkey before its material is changed and updated.
		ctr = (Container) _hibernateApi.load(Container.class, ctr.getEqGkey());
		ctr.setFieldValue(ArgoRefField.EQ_MATERIAL,EquipMaterialEnum.ALUMINUM);
		_hibernateApi.update(ctr);

		this.endHibernate();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");

		TruckingCompany trkc = createTruckingCompany();

		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		assertNotNull(tvdtls);

		TruckTransaction tran = TruckTransaction.create(tvdtls,TranSubTypeEnum.RE);

		assertNotNull(tran);

		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

		tvTran.getTran().setTranContainer(ctr);
		tvTran.getTran().setTranCtrOperator(lop);
		// The type id matches the booking item's type "2200", so the material is the only
		// difference.
		tvTran.getTran().setTranCtrTypeId("2200");

		// Ending the session commits the changes to the item and container before the check runs
		// in a new session.
		this.endHibernate();

		startHibernateAtYard1111();
		// The booking item is reloaded in the current session before it goes on the transaction.
		eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
		tvTran.getTran().setTranEqoItem(eqoitem);

		try{

			new RejectEqMaterialNotMatchingBooking().execute(tvTran);

		}catch (BizViolation bizviolation){

			// The expected BizViolation must carry ERRKEY__EQOI_EQUIP_MATERIAL_INVALID.
			this.assertException(bizviolation,OrdersPropertyKeys.ERRKEY__EQOI_EQUIP_MATERIAL_INVALID);

		}

		this.endHibernate();

	}

	
}
