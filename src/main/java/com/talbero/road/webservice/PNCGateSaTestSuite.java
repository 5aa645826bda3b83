/*
 * Integration tests that send XML process-truck requests to a gate web service and then check the
 * truck visits, transactions, lanes and units the call leaves in the database. Overridden hooks
 * supply the fixture: a gate built from an XML stage configuration with two appointment-only in
 * lanes and one out lane, an appointment quota rule with hourly slots, an operator-level setting
 * and a user context. Tests prepare data in one Hibernate session, end it, invoke the service,
 * then open a fresh session to read what the call persisted. Move completion is simulated by
 * writing a completed work instruction for the transaction and checking that it advances from the
 * yard stage to the outgate stage. Each scan test uses its own numeric key as truck license, scan
 * set id and GOS tv key, and cancels leftover visits and transactions for that key first so runs
 * can repeat.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * JUnit 3 style suite: every public no-argument method whose name starts with test is collected by
 * the suite() factory below. The fixture fields (lanes, slots, appointment time) are filled by the
 * overridden setup hooks and read by the tests.
 */
public class PNCGateSaTestSuite extends BaseGateWebservice2TestCase {
    public PNCGateSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Asserts the stage list loaded for the gate matches the commented configuration: six stages
     * in a fixed order, with only the Ingate stage checked attribute by attribute. The named
     * boolean constants make each positional flag passed to validateStage readable at the call
     * site.
     */
    public void testConfiguration() {
        try {
            // Config
            // <stage id='appointment' auto-pass-on-success="true" type="APPT">
            // <stage id='Ingate' auto-pass-on-success="true" type="IN" move-kind="IN_GATE">
            // <stage id='yard' type='YARD' move-kind="IN_YARD">
            // <stage id='SwapEmpty' auto="true" type='empty-swap'/>
            // <stage id='EIR' type='PRINT' document-id='EIR' delay-in-minutes="2"
            // auto-pass-on-success="true" image-id="EIR" image-field-0="eh_nbr"
            // image-field-1="vv_id" image-field-2="group_nbr" image-field-3="gate_id"
            // image-field-4="gate_time" image-field-5="tran_id" image-field-6='trnr_id'
            // fax="false"/>
            // <stage id='Outgate' auto-pass-on-success="true" type="OUT" move-kind="OUT_GATE"/>

            final boolean autoStageTrue = true;
            final boolean autoStageFalse = false;
            final boolean openBarrierOnTroubleTrue = true;
            final boolean openBarrierOnTroubleFalse = false;
            final boolean allowAnyStageTrue = true;
            final boolean allowAnyStageFalse = false;
            final boolean checkIfAllDoneTrue = true;
            final boolean checkIfAllDoneFalse = false;
            final boolean appointmentStageFalse = false;
            final boolean appointmentStageTrue = true;
            final boolean detectMoveCompletionFalse = false;
            final boolean detectMoveCompletionTrue = true;
            final String legIn = "in";
            final String legOut = "out";
            // The stage list is read from the inherited configuration object, so its order is the
            // order the gate processes stages in.
            List<CachedGateStage> stages = _config.getAllStages();
            assertNotNull(stages);
            // A stage added to or removed from the configuration file changes this count and fails
            // the test before any id is compared.
            final int nbrOfStages = 6;
            assertEquals("nbr of stages", nbrOfStages, stages.size());
            //<stage id='appointment' auto-pass-on-success="true" type="APPT">
            assertEquals("appointment", stages.get(0).getId());

            // <stage id='Ingate' auto-pass-on-success="true" type="IN" move-kind="IN_GATE"
            // <gate-lane leg="in" lane-position="1" lane-capacity="1"
            //    auto-open-barrier-on-pass="true"/>
            CachedGateStage ingate = stages.get(1);
            // Arguments in order: stage, expected id, appointment flag, lane leg, lane position,
            // pickup assignment, then the auto-pass, open-barrier-on-trouble, next stage id,
            // allow-any-stage, check-if-all-done and detect-move-completion expectations. Ingate
            // is expected to lead to yard.
            validateStage(ingate, "Ingate", appointmentStageFalse, legIn, 1L, PickupAssignmentEnum.AUTO,
                    autoStageTrue, openBarrierOnTroubleTrue, "yard", allowAnyStageFalse,
                    checkIfAllDoneFalse, detectMoveCompletionFalse);

            //<stage id='yard' type='YARD' move-kind="IN_YARD">
            assertEquals("yard", stages.get(2).getId());

            //<stage id='SwapEmpty' auto="true" type='empty-swap'/>
            assertEquals("SwapEmpty", stages.get(3).getId());

            //<stage id='EIR' type='PRINT' document-id='EIR' delay-in-minutes="2"
            //auto-pass-on-success="true" image-id="EIR" image-field-0="eh_nbr"
            //image-field-1="vv_id" image-field-2="group_nbr" image-field-3="gate_id"
            //image-field-4="gate_time" image-field-5="tran_id" image-field-6='trnr_id'
            //fax="false"/>
            assertEquals("EIR", stages.get(4).getId());

            //<stage id='Outgate' auto-pass-on-success="true" type="OUT" move-kind="OUT_GATE"/>
            assertEquals("Outgate", stages.get(5).getId());
        } catch (Exception e) {
            // Any exception is turned into a test failure that carries the full stack trace, so
            // the report shows the cause instead of a bare error.
            fail(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Scan truck with no appointments and no containers expected. Truck is sent to trouble
     * stage.
     */
    public void testNoCtrsNoAppointments() {
        // Key 500 is used at once as scan set id, truck license number and GOS tv key, so every
        // lookup below can search by the same value.
        Long testKey = 500L;
        // Request for a truck with no equipment element, scanned at the Ingate stage of lane IN01.
        // Attribute scan-status is 0 and xps is false.
        String requestXml = new StringBuilder()
                .append("<gate>\n")
                .append("  <process-truck scan-status=\"0\" scan-set-id=\"")
                .append(testKey).append("\" xps=\"false\">\n")
                .append("    <gate-id>").append(PNC_GATE_ID).append("</gate-id>\n")
                .append("    <stage-id>").append(INGATE).append("</stage-id>\n")
                .append("    <lane-id>IN01</lane-id>\n")
                .append("    <truck license-nbr=\"").append(testKey).append("\"/>\n")
                .append("    <truck-visit gos-tv-key=\"").append(testKey).append("\"/>\n")
                .append("    <timestamp>2007-07-28T13:45:12</timestamp>\n")
                .append("  </process-truck>\n")
                .append("</gate>")
                .toString();
        // Setup clears every way the service could find work for truck 500: open appointments are
        // cancelled, and active visits are cancelled whether they are found by GOS key or by
        // license number.
        startHibernateWithUser(getUserContext());
        AppointmentFinder af = 
                (AppointmentFinder) Roastery.getBean("appointmentFinder");
        for (GateAppointment appt : af.findOpenAppointmentsForTruck(String.valueOf(testKey))) {
            //Cancel any appts
            appt.setGapptState(AppointmentStateEnum.CANCEL);
        }
        for(TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByGosTvKey(testKey)) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
        for(TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(String.valueOf(testKey))) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
        // Any truck left in IN01 by an earlier run is removed so the new scan can occupy the lane
        // and the lane assertions below see only this truck.
        getLaneManager().clearAnyTruckFromLane(_inLane1);
        // The session is ended before the web-service call so the cancellations above are written
        // before the service looks up the truck.
        endHibernate();
        // With nothing to process, the expected outcome is a SCAN_FAIL action at the response and
        // visit level, the visit held at Ingate in TROUBLE status, and the message
        // gate.truck_has_no_transactions.
        Element eResponse = invokeArgoWS(requestXml, true);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        // The action attribute is checked on both the process-truck-response element and the
        // truck-visit element.
        assertAttributeEquals(eProcessTruckResponse, "action", "SCAN_FAIL");

        // The truck-visit element is read through an inherited helper from the
        // process-truck-response element.
        Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
        assertAttributeEquals(eTruckVisit, "next-stage-id", INGATE);
        assertAttributeEquals(eTruckVisit, "status", "TROUBLE");
        assertAttributeEquals(eTruckVisit, "action", "SCAN_FAIL");
        assertHasMessage(eTruckVisit, "gate.truck_has_no_transactions");

        // A new session reads what the call persisted. The lane is reloaded by primary key so its
        // fields reflect the lane state written by the service, not the copy held since setup.
        startHibernateWithUser(getUserContext());
        // This unfortunately just verifies that the implementation behaves as expected. It 
        // doesn't really verify any Navis business rule.
        _inLane1 = (GateLane)Roastery.getHibernateApi().load(GateLane.class, _inLane1.getPrimaryKey());
        List<TruckVisitDetails> visitsByGosTvKey = TruckVisitDetails.findTVActiveByGosTvKey(testKey);
        List<TruckVisitDetails> visitsByLicenseNbr = TruckVisitDetails.findTVActiveByTruckLicenseNbr
                (String.valueOf(testKey));

        // Truck Visit Details has a GOS tv key column, so should have been found by that query.
        assertEquals("Truck visits with gosTvKey " + testKey, 1, visitsByGosTvKey.size());
        // Both queries must yield exactly one active visit: setup cancelled all earlier ones, so
        // the single result is the visit the scan just created.
        assertEquals("Truck visits with licenseNbr " + testKey, 1, visitsByLicenseNbr.size());
        // The two lookups are compared by carrier visit gkey to prove they reached the same
        // record.
        TruckVisitDetails tv = visitsByGosTvKey.get(0);
        assertEquals("Different truck visit retrieved by licenseNbr", tv.getCvdGkey(),
                visitsByLicenseNbr.get(0).getCvdGkey());
        assertTrue("TV status", tv.hasStatus(TruckVisitStatusEnum.TROUBLE));
        assertTrue("TV failure action", tv.hasTruckAction(TruckActionEnum.SCAN_FAIL));

        // The lane must now hold this visit: its carrier visit resolves back to the same gkey, and
        // the scan data (license, scan set id, GOS key) all carry the value 500.
        assertNotNull("No truck visit in lane " + getLaneId(_inLane1), _inLane1.getLaneCarrierVisit());
        assertEquals("Truck visit in lane " + getLaneId(_inLane1), tv.getCvdGkey(),
                TruckVisitDetails.resolveFromCv(_inLane1.getLaneCarrierVisit()).getCvdGkey());
        assertEquals("Truck license nbr in lane " + getLaneId(_inLane1), String.valueOf(testKey),
                LaneScanUtil.getLaneScanTruckLicenseNbr(_inLane1));
        assertNotNull("Scan set in lane " + getLaneId(_inLane1) + " is null", _inLane1.getLaneScanSet());
        assertEquals("Scan set key in lane", testKey, _inLane1.getLaneScanSet().getScanSetId());
        assertEquals("gosTvKey in lane " + getLaneId(_inLane1), testKey, _inLane1.getLaneGosTvKey());
        // The lane records GOS status WAIT, stage Ingate and truck status FAILURE for the failed
        // scan.
        assertEquals("GOS status in lane " + getLaneId(_inLane1), "WAIT", _inLane1.getLaneGosStatus());
        assertEquals("stageId in lane " + getLaneId(_inLane1), INGATE, _inLane1.getGatelnStageId());
        assertEquals("Lane status for lane " + getLaneId(_inLane1), LaneTruckStatusEnum.FAILURE, 
                _inLane1.getLaneTruckStatus());

        // Teardown cancels the visit just created so a later run starting with key 500 finds no
        // active visit.
        for(TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(String.valueOf(testKey))) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
        endHibernate();
    }


    /**
     * Create appointment time slots for tests to use. The dates should match the _appointmentTime
     * created in other tests.
     */
    @Override
    protected void createAppointmentTimeSlots() {
        // Sets the appointment date used by the tests; Calendar months are zero-based, so 6 is
        // July, giving midnight on 28 July 2007 in the default time zone.
        _appointmentTime = Calendar.getInstance();
        _appointmentTime.set(2007, 6, 28, 0, 0, 0);

        // The rule set is found or created under the id PNC_RULE_SET, so repeated runs reuse one
        // set instead of adding new ones.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet
                ("PNC_RULE_SET", "pncgate.");

        // The rule covers one week from the appointment date: 1000 * 3600 * 24 * 7 = 604,800,000
        // ms are added to the start.
        Date startTime =  _appointmentTime.getTime();
        // Make it one week later.
        Date endTime = new Date(_appointmentTime.getTime().getTime() + (1000L * 3600L * 24L * 7L));
        // The values passed to the factory are set again through setFieldValue below, so a rule
        // found from an earlier run with other values is brought back to these values before the
        // update.
        AppointmentQuotaRule rule =
                AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, "PNC_RULE_SET",
                        "Created in pncgate-test", startTime, endTime, 2880L, 60L, -1L, null);

        // Start slack 2880 and slot duration 60 are minute fields; window close hour -1 is the
        // value the comment below ties to keeping the window open.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, startTime);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, endTime);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, 2880L);
        rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, 60L);
        // don't close the window
        rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, -1L);
        // Quotas of 10 for both the RM and DM empty types give enough room for repeated runs to
        // book slots without hitting the limit.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(10));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(10));

        // The explicit update writes the changed field values of the rule.
        Roastery.getHibernateApi().update(rule);

        // create time slots at 0900.
        Calendar expectedDate =  new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The calendar is built in the test user's time zone, so 09:00 here is 09:00 local to that
        // user rather than to the JVM default.
        expectedDate.set(Calendar.YEAR, 2007);
        expectedDate.set(Calendar.MONTH, 6);
        expectedDate.set(Calendar.DAY_OF_MONTH, 28);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        // Milliseconds and seconds are zeroed because the calendar starts from the current time;
        // without this, each run would produce slot bounds with different sub-minute values.
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);
        Date expectedStartDate = expectedDate.getTime();
        // Changing only the minute gives an end of 09:59:00 on the same day, so the central slot
        // spans 09:00 to 09:59.
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();

