/*
 * Runs two gate tasks, looked up by bean name as RejectTranNotMatchingNonOOGBooking and
 * RejectTranNotMatchingOOGBooking, against bookings whose equipment order item has an OOG flag
 * and, in some tests, a front OOG size. Each test first opens a Hibernate session at yard 1111 to
 * create a vessel visit, routing points, a booking and a 2200 order item, keeps only their gkeys,
 * and ends that session. A second session callback then builds a holder through
 * getReceiveTransaction, reloads the booking and item by gkey, attaches them to the truck
 * transaction with its OOG flag and sizes, and calls one task's execute. Most tests then check the
 * returned MessageCollector for success or for specific property-key messages.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;
import com.talbero.road.business.adaptor.order.RejectTranNotMatchingNonOOGBooking;
import com.talbero.road.business.adaptor.order.RejectTranNotMatchingOOGBooking;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RejectTranNotMatchingBookingOOGSaTestSuite extends AbstractRoadBusinessTasksTestCase {

	/**
	 * JUnit 3 entry point: a TestSuite built from the class picks up every public test method by
	 * reflection.
	 */
	public static Test suite() {
		return new TestSuite(RejectTranNotMatchingBookingOOGSaTestSuite.class);
	}

	/**
	 * The name is handed to the base test case, which JUnit 3 uses to choose the test method to
	 * run.
	 */
	public RejectTranNotMatchingBookingOOGSaTestSuite(String inS) {
		super(inS);
	}

	// The classes under test.
	private RejectTranNotMatchingNonOOGBooking _taskNonOogBkg;
	/**
	 * Both task fields are filled again in setUp before every test method, so no test sees task
	 * state left by another.
	 */
	private RejectTranNotMatchingOOGBooking _taskOogBkg;

	@Override
	protected void setUp() throws Exception {
		// The base setup runs first so its fixture is ready before the task beans are fetched.
		super.setUp();
		// Beans are fetched by name and cast; a bean of another type throws ClassCastException
		// here and fails every test in the suite.
		_taskNonOogBkg = (RejectTranNotMatchingNonOOGBooking) Roastery
				.getBean("rejectTranNotMatchingNonOOGBooking");
		_taskOogBkg = (RejectTranNotMatchingOOGBooking) Roastery.getBean("rejectTranNotMatchingOOGBooking");
	}

	/**
	 * Tests a booking with OOG metadata, because non-OOG was mandated.
	 */
	public void testBookingNonOOGandTranOOG() {
		final String cvId = "TVV01";
		// Create prerequisite objects, consisting of CV and routing points.
		startHibernateAtYard1111();
		final CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		// The current facility's own routing point serves as the load point, and the two test
		// routing points as the discharge points.
		RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		RoutingPoint pod1 = getRoutingPoint1();
		RoutingPoint pod2 = getRoutingPoint2();

		// transaction as per rules of booking
		Booking bkg = null;
		EquipmentOrderItem eoi = null;
		try {
			// Each test uses its own booking number, so findOrCreateBooking in one test does not
			// return a booking set up by another.
			bkg = Booking.findOrCreateBooking("TBNBKG1", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5L), eqtype);
			// Non-OOG order item: this is the booking side of the mismatch this test checks.
			eoi.setEqoiIsOog(false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Only gkeys cross the session boundary; the entities are reloaded by key in the callback
		// so the task works with objects of the new session. These lines rely on the try block
		// having completed, since bkg and eoi stay null if it throws.
		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		// Set up the transaction in a holder so the task can be called as per regular flow.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Builds a basic transaction-and-visit holder for the given trucking company id
				// and truck licence number, with the sub-type set by the helper below.
				TransactionAndVisitHolder tvh = getReceiveTransaction("TBN01", "TBNL01");

				TruckTransaction tran = tvh.getTran();
				// Booking and item are loaded by the gkeys saved earlier and linked to the
				// transaction as its order and order item.
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(
						EquipmentOrderItem.class,
						tranEqoiGkey);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				// Transaction flagged OOG while its order item is not, which is the mismatch the
				// non-OOG task is expected to report.
				tran.setTranIsOog(true);

				_taskNonOogBkg.execute(tvh);

			}
		});

		// The task's messages are collected by invoke; the test passes only if the response failed
		// with the non-OOG-booking, OOG-flag key.
		assertResponseFailed(mc, RoadPropertyKeys.GATE__NON_OOG_BOOKING_OOG_FLAG);
	}

	/**
	 * Tests a booking with non-OOG metadata, because non-OOG was mandated.
	 */
	public void testBookingNonOOGandTranNonOOG() throws Exception {
		startHibernateAtYard1111();
		Booking bkg = null;
		EquipmentOrderItem eoi = null;
		try {

			CarrierVisit cv = createTestVesselVisit("TESTVSL", "POPEYE");
			RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
			RoutingPoint pod1 = getRoutingPoint1();
			RoutingPoint pod2 = getRoutingPoint2();
			bkg = Booking.findOrCreateBooking("TBNBKG2", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5L), eqtype);
			// Order item non-OOG, matched below by a non-OOG transaction.
			eoi.setEqoiIsOog(false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				TransactionAndVisitHolder tvTran = getReceiveTransaction("TBO02", "TBOL02");
				
				TruckTransaction tran = tvTran.getTran();
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(
						EquipmentOrderItem.class,
						tranEqoiGkey);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				// Transaction and order item agree on non-OOG, so no rejection is expected.
				tran.setTranIsOog(false);

				_taskNonOogBkg.execute(tvTran);
			}
		});

		// Success here means the non-OOG task raised nothing that fails the response.
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Tests a booking with non-OOG metadata, because OOG was mandated.
	 */
	public void testBookingOOGandTranNonOOG() {
		startHibernateAtYard1111();
		Booking bkg = null;
		EquipmentOrderItem eoi = null;
		try {

			CarrierVisit cv = createTestVesselVisit("TESTVSL", "POPEYE");
			RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
			RoutingPoint pod1 = getRoutingPoint1();
			RoutingPoint pod2 = getRoutingPoint2();
			bkg = Booking.findOrCreateBooking("TBOBKG3", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5L), eqtype);
			// OOG order item, which the OOG task compares against the transaction flag.
			eoi.setEqoiIsOog(true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				TransactionAndVisitHolder tvTran = getReceiveTransaction("TBO03", "TBOL03");
				
				TruckTransaction tran = tvTran.getTran();
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(
						EquipmentOrderItem.class,
						tranEqoiGkey);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				// Non-OOG transaction against an OOG order item.
				tran.setTranIsOog(false);

				// The OOG-booking task is the one run here, unlike the two tests above.
				_taskOogBkg.execute(tvTran);
			}
		});

		// Expects failure under the OOG-booking, non-OOG-flag key.
		assertResponseFailed(mc, RoadPropertyKeys.GATE__OOG_BOOKING_NON_OOG_FLAG);
	}

	/**
	 * Tests a booking with OOG metadata, because OOG was mandated.
	 */
	public void testBookingOOGandTranOOG() throws Exception {
		// transaction as per rules of booking
		Booking bkg = null;
		EquipmentOrderItem eoi = null;

		startHibernateAtYard1111();
		try {

			CarrierVisit cv = createTestVesselVisit("TESTVSL", "POPEYE");
			RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
			RoutingPoint pod1 = getRoutingPoint1();
			RoutingPoint pod2 = getRoutingPoint2();
			bkg = Booking.findOrCreateBooking("TBOBKG4", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);
			// Checks that findOrCreateBooking produced a booking before an order item is added to
			// it.
			assertNotNull(bkg);
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(5L), eqtype);
			// Order item OOG, matched below by an OOG transaction.
			eoi.setEqoiIsOog(true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		// Set up the transaction in a holder so the task can be called as per regular flow.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				TransactionAndVisitHolder tvTran = getReceiveTransaction("TBO04", "TBOLIC04");
				
				TruckTransaction tran = tvTran.getTran();
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(
						EquipmentOrderItem.class,
						tranEqoiGkey);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				tran.setTranIsOog(true);

				// Both flags are OOG and the non-OOG task is run; the test expects that
				// combination to pass.
				_taskNonOogBkg.execute(tvTran);

			}
		});

		// Success when the transaction and order item agree on OOG.
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Tests an OOG booking against an OOG transaction when OOG details are compared with the booking.
	 */
	public void testBookingOOGandTranNonOOGWithSetting() {
		final String cvId = "AV01";
		// Create prerequisite objects, consisting of CV and routing points.
		startHibernateAtYard1111();

		final CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		RoutingPoint pod1 = getRoutingPoint1();
		RoutingPoint pod2 = getRoutingPoint2();
		Booking bkg = null;
		EquipmentOrderItem eoi = null;
		try {
					
			bkg = Booking.findOrCreateBooking("AVBG1", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);

			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5L), eqtype);
			eoi.setEqoiIsOog(true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		// Set up the transaction in a holder so the task can be called as per regular flow.
		final MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TransactionAndVisitHolder tvh = getReceiveTransaction("TBN01", "TBNL01");
				
				// The holder carries the string setting oogCompareDetails as "yes" to the task,
				// which turns on side-by-side size comparison.
				tvh.put("oogCompareDetails","yes");
		
				TruckTransaction tran = tvh.getTran();
				
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class,
						tranEqoiGkey);
				// The OOG flag is set again on the reloaded item so the flag the task sees does
				// not depend on what the first session stored.
				tranEqoi.setEqoiIsOog(Boolean.TRUE);
				tran.setTranIsOog(true);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				// All five transaction sides are set to 20, while this test gives the order item
				// no OOG sizes at all.
				tran.setTranOogFront(Long.valueOf(20L));
				tran.setTranOogBack(Long.valueOf(20L));
				tran.setTranOogTop(Long.valueOf(20L));
				tran.setTranOogRight(Long.valueOf(20L));
				tran.setTranOogLeft(Long.valueOf(20L));
				
				_taskOogBkg.execute(tvh);
			}
		});

		// One message is expected for each of the five sides. containsMessage checks only that a
		// key is present, not whether the response failed.
		assertTrue(mc.containsMessage(RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_FRONT));
		assertTrue(mc.containsMessage(RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_BACK));
		assertTrue(mc.containsMessage(RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_TOP));
		assertTrue(mc.containsMessage(RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_RIGHT));
		assertTrue(mc.containsMessage(RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_LEFT));

	}

	/**
	 * Tests a non-OOG booking against an OOG transaction without any OOG comparison settings.
	 */
	public void testBookingNotOOGandTranOOGWithoutSetting() {
		final String cvId = "CV02";
		// Create prerequisite objects, consisting of CV and routing points.
		startHibernateAtYard1111();
		CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		RoutingPoint pod1 = getRoutingPoint1();
		RoutingPoint pod2 = getRoutingPoint2();

		Booking bkg = null;
		EquipmentOrderItem eoi = null;
		try {
			// Non-OOG order item, which is also saved explicitly before the session ends.
			bkg = Booking.findOrCreateBooking("BKG2", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);

			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5L), eqtype);
			eoi.setEqoiIsOog(false);
			_hibernateApi.save(eoi);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		// Set up the transaction in a holder so the task can be called as per regular flow.
		final MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
								
				TransactionAndVisitHolder tvh = getReceiveTransaction("TBN02", "TBNL02");
		
				TruckTransaction tran = tvh.getTran();
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class,
						tranEqoiGkey);
				// OOG transaction with a front size of 20 against a non-OOG item, with no
				// comparison or tolerance settings in the holder.
				tran.setTranIsOog(true);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				tran.setTranOogFront(Long.valueOf(20L));

				// Runs the OOG task; with the booking not OOG, the expected result below is
				// success.
				_taskOogBkg.execute(tvh);
			}
		});

		// No rejection is expected when the booking is not OOG and no OOG settings are given.
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Tests an OOG transaction whose front OOG exceeds the booking's front OOG plus the percentage tolerance.
	 */
	public void testBookingOOGandTranOOGWithBothSetting() {
		final String cvId = "PCV01";
		// Create prerequisite objects, consisting of CV and routing points.
		startHibernateAtYard1111();

		final CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		RoutingPoint pod1 = getRoutingPoint1();
		RoutingPoint pod2 = getRoutingPoint2();

		Booking bkg = null;
		EquipmentOrderItem eoi = null;
		try {
			bkg = Booking.findOrCreateBooking("PCVBG1", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);

			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5L), eqtype);
			eoi.setEqoiIsOog(true);
			// The order item's front OOG is 10, set through the generic field setter with the
			// EQOI_OOG_FRONT_CM field.
			eoi.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, Long.valueOf(10L));
			
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		// Set up the transaction in a holder so the task can be called as per regular flow.
		final MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TransactionAndVisitHolder tvh = getReceiveTransaction("TBN01", "TBNL01");
				
				// Both settings are passed as strings through the holder: detail comparison "yes"
				// and tolerance "20".
				tvh.put("oogCompareDetails",
						"yes");
				tvh.put("oogTolerance%",
						"20");
				TruckTransaction tran = tvh.getTran();
				
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class,
						tranEqoiGkey);
				tranEqoi.setEqoiIsOog(Boolean.TRUE);
				tran.setTranIsOog(true);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				// Transaction front OOG is 200 against the booking's 10. Read as a percentage of
				// 10, a tolerance of 20 allows 2 more, a limit of 12, and 200 is far above it.
				tran.setTranOogFront(Long.valueOf(200L));
				
				_taskOogBkg.execute(tvh);
			}
		});

		// Expects failure under the front-over-booking-tolerance key.
		assertResponseFailed(mc, RoadPropertyKeys.GATE__CONTAINER_OOG_FRONT_OVER_BOOKING_TOLERANCE);
	}

	/**
	 * Runs the OOG booking task with a percentage tolerance while OOG detail comparison is off.
	 */
	public void testBookingOOGandTranOOGWithToleranceSetting() {
		final String cvId = "PAV11";
		// Create prerequisite objects, consisting of CV and routing points.
		startHibernateAtYard1111();

		CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		RoutingPoint pod1 = getRoutingPoint1();
		RoutingPoint pod2 = getRoutingPoint2();

		Booking bkg = null;
		EquipmentOrderItem eoi = null;
		try {
			bkg = Booking.findOrCreateBooking("PAVBG11", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);

			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5L), eqtype);
			eoi.setEqoiIsOog(true);
			// Same booking front size of 10 as the test above, so the only difference is the
			// comparison setting.
			eoi.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, Long.valueOf(10L));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		// Set up the transaction in a holder so the task can be called as per regular flow.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TransactionAndVisitHolder tvh = getReceiveTransaction("TBN01", "TBNL01");
								
				// Detail comparison is "no" while a tolerance of "20" is still supplied, with the
				// same 200 front size as the test above.
				tvh.put("oogCompareDetails",
						"no");
				tvh.put("oogTolerance%","20");
				
				TruckTransaction tran = tvh.getTran();
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class,
						tranEqoiGkey);
				tranEqoi.setEqoiIsOog(Boolean.TRUE);
				tran.setTranIsOog(true);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				tran.setTranOogFront(Long.valueOf(200L));
				_taskOogBkg.execute(tvh);
			}
		});
	}

	/**
	 * Runs the OOG booking task with OOG detail comparison turned off.
	 */
	public void testBookingOOGandTranNonOOGWithSettingNo() {
		final String cvId = "PAV011";
		// Create prerequisite objects, consisting of CV and routing points.
		startHibernateAtYard1111();

		final CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		RoutingPoint pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		RoutingPoint pod1 = getRoutingPoint1();
		RoutingPoint pod2 = getRoutingPoint2();

		Booking bkg = null;
		EquipmentOrderItem eoi = null;
		try {
			bkg = Booking.findOrCreateBooking("PAVBG011", getTestLineOp1(), cv, FreightKindEnum.FCL, pol, pod1, pod2);

			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5L), eqtype);
			eoi.setEqoiIsOog(true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		final Serializable tranBkgGkey = bkg.getEqboGkey();
		final Serializable tranEqoiGkey = eoi.getEqboiGkey();

		endHibernate();

		// Set up the transaction in a holder so the task can be called as per regular flow.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				
				TransactionAndVisitHolder tvh = getReceiveTransaction("TBN01", "TBNL01");
			
				// Detail comparison is "no" and no tolerance is given; the five sizes of 20 below
				// match the comparison test above.
				tvh.put("oogCompareDetails",
						"no");
				TruckTransaction tran = tvh.getTran();
				
				final Booking tranBkg = (Booking) _hibernateApi.load(Booking.class, tranBkgGkey);
				final EquipmentOrderItem tranEqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class,
						tranEqoiGkey);
				tranEqoi.setEqoiIsOog(Boolean.TRUE);
				tran.setTranIsOog(true);
				tran.setTranEqo(tranBkg);
				tran.setTranEqoItem(tranEqoi);
				// All five sides set to 20, the same values that produce five messages when
				// comparison is "yes".
				tran.setTranOogFront(Long.valueOf(20L));
				tran.setTranOogBack(Long.valueOf(20L));
				tran.setTranOogTop(Long.valueOf(20L));
				tran.setTranOogRight(Long.valueOf(20L));
				tran.setTranOogLeft(Long.valueOf(20L));
				_taskOogBkg.execute(tvh);
			}
		});
	}
	
	/**
	 * Builds the basic holder from the base class and sets the transaction sub-type to
	 * TranSubTypeEnum.RE before returning it, so every test runs its task on a transaction of that
	 * sub-type.
	 */
	private TransactionAndVisitHolder getReceiveTransaction(final String inTrkcId, final String inTruckLicenseNbr){
		TransactionAndVisitHolder tvh = getBasicTranVisitHolder(inTrkcId, inTruckLicenseNbr);
		tvh.getTran().setTranSubType(TranSubTypeEnum.RE);
		return tvh;
	}

}
