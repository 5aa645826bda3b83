/*
 * Exercises the gate's handling of scanned container numbers against road appointments from end to
 * end, using XML gate web-service calls, lane scans and the road facade, and asserting on reply
 * XML and on stored truck visits and transactions. setUp saves operator-scope truck visit settings
 * and puts a lane and a console on the test gate. The overrides near the end give the base test
 * case the gate, the appointment quota rules, the message file and the prefix. Each test first
 * clears appointments, transactions and truck visits tied to its own numeric key, then builds a
 * booking, submits appointments from keyed XML templates and includes the gate tasks it needs. It
 * ends by driving either process-truck, or a record-scan followed by transaction creation from the
 * lane scan. Database work is bracketed by startHibernateWithUser and endHibernate pairs, and
 * every web-service call is made outside such a pair.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Test cases for verifying GateTask::AssignScannedContainerNbrsToAppointments
 * behavior.
 */
public class AssignScannedContainerNbrsToAppointmentsSaTestSuite extends BaseAppointmentWebserviceTestCase {

    /**
     * Road facade looked up from the bean registry in setUp. It is used only by
     * createTransactionFromLaneScan, so it must be assigned before any record-scan test reaches
     * that helper.
     */
    private RoadFacade _roadFacade;

    /**
     * Message file name returned to the base class from getApiMessagesFilename.
     */
    private static final String API_MESSAGES = "AppointmentScannedCtrsMatchTest-messages.xml";

    private static final String PREFIX = "APPT";

    /**
     * Id of the appointment quota rule set. createAppointmentQuotaRuleSet finds or creates it,
     * both rule builders look it up by this id, and createGate attaches it to the gate. It
     * therefore has to exist before those lookups run, which is why createAppointmentTimeSlots
     * creates it first.
     */
    private static final String RULE_SET_ID = "BASEAPPTRULESET";

    /**
     * Id of the container appointment rule that createAppointmentQuotaRule finds or creates inside
     * the rule set. createAppointmentTimeSlots also clears this rule's appointments before
     * rebuilding it.
     */
    private static final String RULE_ID = "BASEAPPTRULE1";

    /**
     * Id of the truck visit appointment rule. createTruckVisitAppointmentQuotaRule looks it up
     * together with the TRUCK_VISIT_APPT type and creates it only when the lookup returns null.
     */
    private static final String TVRULE_ID = "TruckVisitApptRule";

    /**
     * Gate id that every helper here resolves with Gate.findGateById. createGate builds the gate
     * under this id, and the record-scan tests compare it with the gate of the lane the console
     * has selected.
     */
    private static final String APPT_SCAN_GATE_ID = "APPT-SCAN";

    /**
     * Gate configuration resource passed with the gate id to findOrCreateGateWithDefaultStages in
     * createGate.
     */
    private static final String APPT_SCAN_GATE_CONFIGURATION = "APPT-SCAN.xml";


    /**
     * Instantiates a new test case.
     *
     * @param inS
     */
    public AssignScannedContainerNbrsToAppointmentsSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Persists the truck visit settings and creates the scan lane and console.
     */
    @Override
    protected void setUp() throws Exception {
        // The base setup runs before anything here opens a session or touches the gate, so
        // whatever it prepares is in place for the settings and the lane below.
        super.setUp();


        // Fetched again on every setUp and kept in _roadFacade for the lane-scan helper at the end
        // of the class.
        _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        // Opens a session as the test user. Every persist inside the try block needs it, and the
        // endHibernate after the block closes this unit of work.
        startHibernateWithUser(getUserContext());

        // Any exception while saving settings or building the lane and console is turned into a
        // JUnit failure that carries the full stack trace. Setup problems are therefore reported
        // as a failed assertion with their cause, rather than as a bare error.
        try {

            // 24 * 60 evaluates to 1440. That number is stored for the active truck visit setting
            // at operator scope, keyed by the gkey of the first operator.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 24 * 60,
                    ArgoScope.OPERATOR, getOpr1().getOprGkey());

            // Stored as false at operator scope for the same operator as the setting above.
            _cp.persistConfigSetting(
                    ContextHelper.getThreadUserContext(),
                    RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                    false,
                    ArgoScope.OPERATOR,
                    getOpr1().getOprGkey());

            // Unlike the two settings above, this one is keyed by the thread's operator key
            // instead of getOpr1(). The literal "RESPONSE" is stored as the truck transaction
            // response attachment setting.
            _cp.persistConfigSetting(
                    ContextHelper.getThreadUserContext(),
                    RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT,
                    "RESPONSE",
                    ArgoScope.OPERATOR,
                    ContextHelper.getThreadOperatorKey());

            // _gate is assigned in createGate and must already be set when this line runs. The
            // lane and the console are attached to that gate.
            createLanesAndConsoles(_gate);

        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }

