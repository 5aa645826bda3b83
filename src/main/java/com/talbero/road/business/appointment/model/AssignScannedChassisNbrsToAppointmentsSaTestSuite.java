/*
 * Integration tests that drive the gate web service end to end. Each test first clears whatever an
 * earlier run left under its own numeric key. It then creates a booking, posts one or two gate
 * appointments and a truck visit appointment that links them, and creates the truck visit. Next it
 * switches on two VALIDATION-timing visit tasks on the InStage stage of gate APPT-SCAN and sends
 * process-truck with scanned container and chassis numbers. The gate XML response is then walked
 * to assert each transaction's status, chassis, container or appointment number. Quota rules, the
 * gate and its rule set come from overridden base-class hooks, and database work is bracketed by
 * startHibernateWithUser and endHibernate, with web-service calls made outside those brackets.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Tests the VALIDATION-phase gate task AssignScannedChassisNbrsToAppointments on gate APPT-SCAN:
 * scanned chassis nbrs submitted with process-truck must end up on the truck transactions
 * created from the truck visit's gate appointments.
 *
 * Appointment Quota:
 *          ApptQuotaRuleSet: "BASEAPPTRULESET"
 *          ApptQuotaRules:   "BASEAPPTRULE1" and "TruckVisitApptRule"
 */
public class AssignScannedChassisNbrsToAppointmentsSaTestSuite extends BaseAppointmentWebserviceTestCase {

    /**
     * Passes the test name straight to the base test case; this class sets no other state here.
     */
    public AssignScannedChassisNbrsToAppointmentsSaTestSuite(String inS) {
        super(inS);
    }


    /**
     * Runs the base setup first, then fetches the road facade bean and writes three operator-scope
     * settings inside their own Hibernate bracket, so every test starts from the same settings
     * whatever an earlier test changed.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _roadFacade = (RoadFacade)Roastery.getBean("roadFacade");

        startHibernateWithUser(getUserContext());
        // Any exception while persisting the settings becomes a test failure carrying the full
        // stack trace, so a setting that cannot be written stops the test before any of its own
        // steps run.
        try {
            // 24 * 60 evaluates to 1440. This setting and the auto-cancel one below are stored
            // under the gkey of getOpr1(), while the response-attachment setting is stored under
            // the operator key read from the thread context.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT
                    , 24 * 60, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT
                    , false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            // The RESPONSE value is written under the thread's operator key rather than getOpr1();
            // the two keys are taken from different sources, so they only coincide when the thread
            // operator is that operator.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT
                    , "RESPONSE", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
        endHibernate();

        // Raises logging for the base web-service test case to DEBUG; nothing in this class sets
        // it back, so it stays raised for later tests in the same run.
        LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
    }


    /**
     * A receival appointment for a container, linked to a truck visit appointment.
     * Process truck is submitted with the scanned container and a scanned chassis.
     *
     * Chk:  The transaction is OK and the scanned chassis is integrated into it.
     *
     * @throws Exception
     */
    public void testMissingChsIdAndIsOwnersFlagInRcvlApptIntegratedInTranByScannedIsOwnersFlag() throws Exception {

        // The key 18501 both names this test's data for the clear calls and selects its message
        // templates in getMessageXml, so each test in the suite uses its own distinct key to keep
        // its data apart.
        Long testKey = 18501L;
        int FOR_TOMORROW = 1;
        // Container and chassis ids are derived from the test key and index 1; the same ctrNbr is
        // placed in the appointment and in the scan, which gives the container task an exact pair
        // to match.
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        // Only the container task gets a parameter, passed as one name/value pair; the chassis
        // task is included with null and receives no parameters from this test.
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";

        // Cleanup and setup
        clearGateAppointments(testKey);
        // Clearing runs before any data is created so a rerun of the same key starts from nothing;
        // gate appointments are cleared outside the Hibernate bracket, transactions and the truck
        // visit inside it.
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Reference data is found or created, so repeated runs reuse existing rows instead of
        // failing on duplicates; the MSC line operator owns the booking made below.
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        // Type 2200 is kept for the order item; C20 and C40 are only ensured to exist, and their
        // return values are discarded.
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        // createBooking must return a booking or the test stops at the assertion; the order item
        // then adds quantity 1000 of type 2200 to that booking.
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        // Both dates use FOR_TOMORROW = 1 and hour 9 and differ only in the minute argument, 00
        // against 30, so the appointment time sits half an hour after the date that is passed to
        // the submit calls.
        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        // Keeps the formatted text from index 11 onward; for a date-time written as a
        // ten-character date plus one separator, that leaves only the time of day, and a string
        // shorter than 11 characters would throw StringIndexOutOfBoundsException.
        String apptTime = apptDateWithTimeStr.substring(11);

        // String.replace swaps every occurrence of %apptCtrNbr% and leaves the text unchanged when
        // the template lacks it, so a missing placeholder shows up later as an appointment without
        // this container rather than as an error here.
        String createAppointment = getMessageXml(testKey, "create-appointment");
        createAppointment = createAppointment.replace("%apptCtrNbr%", ctrNbr);
        // The appointment number parsed from the reply is needed next, because it is substituted
        // into the truck visit appointment to link the two.
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr%", apptNbr.toString());
        // The truck visit appointment number is kept for process-truck, which refers to the visit
        // only through %tvApptNbr%.
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        // invokeBasicWSOk sends the message under the suite's scope ids; JDOM getChild returns
        // null when the named child is missing, which is what the following assertNotNull catches.
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        // Both tasks are placed on stage InStage at VALIDATION timing after the truck visit exists
        // and before process-truck is sent, so they are configured by the time that request is
        // processed.
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with the scanned container and scanned chassis.
        String processTruck = getMessageXml(testKey, "process-truck");
        // Three placeholders are filled: the visit appointment, the scanned container and the
        // scanned chassis; this test's template gets no on-chassis value.
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        processTruck = processTruck.replace("%scannedCtrNbr%", ctrNbr);
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        // The same response variable is reused; from here on it holds the process-truck reply, and
        // the create-truck-visit reply is no longer referenced.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        // Each level of the response is asserted in turn so a missing element fails with its own
        // message instead of a NullPointerException further down.
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        // getChild returns only the first truck-transaction child, so with a single appointment on
        // the visit this is the one transaction the test inspects.
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        // Confirm transaction status
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // Check that the chassis is integrated into the transaction
        Element eChassis = eTruckTransaction.getChild("chassis");
        assertNotNull("chassis", eChassis);

        // The check passes only on an exact, case-sensitive match between the eqid on the
        // transaction's chassis element and the id that was scanned; chsNbr is the receiver, so
        // equals runs on a value built by this test.
        String tranChsNbr = eChassis.getAttribute("eqid").getValue();
        assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
    }


