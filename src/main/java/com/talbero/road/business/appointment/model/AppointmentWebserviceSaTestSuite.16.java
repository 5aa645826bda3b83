package com.talbero.road.business.appointment.model;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;

public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

    /**
     *    Tests Reject Duplicate Transaction at SA
     *
     *    1. Create driver
     *    2. Send create-appointment
     *    3. Check the bare chassis flag of the appointment
     *    4. Send duplicate appointment
     *    5. Validate if duplicate appointment is rejected
     *
     * @throws Exception
     */
    public void testRejectDuplicateTransactionAppointmentForRC() throws Exception {
        Long testKey = 14052L;
        String testId = String.valueOf(testKey);

        // For key 14052 this gives "APPT14052.1". Units under this id are cleared so the run does
        // not depend on earlier data.
        String chsId = "APPT" + testKey + ".1";
        // Leftover appointments from an earlier run are removed first. Without this, even the
        // first submission could be rejected as a duplicate.
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearAllUnits(chsId);
        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // findOrCreate lets reruns reuse the same line and equipment type instead of failing on
        // existing ones.
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        EquipType.findOrCreateEquipType("C20");
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOC);
        // The task must be included before any appointment is submitted. Otherwise the duplicate
        // would be accepted and the test would check nothing.
        apptHandler.includeTaskForAppointment("RejectDuplicateTranAppointment");

        // An offset of 1 asks for the next day, as later tests name this value forTomorrow.
        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        // Everything from index 11 on is sent as the requested time. This relies on the formatted
        // string starting with an 11-character date prefix.
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.isBareChassis());

        startHibernateWithUser(getUserContext());
        createAppointment = getMessageXml(testKey, "create-appointment");
        // The second submission reuses the same message and requested time as the first. It must
        // be rejected with DUPLICATE_APPT only because the first appointment already exists and
        // the duplicate-rejection task was included before either submission.
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.DUPLICATE_APPT);

    }
    
    /**
     * Creates a bundle unit, followed by the delivery appointment for PUI, and verifies
     * that no truck transaction is created at appointment creation.
     *
     * @throws Exception
     */
    public void testTranCreationApptForBundlePUI() throws Exception {

        Long testKey = 16701L;
        String ctrNbr1 = getCtrId(testKey, 1);
        String ctrNbr2 = getCtrId(testKey, 2);

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearActiveUnit(ctrNbr1);
        endHibernate();

        /** Create Bundle Unit */
        startHibernateAtYard1111();
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            Container.findOrCreateContainer(ctrNbr1, DataSourceEnum.TESTING);

            createBooking(testKey, line);
            UnitFacilityVisit yardUfv = createYardUnit(
                    "testTranCreationApptForBundlePUI",
                    null,
                    ctrNbr1,
                    "2200",
                    UnitCategoryEnum.IMPORT,
                    FreightKindEnum.FCL);

            Unit yardUnit = yardUfv.getUfvUnit();
            yardUnit.updateLineOperator(line);

            Container ctr2 = Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
            UnitFacilityVisit bundleUfv = createYardUnit(
                    "testTranCreationApptForBundlePUI",
                    null,
                    ctrNbr2,
                    "2200",
                    UnitCategoryEnum.IMPORT,
                    FreightKindEnum.FCL);

            Unit bundleUnit = bundleUfv.getUfvUnit();
            bundleUnit.updateLineOperator(line);

            // Attaching the second container as PAYLOAD is what makes the first unit a bundle. The
            // assertion below checks that before the appointment is made.
            yardUnit.attachEquipment(ctr2, EqUnitRoleEnum.PAYLOAD, false);
            assertTrue(yardUnit.isUnitBundled());

        } catch (BizViolation biz) {
            fail("Exception encountered while reservation: " + biz.getMessage());
        } catch (Exception e) {
            fail("Exception encountered while reservation: " + e.getMessage());
        }

        endHibernate();

        /*
        Appt and Transaction for the PUI
         */

        //enabling PUI appointment config.
        new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        //Check if Delivery appointment has unit details
        GateAppointment appt = getGateAppointment(apptNbr);
        // The appointment must resolve to a unit, here the bundled yard unit created above.
        assertNotNull(appt.getGapptUnit());

        //Check if create-appt has created the transaction
        TruckTransaction tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(ctrNbr1, null, null);
        // A null result shows that creating the PUI appointment made no truck transaction for the
        // bundle's main container.
        assertNull(tran);

        endHibernate();

    }

    /**
     * Test the behavior of Appointment creation for DOC tran when trucking company has expired insurance,
     * using the 'RejectTruckingCompanyExpiredInsurance' task.
     *
     * @throws Exception
     *
     */

    public void testAppointmentTruckingCompanyExpiredInsuranceForRC() throws Exception {

        final Long testKey = 14053L;
        final String testId = String.valueOf(testKey);
        final String chsId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(chsId);
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Rolling back 30 days from now puts the expiration in the past. Calendar carries
                // the change across month and year boundaries.
                cal.add(Calendar.DATE, -30);
                Date dateBefore30Days = cal.getTime();
                createTruck(testId, testId, testId);
                TruckingCompany trkCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
                // The expiration is set on the trucking company itself. The
                // RejectTruckingCompanyExpiredInsurance task is what turns that into a rejection.
                trkCompany.setFieldValue(RoadField.TRKC_INSURANCE_EXPIRATION, dateBefore30Days);
                HibernateApi.getInstance().saveOrUpdate(trkCompany);
            }

        });
        // Setup must have committed cleanly. Otherwise a later rejection could come from missing
        // data rather than the expired insurance.
        assertTrueResponseSuccess(mc);

        //enabling DOC tran created.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOC);
        apptHandler.includeTaskForAppointment("RejectTruckingCompanyExpiredInsurance");

        // An offset of 0 requests an appointment for today, unlike the tomorrow offset used
        // elsewhere.
        final Date dateWithTime = getRequestedDateWithTime(0);
        String dateStr = XmlUtil.format(dateWithTime);
        final String reqtime = dateStr.substring(11);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String createAppointment = getMessageXml(testKey, "create-appointment");
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__TRKC_INSURANCE_EXPIRED);

            }

        });

    }

    /**
     * Test the behavior of Appointment creation when trucking company line has expired insurance for DOC and DOM tran types,
     * using the 'RejectTruckingCompanyLineExpiredInsurance' task.
     *
     */

    public void testAppointmentTruckingCompanyLineValidation() throws Exception {

        final Long testKey = 14054L;
        final String testId = String.valueOf(testKey);
        final String chsId = "APPT" + testKey + ".1";
        // For key 14054 this gives "LINE14054". The agreement then links only this test's line and
        // trucking company.
        final String lineId = "LINE" + testId;

        startHibernateWithUser(getUserContext());
        clearAllUnits(chsId);
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.DATE, -30);
                Date dateBefore30Days = cal.getTime();
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                createTruck(testId, testId, testId);
                TruckingCompany trkCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
                // Insurance expiry is set on the line agreement, not on the company. Only the
                // line-level task should reject here.
                TruckingCompanyLine trkcLine = TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(line, trkCompany);
                trkcLine.setFieldValue(RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE, dateBefore30Days);
                HibernateApi.getInstance().saveOrUpdate(trkcLine);

            }

        });
        assertTrueResponseSuccess(mc);

        final Date dateWithTime = getRequestedDateWithTime(0);
        String dateStr = XmlUtil.format(dateWithTime);
        final String reqtime = dateStr.substring(11);

        //Test scenario for DOC create appointment.

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOC);
        apptHandler.includeTaskForAppointment("RejectTruckingCompanyLineExpiredInsurance");


        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String createAppointment = getMessageXml(testKey, "create-appointment1");
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.TRUCKING_COMPANY_LINE_EXPIRED_INSURANCE);

            }

        });
        assertTrueResponseSuccess(mc);

        //Test scenario for DOM create appointment.

        apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("RejectTruckingCompanyLineExpiredInsurance");

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // This is a different message from the DOC case, so each type is driven by its own
                // request.
                String createAppointment = getMessageXml(testKey, "create-appointment2");
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.TRUCKING_COMPANY_LINE_EXPIRED_INSURANCE);

            }

        });

    }

    /**
     * Creates an appointment and a truck visit, then submits transactions naming the appointment.
     * Checks that each returned transaction is OK and carries the expected container and chassis
     * ids.
     */
    public void testVerifyChassisDetailsForDMTran() throws Exception {

        final Long testKey = 14055L;
        final GateAppointment appt[] = new GateAppointment[1];
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        int forTomorrow = 1;

        clearGateAppointments(testKey);
        // Setup failures stop the test here instead of surfacing later as misleading assertion
        // failures.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        Date dateWithTime = getRequestedDateWithTime(forTomorrow);

        // The appointment time comes from a fixed time on the same day offset, so it does not
        // follow the current clock.
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment")
                .replace("%ctrNbr1%", ctrNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // Placeholders are replaced so the transactions point at this run's container, chassis and
        // appointment number.
        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                .replace("%ctrNbr1%", ctrNbr)
                .replace("%apptNbr1%", apptNbr.toString())
                .replace("%chsNbr1%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);

        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);

        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eleItr = eTruckTrans.iterator();
        // Every returned transaction must pass. An empty list passes without any check.
        while (eleItr.hasNext()) {

            Element eTruckTransaction = eleItr.next();
            assertNotNull("truck-transaction", eTruckTransaction);
            // A missing status attribute makes getAttribute return null. The test then ends with a
            // NullPointerException rather than an assertion failure.
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals(tranStatus, "OK");
            eTruckTransaction.getAttribute("tran-type").getValue();
            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("container", eContainer);
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
            Element eChassis = eTruckTransaction.getChild("chassis");
            assertNotNull("chassis", eChassis);
            String tranChsNbr = eChassis.getAttribute("eqid").getValue();
            assertTrue("Container is not udpated in transaction", ctrNbr.equals(tranCtrNbr));
            assertTrue("Chassis is not udpated in transaction", chsNbr.toString().equals(tranChsNbr));

        }
    }

    /**
     * Validate if Haz IMO Details are referred from PreAdvise or not and validate by truck visit transaction/truck id/
     *
     * @throws Exception
     */
    public void testVerifyHazardsWithIMODetails() throws Exception {

        Long testKey = 14056L;
        String ctrNbr = getCtrId(testKey, 1);
        int forTomorrow = 1;

        clearData(testKey, ctrNbr);

        //clearing the existing truck-visit and booking for the test key
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
            // The booking number follows the test key 14056. The booking is purged so
            // caseDataInitialize builds a fresh one.
            purgeBooking("APPT-14056", "MSC");
        }).throwIfError();
        // The stage handler is set up before any process-truck message is run through its stages.
        stageHandlerInitialize();

        //create bookings and units and Gate appointment and Truck visit appointment
        Date dateWithTime = getRequestedDateWithTime(forTomorrow);

        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);
        Serializable bookingGkey = caseDataInitialize(testKey);

        //Add HAZ to AppReference
        addHazToBookingOrItem(testKey, bookingGkey, null, null);

        //create Gate appointment and Truck visit appointment
        Long apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        Long tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        String processTruck = getMessageXml(testKey, "process-truck@InStage1");
        processTruck = processTruck.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        Element eResponse = processTruck(processTruck, TruckVisitStatusEnum.OK);
        // Each check passes its own case number, 1 through 11, in the order of the scenarios.
        assertHazIMODetails(eResponse, 1);
        // Data is cleared after each scenario, because the next one reuses the same container
        // number.
        clearData(testKey,ctrNbr);

        //Add HAZ to AppReference by submit-transaction1
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        String submitTransaction1 = getMessageXml(testKey, "submit-transaction1").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertNotNull(eResponse.getChildren());
        // The first child of the response is taken as the submit-transaction result.
        Element subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 2);
        clearData(testKey, ctrNbr);

        //Add HAZ to AppReference by submit-transaction2
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        String submitTransaction2 = getMessageXml(testKey, "submit-transaction2").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        assertNotNull(eResponse.getChildren());
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 3);
        clearData(testKey, ctrNbr);

        // Add HAZ to AppReference Class at Booking Level
        addHazToBookingOrItem(testKey, bookingGkey, ImdgClass.IMDG_11, null);

        //create Gate appointment and Truck visit appointment
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        processTruck = getMessageXml(testKey, "process-truck@InStage1");
        processTruck = processTruck.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        eResponse = processTruck(processTruck, TruckVisitStatusEnum.OK);
        assertHazIMODetails(eResponse, 4);
        clearData(testKey,ctrNbr);

        //Add HAZ to AppReference Class by submit-transaction1
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        submitTransaction1 = getMessageXml(testKey, "submit-transaction1").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertNotNull(eResponse.getChildren());
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 5);
        clearData(testKey, ctrNbr);

        //Add HAZ to AppReference Class by submit-transaction2
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        submitTransaction2 = getMessageXml(testKey, "submit-transaction2").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        assertNotNull(eResponse.getChildren());
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 6);
        clearData(testKey, ctrNbr);

        // Add HAZ to AppReference Class at Booking Item Level
        addHazToBookingOrItem(testKey, bookingGkey, null, ImdgClass.IMDG_13);

        //create Gate appointment and Truck visit appointment
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);
        eResponse = processTruck(processTruck, TruckVisitStatusEnum.OK);
        assertHazIMODetails(eResponse, 7);
        clearData(testKey, ctrNbr);

        //Add HAZ to AppReference Class by submit-transaction1
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        submitTransaction1 = getMessageXml(testKey, "submit-transaction1").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertNotNull(eResponse.getChildren());
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 8);
        clearData(testKey, ctrNbr);

        //Add HAZ to AppReference Class by submit-transaction2
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        submitTransaction2 = getMessageXml(testKey, "submit-transaction2").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 9);
        clearData(testKey, ctrNbr);

        // The booking collected hazards in earlier steps. Purging it and rebuilding it below
        // starts the last two cases from a booking that holds only the hazards added there.
        sessionForYard1111().invokeRunnable(() -> {
            purgeBooking("APPT-14056", "MSC");
        }).throwIfError();
        //submitTransaction to check if IMO details are available for bookingNbr.
        bookingGkey = caseDataInitialize(testKey);
        // A preadvised unit with its own hazard exists before the booking hazards are added. These
        // cases therefore rely on the booking number rather than an appointment.
        createPreadviseUnitUfvWithHazard(ctrNbr);
        addHazToBookingOrItem(testKey, bookingGkey, ImdgClass.IMDG_31, ImdgClass.IMDG_51);
        String submitTransaction3 = getMessageXml(testKey, "submit-transaction3");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction3);
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 10);
        clearData(testKey, ctrNbr);

        sessionForYard1111().invokeRunnable(() -> {
            purgeBooking("APPT-14056", "MSC");
        }).throwIfError();
        //submitTransaction to check if IMO details are available for bookingNbr.
        bookingGkey = caseDataInitialize(testKey);
        createPreadviseUnitUfvWithHazard(ctrNbr);
        addHazToBookingOrItem(testKey, bookingGkey, ImdgClass.IMDG_31, ImdgClass.IMDG_51);
        // This reuses the variable but sends the submit-transaction4 message.
        submitTransaction3 = getMessageXml(testKey, "submit-transaction4");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction3);
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 11);

    }
}
