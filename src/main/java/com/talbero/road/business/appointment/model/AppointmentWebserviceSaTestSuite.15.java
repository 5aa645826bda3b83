package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.DriverStatusEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;

/**
 * Web service tests for gate appointments submitted through the basic gate API. Each test uses its
 * own testKey (14047 to 14051) to load its message templates and container ids, and it clears data
 * for that key first, so the tests do not share state.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

    public void testMissingCtrIdsInApptsIntegratedIntoOkTransactionsFromSubmitMultiTranApi() throws Exception {
        // Missing container ids in the appointments are integrated into OK transactions.
        // Verifies that the container numbers passed to the Receive transactions
        // are integrated into the OK transactions returned.
        final Long testKey = 14047L;
        final String ctrNbr1 = getCtrId(testKey, 1); // this is for export container
        final String ctrNbr2 = getCtrId(testKey, 2); // this is for empty container
        final int forTomorrow = 1;

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        final Date dateWithTime1 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final Date dateWithTime2 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final Date apptDateWithTime1 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr1 = XmlUtil.format(apptDateWithTime1);
        // Drops the first 11 characters, which in an XML date-time laid out as yyyy-MM-ddTHH:mm:ss
        // are the date and the 'T' separator. That leaves only the time of day, sent as the
        // appointment time, e.g. 09:30:00.
        final String apptTime1 = apptDateWithTimeStr1.substring(11);
        final Date apptDateWithTime2 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr2 = XmlUtil.format(apptDateWithTime2);
        final String apptTime2 = apptDateWithTimeStr2.substring(11);

        // create-appointment1 for Receive export container(Cuscar)
        String createAppointment1 = getMessageXml(testKey, "create-appointment1");
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime1, apptTime1));
        assertNotNull(apptNbr1);

        // this removes RejectContainerRequired task from appointment stage for Receive transaction
        // this will create appointment for Receive empty container(Booking)
        final String apptStageId = "appointment";
        // This exclusion must run after appointment1 and before appointment2 is submitted.
        // Appointment1 is created with the task still configured, and the RM (empty receive)
        // appointment is only expected to get a number once the task is gone.
        final String taskId = "RejectContainerRequired";

        startHibernateWithUser(getUserContext());
        // Exclude RejectContainerRequired task at appointment stage for Receive transaction
        RoadTestUtils.excludeTask(_gate, false, apptStageId, TranSubTypeEnum.RM, taskId);
        endHibernate();

        // create-appointment2 for receive empty container(Booking)
        String createAppointment2 = getMessageXml(testKey, "create-appointment2");
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime2, apptTime2));
        assertNotNull(apptNbr2);

        startHibernateWithUser(getUserContext());
        // assert appointment1
        getGateAppointment(apptNbr1);
        // assert appointment2
        getGateAppointment(apptNbr2);
        endHibernate();

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // Every placeholder must appear in the template as written. String.replace leaves an
        // unmatched placeholder in the XML unchanged, so the server would receive the literal
        // %...% text.
        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                .replace("%apptNbr1%", apptNbr1.toString())
                .replace("%apptNbr2%", apptNbr2.toString())
                .replace("%ctrNbr1%", ctrNbr1)
                .replace("%ctrNbr2%", ctrNbr2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);

        // assert OK response for both transactions
        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        // If truck-transactions has no children, this loop runs no assertions at all.
        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eleItr = eTruckTrans.iterator();
        while (eleItr.hasNext()) {
            Element eTruckTransaction = eleItr.next();
            assertNotNull("truck-transaction", eTruckTransaction);
            // JDOM returns null for a missing attribute, so a response without status, tran-type
            // or eqid ends the test with a NullPointerException instead of an assertion failure.
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals(tranStatus, "OK");
            String tranType = eTruckTransaction.getAttribute("tran-type").getValue();

            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("container", eContainer);
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

            // check if the valid container numbers are integrated into the OK transactions
            if ("DOE".equals(tranType)) {
                assertTrue("Container nbr is integrated into receive OK export transaction", ctrNbr1.equals(tranCtrNbr));
            } else {
                assertTrue("Container nbr is integrated into receive OK empty transaction", ctrNbr2.equals(tranCtrNbr));
            }

        }
    }

    /**
     * Same flow as the OK case, but a banned driver and the RejectDriverBanned task make both
     * transactions come back as TROUBLE. The container ids must still be carried into them.
     */
    public void testMissingCtrIdsInApptsIntegratedIntoTroubleTransactionsFromSubmitMultiTranApi() throws Exception {
        // Missing container ids in the appointments are integrated into TROUBLE transactions.
        // Verifies that the container numbers passed to the Receive transactions
        // are integrated into the TROUBLE transactions returned.
        final Long testKey = 14048L;
        final String ctrNbr1 = getCtrId(testKey, 1); // this is for export container
        final String ctrNbr2 = getCtrId(testKey, 2); // this is for empty container
        final int forTomorrow = 1;

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        final Date dateWithTime1 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final Date dateWithTime2 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        // Both requested and appointment times are 9:00 here, unlike the 9:30 appointment time in
        // the OK variant.
        final Date apptDateWithTime1 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final String apptDateWithTimeStr1 = XmlUtil.format(apptDateWithTime1);
        final String apptTime1 = apptDateWithTimeStr1.substring(11);
        final Date apptDateWithTime2 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final String apptDateWithTimeStr2 = XmlUtil.format(apptDateWithTime2);
        final String apptTime2 = apptDateWithTimeStr2.substring(11);

        // create-appointment1 for Receive export container(Cuscar)
        String createAppointment1 = getMessageXml(testKey, "create-appointment1");
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime1, apptTime1));
        assertNotNull(apptNbr1);

        // this removes RejectContainerRequired task from appointment stage for Receive transaction
        // this will create appointment for Receive empty container(Booking)
        final String apptStageId = "appointment";
        final String taskId1 = "RejectContainerRequired";

        startHibernateWithUser(getUserContext());
        // Exclude RejectContainerRequired task from appointment stage for Receive transaction
        RoadTestUtils.excludeTask(_gate, false, apptStageId, TranSubTypeEnum.RM, taskId1);
        endHibernate();

        // create-appointment2 for receive empty container(Booking)
        String createAppointment2 = getMessageXml(testKey, "create-appointment2");
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime2, apptTime2));
        assertNotNull(apptNbr2);

        startHibernateWithUser(getUserContext());
        // assert appointment1
        getGateAppointment(apptNbr1);
        // assert appointment2
        getGateAppointment(apptNbr2);
        endHibernate();

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // The driver must be saved, and the task included, before submit-multiple-transactions is
        // sent. Otherwise the InStage rejection cannot apply and the transactions would not be
        // TROUBLE.
        startHibernateWithUser(getUserContext());
        // create driver with banned status for "InStage" gate trouble transaction
        final TruckDriver trkDriver = TruckDriver.findOrCreate(testKey.toString(),
                testKey.toString(), testKey.toString(), null, null, null);
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);
        endHibernate();

        final String inStageId = "InStage";
        final String taskId2 = "RejectDriverBanned";

        // The task is included for both RE and RM. With only one of them, just one transaction
        // would be expected to turn TROUBLE, and the status assertion in the loop would fail for
        // the other.
        startHibernateWithUser(getUserContext());
        // Add RejectDriverBanned task in "InStage" gate for appointment based receive export transaction
        RoadTestUtils.includeTask(_gate, false, inStageId, TranSubTypeEnum.RE, taskId2, (String[][]) null);
        // Add RejectDriverBanned task in "InStage" gate for appointment based receive empty transaction
        RoadTestUtils.includeTask(_gate, false, inStageId, TranSubTypeEnum.RM, taskId2, (String[][]) null);
        endHibernate();

        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                .replace("%apptNbr1%", apptNbr1.toString())
                .replace("%apptNbr2%", apptNbr2.toString())
                .replace("%ctrNbr1%", ctrNbr1)
                .replace("%ctrNbr2%", ctrNbr2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);

        // assert TROUBLE response for both transactions
        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eleItr = eTruckTrans.iterator();
        while (eleItr.hasNext()) {
            Element eTruckTransaction = eleItr.next();
            assertNotNull("truck-transaction", eTruckTransaction);
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals(tranStatus, "TROUBLE");
            String tranType = eTruckTransaction.getAttribute("tran-type").getValue();

            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("container", eContainer);
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

            // check if the valid container numbers are integrated into the TROUBLE transactions
            if ("DOE".equals(tranType)) {
                assertTrue("Container nbr is integrated into receive TROUBLE export transaction", ctrNbr1.equals(tranCtrNbr));
            } else {
                assertTrue("Container nbr is integrated into receive TROUBLE empty transaction", ctrNbr2.equals(tranCtrNbr));
            }

        }
    }

    /**
     * Sends submit-transaction with the container id but no appointment number. The transaction
     * must still end up linked to the appointment created for that container.
     */
    public void testApptIntegratedIntoOkTransactionFromSubmitTranApiWithoutApptInfo() throws Exception {
        // Appointment integrated from creation into the transaction if appointment info is not sent.
        // Verifies also if the submit-transaction-response is working as expected.
        // Case for only one Receive Transaction
        final Long testKey = 14049L;
        final int forTomorrow = 1;
        final String ctrNbr = getCtrId(testKey, 1);

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        final Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        final String apptTime = apptDateWithTimeStr.substring(11);

        // create-appointment for Receive export container(Cuscar)
        String createAppointment = getMessageXml(testKey, "create-appointment").replace("%ctrNbr%", ctrNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        // assert appointment
        startHibernateWithUser(getUserContext());
        getGateAppointment(apptNbr);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // The second argument asks for the gate to be found by id "APPT GATE". This is a different
        // gate object from the _gate field used elsewhere.
        Gate gate = Gate.findGateById("APPT GATE", true);
        // Exclude ReadGateAppointment (pre-stage) task from "InStage" gate for Receive export container(Cuscar) transaction
        RoadTestUtils.excludeTask(gate, false, "InStage", "ReadGateAppointment (pre-stage)", GateTaskTimingEnum.PRE_STAGE);
        // Add ReadGateAppointment (pre-stage) task back to "InStage" gate for Receive export container(Cuscar) transaction
        RoadTestUtils.includeTask(gate, false, "InStage", "ReadGateAppointment (pre-stage)", (String[][]) null, GateTaskTimingEnum.PRE_STAGE);
        endHibernate();

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // submit-transaction for receive
        String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%ctrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);

        // assert OK response
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "OK");
        // getLongValue throws a JDOM DataConversionException if tran-key is not numeric. The test
        // declares throws Exception, so that surfaces as a test error.
        final Long tranGkey = eTruckTransaction.getAttribute("tran-key").getLongValue();
        startHibernateWithUser(getUserContext());
        // Loads the stored transaction to check what the server persisted, not just what the
        // response XML says.
        final TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertTrue(TranSubTypeEnum.RE.equals(tran.getTranSubType()));
        // The request carried no appointment number, so a match here shows the appointment was
        // looked up and attached on the server.
        assertTrue(apptNbr.toString().equals(tran.getTranAppointmentNbr()));
    }

    /**
     * Two-transaction version of the test above: no appointment numbers are substituted into the
     * submit message. Each returned transaction must carry both its container id and the
     * appointment created for that container.
     */
    public void testApptsIntegratedIntoOkTransactionsFromSubmitMultiTranApiWithoutApptInfo() throws Exception {
        // Appointments integrated from creation into the transactions if appointment info is not sent.
        // Verifies also if the submit-multiple-transactions-response is working as expected.
        // Case for two Receive Transactions, i.e. receive export, receive empty
        final Long testKey = 14050L;
        final String ctrNbr1 = getCtrId(testKey, 1); // this is for export container
        final String ctrNbr2 = getCtrId(testKey, 2); // this is for empty container
        final int forTomorrow = 1;

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        // Requested times come from getRequestedDateWithTime rather than getDate as in the other
        // tests. The appointment times are still tomorrow at 9:30.
        final Date dateWithTime1 = getRequestedDateWithTime(forTomorrow);
        final Date dateWithTime2 = getRequestedDateWithTime(forTomorrow);

        startHibernateWithUser(getUserContext());
        final Date apptDateWithTime1 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr1 = XmlUtil.format(apptDateWithTime1);
        final String apptTime1 = apptDateWithTimeStr1.substring(11);
        final Date apptDateWithTime2 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr2 = XmlUtil.format(apptDateWithTime2);
        final String apptTime2 = apptDateWithTimeStr2.substring(11);
        endHibernate();


        // create-appointment1 for Receive export container(Cuscar)
        String createAppointment1 = getMessageXml(testKey, "create-appointment1")
                .replace("%ctrNbr1%", ctrNbr1);
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime1, apptTime1));
        assertNotNull(apptNbr1);

        // this removes RejectContainerRequired task from appointment stage for Receive transaction
        // this will create appointment for Receive empty container(Booking)
        final String apptStageId = "appointment";
        final String taskId = "RejectContainerRequired";

        startHibernateWithUser(getUserContext());
        // Exclude RejectContainerRequired task at appointment stage for Receive transaction
        RoadTestUtils.excludeTask(_gate, false, apptStageId, TranSubTypeEnum.RM, taskId);
        endHibernate();

        // create-appointment2 for receive empty container(Booking)
        String createAppointment2 = getMessageXml(testKey, "create-appointment2")
                .replace("%ctrNbr2%", ctrNbr2);
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime2, apptTime2));
        assertNotNull(apptNbr2);

        startHibernateWithUser(getUserContext());
        // assert appointment1
        getGateAppointment(apptNbr1);
        // assert appointment2
        getGateAppointment(apptNbr2);
        endHibernate();

        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateById("APPT GATE", true);
        // Exclude ReadGateAppointment (pre-stage) task from "InStage" gate for Receive export container(Cuscar) transaction
        RoadTestUtils.excludeTask(gate, false, "InStage", "ReadGateAppointment (pre-stage)", GateTaskTimingEnum.PRE_STAGE);
        // Add ReadGateAppointment (pre-stage) task back to "InStage" gate for Receive export container(Cuscar) transaction
        RoadTestUtils.includeTask(gate, false, "InStage", "ReadGateAppointment (pre-stage)", (String[][]) null, GateTaskTimingEnum.PRE_STAGE);
        endHibernate();

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // Only container placeholders are filled in here. Leaving out the appointment numbers is
        // the condition this test checks.
        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                .replace("%ctrNbr1%", ctrNbr1)
                .replace("%ctrNbr2%", ctrNbr2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);

        // assert OK response for both transactions
        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eleItr = eTruckTrans.iterator();
        while (eleItr.hasNext()) {
            Element eTruckTransaction = eleItr.next();
            assertNotNull("truck-transaction", eTruckTransaction);
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals(tranStatus, "OK");
            String tranType = eTruckTransaction.getAttribute("tran-type").getValue();
            // The appointment number is read as a string and compared with apptNbr1/apptNbr2 in
            // their toString form, so formatting must match exactly.
            String apptNbr = eTruckTransaction.getAttribute("appointment-nbr").getValue();

            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("container", eContainer);
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

            // check if the valid container numbers with their appt numbers are integrated into the OK transactions
            if ("DOE".equals(tranType)) {
                assertTrue("Container nbr is integrated into receive OK export transaction", ctrNbr1.equals(tranCtrNbr));
                assertTrue("Appointment nbr is integrated into receive OK export transaction", apptNbr1.toString().equals(apptNbr));
            } else {
                assertTrue("Container nbr is integrated into receive OK empty transaction", ctrNbr2.equals(tranCtrNbr));
                assertTrue("Appointment nbr is integrated into receive OK empty transaction", apptNbr2.toString().equals(apptNbr));
            }

        }
    }

    /**
     * Submits three appointments on the same date: one expected to get no appointment number, and
     * two expected to get one. The first is the validation-only request.
     */
    public void testAppointmentValidationOnly() throws Exception {
        // Appointment with validation only
        final Long testKey = 14051L;
        final String testId = String.valueOf(testKey);
        final String ctrNbr1 = getCtrId(testKey, 1); // this is for export container
        final String ctrNbr2 = getCtrId(testKey, 2); // this is for empty container to be a booking
        final String ctrNbr3 = getCtrId(testKey, 2); // this is for leftover empty container

        startHibernateWithUser(getUserContext());
        // Units for all three container ids are removed before the appointments are made, so
        // leftovers from earlier runs cannot change the outcome.
        clearAllUnits(ctrNbr1);
        clearAllUnits(ctrNbr2);
        clearAllUnits(ctrNbr3);
        endHibernate();
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        // Reference data for the empty receive: line MSC, a driver keyed by testId, and a booking
        // for that line with an order item of equipment type 2200.
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        // configure appointment tasks for DOE
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        final Date date = getDate(1, 9, 0, 0, 0).getTime(); // get tomorrow 9am

        getMessages(testId);

        // appointment1 for cuscar which is export container to be validation only
        startHibernateWithUser(getUserContext());
        String createAppointment1 = getMessageXml(testKey, "create-appointment1").replace("%ctrNbr1%", ctrNbr1);
        // A null appointment number is the expected result for the validation-only export request.
        // A non-null value fails the test.
        Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment1, date));
        assertNull(apptNbr);

        // appointment2 for booking which is empty container to be validated OK
        String createAppointment2 = getMessageXml(testKey, "create-appointment2").replace("%ctrNbr2%", ctrNbr2);
        // The same date as appointment1 is reused, and this one is expected to produce an
        // appointment number.
        apptNbr = getAppointmentNbr(submitAppointment(createAppointment2, date));
        assertNotNull(apptNbr);

        // appointment3 for the leftover container
        String createAppointment3 = getMessageXml(testKey, "create-appointment3").replace("%ctrNbr3%", ctrNbr3);
        // The leftover-container appointment is expected to succeed as well. All three submissions
        // run inside one Hibernate session, closed after the last assertion.
        apptNbr = getAppointmentNbr(submitAppointment(createAppointment3, date));
        assertNotNull(apptNbr);
        endHibernate();
    }
}