    /**
     * A receival appointment for a container, linked to a truck visit appointment.
     * Process truck is submitted with the scanned container, its 'on chassis' nbr and the scanned chassis.
     *
     * Chk:  The transaction is OK and the scanned chassis is integrated into it.
     *
     * @throws Exception
     */
    public void testMissingChsIdAndIsOwnersFlagInRcvlApptIntegratedInTranByScannedOnChassisId() throws Exception {

        // Same flow as the first test under key 18502, with one change: process-truck also fills
        // %onChassisNbr% with the chassis id, so the scan reports the container as carried on the
        // very chassis that was scanned.
        Long testKey = 18502L;
        int FOR_TOMORROW = 1;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";

        // Cleanup and setup
        clearGateAppointments(testKey);
        // Transactions and the truck visit are cleared in one Hibernate bracket, separate from the
        // bracket that creates reference data below.
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");
        createAppointment = createAppointment.replace("%apptCtrNbr%", ctrNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        // The container task receives the same FALSE parameter as in every test of this suite, so
        // container matching behaves alike across them.
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with the scanned chassis nbr 'on chassis' and scanned chassis.
        String processTruck = getMessageXml(testKey, "process-truck");
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        processTruck = processTruck.replace("%scannedCtrNbr%", ctrNbr);
        // The on-chassis value and the scanned chassis value are the same id, so both ways of
        // naming the chassis point the transaction at one chassis.
        processTruck = processTruck.replace("%onChassisNbr%", chsNbr);
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        // Confirm transaction status
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // Check that the chassis is integrated into the transaction
        Element eChassis = eTruckTransaction.getChild("chassis");
        assertNotNull("chassis", eChassis);

        String tranChsNbr = eChassis.getAttribute("eqid").getValue();
        assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
    }


    /**
     * A receival appointment for a container, linked to a truck visit appointment.
     * Process truck is submitted with the scanned container, its 'on chassis' nbr and the scanned chassis.
     *
     * Chk:  The transaction is OK and the scanned chassis is integrated into it.
     *
     * @throws Exception
     */
    public void testMissingChsIdAndIsOwnersFlagInRcvlApptIntegratedInTranByScannedOnChassisIdAndIsOwnersFlag() throws Exception {

        // Apart from the key 18503 this code follows the previous test step for step, so what
        // differs between the two tests is only the message data that getMessageXml returns for
        // this key.
        Long testKey = 18503L;
        int FOR_TOMORROW = 1;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";

        // Cleanup and setup
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");
        createAppointment = createAppointment.replace("%apptCtrNbr%", ctrNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with the scanned chassis and chassis nbr 'on chassis'.
        String processTruck = getMessageXml(testKey, "process-truck");
        // Each placeholder is closed by a percent sign, so replacing %tvApptNbr% or %onChassisNbr%
        // cannot alter %scannedChsNbr%, and the order of these replacements does not affect the
        // result.
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        processTruck = processTruck.replace("%scannedCtrNbr%", ctrNbr);
        processTruck = processTruck.replace("%onChassisNbr%", chsNbr);
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        // Confirm transaction status
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // Check that the chassis is integrated into the transaction
        Element eChassis = eTruckTransaction.getChild("chassis");
        assertNotNull("chassis", eChassis);

        String tranChsNbr = eChassis.getAttribute("eqid").getValue();
        assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
    }

    /**
     * Two receival appointments for different containers of the same booking, linked to one
     * truck visit appointment. Process truck is submitted with both scanned containers and one scanned chassis.
     *
     * Chk:  Every transaction is OK and carries the scanned chassis.
     *
     * @throws Exception
     */
    public void testMissingChsIdAndIsOwnersFlagInRcvlApptsIntegratedInTranByScannedIsOwnersFlag() throws Exception {

        // Key 18504 uses two container ids, indexes 1 and 2, that share chassis index 1, so every
        // transaction produced for the visit must end up with that same chassis.
        Long testKey = 18504L;
        int FOR_TOMORROW = 1;
        String ctrNbr1 = getCtrId(testKey, 1);
        String ctrNbr2 = getCtrId(testKey, 2);
        String chsNbr = getChsId(testKey, 1); // one chassis for both containers
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";

        // Cleanup and setup
        clearGateAppointments(testKey);

        // The same cleanup as the single-appointment tests; both container appointments are
        // cleared together by the one clearGateAppointments call above through the shared test
        // key.
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        // Two templates, create-appointment1 and create-appointment2, each carry their own
        // numbered placeholder; both appointments are booked at the same date and time and each
        // number is kept for the visit appointment.
        String createAppointment = getMessageXml(testKey, "create-appointment1");
        createAppointment = createAppointment.replace("%apptCtrNbr1%", ctrNbr1);
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr1);
        createAppointment = getMessageXml(testKey, "create-appointment2");
        createAppointment = createAppointment.replace("%apptCtrNbr2%", ctrNbr2);
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr2);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        // The truck visit appointment lists both gate appointment numbers, so the visit built from
        // it refers to two gate appointments.
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr1%", apptNbr1.toString());
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr2%", apptNbr2.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with both scanned containers and the scanned chassis nbr.
        String processTruck = getMessageXml(testKey, "process-truck");
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        // Both containers are scanned but only one chassis is, so the chassis task has a single
        // chassis to give to two transactions.
        processTruck = processTruck.replace("%scannedCtrNbr1%", ctrNbr1);
        processTruck = processTruck.replace("%scannedCtrNbr2%", ctrNbr2);
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        // getChildren returns every child element of truck-transactions regardless of its name,
        // and each one is checked; if the list is empty the loop body never runs and no
        // per-transaction assertion is made.
        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();
        while (eTruckTransItr.hasNext()) {

            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);

            // Confirm transaction status
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();
            // Every transaction must be OK; one failing transaction fails the test even when the
            // others carry the chassis.
            assertEquals("OK", tranStatus);

            // Check that the chassis is integrated into the transaction
            Element eChassis = eTruckTran.getChild("chassis");
            assertNotNull("chassis", eChassis);

            // The same chsNbr is expected on every transaction, because the only scanned chassis
            // is shared by both containers.
            String tranChsNbr = eChassis.getAttribute("eqid").getValue();
            assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
        }
    }


    /**
     * Two receival appointments for different containers of the same booking, linked to one
     * truck visit appointment. Process truck is submitted with both scanned containers, the same
     * chassis nbr 'on chassis' for each, and the scanned chassis.
     *
     * Chk:  Every transaction is OK and carries the scanned chassis.
     *
     * @throws Exception
     */
    public void testMissingChsIdAndIsOwnersFlagInRcvlApptsIntegratedInTranByScannedOnChassisId() throws Exception {

        // Key 18505 repeats the two-container case and adds on-chassis numbers: both containers
        // report the same chassis, which is also the single scanned chassis.
        Long testKey = 18505L;
        int FOR_TOMORROW = 1;
        String ctrNbr1 = getCtrId(testKey, 1);
        String ctrNbr2 = getCtrId(testKey, 2);
        String chsNbr = getChsId(testKey, 1);   // one chassis for both containers
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";

        // Cleanup and setup
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment1");
        createAppointment = createAppointment.replace("%apptCtrNbr1%", ctrNbr1);
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr1);
        createAppointment = getMessageXml(testKey, "create-appointment2");
        createAppointment = createAppointment.replace("%apptCtrNbr2%", ctrNbr2);
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr2);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr1%", apptNbr1.toString());
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr2%", apptNbr2.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with scanned chassis nbr 'on chassis' and 'scanned chassis'.
        String processTruck = getMessageXml(testKey, "process-truck");
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        processTruck = processTruck.replace("%scannedCtrNbr1%", ctrNbr1);
        // Each container has its own numbered on-chassis placeholder, yet both receive chsNbr, so
        // the two transactions are expected to share that chassis.
        processTruck = processTruck.replace("%onChassisNbr1%", chsNbr);
        processTruck = processTruck.replace("%scannedCtrNbr2%", ctrNbr2);
        processTruck = processTruck.replace("%onChassisNbr2%", chsNbr);
        // One scanned chassis, placed in the unnumbered %scannedChsNbr% slot, closes the message.
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();
        while (eTruckTransItr.hasNext()) {

            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);

            // Confirm transaction status
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();
            assertEquals("OK", tranStatus);

            // Check that the chassis is integrated into the transaction
            Element eChassis = eTruckTran.getChild("chassis");
            assertNotNull("chassis", eChassis);

            String tranChsNbr = eChassis.getAttribute("eqid").getValue();
            assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
        }
    }

    /**
     * Two receival appointments for different containers of the same booking, linked to one
     * truck visit appointment. Process truck is submitted with both scanned containers, each on
     * its own chassis ('on chassis' nbrs), and both scanned chassis.
     *
     * Chk:  Every transaction is OK and each container's transaction carries its own chassis.
     *
     * @throws Exception
     */
    public void testMissingChsIdAndIsOwnersFlagInRcvlApptsIntegratedInTranByScannedOnChassisIds() throws Exception {

        // Two containers each on their own chassis: container index 1 pairs with chassis index 1
        // and container index 2 with chassis index 2, and the assertions below check that pairing
        // per transaction.
        Long testKey = 18506L;
        int FOR_TOMORROW = 1;
        String ctrNbr1 = getCtrId(testKey, 1);
        String ctrNbr2 = getCtrId(testKey, 2);
        String chsNbr1 = getChsId(testKey, 1);
        String chsNbr2 = getChsId(testKey, 2);
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";

        // Cleanup and setup
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment1");
        createAppointment = createAppointment.replace("%apptCtrNbr1%", ctrNbr1);
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr1);
        createAppointment = getMessageXml(testKey, "create-appointment2");
        createAppointment = createAppointment.replace("%apptCtrNbr2%", ctrNbr2);
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr2);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr1%", apptNbr1.toString());
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr2%", apptNbr2.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with scanned chassis nbrs 'on chassis' and 'scanned chassis'.
        String processTruck = getMessageXml(testKey, "process-truck");
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        processTruck = processTruck.replace("%scannedCtrNbr1%", ctrNbr1);
        // The on-chassis values tie each scanned container to its own chassis, with chsNbr1 under
        // container 1 and chsNbr2 under container 2.
        processTruck = processTruck.replace("%onChassisNbr1%", chsNbr1);
        processTruck = processTruck.replace("%scannedCtrNbr2%", ctrNbr2);
        processTruck = processTruck.replace("%onChassisNbr2%", chsNbr2);
        // Two scanned chassis are sent, so putting either chassis on both transactions would fail
        // the pairing check below for one of them.
        processTruck = processTruck.replace("%scannedChsNbr1%", chsNbr1);
        processTruck = processTruck.replace("%scannedChsNbr2%", chsNbr2);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();
        while (eTruckTransItr.hasNext()) {

            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);

            // Confirm transaction status
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();
            assertEquals("OK", tranStatus);

            // Check that the ctr and chassis are integrated into the transaction
            // Then confirm the correct ctr and chassis were matched.
            Element eContainer = eTruckTran.getChild("container");
            assertNotNull("container", eContainer);

            // A container element is required as well as a chassis element here, since the pairing
            // check needs both eqids.
            Element eChassis = eTruckTran.getChild("chassis");
            assertNotNull("chassis", eChassis);

            // Both eqids are read before the branch, so a transaction missing either element has
            // already failed one of the assertions above.
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
            String tranChsNbr = eChassis.getAttribute("eqid").getValue();

            // Pairing is decided by container, ignoring case: a transaction whose container eqid
            // equals ctrNbr1 must carry chsNbr1, and any other container id, including ctrNbr2,
            // falls to the else branch and must carry chsNbr2.
            if (tranCtrNbr.equalsIgnoreCase(ctrNbr1))
                assertTrue("Chassis nbr 1 is integrated into transaction 1", tranChsNbr.equalsIgnoreCase(chsNbr1));
            else
                assertTrue("Chassis nbr 2 is integrated into transaction 2", tranChsNbr.equalsIgnoreCase(chsNbr2));
        }
    }

    /**
     * This test is for a bare chassis appointment. Post a truck visit with an appointment for a bare chassis
     * then process the chassis. The truck tran should be of type DOC.
     */
    public void testProcessTruckForBareChassisAppointment() throws Exception {

        // Key 18507 builds only chassis index 1 and no container id; the booking setup still runs
        // as in the container tests.
        Long testKey = 18507L;
        int FOR_TOMORROW = 1;
        String chsNbr = getChsId(testKey, 1);
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";

        // Cleanup and setup
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");
        // The appointment names the chassis through %apptChsNbr% instead of a container
        // placeholder.
        createAppointment = createAppointment.replace("%apptChsNbr%", chsNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with the scanned chassis nbr.
        String processTruck = getMessageXml(testKey, "process-truck");
        // Only the visit appointment and the scanned chassis are filled; no container is scanned
        // for this visit.
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        // Confirm truck tran type
        String tranType = eTruckTransaction.getAttribute("tran-type").getValue();
        // DOC is compared exactly, so a different type or the same letters in another case fails
        // before the status is checked.
        assertEquals("DOC", tranType);

        // Confirm transaction status
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // Check that the chassis is integrated into the transaction
        Element eChassis = eTruckTransaction.getChild("chassis");
        assertNotNull("chassis", eChassis);

        String tranChsNbr = eChassis.getAttribute("eqid").getValue();
        // The chassis id must reach the transaction even though the appointment and the scan are
        // the only places it appears.
        assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
    }

    /**
     * Mixes a container receival with a bare chassis on one truck visit: appointment 1 names
     * container index 1, appointment 2 names chassis index 1, and the visit appointment links
     * both. Process-truck scans that container and that chassis, and each resulting transaction
     * must be OK and tied back to the appointment that produced it.
     */
    public void testProcessTruckForReceiveExportAndBareChassisAppointment() throws Exception {

        Long testKey = 18508L;
        int FOR_TOMORROW = 1;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";

        // Cleanup and setup
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        // create-appointment1 fills %apptCtrNbr% and create-appointment2 fills %apptChsNbr%; both
        // numbers are kept so each transaction can be traced back to its appointment below.
        String createAppointment = getMessageXml(testKey, "create-appointment1");
        createAppointment = createAppointment.replace("%apptCtrNbr%", ctrNbr);
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr1);

        createAppointment = getMessageXml(testKey, "create-appointment2");
        createAppointment = createAppointment.replace("%apptChsNbr%", chsNbr);
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr2);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr1%", apptNbr1.toString());
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr2%", apptNbr2.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with the scanned container and scanned chassis nbr.
        String processTruck = getMessageXml(testKey, "process-truck");
        // One container and one chassis are scanned, matching the one container appointment and
        // the one chassis appointment on the visit.
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        processTruck = processTruck.replace("%scannedCtrNbr%", ctrNbr);
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();
        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);

            // Confirm transaction status
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();
            assertEquals("OK", tranStatus);
            // appointment-nbr is read from every transaction, so each one must carry that
            // attribute for the check to reach its assertions.
            String apptNbr = eTruckTran.getAttribute("appointment-nbr").getValue();

            // The branch is chosen by tran-type compared without case: a transaction typed DOE
            // must hold ctrNbr and apptNbr1, while every other type, such as DOC, must hold chsNbr
            // and apptNbr2.
            if ("DOE".equalsIgnoreCase(tranType)) {
                // Check that the container is integrated into the transaction
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
                assertTrue("Container nbr is integrated into transaction", ctrNbr.equals(tranCtrNbr));
                // apptNbr is the String read from the attribute while apptNbr1 is a Long; both are
                // turned into text and compared ignoring case, so the check compares decimal forms
                // of the appointment number.
                assertTrue("Appointment nbr integrated into transaction", apptNbr.toString().equalsIgnoreCase(apptNbr1.toString()));
            } else {
                Element eChassis = eTruckTran.getChild("chassis");
                assertNotNull("chassis", eChassis);

                String tranChsNbr = eChassis.getAttribute("eqid").getValue();
                assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
                // The chassis branch checks apptNbr2, so a chassis transaction linked to the
                // container appointment fails here.
                assertTrue("Appointment nbr integrated into transaction", apptNbr.toString().equalsIgnoreCase(apptNbr2.toString()));
            }
        }
    }

    /**
     * A receival appointment without container and chassis nbr, with the RM task
     * RejectContainerRequired excluded from the appointment stage. Process truck is submitted
     * with the scanned container, its 'on chassis' nbr and the scanned chassis.
     *
     * Chk:  The transaction is OK and the scanned chassis is integrated into it.
     *
     * @throws Exception
     */
    public void testMissingCtrIdAndChsIdInRcvlApptIntegratedInTranByChassisIsOwnersFlagTrue() throws Exception {

        // Key 18509 posts an appointment whose template receives no container or chassis
        // substitution, so the ids appear only in the process-truck scan.
        Long testKey = 18509L;
        int FOR_TOMORROW = 1;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";
        // The appointment stage id and the RejectContainerRequired task name are used only for the
        // RM exclusion below.
        String apptStageId = "appointment";
        String taskId3 = "RejectContainerRequired";

        // Cleanup and setup
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        // The exclusion is made before create-appointment is posted, so the appointment stage of
        // gate APPT-SCAN no longer lists that RM task when the appointment without a container is
        // submitted.
        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.RM, apptStageId, taskId3);
        endHibernate();

        // No replace is done on this template; only the returned number is used, to link the truck
        // visit appointment.
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with the scanned container, chassis 'on chassis' and scanned chassis.
        String processTruck = getMessageXml(testKey, "process-truck");
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        // The scan supplies the container, its on-chassis id and the scanned chassis, all taken
        // from this test's key and index 1.
        processTruck = processTruck.replace("%scannedCtrNbr%", ctrNbr);
        processTruck = processTruck.replace("%onChassisNbr%", chsNbr);
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        // Confirm transaction status
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // Check that the chassis is integrated into the transaction
        Element eChassis = eTruckTransaction.getChild("chassis");
        assertNotNull("chassis", eChassis);

        String tranChsNbr = eChassis.getAttribute("eqid").getValue();
        assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
    }

    /**
     * A receival appointment without container and chassis nbr, with the RM task
     * RejectContainerRequired excluded from the appointment stage. Process truck is submitted
     * with the scanned container, its 'on chassis' nbr and the scanned chassis.
     *
     * Chk:  The transaction is OK and the scanned chassis is integrated into it.
     *
     * @throws Exception
     */
    public void testMissingCtrIdAndChsIdInRcvlApptIntegratedInTranByChassisIsOwnersFlagFalse() throws Exception {

        // Apart from key 18510 these steps match the previous test, so what varies between the two
        // is only the message data selected by the key.
        Long testKey = 18510L;
        int FOR_TOMORROW = 1;
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        String inStageId = "InStage";
        String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        String[][] params1 = {{"matchRandomlyForUnmatchedCtrs", "FALSE"}};
        String taskId2 = "AssignScannedChassisNbrsToAppointments (validation)";
        String apptStageId = "appointment";
        String taskId3 = "RejectContainerRequired";

        // Cleanup and setup
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);
        bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(FOR_TOMORROW, 9, 00, 00, 00).getTime();
        Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 00, 00).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        startHibernateWithUser(getUserContext());
        // The same RM exclusion is applied again; excludeTranTask looks the gate up on every call,
        // so this test does not depend on the previous one having run first.
        excludeTranTask(TranSubTypeEnum.RM, apptStageId, taskId3);
        endHibernate();

        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment");
        createTruckVisitAppointment = createTruckVisitAppointment.replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // Submit process truck with the scanned container, chassis 'on chassis' and scanned chassis.
        String processTruck = getMessageXml(testKey, "process-truck");
        processTruck = processTruck.replace("%tvApptNbr%", tvApptNbr.toString());
        processTruck = processTruck.replace("%scannedCtrNbr%", ctrNbr);
        processTruck = processTruck.replace("%onChassisNbr%", chsNbr);
        processTruck = processTruck.replace("%scannedChsNbr%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Check for ProcessTruckResponse
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        // Confirm transaction status
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // Check that the chassis is integrated into the transaction
        Element eChassis = eTruckTransaction.getChild("chassis");
        assertNotNull("chassis", eChassis);

        String tranChsNbr = eChassis.getAttribute("eqid").getValue();
        // As in the other tests, the chassis match is exact and case-sensitive.
        assertTrue("Chassis nbr is integrated into transaction", chsNbr.equals(tranChsNbr));
    }


