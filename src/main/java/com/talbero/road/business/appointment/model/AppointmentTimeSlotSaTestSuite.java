/*
 * Tests AppointmentTimeSlot in two ways: finding persisted slots by rule, transaction type and
 * day, and validating transaction quotas with and without a Groovy quota rule extension. Fixtures
 * are looked up or created under the fixed IDs declared at the bottom, so reruns reuse the same
 * rows. Each step opens and ends its own Hibernate session, so later steps only see data committed
 * by earlier ones and objects are reloaded by key. tearDown removes the gate's appointment stage,
 * both appointments and the rule set through the same IDs.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.variform.DynaForm;
import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.framework.util.ExtensionUtils;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.api.AbstractGeneralTransactionTypeEnum;
import com.talbero.road.business.appointment.api.AbstractTruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.extension.RoadExtensionTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jetbrains.annotations.NotNull;

/**
 * A test suite for testing AppointmentTimeSlot query SAs.
 */
public class AppointmentTimeSlotSaTestSuite extends BaseArgoTestCase {

    public AppointmentTimeSlotSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds the JUnit 3 suite from every public test method of this class.
     */
    public static Test suite() {
        return new TestSuite(AppointmentTimeSlotSaTestSuite.class);
    }

    /**
     * Uses three sessions in a fixed order. The first detaches the rule set from the gate and
     * collects the appointment stage key. The second deletes both appointments, then the stage.
     * The last deletes the rule set once nothing created here still refers to it.
     */
    protected void tearDown() throws Exception {
        super.tearDown();
        startHibernateAtYard1111();

        Gate gate = Gate.findGateById(GATE_ID);
        Serializable apptStageGkey = null;
        List formGkeys = new ArrayList();
        if (gate != null) {
            // Detaches the rule set from the gate before the rule set itself is deleted in the
            // last session.
            gate.updateGateApptRuleSet(null);
            GateConfiguration gateConfig = gate.getGateConfig();
            if (gateConfig != null) {
                Set allStages = gateConfig.getGateConfigStages();
                GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
                // Only the stage's key is carried past the end of this session, because the stage
                // object is reloaded by key and deleted in the next session.
                allStages.remove(appointmentStage);
                if (appointmentStage != null) {
                    apptStageGkey = appointmentStage.getStageGkey();

                    Set transactions = appointmentStage.getStageTransactions();
                    Iterator iterator = transactions.iterator();
                    while (iterator.hasNext()) {
                        GateStageTranType tranType = (GateStageTranType) iterator.next();
                        DynaForm form = tranType.getBasetypeForm();
                        Serializable formGkey = form.getDformGkey();
                        formGkeys.add(formGkey);
                    }
                }
            }

        }
        endHibernate();

        startHibernateAtYard1111();
        GateAppointment appt = GateAppointment.findGateAppointment(APPT_ID1);
        if (appt != null) {
            ArgoUtils.carefulDelete(appt);
        }

        appt = GateAppointment.findGateAppointment(APPT_ID2);
        if (appt != null) {
            ArgoUtils.carefulDelete(appt);
        }
        if (apptStageGkey != null) {
            // Reloads the stage in the current session instead of reusing an object from the
            // session that was ended above.
            GateConfigAppointmentStage apptStage = (GateConfigAppointmentStage) _hibernateApi.get(GateConfigAppointmentStage.class, apptStageGkey);
            if (apptStage != null) {
                ArgoUtils.carefulDelete(apptStage);
            }
        }
        endHibernate();


        startHibernateAtYard1111();
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        if (ruleSet != null) {
            ArgoUtils.carefulDelete(ruleSet);
        }
        endHibernate();
    }