        // One RM slot and one DM slot are kept in fields; the dropoff test books the RM slot and
        // the pickup helper books the DM slot.
        _slotRM = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot
            (rule, expectedStartDate, GeneralTransactionTypeEnum.RM, expectedEndDate);
        _slotDM = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot
            (rule, expectedStartDate, GeneralTransactionTypeEnum.DM, expectedEndDate);

        // Create hourly time slots for 24 hours before and after the 0900 slot.
        for (long i = -24; i < 24; i++) {
            // i runs from -24 to 23, 48 steps of 3,600,000 ms. For i = -24 the slot is 09:00 to
            // 09:59 on 27 July; for i = 23 it is 08:00 to 08:59 on 29 July, so both days around
            // the appointment time have slots.
            long offset = i * 3600 * 1000L;
            Date slotStart = new Date(expectedStartDate.getTime() + offset);
            Date slotEnd = new Date(expectedEndDate.getTime() + offset);
            // The step with i = 0 asks for the same 09:00 slots created above, going through the
            // find-or-create call again.
            AppointmentTimeSlot.findOrCreateAppointmentTimeSlot
                (rule, slotStart, GeneralTransactionTypeEnum.RM, slotEnd);
            AppointmentTimeSlot.findOrCreateAppointmentTimeSlot
                (rule, slotStart, GeneralTransactionTypeEnum.DM, slotEnd);
        }
    }

    /**
     * Dropoff flow: a CREATED receival appointment for container PNCU501.1 is scanned at Ingate,
     * the container must arrive in state S30_ECIN with one OK transaction waiting for the yard
     * stage, and a completed receival work instruction must then move the transaction on to
     * Outgate.
     */
    public void testMoveCompletionDropoff() throws BizViolation {
        Long testKey = 501L;
        // Gives PNCU501.1; the PNCU + key + '.' form is what clearExistingTransactions matches
        // with its like pattern.
        String ctrId = "PNCU" + testKey + ".1";
        String testPos1 = testKey + ".1";

        startHibernateWithUser(getUserContext());
        // Earlier visits and live transactions for key 501 are cancelled and any active unit for
        // the container is purged, so the scan must create the unit again.
        clearExistingTransactions(testKey);
        Unit unit = findActiveUnit(ctrId);
        if (unit != null) {
            unit.purge();
        }
        // The lane is emptied so this truck can be placed in IN01.
        getLaneManager().clearAnyTruckFromLane(_inLane1);
        // Create a CREATED appointment. (Work instructions are only created in 'CREATED' appointments)
        GateAppointment appt = GateAppointment.findOrCreateGateAppointment(null, _gate,
                _appointmentTime.getTime(), _slotRM, TruckerFriendlyTranSubTypeEnum.DOM);
        // The appointment binds container, truck license 501 and the notes text QAPOS#501.1 to the
        // RM slot at the fixture time.
        appt.setGapptCtrId(ctrId);
        appt.setGapptNotes("QAPOS#" + testKey + ".1");
        appt.setGapptTruckLicenseNbr(String.valueOf(testKey));
        appt.setGapptState(AppointmentStateEnum.CREATED);
        // An inspection record is created for the container in lane IN01 before the session is
        // ended and the data written.
        RoadInspection.createInspection(ctrId, _inLane1);
        // Ending the session here writes the appointment and inspection before the web service
        // runs.
        endHibernate();

        // Follows Process Container Scans
        String requestXml = new StringBuilder()
                .append("<gate>\n")
                .append("  <process-truck scan-status=\"0\" scan-set-id=\"")
                .append(testKey).append("\" xps=\"false\">\n")
                .append("    <gate-id>").append(PNC_GATE_ID).append("</gate-id>\n")
                .append("    <stage-id>").append(INGATE).append("</stage-id>\n")
                .append("    <lane-id>IN01</lane-id>\n")
                .append("    <truck license-nbr=\"").append(testKey).append("\"/>\n")
                .append("    <truck-visit gos-tv-key=\"").append(testKey).append("\"/>\n")
                .append("    <equipment>\n")
                .append("    <container eqid=\"").append(ctrId).append("\"/>\n")
                .append("    </equipment>\n")
                .append("    <timestamp>2007-07-28T13:45:12</timestamp>\n")
                .append("  </process-truck>\n")
                .append("</gate>")
                .toString();

        // Unlike the no-transaction case, this request names the container in an equipment
        // element, and the truck visit is expected to come back with status OK.
        Element eResponse = invokeArgoWS(requestXml, true);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);

        Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
        assertAttributeEquals(eTruckVisit, "status", "OK");
        startHibernateWithUser(getUserContext());
        // The unit is looked up again in a fresh session because it was created by the service
        // call, not by this test.
        Unit unit1 = findActiveUnit(ctrId);
        UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
        // S30_ECIN is the transit state the unit is expected to have right after the ingate scan.
        assertEquals(UfvTransitStateEnum.S30_ECIN, ufv.getUfvTransitState());
        // Exactly one OK transaction with this container number must exist; it sits at Ingate and
        // both it and its truck visit point to yard as the next stage.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.like(RoadField.TRAN_CTR_NBR, ctrId))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_STATUS, TranStatusEnum.OK));
        List<TruckTransaction> transactions = 
                (List<TruckTransaction>)HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        assertEquals("# of transactions", 1 , transactions.size());
        TruckTransaction tran = transactions.get(0);
        Long tranGkey = tran.getTranGkey();
        assertEquals("Transaction status", TranStatusEnum.OK, tran.getTranStatus());
        assertEquals("Transaction stage", INGATE, tran.getTranStageId());
        assertEquals("Transaction next stage", YARD, tran.getTranNextStageId());
        assertEquals("TruckVisit next stage", YARD, tran.getTranTruckVisit().getTvdtlsNextStageId());

        // ========================================================================================
        // Background task - task-statemachine - 
        Yard yard = ContextHelper.getThreadYard();
        // The yard visit of the facility visit for the current thread yard is what the work
        // instruction is attached to.
        UnitYardVisit uyv = ufv.getUyvForYard(yard);
        // The work queue is keyed by yard gkey and the test key, so the same queue is reused
        // across runs of this test.
        WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), testKey);
        // The work instruction is linked to the transaction by gkey and given a yard position
        // built from the text 501.1 with a BASIC20 length.
        WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
        // The primary key value is the current time plus the test key, so every run writes a
        // different value.
        wi.setFieldValue(MovesField.WI_PKEY, System.currentTimeMillis() + testKey);
        LocPosition yardPos =
               LocPosition.createYardPosition(yard, testPos1, null, EquipBasicLengthEnum.BASIC20, false);
        wi.setFieldValue(MovesField.WI_TRAN_GKEY, tran.getTranGkey());
        wi.setFieldValue(MovesField.WI_POSITION, yardPos);
        // Move kind Receival with stage COMPLETE is the state that the second background-task
        // comment describes as move complete.
        wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.Receival);
        wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE);

        // The flush writes the work instruction before the session ends, and the transaction is
        // then reloaded by its gkey in a new session.
        Roastery.getHibernateApi().flush();

        // ========================================================================================
        // Background task - task-transaction-statemachine -- move complete
        endHibernate();
        // The transaction is looked up by the gkey saved earlier, since the entity from the
        // previous session is not reused.
        startHibernateWithUser(getUserContext());
        // After the completed move the transaction keeps status OK but is at the yard stage with
        // Outgate next, and its truck visit also points to Outgate.
        tran = TruckTransaction.findTruckTransactionByGkey(tranGkey);
        assertEquals("Transaction status", TranStatusEnum.OK, tran.getTranStatus());
        assertEquals("Transaction stage", YARD, tran.getTranStageId());
        assertEquals("Transaction next stage", OUTGATE, tran.getTranNextStageId());
        assertEquals("TruckVisit next stage", OUTGATE, tran.getTranTruckVisit().getTvdtlsNextStageId());

        endHibernate();
    }


    /**
     * Pickup flow: an empty storage container is placed in the yard and booked for pickup, the
     * truck is scanned at Ingate, and a completed delivery work instruction onto the truck must
     * move the transaction to the yard stage with Outgate next.
     */
    public void testMoveCompletionPickup() throws BizViolation {
        Long testKey = 502L;
        // The container id comes from an inherited helper keyed on 502 and index 1.
        String ctrId = getCtrId(testKey, 1);

        // Transactions and units for the key and container are cleared both before the test and in
        // the finally block, so a failed assertion does not leave data for the next run.
        clearTransactionsAndUnits(testKey, new String[] { ctrId } );
        startHibernateWithUser(getUserContext());
        // CREATED appointments for this container at this gate are cancelled so the finder check
        // in the helper sees only the appointment the helper makes.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, ctrId))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_GATE, _gate.getGateGkey()));
        for(GateAppointment gappt : (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
            gappt.cancelAppointment("");
        }
        endHibernate();
        // The try block covers the helper call and the work-instruction steps, and the finally
        // block repeats the cleanup.
        try {
            startHibernateWithUser(getUserContext());
            // The helper returns only the transaction gkey, and the transaction is loaded again in
            // the next session.
            Long tranGkey = getPickupAtYardStage(testKey, ctrId);
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = TruckTransaction.findTruckTransactionByGkey(tranGkey);
            // ========================================================================================
            // Background task - task-statemachine -
            Yard yard = ContextHelper.getThreadYard();
            // The unit's yard visit is reached through the transaction's unit facility visit,
            // since this test has no unit reference of its own.
            UnitYardVisit uyv = tran.getTranUfv().getUyvForYard(yard);
            WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), testKey);
            // The queue is keyed by yard and test key 502, and a new primary key value is set
            // below from the clock plus the key.
            WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
            wi.setFieldValue(MovesField.WI_PKEY, System.currentTimeMillis() + testKey);
            // The work instruction's position is a truck position on the truck visit's carrier
            // visit, standing for the container placed on the truck.
            LocPosition truckPos =
                    LocPosition.createTruckPosition(tran.getTranTruckVisit().getCvdCv(), null, null);
            wi.setFieldValue(MovesField.WI_TRAN_GKEY, tranGkey);
            wi.setFieldValue(MovesField.WI_POSITION, truckPos);
            // Move kind Delivery with stage COMPLETE makes this the pickup counterpart of the
            // Receival move in the dropoff test.
            wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.Delivery);
            wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE);

            // The flush writes the work instruction before the session ends so the reload below
            // sees the result.
            Roastery.getHibernateApi().flush();

            endHibernate();

            startHibernateWithUser(getUserContext());
            // The expected state after the move matches the dropoff case: status OK, stage yard,
            // next stage Outgate for both transaction and visit.
            TruckTransaction tran1 = TruckTransaction.findTruckTransactionByGkey(tranGkey);

            assertEquals("Transaction status", TranStatusEnum.OK, tran1.getTranStatus());
            assertEquals("Transaction stage", YARD, tran1.getTranStageId());
            assertEquals("Transaction next stage", OUTGATE, tran1.getTranNextStageId());
            assertEquals("TruckVisit next stage", OUTGATE, tran1.getTranTruckVisit().getTvdtlsNextStageId());

            endHibernate();
        } finally {
            // Cleanup in finally runs even when an assertion above fails.
            clearTransactionsAndUnits(testKey, new String[] { ctrId } );
        }
    }


    /**
     * Prepares a pickup and drives it through the Ingate scan. It creates the yard unit and a
     * CREATED DM appointment, checks the appointment finder can see it, sends a request with no
     * equipment, and returns the gkey of the single OK transaction whose assigned container
     * matches.
     */
    private Long getPickupAtYardStage(Long inTestKey, String ctrId) throws BizViolation {
        Long tranGkey = null;

        startHibernateWithUser(getUserContext());
        // Create an empty container in the yard for pickup
        Container ctr = findOrCreateTestContainer(ctrId, "2200");
        // The unit manager creates a yard-born unit for the container at the thread facility, with
        // the text 502 and the test name passed in.
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                ctr, "502", "PNCGateSaTestSuite.testMoveCompletionPickup");
        Unit unit = ufv.getUfvUnit();
        // The unit is set to STORAGE category and MTY freight kind, making it an empty in storage.
        unit.updateCategory(UnitCategoryEnum.STORAGE);
        unit.updateFreightKind(FreightKindEnum.MTY);

        // The lane is cleared so the truck for this key can be placed in IN01.
        getLaneManager().clearAnyTruckFromLane(_inLane1);
        // DM - DM1
        GateAppointment appt = GateAppointment.findOrCreateGateAppointment(null, _gate,
           _appointmentTime.getTime(), _slotDM, TruckerFriendlyTranSubTypeEnum.PUM);
        // The appointment ties container, the notes text QACTR# plus the id, and the truck license
        // to the DM slot.
        appt.setGapptCtrId(ctrId);
        appt.setGapptNotes("QACTR#" + ctrId);
        appt.setGapptTruckLicenseNbr(String.valueOf(inTestKey));
        appt.setGapptState(AppointmentStateEnum.CREATED);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Follows Process Container Scans
        List<TranSubTypeEnum> pickupTypes =
                TransactionTypeUtil.getTransactionTypesForClass(TransactionClassEnum.PICKUP);
        // The pickup subtypes are mapped into the general and trucker-friendly enum arrays that
        // the slot query and the finder take.
        GeneralTransactionTypeEnum[] generalPickupTypes =
                TransactionTypeUtil.getGeneralTransactionTypesAsArray(pickupTypes);
        TruckerFriendlyTranSubTypeEnum[] truckerPickupTypes =
                TransactionTypeUtil.getTruckerFriendlyTransactionTypesAsArray(pickupTypes);
        // Slots are searched for the whole appointment day. The slots built in
        // createAppointmentTimeSlots must include at least one of these pickup types or the next
        // assertion fails.
        List<AppointmentTimeSlot> timeSlotList =
                AppointmentTimeSlot.findSlotsForTransactionTypesAndDay
                        (_appointmentTime.getTime(), generalPickupTypes);
        AppointmentTimeSlot[] timeSlots =
                timeSlotList.toArray(new AppointmentTimeSlot[timeSlotList.size()]);
        // These checks run before the scan so a missing slot or appointment fails here with its
        // own message, apart from any failure of the gate call.
        assertTrue("No matching time slots", timeSlots.length > 0);
        AppointmentFinder af = (AppointmentFinder)
                Roastery.getBean("appointmentFinder");
        // The finder is asked for open appointments for the truck license at this gate within the
        // found slots and pickup types.
        List<GateAppointment> appointments = af.
                findOpenAppointmentsForTruck(_gate, String.valueOf(inTestKey), timeSlots, truckerPickupTypes);
        // At least one appointment must match before the truck is scanned.
        assertTrue("No matching appointments", !appointments.isEmpty());
        endHibernate();

        // The request carries no equipment element; the container is expected to come from the
        // appointment, which is why the query below filters on the assigned container number.
        String requestXml = new StringBuilder()
                .append("<gate>\n")
                .append("  <process-truck scan-status=\"0\" scan-set-id=\"")
                .append(inTestKey).append("\" xps=\"false\">\n")
                .append("    <gate-id>").append(PNC_GATE_ID).append("</gate-id>\n")
                .append("    <stage-id>").append(INGATE).append("</stage-id>\n")
                .append("    <lane-id>IN01</lane-id>\n")
                .append("    <truck license-nbr=\"").append(inTestKey).append("\"/>\n")
                .append("    <truck-visit gos-tv-key=\"").append(inTestKey).append("\"/>\n")
                .append("    <timestamp>2007-07-28T13:45:12</timestamp>\n")
                .append("  </process-truck>\n")
                .append("</gate>")
                .toString();

        // The web service is invoked after the checking session has ended, and the truck visit
        // must come back with status OK.
        Element eResponse = invokeArgoWS(requestXml, true);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);

        Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
        // Only the status attribute of the truck visit is checked in the response; the transaction
        // itself is checked from the database below.
        assertAttributeEquals(eTruckVisit, "status", "OK");

        startHibernateWithUser(getUserContext());
        // The like predicate on the assigned container number with status OK must return exactly
        // one transaction.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_STATUS, TranStatusEnum.OK));
        List<TruckTransaction> transactions = 
                (List<TruckTransaction>)HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // That transaction must be at Ingate with yard as next stage for both itself and its truck
        // visit.
        assertEquals("# of transactions", 1 , transactions.size());
        TruckTransaction tran = transactions.get(0);
        assertEquals("Transaction status", TranStatusEnum.OK, tran.getTranStatus());
        assertEquals("Transaction stage", INGATE, tran.getTranStageId());
        assertEquals("Transaction next stage", YARD, tran.getTranNextStageId());
        assertEquals("TruckVisit next stage", YARD, tran.getTranTruckVisit().getTvdtlsNextStageId());
        // The gkey is taken before the session ends so the caller can load the transaction again
        // in its own session.
        tranGkey = tran.getTranGkey();
        endHibernate();
        return tranGkey;
    }

    /**
     * Runs the rejectConditionTrue gate task directly, without the web service, on a new
     * transaction whose equipment grade is G5, and expects an error in the message collector. It
     * runs twice: once with ? in the and-condition parameters and once with empty strings.
     */
    public void testRejectOnEquipGrade() throws BizViolation {
        long testKey = 503;
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(503L);
        // The transaction is a new in-memory object; only its equipment grade is set, to the G5
        // grade found or created here.
        TruckTransaction tran = new TruckTransaction();
        tran.setTranEqGrade(EquipGrade.findOrCreateEquipGrade("G5"));
        // An active visit for license 503 is reused if one exists; otherwise a visit is created at
        // the test gate for that license.
        List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr(String.valueOf(503L));
        TruckVisitDetails tvdtls;
        if (!visits.isEmpty()) {
            tvdtls = visits.get(0);
        } else {
            tvdtls = TruckVisitDetails.create(_gate, null, String.valueOf(503L));
        }
        // The holder carries the visit, the transaction and the task parameters the adaptor reads
        // by name.
        TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
        // The condition is tranEqGrade.eqgrdId = G5, which the transaction matches, and it is set
        // to report at error level with user message 2.
        tvTran.put("fieldId",  "tranEqGrade.eqgrdId");
        tvTran.put("comparisonOperator",  "=");
        tvTran.put("value",  "G5");
        tvTran.put("andFieldId",  "?");
        tvTran.put("andComparisonOperator",  "?");
        tvTran.put("andValue",  "?");
        tvTran.put("messageLevel",  "error");
        tvTran.put("userMessageNbr",  "2");
        // The task bean is fetched by name from the bean container and executed on the holder.
        IGateTaskAdaptor adaptor =(IGateTaskAdaptor) Roastery.getBean("rejectConditionTrue");
        adaptor.execute(tvTran);
        // The error is read from the message collector returned by MessageCollectorUtils, not from
        // the return of execute.
        MessageCollector mc = MessageCollectorUtils.getMessageCollector();
        assertTrue(mc.hasError());
        endHibernate();
        // A new session repeats the setup, so the second case starts after the first session has
        // ended.
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(503L);
        TruckTransaction tran1 = new TruckTransaction();
        tran1.setTranEqGrade(EquipGrade.findOrCreateEquipGrade("G5"));
        List<TruckVisitDetails> visits1 = TruckVisitDetails.findTVActiveByTruckLicenseNbr(String.valueOf(503L));

        TruckVisitDetails tvdtls1;
        if (!visits1.isEmpty()) {
            tvdtls1 = visits1.get(0);
        } else {
            tvdtls1 = TruckVisitDetails.create(_gate, null, String.valueOf(503L));
        }
        TransactionAndVisitHolder tvTran1 = new TransactionAndVisitHolder(tvdtls1, tran1);
        tvTran1.put("fieldId",  "tranEqGrade.eqgrdId");
        tvTran1.put("comparisonOperator",  "=");
        tvTran1.put("value",  "G5");
        // This second case sends empty strings for the and-condition parameters where the first
        // sent ?, and the same error is expected.
        tvTran1.put("andFieldId",  "");
        tvTran1.put("andComparisonOperator",  "");
        tvTran1.put("andValue","");
        tvTran1.put("messageLevel",  "error");
        tvTran1.put("userMessageNbr",  "2");
        IGateTaskAdaptor adaptor1 = (IGateTaskAdaptor) Roastery.getBean("rejectConditionTrue");
        adaptor1.execute(tvTran1);
        MessageCollector mc1 = MessageCollectorUtils.getMessageCollector();
        // The second case passes only if the message collector reports an error again.
        assertTrue(mc1.hasError());
        endHibernate();
    }


    /**
     * Cancels active truck visits found by GOS key or by license number equal to the key, then
     * cancels every transaction for a container named PNCU + key + anything whose status is not
     * CANCEL, CLOSED or COMPLETE. For key 501 the pattern is PNCU501.%, which matches PNCU501.1.
     */
    @Override
    protected void clearExistingTransactions(Long inTestKey) {
        // Both lookups are needed because a visit may carry the key in only one of the two fields.
        for(TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByGosTvKey(inTestKey)) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
        for(TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(String.valueOf(inTestKey))) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
        // Transactions already in one of these three statuses are left untouched by the query
        // below.
        TranStatusEnum[] notActive = {
                TranStatusEnum.CANCEL,
                TranStatusEnum.CLOSED,
                TranStatusEnum.COMPLETE
        };
        // The like pattern keeps the literal dot after the key, so key 50 gives PNCU50.% and does
        // not match PNCU501.1.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.like(RoadField.TRAN_CTR_NBR, "PNCU" + inTestKey + ".%"))
                .addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));
        List<TruckTransaction> duplicates =
                (List<TruckTransaction>)(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
        // A BizViolation from one cancellation is ignored so cancellation goes on for the
        // remaining transactions.
        for(TruckTransaction dup : duplicates) {
            try {
                dup.cancelTransaction();
            } catch(BizViolation e) {}
        }
    }

    /**
     * Passes only if the element has a messages child in its own namespace containing a message
     * whose message-id equals the given id; an absent messages element fails with its own message.
     */
    private void assertHasMessage(Element inElement, String inMessageId) {
        // The element's namespace is used for both child lookups and the attribute read, because a
        // lookup by bare name finds only children with no namespace.
        Namespace ns = inElement.getNamespace();
        Element eMessages = inElement.getChild("messages", ns);
        assertNotNull("<" + inElement.getName() + "> contains no <messages> element", eMessages);
        boolean foundMsg = false;
        // Every message is checked; a match sets the flag, and the loop keeps running.
        for (Element eMsg : (List<Element>) eMessages.getChildren("message", ns)) {
            String msgId = XmlUtil.getAttributeStringValue(eMsg, "message-id", ns);
            if (inMessageId.equals(msgId)) {
                foundMsg = true;
            }
        }
        // The failure text names both the missing id and the element searched.
        assertTrue("Message with id " + inMessageId +  " not found in <" + inElement.getName() + ">", foundMsg);
    }

    /**
     * Invoke Argo web method with the given XML.
     *
     * @param inRequestXml
     * @return the response.
     */
    @Override
    public Element invokeArgoWS(String inRequestXml, boolean inExpectSuccess) {
        // Delegates to the three-argument form with the third argument fixed to false.
        return invokeArgoWS(inRequestXml, inExpectSuccess, false);
    }


    /**
     * Builds the label used in assertion messages as gate id / lane id, for example PNCTEST/IN01
     * for the first in lane.
     */
    private static String getLaneId(GateLane inLane) {
        return inLane.getGatelnGate().getGateId() + "/" + inLane.getLaneId();
    }

    /**
     * Collects every test method of this class into one suite.
     */
    public static Test suite() {
        return new TestSuite(PNCGateSaTestSuite.class);
    }


    /**
     * Builds the user context the tests run under: user pnctest at yard scope for yard Yrd1111.
     */
    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        // Scopes are initialized before the session opens so the yard and its scope chain can be
        // resolved below.
        initializeTestScopes();
        startHibernateWithGlobalUser();
        // The user is found or created, so repeated runs reuse the same user record.
        ArgoUser user = ArgoUser.findOrCreateArgoUser("pnctest", "pnctest", "pnc", "test");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)
                PortalApplicationContext.getBean("userContextProvider");

        // The scoper turns the yard gkey into scope coordinates at YARD level, which the context
        // provider then binds to the user together with the text admin.
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");

        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "admin", scopeCoordinates);
        // The session is closed before the context is returned.
        endHibernate();
        return userContext;
    }

    /**
     * Returns null for this hook.
     */
    @Override
    @Nullable
    protected String getApiMessagesFilename() {
        return null;
    }

    /**
     * PNC is returned as the prefix for this suite.
     */
    @Override
    protected String getPrefix() {
        return "PNC";
    }

    /**
     * Returns null for the expected stage ids; testConfiguration checks the stage list itself.
     */
    @Override
    protected List<String> getExpectedStageIds() {
        return null;
    }

    /**
     * Joins the four scope coordinate ids with slashes in the order
     * operator/complex/facility/yard.
     */
    public String getScopeCoordinateIds() {
        ScopeCoordinateIdsWsType coords = getScopeCoordinates();
        return coords.getOperatorId() + "/" + coords.getComplexId() + "/" + coords.getFacilityId()
                + "/" + coords.getYardId();
    }

    /**
     * Builds the gate PNCTEST from PNC-EastGate.xml with its default stages, plus lanes IN01 and
     * IN02, which both need an appointment, and OUT01. It also ensures the TROUBLE, DROPOFF and
     * PICKUP document types exist and resets chassis profiles to one with center pins.
     */
    @Override
    public void createGate() {
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // The gate and lanes are found or created, so repeated runs reuse them; the lane fields
        // are reassigned on every call.
        _gate = rtm.findOrCreateGateWithDefaultStages(PNC_GATE_ID, PNC_GATE_CONFIG);
        _inLane1 = rtm.findOrCreateGateLane(_gate, "IN01", GateLaneClassEnum.IN);
        // Both in lanes require an appointment; the scan tests all use IN01.
        _inLane1.setGatelnNeedsAppointment(true);
        _inLane2 = rtm.findOrCreateGateLane(_gate, "IN02", GateLaneClassEnum.IN);
        _inLane2.setGatelnNeedsAppointment(true);
        _outLane1 = rtm.findOrCreateGateLane(_gate, "OUT01", GateLaneClassEnum.OUT);
        // TROUBLE is registered with TROUBLE usage; the dropoff and pickup ticket types are
        // registered with usage ANY.
        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        // Existing chassis profiles are cleared before the single profile 40 is created.
        clearChassisProfiles();
        ChassisProfile chpro = ChassisProfile.findOrCreate("40", 2, 0, 0,0, 0);
        chpro.setChproHasCenterPins(true);
    }

    /**
     * The setting is written for the operator gkey of getOpr1 with value 1440, inside its own
     * session.
     */
    @Override
    protected void configSettings() {
        // Set the active truck visit setting at operator scope.
        startHibernateWithUser(getUserContext());
        _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT,
            1440, ArgoScope.OPERATOR, getOpr1().getOprGkey());
        endHibernate();
    }

    /**
     * Gate configuration file and gate id used by createGate and by every request built in this
     * suite.
     */
    private static final String PNC_GATE_CONFIG = "PNC-EastGate.xml";
    private static final String PNC_GATE_ID = "PNCTEST";

    /**
     * Stage ids as named in the gate configuration; INGATE, YARD and OUTGATE are compared against
     * transaction and visit stage fields in the tests.
     */
    private static final String APPOINTMENT_STAGE = "appointment";
    private static final String INGATE = "Ingate";
    private static final String YARD = "yard";
    private static final String EIR = "EIR";
    private static final String SWAP_EMPTY = "SwapEmpty";
    private static final String OUTGATE = "Outgate";

    /**
     * Lanes are set by createGate; _inLane1 is the lane IN01 that every scan request names.
     */
    private GateLane _inLane1;
    private GateLane _inLane2;
    private GateLane _outLane1;
    private Long _pickup502Gkey;

    // Appointment time slots to use for the test.  These should be created in createAppointmentTimeSlots().
    private AppointmentTimeSlot _slotRM;
    private AppointmentTimeSlot _slotDM;

    /**
     * Set in createAppointmentTimeSlots and used as the appointment date and the day for the slot
     * search.
     */
    private Calendar _appointmentTime;

    private static final String RULE_SET_ID = "PNC_RULE_SET";
    private static final Logger LOGGER = Logger.getLogger(PNCGateSaTestSuite.class);
}
