package com.talbero.road.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.appointment.RejectAppointmentNbrRequired;
import com.talbero.road.business.adaptor.appointment.RejectAppointmentNotMatchingGate;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitNotMatchingBooking;
import com.talbero.road.business.adaptor.inspection.RejectInspectionNotFound;
import com.talbero.road.business.adaptor.inspection.WaitForChassisInspection;
import com.talbero.road.business.adaptor.inspection.WaitForContainerInspection;
import com.talbero.road.business.adaptor.order.RejectDateNotMatchingEarlyOrLatestDate;
import com.talbero.road.business.adaptor.order.RejectOrderItemRcvUnitMismatch;
import com.talbero.road.business.adaptor.transaction.RejectTransactionNotConfirmed;
import com.talbero.road.business.adaptor.unit.RejectUnitFailedToDeck;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Tests for gate business tasks. Each test builds a truck visit and transaction inside sessions
 * opened with startHibernateAtYard1111 and closed with endHibernate, runs one task on a
 * TransactionAndVisitHolder, and checks the keys the task leaves in the message collector.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Shared appointment id. testRejectAppointmentNotMatchingGate deletes any appointment already
     * stored under it before creating one again. testRejectAppointmentNbrRequired uses it only as
     * a non-null number string.
     */
    private final static Long APPT_ID = new Long(124);

    public void testRejectCarrierVisitNotMatchingBooking() {

        Long bkgGkey = null;
        {
            final String vslId1 = "MSNVSL01";
            final String vslId2 = "REMVSL";
            final String bkgNbr = "BKG10051";
            startHibernateAtYard1111();

            LineOperator lop = findOrCreateLineOperator();
            CarrierVisit cv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId1);
            RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

            Booking booking = null;
            try {
                booking = Booking.findOrCreateBooking(bkgNbr, lop, cv1, FreightKindEnum.FCL, pol, pod, null);
            } catch (BizViolation inBv) {
                fail("Find or Create booking failed in testRejectEqMaterialNotMatchingBooking " + inBv);
            }
            assertNotNull("Booking should not be null", booking);

            // The booking is created in its own session, so only its gkey is carried into the
            // later sessions. It is reloaded from that gkey at the final step.
            bkgGkey = booking.getEqboGkey();

            endHibernate();

            startHibernateAtYard1111();

            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            assertNotNull(tvdtls);
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            assertNotNull(tran);
            TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);


            // cv2 is a different vessel visit from cv1, which the booking was made for. This
            // difference is what the task must report as a carrier mismatch.
            CarrierVisit cv2 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId2);
            tvTran.getTran().setTranCarrierVisit(cv2);

            // tvTran keeps the visit and transaction built in this session and is used again after
            // the next session opens.
            endHibernate();

            startHibernateAtYard1111();

            // The booking is reloaded into the current session rather than reusing the instance
            // from the first session.
            booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
            tvTran.getTran().setTranEqo(booking);

            new RejectCarrierVisitNotMatchingBooking().execute(tvTran);
            assertTrue("RejectCarrierVisitNotMatchingBooking should NOT fail", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__CARRIER_NOT_MATCHING_BOOKING));

            endHibernate();
        }
    }

    public void testRejectAppointmentNotMatchingGate() {

        startHibernateAtYard1111();
        // Any appointment left under APPT_ID is removed in a separate session before the slot and
        // appointment are created again.
        GateAppointment appt = GateAppointment.findGateAppointment(APPT_ID);
        if (appt != null) {
            ArgoUtils.carefulDelete(appt);
        }
        endHibernate();

        Serializable slotGkey = createAppointmentInfrastructure();
        createAppointmentForSlot(APPT_ID, slotGkey, null, null);

        final String ctrId = "APPN1122334";
        final String gateId2 = "XYZ";

        startHibernateAtYard1111();
        // The truck visit is placed at gate XYZ. The test expects the wrong-gate message, so the
        // appointment must belong to a different gate.
        createGate (gateId2, "Xyz desc");
        TruckingCompany truckCo = TruckingCompany.findTruckingCompany("ACV");
        TruckVisitDetails tv = new TruckVisitDetails();
        tv.setTvdtlsTrkCompany(truckCo);
        tv.setTvdtlsStatus(TruckVisitStatusEnum.OK);
        Gate gate = Gate.findGateById(gateId2);
        tv.setTvdtlsGate(gate);

        TruckTransaction trans = createTruckTrans("ACV", ctrId, APPT_ID.toString());
        trans.setTranTruckVisit(tv);
        TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(tv, trans);

        final RejectAppointmentNotMatchingGate adapter = (RejectAppointmentNotMatchingGate) Roastery
                .getBean("rejectAppointmentNotMatchingGate");
        adapter.execute(gateDao);

        // The collector bound to this transaction's parms is read before endHibernate closes the
        // session.
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector collector = parms.getMessageCollector();
        assertNotNull(collector);
        assertTrue("Error message is expected here", collector.containsMessage());
        assertTrue("RejectAppointmentNotMatchingGate should NOT fail", RoadBizUtil.getMessageCollector().
                containsMessage(RoadPropertyKeys.GATE__APPT_WRONG_GATE));

        endHibernate();

    }


    public void testRejectAppointmentNbrRequired() {

        startHibernateAtYard1111();

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        // The case with a number runs first. If the null case ran first, its message could already
        // be in this session's collector when assertFalse runs.
        dao.getTran().setTranAppointmentNbr(APPT_ID.toString());
        new RejectAppointmentNbrRequired().execute(dao);
        assertFalse("RejectAppointmentNbrRequired should not fail", RoadBizUtil.getMessageCollector().
                containsMessage(RoadPropertyKeys.GATE__APPT_NBR_REQUIRED));

        dao.getTran().setTranAppointmentNbr(null);
        new RejectAppointmentNbrRequired().execute(dao);
        assertTrue("RejectAppointmentNbrRequired should fail", RoadBizUtil.getMessageCollector().
                containsMessage(RoadPropertyKeys.GATE__APPT_NBR_REQUIRED));

        endHibernate();
    }

    public void testRejectUnitFailedToDeck() {

        startHibernateAtYard1111();

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

        // The failed-to-deck slot is set to "FLD". Only the second case places the container at a
        // position with that slot.
        dao.put("failedToDeckSlot", "FLD");

        // This is a v.happy path
        try {


            // A 20-foot yard position whose slot is not "FLD", so no failed-to-deck message is
            // expected.
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper
                    .getThreadYard(), "B221G.2", null, EquipBasicLengthEnum.BASIC20, false);

            dao.getTran().updateCtrPosition(yardPos);

            new RejectUnitFailedToDeck().execute(dao);
            assertFalse("RejectUnitFailedToDeck should not fail", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__UNIT_FAILED_TO_DECK));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        // This is a v.unhappy path
        try {


            CarrierVisit sVisit = CarrierVisit.getGenericCarrierVisit(ContextHelper
                    .getThreadComplex());

            // A position on the complex's generic carrier visit with slot "FLD", matching the
            // value put under failedToDeckSlot.
            LocPosition failPos = LocPosition.createLocPosition(sVisit,
                   "FLD", null);

            dao.getTran().updateCtrPosition(failPos);

            new RejectUnitFailedToDeck().execute(dao);
            assertTrue("RejectUnitFailedToDeck should fail here", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__UNIT_FAILED_TO_DECK));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        // This is a v.unhappy path
        tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
        dao = new TransactionAndVisitHolder(tvdtls, tran);

        try {
            new RejectUnitFailedToDeck().execute(dao);
            assertTrue("RejectUnitFailedToDeck should fail here", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__INVALID_TASK));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }
        endHibernate();
    }

    public void testRejectOrderItemRcvUnitMismatch() {

        UnitFacilityVisit ufv = null;
        final String ctrId = "ROIR1122334";

         startHibernateAtYard1111();

        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(),
                "VESSEL");

        // POL and POD
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

        endHibernate();

        // The unit manager bean is fetched outside any session and used in the session below.
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        startHibernateAtYard1111();

        Booking booking = null;

        try {
            booking = Booking.findOrCreateBooking("BKJ200", findOrCreateLineOperator(),
                    cv, FreightKindEnum.FCL, pol, pod, null);

        } catch (BizViolation inBv) {
            fail("failed booking" + inBv);
        }

        // The order item is for quantity 10 of type 2200 and is given grade GEN. The unit created
        // below gets grade FOOD, so the grades differ.
        EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking,
                new Long(10), EquipType.findOrCreateEquipType("2200"));
         // The gkey is kept so the item can be loaded again after it is updated.
         Long bkgItemGkey = eqoitem.getEqboiGkey();

        eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
        eqoitem.setFieldValue(OrdersField.EQOI_EQ_GRADE, EquipGrade.
                findOrCreateEquipGrade("GEN"));
        _hibernateApi.update(eqoitem);


        endHibernate();

        startHibernateAtYard1111();

        Gate gt = createGate("MG", "MG Gate");

        TruckingCompany trkc = createTruckingCompany();

        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

       try {
           Container newCtr1 = findOrCreateTestContainer(ctrId, "2200");
           // Yard-born unit for ctrId, using the same 2200 type as the order item, so only the
           // grade differs.
           ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr1,
                    "1002L.2", "unit desc note");

       } catch (BizViolation inBizViolation) {
           failOnException("failed exception", inBizViolation);
       }

        assertNotNull(ufv);

       Unit unit = ufv.getUfvUnit();

       assertNotNull(unit);

       unit.setUeOrderItem(eqoitem);


       unit = (Unit) _hibernateApi.load(Unit.class,unit.getUnitGkey());

       unit.updateGradeID(EquipGrade.findOrCreateEquipGrade("FOOD"));

        _hibernateApi.update(unit);

       dao.getTran().setTranUnit(unit);

       eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
       dao.getTran().setTranEqoItem(eqoitem);
        // The grade mismatch surfaces as an exception, which must carry the grade-invalid key.
        try {
            new RejectOrderItemRcvUnitMismatch().execute(dao);
        } catch (Exception bizviolation) {
            assertException(bizviolation, OrdersPropertyKeys.ERRKEY__EQOI_EQUIP_GRADE_INVALID);
        }

        // The unit is purged in this session so the yard-born unit for ctrId is not left behind
        // for a later run.
        if (unit != null) {
             um.purgeUnit(unit);
        }
        endHibernate();
    }


    public void testRejectTransactionNotConfirmed() {

        startHibernateAtYard1111();

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

        try {
            // A new transaction has no confirmation set, which gives the not-confirmed message.
            // Setting it to FALSE then gives the rejected-by-driver message.
            new RejectTransactionNotConfirmed().execute(dao);
            assertTrue("RejectTransactionNotConfirmed should fail for Driver not confirmed",
                       RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__TRANSACTION_NOT_CONFIRMED_BY_DRIVER));

            dao.getTran().setTranIsConfirmed(Boolean.FALSE);
            new RejectTransactionNotConfirmed().execute(dao);
            assertTrue("RejectTransactionNotConfirmed should fail for Driver Rejection",
                    RoadBizUtil.getMessageCollector().
                            containsMessage(RoadPropertyKeys.GATE__TRANSACTION_REJECTED_BY_DRIVER));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        endHibernate();
    }

    public void testRejectInspectionNotFound() {

        startHibernateAtYard1111();

        final String ctrNbr1 = "MFCD8877665";
        final String ctrNbr2 = "RINF2233445";
        final String chsNbr = "CHS041873";

        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        // The visit is created with TruckVisitDetails.create directly here, not through createTv.
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, trkc, "NBR45");


        TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao1 = new TransactionAndVisitHolder(tvdtls, tran1);
        GateLane lane = GateLane.findOrCreateLane("IN.1", GateLaneClassEnum.IN, gt);
        // Only ctrNbr2 gets an inspection at lane IN.1. ctrNbr1 has none, which the second case
        // relies on.
        RoadInspection.createInspection(ctrNbr2,lane);

        // container is inspected, chassis is not required
        dao1.getTran().setTranCtrNbr(ctrNbr2);
        // The age limit is passed as a string of minutes.
        dao1.put("ctrInspectionAgeMins", "1");

        try {
            // The wait task runs on the holder before the reject task reads it.
            new WaitForContainerInspection().execute(dao1);
            new RejectInspectionNotFound().execute(dao1);
            assertFalse("RejectInspectionNotFound should not fail", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        // Container not yet inspected
        TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
        TransactionAndVisitHolder dao2 = new TransactionAndVisitHolder(tvdtls, tran2);
        dao2.getTran().setTranCtrNbr(ctrNbr1);
        // A zero age limit with no recorded inspection for ctrNbr1; the reject task runs without
        // the wait task.
        dao2.put("ctrInspectionAgeMins", "0");

        try {
            new RejectInspectionNotFound().execute(dao2);
            assertTrue("RejectInspectionNotFound should fail", RoadBizUtil.getMessageCollector().
                    containsMessage(RoadPropertyKeys.GATE__INSPECTION_NOT_FOUND));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        endHibernate();
        
    }

    public void testRejectChassisInspectionNotFound() {

        startHibernateAtYard1111();

        final String ctrNbr3 = "CNTU041873";
        final String chsNbr = "CHS041873";
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, trkc, "NBR45");
        GateLane lane = GateLane.findOrCreateLane("IN.1", GateLaneClassEnum.IN, gt);

        // chassis inspection is missing
        TruckTransaction tran3 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
        TransactionAndVisitHolder dao3 = new TransactionAndVisitHolder(tvdtls, tran3);
        RoadInspection.createInspection(ctrNbr3,lane);

        dao3.getTran().setTranCtrNbr(ctrNbr3);
        dao3.getTran().setTranChsNbr(chsNbr);
        // 1440 minutes is 24 hours, so the container inspection created just above falls inside
        // the limit.
        dao3.put("ctrInspectionAgeMins", "1440");
        
        try {
            new WaitForContainerInspection().execute(dao3);
            new WaitForChassisInspection().execute(dao3);
            new RejectInspectionNotFound().execute(dao3);
            MessageCollector msgCollector = RoadBizUtil.getMessageCollector();
            // With no chassis-inspection parameter set, the missing chassis inspection raises no
            // error.
            assertFalse("Unexpected Error", msgCollector.hasError());

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        // Requiring a chassis inspection for a container on a chassis makes the missing chsNbr
        // inspection an error on the rerun.
        dao3.put("isChsInspectionReqdForCntrOnChs", "YES");
        
        try {
            new WaitForContainerInspection().execute(dao3);
            new WaitForChassisInspection().execute(dao3);
            new RejectInspectionNotFound().execute(dao3);

            MessageCollector msgCollector = RoadBizUtil.getMessageCollector();
            // The count is checked before get(errMsgCount - 1), so an empty collector fails the
            // first assert rather than indexing at -1. The newest message must name chsNbr.
            int errMsgCount = msgCollector.getMessageCount();
            assertTrue("RejectInspectionNotFound should fail, No errors found ", errMsgCount > 0);
            assertTrue("RejectInspectionNotFound should fail, Chassis Inspection not found ",
                    msgCollector.getMessages().get(errMsgCount - 1).toString().contains(chsNbr));

        } catch (BizViolation inBizViolation) {
            fail("failed on exception " + inBizViolation);
        }

        endHibernate();
    }

    public void testRejectDateNotMatchingEarlyOrLatestDate() {

        startHibernateAtYard1111();
        Long bkgGkey = null;
        Booking booking = null;
        {
            final String vslId1 = "MSNVSL02";
            final String bkgNbr = "MSBKGEP01";
            CarrierVisit cv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId1);
            RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");

            try {
                booking = Booking.findOrCreateBooking(bkgNbr, findOrCreateLineOperator(), cv1, FreightKindEnum.FCL, pol, pod, null);
            } catch (BizViolation inBv) {
                fail("booking failed to create" + inBv);
            }

            bkgGkey = booking.getEqboGkey();
            endHibernate();

            startHibernateAtYard1111();
            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            // The booking is reloaded into the current session by the gkey saved above.
            booking = (Booking) _hibernateApi.load(Booking.class, bkgGkey);

            // Tomorrow's date
            booking.setFieldValue(OrdersField.EQO_EARLIEST_DATE,
                    new Date(ArgoUtils.timeNow().getTime() + 86400000L));
            dao.getTran().setTranEqo(booking);
            dao.getTran().setTranSubType(TranSubTypeEnum.DM);

            try {
                new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
                assertTrue("Should fail for Early date", RoadBizUtil.getMessageCollector().
                        containsMessage(RoadPropertyKeys.GATE__DATE_BEFORE_EARLIEST_DATE));
            } catch (BizViolation inBizViolation) {
                fail("failed on exception" + inBizViolation);
            }

            // Yesterday's date
            booking.setFieldValue(OrdersField.EQO_LATEST_DATE,
                    new Date(ArgoUtils.timeNow().getTime() - 86400000L));
            dao.getTran().setTranEqo(booking);

            try {
                new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
                assertTrue("Should fail for Late date", RoadBizUtil.getMessageCollector().
                        containsMessage(RoadPropertyKeys.GATE__DATE_AFTER_LATEST_DATE));
            } catch (BizViolation inBizViolation) {
                fail("failed on exception" + inBizViolation);
            }

            // The same booking with both bounds set is checked as an RM transaction, which uses
            // the receive variants of both messages.
            dao.getTran().setTranEqo(booking);
            dao.getTran().setTranSubType(TranSubTypeEnum.RM);

            try {
                new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
                assertTrue("Should fail for Receive Late date", RoadBizUtil.getMessageCollector().
                        containsMessage(RoadPropertyKeys.GATE__RECEIVE_DATE_AFTER_LATEST_DATE));
            } catch (BizViolation inBizViolation) {
                fail("failed on exception" + inBizViolation);
            }

            // The task runs a second time on the same holder. Both receive messages are expected,
            // since both bounds exclude today.
            try {
                new RejectDateNotMatchingEarlyOrLatestDate().execute(dao);
                assertTrue("Should fail for Recive Early date", RoadBizUtil.getMessageCollector().
                        containsMessage(RoadPropertyKeys.GATE__RECEIVE_DATE_BEFORE_EARLIEST_DATE));
            } catch (BizViolation inBizViolation) {
                fail("failed on exception" + inBizViolation);
            }
        }
        endHibernate();
    }
}
