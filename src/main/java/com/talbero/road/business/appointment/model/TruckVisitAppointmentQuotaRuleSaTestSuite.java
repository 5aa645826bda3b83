/*
 * Exercises the truck visit quota rule's combine, time-update and end-time settings, and rule
 * deletion, by creating gate appointments and truck visit appointments through the API and
 * checking success, failure keys and resulting slot times. Most tests reload the shared day rules
 * inherited from the base test case inside a yard 1111 transaction, change one or more settings,
 * and then write fixed baseline values back in a finally block: combine and update rules null,
 * tolerance null, end-time flag FALSE, truck visit quota 100, slot duration 60, gate receive-full
 * quota 150, use-entire-duration FALSE. Helpers create three half-hour gate appointments on a
 * given day and build a truck visit over them. Other helpers check gate appointment start times,
 * or check that an error message lists the appointment numbers joined by commas. Persisted
 * entities are read either between startHibernateAtYard1111 and endHibernate or inside a session
 * callback.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.CombineGapptRuleEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.atoms.UpdateGapptTimesRuleEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;
import org.jetbrains.annotations.NotNull;

/**
 * <p>Test Suite for {@link TruckVisitAppointmentQuotaRule}, the rules aspect.</p>
 */
public class TruckVisitAppointmentQuotaRuleSaTestSuite extends BaseTruckVisitAppointmentTestCase {

    /**
     * Passes the test name through to the base test case, which JUnit 3 uses to run a single named
     * test method.
     */
    public TruckVisitAppointmentQuotaRuleSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 entry point: TestSuite collects every public method whose name starts with test from
     * this class by reflection.
     */
    public static Test suite() {
        return new TestSuite(TruckVisitAppointmentQuotaRuleSaTestSuite.class);
    }

