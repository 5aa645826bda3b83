/*
 * Exercises appointment quota rule-set lookups at test yard 1111: finding a gate's rule set,
 * choosing the quota rules that apply to a day by effective dates, weekday flags and date-type
 * overrides, and building the weekday predicate. Each test step opens a session with
 * startHibernateAtYard1111, changes or queries data, and closes it with endHibernate, so later
 * steps read back what earlier ones stored. All tests share fixed ids for the gate, rule set,
 * stage and rules, and tearDown looks up and deletes the rule set and stage by those ids after
 * every test. setRequestedWeekdayInRule turns a date into the matching weekday include flag on a
 * rule.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.KeyValuePair;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.RoadTestDataManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style suite: suite() collects the test methods by reflection, and setUp and tearDown run
 * around each one.
 */
public class AppointmentQuotaRuleSetSaTestSuite extends BaseArgoTestCase {

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Start of data members
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    private GateConfiguration _gateConfig;
    /**
     * Id of the gate that tearDown loads and detaches from its rule set; testFindRulesetForGate
     * expects the shared test data to provide this gate with a gate configuration.
     */
    private static final String GATE_ID = "MG";
    /**
     * Id of the rule set that the day-lookup tests find or create; tearDown looks it up by this id
     * and deletes it after every test.
     */
    private static final String RULE_SET_ID = "AQRS-TestRules";
    private static final String APPT_STAGE_ID = "AQRS";
    /**
     * Rule ids within the rule set; findOrCreateAppointmentQuotaRule is called with them, and the
     * override test checks which id a lookup returns.
     */
    private static final String RULE_ID_1 = "AQRS-TestRule1";
    private static final String RULE_ID_2 = "AQRS-TestRule2";
    private static final String RULE_ID_3 = "AQRS-TestRule3";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; added to a date to move it one day later, as for the
     * end date of the second rule in testFindQuotaRulesForDay.
     */
    private static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Start of constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////


    public AppointmentQuotaRuleSetSaTestSuite(String inS) {
        super(inS);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Static accessors
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Produces reflection-based TestSuite.
     *
     * @return TestSuite for running JUnit tests on this class
     */
    public static Test suite() {
        return new TestSuite(AppointmentQuotaRuleSetSaTestSuite.class);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Overridden methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     *  Set up before each test method is run
     *
     * @throws Exception if anything goes wrong
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();

    }

    /**
     * Cleans up the data created by the test methods after each test method has been run.
     *
     *@throws Exception if anything goes wrong
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

        // Obsoletable delete is switched off only for the cleanup below and switched back on in
        // the finally block, so a failing delete cannot leave it off for later tests.
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            // The cleanup runs in its own session at yard 1111, opened after the base class
            // teardown has run.
            startHibernateAtYard1111();
            // The appointment stage is looked up and deleted only when _gateConfig holds a gate
            // configuration; otherwise this step is skipped.
            if (_gateConfig != null) {
                GateConfigAppointmentStage apptStage = GateConfigAppointmentStage.findGateConfigAppointmentStage(APPT_STAGE_ID, _gateConfig);
                if (apptStage != null) {
                    ArgoUtils.carefulDelete(apptStage);
                }
            }

            Gate gate = Gate.findGateById(GATE_ID);
            // The gate's rule-set reference is cleared before the rule set itself is deleted, so
            // the gate is not left pointing at it.
            gate.updateGateApptRuleSet(null);

            AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
            if (ruleSet != null) {
                ArgoUtils.carefulDelete(ruleSet);
            }
        } finally {
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }

        // Closes the cleanup session only after the obsoletable-delete flag has been restored.
        endHibernate();

    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Start of Test Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Checks test data and then tries to find the appointment quota rule set for a gate
     *
     */
    public void testFindRulesetForGate() {
        // Loads the shared road test data in its own session, which is closed before the gate is
        // looked up in a new one.
        startHibernateAtYard1111();
        RoadTestDataManager.getInstance().createTestData();
        endHibernate();

        startHibernateAtYard1111();

        Gate gate = Gate.findGateById(GATE_ID);
        // fail throws, so a missing gate stops the test before the next check dereferences it.
        if (gate == null) {
            fail("Testdata not set up properly! Gate is null");
        }
        if (gate.getGateConfig() == null) {
            fail("Testdata not set up properly! GateConfig is null");
        }

        // Only the gate's key is carried out of this session; the gate object itself is not used
        // after endHibernate.
        Serializable gateGkey = gate.getGateGkey();
        endHibernate();

        startHibernateAtYard1111();
        AppointmentQuotaRuleSet ruleSet = null;
        try {
            // Any exception from the lookup by gate key becomes a test failure; the outcome
            // checked here is that the call completes.
            ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(gateGkey);
        }
        catch (Exception e) {
            fail("No exception expected if an appointment stage can be found for defined gate");
        }
        endHibernate();

    }


    /**
     * Tests finding the quota rules for a day by effective dates and weekdays.
     */
    public void testFindQuotaRulesForDay() {

        startHibernateAtYard1111();

        // Finds the rule set by id or creates it; the first query below expects it to hold no
        // rules.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in AppointmentQuotaRuleSetSaTestSuite");

        //
        // Construct "today", "yesterday" and "tomorrow" in the user's time zone
        //
        TimeZone userTimeZone = getTestUserContextAtYrd1111().getTimeZone();
        // Non-lenient calendar: an out-of-range field makes getTime throw instead of rolling over
        // into another date.
        java.util.Calendar cal = new GregorianCalendar(userTimeZone);
        cal.setLenient(false);
        // Field index 1 is Calendar.YEAR, so this sets the year to 2007.
        cal.set(1, 2007);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 23);
        cal.set(Calendar.HOUR_OF_DAY, 20);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 45);
        cal.set(Calendar.MILLISECOND, 230);
        // 23 January 2007 at 20:30:45.230 in the user's zone, a Tuesday; tomorrow and yesterday
        // below keep that time of day and change only the date field, giving Wednesday 24 and
        // Monday 22 January.
        Date today = cal.getTime();