    /**
     * Saves one rule and two slots, one for RC and one for RB, with the same 10:00 to 11:00
     * window, then checks that the lookup matches on rule key, calendar day and transaction type
     * together.
     */
    public void testFindSlotsForRuleTransTypeAndDay() {
        AppointmentQuotaRuleSet quotaRuleSet;
        AppointmentQuotaRule rule;

        startHibernateAtYard1111();
        // A new GregorianCalendar starts at the current instant, and only the fields set below are
        // changed, so seconds and milliseconds keep their current values.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        /*
* SETTING THE EFFECTIVE START DATE AND END DATE Of rule
*/
        calendar.set(Calendar.YEAR, 2007);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 01);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        Date effectStartDate = calendar.getTime();

        // This gives the rule an effective range from 1 to 29 January 2007, in GMT.
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        Date effectEndDate = calendar.getTime();

        /*
   * SETTING THE START TIME AND END TIME
   */
        Calendar calendarTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // The rule's start and end times are built on 1 January 1970, so they carry a time of day
        // only: 09:00 to 12:30 GMT.
        calendarTime.set(Calendar.YEAR, 1970);
        calendarTime.set(Calendar.MONTH, Calendar.JANUARY);
        calendarTime.set(Calendar.DAY_OF_MONTH, 01);
        calendarTime.set(Calendar.HOUR_OF_DAY, 9);
        calendarTime.set(Calendar.MINUTE, 00);
        Date startTime = calendarTime.getTime();

        calendarTime.set(Calendar.HOUR_OF_DAY, 12);
        calendarTime.set(Calendar.MINUTE, 30);
        Date endTime = calendarTime.getTime();


        quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in AppointmentTimeSlotSaTestSuite");

        rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1,
                "Created in AppointmentTimeSlotSaTestSuite", startTime, endTime, new Long(15), new Long(60), new Long(0), null);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(1));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(2));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_CHASSIS_QUOTA, new Long(3));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(4));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(5));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(6));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(7));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(8));

        // Writes the field changes before the session ends, so the rule's key and quotas are
        // committed for the next session.
        Roastery.getHibernateApi().update(rule);

        Serializable ruleGkey = rule.getAruleGkey();
        endHibernate();

        startHibernateAtYard1111();
        GeneralTransactionTypeEnum requestedTT = GeneralTransactionTypeEnum.RC;
        GeneralTransactionTypeEnum requestedRB = GeneralTransactionTypeEnum.RB;
        // The requested time is 15 January 2007 at 10:20 GMT. Adding 3 to the day gives 18 January
        // for futureDay, and subtracting 3 moves the calendar back to the 15th for the slot times
        // below.
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 20);
        Date requestedTime = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
        Date futureDay = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);

        // No slots have been saved for this rule yet, so the lookup must return an empty list, not
        // null.
        List slots = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(ruleGkey, requestedTime, requestedTT);
        assertNotNull("even though no slots are saved, list should not be null, but empty list", slots);
        assertEquals("empty list expected but was not for rule with no slots", 0, slots.size());

        // The 10:00 to 11:00 slot on 15 January contains the requested 10:20, so a lookup by that
        // time should find it.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        // 10:00am - 11:00am slot
        Date slotStartTime = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        Date slotEndTime = calendar.getTime();

        AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, slotStartTime, requestedTT, slotEndTime);
        Long slotGkey = slot.getAtslotGkey();

        AppointmentTimeSlot slotRb = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, slotStartTime, requestedRB, slotEndTime);
        Long slotGkeyRb = slotRb.getAtslotGkey();


        // Ends and reopens the session so the lookups below read committed rows rather than
        // objects still held in the session.
        endHibernate();
        startHibernateAtYard1111();

        slots = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(ruleGkey, requestedTime, requestedTT);
        assertEquals("One matching slot expected but was not found", 1, slots.size());
        assertEquals("Wrong slot returned", slotGkey, slot.getAtslotGkey());

        // The negative checks each change one key in turn: the day (the 18th instead of the 15th),
        // the type (DF), and the rule key (-1, which is not a saved key).
        slots = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(ruleGkey, futureDay, requestedTT);
        assertEquals("empty list expected for slot with wrong date", 0, slots.size());

        slots = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(ruleGkey, requestedTime, GeneralTransactionTypeEnum.DF);
        assertEquals("empty list expected for slot with wrong transaction type", 0, slots.size());

        slots = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(new Long(-1), requestedTime, requestedTT);
        assertEquals("empty list expected for different rule", 0, slots.size());

        slots = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(ruleGkey, requestedTime, requestedRB);
        assertEquals("One matching slot expected but was not found", 1, slots.size());
        assertEquals("Wrong slot returned", slotGkeyRb, slotRb.getAtslotGkey());

        slots = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(ruleGkey, futureDay, requestedRB);
        assertEquals("empty list expected for slot with wrong date", 0, slots.size());

        slots = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(new Long(-1), requestedTime, requestedRB);
        assertEquals("empty list expected for different rule", 0, slots.size());

        endHibernate();
    }

    /**
     * Sets every quota of the rule to 1 and fills the slot with one saved appointment. Validating
     * a second appointment must then fail with ERROR_SLOT_QUOTA_REACHED. After a quota rule
     * extension is attached to the rule, the same validation must no longer raise that error.
     */
    public void testValidateApptQuotaWithCustomization() {

        startHibernateAtYard1111();
        // The requested day is taken from today's date in GMT but applied in the yard user's time
        // zone; the rule and the slot use the user's zone.
        Calendar nowDateCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        /*
        * SETTING THE EFFECTIVE START DATE Of rule
        */
        calendar.set(Calendar.YEAR, 2007);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 01);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.MILLISECOND, 00);
        calendar.set(Calendar.SECOND, 00);
        Date effectStartDate = calendar.getTime();

        /*
       * SETTING THE START TIME AND END TIME
       */
        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The rule window is 09:00 to 10:00 on 1 January 1970 in the user's zone, with seconds and
        // milliseconds zeroed so that the times are exact.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 01);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 00);
        time.set(Calendar.MILLISECOND, 00);
        time.set(Calendar.SECOND, 00);
        Date startTimeDate = time.getTime();

        time.set(Calendar.HOUR_OF_DAY, 10);
        Date endTimeDate = time.getTime();


        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in AppointmentTimeSlotSaTestSuite");

        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1,
                "Created in AppointmentQuotaRuleSaTestSuite", startTimeDate, endTimeDate, new Long(15), new Long(60), new Long(0), null);

        // The key is kept so the rule can be reloaded in a later session when the extension is
        // attached.
        Serializable ruleGkey = rule.getAruleGkey();
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        // With every quota at 1, a single saved appointment is enough to fill the slot.
        rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(1));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(1));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_CHASSIS_QUOTA, new Long(1));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(1));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(1));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(1));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(1));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(1));

        _hibernateApi.update(rule);
        endHibernate();

        startHibernateAtYard1111();
        Calendar requestedDateCal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Lenient mode lets the day overflow into the next month: on 31 January, day 31 + 1 = 32
        // becomes 1 February.
        requestedDateCal.setLenient(true);
        requestedDateCal.set(Calendar.YEAR, nowDateCal.get(Calendar.YEAR));
        requestedDateCal.set(Calendar.MONTH, nowDateCal.get(Calendar.MONTH));
        requestedDateCal.set(Calendar.DAY_OF_MONTH, nowDateCal.get(Calendar.DAY_OF_MONTH) + 1);
        requestedDateCal.set(Calendar.HOUR_OF_DAY, 9);
        requestedDateCal.set(Calendar.MINUTE, 00);
        requestedDateCal.set(Calendar.MILLISECOND, 00);
        requestedDateCal.set(Calendar.SECOND, 00);
        Date slotStartTime = requestedDateCal.getTime();
        // The slot runs from 09:00 to 09:59 tomorrow, inside the rule's 09:00 to 10:00 window.
        requestedDateCal.set(Calendar.MINUTE, 59);
        Date slotEndTime = requestedDateCal.getTime();
        // RM is mapped twice: to a general type for the slot and to a trucker-friendly type for
        // the appointments, so both refer to the same transaction.
        GeneralTransactionTypeEnum requestedGeneralTT = AbstractGeneralTransactionTypeEnum.mapInternalTransTypeToGeneralTransactionType(TranSubTypeEnum.RM);
        TruckerFriendlyTranSubTypeEnum requestedTruckerTT = AbstractTruckerFriendlyTranSubTypeEnum.getTruckerFriendlyTranSubTypeEnum(TranSubTypeEnum.RM);
        // Unlike findOrCreate in the other test, this always creates a new slot.
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, slotStartTime, requestedGeneralTT, slotEndTime);

        Serializable slotKey1 = persistedSlot.getAtslotGkey();
        endHibernate();

        startHibernateAtYard1111();
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        // Finds or creates the gate with an appointment stage that uses this rule set; tearDown
        // removes the stage afterwards.
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, GATE_ID, APPT_STAGE_ID, "AppointmentQuotaRuleSaTestSuite");

        // Reloads the slot by key in this session, so the appointment is attached to a loaded
        // object and not one left over from the ended session.
        persistedSlot = (AppointmentTimeSlot) Roastery.getHibernateApi().load(AppointmentTimeSlot.class, slotKey1);
        EquipType eqtyp = EquipType.findOrCreateEquipType("20P0");

        GateAppointment appointment1 = null;
        try {
            appointment1 =
                    GateAppointment.createTransientGateAppointment(APPT_ID1, gate, slotStartTime, persistedSlot, requestedTruckerTT);
            appointment1.setGapptCtrEquipType(eqtyp);
            // Saving the appointment raises the slot's count to 1, which reaches the quota of 1
            // checked below.
            appointment1.saveAppointment();

        } catch (Exception e) {
            failOnException("", e);
        }

        assertNotNull("Appointment1 hasn't been created", appointment1);
        assertEquals("Appointment Count", 1, persistedSlot.getApptCount().intValue());
        endHibernate();

        startHibernateAtYard1111();
        GateAppointment appointment2 = null;
        Exception exception = null;
        try {

            appointment2 =
                    GateAppointment.createTransientGateAppointment(APPT_ID2, gate, slotStartTime, persistedSlot, requestedTruckerTT);
            appointment2.setGapptCtrEquipType(eqtyp);
            // The second appointment is never saved; only its quota check is run, and it is
            // expected to throw.
            persistedSlot.validateTransactionQuota(appointment2);

        } catch (Exception e) {
            exception = e;
        }
        endHibernate();

        // The exception is only captured inside the try block, so that the session is ended before
        // the assertions run.
        assertNotNull("Exception not thrown", exception);
        assertException(exception, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);


        /*
        * CREATING EXTENSION
        */

        ScopeCoordinates userScope = getTestUserContextAtYrd1111().getScopeCoordinate();
        // Turns off extension caching at the user's deepest scope level for the rest of the test;
        // the finally block clears this setting again.
        int scope = userScope.getMaxScopeLevel();
        Serializable scopeGkey = userScope.getScopeLevelCoord(scope);

        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");

        cp.persistConfigSetting(
                getTestUserContextAtYrd1111(),
                FrameworkConfig.ENABLE_EXTENSION_CACHING,
                Boolean.FALSE,
                (long) scope,
                scopeGkey
        );
        Long[] extGkey = new Long[1];
        try {
            IExtension ext = null;
            try {
                ext = ExtensionUtils.findExtension(getTestUserContextAtYrd1111(), RoadExtensionTypes.APPT_QUOTA_RULE_EXTENSION,
                        APPT_QUOTA_RULE_EXT_NAME);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
            // Deletes any extension left under the same name, so the one created below is stored
            // fresh from the current test data file.
            if (ext != null)
                CrudDelegate.requestDelete(getTestUserContextAtYrd1111(), "Extension", ext.getUniqueKey());



            // The extension is created inside a persistence callback transaction. Its key is
            // passed out through a one-element array because the anonymous class can only capture
            // effectively final locals.
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    UserContext uc = ContextHelper.getThreadUserContext();
                    assert (uc != null);

                    Extension ext = createExtension(RoadExtensionTypes.APPT_QUOTA_RULE_EXTENSION.getTypeId(),
                            APPT_QUOTA_RULE_EXT_NAME);

                    extGkey[0] = ext.getExtGkey();
                }

            });
            // Fails the test if the callback's message collector holds any severe error.
            failOnSevereError(mc, "ERROR creating" + APPT_QUOTA_RULE_EXT_NAME);



            startHibernateAtYard1111();
            rule = (AppointmentQuotaRule) _hibernateApi.load(AppointmentQuotaRule.class, ruleGkey);
            // Links the extension to the rule by key; the rule is reloaded by the key saved
            // earlier because the earlier session is closed.
            rule.setFieldValue(RoadApptsField.ARULE_QUOTA_RULE_EXTENSION, extGkey[0]);
            _hibernateApi.save(rule);
            endHibernate();

            startHibernateAtYard1111();
            try {
                // Re-reads the slot's state from the database in this session before validating
                // again.
                _hibernateApi.refresh(persistedSlot);

                appointment2 =
                        GateAppointment.createTransientGateAppointment(APPT_ID2, gate, slotStartTime, persistedSlot,
                                requestedTruckerTT);
                appointment2.setGapptCtrEquipType(eqtyp);
                persistedSlot.validateTransactionQuota(appointment2);

            } catch (Exception e) {
                // Any exception fails the test. ERROR_SLOT_QUOTA_REACHED gets its own message
                // because it means the extension did not change the quota check; all other errors
                // are reported as they are.
                Throwable t = CarinaUtils.unwrap(e);
                if (t instanceof BizViolation) {
                    if (RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED.equals(((BizViolation) t).getMessageKey())) {
                        fail("ERROR_SLOT_QUOTA_REACHED should NOT be thrown");
                    } else {
                        failOnException("", e);
                    }
                } else {
                    failOnException("", e);
                }
            }

            endHibernate();

        } finally {
            // Runs even when the test fails, so the caching setting does not stay off for other
            // tests.
            cp.clearConfigSetting(getTestUserContextAtYrd1111(), FrameworkConfig.ENABLE_EXTENSION_CACHING);
        }
    }

    /**
     * Reads the Groovy source from the test data file and stores the extension at the parent of
     * the current user's scope. This needs a thread user context, so it is only called from inside
     * the persistence callback.
     */
    private static Extension createExtension(@NotNull String inExtType, @NotNull String inExtName) {
        String groovyStr = TestFileUtils.getFileContentsAsString(getCodeExtensionPath(inExtName));
        UserContext uc = ContextHelper.getThreadUserContext();
        assert (uc != null);

        Extension extension = Extension.createOrUpdateAtGivenScope(
                inExtName, ExtensionLanguageEnum.GROOVY, inExtType, groovyStr.getBytes(),
                uc.getScopeCoordinate().getParentCoordinate());

        return extension;

    }

    private static String getCodeExtensionPath(String inExtName) {
        // For APPT_QUOTA_RULE_EXT_NAME this gives testdata/ExcludePlatformsApptQuotaRule.groovy.
        return "testdata/" + inExtName + ".groovy";
    }



    //---Constants and attribs-------------------------------------------------------------------

    private String RULE_SET_ID = "ATS-TestRules";
    private String RULE_ID_1 = "ATS-TestRule";
    /**
     * The gate and stage IDs are shared with tearDown, which looks up the gate by this ID to
     * remove the appointment stage.
     */
    private static final String GATE_ID = "ATS_GATE";
    private static final String APPT_STAGE_ID = "ATS_APT_TEST";

    /**
     * tearDown deletes the appointments by these two IDs; only APPT_ID1 is ever saved, while
     * APPT_ID2 is only validated.
     */
    private Long APPT_ID1 = new Long(111);
    private Long APPT_ID2 = new Long(112);
    /**
     * Serves both as the extension's stored name and as the base name of its Groovy test data
     * file.
     */
    private static final String APPT_QUOTA_RULE_EXT_NAME = "ExcludePlatformsApptQuotaRule";

}