    /**
     * Under the SAMEDAY combine rule, a truck visit built from three day-3 gate appointments plus
     * one day-4 appointment must be rejected, while the three day-3 ones alone combine; the setup
     * sits inside the try so the finally always clears the combine rule.
     */
    public void testQuotaCombineRuleSameDay() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // The rule is reloaded by its key within this transaction before the setter is
                    // called, and the field is reassigned so the finally block and later tests
                    // reload from the same key.
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(CombineGapptRuleEnum.SAMEDAY);
                }
            });

            // Day 3 at 09:30, matching the day, hour and minute reading used in this file's own
            // comments; all three same-day appointments share this requested date.
            Date requestedDate1 = getDate(3, 9, 30, 0, 0).getTime();
            // Four slots: indexes 0 to 2 take the day-3 appointments and index 3 the day-4 one;
            // the three-slot array holds only the day-3 keys for the success case.
            final Serializable[] totalAapptGkeys = new Serializable[4];
            final Serializable[] sameDayAapptGkeys = new Serializable[3];
            BizResponse br;
            // Each pass creates one gate appointment, then opens a session just long enough to
            // load it by the created key and record its gkey in both arrays; endHibernate closes
            // the session before the next API call.
            for (int i = 0; i < 3; i++) {
                br = createGateAppointmentViaApi(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDate1));
                assertTrueResponseSuccess(br);
                // Get the created data
                startHibernateAtYard1111();
                // The created key comes back as a plain Object and is cast to Serializable for the
                // hydrate lookup.
                GateAppointment gappt = GateAppointment.hydrate((Serializable) br.getCreatedPrimaryKey());
                // A Java assert only fires when assertions are enabled with -ea; without that, a
                // missing appointment shows up on the next line as a NullPointerException instead.
                assert gappt != null : "GateAppointment not created with " + br.getCreatedPrimaryKey();
                totalAapptGkeys[i] = gappt.getGapptGkey();
                sameDayAapptGkeys[i] = gappt.getGapptGkey();
                endHibernate();
            }

            //Create another appt on a different day; combining it with the others should fail
            Date newReqDate = getDate(4, 9, 30, 0, 0).getTime();
            // Day 4 at 09:30, one day after the others, so the key stored at index 3 is what
            // breaks the SAMEDAY rule.
            br = createGateAppointmentViaApi(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, newReqDate));
            assertTrueResponseSuccess(br);
            // Get the created data
            startHibernateAtYard1111();
            GateAppointment gappt = GateAppointment.hydrate((Serializable) br.getCreatedPrimaryKey());
            assert gappt != null : "GateAppointment not created with " + br.getCreatedPrimaryKey();
            totalAapptGkeys[3] = gappt.getGapptGkey();
            endHibernate();

            // The truck visit is requested for the day-3 date; with the day-4 appointment
            // included, creation must fail with the not-same-day key.
            FieldChanges changes = getTruckVisitApptFcs(totalAapptGkeys, requestedDate1);
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate1);

            BizResponse br1 = createTruckVisitAppointmentViaApi(changes);
            assertResponseFailed(br1, RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_SAMEDAY);

            // Dropping the day-4 key leaves three appointments all on day 3, so the same request
            // now succeeds.
            changes = getTruckVisitApptFcs(sameDayAapptGkeys, requestedDate1);
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate1);
            br1 = createTruckVisitAppointmentViaApi(changes);
            assertTrueResponseSuccess(br1);
        } finally {
            // Clearing the combine rule to null returns the shared day rule to its baseline for
            // the tests that follow.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(null);
                }
            });
        }
    }

    public void testQuotaCombineRuleSameRule() {
        // Three gate appointments at 0930 fall under the day quota rule
        // One gate appointment at 2330 is assigned the night quota rule
        // Appt Combine rule is "Same Rule"
        // So should fail when appointments of different rules are combined, succeed when only the same rule is included

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                _tvapptQuotaDayRule.setTvaruleCombineGapptRule(CombineGapptRuleEnum.SAMERULE);
            }
        });

        // The setup transaction above runs before the try, so the finally reset runs only once the
        // combine rule was set successfully.
        try {
            Date requestedDate1 = getDate(3, 9, 30, 0, 0).getTime();
            final Serializable[] totalAapptGkeys = new Serializable[4];
            // Only three slots: the night-rule appointment is left out of this set, which is what
            // makes the second request succeed.
            final Serializable[] sameRuleAapptGkeys = new Serializable[3];
            BizResponse br;
            for (int i = 0; i < 3; i++) {
                br = createGateAppointmentViaApi(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDate1));
                assertTrueResponseSuccess(br);
                // Get the created data
                startHibernateAtYard1111();
                GateAppointment gappt = GateAppointment.hydrate((Serializable) br.getCreatedPrimaryKey());
                assert gappt != null : "GateAppointment not created with " + br.getCreatedPrimaryKey();
                // The id check proves each 09:30 appointment was given the day quota rule without
                // the test naming one, which the SAMERULE contrast depends on.
                assertTrue("G_DAY_RULE".equals(gappt.getQuotaRule().getAruleId()));
                totalAapptGkeys[i] = gappt.getGapptGkey();
                sameRuleAapptGkeys[i] = gappt.getGapptGkey();
                endHibernate();
            }

            //Create another appt on same day and ensure it fails, but then ensure one appt passes
            Date newReqDate = getDate(3, 23, 30, 0, 0).getTime();
            FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, newReqDate);
            // The night rule is set explicitly through the rule gkey meta field rather than being
            // left to follow from the 23:30 time.
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, _gapptQuotaNightRule.getAruleGkey());
            br = createGateAppointmentViaApi(changes);
            assertTrueResponseSuccess(br);
            // Get the created data
            startHibernateAtYard1111();
            GateAppointment gappt = GateAppointment.hydrate((Serializable) br.getCreatedPrimaryKey());
            assert gappt != null : "GateAppointment not created with " + br.getCreatedPrimaryKey();
            // Confirms the fourth appointment carries the night rule, the one difference between
            // totalAapptGkeys and sameRuleAapptGkeys.
            assertTrue("G_NIGHT_RULE".equals(gappt.getQuotaRule().getAruleId()));
            totalAapptGkeys[3] = gappt.getGapptGkey();
            endHibernate();

            // All four keys with mixed rules: creation must fail with the not-same-rule key, and
            // dropping the night one below lets it pass.
            changes = getTruckVisitApptFcs(totalAapptGkeys, requestedDate1);
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate1);

            BizResponse br1 = createTruckVisitAppointmentViaApi(changes);
            assertResponseFailed(br1, RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_SAMERULE);

            changes = getTruckVisitApptFcs(sameRuleAapptGkeys, requestedDate1);
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate1);
            br1 = createTruckVisitAppointmentViaApi(changes);
            assertTrueResponseSuccess(br1);
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(null);
                }
            });
        }
    }

    /**
     * <p>Create Truck visit appointment with quota rule - Validate that while deleting quota rule, system
     * checks against if rule is associated with any TVA.</p>
     *
     */
    public void testDeleteQuotaRuleShouldValidateAgainstTva() {
        // A dedicated rule id so this test can tie a truck visit to a rule of its own and then try
        // to delete that rule.
        final String ruleId = "TV_RULE_TODELETE";
        // A one-element final array carries the rule gkey out of the anonymous callback, since a
        // captured local variable cannot be reassigned inside it.
        final Serializable[] ruleGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                //Create Quota Rule
                Calendar cal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
                // The calendar starts at the current instant in the yard user's time zone; only
                // hour and minute are set, so the window is today 06:00 to 07:59 with the current
                // seconds and milliseconds kept.
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);

                Date dailyStartTimeDate = cal.getTime();
                cal.set(Calendar.HOUR_OF_DAY, 7);
                cal.set(Calendar.MINUTE, 59);
                Date dailyEndTimeDate = cal.getTime();
                // The rule is made in the test quota rule set for the TRUCK_VISIT_APPT type, with
                // the two dates above passed as its daily start and end.
                AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(getQuotaRuleSet(),
                        ruleId, ruleId, dailyStartTimeDate, dailyEndTimeDate, 15L, 60L, 48L, 168L, AppointmentTypeEnum.TRUCK_VISIT_APPT);
                // The generic rule is resolved to its truck-visit form, whose gkey is what both
                // the truck visit and the delete request refer to.
                TruckVisitAppointmentQuotaRule tvrule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
                ruleGkey[0] = tvrule.getAruleGkey();
            }
        });
        // Create TVA with Quota rule specified above
        FieldChanges changes = getTruckVisitApptFcs(null, getDate(3, 9, 30, 0, 0).getTime());
        // The null key array passed to the builder above gives a truck visit with no gate
        // appointments; this line ties it to the new rule through the rule gkey meta field.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey[0]);
        BizResponse response = createTruckVisitAppointmentViaApi(changes);
        assertTrueResponseSuccess(response);
        // The API returns the truck visit number rather than a gkey, which is why the lookup below
        // goes through findTruckVisitAppointment.
        Long tvaNbr = (Long) response.getReturnValue();
        startHibernateAtYard1111();
        TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
        assert tva != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
        //Make sure TVA was created with Quota-Rule specified above
        assertTrue(ruleId.equals(tva.getQuotaRule().getAruleId()));
        endHibernate();

        //Delete Quota rule should return error after validation
        response = _crudDelegate.requestDelete(getTestUserContextAtYrd1111(), "TruckVisitAppointmentQuotaRule", ruleGkey[0]);
        // The delete is requested through the CRUD delegate by entity name; because the truck
        // visit still refers to the rule, the response must carry the associated-appointments
        // error key.
        assertResponseFailed(response, RoadApptsPropertyKeys.ERROR_DELETE_OF_RULE_NOT_POSSIBLE_ASSOCIATED_APPOINTMENTS);
    }

    /**
     * Checks the TOLERANCE combine rule with a tolerance of 10 minutes, using one gate appointment
     * and one truck visit whose times lie too far apart.
     */
    public void testQuotaCombineRuleTolerance() {

        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(CombineGapptRuleEnum.TOLERANCE);
                    // Tolerance is a Long number of minutes; the finally block sets it back to
                    // null along with the combine rule.
                    _tvapptQuotaDayRule.setTvaruleToleranceMin(10L);
                }
            });

            //Create GateAppointment with StartDate at 1000 and end date at 1010 and then create combine tva with start time at
            //900 and end time at 930
            //_tvapptQuotaDayRule has tolerance mins as 10
            Date requestedDate1 = getDate(3, 10, 0, 0, 0).getTime();
            // DateUtils.addMinutes returns a new Date ten minutes later, giving the gate
            // appointment a 10:00 to 10:10 slot on day 3.
            Date apptEndDate = DateUtils.addMinutes(requestedDate1, 10);
            final Serializable[] apptGkey = new Serializable[1];

            FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDate1);
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, requestedDate1);
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, apptEndDate);
            BizResponse br = createGateAppointmentViaApi(changes);
            assertTrueResponseSuccess(br);
            // Get the created data
            startHibernateAtYard1111();
            GateAppointment gappt = GateAppointment.hydrate((Serializable) br.getCreatedPrimaryKey());
            assert gappt != null : "GateAppointment not created with " + br.getCreatedPrimaryKey();
            // Confirms the 10:00 appointment falls under the day rule, the rule whose tolerance
            // was just set.
            assertTrue("G_DAY_RULE".equals(gappt.getQuotaRule().getAruleId()));
            apptGkey[0] = gappt.getGapptGkey();
            endHibernate();

            //Fails Tolerance Check
            Date tvaRequestedDate = getDate(3, 9, 0, 0, 0).getTime();
            // The builder takes 10:00, but the next lines set the requested date and slot to 09:00
            // to 09:30; the appointment then starts 30 minutes after the truck visit ends and 60
            // minutes after it starts, both more than 10, so creation must fail with the tolerance
            // key.
            changes = getTruckVisitApptFcs(apptGkey, requestedDate1);
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, tvaRequestedDate);
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, tvaRequestedDate);
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, DateUtils.addMinutes(tvaRequestedDate, 30));
            br = createTruckVisitAppointmentViaApi(changes);
            assertResponseFailed(br, RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_WITHIN_TOLERANCE);
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(null);
                    _tvapptQuotaDayRule.setTvaruleToleranceMin(null);
                }
            });
        }
    }

    /**
     * SAMESTARTTIME: gate appointments at 09:30, 10:00 and 10:30 on day 3 are combined into a
     * truck visit requested for 09:00 to 09:59, and each gate appointment's slot start must then
     * equal the truck visit start.
     */
    public void testQuotaUpdateTransactionTimesSameStartTime() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.SAMESTARTTIME);
                }
            });

            // The day argument must be 3 here because getTvaNbr always requests the truck visit on
            // day 3.
            Serializable[] apptGkeys = create3GateAppointments(3);
            Long tvaNbr = getTvaNbr(apptGkeys);
            assertNotNull(tvaNbr);
            validateAppointmentSameStartTime(tvaNbr);
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                }
            });
        }
    }

    /**
     * CONSECUTIVE: after combining, the gate appointments are laid end to end starting at the
     * truck visit start.
     */
    public void testQuotaUpdateTransactionTimesConsecutive() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.CONSECUTIVE);
                }
            });

            Serializable[] apptGkeys = create3GateAppointments(3);
            Long tvaNbr = getTvaNbr(apptGkeys);
            startHibernateAtYard1111();
            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
            assert tva != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
            // The truck visit start is read once and used as the anchor that the first gate
            // appointment must match.
            Date tvaStartDate = tva.getSlotStartDate();

            //First gate appointment start time should equal with tva start time and each following appt should
            //start one minute after the end time of the previous appt
            GateAppointment gappt1 = GateAppointment.hydrate(apptGkeys[0]);
            GateAppointment gappt2 = GateAppointment.hydrate(apptGkeys[1]);
            GateAppointment gappt3 = GateAppointment.hydrate(apptGkeys[2]);
            // Both end dates are checked for null first, because the assertions below call getTime
            // on them.
            assertNotNull(gappt1.getSlotEndDate());
            assertNotNull(gappt2.getSlotEndDate());
            assertEquals(tvaStartDate, gappt1.getSlotStartDate());
            // 60000 ms is one minute: for example, if the first appointment ended at 09:29, the
            // second must start at 09:30; the same holds between the second and third.
            assertEquals(new Date(gappt1.getSlotEndDate().getTime() + 60000), gappt2.getSlotStartDate());
            assertEquals(new Date(gappt2.getSlotEndDate().getTime() + 60000), gappt3.getSlotStartDate());
            endHibernate();
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                }
            });
        }
    }

    /**
     * With the end-time flag set, the truck visit's slot end must equal the end of the third gate
     * appointment, the last of the 09:30, 10:00 and 10:30 appointments on day 3.
     */
    public void testTransactionTimeAndCalculateEndTime() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleIsTimeEndGapptEndTime(Boolean.TRUE);
                }
            });

            Serializable[] apptGkeys = create3GateAppointments(3);
            Long tvaNbr = getTvaNbr(apptGkeys);
            startHibernateAtYard1111();
            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
            assert tva != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
            //TVA end time should equal to last transactions (third transaction) end time
            GateAppointment gappt3 = GateAppointment.hydrate(apptGkeys[2]);
            assertEquals(gappt3.getSlotEndDate(), tva.getSlotEndDate());
            endHibernate();
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleIsTimeEndGapptEndTime(Boolean.FALSE);
                }
            });
        }
    }

    /**
     * Combines SAMESTARTTIME with the end-time flag: every gate appointment must start at the
     * truck visit start, and the truck visit end is then checked against its last gate appointment
     * and the requested end.
     */
    public void testSameStartTransactionTimeAndCalculateEndTime() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.SAMESTARTTIME);
                    _tvapptQuotaDayRule.setTvaruleIsTimeEndGapptEndTime(Boolean.TRUE);
                }
            });

            Serializable[] apptGkeys = create3GateAppointments(3);
            Long tvaNbr = getTvaNbr(apptGkeys);
            // Runs first, in its own transaction, before this method opens a session for the
            // end-time checks.
            validateAppointmentSameStartTime(tvaNbr);
            startHibernateAtYard1111();
            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
            assert tva != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
            // The test only needs this appointment to exist and have an end date to compare
            // against the truck visit end.
            GateAppointment gappt = tva.getLastGateAppointment();
            assertNotNull(gappt);
            // assertNotSame compares references only, so it passes for any two distinct Date
            // objects even when their times are equal; the value check is the assertEquals below.
            assertNotSame(gappt.getSlotEndDate(), tva.getSlotEndDate());
            //Tva end date should be 9:59 on day 3
            assertEquals(getDate(3, 9, 59, 0, 0).getTime(), tva.getSlotEndDate());
            endHibernate();
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleIsTimeEndGapptEndTime(Boolean.FALSE);
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                }
            });
        }
    }

    /**
     * SAMESTARTTIME with SAMEDAY and a gate receive-full quota of 2: three day-4 appointments are
     * combined into one truck visit and the request must fail on slot quota.
     */
    public void testSameStartTransactionTimeAndQuotaValidation() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.SAMESTARTTIME);
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(CombineGapptRuleEnum.SAMEDAY);
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    // The quota field is written through its field id; the finally block writes
                    // 150 back.
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 2L);
                }
            });

            // Day 4 here, unlike the tests that use getTvaNbr, so the truck visit below is built
            // by hand for day 4 at 09:00 to 09:59.
            Serializable[] apptGkeys = create3GateAppointments(4);
            Date tvaRequestedDate = getDate(4, 9, 0, 0, 0).getTime();
            Date apptEndDate = getDate(4, 9, 59, 0, 0).getTime();
            FieldChanges changes = getTruckVisitApptFcs(apptGkeys, tvaRequestedDate);
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, tvaRequestedDate);
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, tvaRequestedDate);
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, apptEndDate);
            BizResponse br = createTruckVisitAppointmentViaApi(changes);
            // Both keys are asserted on the same response, so the failure must report the
            // request-exceeds-quota message and the slot-quota-reached message together.
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_REQUEST_APPOINTMENTS_EXCEEDS_SLOT_QUOTA);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(null);
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                }
            });
        }
    }
    
    /**
     * Runs the same CONSECUTIVE setup, truck visit and checks as
     * testQuotaUpdateTransactionTimesConsecutive, with the start-time assertion made before the
     * null checks.
     */
    public void testQuotaUpdateTransactionTimesConsecutiveUseEntireDuration() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.CONSECUTIVE);
                }
            });

            Serializable[] apptGkeys = create3GateAppointments(3);
            Long tvaNbr = getTvaNbr(apptGkeys);
            startHibernateAtYard1111();
            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
            assert tva != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
            Date tvaStartDate = tva.getSlotStartDate();

            //First gate appointment start time should equal with tva start time and each following appt should
            //start one minute after the end time of the previous appt
            GateAppointment gappt1 = GateAppointment.hydrate(apptGkeys[0]);
            GateAppointment gappt2 = GateAppointment.hydrate(apptGkeys[1]);
            GateAppointment gappt3 = GateAppointment.hydrate(apptGkeys[2]);
            assertEquals(tvaStartDate, gappt1.getSlotStartDate());
            assertNotNull(gappt1.getSlotEndDate());
            assertNotNull(gappt2.getSlotEndDate());
            // Each later appointment must start exactly one minute, 60000 ms, after the previous
            // appointment's end.
            assertEquals(new Date(gappt1.getSlotEndDate().getTime() + 60000), gappt2.getSlotStartDate());
            assertEquals(new Date(gappt2.getSlotEndDate().getTime() + 60000), gappt3.getSlotStartDate());
            endHibernate();
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                }
            });
        }
    }

    /**
     * <p>When "Update Gate Appointment Times on truck visit appointment" is set to same start time then all appointment
     * nbrs in the error msg should be separated by ','</p>
     */
    public void testAppointMsgsInErrorMsgsShouldBeSeparatedByComma() {
        // Same setup as testSameStartTransactionTimeAndQuotaValidation, with three day-4
        // appointments and a gate quota of 2; here the text of the error message is also checked.
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.SAMESTARTTIME);
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(CombineGapptRuleEnum.SAMEDAY);
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 2L);
                }
            });

            Serializable[] apptGkeys = create3GateAppointments(4);
            Date tvaRequestedDate = getDate(4, 9, 0, 0, 0).getTime();
            Date apptEndDate = getDate(4, 9, 59, 0, 0).getTime();
            FieldChanges changes = getTruckVisitApptFcs(apptGkeys, tvaRequestedDate);
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, tvaRequestedDate);
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, tvaRequestedDate);
            changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, apptEndDate);
            BizResponse br = createTruckVisitAppointmentViaApi(changes);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_REQUEST_APPOINTMENTS_EXCEEDS_SLOT_QUOTA);
            // apptGkeys lists all three appointments, so the message parameter must name all three
            // numbers joined by commas.
            assertErrorValidationInResponse(br, apptGkeys);
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(null);
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                }
            });
        }
    }

    /**
     * <p>When "Update Gate Appointment Times on truck visit appointment" is set to consecutive then all appointment
     * nbrs in the error msg should be separated by ','</p>
     */
    public void testAppointMsgInErrorMsgShouldBeSeparatedByCommaInConsecutiveRule() {
        // CONSECUTIVE with SAMERULE, a truck visit quota of 1, 30-minute slots and a gate quota of
        // 2, over four day-4 appointments: two at 09:30 to 09:59 and two at 09:00 to 09:29.
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.CONSECUTIVE);
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(CombineGapptRuleEnum.SAMERULE);
                    // Quota and slot duration are written back as 100 and 60 in the finally block.
                    _tvapptQuotaDayRule.setTvaruleQuota(1L);
                    _tvapptQuotaDayRule.setAruleSlotDurationMin(30L);
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 2L);
                }
            });
            // Keys are gathered in a list because these four appointments are created one call at
            // a time instead of through create3GateAppointments.
            List<Serializable> apptGkeyList = new ArrayList<Serializable>();
            BizResponse gateAppointmentResp;
            Date requestedDate = getDate(4, 9, 30, 0, 0).getTime();
            Date gapptEndDate = getDate(4, 9, 59, 0, 0).getTime();
            FieldChanges gateApptFcs = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDate);
            gateApptFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, requestedDate);
            gateApptFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, gapptEndDate);
            gateAppointmentResp = createGateAppointmentViaApi(gateApptFcs);
            assertTrueResponseSuccess(gateAppointmentResp);
            apptGkeyList.add(gateAppointmentResp.getCreatedPrimaryKey());
            // The same field changes are submitted a second time, giving a second appointment in
            // the 09:30 to 09:59 window.
            gateAppointmentResp = createGateAppointmentViaApi(gateApptFcs);
            assertTrueResponseSuccess(gateAppointmentResp);
            apptGkeyList.add(gateAppointmentResp.getCreatedPrimaryKey());
            requestedDate = getDate(4, 9, 0, 0, 0).getTime();
            gapptEndDate = getDate(4, 9, 29, 0, 0).getTime();
            // The builder is rebuilt for 09:00 so the third and fourth appointments fall in the
            // earlier half hour.
            gateApptFcs = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDate);
            gateApptFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, requestedDate);
            gateApptFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, gapptEndDate);
            gateAppointmentResp = createGateAppointmentViaApi(gateApptFcs);
            assertTrueResponseSuccess(gateAppointmentResp);
            apptGkeyList.add(gateAppointmentResp.getCreatedPrimaryKey());
            gateAppointmentResp = createGateAppointmentViaApi(gateApptFcs);
            assertTrueResponseSuccess(gateAppointmentResp);
            apptGkeyList.add(gateAppointmentResp.getCreatedPrimaryKey());

            // toArray gets a one-element array whose only entry is the list size boxed as an
            // Integer; four keys do not fit in length 1, so toArray allocates and returns a new
            // Serializable array of length 4 holding the keys in insertion order.
            Serializable[] apptGkeys = apptGkeyList.toArray(new Serializable[]{apptGkeyList.size()});
            // The truck visit covers only 09:30 to 09:59 on day 4 while all four keys are passed,
            // so the error must name all four appointment numbers.
            Date tvaRequestedDate = getDate(4, 9, 30, 0, 0).getTime();
            Date apptEndDate = getDate(4, 9, 59, 0, 0).getTime();
            FieldChanges truckVisitApptFcs = getTruckVisitApptFcs(apptGkeys, tvaRequestedDate);
            truckVisitApptFcs.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, tvaRequestedDate);
            truckVisitApptFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, tvaRequestedDate);
            truckVisitApptFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, apptEndDate);
            BizResponse br = createTruckVisitAppointmentViaApi(truckVisitApptFcs);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_REQUEST_APPOINTMENTS_EXCEEDS_SLOT_QUOTA);
            assertErrorValidationInResponse(br, apptGkeys);
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(null);
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                    _tvapptQuotaDayRule.setTvaruleQuota(100L);
                    _tvapptQuotaDayRule.setAruleSlotDurationMin(60L);
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                }
            });
        }
    }

    /**
     * <p>Check that with the same start time rule and use entire duration selected, the first gate appointment starts
     * at the truck visit start time and every gate appointment ends after it starts.</p>
     */
    public void testQuotaUpdateTransactionTimesSameStartTimeUseEntireDuration() {
        // The truck visit at 11:00 to 11:59 lies after all three gate appointments; with
        // SAMESTARTTIME and use-entire-duration set, each appointment must still end after it
        // starts.
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.SAMESTARTTIME);
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.GARULE_USE_ENTIRE_DURATION, Boolean.TRUE);
                }
            });

            Serializable[] apptGkeys = create3GateAppointments(3);
            // Uses the 11:00 helper instead of getTvaNbr, so the truck visit starts after the
            // 10:59 end of the last gate appointment.
            Long tvaNbr = getTvaNbrAfterApptTime(apptGkeys);

            startHibernateAtYard1111();
            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
            assert tva != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
            Date tvaStartDate = tva.getSlotStartDate();

            GateAppointment gappt1 = GateAppointment.hydrate(apptGkeys[0]);
            GateAppointment gappt2 = GateAppointment.hydrate(apptGkeys[1]);
            GateAppointment gappt3 = GateAppointment.hydrate(apptGkeys[2]);
            // The first appointment must start where the truck visit starts, and the truck visit
            // was requested for 11:00.
            assertEquals(tvaStartDate, gappt1.getSlotStartDate());
            assertNotNull(gappt1.getSlotStartDate());
            assertNotNull(gappt1.getSlotEndDate());
            assertNotNull(gappt2.getSlotStartDate());
            assertNotNull(gappt2.getSlotEndDate());
            assertNotNull(gappt3.getSlotStartDate());
            assertNotNull(gappt3.getSlotEndDate());

            // Date.after is strict, so an end equal to its start fails the check just as an
            // earlier end does.
            assertTrue("Appt end time " + gappt1.getSlotEndDate() + " should be greater than start time " + gappt1.getSlotStartDate(),
                    gappt1.getSlotEndDate().after(gappt1.getSlotStartDate()));
            assertTrue("Appt end time " + gappt2.getSlotEndDate() + " should be greater than start time " + gappt2.getSlotStartDate(),
                    gappt2.getSlotEndDate().after(gappt2.getSlotStartDate()));
            assertTrue("Appt end time " + gappt3.getSlotEndDate() + " should be greater than start time " + gappt3.getSlotStartDate(),
                    gappt3.getSlotEndDate().after(gappt3.getSlotStartDate()));
            endHibernate();
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.GARULE_USE_ENTIRE_DURATION, Boolean.FALSE);
                }
            });
        }
    }

    /*
    Create 3 gate appointments with transaction times 9:30 to 9:59, 10:00 to 10:29 and 10:30 to 10:59
     */
    private Serializable[] create3GateAppointments(final int inRequestedDay) {
        // Three slots in creation order: index 0 is 09:30, 1 is 10:00 and 2 is 10:30; callers rely
        // on index 2 being the latest.
        final Serializable[] apptGkeys = new Serializable[3];
        // Each slot end is one minute short of the next slot start, so the three half-hour windows
        // do not overlap.
        Date requestedDate = getDate(inRequestedDay, 9, 30, 0, 0).getTime();
        Date gapptEndDate = getDate(inRequestedDay, 9, 59, 0, 0).getTime();
        //Create first gate appointment
        FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, requestedDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, gapptEndDate);
        BizResponse br = createGateAppointmentViaApi(changes);
        assertTrueResponseSuccess(br);
        // The created primary key is stored as returned, without loading the appointment, so no
        // session is opened here.
        apptGkeys[0] = br.getCreatedPrimaryKey();

        //Create second gate appointment
        Date requestedDate1 = getDate(inRequestedDay, 10, 0, 0, 0).getTime();
        Date gapptEndDate1 = getDate(inRequestedDay, 10, 29, 0, 0).getTime();
        FieldChanges changes1 = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDate1);
        changes1.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, requestedDate1);
        changes1.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, gapptEndDate1);
        BizResponse br1 = createGateAppointmentViaApi(changes1);
        assertTrueResponseSuccess(br1);
        apptGkeys[1] = br1.getCreatedPrimaryKey();

        //Create third gate appointment
        Date requestedDate2 = getDate(inRequestedDay, 10, 30, 0, 0).getTime();
        Date gapptEndDate2 = getDate(inRequestedDay, 10, 59, 0, 0).getTime();
        FieldChanges changes2 = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDate2);
        changes2.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, requestedDate2);
        changes2.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, gapptEndDate2);
        BizResponse br2 = createGateAppointmentViaApi(changes2);
        assertTrueResponseSuccess(br2);
        apptGkeys[2] = br2.getCreatedPrimaryKey();
        return apptGkeys;
    }

    private Long getTvaNbr(final Serializable[] inApptGkeys) {
        //Create tva
        Date tvaRequestedDate = getDate(3, 9, 0, 0, 0).getTime();
        // Fixed to day 3 at 09:00 to 09:59, whatever day the gate appointments were made on; the
        // success assertion stops the calling test here when creation fails.
        Date apptEndDate = getDate(3, 9, 59, 0, 0).getTime();
        FieldChanges changes = getTruckVisitApptFcs(inApptGkeys, tvaRequestedDate);
        changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, tvaRequestedDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, tvaRequestedDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, apptEndDate);
        BizResponse br = createTruckVisitAppointmentViaApi(changes);
        assertTrueResponseSuccess(br);
        // The return value is cast to Long because the truck visit API returns the visit number,
        // which findTruckVisitAppointment takes.
        return (Long) br.getReturnValue();
    }

    private Long getTvaNbrAfterApptTime(final Serializable[] inApptGkeys) {
        //Create tva
        Date tvaRequestedDate = getDate(3, 11, 0, 0, 0).getTime();
        // Same as getTvaNbr but two hours later, 11:00 to 11:59 on day 3, after all three
        // appointments from create3GateAppointments(3).
        Date apptEndDate = getDate(3, 11, 59, 0, 0).getTime();
        FieldChanges changes = getTruckVisitApptFcs(inApptGkeys, tvaRequestedDate);
        changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, tvaRequestedDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, tvaRequestedDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, apptEndDate);
        BizResponse br = createTruckVisitAppointmentViaApi(changes);
        assertTrueResponseSuccess(br);
        return (Long) br.getReturnValue();
    }

    private void validateAppointmentSameStartTime(final Long inTvaNbr) {
        // Runs in its own transaction so the truck visit and its gate appointment set are loaded
        // together; an empty set makes the loop assert nothing.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(inTvaNbr);
                assert tva != null : "Unfortunately TruckVisitAppointment with " + inTvaNbr + " not found";
                Set<GateAppointment> gapptSet = tva.getTvapptGateApptSet();
                for (GateAppointment gappt : gapptSet) {
                    // Date equality compares milliseconds, so the start times must match down to
                    // seconds and milliseconds.
                    TestCase.assertEquals(tva.getSlotStartDate(), gappt.getSlotStartDate());
                }
            }
        });
    }

    /**
     * <p>Check that error message returned is comma separated values of appt nbrs.</p><br>
     * Sample: ERROR - Request appointments 10234,10235,10236 exceeds slot quota
     */
    private void assertErrorValidationInResponse(@NotNull final BizResponse inResponse, @NotNull Serializable[] inApptGkeys) {
        //Process response msgs and get error msg
        String errorMsg = null;
        // Scans every message; if the exceeds-quota key appears more than once, the first
        // parameter of the last match wins.
        List<UserMessage> msgList = inResponse.getMessages();
        for (UserMessage um : msgList) {
            if (um.getMessageKey().equals(RoadApptsPropertyKeys.ERROR_REQUEST_APPOINTMENTS_EXCEEDS_SLOT_QUOTA)) {
                // The first message parameter is cast to String, so it must already hold the
                // joined appointment numbers.
                errorMsg = (String) (um.getParms()[0]);
            }
        }
        // Fails the test when no message carried the exceeds-quota key.
        assertNotNull(errorMsg);
        //Now concatenate appointment nbrs
        SortedSet<String> appts = new TreeSet<String>();
        // Numbers are kept as strings in a TreeSet, so they sort as text and duplicates collapse:
        // 9 sorts after 10, giving 10,9 rather than 9,10, and the message must list them in that
        // same order.
        startHibernateAtYard1111();
        for (Serializable gkey : inApptGkeys) {
            GateAppointment appt = GateAppointment.hydrate(gkey);
            appts.add(String.valueOf(appt.getApptNbr()));
        }
        endHibernate();
        // Builds the expected text from the sorted set with a comma separator; for numbers 501,
        // 502 and 503 the expected text is 501,502,503.
        String apptNbrsConcatenated = ArgoUtils.createStringFromSetValues(appts, ",");
        assertNotNull(apptNbrsConcatenated);
        // Both sides are trimmed, so spaces around the message parameter are ignored, but the
        // order and separators inside it must match exactly.
        assertEquals("Appointments in error message are not concatenated by comma ", errorMsg.trim(), apptNbrsConcatenated.trim());
    }

}