        cal.set(Calendar.DATE, 24);
        Date tomorrow = cal.getTime();

        cal.set(Calendar.DATE, 22);
        Date yesterday = cal.getTime();

        //-- No rules set, no rules should be returned when searching
        List rules = quotaRuleSet.findGateApptQuotaRulesForDay(tomorrow);
        assertNotNull("Even though no rules are present, list should not be null", rules);
        assertEquals("Rules found but should not be the case for rule set with no rules", 0, rules.size());

        //-- Define a rule with start and end time, but no days, and then try to find
        Calendar time = new GregorianCalendar(userTimeZone);
        time.setLenient(false);
        // The rule times are built on 1 January 1970 so that only the time of day differs:
        // startTime is 09:00 and endTime is 12:00 in the user's zone.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.DATE, 1);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        Date startTime = time.getTime();

        time.set(Calendar.HOUR_OF_DAY, 12);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        Date endTime = time.getTime();

        //-- Add rule, but it's effective start date is yesterday and end date is today, so it should not be found
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in AppointmentQuotaRuleSetSaTestSuite",
                                                                                      startTime, endTime, 15L, 60L, 0L, null);
        // Rule 1 runs from yesterday to today and is flagged only for Wednesday, tomorrow's
        // weekday, so the query for tomorrow matches its weekday but falls after its end date.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, yesterday);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, today);
        setRequestedWeekdayInRule(tomorrow, rule);

        // Stores the changed fields before the session ends, so the lookup in the next session
        // sees them.
        Roastery.getHibernateApi().update(rule);

        endHibernate();


        startHibernateAtYard1111();
        // Re-reads the rule set by id in the new session instead of reusing the object from the
        // closed one.
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

        rules = quotaRuleSet.findGateApptQuotaRulesForDay(tomorrow);
        assertEquals("Rules found but should not be the case for rule set with rule that 'expired'", 0, rules.size());


        //-- Now create new rule, for which effective dates is "tomorrow" and try to find for "today"
        rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_2, "Created in AppointmentQuotaRuleSetSaTestSuite",
                                                                                                  startTime, endTime, 15L, 60L, 0L, null);
        // Rule 2 takes effect tomorrow and ends one day later, 25 January at 20:30:45.230, and is
        // flagged for Tuesday, today's weekday; the query for today matches the weekday but comes
        // before the start date.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, tomorrow);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, new Date(tomorrow.getTime() + MILLIS_PER_DAY));
        setRequestedWeekdayInRule(today, rule);

        Roastery.getHibernateApi().update(rule);

        //-- Find rules for today
        endHibernate();

        startHibernateAtYard1111();
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        rules = quotaRuleSet.findGateApptQuotaRulesForDay(today);
        assertEquals("Rules found but should not be the case for rule set with rule that did not yet take effect", 0, rules.size());


        //-- Add new Rule again, this time with effective dates that encompass the time, but the days are still not defined, so it should not be found
        time.set(Calendar.HOUR_OF_DAY, 14);
        Date secondEndTime = time.getTime();
        rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_3, "Created in AppointmentQuotaRuleSetSaTestSuite",
                                                                                                endTime, secondEndTime, 15L, 60L, 0L, null);

        // Rule 3 gets yesterday as its start date, no end date and no weekday flag yet, so only
        // the missing weekday keeps it out of the next query.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, yesterday);

        Roastery.getHibernateApi().update(rule);

        endHibernate();


        //-- Find rules for today
        startHibernateAtYard1111();
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        rules = quotaRuleSet.findGateApptQuotaRulesForDay(today);
        assertEquals("Rules found but should not be the case for rule set with rule that is for correct time but does not have the weekday defined", 0, rules.size());


        //-- Now it finally has the week day, so we should be able to find the rule
        rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), RULE_ID_3);


        setRequestedWeekdayInRule(today, rule);
        Roastery.getHibernateApi().update(rule);
        endHibernate();


        startHibernateAtYard1111();
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        rules = quotaRuleSet.findGateApptQuotaRulesForDay(today);
        // Exactly one match is expected: rule 1 is flagged only for Wednesday and rule 2 starts
        // tomorrow, so only rule 3, now flagged for Tuesday and effective since yesterday, fits
        // today.
        assertEquals("There should be one rule found for correct date within effect dates and correct weekday", 1, rules.size());

        endHibernate();

    }

    public void testFindQuotaRulesForDayWithDayOverrides() {

        startHibernateAtYard1111();

        // Finds or creates the rule set under the same id as the other tests; the dates built
        // below are again Monday 22, Tuesday 23 and Wednesday 24 January 2007 at 20:30:45.230 in
        // the user's zone.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Created in AppointmentQuotaRuleSetSaTestSuite");

        //
        // Construct "today", "yesterday" and "tomorrow" in the user's time zone
        //
        TimeZone userTimeZone = getTestUserContextAtYrd1111().getTimeZone();
        java.util.Calendar cal = new GregorianCalendar(userTimeZone);
        cal.setLenient(false);
        cal.set(1, 2007);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 23);
        cal.set(Calendar.HOUR_OF_DAY, 20);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 45);
        cal.set(Calendar.MILLISECOND, 230);
        Date relToday = cal.getTime();

        cal.set(Calendar.DATE, 24);
        Date relTomorrow = cal.getTime();

        cal.set(Calendar.DATE, 22);
        Date relYesterday = cal.getTime();

        //-- No rules set, no rules should be returned when searching
        List rules = quotaRuleSet.findGateApptQuotaRulesForDay(relTomorrow);
        assertNotNull("Even though no rules are present, list should not be null", rules);
        assertEquals("Rules found but should not be the case for rule set with no rules", 0, rules.size());

        //-- Define the start and end time of the rules
        Calendar time = new GregorianCalendar(userTimeZone);
        time.setLenient(false);
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.DATE, 1);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        Date startTime = time.getTime();

        time.set(Calendar.HOUR_OF_DAY, 12);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        Date endTime = time.getTime();

        //-- Add rule effective from yesterday on
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_1, "Created in AppointmentQuotaRuleSetSaTestSuite",
                                                                                      startTime, endTime, 15L, 60L, 0L, null);
        // Rule 1 is effective from yesterday with no end date. The three calls below add the
        // Wednesday, Monday and Tuesday flags; each call sets one flag and leaves the earlier
        // ones, so all three stay set.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, relYesterday);

        // Set several weekdays to test for one day overrides
        setRequestedWeekdayInRule(relTomorrow, rule);
        setRequestedWeekdayInRule(relYesterday, rule);
        setRequestedWeekdayInRule(relToday, rule);

        Roastery.getHibernateApi().update(rule);

        endHibernate();

        // Right now one rule with several days but no date-override
        startHibernateAtYard1111();
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        rules = quotaRuleSet.findGateApptQuotaRulesForDay(relTomorrow);
        // With no date rule present yet, the weekday rule is the single match for tomorrow.
        assertEquals("There should be one rule found for correct date within effect dates and correct weekday", 1, rules.size());

        // Now add new rule that overrides for a specific date
        AppointmentQuotaRule rule2 = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, RULE_ID_2,
                "Created in AppointmentQuotaRuleSetSaTestSuite", startTime, endTime, 15L, 60L, 0L, null);
        // Make rule2 a date rule for relTomorrow
        rule2.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, relTomorrow);
        // Rule 2 is of type DATE and starts tomorrow, with no weekday flags; the next session
        // expects it, and not rule 1, to be the only rule returned for tomorrow.
        rule2.setFieldValue(RoadApptsField.ARULE_RULE_TYPE, QuotaRuleTypeEnum.DATE);

        Roastery.getHibernateApi().update(rule2);
        endHibernate();


        // Now there are two rules and for tomorrow we expect only ONE rule since rule2 overrides
        startHibernateAtYard1111();
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        rules = quotaRuleSet.findGateApptQuotaRulesForDay(relTomorrow);
        assertEquals("There should be one rule found for date of override day", 1, rules.size());
        AppointmentQuotaRule overridingRule = (AppointmentQuotaRule) rules.get(0);
        // The single result must be the date rule, which shows that it replaces the weekday rule
        // for that day rather than being added alongside it.
        assertEquals("Wrong rule retrieved, should be day overriding one!", RULE_ID_2, overridingRule.getAruleId());


        //-- Find rules for today with the two rules, should be one because rule2 is valid for date=tomorrow
        rules = quotaRuleSet.findGateApptQuotaRulesForDay(relToday);
        assertEquals("There should be one rule found for non-override day", 1, rules.size());
        rule = (AppointmentQuotaRule) rules.get(0);
        assertEquals("Wrong rule retrieved, should not be day overriding one!", RULE_ID_1, rule.getAruleId());
        endHibernate();

    }


    /**
     * Test the creation of weekday predicates
     */
    public void testGetWeekdayPredicate() {

        startHibernateAtYard1111();
        // Leniency is left at its default here, so adding one to DATE always moves forward a day;
        // the seven steps below run from 17 to 23 January 2007, Wednesday through Tuesday.
        Calendar cal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        cal.set(1, 2007);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 17); // Start on Wednesday
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // userTime is set to the same instant as cal and is used only to put the date into the
        // failure messages.
        Calendar userTime = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        PredicateIntf predicate = AppointmentQuotaRuleSet.getWeekdayPredicate(cal.getTime());
        userTime.setTime(cal.getTime());
        Date userDate = userTime.getTime();
        assertNotNull("Null predicate for Date: " + userDate.toString(), predicate);
        // Only the first field value of the predicate is checked: its metafield must be the
        // include flag for that date's weekday in the user's zone.
        KeyValuePair valuePair = predicate.getFieldValues()[0];
        assertEquals("Wrong field id for Tfor Date: " + userDate.toString(), RoadApptsField.ARULE_INCLUDES_WEDNESDAY, valuePair.getMetafieldId());

        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); // Increase to Thursday
        userTime.setTime(cal.getTime());
        userDate = userTime.getTime();
        predicate = AppointmentQuotaRuleSet.getWeekdayPredicate(cal.getTime());
        assertNotNull("Null predicate for Date: " + userDate.toString(), predicate);
        valuePair = predicate.getFieldValues()[0];
        assertEquals("Wrong field id for Tfor Date: " + userDate.toString(), RoadApptsField.ARULE_INCLUDES_THURSDAY, valuePair.getMetafieldId());


        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); // Increase to Friday
        userTime.setTime(cal.getTime());
        userDate = userTime.getTime();
        predicate = AppointmentQuotaRuleSet.getWeekdayPredicate(cal.getTime());
        assertNotNull("Null predicate for Date: " + userDate.toString(), predicate);
        valuePair = predicate.getFieldValues()[0];
        assertEquals("Wrong field id for Tfor Date: " + userDate.toString(), RoadApptsField.ARULE_INCLUDES_FRIDAY, valuePair.getMetafieldId());


        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); // Increase to Saturday
        userTime.setTime(cal.getTime());
        userDate = userTime.getTime();
        predicate = AppointmentQuotaRuleSet.getWeekdayPredicate(cal.getTime());
        assertNotNull("Null predicate for Date: " + userDate.toString(), predicate);
        valuePair = predicate.getFieldValues()[0];
        assertEquals("Wrong field id for Tfor Date: " + userDate.toString(), RoadApptsField.ARULE_INCLUDES_SATURDAY, valuePair.getMetafieldId());

        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); // Increase to Sunday
        userTime.setTime(cal.getTime());
        userDate = userTime.getTime();
        predicate = AppointmentQuotaRuleSet.getWeekdayPredicate(cal.getTime());
        assertNotNull("Null predicate for Date: " + userDate.toString(), predicate);
        valuePair = predicate.getFieldValues()[0];
        assertEquals("Wrong field id for Tfor Date: " + userDate.toString(), RoadApptsField.ARULE_INCLUDES_SUNDAY, valuePair.getMetafieldId());

        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); // Increase to Monday
        userTime.setTime(cal.getTime());
        userDate = userTime.getTime();
        predicate = AppointmentQuotaRuleSet.getWeekdayPredicate(cal.getTime());
        assertNotNull("Null predicate for Date: " + userDate.toString(), predicate);
        valuePair = predicate.getFieldValues()[0];
        assertEquals("Wrong field id for Tfor Date: " + userDate.toString(), RoadApptsField.ARULE_INCLUDES_MONDAY, valuePair.getMetafieldId());

        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1); // Increase to Tuesday
        userTime.setTime(cal.getTime());
        userDate = userTime.getTime();
        predicate = AppointmentQuotaRuleSet.getWeekdayPredicate(cal.getTime());
        assertNotNull("Null predicate for Date: " + userDate.toString(), predicate);
        valuePair = predicate.getFieldValues()[0];
        assertEquals("Wrong field id for Tfor Date: " + userDate.toString(), RoadApptsField.ARULE_INCLUDES_TUESDAY, valuePair.getMetafieldId());

        endHibernate();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void setRequestedWeekdayInRule(Date inToday, AppointmentQuotaRule inRule) {
        // The weekday is read in the test user's time zone, the same zone the test dates were
        // built in, so a date at 20:30 local time keeps its local weekday.
        GregorianCalendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.setTime(inToday);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Sets only the matching include flag to TRUE and never clears the others, so repeated
        // calls on one rule add weekdays; for 23 January 2007 DAY_OF_WEEK is TUESDAY, so
        // ARULE_INCLUDES_TUESDAY is set.
        switch (dayOfWeek) {

            case Calendar.SUNDAY:
                inRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.TRUE);
                break;

            case Calendar.MONDAY:
                inRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, Boolean.TRUE);
                break;

            case Calendar.TUESDAY:
                inRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, Boolean.TRUE);
                break;

            case Calendar.WEDNESDAY:
                inRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, Boolean.TRUE);
                break;

            case Calendar.THURSDAY:
                inRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, Boolean.TRUE);
                break;

            case Calendar.FRIDAY:
                inRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, Boolean.TRUE);
                break;

            case Calendar.SATURDAY:
                inRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.TRUE);
                break;


        }


    }


}
