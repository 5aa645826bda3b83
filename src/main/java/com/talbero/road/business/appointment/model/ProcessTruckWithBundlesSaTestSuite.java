/*
 * Integration tests for bundling equipment at the gate: they drive it through XML gate messages
 * and, in one test, through direct RoadFacade calls, then reload the truck transaction and unit
 * through Hibernate to check that the scanned or preadvised equipment hangs on the primary unit as
 * payload. setUp stores operator-scoped road settings and builds the scan lane, console and
 * exchange lane on the gate that createGate assigns to _gate, and createAppointmentTimeSlots
 * builds the quota rules that the appointment variants book against. Most tests run in the same
 * order: purge leftovers for their key, book appointments, create a truck visit, create reference
 * data and adjust gate tasks, send the bundle message, then assert in a fresh session. Database
 * work sits between startHibernateWithUser and endHibernate, or inside sessionForYard1111
 * runnables, and only keys cross from one session to the next, as strings or array cells.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.adaptor.GateTaskHelper;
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
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

// Process Truck Bundles test suite.
//
// First, set up some data used by all tests including 1 in-gate lane,
// 1 scan console, and 1 exchange lane

public class ProcessTruckWithBundlesSaTestSuite extends BaseAppointmentWebserviceTestCase {

    /**
     * Passes the test name on to the base test case constructor unchanged; the suite keeps no
     * state of its own beyond the facade field that setUp fills and the gate field that the base
     * class uses.
     */
    public ProcessTruckWithBundlesSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Runs the base fixture first, then in one Hibernate session writes three operator-scoped road
     * settings and builds the scanning lane, console and exchange lane. The settings are written
     * again each time setUp runs. A test that changes one of them is therefore overwritten by the
     * next setUp.
     */
    @Override
    protected void setUp() throws Exception {

        super.setUp();
        // Fetched from the bean registry on every setUp. createTruckVisit and the export test call
        // it directly, while the other tests reach the gate only through the XML web-service
        // calls.
        _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");

        startHibernateWithUser(getUserContext());
        try {
            // The first two settings are keyed to the operator gkey returned by getOpr1 and use
            // ArgoScope.OPERATOR; the value 1440 and the false flag below are stored exactly as
            // given.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 1440, ArgoScope.OPERATOR,
                    getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                    false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            // Stores the text RESPONSE under TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, again at
            // operator scope, but this call takes the operator key from the thread context rather
            // than from getOpr1.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT,
                    "RESPONSE", ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());
            // Works on the _gate field that createGate assigns. The lane and the console link are
            // tied to that gate, while the exchange area and its lane are created by id without
            // reference to it.
            createLanesAndConsoles(_gate);
        } catch (Exception e) {
            // Any exception from the settings or lane setup is turned into a JUnit failure whose
            // message is the full stack trace, so the cause appears in the test report instead of
            // a bare error.
            fail(ExceptionUtils.getStackTrace(e));
        }
        // Closes the setup session; every test opens and closes its own sessions around the
        // database work it needs.
        endHibernate();

        // Use this to debug code (with logging screen setup)
        LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);

    }


    /**
     * Builds the appointment quota data that the appointment-based tests book against. The rule
     * set comes first because both rule builders look it up by RULE_SET_ID. The two clear calls
     * are given the rule set text and each rule id before the rules are reconfigured; the literal
     * BASEAPPTRULESET passed here is the same text as RULE_SET_ID.
     */
    @Override
    protected void createAppointmentTimeSlots() {
        createAppointmentQuotaRuleSet();
        clearAppointmentsForRule("BASEAPPTRULESET", RULE_ID);
        clearTruckVisitAppointmentsForRule("BASEAPPTRULESET", TVRULE_ID);
        createAppointmentQuotaRule();
        createTruckVisitAppointmentQuotaRule();
    }


    /**
     * Reruns reuse the rule set already stored under RULE_SET_ID because the call finds before it
     * creates; the description text is passed as it stands.
     */
    protected void createAppointmentQuotaRuleSet() {
        AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "BaseApptSaTestSuite");
    }


    /**
     * Prepares the container appointment rule. It is effective from ten days before now until
     * twenty days after and is open for the whole day. Every weekday is enabled, and each full and
     * empty receive and deliver quota is 100. Gate appointments from earlier runs are deleted
     * unless they are USED. All rule fields are then overwritten and the rule saved, so a rule
     * kept from a previous run ends up with the same values as a freshly created one.
     */
    protected void createAppointmentQuotaRule() {
        Date currentDate = ArgoUtils.timeNow();
        // With now on day D the effective window runs from D-10 to D+20, so the appointments the
        // tests book for D+1 fall well inside it.
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        // Rule covers the whole day
        Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        // The calendar starts at the current instant in the thread user's timezone, not the JVM
        // default zone, so only the time fields are reset: startTime becomes today's 00:00:00.000
        // in that zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startTime = calendar.getTime();
        // The same calendar is moved on within the same day, giving endTime 23:59:00.000; the
        // rule's daily window therefore spans 00:00 up to 23:59.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date endTime = calendar.getTime();

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // Finds the rule with RULE_ID in the rule set or creates it as a CTR_APPT rule with the
        // computed start and end times; the three Long values and the null are passed as they
        // stand. Everything set below applies whether the rule was found or created.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID,
                "AssignScannedContainerNbrsToAppointmentsSaTestSuite", startTime, endTime, Long.valueOf(15L),
                Long.valueOf(30L), Long.valueOf(0L), null, AppointmentTypeEnum.CTR_APPT);

        // Remove unused appointments left over from earlier runs
        for (Serializable gapptKey : rule.findAllAssociatedAppointments()) {
            // Each key returned by findAllAssociatedAppointments is loaded as a GateAppointment so
            // that its state can be read before deciding whether to delete it.
            GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gapptKey);
            // Appointments in the USED state are kept; appointments in any other state are
            // deleted, so open bookings left over from earlier runs do not count against the
            // quotas set below.
            if (!AppointmentStateEnum.USED.equals(gappt.getApptState())) {
                Roastery.getHibernateApi().delete(gappt);
            }
        }
        // Flushing sends the pending deletes to the database before the rule fields are changed
        // and the rule is updated.
        Roastery.getHibernateApi().flush();

        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        // The receive and deliver quotas for full and empty units are each set to 100; the total
        // quota of 400 set below equals these four values added together.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(100L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100L));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(100L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100L));
        // All seven weekdays are switched on, so the rule applies whatever day of the week
        // tomorrow falls on when the tests book their 09:00 and 09:30 slots.
        rule.setAruleIncludesMonday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesWednesday(Boolean.TRUE);
        rule.setAruleIncludesThursday(Boolean.TRUE);
        rule.setAruleIncludesFriday(Boolean.TRUE);
        rule.setAruleIncludesSaturday(Boolean.TRUE);
        rule.setAruleIncludesSunday(Boolean.TRUE);
        // The four per-category delivery quotas are cleared to null, leaving only the full, empty
        // and total quotas in force on this rule.
        rule.setAruleDlv20Quota(null);
        rule.setAruleDlv40Quota(null);
        rule.setAruleDlvHazQuota(null);
        rule.setAruleDlvOogQuota(null);
        rule.setAruleTotalQuota(new Long(400L));
        ((GateAppointmentQuotaRule) rule).setGaruleUseEntireDuration(false);
        ((GateAppointmentQuotaRule) rule).setGarulePriorityGroupMaxValue(false);
        // Writes the changed rule back. The two GateAppointmentQuotaRule flags are set to false
        // just before this, through casts that require the found rule to be of that subtype; any
        // other subtype would end the method with a ClassCastException.
        Roastery.getHibernateApi().update(rule);
    }


    /**
     * Prepares the truck visit appointment rule in the same rule set, with the same date window
     * and daily window as the container rule. An existing rule is reused after all of its truck
     * visit appointments are deleted, whatever their state, whereas the container rule keeps USED
     * appointments. A missing rule is created instead. Each receive and deliver quota is 30, and
     * the truck visit quota is 1000.
     */
    private void createTruckVisitAppointmentQuotaRule() {
        Date currentDate = ArgoUtils.timeNow();
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        // Rule covers the whole day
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
        // Looks up by the rule set gkey, TVRULE_ID and the TRUCK_VISIT_APPT type; a null result
        // means no rule from an earlier run exists and one is created below.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(),
                TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        if (rule == null) {
            // The create call takes primitive longs, unlike findOrCreate in the container rule
            // method, and uses the same daily start and end times computed above.
            rule = AppointmentQuotaRule.createAppointmentQuotaRule(quotaRuleSet, TVRULE_ID,
                    "AssignScannedContainerNbrsToAppointmentsSaTestSuite", startTime, endTime, 15L, 30L, 0L, null,
                    AppointmentTypeEnum.TRUCK_VISIT_APPT);
        } else {
            // Remove truck visit appointments left over from earlier runs
            TruckVisitAppointmentQuotaRule tvapptRule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
            // The rule is resolved to its truck visit subtype to reach its appointments; every
            // associated truck visit appointment is loaded and deleted, with no state check.
            for (Serializable tvapptKey : tvapptRule.findAllAssociatedAppointments()) {
                TruckVisitAppointment tvappt = (TruckVisitAppointment) HibernateApi.getInstance()
                        .load(TruckVisitAppointment.class, tvapptKey);
                Roastery.getHibernateApi().delete(tvappt);
            }
            // Flushes the deletes before the rule is changed, as the container rule method does.
            Roastery.getHibernateApi().flush();
        }

        // Resolves on both paths so the fields below, including TVARULE_QUOTA, are set on the
        // truck visit subtype; on the reuse path the earlier resolved rule was held only in
        // tvapptRule.
        rule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        // Each receive and deliver quota here is 30, against 100 on the container appointment
        // rule.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30L));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30L));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30L));
        rule.setAruleIncludesMonday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesTuesday(Boolean.TRUE);
        rule.setAruleIncludesWednesday(Boolean.TRUE);
        rule.setAruleIncludesThursday(Boolean.TRUE);
        rule.setAruleIncludesFriday(Boolean.TRUE);
        rule.setAruleIncludesSaturday(Boolean.TRUE);
        rule.setAruleIncludesSunday(Boolean.TRUE);
        // TVARULE_QUOTA of 1000 is set only on this rule; the container rule sets its overall
        // limit through setAruleTotalQuota instead.
        rule.setFieldValue(RoadApptsField.TVARULE_QUOTA, new Long(1000L));
        // Saves the resolved truck visit rule object rather than the base rule found or created
        // earlier.
        Roastery.getHibernateApi().update(rule);
    }


    /**
     * Adds a scanning in-gate lane and scan console to the gate, and creates an exchange area with one exchange lane.
     *
     * @param inGate The gate to add the resources to.
     */
    private void createLanesAndConsoles(Gate inGate) {

        // Create and add the scanning in-gate lane
        GateLane lane1 = GateLane.findOrCreateLane(SCAN_LANE_ID_1, GateLaneClassEnum.IN, inGate);
        // findOrCreateLane reuses the IN lane with SCAN_LANE_ID_1 on the gate across runs; the
        // assert stops setUp if the call returns nothing.
        assertNotNull(lane1);

        // Create and add scanning console (belongs to gate)
        Console cons1 = Console.findOrCreateConsole(SCAN_CONSOLE_1);

        // Assign the scanner console to the lane
        assertNotNull(cons1);
        // Selects the scan lane as the console's lane, then sets the console's external id to the
        // same SC1 value that was used to find or create it.
        cons1.updateHwLaneSelected(lane1);
        cons1.updateHwconsoleIdExternal(SCAN_CONSOLE_1);

        // The console is linked to the gate only when no GateConsole exists for this console key
        // and gate key, so repeated setUp calls do not add a second link.
        GateConsole gc1 = GateConsole.findGateConsole(cons1.getHwGkey(), inGate.getGateGkey());
        if (gc1 == null) {
            GateConsole.createGateConsole(cons1, inGate);
        }

        // Create an exchange area and exchange lane
        ExchangeArea xchArea = ExchangeArea.findOrCreate(XCH_AREA_ID);
        // The exchange area and its lane are looked up or created by id and are not attached to
        // the gate here; the asserts only check that both calls return an object.
        assertNotNull(xchArea);

        ExchangeLane xchLane = ExchangeLane.findOrCreate(XCH_LANE_ID, xchArea);
        assertNotNull(xchLane);
    }


    //  ------------------------------------- Receive Empty Container with Bundles ------------------------------------------------


    public void testBundlesForReceiveEmptyCtrViaProcessTruckWithAppt() throws Exception {

        // Each test has its own key. It selects this test's messages in getMessageXml, feeds
        // getCtrId and the damage ids, and goes to the clear calls, so the data one test builds
        // stays apart from the data of the others.
        final Long testKey = 18601L;
        // Day offset handed to getDate, so both appointments are booked for the day after today,
        // which lies inside the effective window of both quota rules.
        final int FOR_TOMORROW = 1;
        // Index 1 gives the primary container that is scanned on the truck, index 2 the container
        // expected to end up attached to it as payload.
        final String scannedCtrNbr = getCtrId(testKey, 1);
        final String scannedBundledCtrNbr = getCtrId(testKey, 2);
        final String inGateStageId = "ingate";


        // Delete existing appointments corresponding to truck visits and transactions
        clearGateAppointments(testKey);

        // Clear existing trucker transactions
        startHibernateWithUser(getUserContext());
        // Transactions and the truck visit for this key are cleared inside the session, before the
        // active units are looked up and purged.
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveUnit(scannedCtrNbr);
        // Purging only when an active unit is found lets a first run, with nothing in the database
        // yet, pass through without error; later runs remove the units the previous run left
        // behind.
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPayload = findActiveUnit(scannedBundledCtrNbr);
        if (unitPayload != null) {
            unitPayload.purge();
        }
        // The session is closed before the first web-service call; from here on the gate is
        // reached only through XML messages until the next startHibernateWithUser.
        endHibernate();

        // -----------------------------  Create Truck Appointment ------------------------------
        final Date dateWithTime = getDate(FOR_TOMORROW, 9, 0, 0, 0).getTime(); // 9:00:00
        // The slot is 09:30 tomorrow while dateWithTime is 09:00 the same day; the submit helpers
        // receive the 09:00 date together with the time text cut from the 09:30 value.
        final Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 0, 0).getTime(); // 9:30:00
        final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        // substring(11) drops the first eleven characters of the formatted value; for text laid
        // out as yyyy-MM-ddTHH:mm:ss that leaves the time part, for example 09:30:00, which is
        // what the submit helpers receive as apptTime.
        final String apptTime = apptDateWithTimeStr.substring(11);

        // The appointment is booked for the primary container number, so it names the same
        // container that process-truck scans later in this test.
        String createAppointment = getMessageXml(testKey, "create-appointment").replace("%gapptCtrNbr%", scannedCtrNbr);
        // The XML result of the booking goes to getAppointmentNbr; the assert stops the test if no
        // number comes back before the truck visit appointment is built on it.
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        // The truck visit appointment message carries the gate appointment number in
        // %gateApptNbr%, linking the two; its own number fills %tvApptNbr% in the process-truck
        // message.
        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        // Creates the truck visit through the web service with the user context and scope ids. The
        // response root must be gate-response and hold a create-truck-visit-response child;
        // nothing else in it is checked in this test.
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        // The three equipment type ids are found or created while the session is open, so they
        // exist before the process-truck message is sent.
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");

        // Damage type and component use the test key text, such as 18601, as both id and
        // description, with the container class; their ids are read back into strings for the
        // message placeholders.
        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testKey.toString(), testKey.toString(), EquipClassEnum.CONTAINER);
        EqComponent eqComp = EqComponent.findOrCreateEqComponent(testKey.toString(), testKey.toString(), EquipClassEnum.CONTAINER);
        String eqDamageTypeStr = dmgType.getEqdmgtypId();
        String eqDamageCompStr = eqComp.getEqcmpId();


        // Exclude the yard planning and placement tasks for RM at ingate
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlanUnitIntoYard");
        // Both yard tasks are removed from RM at the ingate stage of the bundle gate while this
        // session is still open, before the process-truck call.
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlaceUnitIntoYard");

        // End 1st hibernate cycle
        endHibernate();

        // ---------------------------------- Process Truck ---------------------------------

        String processTruck = getMessageXml(testKey, "process-truck"). //
                replace("%tvApptNbr%", tvApptNbr.toString()). //
                replace("%scannedCtrNbr%", scannedCtrNbr). //
                replace("%scannedBundledCtrNbr%", scannedBundledCtrNbr). //
                replace("%damageTypeId%", eqDamageTypeStr). //
                replace("%damageCompId%", eqDamageCompStr);

        // Every placeholder was filled with String.replace, which swaps each occurrence and leaves
        // the text unchanged when a placeholder is absent, so a placeholder the message holds but
        // the code does not fill reaches the gate as literal text.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        // Walks gate-response, process-truck-response, truck-transactions and truck-transaction;
        // JDOM getChild returns the first child with that name, so with several transactions only
        // the first one is checked here.
        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // tran-key carries the transaction's primary key as text; Long.valueOf turns it back into
        // the key loaded in the new session below.
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        // The transaction created by process-truck must have subtype RM.
        assertTrue("Receive empty transaction created with Bundle", tran.getTranSubType().equals(TranSubTypeEnum.RM));

        Unit unit = tran.getTranUnit();
        // getUnitHasPayloadEquipment being true is the only bundle check; it confirms that some
        // payload hangs on the unit but not which container it is.
        assertTrue("Inbound container unit has been bundled", unit.getUnitHasPayloadEquipment());

        endHibernate();
    }


    public void testBundlesForReceiveEmptyCtrViaProcessTruckWithoutAppt() throws Exception {

        // No appointment is booked in this variant. process-truck carries two bundled containers,
        // numbered 2 and 3 from the key, each with its own damage type and component.
        final Long testKey = 18602L;
        final String scannedCtrNbr = getCtrId(testKey, 1);
        final String scannedBundledCtrNbr1 = getCtrId(testKey, 2);
        final String scannedBundledCtrNbr2 = getCtrId(testKey, 3);
        final String inGateStageId = "ingate";

        // Delete existing appointments corresponding to truck visits and transactions
        clearGateAppointments(testKey);

        // Clear existing trucker transactions
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveUnit(scannedCtrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        // Both payload numbers are purged as well as the primary, since either may still have an
        // active unit from a previous run of this test.
        Unit unitPayload1 = findActiveUnit(scannedBundledCtrNbr1);
        if (unitPayload1 != null) {
            unitPayload1.purge();
        }
        Unit unitPayload2 = findActiveUnit(scannedBundledCtrNbr2);
        if (unitPayload2 != null) {
            unitPayload2.purge();
        }
        endHibernate();


        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");

        // The ids are the key text followed by a suffix, such as 186021 and 186022, so the two
        // bundles get separate damage types and components.
        EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CONTAINER);
        EqComponent eqComp1 = EqComponent.findOrCreateEqComponent(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CONTAINER);
        String eqDamageTypeStr1 = dmgType1.getEqdmgtypId();
        String eqDamageCompStr1 = eqComp1.getEqcmpId();

        // The second damage set belongs to bundle 2 and fills the %damageTypeId2% and
        // %damageCompId2% placeholders below.
        EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "2", testKey.toString() + "2", EquipClassEnum.CONTAINER);
        EqComponent eqComp2 = EqComponent.findOrCreateEqComponent(testKey.toString() + "2", testKey.toString() + "2", EquipClassEnum.CONTAINER);
        String eqDamageTypeStr2 = dmgType2.getEqdmgtypId();
        String eqDamageCompStr2 = eqComp2.getEqcmpId();

        // Exclude the yard planning and placement tasks for RM at ingate
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlanUnitIntoYard");
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlaceUnitIntoYard");


        // Unlike the appointment variant, the primary container unit exists before process-truck:
        // it is created on the generic truck and vessel visits and then set to STORAGE and empty.
        Container ctr1 = findOrCreateTestContainer(scannedCtrNbr, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
        // The first argument is a text label built from the class name and a test name; the two
        // empty strings and the MOL line operator are passed as they stand.
        UnitFacilityVisit ufv1 = umgr.createContainerizedUnit(
                ProcessTruckWithBundlesSaTestSuite.class.getSimpleName() + ".testBundlesForReceiveEmptyCtrWithProcessTruckWithoutAppt",
                ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr1, "", "", mol);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);
        // Ends the session holding the new unit, equipment types, damage data and task changes
        // before the web-service call.
        endHibernate();


        // ---------------------------------- Process Truck ---------------------------------

        String processTruck = getMessageXml(testKey, "process-truck").replace("%scannedCtrNbr%", scannedCtrNbr). //
                replace("%scannedBundledCtrNbr1%", scannedBundledCtrNbr1). //
                replace("%damageTypeId1%", eqDamageTypeStr1). //
                replace("%damageCompId1%", eqDamageCompStr1). //
                replace("%scannedBundledCtrNbr2%", scannedBundledCtrNbr2). //
                replace("%damageTypeId2%", eqDamageTypeStr2). //
                replace("%damageCompId2%", eqDamageCompStr2);


        // The message fills three placeholders per bundle and one for the primary, seven
        // substitutions in all.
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

        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive empty transaction created with Bundle", tran.getTranSubType().equals(TranSubTypeEnum.RM));

        Unit unit = tran.getTranUnit();
        // The payload flag alone cannot tell one attached bundle from two, so this check passes as
        // long as at least one payload is on the unit.
        assertTrue("Inbound container unit has been bundled", unit.getUnitHasPayloadEquipment());

        endHibernate();
    }


    /**
     * Creates a truck visit through RoadFacade rather than an XML message, for the export test
     * that runs inside a yard session. The gate is found by BUNDLE_GATE_ID, not by inGateId, and
     * an INOUT lane with that same id serves as both entry and exit lane. inGateId and
     * inNextStageId go only into the request parameters. The caller needs an open session, since
     * the lookups and the final get run in it.
     */
    private TruckVisitDetails createTruckVisit(String inGateId, String inNextStageId)
            throws Exception {
        LOGGER.info("****************** createTruckVisit() called with gateId=" + inGateId + ", nextStageId=" + inNextStageId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("STOC");
        final Gate gate = Gate.findGateById(BUNDLE_GATE_ID);
        // The lane id reuses BUNDLE_GATE_ID; findOrCreateLane makes it an INOUT lane on the bundle
        // gate the first time it is asked for.
        GateLane gateLane = GateLane.findOrCreateLane(BUNDLE_GATE_ID, GateLaneClassEnum.INOUT, gate);
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "TVL11");
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "D2103546");
        // Lanes are given by primary key and the gate and trucking company by their gkeys, not as
        // entities.
        fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "Bob");
        // Creation time comes from ArgoUtils.timeNow and the creator from the thread user id; the
        // data source is marked TESTING.
        fields.setFieldChange(RoadField.TVDTLS_CREATED, ArgoUtils.timeNow());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, ContextHelper.getThreadUserId());
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        // A single create operation for entity TruckVisitDetails carries all the field changes;
        // the 1 and the two nulls are passed as they stand.
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // Gate id and next stage id travel as request parameters keyed by their field ids,
        // separate from the entity fields.
        req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);
        BizResponse response = new BizResponse();
        // The facade writes its result into response; unlike the export test's submitTransaction
        // call, no message level is checked here.
        _roadFacade.createTruckVisit(req, response);
        // The visit is read back by the primary key that the response reports as created, inside
        // the caller's session.
        return (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
    }


    //  ------------------------------------- Receive Export Loaded Container with Bundles ------------------------------------------------


    public void testExistingBundlesForReceiveExportCtrOnSubmitTranWithoutAppt() throws Exception {

        final Long testKey = 18613L;
        // Fixed equipment ids are used here instead of getCtrId; each run starts by purging every
        // unit with either id, so the fixed ids do not clash across runs.
        final String primaryCtrId = "TRSU5765878";
        final String bundleCtrId = "BUNU7659868";

        // One-element arrays let the lambdas hand keys to later sessions, since a lambda can only
        // capture effectively final locals; each later session reloads entities from these keys
        // instead of using objects from a closed session.
        final Serializable[] bundleGkey = new Serializable[1];
        final Serializable[] bundleUfvGkey = new Serializable[1];
        final Serializable[] primaryGkey = new Serializable[1];
        final Long[] cvGkey = new Long[1];

        // -------Purge primary unit and bundle unit-------------------------------------------
        sessionForYard1111().invokeRunnable(() -> {
            // Both ids are purged in their own session; throwIfError after each runnable makes any
            // failure inside it end the test at that point.
            InventoryTestUtils.purgeUnitsByEqId(primaryCtrId);
            InventoryTestUtils.purgeUnitsByEqId(bundleCtrId);
        }).throwIfError();

        // ------Create a vessel visit and a bundle unit w/ ufv state 'S10_ADVISED' ----------------------------------
        sessionForYard1111().invokeRunnable(() -> {

            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            Container bundleCtr = findOrCreateTestContainer(bundleCtrId, "2200");
            LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
            // Creates a vessel visit from the value 186 and keeps its carrier visit gkey in
            // cvGkey, later set as the transaction's carrier visit.
            VesselVisitDetails vvd = createVesselVisit(186L);
            cvGkey[0] = vvd.getCvdCv().getCvGkey();
            // The bundle unit is made first on the generic truck and vessel visits and then
            // changed to IMPORT with freight kind FCL, so later equality checks show values copied
            // from the primary rather than values it already had.
            UnitFacilityVisit bundleUfv = umgr.createContainerizedUnit(
                    "ProcessTruckWithBundlesSaTestSuiteSlow.testBundlesForReceiveEmptyCtrWithProcessTruckWithoutAppt",
                    ContextHelper.getThreadFacility(),
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                    bundleCtr, "", "", mol);
            Unit bundleUnit = bundleUfv.getUfvUnit();
            bundleUnit.updateCategory(UnitCategoryEnum.IMPORT);
            bundleUnit.updateFreightKind(FreightKindEnum.FCL);

            // rectify with only the transit state set moves this facility visit to S10_ADVISED,
            // the state the final session expects it still to hold.
            RectifyParms bundleParms = new RectifyParms();
            bundleParms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
            bundleUfv.rectify(bundleParms);

            // Both keys are kept so the last session can reload the bundle unit and this
            // particular facility visit.
            bundleUfvGkey[0] = bundleUfv.getPrimaryKey();
            bundleGkey[0] = bundleUnit.getPrimaryKey();
        }).throwIfError();

        // ------Submit a RE transaction with a bundle in a new session----------------------------------

        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("STOC");

            // Configure task attributes for the RE
            excludeTranTask(TranSubTypeEnum.RE, "ingate", "PlanUnitIntoYard");
            excludeTranTask(TranSubTypeEnum.RE, "ingate", "PlaceUnitIntoYard");
            // AttachBundle is put on RE at ingate with ON_SUBMIT timing and no parameters, right
            // after the two yard tasks are removed and before the transaction below is submitted.
            includeTranTask(TranSubTypeEnum.RE, "ingate", "AttachBundle", null, GateTaskTimingEnum.ON_SUBMIT);

            //  Set up truck visit and truck transaction

            TruckVisitDetails tvd = createTruckVisit(BUNDLE_GATE_ID, "ingate");
            // One equipment type serves for both the primary transaction field and the bundle
            // entry below.
            EquipType ctrType = EquipType.findOrCreateEquipType("2200");

            FieldChanges fields = new FieldChanges();
            // Fields describe an RE transaction for the primary container, with the trucking
            // company as owner, the earlier vessel visit as carrier visit and MOL as line.
            fields.setFieldChange(RoadField.TRAN_CTR_NBR, primaryCtrId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
            String forNow = tc.getBzuGkey().toString();
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
            fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrType.getEqtypId());
            // TRAN_STATUS receives the stage text ingate; the same text goes into the stage
            // request parameter below.
            fields.setFieldChange(RoadField.TRAN_STATUS, "ingate");
            fields.setFieldChange(RoadField.TRAN_CARRIER_VISIT, cvGkey[0]);
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            // Links the transaction to the truck visit created a few lines up in this same
            // session.
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getCvdGkey());
            fields.setFieldChange(RoadField.TRAN_LINE_ID, "MOL");

            // Add bundle metafield
            fields.setFieldChange(MetafieldIdFactory.valueOf("tranBundle"), Boolean.FALSE);
            // A TruckTransactionBundle value object holds the bundle's type and number; the
            // tranBundle flag is set to FALSE while the bundle list travels in T_TRAN_BNDLE_VAO.
            ValueObject tranbndlevao = new ValueObject("TruckTransactionBundle");
            tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, ctrType);
            tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, bundleCtrId);

            // The bundle list is a one-element ValueHolder array holding the value object built
            // above.
            ValueHolder[] bndlevh = {tranbndlevao};
            fields.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bndlevh);

            BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
            // One create operation for entity TruckTransaction; the stage and gate come from the
            // request parameters set next.
            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);

            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "ingate");
            req.setParameter(RoadField.GATE_ID.getFieldId(), BUNDLE_GATE_ID);

            BizResponse response = new BizResponse();
            // After the submit, the assert requires that the response holds no message at SEVERE
            // level.
            _roadFacade.submitTransaction(req, response);
            assertFalse("Failed to create RM truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
        }).throwIfError();

        // The checks run in a new session so they read what the submit session stored, not objects
        // held by it.
        sessionForYard1111().invokeRunnable(() -> {

            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            // The primary unit is the active unit for the primary container in the thread's
            // complex.
            Unit primaryUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(primaryCtrId));

            // The primary unit must report itself as bundled after the RE submit.
            assertTrue("Unit has not been bundled", primaryUnit.isUnitBundled().booleanValue());

            //  Check that only 2 ufv records are created - making sure the existing bundle ufv has not been overwritten
            DomainQuery d = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, bundleCtrId))
                    .addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY_ID, ContextHelper.getThreadFacilityId()));
            // Counts facility visits for the bundle unit id at the current facility: the advised
            // visit from setup plus one more, exactly 2. A count of 1 would mean the advised visit
            // was reused or overwritten; 3 or more would mean extra visits were made.
            Serializable[] bundleGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(d);
            assertEquals("Existing ufv is overwritten or more than 2 ufv is created for bundled unit", 2, bundleGkeys.length);

            // Routing and freight kind are copied to the bundle unit, the old bundle ufv stays advised
            Unit bundleUnit = Unit.hydrate(bundleGkey[0]);
            // The old facility visit is reloaded by the key saved in the setup session, not found
            // by query.
            UnitFacilityVisit bundleOldUfv = UnitFacilityVisit.hydrate(bundleUfvGkey[0]);
            // Routing POD1 and freight kind must match the primary unit; the bundle started as
            // IMPORT with FCL, so matching values come from the bundle step.
            assertEquals(primaryUnit.getUnitRouting().getRtgPOD1(), bundleUnit.getUnitRouting().getRtgPOD1());
            assertEquals(primaryUnit.getUnitFreightKind(), bundleUnit.getUnitFreightKind());
            // The original visit must still be S10_ADVISED, so the active visit compared next is
            // the second one counted above.
            assertEquals(UfvTransitStateEnum.S10_ADVISED, bundleOldUfv.getUfvTransitState());
            assertNotNull(primaryUnit.getUnitActiveUfvNowActive());
            assertNotNull(bundleUnit.getActiveUfvNowActiveInAnyUnit());
            // The bundle's active visit, found across any unit, must share the primary's current
            // transit state.
            assertEquals(primaryUnit.getUnitActiveUfvNowActive().getUfvTransitState(), bundleUnit.getActiveUfvNowActiveInAnyUnit().getUfvTransitState());

        }).throwIfError();
    }


    // ---------------------------------------------- Process Truck BareChassis --------------------------------


    public void testBundlesForReceiveBareChsViaProcessTruckWithAppt() throws Exception {

        // Chassis counterpart of the container appointment test: ids come from getChsId, units are
        // found with findActiveChassisUnit, damage data uses the chassis class and the expected
        // subtype is RC.
        final Long testKey = 18603L;
        final int FOR_TOMORROW = 1;
        final String scannedChsNbr = getChsId(testKey, 1);
        final String scannedBundledChsNbr = getChsId(testKey, 2);
        final String inGateStageId = "ingate";


        // Delete existing appointments corresponding to truck visits and transactions
        clearGateAppointments(testKey);
        // Clear existing trucker transactions
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveChassisUnit(scannedChsNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPayload = findActiveChassisUnit(scannedBundledChsNbr);
        if (unitPayload != null) {
            unitPayload.purge();
        }
        endHibernate();
        // -----------------------------  Create Truck Appointment ------------------------------
        final Date dateWithTime = getDate(FOR_TOMORROW, 9, 0, 0, 0).getTime(); // 9:00:00
        final Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 0, 0).getTime(); // 9:30:00
        final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        final String apptTime = apptDateWithTimeStr.substring(11);

        // The appointment message takes the chassis placeholder %gapptChsNbr% instead of the
        // container one.
        String createAppointment = getMessageXml(testKey, "create-appointment").replace("%gapptChsNbr%", scannedChsNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");


        // Damage type and component are created for EquipClassEnum.CHASSIS, again with the key
        // text as both id and description.
        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testKey.toString(), testKey.toString(), EquipClassEnum.CHASSIS);
        EqComponent eqComp = EqComponent.findOrCreateEqComponent(testKey.toString(), testKey.toString(), EquipClassEnum.CHASSIS);
        String eqDamageTypeStr = dmgType.getEqdmgtypId();
        String eqDamageCompStr = eqComp.getEqcmpId();

        // Exclude the yard planning and placement tasks for RC at ingate
        excludeTranTask(TranSubTypeEnum.RC, inGateStageId, "PlanUnitIntoYard");
        // RC gets the same two yard tasks excluded at ingate as RM does in the container receive
        // tests.
        excludeTranTask(TranSubTypeEnum.RC, inGateStageId, "PlaceUnitIntoYard");

        // End 1st hibernate cycle
        endHibernate();

        // ---------------------------------- Process Truck ---------------------------------
        String processTruck = getMessageXml(testKey, "process-truck"). //
                replace("%tvApptNbr%", tvApptNbr.toString()). //
                replace("%scannedChsNbr%", scannedChsNbr). //
                replace("%scannedBundledChsNbr%", scannedBundledChsNbr). //
                replace("%damageTypeId%", eqDamageTypeStr). //
                replace("%damageCompId%", eqDamageCompStr);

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

        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        // The transaction created by process-truck must have subtype RC.
        assertTrue("Receive bare chassis transaction created with Bundle", tran.getTranSubType().equals(TranSubTypeEnum.RC));

        Unit unit = tran.getTranUnit();
        assertTrue("Inbound chassis Unit has been bundled", unit.getUnitHasPayloadEquipment());

        endHibernate();
    }


    public void testBundlesForReceiveBareChsViaProcessTruckWithoutAppt() throws Exception {

        // Chassis version of the two-bundle receive test; unlike the container version, no primary
        // unit is created before process-truck, so the transaction unit checked at the end comes
        // from the process-truck call after the purge.
        final Long testKey = 18604L;
        final String scannedChsNbr = getChsId(testKey, 1);
        final String scannedBundledChsNbr1 = getChsId(testKey, 2);
        final String scannedBundledChsNbr2 = getChsId(testKey, 3);
        final String inGateStageId = "ingate";


        // Delete existing appointments corresponding to truck visits and transactions
        clearGateAppointments(testKey);
        // Clear existing trucker transactions
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveChassisUnit(scannedChsNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPayload1 = findActiveChassisUnit(scannedBundledChsNbr1);
        if (unitPayload1 != null) {
            unitPayload1.purge();
        }
        Unit unitPayload2 = findActiveChassisUnit(scannedBundledChsNbr2);
        if (unitPayload2 != null) {
            unitPayload2.purge();
        }
        endHibernate();

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");

        // The suffixes 1 and 2 give each bundled chassis its own damage type and component, here
        // of the chassis class.
        EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CHASSIS);
        EqComponent eqComp1 = EqComponent.findOrCreateEqComponent(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CHASSIS);
        String eqDamageTypeStr1 = dmgType1.getEqdmgtypId();
        String eqDamageCompStr1 = eqComp1.getEqcmpId();
        EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "2", testKey.toString() + "2", EquipClassEnum.CHASSIS);
        EqComponent eqComp2 = EqComponent.findOrCreateEqComponent(testKey.toString() + "2", testKey.toString() + "2", EquipClassEnum.CHASSIS);
        String eqDamageTypeStr2 = dmgType2.getEqdmgtypId();
        String eqDamageCompStr2 = eqComp2.getEqcmpId();

        // Exclude the yard planning and placement tasks for RC at ingate
        excludeTranTask(TranSubTypeEnum.RC, inGateStageId, "PlanUnitIntoYard");
        excludeTranTask(TranSubTypeEnum.RC, inGateStageId, "PlaceUnitIntoYard");

        // End 1st hibernate cycle
        endHibernate();

        // ---------------------------------- Process Truck ---------------------------------
        String processTruck = getMessageXml(testKey, "process-truck").replace("%scannedChsNbr%", scannedChsNbr). //
                replace("%scannedBundledChsNbr1%", scannedBundledChsNbr1). //
                replace("%damageTypeId1%", eqDamageTypeStr1). //
                replace("%damageCompId1%", eqDamageCompStr1). //
                replace("%scannedBundledChsNbr2%", scannedBundledChsNbr2). //
                replace("%damageTypeId2%", eqDamageTypeStr2). //
                replace("%damageCompId2%", eqDamageCompStr2);

        // The seven chassis placeholders are filled the same way as in the container test, with
        // Chs in place of Ctr in their names.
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

        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive bare chassis transaction created with Bundle", tran.getTranSubType().equals(TranSubTypeEnum.RC));

        Unit unit = tran.getTranUnit();
        assertTrue("Inbound chassis unit has been bundled", unit.getUnitHasPayloadEquipment());
        endHibernate();
    }

    //  ------------------------------------- Deliver Empty Container with Bundles ------------------------------------------------

    public void testBundlesForDeliverEmptyCtrViaProcessTruckWithAppt() throws Exception {

        // Delivery case: both containers are created as yard units before the truck arrives. The
        // DM is created at ingate from the appointment, and the container is placed on the truck
        // at the yard. The bundle is added only at outgate inspection, which is why the stages are
        // stepped through in order.
        final Long testKey = 18605L;
        final int FOR_TOMORROW = 1;
        final String scannedCtrNbr = getCtrId(testKey, 1);
        final String scannedBundledCtrNbr = getCtrId(testKey, 2);
        final String inGateStageId = "ingate";


        // Delete existing appointments corresponding to truck visits and transactions
        clearGateAppointments(testKey);
        // Clear existing trucker transactions
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveUnit(scannedCtrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPayload = findActiveUnit(scannedBundledCtrNbr);
        if (unitPayload != null) {
            unitPayload.purge();
        }
        endHibernate();

        // -----------------------------  Create Truck Appointment ------------------------------
        final Date dateWithTime = getDate(FOR_TOMORROW, 9, 0, 0, 0).getTime(); // 9:00:00
        final Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 0, 0).getTime(); // 9:30:00
        final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        final String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment").replace("%gapptCtrNbr%", scannedCtrNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));
        assertNotNull(tvApptNbr);

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testKey.toString(), testKey.toString(), EquipClassEnum.CONTAINER);
        EqComponent eqComp = EqComponent.findOrCreateEqComponent(testKey.toString(), testKey.toString(), EquipClassEnum.CONTAINER);
        String eqDamageTypeStr = dmgType.getEqdmgtypId();
        String eqDamageCompStr = eqComp.getEqcmpId();

        // Configure task attributes for the DM transaction and create equipment.
        excludeTranTask(TranSubTypeEnum.DM, inGateStageId, "SelectEmptyContainer");

        //  Create the primary container inside the yard before processing the truck
        Container ctr1 = findOrCreateTestContainer(scannedCtrNbr, "2200");
        // Primary and bundle units are created yard-born at CTR_YARD_POS1, the same position, then
        // set to STORAGE and empty, all before the ingate process-truck.
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr1, CTR_YARD_POS1, null);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);

        // Equipment to be bundled
        Container ctr2 = findOrCreateTestContainer(scannedBundledCtrNbr, "2200");
        // The bundle container shares CTR_YARD_POS1 with the primary and gets the same category
        // and freight kind.
        UnitFacilityVisit ufvBnd = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr2, CTR_YARD_POS1, null);
        Unit unit2 = ufvBnd.getUfvUnit();
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.updateFreightKind(FreightKindEnum.MTY);
        endHibernate();

        // -------------------------- Process Truck @ ingate --------------------------
        String processTruckAtIngate = getMessageXml(testKey, "process-truck@ingate").replace("%tvApptNbr%", tvApptNbr.toString());

        // This first process-truck carries only the truck visit appointment number; no bundle is
        // sent at ingate.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngate);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        // ---------------------------------------------------------------
        // Find the truck visit so we can later verify it stage has advanced upon completion of the DM transaction

        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        // The visit key is read from this process-truck response and used after the yard stage to
        // reload the visit.
        String tvGkey = eTruckVisit.getAttribute("tv-key").getValue();

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        // The subtype must be DM before the yard steps start.
        assertTrue("Deliver empty transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.DM));
        endHibernate();

        // ------------------------------ Place the container on the truck at the yard -----------
        startHibernateWithUser(getUserContext());
        // PlaceUnitOnTruck is added to DM at the yard stage with ON_SUBMIT timing after the ingate
        // step, before the yard submit that follows.
        includeTranTask(TranSubTypeEnum.DM, "yard", "PlaceUnitOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        // ---------------------------------
        String submitTransactionYard = getMessageXml(testKey, "submit-transaction@yard").replace("%tranGkey%", tranGkey);
        // The yard submit names the transaction by its key through %tranGkey%.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYard);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);

        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // ---------------------------------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        // stage-done at the yard is sent without checking its response; the reload below checks
        // the outcome.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        // ----------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, Long.valueOf(tvGkey));
        // After the yard stage both the visit and the transaction must be OK with next stage
        // outgate_insp; only then is the outgate process-truck sent.
        assertTrue("Truck Visit status OK", tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.OK));
        assertTrue("Truck Visit stage advanced to outgate inspection", tvdtls.getTvdtlsNextStageId().equals("outgate_insp"));

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Transaction status OK", tran.getTranStatus().equals(TranStatusEnum.OK));
        assertTrue("Transaction stage advanced to outgate_insp", tran.getTranNextStageId().equals("outgate_insp"));
        endHibernate();

        // -----------------------------------
        String processTruck = getMessageXml(testKey, "process-truck@outgate_insp"). //
                replace("%scannedCtrNbr%", scannedCtrNbr). //
                replace("%scannedBundledCtrNbr%", scannedBundledCtrNbr). //
                replace("%damageTypeId%", eqDamageTypeStr). //
                replace("%damageCompId%", eqDamageCompStr);

        // The outgate inspection message carries the primary and bundled numbers with the damage
        // data, so the bundle is attached at this stage.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());
        eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        // tranGkey is overwritten with the key from this response, and the transaction is reloaded
        // from it below.
        tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));

        Unit unit = tran.getTranUnit();
        // Payload equipment on the delivered unit shows that the bundle was added at outgate
        // inspection.
        assertTrue("Outbound container unit has been bundled", unit.getUnitHasPayloadEquipment());

        endHibernate();
    }


    public void testBundlesForDeliverEmptyCtrViaProcessTruckWithoutAppt() throws Exception {

        // Delivery without appointments: the DM is created by submit-transaction at ingate with
        // only the primary number, and stage-done at ingate moves the visit to yard before the
        // same yard steps as the appointment variant.
        final Long testKey = 18606L;
        final String scannedCtrNbr = getCtrId(testKey, 1);
        final String scannedBundledCtrNbr = getCtrId(testKey, 2);
        final String inGateStageId = "ingate";


        // Delete existing appointments corresponding to truck visits and transactions
        clearGateAppointments(testKey);
        // Clear existing trucker transactions
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveUnit(scannedCtrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPayload = findActiveUnit(scannedBundledCtrNbr);
        if (unitPayload != null) {
            unitPayload.purge();
        }
        endHibernate();


        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());

        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        Element eTruckVisit = eCreateTruckVisitResponse.getChild("truck-visit");
        // The visit key comes from the create-truck-visit response, since there is no
        // process-truck at ingate in this variant.
        String tvGkey = eTruckVisit.getAttribute("tv-key").getValue();

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        // Create the containers before submitting the transaction
        Container ctr1 = findOrCreateTestContainer(scannedCtrNbr, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr1, CTR_YARD_POS1, null);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);

        // Equipment to be bundled
        Container ctr2 = findOrCreateTestContainer(scannedBundledCtrNbr, "2200");
        UnitFacilityVisit ufvBnd = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr2, CTR_YARD_POS1, null);
        Unit unit2 = ufvBnd.getUfvUnit();
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.updateFreightKind(FreightKindEnum.MTY);
        // SelectEmptyContainer is excluded for DM at ingate after the units exist and before the
        // session closes, ahead of the ingate submit.
        excludeTranTask(TranSubTypeEnum.DM, inGateStageId, "SelectEmptyContainer");
        endHibernate();


        // --------------------------- Create DM transaction ---------------------------
        String submitTransactionIngate = getMessageXml(testKey, "submit-transaction@ingate").replace("%scannedCtrNbr%", scannedCtrNbr);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionIngate);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);

        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Deliver empty transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.DM));
        endHibernate();

        // ----------------------------------------------------------------------
        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        // stage-done at ingate; its response is not checked, the reload below is.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        // ----------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, Long.valueOf(tvGkey));

        assertTrue("Truck Visit status OK", tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.OK));
        // After ingate, both the visit and the transaction must show yard as next stage.
        assertTrue("Truck Visit stage advanced to yard", tvdtls.getTvdtlsNextStageId().equals("yard"));

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Transaction status OK", tran.getTranStatus().equals(TranStatusEnum.OK));
        assertTrue("Transaction stage advanced to yard", tran.getTranNextStageId().equals("yard"));
        endHibernate();


        // ------------------------------ Place the container on the truck at the yard -----------
        startHibernateWithUser(getUserContext());
        includeTranTask(TranSubTypeEnum.DM, "yard", "PlaceUnitOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        // ---------------------------------
        String submitTransactionYard = getMessageXml(testKey, "submit-transaction@yard").replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYard);
        assertEquals("gate-response", eGateResponse.getName());
        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // ---------------------------------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        // ----------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, Long.valueOf(tvGkey));
        assertTrue("Truck Visit status OK", tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.OK));
        assertTrue("Truck Visit stage advanced to outgate inspection", tvdtls.getTvdtlsNextStageId().equals("outgate_insp"));
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Transaction status OK", tran.getTranStatus().equals(TranStatusEnum.OK));
        assertTrue("Transaction stage advanced to outgate_insp", tran.getTranNextStageId().equals("outgate_insp"));
        endHibernate();


        // -----------------------------------
        startHibernateWithUser(getUserContext());
        // Create equip types, equip damage types and equip components for the process-truck message
        EquipType.findOrCreateEquipType("2200");
        // Damage data is made only now, just before the outgate process-truck that uses it.
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testKey.toString(), testKey.toString(), EquipClassEnum.CONTAINER);
        EqComponent eqComp = EqComponent.findOrCreateEqComponent(testKey.toString(), testKey.toString(), EquipClassEnum.CONTAINER);
        String eqDamageTypeStr = dmgType.getEqdmgtypId();
        String eqDamageCompStr = eqComp.getEqcmpId();
        endHibernate();

        // The message is named process-truck rather than process-truck@outgate_insp as in the
        // appointment variant; the four placeholders are the same.
        String processTruck = getMessageXml(testKey, "process-truck").replace("%scannedCtrNbr%", scannedCtrNbr). //
                replace("%scannedBundledCtrNbr%", scannedBundledCtrNbr). //
                replace("%damageTypeId%", eqDamageTypeStr). //
                replace("%damageCompId%", eqDamageCompStr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        Unit unit = tran.getTranUnit();
        assertTrue("Outbound container unit has been bundled", unit.getUnitHasPayloadEquipment());

        endHibernate();
    }


    // ---------------------------------- Process Truck BareChassis --------------------------------
    public void testBundlesForDeliverBareChsViaProcessTruckWithAppt() throws Exception {

        // Chassis delivery with appointment, the chassis form of the DM flow: subtype DC, chassis
        // type C20, yard position CHS_YARD_POS1 and the PlaceBareChassisOnTruck yard task.
        final Long testKey = 18607L;
        final int FOR_TOMORROW = 1;
        final String scannedChsNbr = getChsId(testKey, 1);
        final String scannedBundledChsNbr = getChsId(testKey, 2);
        final String inGateStageId = "ingate";

        // Delete existing appointments corresponding to truck visits and transactions
        clearGateAppointments(testKey);
        // Clear existing trucker transactions
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveChassisUnit(scannedChsNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPayload = findActiveChassisUnit(scannedBundledChsNbr);
        if (unitPayload != null) {
            unitPayload.purge();
        }
        endHibernate();

        // -----------------------------  Create Truck Appointment ------------------------------
        final Date dateWithTime = getDate(FOR_TOMORROW, 9, 0, 0, 0).getTime(); // 9:00:00
        final Date apptDateWithTime = getDate(FOR_TOMORROW, 9, 30, 0, 0).getTime(); // 9:30:00
        final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        final String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment = getMessageXml(testKey, "create-appointment").replace("%gapptChsNbr%", scannedChsNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%gateApptNbr%", apptNbr.toString());
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(createTruckVisitAppointment, dateWithTime, apptTime));

        assertNotNull(tvApptNbr);

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");

        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testKey.toString(), testKey.toString(), EquipClassEnum.CHASSIS);
        EqComponent eqComp = EqComponent.findOrCreateEqComponent(testKey.toString(), testKey.toString(), EquipClassEnum.CHASSIS);
        String eqDamageTypeStr = dmgType.getEqdmgtypId();
        String eqDamageCompStr = eqComp.getEqcmpId();

        // Configure task attributes for the DC transaction and create equipment.
        excludeTranTask(TranSubTypeEnum.DC, inGateStageId, "SelectBareChassis");

        //  Create the primary chassis inside the yard before processing the truck
        Chassis chs1 = findOrCreateTestChassis(scannedChsNbr, "C20");
        // Both chassis are yard-born at CHS_YARD_POS1, apart from the container position, and set
        // to STORAGE and empty.
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs1, CHS_YARD_POS1, null);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);
        // Equipment to be bundled
        Chassis chs2 = findOrCreateTestChassis(scannedBundledChsNbr, "C20");
        UnitFacilityVisit ufvBnd = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs2, CHS_YARD_POS1, null);
        Unit unit2 = ufvBnd.getUfvUnit();
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.updateFreightKind(FreightKindEnum.MTY);
        endHibernate();


        // -------------------------- Process Truck @ ingate --------------------------
        String processTruckAtIngate = getMessageXml(testKey, "process-truck@ingate").replace("%tvApptNbr%", tvApptNbr.toString());

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngate);
        assertEquals("gate-response", eGateResponse.getName());

        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        // ---------------------------------------------------------------
        // Find the truck visit so we can later verify it stage has advanced upon completion of the DC transaction
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        String tvGkey = eTruckVisit.getAttribute("tv-key").getValue();

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Deliver bare chassis transaction created.", tran.getTranSubType().equals(TranSubTypeEnum.DC));
        endHibernate();


        // ------------------------------ Place the chassis on the truck at the yard -----------
        startHibernateWithUser(getUserContext());
        // The yard task for DC is PlaceBareChassisOnTruck, added with ON_SUBMIT timing like the
        // container yard task.
        includeTranTask(TranSubTypeEnum.DC, "yard", "PlaceBareChassisOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        // ---------------------------------
        String submitTransactionYard = getMessageXml(testKey, "submit-transaction@yard").replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYard);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);

        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // ---------------------------------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        // ----------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, Long.valueOf(tvGkey));
        assertTrue("Truck Visit status OK", tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.OK));
        assertTrue("Truck Visit stage advanced to outgate inspection", tvdtls.getTvdtlsNextStageId().equals("outgate_insp"));

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));

        assertTrue("Transaction status OK", tran.getTranStatus().equals(TranStatusEnum.OK));
        assertTrue("Transaction stage advanced to outgate_insp", tran.getTranNextStageId().equals("outgate_insp"));
        endHibernate();

        // -----------------------------------
        String processTruck = getMessageXml(testKey, "process-truck@outgate_insp"). //
                replace("%scannedChsNbr%", scannedChsNbr). //
                replace("%scannedBundledChsNbr%", scannedBundledChsNbr). //
                replace("%damageTypeId%", eqDamageTypeStr). //
                replace("%damageCompId%", eqDamageCompStr);

        // The outgate inspection message fills the chassis placeholders and the chassis-class
        // damage ids.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());
        eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));

        Unit unit = tran.getTranUnit();
        assertTrue("Outbound chassis unit has been bundled", unit.getUnitHasPayloadEquipment());

        endHibernate();
    }

    // ---------------------------------- Process Truck BareChassis --------------------------------
    public void testBundlesForDeliverBareChsViaProcessTruckWithoutAppt() throws Exception {

        // Chassis delivery without appointment, following the container delivery test step for
        // step with DC and chassis helpers.
        final Long testKey = 18608L;
        final String scannedChsNbr = getCtrId(testKey, 1);
        final String scannedBundledChsNbr = getCtrId(testKey, 2);
        final String inGateStageId = "ingate";

        // Delete existing appointments corresponding to truck visits and transactions
        clearGateAppointments(testKey);
        // Clear existing trucker transactions
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveChassisUnit(scannedChsNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPayload = findActiveChassisUnit(scannedBundledChsNbr);
        if (unitPayload != null) {
            unitPayload.purge();
        }
        endHibernate();

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);
        Element eTruckVisit = eCreateTruckVisitResponse.getChild("truck-visit");
        String tvGkey = eTruckVisit.getAttribute("tv-key").getValue();


        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        //  Create the chassis before submitting the transaction
        Chassis chs1 = findOrCreateTestChassis(scannedChsNbr, "C20");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // The yard position is the literal B221G.1, the same text as CTR_YARD_POS1, used for both
        // chassis.
        UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs1, "B221G.1", null);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);
        //  Equipment to be bundled
        Chassis chs2 = findOrCreateTestChassis(scannedBundledChsNbr, "C20");
        UnitFacilityVisit ufvBnd = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs2, "B221G.1", null);
        Unit unit2 = ufvBnd.getUfvUnit();
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.updateFreightKind(FreightKindEnum.MTY);
        // Configure task attributes for the DC transaction.
        excludeTranTask(TranSubTypeEnum.DC, inGateStageId, "SelectBareChassis");
        endHibernate();

        // --------------------------- Create DC transaction ---------------------------
        String submitTransactionIngate = getMessageXml(testKey, "submit-transaction@ingate").replace("%scannedChsNbr%", scannedChsNbr);
        // submit-transaction at ingate fills only %scannedChsNbr%; no bundle goes in this message.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionIngate);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Deliver bare chassis transaction created", tran.getTranSubType().equals(TranSubTypeEnum.DC));
        endHibernate();

        // ----------------------------------------------------------------------
        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        // stage-done at ingate moves the visit on; the outcome is checked by reloading in the next
        // session.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        // ----------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, Long.valueOf(tvGkey));
        assertTrue("Truck Visit status OK", tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.OK));
        assertTrue("Truck Visit stage advanced to yard", tvdtls.getTvdtlsNextStageId().equals("yard"));
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Transaction status OK", tran.getTranStatus().equals(TranStatusEnum.OK));
        assertTrue("Transaction stage advanced to yard", tran.getTranNextStageId().equals("yard"));
        endHibernate();


        // ------------------------------ Place the chassis on the truck at the yard -----------
        startHibernateWithUser(getUserContext());
        includeTranTask(TranSubTypeEnum.DC, "yard", "PlaceBareChassisOnTruck", null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        // ---------------------------------
        String submitTransactionYard = getMessageXml(testKey, "submit-transaction@yard").replace("%tranGkey%", tranGkey);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYard);
        assertEquals("gate-response", eGateResponse.getName());
        eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        // ---------------------------------
        String stageDoneYard = getMessageXml(testKey, "stage-done@yard");
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneYard);

        // ----------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, Long.valueOf(tvGkey));
        assertTrue("Truck Visit status OK", tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.OK));
        assertTrue("Truck Visit stage advanced to outgate inspection", tvdtls.getTvdtlsNextStageId().equals("outgate_insp"));
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Transaction status OK", tran.getTranStatus().equals(TranStatusEnum.OK));
        assertTrue("Transaction stage advanced to outgate_insp", tran.getTranNextStageId().equals("outgate_insp") );
        endHibernate();

        //-----------------------------------------------------------------
        startHibernateWithUser(getUserContext());
        // Create equip types, equip damage types and equip components for the process-truck message
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        // Chassis-class damage type and component are created only before the final process-truck.
        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testKey.toString(), testKey.toString(), EquipClassEnum.CHASSIS);
        EqComponent eqComp = EqComponent.findOrCreateEqComponent(testKey.toString(), testKey.toString(), EquipClassEnum.CHASSIS);
        String eqDamageTypeStr = dmgType.getEqdmgtypId();
        String eqDamageCompStr = eqComp.getEqcmpId();
        endHibernate();

        String processTruck = getMessageXml(testKey, "process-truck"). //
                replace("%scannedChsNbr%", scannedChsNbr). //
                replace("%scannedBundledChsNbr%", scannedBundledChsNbr). //
                replace("%damageTypeId%", eqDamageTypeStr). //
                replace("%damageCompId%", eqDamageCompStr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        Unit unit = tran.getTranUnit();
        assertTrue("Outbound chassis unit has been bundled", unit.getUnitHasPayloadEquipment());
        endHibernate();
    }

    // ---------------------------------- Inbound empty container with bundles via process-truck at ingate inspection
    public void testBundlesForReceiveEmptyCtrViaProcessTruckWithoutApptAtIngateInsp() throws Exception {

        // Two-step receive: the RM is first submitted at ingate without bundles and checked to
        // have no payload; after stage-done, process-truck at ingate_insp adds two bundles to the
        // same container.
        final Long testKey = 18609L;
        final String scannedCtrNbr = getCtrId(testKey, 1);
        final String scannedBundledCtrNbr1 = getCtrId(testKey, 2);
        final String scannedBundledCtrNbr2 = getCtrId(testKey, 3);
        final String inGateStageId = "ingate";


        // Clear existing gate-appointments + trucker transactions
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveUnit(scannedCtrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPayload1 = findActiveUnit(scannedBundledCtrNbr1);
        if (unitPayload1 != null) {
            unitPayload1.purge();
        }
        Unit unitPayload2 = findActiveUnit(scannedBundledCtrNbr2);
        if (unitPayload2 != null) {
            unitPayload2.purge();
        }
        endHibernate();

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");

        EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CONTAINER);
        EqComponent eqComp1 = EqComponent.findOrCreateEqComponent(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CONTAINER);
        String eqDamageTypeStr1 = dmgType1.getEqdmgtypId();
        String eqDamageCompStr1 = eqComp1.getEqcmpId();

        EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "2", testKey.toString() + "2", EquipClassEnum.CONTAINER);
        EqComponent eqComp2 = EqComponent.findOrCreateEqComponent(testKey.toString() + "2", testKey.toString() + "2", EquipClassEnum.CONTAINER);
        String eqDamageTypeStr2 = dmgType2.getEqdmgtypId();
        String eqDamageCompStr2 = eqComp2.getEqcmpId();

        // Exclude the yard planning and placement tasks for RM at ingate
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlanUnitIntoYard");
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlaceUnitIntoYard");

        // Create the primary container unit
        Container ctr1 = findOrCreateTestContainer(scannedCtrNbr, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
        // The primary unit is created ahead of the submit, as in the other no-appointment receive
        // test.
        UnitFacilityVisit ufv1 = umgr.createContainerizedUnit(
                ProcessTruckWithBundlesSaTestSuite.class.getSimpleName() + ".testBundlesForReceiveEmptyCtrWithProcessTruckWithoutAppt",
                ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr1, "", "", mol);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);
        endHibernate();

        //------------------------------Create RM transaction---------------------------------------

        String submitTransactionIngate = getMessageXml(testKey, "submit-transaction@ingate").replace("%scannedCtrNbr%", scannedCtrNbr);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionIngate);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive  empty transaction created", tran.getTranSubType().equals(TranSubTypeEnum.RM));
        Unit unit = tran.getTranUnit();
        // This false check shows no bundle exists before inspection, so the final true check can
        // only come from the ingate_insp step.
        assertFalse("Inbound container unit has been bundled", unit.getUnitHasPayloadEquipment());


        endHibernate();
        // ----------------------------------------------------------------------
        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        // Advances the visit past ingate; the response is not checked.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        //  ----------------------------- Process Truck at Inspection Task ------------------------------
        String processTruck = getMessageXml(testKey, "process-truck@ingate_insp"). //
                replace("%scannedCtrNbr%", scannedCtrNbr). //
                replace("%scannedBundledCtrNbr1%", scannedBundledCtrNbr1). //
                replace("%damageTypeId1%", eqDamageTypeStr1). //
                replace("%damageCompId1%", eqDamageCompStr1). //
                replace("%scannedBundledCtrNbr2%", scannedBundledCtrNbr2). //
                replace("%damageTypeId2%", eqDamageTypeStr2). //
                replace("%damageCompId2%", eqDamageCompStr2);

        // process-truck@ingate_insp carries both bundles and their damage data.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));

        unit = tran.getTranUnit();
        assertTrue("Inbound container unit has been bundled", unit.getUnitHasPayloadEquipment());
        endHibernate();

    }

    // Same as above but using bundle option in inspection task instead of process-truck
    public void testBundlesForReceiveEmptyCtrViaProcessTruckWithTranInBundleAtIngateInsp() throws Exception {

        // Two primary containers each get an RM at ingate; an inspection record then bundles the
        // second onto the first, and process-truck at ingate_insp is expected to leave one active
        // transaction with a bundled unit.
        final Long testKey = 18610L;
        final String scannedCtrNbr1 = getCtrId(testKey, 1);
        final String scannedCtrNbr2 = getCtrId(testKey, 2);
        final String inGateStageId = "ingate";


        // Clear existing gate-appointments + trucker transactions
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary1 = findActiveUnit(scannedCtrNbr1);
        if (unitPrimary1 != null) {
            unitPrimary1.purge();
        }
        Unit unitPrimary2 = findActiveUnit(scannedCtrNbr2);
        if (unitPrimary2 != null) {
            unitPrimary2.purge();
        }
        endHibernate();

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");

        // Exclude the yard planning and placement tasks for RM at ingate
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlanUnitIntoYard");
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlaceUnitIntoYard");

        // -----------------create two primary containers -----------------------------------------

        Container ctr1 = findOrCreateTestContainer(scannedCtrNbr1, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
        UnitFacilityVisit ufv1 = umgr.createContainerizedUnit(
                ProcessTruckWithBundlesSaTestSuite.class.getSimpleName() + ".testBundlesForReceiveEmptyCtrWithProcessTruckWithoutAppt",
                ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr1, "", "", mol);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);


        Container ctr2 = findOrCreateTestContainer(scannedCtrNbr2, "2200");
        UnitFacilityVisit ufv2 = umgr.createContainerizedUnit(
                ProcessTruckWithBundlesSaTestSuite.class.getSimpleName() + ".testBundlesForReceiveEmptyCtrWithProcessTruckWithoutAppt",
                ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr2, "", "", mol);
        Unit unit2 = ufv2.getUfvUnit();
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.updateFreightKind(FreightKindEnum.MTY);

        endHibernate();

        //------------------------------ Create RM transactions for both containers ---------------------------------------
        String processTruckAtIngate = getMessageXml(testKey, "process-truck@ingate").replace("%scannedCtrNbr1%", scannedCtrNbr1).replace("%scannedCtrNbr2%",
                scannedCtrNbr2);

        // One process-truck message carries both primary numbers, giving two transactions.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngate);
        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        // Verify two tran are completed properly
        List<Element> truckTransactions = eTruckTransactions.getChildren();
        // truck-transactions must hold exactly two children, read in list order as the first and
        // second transaction.
        assertTrue("Two Active RM transactions", truckTransactions.size() == 2);
        Element eTruckTransaction1 = truckTransactions.get(0);
        assertNotNull("truck-transaction 1", eTruckTransaction1);
        String tranStatus1 = eTruckTransaction1.getAttribute("status").getValue();
        assertEquals("OK", tranStatus1);
        String tranGkey1 = eTruckTransaction1.getAttribute("tran-key").getValue();

        Element eTruckTransaction2 = truckTransactions.get(1);
        assertNotNull("truck-transaction 2", eTruckTransaction2);
        String tranStatus2 = eTruckTransaction2.getAttribute("status").getValue();
        assertEquals("OK", tranStatus2);
        String tranGkey2 = eTruckTransaction2.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey1));
        assertTrue("Receive empty transaction created", tran1.getTranSubType().equals(TranSubTypeEnum.RM));
        TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey2));
        assertTrue("Receive empty transaction created", tran2.getTranSubType().equals(TranSubTypeEnum.RM));


        // -------------------------------------- Set inspection parameters   ----------------------------------------------------------------------
        endHibernate();
        startHibernateWithUser(getUserContext());

        // Finds or creates the latest inspection for the first container; the null and 0L
        // arguments are passed as they stand.
        RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(scannedCtrNbr1, null, 0L);
        // Seal number 1 is the key followed by 1, for example 186101, and the position on the
        // truck is 1.
        inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, testKey + "1");
        inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);

        // Bundle the second container onto the first
        final Map<String, ValueHolder[]> bundles = new HashMap<String, ValueHolder[]>();
        // The map key is the number to bundle; its value is null, so no ValueHolder array goes
        // with the bundled container.
        bundles.put(scannedCtrNbr2, null);
        // Sets INSP_BUNDLES on the first container's inspection; the process-truck below then
        // names only that container.
        inspection.setFieldValue(RoadField.INSP_BUNDLES, bundles);
        endHibernate();

        // --------------------------------------------- Process Truck @ ingate_insp ------------------------------------------------------------------------

        String processTruckAtIngateInsp = getMessageXml(testKey, "process-truck@ingate_insp").replace("%scannedCtrNbr1%", scannedCtrNbr1);

        // Only the first container number goes into this message; the bundle comes from the
        // inspection set above.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngateInsp);

        assertEquals("gate-response", eGateResponse.getName());
        eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        truckTransactions = eTruckTransactions.getChildren();
        // Exactly one transaction must remain listed after inspection.
        assertTrue("Only one Active transaction. The other one cancelled", truckTransactions.size() == 1);

        Element eTruckTransaction = truckTransactions.get(0);
        assertNotNull("truck-transaction", eTruckTransaction);

        String tranStatus = eTruckTransaction.getAttribute("status").getValue();

        Element eContainer = eTruckTransaction.getChild("container");
        String eqId = eContainer.getAttribute("eqid").getValue();

        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        Unit tranUnit = tran.getTranUnit();
        assertTrue("Inbound Container Unit is bundled", tranUnit.getUnitHasPayloadEquipment());
        endHibernate();
    }


    // Preadvised bundle equipment that is also in the scanned bundle list stays bundled at ingate inspection
    public void testBundlesForReceivePreadvisedEmptyCtrWithBundlesViaPTPreadviedBndlInScanListDetachParamFalse() throws Exception {

        // Three numbers: 1 is the primary, 2 a preadvised bundle attached before the truck
        // arrives, 3 a bundle first seen at inspection.
        final Long testKey = 18611L;
        final String scannedCtrNbr = getCtrId(testKey, 1);  //  primary
        final String preadvisedBundledCtrNbr = getCtrId(testKey, 2);
        final String scannedBundledCtrNbr = getCtrId(testKey, 3);   //  scanned bundle
        final String inGateStageId = "ingate";

        // Clear existing gate-appointments + trucker transactions
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveUnit(scannedCtrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPreadvisedPayload = findActiveUnit(preadvisedBundledCtrNbr);
        if (unitPreadvisedPayload != null) {
            unitPreadvisedPayload.purge();
        }
        Unit unitScannedPayload = findActiveUnit(scannedBundledCtrNbr);
        if (unitScannedPayload != null) {
            unitScannedPayload.purge();
        }
        endHibernate();

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");
        // Two damage sets, suffixed 1 and 2, go with the preadvised and the scanned bundle in the
        // inspection message.
        EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CONTAINER);
        EqComponent eqComp1 = EqComponent.findOrCreateEqComponent(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CONTAINER);
        String eqDamageTypeStr1 = dmgType1.getEqdmgtypId();
        String eqDamageCompStr1 = eqComp1.getEqcmpId();
        EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "2", testKey.toString() + "2", EquipClassEnum.CONTAINER);
        EqComponent eqComp2 = EqComponent.findOrCreateEqComponent(testKey.toString() + "2", testKey.toString() + "2", EquipClassEnum.CONTAINER);
        String eqDamageTypeStr2 = dmgType2.getEqdmgtypId();
        String eqDamageCompStr2 = eqComp2.getEqcmpId();
        // Exclude the yard planning and placement tasks for RM at ingate
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlanUnitIntoYard");
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlaceUnitIntoYard");
        // Create the primary container unit
        Container ctr1 = findOrCreateTestContainer(scannedCtrNbr, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
        UnitFacilityVisit ufv1 = umgr.createContainerizedUnit(
                ProcessTruckWithBundlesSaTestSuite.class.getSimpleName() + ".testBundlesForReceivePreadvisedEmptyCtrWithBundlesViaProcessTruckWithoutAppt",
                ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr1, "", "", mol);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);
        // Create the preadvised bundled container unit
        Container ctr2 = findOrCreateTestContainer(preadvisedBundledCtrNbr, "2200");
        mol = LineOperator.findOrCreateLineOperator("MOL");
        UnitFacilityVisit ufv2 = umgr.createContainerizedUnit(
                ProcessTruckWithBundlesSaTestSuite.class.getSimpleName() + ".testBundlesForReceivePreadvisedEmptyCtrWithBundlesViaProcessTruckWithoutAppt",
                ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr2, "", "", mol);
        Unit unit2 = ufv2.getUfvUnit();
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.updateFreightKind(FreightKindEnum.MTY);
        // The preadvised container's primary equipment is taken from its unit so it can hang on
        // the primary unit before submit-transaction is sent.
        Equipment preadvisedBundledEq = unit2.getPrimaryEq();
        GateTaskHelper.attachEquipmentToUnit(unit1, preadvisedBundledEq, EqUnitRoleEnum.PAYLOAD);  // attach the preadvised equipment as payload
        endHibernate();

        //------------------------------ submit-transaction and check the response ---------------------------------------
        String submitTransactionAtIngate = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%scannedCtrNbr%", scannedCtrNbr)
                .replace("%preadvisedBundledCtrNbr%", preadvisedBundledCtrNbr);

        // submit-transaction at ingate names both the primary and the preadvised bundle.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtIngate);
        assertEquals("gate-response", eGateResponse.getName());

        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);

        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);

        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        // stage-done's response is not kept.
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        // ---------------------------------- process-truck at ingate inspection and check the bundles ----------------
        String processTruckAtIngateInsp = getMessageXml(testKey, "process-truck@ingate_insp")
                .replace("%scannedCtrNbr%", scannedCtrNbr)
                .replace("%scannedBundledCtrNbr1%", preadvisedBundledCtrNbr).replace("%damageTypeId1%", eqDamageTypeStr1).replace("%damageCompId1%", eqDamageCompStr1)
                .replace("%scannedBundledCtrNbr2%", scannedBundledCtrNbr).replace("%damageTypeId2%", eqDamageTypeStr2).replace("%damageCompId2%", eqDamageCompStr2);


        // At inspection the preadvised container is sent again as bundle 1 and the new container
        // as bundle 2, so both are in the scanned list.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngateInsp);

        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive empty transaction created with Bundle", tran.getTranSubType().equals(TranSubTypeEnum.RM));

        Unit unit = tran.getTranUnit();
        // Both must be active payloads of the unit; isEquipmentBundled skips entries that were
        // detached.
        assertTrue("Preadvised equipment has been bundled", isEquipmentBundled(unit, preadvisedBundledCtrNbr));
        assertTrue("Scanned equipment has been bundled", isEquipmentBundled(unit, scannedBundledCtrNbr));
        endHibernate();
    }


    // Preadvised bundle equipment that is not in the scanned bundle list is detached at ingate inspection
    public void testBundlesForReceivePreadvisedEmptyCtrWithBundlesViaPTPreadviedBndlNotInScanListDetachParamTrue() throws Exception {

        // Same setup as the preceding test, but the inspection lists only the new container, and
        // AttachBundle runs at ingate_insp with detachRemovedBundles set. The preadvised bundle is
        // then expected off the unit and present as an active unit of its own.
        final Long testKey = 18612L;
        final String scannedCtrNbr = getCtrId(testKey, 1);
        final String preadvisedBundledCtrNbr = getCtrId(testKey, 2);
        final String scannedBundledCtrNbr = getCtrId(testKey, 3);
        final String inGateStageId = "ingate";
        // Each inner array is one name and value pair handed to includeTranTask; here a single
        // pair sets detachRemovedBundles to the text TRUE.
        final String[][] params = { {"detachRemovedBundles", "TRUE"}};

        // Clear existing gate-appointments + trucker transactions
        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        //  Also clean up before creating new (will be reused) units
        Unit unitPrimary = findActiveUnit(scannedCtrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        Unit unitPreadvisedPayload = findActiveUnit(preadvisedBundledCtrNbr);
        if (unitPreadvisedPayload != null) {
            unitPreadvisedPayload.purge();
        }
        Unit unitScannedPayload = findActiveUnit(scannedBundledCtrNbr);
        if (unitScannedPayload != null) {
            unitScannedPayload.purge();
        }
        endHibernate();

        // -----------------------------  Create Truck Visit ------------------------------
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // ---------------------------------------------------------------
        startHibernateWithUser(getUserContext());

        // Create equip types, equip damage types and equip components here
        EquipType.findOrCreateEquipType("2200");
        EquipType.findOrCreateEquipType("C20");
        EquipType.findOrCreateEquipType("C40");

        // Only one damage set is made because only one bundle is sent at inspection.
        EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CONTAINER);
        EqComponent eqComp1 = EqComponent.findOrCreateEqComponent(testKey.toString() + "1", testKey.toString() + "1", EquipClassEnum.CONTAINER);
        String eqDamageTypeStr1 = dmgType1.getEqdmgtypId();
        String eqDamageCompStr1 = eqComp1.getEqcmpId();

        // Exclude the yard planning and placement tasks for RM at ingate
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlanUnitIntoYard");
        excludeTranTask(TranSubTypeEnum.RM, inGateStageId, "PlaceUnitIntoYard");
        // Create the primary container unit
        Container ctr1 = findOrCreateTestContainer(scannedCtrNbr, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
        UnitFacilityVisit ufv1 = umgr.createContainerizedUnit(
                ProcessTruckWithBundlesSaTestSuite.class.getSimpleName() + ".testBundlesForReceivePreadvisedEmptyCtrWithBundlesViaProcessTruckWithoutAppt",
                ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr1, "", "", mol);
        Unit unit1 = ufv1.getUfvUnit();
        unit1.updateCategory(UnitCategoryEnum.STORAGE);
        unit1.updateFreightKind(FreightKindEnum.MTY);
        // Both units are made active here, unlike in the preceding test.
        unit1.makeActive();
        // Create the preadvised bundled container unit; it is left out of the scanned list and should get detached
        Container ctr2 = findOrCreateTestContainer(preadvisedBundledCtrNbr, "2200");
        mol = LineOperator.findOrCreateLineOperator("MOL");
        UnitFacilityVisit ufv2 = umgr.createContainerizedUnit(
                ProcessTruckWithBundlesSaTestSuite.class.getSimpleName() + ".testBundlesForReceivePreadvisedEmptyCtrWithBundlesViaProcessTruckWithoutAppt",
                ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr2, "", "", mol);
        Unit unit2 = ufv2.getUfvUnit();
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.updateFreightKind(FreightKindEnum.MTY);
        unit2.makeActive();
        Equipment preadvisedBundledEq = unit2.getPrimaryEq();
        GateTaskHelper.attachEquipmentToUnit(unit1, preadvisedBundledEq, EqUnitRoleEnum.PAYLOAD);  // attach the preadvised equipment as payload
        endHibernate();

        //------------------------------ submit-transaction and check the response ---------------------------------------
        String submitTransactionAtIngate = getMessageXml(testKey, "submit-transaction@ingate")
                .replace("%scannedCtrNbr%", scannedCtrNbr)
                .replace("%preadvisedBundledCtrNbr%", preadvisedBundledCtrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtIngate);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);

        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);
        // The key from this submit response is the one reloaded at the end; the process-truck
        // response key is not read.
        String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();


        String stageDoneIngate = getMessageXml(testKey, "stage-done@ingate");
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDoneIngate);

        //  Include the attach bundle task with the detach parameter at ingate inspection
        startHibernateWithUser(getUserContext());
        // AttachBundle with the detach parameter is included for RM at ingate_insp after
        // stage-done at ingate and before the inspection process-truck.
        includeTranTask(TranSubTypeEnum.RM, "ingate_insp", "AttachBundle", params, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        //---------------------process-truck at ingate inspection; the preadvised bundle should be detached ----------------
        String processTruckAtIngateInsp = getMessageXml(testKey, "process-truck@ingate_insp")
                .replace("%scannedCtrNbr%", scannedCtrNbr)
                .replace("%scannedBundledCtrNbr1%", scannedBundledCtrNbr).replace("%damageTypeId1%", eqDamageTypeStr1).replace("%damageCompId1%", eqDamageCompStr1);


        // Only the new container is listed as bundle 1; the preadvised one is left out.
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngateInsp);

        assertEquals("gate-response", eGateResponse.getName());
        Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

        eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);

        tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals("OK", tranStatus);


        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
        assertTrue("Receive empty transaction created with Bundle", tran.getTranSubType().equals(TranSubTypeEnum.RM));

        Unit unit = tran.getTranUnit();
        // The preadvised equipment must no longer count as an active payload of the primary, while
        // the scanned one must.
        assertFalse("Preadvised equipment has been bundled", isEquipmentBundled(unit, preadvisedBundledCtrNbr));
        assertTrue("Scanned equipment has been bundled", isEquipmentBundled(unit, scannedBundledCtrNbr));

        // After the detach an active unit must exist for the preadvised number.
        Unit newDetachedUnit = findActiveUnit(preadvisedBundledCtrNbr);
        assertNotNull("New Detached Unit found", newDetachedUnit);

        endHibernate();

    }

    /**
     * Reports whether inEqId is an active payload of inUnit by scanning its unit-equipment set. An
     * entry counts only if its full equipment id equals inEqId exactly, its role is PAYLOAD and it
     * has not been detached. A null set, or no such entry, gives FALSE; the first match returns
     * TRUE. Example: a set whose only entry for inEqId is a detached payload gives FALSE.
     */
    private Boolean isEquipmentBundled(Unit inUnit, String inEqId) {

        // Raw Set and Iterator types are used, so each element is cast to UnitEquipment.
        Set ueSet = inUnit.getUnitUeSet();

        if (ueSet != null) {
            for (Iterator iterator = ueSet.iterator(); iterator.hasNext(); ) {
                UnitEquipment ue = (UnitEquipment) iterator.next();
                // is payload & not detached?
                if (ue.getUeEquipment().getEqIdFull().equals(inEqId) && EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole()) && ue.hasNotBeenDetached()) {
                    // Returns on the first matching entry; later entries are not examined.
                    return Boolean.TRUE;
                }
            }
        }
        // Reached when the set is null or holds no matching entry.
        return Boolean.FALSE;
    }

    // ---------------------------------------------------------------------------

    @Override
    protected String getPrefix() {
        // Returns PREFIX, the PTWB text this suite supplies to the base test case.
        return PREFIX;
    }

    @Override
    protected String getApiMessagesFilename() {
        // Returns API_MESSAGES, the message file name this suite supplies to the base test case.
        return API_MESSAGES;
    }

    @Override
    protected List<String> getExpectedStageIds() {
        return null;
    }

    /**
     * Finds or creates gate BUNDLE-GATE with default stages from the BUNDLE-GATE.xml configuration
     * and stores it in _gate, which setUp's lane creation uses. It then attaches the appointment
     * rule set looked up by RULE_SET_ID.
     */
    @Override
    public void createGate() throws BizViolation {
        LOGGER.info("Create Appointment Stages and Gate");
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(BUNDLE_GATE_ID, BUNDLE_GATE_CONFIGURATION);
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // The rule set is looked up, not created, so it is attached only if it exists at this
        // point.
        _gate.updateGateApptRuleSet(ruleSet);
        assertNotNull(_gate);
    }

    /**
     * Empty override: nothing is configured at this hook; this suite stores its settings in setUp.
     */
    @Override
    protected void configSettings() {
    }

    /**
     * Looks the bundle gate up by id on each call rather than using _gate, then removes the task
     * from the stage for that transaction subtype; the true and false flags are passed as they
     * stand. Every caller here runs it inside an open session.
     */
    private static void excludeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId) {
        Gate gate = Gate.findGateById(BUNDLE_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
    }

    /**
     * Visit-level counterpart of excludeTranTask: takes a task timing and no transaction subtype.
     */
    private static void excludeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming) {
        Gate gate = Gate.findGateById(BUNDLE_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
    }

    /**
     * Adds a transaction task at a stage with optional parameter pairs and a timing. Every call in
     * this class passes ON_SUBMIT; params is null except in the detach test, which passes
     * detachRemovedBundles.
     */
    private static void includeTranTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId, String[][] params,
                                        GateTaskTimingEnum inGateTaskTimingEnum) {
        Gate gate = Gate.findGateById(BUNDLE_GATE_ID, true);
        // Remove the task first so we don't get two tasks
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
        RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, params, inGateTaskTimingEnum);
    }

    /**
     * Visit-level counterpart of includeTranTask, with the same order of exclude first, then
     * include.
     */
    private static void includeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming, String[][] params) {
        Gate gate = Gate.findGateById(BUNDLE_GATE_ID, true);
        // Remove the task first so we don't get two tasks
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
        RoadTestUtils.includeTask(gate, false, inStageId, inTaskId, params, inGateTaskTiming);
    }


    //  ------------------------------------------------------------------------

    private RoadFacade _roadFacade;

    /**
     * Logs the createTruckVisit arguments and the createGate step.
     */
    private static final Logger LOGGER = Logger.getLogger(ProcessTruckWithBundlesSaTestSuite.class);

    /**
     * Message file name returned by getApiMessagesFilename.
     */
    private static final String API_MESSAGES = "ProcessTruckWithBundlesTest-messages.xml";
    private static final String PREFIX = "PTWB";
    /**
     * Rule set id shared by createGate and the quota rule builders; createAppointmentTimeSlots
     * passes the same text as a literal.
     */
    private static final String RULE_SET_ID = "BASEAPPTRULESET";
    /**
     * Container appointment rule id; TVRULE_ID below names the truck visit rule in the same set.
     */
    private static final String RULE_ID = "BASEAPPTRULE1";
    private static final String TVRULE_ID = "TruckVisitApptRule";
    /**
     * Gate id used for the gate, for the INOUT lane in createTruckVisit and for every task change;
     * the stage layout comes from BUNDLE_GATE_CONFIGURATION.
     */
    private static final String BUNDLE_GATE_ID = "BUNDLE-GATE";
    private static final String BUNDLE_GATE_CONFIGURATION = "BUNDLE-GATE.xml";
    private static final String MSC_LINE_ID = "MSC";
    private static final String APP_LINE_ID = "APP";
    private static final String APL_LINE_ID = "APL";
    private static final String TRUCKING_COMPANY_ID = "ACME";

    /**
     * Ids for the scan lane and console built in createLanesAndConsoles; the console's external id
     * is set to SCAN_CONSOLE_1 as well.
     */
    private static final String SCAN_LANE_ID_1 = "IGL1";
    private static final String SCAN_CONSOLE_1 = "SC1";
    /**
     * Exchange area and lane ids created in createLanesAndConsoles.
     */
    private static final String XCH_AREA_ID = "BGXA";
    private static final String XCH_LANE_ID = "BGXL1";
    /**
     * Yard positions for yard-born test units: containers at CTR_YARD_POS1, chassis at
     * CHS_YARD_POS1.
     */
    private static final String CTR_YARD_POS1 = "B221G.1";
    private static final String CTR_YARD_POS2 = "B221G.2";
    private static final String CHS_YARD_POS1 = "C221G.1";


}