//
// PROTECTED METHODS SECTION BEGINS HERE
//
    /**
     * Create the quota rules for appointments.
     */
    @Override
    protected void createAppointmentTimeSlots() {
        // The rule set is created first because both rule builders look it up by RULE_SET_ID; the
        // two clear calls run before the rules are rebuilt, so appointments tied to those rules
        // are removed before the rule fields are reset.
        createAppointmentQuotaRuleSet();
        clearAppointmentsForRule(RULE_SET_ID, RULE_ID);
        clearTruckVisitAppointmentsForRule(RULE_SET_ID, TVRULE_ID);
        createAppointmentQuotaRule();
        createTruckVisitAppointmentQuotaRule();
    }

    /**
     * Create quota rule set.
     */
    protected void createAppointmentQuotaRuleSet() {
        // findOrCreate makes this step repeatable across runs under the same rule set id.
        AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "BaseApptSaTestSuite");
    }

    /**
     * Finds or creates the gate appointment rule BASEAPPTRULE1 in the rule set, deletes its
     * appointments that are not USED, then sets its effective dates, daily times, days of the week
     * and quotas before saving it.
     */
    protected void createAppointmentQuotaRule() {
        Date currentDate = ArgoUtils.timeNow();
        // The effective range runs from ten days before now to twenty days after, 30 days in all,
        // which contains the FOR_TOMORROW date the tests use.
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        // The calendar starts at the current instant in the thread user's time zone; only time
        // fields are changed below, so both times fall on today's date in that zone.
        Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startTime = calendar.getTime();

        // The end time becomes 23:59:00.000 of the same day, one minute short of midnight, since
        // seconds and milliseconds are cleared again.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        Date endTime = calendar.getTime();

        AppointmentQuotaRuleSet quotaRuleSet =
            AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // The rule is typed CTR_APPT, while the truck visit rule below uses TRUCK_VISIT_APPT,
        // keeping the two rules apart within one rule set.
        AppointmentQuotaRule rule =
            AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID,
                                                                  "AssignScannedContainerNbrsToAppointmentsSaTestSuite",
                                                                  startTime, endTime, 15L, 30L, 0L, null,
                                                                  AppointmentTypeEnum.CTR_APPT);
        // Before adjusting the quota, cleanup
        for (Serializable gapptGkey : rule.findAllAssociatedAppointments()) {

            // Each associated gkey is loaded as a GateAppointment, so every gkey the rule returns
            // has to belong to that class.
            GateAppointment gappt =
                (GateAppointment)HibernateApi.getInstance().load(GateAppointment.class, gapptGkey);

            // Appointments in the USED state are kept; those in any other state are deleted.
            if (!AppointmentStateEnum.USED.equals(gappt.getApptState())) {
                Roastery.getHibernateApi().delete(gappt);
            }

        }

        // flush sends the pending deletes to the database before the rule's fields are changed, so
        // the update below is written after those appointments are removed.
        Roastery.getHibernateApi().flush();

        // Each of the six receive and deliver quotas for full, MTY and chassis is set to 100.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(100L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100L));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(100L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100L));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(100L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_CHASSIS_QUOTA, new Long(100L));
        // Every weekday from Monday to Sunday is switched on, so the rule's days do not depend on
        // which weekday tomorrow falls on.
        rule.setAruleIncludesMonday(true);
        rule.setAruleIncludesTuesday(true);
        rule.setAruleIncludesTuesday(true);
        rule.setAruleIncludesWednesday(true);
        rule.setAruleIncludesThursday(true);
        rule.setAruleIncludesFriday(true);
        rule.setAruleIncludesSaturday(true);
        rule.setAruleIncludesSunday(true);

        // The Dlv20, Dlv40, DlvHaz and DlvOog quotas are set to null rather than to a number.
        rule.setAruleDlv20Quota(null);
        rule.setAruleDlv40Quota(null);
        rule.setAruleDlvHazQuota(null);
        rule.setAruleDlvOogQuota(null);

        // 400 is four times the per-category value of 100.
        rule.setAruleTotalQuota(new Long(400));

        ((GateAppointmentQuotaRule)rule).setGaruleUseEntireDuration(false);
        ((GateAppointmentQuotaRule)rule).setGarulePriorityGroupMaxValue(false);
        // The casts just above require the rule returned by findOrCreate to be a
        // GateAppointmentQuotaRule at runtime, otherwise a ClassCastException is thrown before
        // this update; update then saves all the field changes in one call.
        Roastery.getHibernateApi().update(rule);
    }

    /**
     * Create or initialize the truck visit appointment quota rule.
     * If the rule already exists, remove its appointments that are not in the USED state.
     */
    private void createTruckVisitAppointmentQuotaRule() {
        // Same ten-days-back to twenty-days-ahead range as the gate rule, so both rules cover the
        // date the tests book.
        Date currentDate = ArgoUtils.timeNow();
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        // Start and end times are built exactly as for the gate rule: 00:00:00.000 and
        // 23:59:00.000 today in the user's zone.
        Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startTime = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date endTime = calendar.getTime();

        // Relies on createAppointmentQuotaRuleSet having run first; a null rule set would throw on
        // getArulesetGkey below.
        AppointmentQuotaRuleSet quotaRuleSet =
            AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

        // Looked up by the rule set's gkey, the TVRULE_ID id and the TRUCK_VISIT_APPT type.
        AppointmentQuotaRule rule = AppointmentQuotaRule
            .findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);

        // A missing rule is created fresh and has no appointments to clean; an existing one is
        // cleaned in the else branch.
        if (rule == null) {
                rule = AppointmentQuotaRule.createAppointmentQuotaRule(quotaRuleSet, TVRULE_ID,
                    "AssignScannedContainerNbrsToAppointmentsSaTestSuite", startTime, endTime, 15L, 30L, 0L,
                null, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        } else {
            // The generic rule is resolved to its truck visit form, through which its associated
            // appointments are found.
            TruckVisitAppointmentQuotaRule tvapptRule = TruckVisitAppointmentQuotaRule.
                resolveTvaQuotoRuleFromApptQuotaRule(rule);
            // Before adjusting the quota, cleanup
            for (Serializable tvapptGkey : tvapptRule.findAllAssociatedAppointments()) {
                TruckVisitAppointment tvappt =
                    (TruckVisitAppointment)HibernateApi.getInstance().load(TruckVisitAppointment.class, tvapptGkey);

                // As with the gate rule, USED truck visit appointments stay, every other one is
                // deleted, and the deletes are flushed before the rule is changed.
                if (!AppointmentStateEnum.USED.equals(tvappt.getApptState())) {
                    Roastery.getHibernateApi().delete(tvappt);
                }
            }
            Roastery.getHibernateApi().flush();
        }

        // Resolving again after the branch covers both cases, so the setters below act on the
        // truck visit form whether the rule was just created or already existed.
        rule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        // The four full and MTY quotas are set to 30 each; no chassis quota is set on this rule.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30L));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA,  new Long(30L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA,  new Long(30L));

        rule.setAruleIncludesMonday(true);
        rule.setAruleIncludesTuesday(true);
        rule.setAruleIncludesTuesday(true);
        rule.setAruleIncludesWednesday(true);
        rule.setAruleIncludesThursday(true);
        rule.setAruleIncludesFriday(true);
        rule.setAruleIncludesSaturday(true);
        rule.setAruleIncludesSunday(true);

        // The truck visit quota itself is set to 1000 through its own field, and update then saves
        // all the changes together.
        rule.setFieldValue(RoadApptsField.TVARULE_QUOTA, new Long(1000));
        Roastery.getHibernateApi().update(rule);
    }

    /**
     * Supplies the APPT prefix to the base class.
     */
    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    /**
     * Supplies the name of the XML file of API messages for this suite to the base class.
     */
    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    /**
     * Returns null instead of a list of stage ids.
     */
    @Override
    protected List<String> getExpectedStageIds() {
        return null;
    }

    /**
     * Finds or creates gate APPT-SCAN with default stages from the APPT-SCAN.xml configuration,
     * stores it in _gate and assigns the BASEAPPTRULESET rule set to it, so the gate and the quota
     * rules built above share one rule set id.
     */
    @Override
    public void createGate() throws BizViolation {
        LOGGER.info("Create Appointment Stages and Gate");
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(APPT_SCAN_GATE_ID, APPT_SCAN_GATE_CONFIGURATION);
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        _gate.updateGateApptRuleSet(ruleSet);
        assertNotNull(_gate);
    }

    /**
     * Overridden with an empty body, so nothing is applied through this hook; the settings this
     * suite needs are written in setUp instead.
     */
    @Override
    protected void configSettings() {}


    /**
     * Looks up APPT-SCAN by id on every call and removes the given transaction-type task from the
     * stage; no include follows, so the task stays off after the call.
     */
    private static void excludeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId) {
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId , inTranType, inTaskId);
    }

    /**
     * Visit-level counterpart of excludeTranTask: removes a task from a stage for a given timing,
     * with no transaction type involved.
     */
    private static void excludeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming) {
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId , inTaskId, inGateTaskTiming);
    }

    /**
     * Removes and then re-adds a transaction-type task, so the params and timing given here are
     * applied to a task that was first taken off the stage.
     */
    private static void includeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId,
                                     String[][] params, GateTaskTimingEnum inGateTaskTimingEnum) {
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId , inTranType, inTaskId);
        RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, params, inGateTaskTimingEnum);
    }

    /**
     * Removes and then re-adds a visit-level task at the given timing, so calling it in every test
     * with the same stage and task applies the given params each time instead of adding the task
     * to a stage that still holds it.
     */
    private static void includeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming,
                                         String[][] params) {
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId , inTaskId, inGateTaskTiming);
        RoadTestUtils.includeTask(gate, false, inStageId, inTaskId, params, inGateTaskTiming);
    }


    /**
     * Used by createGate to log gate creation.
     */
    private static final Logger LOGGER = Logger.getLogger(AssignScannedChassisNbrsToAppointmentsSaTestSuite.class);
    /**
     * Assigned from the roadFacade bean in setUp before each test.
     */
    private RoadFacade                       _roadFacade;

    /**
     * Returned by getApiMessagesFilename.
     */
    private static final String              API_MESSAGES                         
        = "AppointmentScannedChassisMatchTest-messages.xml";
    private static final String              PREFIX                               = "APPT";

    /**
     * Shared by the rule set, both rule builders, the clear calls and createGate, so all of them
     * must use the same value.
     */
    private static final String              RULE_SET_ID                          = "BASEAPPTRULESET";
    private static final String              RULE_ID                              = "BASEAPPTRULE1";
    private static final String              TVRULE_ID                            = "TruckVisitApptRule";

    /**
     * Line operator for the booking that every test creates.
     */
    private static final String              MSC_LINE_ID                          = "MSC";
    private static final String              APP_LINE_ID                          = "APP";
    private static final String              APL_LINE_ID                          = "APL";
    private static final String              TRUCKING_COMPANY_ID                  = "ACME";

    private static final String              SCAN_LANE_ID_1                       = "IGL1";
    private static final String              SCAN_CONSOLE_1                       = "SC1";
    /**
     * Gate id used by createGate and by every task include and exclude helper, so all task changes
     * land on the same gate.
     */
    private static final String              APPT_SCAN_GATE_ID                    = "APPT-SCAN";
    private static final String              APPT_SCAN_GATE_CONFIGURATION         = "APPT-SCAN.xml";
}
