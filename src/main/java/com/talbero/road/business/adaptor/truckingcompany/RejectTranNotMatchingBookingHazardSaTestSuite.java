/*
 * Exercises the hazard-booking and non-hazard-booking gate tasks against receive transactions,
 * with one test per combination of booking hazards and transaction hazards. Each test first purges
 * units for a container id in its own transaction. It then opens a session at the test yard,
 * builds a vessel visit and an FCL booking with one order item, and attaches or clears the booking
 * hazards. Next it sets the booking and the hazards on the transaction and runs one task. Failure
 * cases check the bound message collector for a specific property key, and pass cases check that
 * the holder has no errors and that no messages were collected.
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
import com.talbero.framework.util.TransactionParms;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;
import com.talbero.road.business.adaptor.order.RejectTranNotMatchingHazardBooking;
import com.talbero.road.business.adaptor.order.RejectTranNotMatchingNonHazardBooking;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RejectTranNotMatchingBookingHazardSaTestSuite extends AbstractRoadBusinessTasksTestCase {
	private RejectTranNotMatchingNonHazardBooking _taskNonHazBkg;
	private RejectTranNotMatchingHazardBooking _taskHazBkg;

	public RejectTranNotMatchingBookingHazardSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(RejectTranNotMatchingBookingHazardSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Both tasks are looked up by bean name from the registry and cast before every test, so
		// the names must resolve to these task classes or the cast fails in setUp.
		_taskNonHazBkg = (RejectTranNotMatchingNonHazardBooking) Roastery.getBean("rejectTranNotMatchingNonHazardBooking");
		_taskHazBkg = (RejectTranNotMatchingHazardBooking) Roastery.getBean("rejectTranNotMatchingHazardBooking");
	}

	/**
	 * The booking carries an IMDG class 1 hazard while the transaction carries none, and the
	 * hazard-booking task is expected to report GATE__HAZARD_BOOKING.
	 */
	public void testBookingHzrdTranNonHzrd() {
		final String CTR_ID = "TBOU123";
		// The purge runs through its own session callback and finishes before the test session
		// below is started.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		startHibernateAtYard1111();

		//Set up objects
		TransactionAndVisitHolder tvTran = getReceiveTransaction("THB01", "THBLIC01");
		TruckTransaction tran = tvTran.getTran();

		try {
			CarrierVisit cv = createTestVesselVisit("THBVV01", "POPEYE");
			RoutingPoint POL = ContextHelper.getThreadFacility().getFcyRoutingPoint();
			RoutingPoint POD1 = getRoutingPoint1();
			RoutingPoint POD2 = getRoutingPoint2();
			Booking bkg = Booking.findOrCreateBooking("THBBKG85906", getTestLineOp1(), cv, FreightKindEnum.FCL, POL, POD1, POD2);
			Long bkgGkey = bkg.getEqboGkey();
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqtype);

			//Set booking hazards
			Hazards hzrds = new Hazards();
			hzrds.addHazardItem(ImdgClass.IMDG_1, "A");
			bkg.attachHazards(hzrds);

			// The session is ended and the booking is reloaded by its gkey in a new one, so the
			// task works on the loaded booking rather than the in-memory instance created above.
			endHibernate();

			startHibernateAtYard1111();
			bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
			tran.setTranEqo(bkg);
			// Clearing the transaction hazards is the mismatch under test, against the class 1
			// hazard on the booking.
			tran.setTranHaz(null);
			_taskHazBkg.execute(tvTran);
			assertResponseFailed(TransactionParms.getBoundParms().getMessageCollector(), RoadPropertyKeys.GATE__HAZARD_BOOKING);
			endHibernate();
		} catch (BizViolation inBizViolation) {
			failOnException("Creation failed...", inBizViolation);
		}
	}

	/**
	 * The booking has IMDG class 1 while the transaction declares IMDG_X with "X", and the
	 * expected key is GATE__HAZARD_IMDG_CLASS_UNKNOWN.
	 */
	public void testBookingHzrdDiffTranHzrd() throws Exception {
		final String CTR_ID = "TBOU1234867";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		startHibernateAtYard1111();

		//Set up objects
		TransactionAndVisitHolder tvTran = getReceiveTransaction("SITRKC", "SILIC01");
		TruckTransaction tran = tvTran.getTran();

		try {
			CarrierVisit cv = createTestVesselVisit("THBVV01", "POPEYE");
			RoutingPoint POL = ContextHelper.getThreadFacility().getFcyRoutingPoint();
			RoutingPoint POD1 = getRoutingPoint1();
			RoutingPoint POD2 = getRoutingPoint2();
			Booking bkg = Booking.findOrCreateBooking("TBHDTHBKG021", getTestLineOp1(), cv, FreightKindEnum.FCL, POL, POD1, POD2);
			Long bkgGkey = bkg.getEqboGkey();
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqtype);

			//Set booking hazards
			Hazards hzrds = new Hazards();
			hzrds.addHazardItem(ImdgClass.IMDG_1, "A");
			bkg.attachHazards(hzrds);

			endHibernate();

			startHibernateAtYard1111();
			bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
			tran.setTranEqo(bkg);

			Hazards tranHazrds = new Hazards();
			tranHazrds.addHazardItem(ImdgClass.IMDG_X, "X");
			tran.setTranHaz(tranHazrds);

			// Pending session changes are flushed before the task runs.
			Roastery.getHibernateApi().flush();
			_taskHazBkg.execute(tvTran);
			assertResponseFailed(TransactionParms.getBoundParms().getMessageCollector(), RoadPropertyKeys.GATE__HAZARD_IMDG_CLASS_UNKNOWN);
			endHibernate();

		} catch (BizViolation inBizViolation) {
			failOnException("Creation failed...", inBizViolation);
		}
	}

	/**
	 * The booking and the transaction share the same Hazards instance and no reload is done, so
	 * the hazard task must leave the holder without errors and the collector with zero messages.
	 */
	public void testBookingHzrdTranHzrd() throws Exception {
		final String CTR_ID = "TBOU1214567";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		startHibernateAtYard1111();

		//Set up objects
		TransactionAndVisitHolder tvTran = getReceiveTransaction("THBTRKC", "THBLIC01");
		TruckTransaction tran = tvTran.getTran();

		try {
			CarrierVisit cv = createTestVesselVisit("THBVV01", "POPEYE");
			RoutingPoint POL = ContextHelper.getThreadFacility().getFcyRoutingPoint();
			RoutingPoint POD1 = getRoutingPoint1();
			RoutingPoint POD2 = getRoutingPoint2();
			Booking bkg = Booking.findOrCreateBooking("TBHTHBG15", getTestLineOp1(), cv, FreightKindEnum.FCL, POL, POD1, POD2);
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqtype);

			//Set booking hazards
			Hazards hzrds = new Hazards();
			hzrds.addHazardItem(ImdgClass.IMDG_1, "A");
			bkg.attachHazards(hzrds);

			tran.setTranEqo(bkg);
			tran.setTranHaz(hzrds);
			Roastery.getHibernateApi().flush();
			_taskHazBkg.execute(tvTran);
			assertFalse("Unexpected Errors Found", tvTran.hasErrors());
			assertTrue("Unexpected Errors Found", TransactionParms.getBoundParms().getMessageCollector().getMessageCount() == 0);

		} catch (BizViolation inBizViolation) {
			failOnException("Creation failed...", inBizViolation);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Passing null to attachHazards leaves the booking without hazards while the transaction
	 * declares IMDG class 1, and the non-hazard task is expected to report
	 * GATE__NON_HAZARD_BOOKING.
	 */
	public void testBookingNonHzrdTranHzrd() {
		final String CTR_ID = "TBOU1276467";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		startHibernateAtYard1111();

		//Set up objects
		TransactionAndVisitHolder tvTran = getReceiveTransaction("SITRKC", "SILIC01");
		TruckTransaction tran = tvTran.getTran();

		try {
			CarrierVisit cv = createTestVesselVisit("TNBVV01", "POPEYE");
			RoutingPoint POL = ContextHelper.getThreadFacility().getFcyRoutingPoint();
			RoutingPoint POD1 = getRoutingPoint1();
			RoutingPoint POD2 = getRoutingPoint2();
			Booking bkg = Booking.findOrCreateBooking("TBNHBGG4", getTestLineOp1(), cv, FreightKindEnum.FCL, POL, POD1, POD2);
			Long bkgGkey = bkg.getEqboGkey();
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqtype);
			bkg.attachHazards(null);

			endHibernate();

			startHibernateAtYard1111();
			bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
			tran.setTranEqo(bkg);
			Hazards hzrds = new Hazards();
			hzrds.addHazardItem(ImdgClass.IMDG_1, "A");
			tran.setTranHaz(hzrds);

			Roastery.getHibernateApi().flush();
			_taskNonHazBkg.execute(tvTran);

			assertResponseFailed(TransactionParms.getBoundParms().getMessageCollector(), RoadPropertyKeys.GATE__NON_HAZARD_BOOKING);
			endHibernate();
		} catch (BizViolation inBizViolation) {
			failOnException("Creation failed...", inBizViolation);
		}
	}

	/**
	 * Neither the booking nor the transaction has hazards, so the non-hazard task must produce no
	 * errors and no messages.
	 */
	public void testBookingNonHzrdTranNonHzrd() throws Exception {
		final String CTR_ID = "TBOU1769567";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		startHibernateAtYard1111();

		//Set up objects
		TransactionAndVisitHolder tvTran = getReceiveTransaction("TNHBTRKC", "TNHBLIC01");
		TruckTransaction tran = tvTran.getTran();

		try {
			CarrierVisit cv = createTestVesselVisit("TNHBVV01", "POPEYE");
			RoutingPoint POL = ContextHelper.getThreadFacility().getFcyRoutingPoint();
			RoutingPoint POD1 = getRoutingPoint1();
			RoutingPoint POD2 = getRoutingPoint2();
			Booking bkg = Booking.findOrCreateBooking("TESTBGGG01", getTestLineOp1(), cv, FreightKindEnum.FCL, POL, POD1, POD2);
			EquipType eqtype = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 5L, eqtype);

			bkg.attachHazards(null);
			tran.setTranEqo(bkg);
			tran.setTranHaz(null);

			Roastery.getHibernateApi().flush();
			_taskNonHazBkg.execute(tvTran);
			assertFalse("Unexpected Errors Found", tvTran.hasErrors());
			assertTrue("Unexpected Errors Found", TransactionParms.getBoundParms().getMessageCollector().getMessageCount() == 0);

		} catch (BizViolation inBizViolation) {
			failOnException("Creation failed...", inBizViolation);
		} finally {
			endHibernate();
		}

	}

	/**
	 * Builds the basic holder for the given trucking company id and truck licence, then sets the
	 * transaction subtype to RE, which every test in this suite uses.
	 */
	private TransactionAndVisitHolder getReceiveTransaction(String inTrkcId, String inTruckLicenseNbr) {
		TransactionAndVisitHolder tvh = getBasicTranVisitHolder(inTrkcId, inTruckLicenseNbr);
		tvh.getTran().setTranSubType(TranSubTypeEnum.RE);
		return tvh;
	}

}