        // Ends the session opened before the try block. Each test opens its own sessions
        // afterwards.
        endHibernate();
        // Raises logging for the base test case class to DEBUG only after setup is done, so the
        // setup steps above still log at the earlier level.
        LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
    }

    /**
     * Creates the in lane and console for the appointment scan gate.
     *
     * @param inGate
     */
    private void createLanesAndConsoles(Gate inGate) {

        // Create In Lane for Road Appointments Gate.
        GateLane lane1 = GateLane.findOrCreateLane(SCAN_LANE_ID_1,
                GateLaneClassEnum.IN, inGate);
        // A null lane stops setup at once. The lane is created as an IN lane on the gate passed
        // in, which setUp supplies as _gate.
        assertNotNull(lane1);

        // Create In Console for Road Appointments Gate.
        Console cons1 = Console.findOrCreateConsole(
                SCAN_CONSOLE_1);
        // The console is looked up by its id alone, not by gate; the link to the gate is made
        // below.
        assertNotNull(cons1);

        // The record-scan tests read this selected lane back through getHwLaneSelected and load it
        // by key to find the scan set they turn into transactions. It must therefore point at lane
        // IGL1 on this gate.
        cons1.updateHwLaneSelected(lane1);
        // The console receives the scans
        cons1.updateHwconsoleIdExternal(SCAN_CONSOLE_1);

        // The console-to-gate link is created only when findGateConsole returns null. Because
        // setUp runs before every test, this check stops a further link being requested on each
        // run.
        GateConsole gc1 = GateConsole.findGateConsole(cons1.getHwGkey(),
                inGate.getGateGkey());

        if (gc1 == null) {
            GateConsole.createGateConsole(cons1, inGate);
        }
    }

    /**
     * Appointment without container number; the scanned container is expected in the
     * OK transaction. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptIntegratedInTranByIsoCodeMatch() throws Exception //TC01
    {
        // Baseline case: one gate appointment without a container number, a truck visit
        // appointment that refers to it, and one scanned container. The key 18001 feeds getCtrId,
        // getMessageXml and the clear helpers, so this test's container ids, templates and
        // leftover data are kept apart from other tests by this number alone. Reusing a key in
        // another test would make both share and clear each other's data.
        Long testKey = 18001L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        // Scanned container number derived from the key and index 1. The same value is later
        // substituted into the process-truck template and compared with the eqid on the resulting
        // transaction.
        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        // Sole parameter given to the visit task, set to FALSE. The random-match tests further
        // down pass TRUE for the same parameter and expect different results for comparable data.
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        // Gate appointments are cleared before any session is opened here, whereas transactions
        // and truck visits are cleared inside the session that follows. All three clears finish
        // before new data is created for the key.
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Booking data is built in its own session, which ends before the first web-service call,
        // so the calls below run after this setup work is done.
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        // 2200 is the only type put on the order item. The scanned container is not registered as
        // a container in this test.
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        // One order item of type 2200 with quantity 1000 is added to the booking created for the
        // key.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        // The two calendars differ only in their third argument, 0 versus 30. The first becomes
        // the appointment date passed to the submit calls; the second is used only for the time
        // string cut out below.
        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        // substring(11) drops the first eleven characters of the formatted date. For a value laid
        // out as a ten-character date, one separator and then the time, what remains is the time
        // of day, which is passed as the appointment time.
        String apptTime = apptDateWithTimeStr.substring(11);

        // Template chosen by key and message name. It is submitted as it stands, with no container
        // number placeholder filled.
        String createAppointment = getMessageXml(testKey, "create-appointment");

        // submitAppointmentWithTime posts the template with the date and time, and
        // getAppointmentNbr reads the new appointment's number from the reply. A null number fails
        // the assertion that follows before any truck visit work starts.
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        // Every %gateApptNbr% in the truck visit appointment template is replaced by the number
        // just returned, which ties the truck visit appointment to the gate appointment.
        // String.replace leaves the text unchanged if the placeholder is absent.
        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        // Submitted with the same date and time as the gate appointment. Its number is what
        // process-truck later refers to.
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        // invokeBasicWSOk sends the XML with the test's scope ids and returns the reply element.
        // The name check and the child lookup confirm the truck visit was created before the gate
        // tasks are changed.
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // Gate tasks are changed after the truck visit exists and before process-truck. The
        // assignment task therefore runs at validation, and RejectContainerRequired runs on submit
        // for RE transactions in the InStage stage, only when the truck is processed.
        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        // Two placeholders are filled: the truck visit appointment number and the scanned
        // container number.
        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        // Same call as for truck visit creation. This time the reply carries the process-truck
        // outcome.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        // JDOM getChild returns the first truck-transaction child, so this test checks only the
        // first transaction in the reply.
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        // JDOM getAttribute returns null when the attribute is absent, so the getValue call here
        // would throw if the reply had no status.
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        Element eContainer = eTruckTransaction.getChild("container");
        assertNotNull("container", eContainer);

        String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

        /**
         * The scan will be matched to the transaction
         */
        assertTrue("Container nbr is integrated into transaction", ctrNbr.equals(tranCtrNbr));

    }

    /**
     * Appointment without container number and a scan that does not match it: the scanned
     * container gets an UNK transaction and the DOE transaction stays in TROUBLE without
     * container number. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptNotIntegratedInTranByIsoCodeMisMatch() throws Exception //TC02
    {

        // Every Java step is the same as in the baseline match case; only the key differs. The
        // mismatch therefore comes from the templates stored under 18002 in the message file, not
        // from anything set up here.
        Long testKey = 18002L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        // getChildren returns every child of truck-transactions. The loop checks each one by its
        // tran-type, and types other than UNK and DOE pass without any check.
        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            // Status is read for every transaction but asserted only in the DOE branch.
            String tranStatus = eTruckTran.getAttribute("status").getValue();

            // The UNK transaction must carry the scanned number as its eqid.
            if ("UNK".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
                assertEquals(ctrNbr, tranCtrNbr);
            }

            // Reads the same attribute again, so tranType keeps its value and a transaction goes
            // through at most one of the two branches.
            tranType = eTruckTran.getAttribute("tran-type").getValue();

            if ("DOE".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                // Kept as an Attribute instead of calling getValue, so that its absence can be
                // asserted. getValue on a missing attribute would throw before the assertion.
                Attribute tranCtrNbrAttr = eContainer.getAttribute("eqid");

                // The RE transaction has no container number and is in TROUBLE
                assertEquals("TROUBLE", tranStatus);
                assertNull("Eq id is missing", tranCtrNbrAttr);
            }

        }

    }

    /**
     * Appointment without container number created with order item selection tasks in the
     * appointment stage; the scanned container is expected in the OK transaction.
     * matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptIntegratedInTranByOrderItemMatch() throws Exception //TC03
    {

        // Differs from the baseline match case only in that SelectOrderItemForRcvCtr and
        // SelectOrderItem are included for RE in the appointment stage before the appointment is
        // created. These tasks therefore act when the appointment is submitted, while the
        // assignment task still runs at validation in InStage when the truck is processed.
        Long testKey = 18003L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        // Same derivation as in the other tests, called through this.
        String ctrNbr = this.getCtrId(testKey, 1);
        String apptStageId = "appointment";
        String inStageId = "InStage";

        // Gate config settings for SelectOrderItemForRcvCtr transaction
        final String taskId1 = "SelectOrderItemForRcvCtr";

        // Gate config settings for SelectOrderItem transaction 
        final String taskId2 = "SelectOrderItem";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId3 = "AssignScannedContainerNbrsToAppointments (validation)";
        // Same FALSE parameter as the baseline cases, so the order-item variant is compared like
        // for like.
        final String[][] params3 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId4 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        // The appointment-stage tasks are included in their own session, which ends before
        // submitAppointmentWithTime. The appointment call then runs against the gate with these
        // tasks in place.
        startHibernateWithUser(getUserContext());

        // Include the order item selection tasks ON_SUBMIT in the appointment stage
        includeTranTask(TranSubTypeEnum.RE, apptStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        includeTranTask(TranSubTypeEnum.RE, apptStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        // Only the in-stage tasks are added here. The appointment-stage tasks included earlier
        // stay as they were.
        includeVisitTask(inStageId, taskId3, GateTaskTimingEnum.VALIDATION, params3);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId4, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        Element eContainer = eTruckTransaction.getChild("container");
        assertNotNull("container", eContainer);

        String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

        assertTrue("Container nbr is integrated into transaction", ctrNbr.equals(tranCtrNbr));

    }

    /**
     * Appointment without container number created with order item selection tasks in the
     * appointment stage and a scan that does not match it: UNK transaction for the scanned
     * container and DOE transaction in TROUBLE. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptNotIntegratedInTranByOrderItemMisMatch() throws Exception // TC04
    {

        // The same steps as the order-item match case with a different key. The templates under
        // 18004 turn the result into an UNK transaction for the scan and a DOE transaction in
        // TROUBLE without eqid.
        Long testKey = 18004L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = this.getCtrId(testKey, 1);
        String apptStageId = "appointment";
        String inStageId = "InStage";

        // Gate config settings for SelectOrderItemForRcvCtr transaction 
        final String taskId1 = "SelectOrderItemForRcvCtr";

        // Gate config settings for SelectOrderItem transaction 
        final String taskId2 = "SelectOrderItem";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId3 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params3 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId4 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        startHibernateWithUser(getUserContext());

        // Included before the appointment is created, as in the order-item match case, so any
        // difference in outcome comes from the key's templates.
        includeTranTask(TranSubTypeEnum.RE, apptStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        includeTranTask(TranSubTypeEnum.RE, apptStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();


        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId3, GateTaskTimingEnum.VALIDATION, params3);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId4, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        // The same per-type checks as the ISO-code mismatch case are applied to every transaction
        // in the reply.
        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();

            if ("UNK".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
                assertEquals(ctrNbr, tranCtrNbr);
            }

            tranType = eTruckTran.getAttribute("tran-type").getValue();

            if ("DOE".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                Attribute tranCtrNbrAttr = eContainer.getAttribute("eqid");

                // The RE transaction has no container number and is in TROUBLE
                assertEquals("TROUBLE", tranStatus);
                assertNull("Eq id is missing", tranCtrNbrAttr);

            }

        }

    }

    /**
     * Two appointments (RE and RM) without container numbers; each scanned container is
     * expected in its OK transaction. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdsInMultipleApptsIntegratedInTransByIsoCodeMatch() throws Exception //TC05
    {

        // Two gate appointments and two scans. The second appointment is created after
        // RejectContainerRequired is excluded for RM in the appointment stage. The task is later
        // included on submit for both RE and RM in InStage, so it applies when the truck is
        // processed.
        Long testKey = 18005L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        // Indexes 1 and 2 give two distinct numbers for the same key.
        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);

        String apptStageId = "appointment";
        String inStageId = "InStage";

        // Gate config settings for RE and RM transactions
        final String taskId1 = "RejectContainerRequired";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId2 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params2 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };


        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        // 4200 is looked up or created but not kept; only 2200 goes on the order item.
        EquipType.findOrCreateEquipType("4200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment1");

        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment1,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr1);

        startHibernateWithUser(getUserContext());
        // The exclusion falls between the two submissions. The first appointment is submitted with
        // the gate as it was, and the second without this RM task in the appointment stage.
        excludeTranTask(TranSubTypeEnum.RM, apptStageId, taskId1);
        endHibernate();

        String createAppointment2 = getMessageXml(testKey, "create-appointment2");

        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment2,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr2);

        // One truck visit appointment refers to both gate appointments through its two numbered
        // placeholders.
        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr1%", apptNbr1.toString())
                .replace("%gateApptNbr2%", apptNbr2.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, params2);
        // Both subtypes get the same task on submit in InStage after the appointment-stage
        // exclusion above, so the exclusion affects appointment creation only.
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        includeTranTask(TranSubTypeEnum.RM, inStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        // Chained replace calls fill the truck visit appointment number and both scans. The
        // template decides which scan placeholder sits where.
        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();
            // Every transaction in this reply must be OK, whatever its type.
            assertEquals("OK", tranStatus);
            // eContainer is not null-checked. A DOE or DOM transaction without a container element
            // would fail with a NullPointerException instead of an assertion message.
            Element eContainer = eTruckTran.getChild("container");
            // Cross check: the DOE transaction must carry the second scanned number and the DOM
            // transaction the first. Swapping the scan placeholders in the template would fail
            // these assertions.
            if ("DOE".equals(tranType)) {
                String tranCtrNbr1 = eContainer.getAttribute("eqid").getValue();
                assertTrue("Scan ctr integrated into transaction", tranCtrNbr1.equals(ctrNbr2));

            } else if ("DOM".equals(tranType)) {
                String tranCtrNbr2 = eContainer.getAttribute("eqid").getValue();
                assertTrue("Scan ctr integrated into transaction", tranCtrNbr2.equals(ctrNbr1));
            }
        }

    }

    /**
     * Two appointments (RE and RM) without container numbers and scans that match neither:
     * UNK transactions for the scanned containers, RE and RM transactions in TROUBLE without
     * container numbers. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdsInMultipleApptsNotIntegratedInTransByIsoCodeMisMatch() throws Exception // TC06
    {

        // Same gate and appointment steps as the two-appointment match case. The key selects
        // templates whose scans fit neither appointment, so both scans are expected on UNK
        // transactions and both appointment transactions in TROUBLE.
        Long testKey = 18006L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);

        String apptStageId = "appointment";
        String inStageId = "InStage";

        // Gate config settings for RE and RM transactions
        final String taskId1 = "RejectContainerRequired";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId2 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params2 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };


        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("4200");
        // 2230 and 4230 are kept in variables because the UNK checks below tell the two scans
        // apart by the container type on each UNK transaction.
        EquipType type2230 = EquipType.findOrCreateEquipType("2230");
        EquipType type4230 = EquipType.findOrCreateEquipType("4230");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment1");

        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment1,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr1);

        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.RM, apptStageId, taskId1);
        endHibernate();

        String createAppointment2 = getMessageXml(testKey, "create-appointment2");

        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment2,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr2);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr1%", apptNbr1.toString())
                .replace("%gateApptNbr2%", apptNbr2.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        // Same task setup as the two-appointment match case, so the outcome differs only through
        // the templates.
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, params2);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        includeTranTask(TranSubTypeEnum.RM, inStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();

            Element eContainer = eTruckTran.getChild("container");

            if ("UNK".equals(tranType)) {
                String eqTypeId = eContainer.getAttribute("type").getValue();
                String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
                // UNK transactions are paired with scans by type: 4230 goes with the first scanned
                // number and 2230 with the second. An UNK transaction of any other type is not
                // checked.
                if (eqTypeId.equals(type4230.getEqtypId())) {
                    assertTrue("Unknown transaction created", tranCtrNbr.equals(ctrNbr1));
                } else if (eqTypeId.equals(type2230.getEqtypId())) {
                    assertTrue("Unknown transaction created", tranCtrNbr.equals(ctrNbr2));
                }

            }

            // DOE and DOM are checked the same way: TROUBLE status and no eqid attribute.
            if ("DOE".equals(tranType)) {
                Attribute tranCtrNbr1Attr = eContainer.getAttribute("eqid");

                // The RE transaction has no container number and is in TROUBLE
                assertEquals("TROUBLE", tranStatus);
                assertNull("RE transaction does not have container number", tranCtrNbr1Attr);
            }

            if ("DOM".equals(tranType)) {
                Attribute tranCtrNbr2Attr = eContainer.getAttribute("eqid");

                // The RM transaction has no container number and is in TROUBLE
                assertEquals("TROUBLE", tranStatus);
                assertNull("RM transaction does not have container number", tranCtrNbr2Attr);
            }

        }

    }

    /**
     * Two appointments (RE and RM) without container numbers where only one scan matches:
     * the RE transaction gets the scanned container, the RM transaction stays in TROUBLE
     * without container number. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdsInMultipleApptsIntegratedInTransByIsoCodeOneMatchOneMisMatch() throws Exception //TC07
    {

        // Mixed case with two appointments. The second scan is expected on an OK DOE transaction,
        // the first on an UNK transaction of type 4230, and the DOM transaction stays in TROUBLE
        // without eqid.
        Long testKey = 18007L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);

        String apptStageId = "appointment";
        String inStageId = "InStage";

        // Gate config settings for RE and RM transactions
        final String taskId1 = "RejectContainerRequired";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId2 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params2 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };


        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("4200");
        // 2230 is looked up or created but not kept; only 4230 is needed for the UNK check below.
        EquipType.findOrCreateEquipType("2230");
        EquipType type4230 = EquipType.findOrCreateEquipType("4230");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment1");

        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment1,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr1);

        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.RM, apptStageId, taskId1);
        endHibernate();

        String createAppointment2 = getMessageXml(testKey, "create-appointment2");

        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment2,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr2);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr1%", apptNbr1.toString())
                .replace("%gateApptNbr2%", apptNbr2.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, params2);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        includeTranTask(TranSubTypeEnum.RM, inStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();

            Element eContainer = eTruckTran.getChild("container");

            if ("UNK".equals(tranType)) {
                String eqTypeId = eContainer.getAttribute("type").getValue();
                String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
                // Only an UNK transaction of type 4230 is checked, against the first scanned
                // number. UNK transactions of other types pass unchecked.
                if (eqTypeId.equals(type4230.getEqtypId())) {
                    assertTrue("Unknown transaction created", tranCtrNbr.equals(ctrNbr1));
                }

            }

            // The DOE transaction must be OK and must hold the second scan, the same pairing as in
            // the two-appointment match case.
            if ("DOE".equals(tranType)) {
                String tranCtrNbr1 = eContainer.getAttribute("eqid").getValue();
                assertEquals("OK", tranStatus);
                assertTrue("Scan ctr integrated into transaction", tranCtrNbr1.equals(ctrNbr2));
            }


            if ("DOM".equals(tranType)) {
                Attribute tranCtrNbr2Attr = eContainer.getAttribute("eqid");
                assertEquals("TROUBLE", tranStatus);
                assertNull("RM transaction does not have container number", tranCtrNbr2Attr);
            }

        }

    }

    /**
     * Scanned container differs from the appointed container: the truck visit goes to TROUBLE
     * with the unexpected equipment scanned message.
     *
     * @throws Exception
     */
    public void testApptCtrIdScanCtrIdMisMatch() throws Exception //TC08
    {

        // The appointment names a container here (ctrNbr1) and the truck arrives with a different
        // one (ctrNbr2). Besides the assignment task, RejectScannedContainerNbrMismatch is
        // included as a visit task at validation.
        Long testKey = 18008L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr1 = getCtrId(testKey, 1);
        String ctrNbr2 = getCtrId(testKey, 2);

        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RejectScannedContainerNbrMismatch
        final String taskId2 = "RejectScannedContainerNbrMismatch (validation)";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);


        // Unlike the cases without a container number, %apptCtrNbr% is filled, so the appointment
        // names ctrNbr1.
        String createAppointment = getMessageXml(testKey, "create-appointment")
                .replace("%apptCtrNbr%", ctrNbr1);

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        // null is passed as the parameter array because this task takes no parameters here.
        includeVisitTask(inStageId, taskId2, GateTaskTimingEnum.VALIDATION, null);
        endHibernate();

        // The scan placeholder gets ctrNbr2, not the appointed ctrNbr1.
        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr2);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        // The result is checked on the truck visit element, not on its transactions.
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        assertNotNull("Truck Visit Element", eTruckVisit);

        String tvisitStatus = eTruckVisit.getAttribute("status").getValue();
        assertEquals("TROUBLE", tvisitStatus);

        Element eMessages = eTruckVisit.getChild("messages");
        assertNotNull("Messages element", eMessages);

        List<Element> eMessageList = (List<Element>) eMessages.getChildren();
        // Only the first message is compared with the UNEXPECTED_EQUIPMENT_SCANNED key. An empty
        // messages element makes get(0) throw IndexOutOfBoundsException.
        Element eMessage = eMessageList.get(0);
        assertNotNull("Message element", eMessage);
        String messageId = eMessage.getAttributeValue("message-id");
        assertTrue(RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED.getKey().equals(messageId));

    }

    /**
     * Appointment without container number; the scanned container exists with the booked
     * type and is expected in the OK transaction. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptIntegratedInTranByScanCtrMissingIsoCodeMatch() throws Exception //TC09
    {


        // Same as the baseline match case, except that the scanned number is first registered as a
        // container of type 2200, the booked type.
        Long testKey = 18009L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        // Registers the container number with type 2200 and TESTING as data source inside the
        // booking session. No unit is created for it.
        Container.findOrCreateContainer(
                ctrNbr,
                type2200.getEqtypId(),
                DataSourceEnum.TESTING);

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        Element eContainer = eTruckTransaction.getChild("container");
        assertNotNull("container", eContainer);

        String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

        /**
         * The scan will be matched to the transaction
         */
        assertTrue("Container nbr is integrated into transaction", ctrNbr.equals(tranCtrNbr));

    }

    /**
     * Appointment without container number; the scanned container exists with a type other
     * than the booked one: UNK transaction for the scanned container and DOE transaction in
     * TROUBLE. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptNotIntegratedInTranByScanCtrMissingIsoCodeMisMatch() throws Exception //TC10
    {
        // Like the previous case, but the registered container has type 2230 while the order item
        // stays 2200. The expected result is an UNK transaction for the scan and a DOE transaction
        // in TROUBLE.
        Long testKey = 18010L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType type2230 = EquipType.findOrCreateEquipType("2230");
        // The container's recorded type, 2230, is the only difference from the matching case
        // above.
        Container.findOrCreateContainer(
                ctrNbr,
                type2230.getEqtypId(),
                DataSourceEnum.TESTING);

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        // Not null-checked here. A missing process-truck-response would show up as a
        // NullPointerException on the next line.
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();

            if ("UNK".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
                assertEquals(ctrNbr, tranCtrNbr);
            }

            tranType = eTruckTran.getAttribute("tran-type").getValue();

            if ("DOE".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                Attribute tranCtrNbrAttr = eContainer.getAttribute("eqid");

                // The RE transaction has no container number and is in TROUBLE
                assertEquals("TROUBLE", tranStatus);
                assertNull("Eq id is missing", tranCtrNbrAttr);
            }

        }

    }

    /**
     * Appointment without container number and a scanned container unknown to the system:
     * UNK transaction for the scanned container and DOE transaction in TROUBLE.
     * matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptNotIntegratedInTranByNoScanCtrMissingIsoCodeMisMatch() throws Exception //TC11
    {

        // The scanned number is not registered as a container in this test, so no type is stored
        // for it. The expected result is the same UNK-plus-TROUBLE split as in the type mismatch
        // case.
        Long testKey = 18011L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        // Only the booked type is created; no container is made for the scan.
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();

            if ("UNK".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
                assertEquals(ctrNbr, tranCtrNbr);
            }

            tranType = eTruckTran.getAttribute("tran-type").getValue();

            if ("DOE".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                assertNotNull("container", eContainer);
                Attribute tranCtrNbrAttr = eContainer.getAttribute("eqid");

                // The RE transaction has no container number and is in TROUBLE
                assertEquals("TROUBLE", tranStatus);
                assertNull("Eq id is missing", tranCtrNbrAttr);
            }

        }

    }

    /**
     * Appointment without container number; the scanned container is an export unit of the
     * booked type with VGM data. The container number and VGM data are expected in the OK
     * transaction. matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptIntegratedInTranByScanCtrUnitIsoCodeMatch() throws Exception //TC12
    {

        // vgmEntity and vgmWeight are written onto a unit before the truck arrives. They must
        // reappear on the transaction's container element as vgm-entity and vgm-weight.
        Long testKey = 18012L; // change a number for test isolation when necessary
        String vgmEntity = "TEST";
        Double vgmWeight = 19000.0;
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // Remove any active unit left from a previous run
        Unit unit = findActiveUnit(ctrNbr);
        if (unit != null) {
            // The purge runs in the clearing session before endHibernate, so the unit created in
            // the next session is the only active one for this number.
            unit.purge();
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        // The container is registered with the booked type 2200, and the returned object is kept
        // because the unit is built on it.
        Container ctr = Container.findOrCreateContainer(
                ctrNbr,
                type2200.getEqtypId(),
                DataSourceEnum.TESTING);

        // Same bean lookup pattern as the facade in setUp.
        final UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // Creates a unit for the container at the thread facility, with the complex's generic
        // truck and vessel visits and the line. The first argument is a fixed label, and the two
        // empty strings are passed as they stand.
        UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                "AssignScannedContainerNbrsToAppointmentsSaTestSuite.testMissingCtrIdInApptIntegratedInTranByScanCtrUnitIsoCodeMatch",
                ContextHelper.getThreadFacility(),
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr,
                "",
                "",
                line);

        // The unit is taken from the facility visit so its fields can be set in the same session.
        unit = ufv.getUfvUnit();
        // The unit is made an FCL export unit and is given the verified entity and the gross mass
        // in kg. All of this happens before the booking is created and the session ends.
        unit.updateCategory(UnitCategoryEnum.EXPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);
        unit.updateVerifiedEntity(vgmEntity);
        unit.updateVerifiedGrossMassWtKg(vgmWeight);


        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        Element eContainer = eTruckTransaction.getChild("container");
        assertNotNull("container", eContainer);

        String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

        /**
         * The scan will be matched to the transaction
         */
        assertTrue("Container nbr is integrated into transaction", ctrNbr.equals(tranCtrNbr));
        // getValue throws if vgm-entity is absent, so a missing attribute fails the test as well.
        String tranVgmEntity = eContainer.getAttribute("vgm-entity").getValue();
        assertTrue("Vgm Entity is integrated into transaction", vgmEntity.equals(tranVgmEntity));
        String tranVgmWeight = eContainer.getAttribute("vgm-weight").getValue();
        // Double.valueOf parses the attribute text, so either "19000.0" or "19000" yields 19000.0.
        // Double.equals then compares the exact values.
        assertTrue("Vgm Weight is integrated into transaction", vgmWeight.equals(Double.valueOf(tranVgmWeight)));
    }

    /**
     * Appointment without container number; the scanned container is an export unit of a type
     * other than the booked one. The DOE transaction of the scanned type is OK with the
     * container number, the one of the booked type is in TROUBLE without container number.
     * matchRandomlyForUnmatchedCtrs = false.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptNotIntegratedInTranByScanCtrUnitIsoCodeMisMatch() throws Exception //TC13
    {

        // Export FCL unit of type 2230 against an order item of type 2200, without VGM values. The
        // expectations are split by the container type on each DOE transaction.
        Long testKey = 18013L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // Remove any active unit left from a previous run
        Unit unit = findActiveUnit(ctrNbr);
        if (unit != null) {
            unit.purge();
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType type2230 = EquipType.findOrCreateEquipType("2230");
        Container ctr = Container.findOrCreateContainer(
                ctrNbr,
                type2230.getEqtypId(),
                DataSourceEnum.TESTING);

        // Unlike the VGM case, the unit manager is not declared final; it is used once.
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                "AssignScannedContainerNbrsToAppointmentsSaTestSuite.testMissingCtrIdInApptIntegratedInTranByScanCtrUnitIsoCodeMisMatch",
                ContextHelper.getThreadFacility(),
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr,
                "",
                "",
                line);

        unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.EXPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();
            String tranStatus = eTruckTran.getAttribute("status").getValue();

            if ("DOE".equals(tranType)) {
                Element eContainer = eTruckTran.getChild("container");
                String eqTypeId = eContainer.getAttribute("type").getValue();
                // DOE of type 2230 is expected OK with the scan, and DOE of type 2200 is expected
                // in TROUBLE without eqid. A DOE of any other type and every non-DOE transaction
                // pass unchecked.
                if (eqTypeId.equals(type2230.getEqtypId())) {

                    // DOE transaction of the scanned container's type carries the container number
                    String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
                    assertEquals("OK", tranStatus);
                    assertTrue("Container number integrated in the transaction", tranCtrNbr.equals(ctrNbr));

                } else if (eqTypeId.equals(type2200.getEqtypId())) {

                    // DOE transaction of the booked type has no container number
                    Attribute tranCtrNbrAttr = eContainer.getAttribute("eqid");
                    assertEquals("TROUBLE", tranStatus);
                    assertNull("Eq id is missing", tranCtrNbrAttr);
                }

            }

        }

    }

    /**
     * Appointment without container number; the scanned container is an export unit of a type
     * other than the booked one. With matchRandomlyForUnmatchedCtrs = true the container is
     * expected in the OK transaction.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptIntegratedInTranByScanCtrUnitRandomMatch() throws Exception //TC14
    {

        // Same data as the unit type-mismatch case: a 2230 export unit against a 2200 order item.
        // With matchRandomlyForUnmatchedCtrs TRUE, a single OK transaction carrying the scan is
        // expected instead of the split result.
        Long testKey = 18015L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        // TRUE is the only change in task parameters from the mismatch case.
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "TRUE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // Remove any active unit left from a previous run
        Unit unit = findActiveUnit(ctrNbr);
        if (unit != null) {
            unit.purge();
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType type2230 = EquipType.findOrCreateEquipType("2230");
        Container ctr = Container.findOrCreateContainer(
                ctrNbr,
                type2230.getEqtypId(),
                DataSourceEnum.TESTING);

        final UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                "AssignScannedContainerNbrsToAppointmentsSaTestSuite.testMissingCtrIdInApptIntegratedInTranByScanCtrUnitRandomMatch",
                ContextHelper.getThreadFacility(),
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr,
                "",
                "",
                line);

        unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.EXPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        // getChild takes the first transaction, which must be OK and carry the scan.
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        Element eContainer = eTruckTransaction.getChild("container");
        assertNotNull("container", eContainer);

        String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

        /**
         * The scan will be matched to the transaction
         */
        assertTrue("Container nbr is integrated into transaction", ctrNbr.equals(tranCtrNbr));

    }

    /**
     * One appointment without container number and three scanned containers unknown to the
     * system, matchRandomlyForUnmatchedCtrs = true: one DOE and two UNK transactions are
     * expected.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptIntegratedInTranByScanCtrRandomMatchMismatch() throws Exception //TC15
    {

        // Three scans, none registered as containers, against one appointment, with random
        // matching on. The reply is only counted: exactly one DOE and two UNK transactions, and 1
        // + 2 = 3 accounts for the three scans.
        Long testKey = 18016L; // change a number for test isolation when necessary
        int forTomorrow = 1;
        // reTran counts DOE transactions and unkTran counts UNK ones. Other types are not counted.
        int reTran = 0;
        int unkTran = 0;

        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);
        String ctrNbr3 = this.getCtrId(testKey, 3);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "TRUE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        // These three types are looked up or created but not kept; no container is registered with
        // them here.
        EquipType.findOrCreateEquipType("2230");
        EquipType.findOrCreateEquipType("4200");
        EquipType.findOrCreateEquipType("4230");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        // Three scan placeholders are filled, one per derived number.
        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2)
                .replace("%scannedCtrNbr3%", ctrNbr3);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();

            if ("UNK".equals(tranType)) {
                unkTran++;
            }

            tranType = eTruckTran.getAttribute("tran-type").getValue();

            if ("DOE".equals(tranType)) {
                reTran++;
            }

        }

        // Counts are compared exactly, so an extra DOE or UNK transaction fails the test just as a
        // missing one does.
        assertEquals(1, reTran);
        assertEquals(2, unkTran);

    }

    /**
     * One appointment without container number and three scanned containers that are export
     * units of different types, matchRandomlyForUnmatchedCtrs = true: three DOE and no UNK
     * transactions are expected.
     *
     * @throws Exception
     */
    public void testMissingCtrIdInApptIntegratedInTranByScanCtrUnitRandomMatchMismatch() throws Exception //TC16
    {

        // Three export FCL units of types 2230, 4200 and 4230, none of them the booked 2200, with
        // random matching on. All three scans are expected on DOE transactions and none on UNK. No
        // RejectContainerRequired task is included in this test.
        Long testKey = 18017L; // change a number for test isolation when necessary
        int forTomorrow = 1;
        int reTran = 0;
        int unkTran = 0;

        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);
        String ctrNbr3 = this.getCtrId(testKey, 3);

        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "TRUE"}
        };

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipType type2230 = EquipType.findOrCreateEquipType("2230");
        EquipType type4200 = EquipType.findOrCreateEquipType("4200");
        EquipType type4230 = EquipType.findOrCreateEquipType("4230");

        // One unit manager serves all three createContainerizedUnit calls, which all use the same
        // label string.
        final UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

        // Each container gets a different type so that none matches the order item by type.
        Container ctr1 = Container.findOrCreateContainer(
                ctrNbr1,
                type2230.getEqtypId(),
                DataSourceEnum.TESTING);

        Container ctr2 = Container.findOrCreateContainer(
                ctrNbr2,
                type4200.getEqtypId(),
                DataSourceEnum.TESTING);

        Container ctr3 = Container.findOrCreateContainer(
                ctrNbr3,
                type4230.getEqtypId(),
                DataSourceEnum.TESTING);

        UnitFacilityVisit ufv1 = umgr.createContainerizedUnit(
                "AssignScannedContainerNbrsToAppointmentsSaTestSuite.testMissingCtrIdInApptIntegratedInTranByScanCtrUnitRandomMatchMismatch",
                ContextHelper.getThreadFacility(),
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr1,
                "",
                "",
                line);

        // Each unit is made an FCL export unit, with no VGM values.
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.EXPORT);
        unit1.updateFreightKind(FreightKindEnum.FCL);

        UnitFacilityVisit ufv2 = umgr.createContainerizedUnit(
                "AssignScannedContainerNbrsToAppointmentsSaTestSuite.testMissingCtrIdInApptIntegratedInTranByScanCtrUnitRandomMatchMismatch",
                ContextHelper.getThreadFacility(),
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr2,
                "",
                "",
                line);

        Unit unit2 = ufv2.getUfvUnit();
        unit2.updateCategory(UnitCategoryEnum.EXPORT);
        unit2.updateFreightKind(FreightKindEnum.FCL);

        UnitFacilityVisit ufv3 = umgr.createContainerizedUnit(
                "AssignScannedContainerNbrsToAppointmentsSaTestSuite.testMissingCtrIdInApptIntegratedInTranByScanCtrUnitRandomMatchMismatch",
                ContextHelper.getThreadFacility(),
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr3,
                "",
                "",
                line);

        Unit unit3 = ufv3.getUfvUnit();
        unit3.updateCategory(UnitCategoryEnum.EXPORT);
        unit3.updateFreightKind(FreightKindEnum.FCL);

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        // Only the visit task is included. The in-stage transaction task used elsewhere is left
        // out here.
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2)
                .replace("%scannedCtrNbr3%", ctrNbr3);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = (List<Element>) eTruckTransactions.getChildren();
        Iterator<Element> eTruckTransItr = eTruckTrans.iterator();

        while (eTruckTransItr.hasNext()) {
            Element eTruckTran = eTruckTransItr.next();
            assertNotNull("Truck Transaction Element", eTruckTran);
            String tranType = eTruckTran.getAttribute("tran-type").getValue();

            if ("UNK".equals(tranType)) {
                unkTran++;
            }
            tranType = eTruckTran.getAttribute("tran-type").getValue();

            if ("DOE".equals(tranType)) {
                reTran++;
            }

        }

        // 3 DOE plus 0 UNK: all three scans end on DOE transactions.
        assertEquals(3, reTran);
        assertEquals(0, unkTran);

    }

    /**
     * Record scan with one container matching the appointment: the transaction created from
     * the lane scan is an incomplete RE with the appointment number.
     *
     * @throws Exception
     */
    public void testRecordScanApptMatchedForSingleTransaction() throws Exception //TC17
    {

        // Record-scan path: instead of process-truck, scans are posted for the lane, and the road
        // facade then builds the visit and transactions from the lane's scan set. A single
        // appointment is created and no truck visit appointment is created.
        Long testKey = 18018L; // change a number for test isolation when necessary
        String.valueOf(testKey);
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        // Only the scan number placeholder is filled. Everything else in the scan, including its
        // scan set id, comes from the template.
        String recordScanXml = getMessageXml(testKey, "record-scan")
                .replace("%scannedCtrNbr1%", ctrNbr);

        // A truck visit is created for the key before the scan is recorded. Its gkey is replaced
        // later by the key of the visit the lane scan produces.
        Long tvGkey = createTruckVisit(testKey);

        // Posting the scan is what fills the lane's scan set that is checked next.
        recordScan(recordScanXml);

        //Checking if the scan set is available in Lane #1.

        startHibernateWithUser(getUserContext());

        // Lane IGL1 on the test gate must now hold a scan set whose id equals testKey. The
        // record-scan template therefore has to carry the key as its scan set id.
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        GateLane gateln1 = GateLane.findLaneByIdAndGate(SCAN_LANE_ID_1, gate);
        assertNotNull("Scan set in lane IGL1 is null", gateln1.getLaneScanSet());
        assertEquals("Scan set key in lane IGL1", testKey, gateln1.getLaneScanSet().getScanSetId());
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Console SC1, set up in createLanesAndConsoles, is the route to the lane: the gkey of its
        // selected lane is loaded again as a GateLane.
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);
        assertNotNull("Console SC1 lane selected is null", cons.getHwLaneSelected());
        GateLane gateLaneSelected = GateLane.loadLaneByPrimaryKey((Serializable) cons.getHwLaneSelected().getLaneGkey());
        assertNotNull("No matching GateLane for Lane SC1", gateLaneSelected);
        // Compares "IGL1 (APPT-SCAN)" with the loaded lane id and its gate id formatted the same
        // way, so the lane and the gate are both checked in one assertion.
        assertEquals("Lane associated with gate", SCAN_LANE_ID_1 + " (" + APPT_SCAN_GATE_ID + ")", gateLaneSelected.getLaneId()
                + " (" + gateLaneSelected.getGatelnGate().getGateId() + ")");


        // Passes a null truck id. The helper asserts that the message collector holds no message
        // and returns the TruckVisitDetails value object. This session stays open so the loaded
        // visit's transactions can be read below.
        ValueObject tvdtlsVao = createTransactionFromLaneScan(inStageId, gateLaneSelected.getLaneGkey(), null);
        assertNotNull(tvdtlsVao);

        // CVD_GKEY in the value object gives the visit key used to load TruckVisitDetails through
        // Hibernate.
        tvGkey = (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        final Set<TruckTransaction> tvTrans = tvdtls.getActiveTransactions();

        // Only active transactions are counted; one scan against one appointment must give exactly
        // one.
        assertEquals("Truck visit has 1 RE/INCOMPLETE Transaction", 1, tvTrans.size());

        final Iterator<TruckTransaction> tvTransItr = tvTrans.iterator();

        // next() is called without hasNext; the size assertion above guarantees one element.
        TruckTransaction tran = tvTransItr.next();

        assertTrue("Transaction type is RE", TranSubTypeEnum.RE.equals(tran.getTranSubType()));

        assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));

        // The appointment number is compared through toString on the Long returned when the
        // appointment was submitted.
        assertTrue("Appointment nbr is integrated into transaction", apptNbr.toString().equals(tran.getTranAppointmentNbr()));

    }

    /**
     * Record scan with one container not matching the appointment: the transaction created
     * from the lane scan is an incomplete UK without appointment number.
     *
     * @throws Exception
     */
    public void testRecordScanApptMisMatchedForSingleTransaction() throws Exception //TC18
    {

        // Same record-scan steps as the matched single case. With this key's templates, the single
        // scan is expected to give an incomplete UK transaction without an appointment number.
        Long testKey = 18019L; // change a number for test isolation when necessary
        String.valueOf(testKey);
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String recordScanXml = getMessageXml(testKey, "record-scan")
                .replace("%scannedCtrNbr1%", ctrNbr);

        Long tvGkey = createTruckVisit(testKey);

        recordScan(recordScanXml);

        //Checking if the scan set is available in Lane #1.

        startHibernateWithUser(getUserContext());

        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        GateLane gateln1 = GateLane.findLaneByIdAndGate(SCAN_LANE_ID_1, gate);
        assertNotNull("Scan set in lane IGL1 is null", gateln1.getLaneScanSet());
        assertEquals("Scan set key in lane IGL1", testKey, gateln1.getLaneScanSet().getScanSetId());
        endHibernate();

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);
        assertNotNull("Console SC1 lane selected is null", cons.getHwLaneSelected());
        GateLane gateLaneSelected = GateLane.loadLaneByPrimaryKey((Serializable) cons.getHwLaneSelected().getLaneGkey());
        assertNotNull("No matching GateLane for Lane SC1", gateLaneSelected);
        assertEquals("Lane associated with gate", SCAN_LANE_ID_1 + " (" + APPT_SCAN_GATE_ID + ")", gateLaneSelected.getLaneId()
                + " (" + gateLaneSelected.getGatelnGate().getGateId() + ")");


        ValueObject tvdtlsVao = createTransactionFromLaneScan(inStageId, gateLaneSelected.getLaneGkey(), null);
        assertNotNull(tvdtlsVao);

        tvGkey = (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        final Set<TruckTransaction> tvTrans = tvdtls.getActiveTransactions();

        assertEquals("Truck visit has 1 UK/INCOMPLETE Transaction", 1, tvTrans.size());

        final Iterator<TruckTransaction> tvTransItr = tvTrans.iterator();

        TruckTransaction tran = tvTransItr.next();

        // UK takes the place of RE from the matched case because the scan fits no appointment.
        assertTrue("Transaction type is UK", TranSubTypeEnum.UK.equals(tran.getTranSubType()));

        assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));

        assertNull("Appointment nbr is not integrated into transaction because of mismatch", tran.getTranAppointmentNbr());

    }

    /**
     * Record scan with two containers matching two appointments: incomplete RM and RE
     * transactions with their appointment numbers.
     *
     * @throws Exception
     */
    public void testRecordScanApptAllMatchedForMultiTransactions() throws Exception //TC19
    {

        // Two appointments and two scans on the record-scan path. RejectContainerRequired for RM
        // is excluded from the appointment stage before the second appointment, as in the
        // two-appointment process-truck cases.
        Long testKey = 18020L; // change a number for test isolation when necessary
        String.valueOf(testKey);
        int forTomorrow = 1;

        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);
        String inStageId = "InStage";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment1");

        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment1,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr1);

        startHibernateWithUser(getUserContext());
        // Stage and task ids are written as literals here instead of through local constants.
        excludeTranTask(TranSubTypeEnum.RM, "appointment", "RejectContainerRequired");
        endHibernate();

        String createAppointment2 = getMessageXml(testKey, "create-appointment2");

        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment2,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr2);

        String recordScanXml = getMessageXml(testKey, "record-scan")
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2);

        Long tvGkey = createTruckVisit(testKey);

        recordScan(recordScanXml);

        //Checking if the scan set is available in Lane #1.

        startHibernateWithUser(getUserContext());

        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        GateLane gateln1 = GateLane.findLaneByIdAndGate(SCAN_LANE_ID_1, gate);
        assertNotNull("Scan set in lane IGL1 is null", gateln1.getLaneScanSet());
        assertEquals("Scan set key in lane IGL1", testKey, gateln1.getLaneScanSet().getScanSetId());
        endHibernate();

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);
        assertNotNull("Console SC1 lane selected is null", cons.getHwLaneSelected());
        GateLane gateLaneSelected = GateLane.loadLaneByPrimaryKey((Serializable) cons.getHwLaneSelected().getLaneGkey());
        assertNotNull("No matching GateLane for Lane SC1", gateLaneSelected);
        assertEquals("Lane associated with gate", SCAN_LANE_ID_1 + " (" + APPT_SCAN_GATE_ID + ")", gateLaneSelected.getLaneId()
                + " (" + gateLaneSelected.getGatelnGate().getGateId() + ")");


        ValueObject tvdtlsVao = createTransactionFromLaneScan(inStageId, gateLaneSelected.getLaneGkey(), null);
        assertNotNull(tvdtlsVao);

        tvGkey = (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        final Set<TruckTransaction> tvTrans = tvdtls.getActiveTransactions();

        // Both scans must end in active transactions, one per appointment.
        assertEquals("Truck visit has 2 RM/INCOMPLETE and RE/INCOMPLETE Transactions", 2, tvTrans.size());

        final Iterator<TruckTransaction> tvTransItr = tvTrans.iterator();

        while (tvTransItr.hasNext()) {

            TruckTransaction tran = tvTransItr.next();
            // Transactions are told apart by container number because a Set gives no guaranteed
            // order. A transaction without a container number would throw a NullPointerException
            // on equals.
            final String ctrNbr = tran.getTranCtrNbr();

            // The first scan goes with the second appointment as RM. Any other transaction must be
            // RE with the first appointment.
            if (ctrNbr.equals(ctrNbr1)) {
                assertTrue("Transaction type is RM", TranSubTypeEnum.RM.equals(tran.getTranSubType()));
                assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));
                assertTrue("Appointment nbr is integrated into transaction", apptNbr2.toString().equals(tran.getTranAppointmentNbr()));

            } else {

                assertTrue("Transaction type is RE", TranSubTypeEnum.RE.equals(tran.getTranSubType()));
                assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));
                assertTrue("Appointment nbr is integrated into transaction", apptNbr1.toString().equals(tran.getTranAppointmentNbr()));

            }

        }

    }

    /**
     * Record scan with two containers of which one matches an appointment: an incomplete RE
     * transaction with the appointment number and an incomplete UK transaction without.
     *
     * @throws Exception
     */
    public void testRecordScanApptOneMatchedOneMisMatchedForMultiTransactions() throws Exception //TC20
    {

        // One of two scans matches. The first scan must be RE with the first appointment, and the
        // other must be UK with no appointment number.
        Long testKey = 18021L; // change a number for test isolation when necessary
        String.valueOf(testKey);
        int forTomorrow = 1;

        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);
        String inStageId = "InStage";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment1");

        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment1,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr1);

        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.RM, "appointment", "RejectContainerRequired");
        endHibernate();

        String createAppointment2 = getMessageXml(testKey, "create-appointment2");

        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment2,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr2);

        String recordScanXml = getMessageXml(testKey, "record-scan")
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2);

        Long tvGkey = createTruckVisit(testKey);

        recordScan(recordScanXml);

        //Checking if the scan set is available in Lane #1.

        startHibernateWithUser(getUserContext());

        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        GateLane gateln1 = GateLane.findLaneByIdAndGate(SCAN_LANE_ID_1, gate);
        assertNotNull("Scan set in lane IGL1 is null", gateln1.getLaneScanSet());
        assertEquals("Scan set key in lane IGL1", testKey, gateln1.getLaneScanSet().getScanSetId());
        endHibernate();

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);
        assertNotNull("Console SC1 lane selected is null", cons.getHwLaneSelected());
        GateLane gateLaneSelected = GateLane.loadLaneByPrimaryKey((Serializable) cons.getHwLaneSelected().getLaneGkey());
        assertNotNull("No matching GateLane for Lane SC1", gateLaneSelected);
        assertEquals("Lane associated with gate", SCAN_LANE_ID_1 + " (" + APPT_SCAN_GATE_ID + ")", gateLaneSelected.getLaneId()
                + " (" + gateLaneSelected.getGatelnGate().getGateId() + ")");


        ValueObject tvdtlsVao = createTransactionFromLaneScan(inStageId, gateLaneSelected.getLaneGkey(), null);
        assertNotNull(tvdtlsVao);

        tvGkey = (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        final Set<TruckTransaction> tvTrans = tvdtls.getActiveTransactions();

        assertEquals("Truck visit has 2 UK/INCOMPLETE and RE/INCOMPLETE Transactions", 2, tvTrans.size());

        final Iterator<TruckTransaction> tvTransItr = tvTrans.iterator();

        while (tvTransItr.hasNext()) {

            TruckTransaction tran = tvTransItr.next();
            final String ctrNbr = tran.getTranCtrNbr();

            // Which scan matches is fixed by the key's templates, not by anything in the Java
            // steps.
            if (ctrNbr.equals(ctrNbr1)) {
                assertTrue("Transaction type is RE", TranSubTypeEnum.RE.equals(tran.getTranSubType()));
                assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));
                assertTrue("Appointment nbr is integrated into transaction", apptNbr1.toString().equals(tran.getTranAppointmentNbr()));

            } else {

                assertTrue("Transaction type is UK", TranSubTypeEnum.UK.equals(tran.getTranSubType()));
                assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));
                assertNull("Appointment nbr is not integrated into transaction because of mismatch", tran.getTranAppointmentNbr());

            }

        }

    }

    /**
     * Record scan with two containers matching no appointment: two incomplete UK transactions
     * without appointment numbers.
     *
     * @throws Exception
     */
    public void testRecordScanApptAllMisMatchedForMultiTransactions() throws Exception //TC21
    {

        // Neither scan matches. Both branches expect the same UK subtype, INCOMPLETE status and
        // null appointment number, so splitting by container number only confirms that both
        // transactions are present in that state.
        Long testKey = 18022L; // change a number for test isolation when necessary
        String.valueOf(testKey);
        int forTomorrow = 1;

        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);
        String inStageId = "InStage";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment1");

        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment1,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr1);

        startHibernateWithUser(getUserContext());
        excludeTranTask(TranSubTypeEnum.RM, "appointment", "RejectContainerRequired");
        endHibernate();

        String createAppointment2 = getMessageXml(testKey, "create-appointment2");

        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment2,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr2);

        String recordScanXml = getMessageXml(testKey, "record-scan")
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2);

        Long tvGkey = createTruckVisit(testKey);

        recordScan(recordScanXml);

        //Checking if the scan set is available in Lane #1.

        startHibernateWithUser(getUserContext());

        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        GateLane gateln1 = GateLane.findLaneByIdAndGate(SCAN_LANE_ID_1, gate);
        assertNotNull("Scan set in lane IGL1 is null", gateln1.getLaneScanSet());
        assertEquals("Scan set key in lane IGL1", testKey, gateln1.getLaneScanSet().getScanSetId());
        endHibernate();

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);
        assertNotNull("Console SC1 lane selected is null", cons.getHwLaneSelected());
        GateLane gateLaneSelected = GateLane.loadLaneByPrimaryKey((Serializable) cons.getHwLaneSelected().getLaneGkey());
        assertNotNull("No matching GateLane for Lane SC1", gateLaneSelected);
        assertEquals("Lane associated with gate", SCAN_LANE_ID_1 + " (" + APPT_SCAN_GATE_ID + ")", gateLaneSelected.getLaneId()
                + " (" + gateLaneSelected.getGatelnGate().getGateId() + ")");


        ValueObject tvdtlsVao = createTransactionFromLaneScan(inStageId, gateLaneSelected.getLaneGkey(), null);
        assertNotNull(tvdtlsVao);

        tvGkey = (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        final Set<TruckTransaction> tvTrans = tvdtls.getActiveTransactions();

        assertEquals("Truck visit has 2 UK/INCOMPLETE and RE/INCOMPLETE Transactions", 2, tvTrans.size());

        final Iterator<TruckTransaction> tvTransItr = tvTrans.iterator();

        while (tvTransItr.hasNext()) {

            TruckTransaction tran = tvTransItr.next();
            final String ctrNbr = tran.getTranCtrNbr();

            // Both branches assert the same three things, so the outcome does not depend on which
            // transaction the iterator yields first.
            if (ctrNbr.equals(ctrNbr1)) {
                assertTrue("Transaction type is UK", TranSubTypeEnum.UK.equals(tran.getTranSubType()));
                assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));
                assertNull("Appointment nbr is not integrated into transaction because of mismatch", tran.getTranAppointmentNbr());

            } else {

                assertTrue("Transaction type is UK", TranSubTypeEnum.UK.equals(tran.getTranSubType()));
                assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));
                assertNull("Appointment nbr is not integrated into transaction because of mismatch", tran.getTranAppointmentNbr());

            }

        }

    }

    /**
     * Record scan without any appointment: an incomplete UK transaction without appointment
     * number.
     *
     * @throws Exception
     */
    public void testRecordScanNoApptUKTransactionCreated() throws Exception //TC22
    {
        // No appointment is submitted at all; the booking still exists. The single scan is
        // expected to give an incomplete UK transaction.
        Long testKey = 18023L; // change a number for test isolation when necessary
        String.valueOf(testKey);

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        // No date or time values are built, since no appointment is submitted in this test.
        String recordScanXml = getMessageXml(testKey, "record-scan")
                .replace("%scannedCtrNbr1%", ctrNbr);

        Long tvGkey = createTruckVisit(testKey);

        recordScan(recordScanXml);

        //Checking if the scan set is available in Lane #1.

        startHibernateWithUser(getUserContext());

        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        GateLane gateln1 = GateLane.findLaneByIdAndGate(SCAN_LANE_ID_1, gate);
        assertNotNull("Scan set in lane IGL1 is null", gateln1.getLaneScanSet());
        assertEquals("Scan set key in lane IGL1", testKey, gateln1.getLaneScanSet().getScanSetId());
        endHibernate();

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);
        assertNotNull("Console SC1 lane selected is null", cons.getHwLaneSelected());
        GateLane gateLaneSelected = GateLane.loadLaneByPrimaryKey((Serializable) cons.getHwLaneSelected().getLaneGkey());
        assertNotNull("No matching GateLane for Lane SC1", gateLaneSelected);
        assertEquals("Lane associated with gate", SCAN_LANE_ID_1 + " (" + APPT_SCAN_GATE_ID + ")", gateLaneSelected.getLaneId()
                + " (" + gateLaneSelected.getGatelnGate().getGateId() + ")");


        ValueObject tvdtlsVao = createTransactionFromLaneScan(inStageId, gateLaneSelected.getLaneGkey(), null);
        assertNotNull(tvdtlsVao);

        tvGkey = (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        final Set<TruckTransaction> tvTrans = tvdtls.getActiveTransactions();

        assertEquals("Truck visit has 1 UK/INCOMPLETE Transaction", 1, tvTrans.size());

        final Iterator<TruckTransaction> tvTransItr = tvTrans.iterator();

        TruckTransaction tran = tvTransItr.next();

        assertTrue("Transaction type is UK", TranSubTypeEnum.UK.equals(tran.getTranSubType()));

        assertTrue("Transaction is incomplete", TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus()));

        assertNull("Transaction with No Appointment", tran.getTranAppointmentNbr());

    }

    /**
     * Process truck with truck visit flex strings for an appointment with matching container
     * number: the truck visit is OK and carries the flex strings.
     *
     * @throws Exception
     */
    public void testUpdateOKTruckVisitFlexFieldsViaProcessTruckApi() throws Exception //TC23
    {

        // Process-truck with an appointment that names the scanned container, plus three truck
        // visit flex strings. The assignment task is not included here; only
        // RejectContainerRequired is included, on submit for RE.
        Long testKey = 18024L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for RE transaction
        final String taskId = "RejectContainerRequired";

        // Literal flex values put into %tvFs1% to %tvFs3% and read back from the stored truck
        // visit.
        final String tvFlexStr01 = "TVFS01";
        final String tvFlexStr02 = "TVFS02";
        final String tvFlexStr03 = "TVFS03";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        // The appointment names the same container that is scanned later, so no assignment by scan
        // is needed.
        String createAppointment = getMessageXml(testKey, "create-appointment")
                .replace("%apptCtrNbr%", ctrNbr);

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr)
                .replace("%tvFs1%", tvFlexStr01)
                .replace("%tvFs2%", tvFlexStr02)
                .replace("%tvFs3%", tvFlexStr03);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        assertNotNull("Truck visit is created", eTruckVisit);

        // JDOM getLongValue parses tv-key and throws DataConversionException if the text is not a
        // number.
        Long tvGkey = eTruckVisit.getAttribute("tv-key").getLongValue();
        assertNotNull("Truck visit gkey is not null", tvGkey);

        startHibernateWithUser(getUserContext());
        // The visit is loaded in a fresh session, so its status and flex strings are read from the
        // stored visit rather than from the XML reply.
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull("Truck Visit is created", tvdtls);

        assertTrue(TruckVisitStatusEnum.OK.equals(tvdtls.getTvdtlsStatus()));

        assertEquals(tvFlexStr01, tvdtls.getTvdtlsFlexString01());

        assertEquals(tvFlexStr02, tvdtls.getTvdtlsFlexString02());

        assertEquals(tvFlexStr03, tvdtls.getTvdtlsFlexString03());

        endHibernate();

    }

    /**
     * Process truck with truck visit flex strings while RejectAppointmentNotOnTime is active:
     * the truck visit is in TROUBLE and still carries the flex strings.
     *
     * @throws Exception
     */
    public void testUpdateTROUBLETruckVisitFlexFieldsViaProcessTruckApi() throws Exception //TC24
    {

        // Same as the OK flex-field case except that RejectAppointmentNotOnTime is also included
        // on submit for RE. That one change turns the expected visit status from OK to TROUBLE,
        // while the flex strings must still be stored.
        Long testKey = 18025L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for RE transaction
        final String taskId1 = "RejectContainerRequired";

        // Gate config settings for RE transaction
        final String taskId2 = "RejectAppointmentNotOnTime";

        final String tvFlexStr01 = "TVFS01";
        final String tvFlexStr02 = "TVFS02";
        final String tvFlexStr03 = "TVFS03";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment")
                .replace("%apptCtrNbr%", ctrNbr);

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
                .replace("%gateApptNbr%", apptNbr.toString());

        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(
                createTruckVisitAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(tvApptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId1, null, GateTaskTimingEnum.ON_SUBMIT);
        // The only task added compared with the OK flex-field case.
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%tvApptNbr%", tvApptNbr.toString())
                .replace("%scannedCtrNbr%", ctrNbr)
                .replace("%tvFs1%", tvFlexStr01)
                .replace("%tvFs2%", tvFlexStr02)
                .replace("%tvFs3%", tvFlexStr03);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        assertNotNull("Truck visit is created", eTruckVisit);

        Long tvGkey = eTruckVisit.getAttribute("tv-key").getLongValue();
        assertNotNull("Truck visit gkey is not null", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull("Truck Visit is created", tvdtls);

        // TROUBLE instead of OK. The flex assertions that follow show the strings are stored even
        // when the visit is in trouble.
        assertTrue(TruckVisitStatusEnum.TROUBLE.equals(tvdtls.getTvdtlsStatus()));

        assertEquals(tvFlexStr01, tvdtls.getTvdtlsFlexString01());

        assertEquals(tvFlexStr02, tvdtls.getTvdtlsFlexString02());

        assertEquals(tvFlexStr03, tvdtls.getTvdtlsFlexString03());

        endHibernate();

    }

    /**
     * Process truck without appointment info: the appointment of the scanned container is
     * found and its number is set on the RE transaction.
     *
     * @throws Exception
     */
    public void testApptIntegratedIntoTranViaProcessTruckApiWithoutApptInfo() throws Exception //TC25
    {

        // No truck visit appointment is created, and the process-truck template gets only the
        // scanned number. The appointment has to be found through the container number it names.
        Long testKey = 18026L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr = getCtrId(testKey, 1);
        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        // The appointment names the container that is scanned later; this number is the only link
        // between scan and appointment.
        String createAppointment = getMessageXml(testKey, "create-appointment")
                .replace("%apptCtrNbr%", ctrNbr);

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        // Only the scan placeholder is filled; there is no truck visit appointment number to put
        // in.
        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%scannedCtrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        assertNotNull("Truck visit is created", eTruckVisit);

        Long tvGkey = eTruckVisit.getAttribute("tv-key").getLongValue();
        assertNotNull("Truck visit gkey is not null", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull("Truck Visit is created", tvdtls);

        assertTrue(TruckVisitStatusEnum.OK.equals(tvdtls.getTvdtlsStatus()));

        // getTvdtlsTruckTrans is read here rather than getActiveTransactions. Its first element,
        // if any, must be RE and carry the appointment number.
        Set<TruckTransaction> tvTrans = tvdtls.getTvdtlsTruckTrans();

        Iterator<TruckTransaction> tvTransItr = tvTrans.iterator();

        TruckTransaction tran = tvTransItr.hasNext() ? tvTransItr.next() : null;

        assertNotNull(tran);

        assertTrue("Receive Export Transaction is created", TranSubTypeEnum.RE.equals(tran.getTranSubType()));

        assertTrue("Appointment found and integrated into transaction", apptNbr.toString().equals(tran.getTranAppointmentNbr()));

        endHibernate();
    }

    /**
     * Process truck without appointment info for two scanned containers: the appointments are
     * found and their numbers are set on the respective RE and RM transactions.
     *
     * @throws Exception
     */
    public void testMultipleApptsIntegratedIntoTransViaProcessTruckApiWithoutApptInfo() throws Exception //TC26
    {

        // Two appointments, each naming its own container, and no truck visit appointment. Each
        // transaction must carry the appointment created for its container.
        Long testKey = 18027L; // change a number for test isolation when necessary
        int forTomorrow = 1;

        String ctrNbr1 = this.getCtrId(testKey, 1);
        String ctrNbr2 = this.getCtrId(testKey, 2);

        String inStageId = "InStage";

        // Gate config settings for AssignScannedContainerNbrsToAppointments validation
        final String taskId1 = "AssignScannedContainerNbrsToAppointments (validation)";
        final String[][] params1 = {
                {"matchRandomlyForUnmatchedCtrs", "FALSE"}
        };

        // Gate config settings for RE transaction
        final String taskId2 = "RejectContainerRequired";

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator(MSC_LINE_ID);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        // Create booking order with order item 20' GP with booking quantity 1000
        Booking bkg = createBooking(testKey, line);

        assertNotNull(bkg);
        bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment1")
                .replace("%apptCtrNbr1%", ctrNbr1);

        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment1,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr1);

        startHibernateWithUser(getUserContext());
        // Same RM exclusion between the two submissions as in the other two-appointment cases,
        // passing the task id constant.
        excludeTranTask(TranSubTypeEnum.RM, "appointment", taskId2);
        endHibernate();

        String createAppointment2 = getMessageXml(testKey, "create-appointment2")
                .replace("%apptCtrNbr2%", ctrNbr2);

        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(
                createAppointment2,
                dateWithTime,
                apptTime
        ));

        assertNotNull(apptNbr2);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        startHibernateWithUser(getUserContext());
        includeVisitTask(inStageId, taskId1, GateTaskTimingEnum.VALIDATION, params1);
        includeTranTask(TranSubTypeEnum.RE, inStageId, taskId2, null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck")
                .replace("%scannedCtrNbr1%", ctrNbr1)
                .replace("%scannedCtrNbr2%", ctrNbr2);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        assertNotNull("Truck visit is created", eTruckVisit);

        Long tvGkey = eTruckVisit.getAttribute("tv-key").getLongValue();
        assertNotNull("Truck visit gkey is not null", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull("Truck Visit is created", tvdtls);

        assertTrue(TruckVisitStatusEnum.OK.equals(tvdtls.getTvdtlsStatus()));

        Set<TruckTransaction> tvTrans = tvdtls.getTvdtlsTruckTrans();

        Iterator<TruckTransaction> tvTransItr = tvTrans.iterator();

        while (tvTransItr.hasNext()) {
            TruckTransaction tran = tvTransItr.next();

            // RE goes with the first container and the first appointment. Every other subtype is
            // held to the second container and appointment.
            if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
                assertTrue("Receive Export Transaction is created for container " + ctrNbr1, ctrNbr1.equals(tran.getTranCtrNbr()));
                assertTrue("Appointment found and integrated into transaction", apptNbr1.toString().equals(tran.getTranAppointmentNbr()));

            } else {
                assertTrue("Receive Empty Transaction is created for container " + ctrNbr2, ctrNbr2.equals(tran.getTranCtrNbr()));
                assertTrue("Appointment found and integrated into transaction", apptNbr2.toString().equals(tran.getTranAppointmentNbr()));
            }

        }

        endHibernate();
    }


    @Override
    protected void createAppointmentTimeSlots() {
        // Order matters here. The rule set is found or created first because both rule builders
        // look it up by id, and the appointments of both rules are cleared before the rules are
        // rebuilt.
        createAppointmentQuotaRuleSet();
        clearAppointmentsForRule(RULE_SET_ID, RULE_ID);
        clearTruckVisitAppointmentsForRule(RULE_SET_ID, TVRULE_ID);
        createAppointmentQuotaRule();
        createTruckVisitAppointmentQuotaRule();
    }

    /**
     * Create appointment quota rule set.
     */
    protected void createAppointmentQuotaRuleSet() {
        // Called first in createAppointmentTimeSlots so that the lookups by RULE_SET_ID in both
        // rule builders find it.
        AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "BaseApptSaTestSuite");
    }

    /**
     * Create appointment quota rule.
     */
    protected void createAppointmentQuotaRule() {

        // The effective window runs from ten days before now to twenty days after, 30 days in all,
        // so appointments dated the day after the run fall inside it.
        Date currentDate = ArgoUtils.timeNow();
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        // A calendar in the user's time zone, initialised to now, is reset to 00:00:00.000 for the
        // start time and then set to 23:59:00.000 for the end time.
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

        // The rule set is looked up by id and passed to the rule lookup; it was created in the
        // step before this one.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

        // Finds or creates the container rule in the rule set with the label, start and end times,
        // 15L, 30L, 0L, null and the CTR_APPT type, passed as they stand.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
                quotaRuleSet,
                RULE_ID,
                "AssignScannedContainerNbrsToAppointmentsSaTestSuite",
                startTime,
                endTime,
                15L,
                30L,
                0L,
                null,
                AppointmentTypeEnum.CTR_APPT);

        // remove the rule's appointments that are not used
        for (Serializable gappt1 : rule.findAllAssociatedAppointments()) {
            // Each associated appointment is loaded by key, and those not in USED state are
            // deleted, so only USED appointments of this rule survive into the run.
            GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gappt1);
            if (!AppointmentStateEnum.USED.equals(gappt.getApptState())) {
                Roastery.getHibernateApi().delete(gappt);
            }
        }
        // Flushes the deletes before the rule is changed and updated below.
        Roastery.getHibernateApi().flush();

        //update the effective dates and quotas
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        // Four quota fields are set to 100 each through setFieldValue.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100));

        // Each day of the week is set to TRUE, so the slot window applies every day, the day after
        // the run included.
        rule.setAruleIncludesMonday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesWednesday(Boolean.TRUE);
        rule.setAruleIncludesThursday(Boolean.TRUE);
        rule.setAruleIncludesFriday(Boolean.TRUE);
        rule.setAruleIncludesSaturday(Boolean.TRUE);
        rule.setAruleIncludesSunday(Boolean.TRUE);
        // Four more delivery quota setters are given null.
        rule.setAruleDlv20Quota(null);
        rule.setAruleDlv40Quota(null);
        rule.setAruleDlvHazQuota(null);
        rule.setAruleDlvOogQuota(null);

        // 400 equals the sum of the four quotas of 100 set above.
        rule.setAruleTotalQuota(new Long(400));
        ((GateAppointmentQuotaRule) rule).setGaruleUseEntireDuration(false);
        ((GateAppointmentQuotaRule) rule).setGarulePriorityGroupMaxValue(false);

        // The casts above require the rule to be a GateAppointmentQuotaRule, or they throw
        // ClassCastException. The update then saves every change made to the rule.
        Roastery.getHibernateApi().update(rule);
    }

    /**
     * Create truck visit appointment quota rule.
     */
    private void createTruckVisitAppointmentQuotaRule() {

        // Same effective window and daily times as the container rule.
        Date currentDate = ArgoUtils.timeNow();
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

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

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

        // Lookup by rule set gkey, rule id and TRUCK_VISIT_APPT type; null means the rule still
        // has to be created.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(
                quotaRuleSet.getArulesetGkey(),
                TVRULE_ID,
                AppointmentTypeEnum.TRUCK_VISIT_APPT);

        if (rule == null) {
            // Created with the same label, times and numeric arguments as the container rule, but
            // with the truck visit appointment type.
            rule = AppointmentQuotaRule.createAppointmentQuotaRule(
                    quotaRuleSet,
                    TVRULE_ID,
                    "AssignScannedContainerNbrsToAppointmentsSaTestSuite",
                    startTime,
                    endTime,
                    15L,
                    30L,
                    0L,
                    null,
                    AppointmentTypeEnum.TRUCK_VISIT_APPT);

        } else {

            // For an existing rule, its truck visit appointments not in USED state are deleted and
            // the deletes flushed, as for the container rule. A newly created rule skips this
            // step.
            TruckVisitAppointmentQuotaRule tvapptRule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
            for (Serializable tvappt1 : tvapptRule.findAllAssociatedAppointments()) {
                TruckVisitAppointment tvappt = (TruckVisitAppointment) HibernateApi.getInstance().load(TruckVisitAppointment.class, tvappt1);
                if (!AppointmentStateEnum.USED.equals(tvappt.getApptState())) {
                    Roastery.getHibernateApi().delete(tvappt);
                }
            }
            Roastery.getHibernateApi().flush();

        }

        // Resolved to the truck visit rule type on both paths before the fields are set.
        rule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);

        //update the effective dates and quotas
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        // Each of these four quota fields gets 30 here, against 100 on the container rule.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));

        rule.setAruleIncludesMonday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesWednesday(Boolean.TRUE);
        rule.setAruleIncludesThursday(Boolean.TRUE);
        rule.setAruleIncludesFriday(Boolean.TRUE);
        rule.setAruleIncludesSaturday(Boolean.TRUE);
        rule.setAruleIncludesSunday(Boolean.TRUE);

        // Truck visit quota set to 1000.
        rule.setFieldValue(RoadApptsField.TVARULE_QUOTA, 1000L);

        // Saves the updated truck visit rule.
        Roastery.getHibernateApi().update(rule);
    }

    /**
     * Gets the prefix.
     *
     * @return the prefix
     */
    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    /**
     * Gets the api messages filename.
     *
     * @return the api messages filename
     */
    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    /**
     * Gets the expected stage ids.
     *
     * @return the expected stage ids
     */
    @Override
    protected List<String> getExpectedStageIds() {
        // Returns null: this suite declares no expected stage ids to the base class.
        return null;
    }

    /**
     * Creates the gate.
     *
     * @throws com.talbero.framework.util.BizViolation the biz violation
     */
    @Override
    public void createGate() throws BizViolation {
        LOGGER.info("Create Appointment Stages and Gate");
        // Finds or creates the APPT-SCAN gate from APPT-SCAN.xml with default stages and stores it
        // in _gate, the gate setUp passes to createLanesAndConsoles.
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(APPT_SCAN_GATE_ID,
                APPT_SCAN_GATE_CONFIGURATION);
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // The rule set found under RULE_SET_ID is set as the gate's appointment rule set.
        _gate.updateGateApptRuleSet(ruleSet);

        assertNotNull(_gate);
    }

    /**
     * Left empty; the settings this suite needs are saved in setUp instead.
     */
    @Override
    protected void configSettings() {

    }

    /**
     * Excludes the specified transaction task from the Gate.
     *
     * @param inTranType
     * @param inStageId
     * @param inTaskId
     */
    private static void excludeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId) {
        // Looks up the gate by id on every call and removes the task for one transaction subtype
        // in one stage, passing the false flag as it stands.
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
    }

    /**
     * Removes the specified task from the Gate
     *
     * @param inStageId
     * @param inTaskId
     * @param inGateTaskTiming
     */
    private static void excludeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming) {
        // Visit-level counterpart of excludeTranTask, keyed by stage, task id and timing instead
        // of transaction subtype.
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
    }

    /**
     * Includes the specified tasks into the Gate.
     *
     * @param inStageId
     * @param inTaskId
     */
    private static void includeTranTask(
            TranSubTypeEnum inTranType,
            String inStageId,
            String inTaskId,
            String[][] inParams,
            GateTaskTimingEnum inGateTaskTimingEnum) {
        // Removes any existing copy of the task for that subtype and stage first, then adds it
        // with the given parameters and timing, so an earlier inclusion is removed before the new
        // one is added.
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
        RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, inParams, inGateTaskTimingEnum);
    }

    /**
     * Includes the specified tasks into the Gate.
     *
     * @param inStageId
     * @param inTaskId
     */
    private static void includeVisitTask(
            String inStageId,
            String inTaskId,
            GateTaskTimingEnum inGateTaskTiming,
            String[][] inParams) {
        // Same exclude-then-include order for a visit task. The parameter order differs from
        // includeTranTask: here timing comes before the parameter array.
        Gate gate = Gate.findGateById(APPT_SCAN_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
        RoadTestUtils.includeTask(gate, false, inStageId, inTaskId, inParams, inGateTaskTiming);
    }

    private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId) throws BizViolation {
        // Overload with no expected message, which makes the four-argument version assert that the
        // collector is empty.
        return createTransactionFromLaneScan(inStageId, inLaneGkey, inTruckId, null);
    }

    private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId, PropertyKey inPropertyKey) throws BizViolation {
        // Stage, lane and truck id travel as request parameters keyed by their field ids; a null
        // truck id is set as null.
        BizRequest req = new BizRequest(getUserContext());
        BizResponse res = new BizResponse();
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
        req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
        req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
        // The facade builds the truck visit and its transactions from the lane's scan set and
        // fills the response.
        _roadFacade.createVisitAndTransactionsFromScans(req, res);
        // Messages are read from the thread's collector, not from the response. With no expected
        // key, any message fails the test; with a key, that message must be present and other
        // messages are tolerated.
        MessageCollector mc = RoadBizUtil.getMessageCollector();
        if (inPropertyKey == null) {
            assertFalse("MessageCollector should not contain the error " + mc.getMessages(), mc.containsMessage());
        } else {
            assertTrue("Response did not contain the error message", mc.containsMessage(inPropertyKey));
        }
        // The truck visit details come back as a value object under the key TruckVisitDetails. A
        // missing entry gives null, which the callers' assertNotNull catches.
        return (ValueObject) res.getValueObject("TruckVisitDetails");
    }

    /**
     * Used by createGate to log gate creation.
     */
    private static final Logger LOGGER = Logger.getLogger(AssignScannedContainerNbrsToAppointmentsSaTestSuite.class);

    //Lines
    private static final String MSC_LINE_ID = "MSC";
    private static final String APP_LINE_ID = "APP";
    private static final String APL_LINE_ID = "APL";

    private static final String TRUCKING_COMPANY_ID = "ACME";

    //Lanes and Consoles
    private static final String SCAN_LANE_ID_1 = "IGL1";
    /**
     * Console id, also set as the console's external id in createLanesAndConsoles. The record-scan
     * tests look it up to reach lane IGL1.
     */
    private static final String SCAN_CONSOLE_1 = "SC1";

}
