package com.talbero.road.business;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BookingUsageEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.order.RejectEqSafeWeightTooLow;
import com.talbero.road.business.adaptor.order.RejectFreightKindNotMatchingBooking;
import com.talbero.road.business.adaptor.order.RejectIfBookingRequired;
import com.talbero.road.business.adaptor.order.RejectOrderItemSerialRangeNotMatched;
import com.talbero.road.business.adaptor.order.RejectOrderNotFound;
import com.talbero.road.business.adaptor.order.RejectOrderNotMatchingPreadvise;
import com.talbero.road.business.adaptor.order.RejectTranNotMatchingBookingTrkc;
import com.talbero.road.business.adaptor.order.RejectTranNotMatchingOrderLineOperator;
import com.talbero.road.business.adaptor.unit.ReadUnitPreadvised;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import org.apache.log4j.Logger;

/**
 * This class is having tests for the general road business tasks.
 *
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	private final static Logger LOGGER = Logger.getLogger(RoadBusinessTasksSaTestSuite.class);

	/**
	 * Test method to check the failures when freight kind, safe weight, line operator or trucking company
	 * of the transaction do not match the booking it is linked to
	 */
	public void testForNotMatchingBooking() throws BizViolation {
		// Each check runs in its own Hibernate session. Bookings and order items are carried
		// across sessions as gkeys and reloaded with _hibernateApi.load, since objects from an
		// ended session are detached.
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		LineOperator lop = findOrCreateLineOperator();
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");


		Booking booking = null;
		try {
			booking = Booking.findOrCreateBooking("BK100", lop, cv, FreightKindEnum.FCL, pol, pod, null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testForNotMatchingBooking " + inBv);
		}
		assertNotNull("Booking should not be null", booking);
		// The gkey is taken before endHibernate so the booking can be reloaded in the later
		// sessions.
		Long bkgGkey = booking.getEqboGkey();

		endHibernate();

		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		assertNotNull(tvdtls);
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
		assertNotNull(tran);
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

		tvTran.getTran().setTranCtrNbr("RATU23410912");
		tvTran.getTran().setTranCtrOperator(lop);
		tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		tvTran.getTran().setTranCtrTypeId("2200");

		endHibernate();

		startHibernateAtYard1111();
		// The booking is FCL and the transaction MTY, so the freight kind check is expected to
		// report GATE__FK_NOT_MATCHING.
		booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
		tvTran.getTran().setTranEqo(booking);
		new RejectFreightKindNotMatchingBooking().execute(tvTran);
		assertTrue("RejectFreightKindNotMatchingBooking should NOT fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FK_NOT_MATCHING));

		endHibernate();
		// A new session separates each expected rejection from the matching case that follows; the
		// same pattern is kept before every assertFalse in this test.
		startHibernateAtYard1111();

		// FCL now equals the booking's freight kind, so no mismatch message is expected.
		tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.FCL);
		new RejectFreightKindNotMatchingBooking().execute(tvTran);
		assertFalse("RejectFreightKindNotMatchingBooking should NOT fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FK_NOT_MATCHING));

		endHibernate();

		startHibernateAtYard1111();

		booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
		EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("2200"));
		Long bkgItemGkey = eqoitem.getEqboiGkey();
		eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
		// A minimum safe weight of 30000 on the order item; the transaction values below probe
		// both sides of it.
		eqoitem.setFieldValue(OrdersField.EQOI_SAFE_WEIGHT_MIN, new Double(30000));
		_hibernateApi.update(eqoitem);

		tvTran.getTran().setTranEqoItem(eqoitem);

		endHibernate();

		startHibernateAtYard1111();

		// 20000 is below the 30000 minimum, so GATE__SAFE_WEIGHT_TOO_LOW is expected.
		tvTran.getTran().setTranCtrSafeWeight(new Double(20000));
		try {
			new RejectEqSafeWeightTooLow().execute(tvTran);

		} catch (BizViolation inBv) {
			fail("RejectEqSafeWeightTooLow failed to Execute in testForNotMatchingBooking " + inBv);
		}
		assertTrue("RejectEqSafeWeightTooLow should NOT fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SAFE_WEIGHT_TOO_LOW));
		endHibernate();
		startHibernateAtYard1111();

		// Equal to the minimum: 30000 against a 30000 minimum is expected to pass, so the lower
		// bound is inclusive.
		tvTran.getTran().setTranCtrSafeWeight(new Double(30000));
		try {
			new RejectEqSafeWeightTooLow().execute(tvTran);

		} catch (BizViolation inBv) {
			fail("RejectEqSafeWeightTooLow failed to Execute in testForNotMatchingBooking " + inBv);
		}
		assertFalse("RejectEqSafeWeightTooLow should NOT fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SAFE_WEIGHT_TOO_LOW));

		endHibernate();

		startHibernateAtYard1111();

		LineOperator lineop = LineOperator.findOrCreateLineOperator("ANL");
		// The order's line becomes ANL while the transaction carries MAH, which is expected to be
		// reported as a line mismatch.
		tvTran.getTran().getTranEqo().setFieldValue(OrdersField.EQO_LINE, lineop);
		LineOperator lo = LineOperator.findOrCreateLineOperator("MAH");
		tvTran.getTran().setTranLine(lo);
		new RejectTranNotMatchingOrderLineOperator().execute(tvTran);
		assertTrue("RejectTranNotMatchingOrderLineOperator should NOT fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__LINE_NOT_MATCHING_ORDER));

		endHibernate();

		startHibernateAtYard1111();

		// The same ANL id as the order line, so the line check is expected to pass.
		LineOperator loper = LineOperator.findOrCreateLineOperator("ANL");
		tvTran.getTran().setTranLine(loper);
		new RejectTranNotMatchingOrderLineOperator().execute(tvTran);
		assertFalse("RejectTranNotMatchingOrderLineOperator should NOT fail",
				RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__LINE_NOT_MATCHING_ORDER));

		endHibernate();
		startHibernateAtYard1111();
		TruckingCompany eqoTrkComp1 = TruckingCompany.findOrCreateTruckingCompany("BTC");
		eqoTrkComp1.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		// The booking's trucking company becomes BTC, which the test expects to differ from trkc,
		// the company the truck visit was created with.
		tvTran.getTran().getTranEqo().setFieldValue(OrdersField.EQO_TRUCK_CO, eqoTrkComp1);
		new RejectTranNotMatchingBookingTrkc().execute(tvTran);
		assertTrue("test for RejectTranNotMatchingBookingTrkc fails", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__TRKC_NOT_MATCHING_ORDER));
		endHibernate();
		startHibernateAtYard1111();
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		// The booking now names trkc, the company of the truck visit, so no mismatch is expected.
		tvTran.getTran().getTranEqo().setFieldValue(OrdersField.EQO_TRUCK_CO, trkc);
		new RejectTranNotMatchingBookingTrkc().execute(tvTran);
		assertFalse("test for RejectTranNotMatchingBookingTrkc fails", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__TRKC_NOT_MATCHING_ORDER));

		endHibernate();
	}

	/**
	 * Test method
	 * To test whether the booking is not found for the request
	 */

	public void testRejectOrderNotFound() {
		startHibernateAtYard1111();

		String bookNum = "PRABK123";
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		CarrierVisit cvst = CarrierVisit.findOrCreateVesselVisit(facility, "PRAVS123");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
		ScopedBizUnit line = getTestLineOp1();
		Booking booking = null;
		try {
			booking = Booking.findOrCreateBooking("PRABK123", line, cvst, FreightKindEnum.FCL, pol, pod, null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testRejectOrderNotFound " + inBv);
		}
		Long bkgGkey = booking.getEqboGkey();
		endHibernate();

		startHibernateAtYard1111();
		booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		// Only the order number and line id are set, with no order linked on the transaction; the
		// check is expected to report GATE__ORDER_NOT_FOUND_FOR_LINE.
		dao.getTran().setTranEqoNbr("PRABK123");
		// The line id is set only when a line exists.
		if (line != null) {
			dao.getTran().setTranLineId(line.getBzuId());

		}
		new RejectOrderNotFound().execute(dao);
		assertTrue("RejectOrderNotFound should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE));
		endHibernate();

		startHibernateAtYard1111();
		// Linking the reloaded booking to the transaction is what lets the second run pass.
		dao.getTran().setTranEqo(booking);
		new RejectOrderNotFound().execute(dao);
		assertFalse("RejectOrderNotFound should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE));
		endHibernate();
	}

	/**
	 * Test method To test whether the booking is not matching with the preadvised booking
	 */

	public void testRejectOrderNotMatchingpreadvise() {
		startHibernateAtYard1111();

		String preadviseBkgNum = "PRABK123";
		String receiveBkgNum = "PRABK124";
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		CarrierVisit cvst = CarrierVisit.findOrCreateVesselVisit(facility, "PRAVS123");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
		ScopedBizUnit line = getTestLineOp1();
		Booking preadviseBkg = null;
		Booking bkg = null;
		try {
			bkg = Booking.findOrCreateBooking("PRABK123", line, cvst, FreightKindEnum.FCL, pol, pod, null);
			preadviseBkg = Booking.findOrCreateBooking("PRABK124", line, cvst, FreightKindEnum.FCL, pol, pod, null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testRejectOrderNotFound " + inBv);
		}

		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		EquipmentOrderItem eoi = null;
		EquipmentOrderItem eoiPreadvise = null;
		eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), eqType);
		eoiPreadvise = EquipmentOrderItem.findOrCreateOrderItem(preadviseBkg, Long.valueOf(100), eqType);
		String ctrId = "APLU9718912";
		UnitFacilityVisit ufv = null;
		try {

			Container newCtr = findOrCreateTestContainer(ctrId, "2200");
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			// The unit is assigned to the item of preadviseBkg, so that booking matches the
			// preadvise and bkg does not.
			ufv.getUfvUnit().assignToOrder(eoiPreadvise, ufv.getUfvUnit().getPrimaryEq());

		} catch (BizViolation bv) {
			fail("Find or Create Preadvised Unit failed in testRejectOrderNotMatchingpreadvise " + bv);
		}
		Long bkgGkey = bkg.getEqboGkey();
		Long preadviseBkgGkey = preadviseBkg.getEqboGkey();
		endHibernate();

		startHibernateAtYard1111();
		bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
		preadviseBkg = (Booking) _hibernateApi.load(Booking.class, preadviseBkgGkey);
		Unit preadvisedUnit = ufv.getUfvUnit();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

		dao.getTran().setTranUnit(preadvisedUnit);
		dao.getTran().setTranEqo(preadviseBkg);
		// Both cases share one session, and the matching case runs first, before the mismatch case
		// adds GATE__UNIT_PREADVISED_AGAINST_ORDER.
		new RejectOrderNotMatchingPreadvise().execute(dao);
		assertFalse("RejectOrderNotMatchingPreadvise should not fail", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__UNIT_PREADVISED_AGAINST_ORDER));

		dao.getTran().setTranEqo(bkg);
		new RejectOrderNotMatchingPreadvise().execute(dao);
		assertTrue("RejectOrderNotMatchingPreadvise should fail", RoadBizUtil.getMessageCollector().containsMessage(
				RoadPropertyKeys.GATE__UNIT_PREADVISED_AGAINST_ORDER));
		endHibernate();
	}

	/**
	 * Test method
	 * To test whether the container or chassis number of the transaction is not in the serial range mentioned in order item
	 */
	public void testRejectOrderItemSerialRangeNotMatched() {
		startHibernateAtYard1111();
		String eqOrderNum = "PRAEQ123";
		EquipmentReceiveOrder ero = null;
		Gate gt = createGate("MG", "MG Gate");
		try {
			ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("PRAEQ123", getTestLineOp1(), FreightKindEnum.MTY);
		} catch (BizViolation inBizViolation) {
			LOGGER.error(inBizViolation);
		}
		EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(2), EquipType.findOrCreateEquipType("2200"));
		// The primary key is kept so the item can be reloaded in the next session.
		Serializable eqoiGkey = eqoi.getPrimaryKey();
		// Two ranges of prefix plus numbers: PRAC 111 to 130 and PRAB 200 to 400. Each case below
		// is chosen to fall inside or outside them.
		eqoi.setFieldValue(OrdersField.EQOI_SERIAL_RANGES, "PRAC 111-130, PRAB 200-400");
		endHibernate();

		startHibernateAtYard1111();
		eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);

		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		dao.getTran().setTranEqoItem(eqoi);
		// PRACTR123 fits neither range and is expected to be rejected.
		dao.getTran().setTranCtrNbr("PRACTR123");
		new RejectOrderItemSerialRangeNotMatched().execute(dao);
		assertTrue("test failed for rejectOrderItemSerialRangeNotMatched", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE));
		endHibernate();

		startHibernateAtYard1111();
		// PRAC123 has prefix PRAC and 123 lies within 111-130, so it is expected to pass.
		dao.getTran().setTranCtrNbr("PRAC123");
		new RejectOrderItemSerialRangeNotMatched().execute(dao);
		assertFalse("test failed for rejectOrderItemSerialRangeNotMatched", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE));
		endHibernate();
		startHibernateAtYard1111();
		// Under subtype DC the test expects the chassis number to be checked against the ranges;
		// PRAZ201 has a prefix that is not listed.
		dao.getTran().setTranSubType(TranSubTypeEnum.DC);
		dao.getTran().setTranChsNbr("PRAZ201");
		new RejectOrderItemSerialRangeNotMatched().execute(dao);
		assertTrue("test failed for rejectOrderItemSerialRangeNotMatched", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE));

		endHibernate();
		startHibernateAtYard1111();
		// PRAB399 lies in PRAB 200-400, one below the upper end, so it is expected to pass.
		dao.getTran().setTranChsNbr("PRAB399");
		new RejectOrderItemSerialRangeNotMatched().execute(dao);
		assertFalse("test failed for rejectOrderItemSerialRangeNotMatched", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE));

		endHibernate();
	}

	/**
	 * Test method
	 * To test whether a booking is required for the transaction
	 */
	public void testRejectIfBookingRequired() {
		startHibernateAtYard1111();
		LineOperator line = LineOperator.findOrCreateLineOperator("PAVLINE");
		// Bookings become required for PAVLINE, the line the unit is preadvised with below.
		line.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.REQUIRED);
		EquipType.findOrCreateEquipType("2200");
		String ctrId = "CNTR1001";
		Container newCtr = null;
		UnitFacilityVisit ufv = null;
		try {
			newCtr = findOrCreateTestContainer(ctrId, "2200");

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(), UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL, line, someTruck, someVessel, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
		} catch (BizViolation bv) {
			fail("Find or Create Preadvised Unit failed in testRejectOrderNotMatchingpreadvise " + bv);
		}

		endHibernate();

		startHibernateAtYard1111();

		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
		try {
			dao.getTran().setTranContainer(newCtr);
			dao.getTran().setTranSubType(TranSubTypeEnum.RE);
			dao.getTran().setFieldValue(RoadField.TRAN_CTR_NBR, ctrId);
			// ReadUnitPreadvised runs before RejectIfBookingRequired and is expected not to report
			// GATE__CTR_NOT_FOUND for the preadvised container.
			new ReadUnitPreadvised().execute(dao);
			assertFalse("RejectContainerNotFound should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND));
		} catch (BizViolation bizv) {
			failOnException("RejectContainerNotFound failed ", bizv);
		}
		// No order is set on the transaction, so the line's REQUIRED booking usage is expected to
		// raise GATE__BKG_REQUIRED.
		new RejectIfBookingRequired().execute(dao);
		assertTrue("RejectIfBookingRequired should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_REQUIRED));
		endHibernate();

	}
}
