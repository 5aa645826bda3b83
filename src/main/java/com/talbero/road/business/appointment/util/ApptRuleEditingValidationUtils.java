/*
 * Validates appointment quota rules before they are created or edited, returning a chain of
 * BizViolation objects (null when nothing is wrong) and posting non-blocking warnings to the
 * thread's message collector. validateUpdateFields loads the rule's associated appointments and,
 * only when there are some, hands off to a date-rule or weekday-rule check that compares the
 * FieldChanges with those appointments' slot dates and with a fixed set of locked fields. The
 * other public checks use only the rule's current values: general range checks, rule id uniqueness
 * within the rule set, overlap with other rules of the same set and type, and, for date rules,
 * weekday-rule appointments already booked on that date. Every check reads through domain queries
 * and Roastery's Hibernate API, and none of them modifies the rule.
 */
package com.talbero.road.business.appointment.util;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Shared methods to check certain issues on Appointment Rule editing
 */
public class ApptRuleEditingValidationUtils {
	
	/**
	 * To validate updating fields on rule with existing associate appointments
	 *
	 * @Points
	 * 1. For date used rule, start date, slot duration min, daily start time and daily end time cannot be updated
	 * 2. For weekday used rule, start date must not be after the first associated appointment, end date not before the last associated appointment,
	 *  and while future associated appointments exist no weekday may be removed and slot duration min, daily start time, daily end time cannot be changed
	 */
	public static BizViolation validateUpdateFields(FieldChanges inChanges, AppointmentQuotaRule inApptRule) {
		// A null gkey means the rule has not been persisted yet, so it cannot have associated
		// appointments and there is nothing to guard.
		if (inApptRule.getAruleGkey() == null) {
			//this is not a update; real creation.
			return null;
		}
		// With no associated appointments every field may be edited freely, so both a null and an
		// empty array end the check with no violation.
		Serializable[] allAppointments = inApptRule.findAllAssociatedAppointments();
		if (allAppointments == null || allAppointments.length <= 0) {
            return null;
        }
        // Any rule type other than DATE, including a null type, is handled by the weekday path.
        if (QuotaRuleTypeEnum.DATE.equals(inApptRule.getAruleRuleType())) {
            return validateUpdateFieldsForUsedDateRule(inChanges, inApptRule, allAppointments);
        } else {
            return validateUpdateFieldsForUsedWeekdayRule(inChanges, inApptRule, allAppointments);
        }

    }

    /**
     * Date rule with appointments: a changed effect start date and any change to slot duration,
     * daily start time or daily end time each add a violation to the chain. Quota reductions are
     * then reported as warnings only, so they never block the save.
     */
    private static BizViolation validateUpdateFieldsForUsedDateRule(FieldChanges inChanges, AppointmentQuotaRule inApptRule, Serializable[] inAllAssociatedAppointments) {
        if (inAllAssociatedAppointments == null || inAllAssociatedAppointments.length == 0) {
            //shall NOT goes here for logical; if so print nothing out here
            return null;
        }
        BizViolation bv = null;
        // The start date is only flagged when the new value really differs from the prior one, so
        // a change record that carries the same value on both sides passes.
        FieldChange change = inChanges.getFieldChange(RoadApptsField.ARULE_EFFECT_START_DATE);
        if (change != null && !change.getNewValue().equals(change.getPriorValue())) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_DATE_RULE_HAS_APPOINTMENT_START_DATE_NOT_CHANGEABLE, bv, RoadApptsField.ARULE_EFFECT_START_DATE);
        }
        MetafieldIdList mfIds = getAllUnallowedUpdateFields();
        // Each locked field that appears in the changes adds its own violation, so editing two of
        // them yields two chained entries.
        for (int i = 0; i < mfIds.getSize(); i++) {
            MetafieldId id = mfIds.get(i);
            if (inChanges.hasFieldChange(id)) {
                bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_EDIT_DATE_RULE_WITH_ASSOCIATED_APPOINTMENTS_NOT_ALLOWED, bv, id);
            }
        }
        checkAllQutaChangesAndAppendWarning(inChanges);
        return bv;
    }

    /**
     * Weekday rule with appointments: the rule's effect dates must still cover the earliest and
     * latest associated appointment. If appointments remain after the (possibly new) end date, the
     * locked fields may not change and no weekday may be switched off; quota reductions then only
     * add warnings.
     */
    private static BizViolation validateUpdateFieldsForUsedWeekdayRule(FieldChanges inChanges, AppointmentQuotaRule inApptRule, Serializable[] inAllAssociatedAppointments) {
        if (inAllAssociatedAppointments == null || inAllAssociatedAppointments.length == 0) {
            //shall NOT goes here for logical; if so print nothing out here
            return null;
        }
        BizViolation bv = null;
        //check validation on start date
        Date startDate = inApptRule.getAruleEffectStartDate();
        // Truck-visit rules own TruckVisitAppointment rows and every other rule owns
        // GateAppointment rows, so the keys must be loaded as the matching entity class.
        Class iApptClass = GateAppointment.class;
        if (inApptRule instanceof TruckVisitAppointmentQuotaRule) {
            iApptClass = TruckVisitAppointment.class;
        }
        // The last array element is treated as the earliest appointment and element 0 as the
        // latest, so the key array is expected to be ordered newest first.
        IAppointment firstAppt = (IAppointment) Roastery.getHibernateApi().load(iApptClass, inAllAssociatedAppointments[inAllAssociatedAppointments.length - 1]);
        // Example: a start date of the 10th against an earliest slot starting on the 8th gives a
        // violation, because the rule would no longer cover that appointment.
        if (startDate.getTime() > firstAppt.getSlotStartDate().getTime()) {
            // The slot start is wrapped in a Calendar in the user's time zone so the message shows
            // the date as the user sees it.
            Calendar firstApptStartDate = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
            firstApptStartDate.setTime(firstAppt.getSlotStartDate());
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_START_DATE_CANNOT_BE_AFTER_FIRST_APPOINTMENT, bv, RoadApptsField.ARULE_EFFECT_START_DATE, firstAppt.getApptNbr(), firstApptStartDate);
        }


        // An open-ended rule (null end date) can never end before the latest appointment, so the
        // end-date check is skipped in that case.
        Date endDate = inApptRule.getAruleEffectEndDate();
        IAppointment lastAppt = (IAppointment) Roastery.getHibernateApi().load(iApptClass, inAllAssociatedAppointments[0]);
        Long lastApptId = lastAppt.getApptNbr();
        // This Calendar and appointment number are reused by every later violation in this method
        // to point the user at the latest appointment.
        Calendar lastApptStartDate = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        lastApptStartDate.setTime(lastAppt.getSlotStartDate());
        if (endDate != null && endDate.getTime() < lastAppt.getSlotStartDate().getTime()) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_END_DATE_CANNOT_BE_BEFORE_LAST_APPOINTMENT, bv, RoadApptsField.ARULE_EFFECT_END_DATE, lastApptId, lastApptStartDate);
        }

        Date aruleEffectEndDate = null;
        if (inChanges.hasFieldChange(RoadApptsField.ARULE_EFFECT_END_DATE)) {
            FieldChange change = inChanges.getFieldChange(RoadApptsField.ARULE_EFFECT_END_DATE);
            aruleEffectEndDate = (Date) change.getNewValue();
        }
        // Result: the changed end date if one was given and is non-null, otherwise the rule's end
        // date, otherwise null.
        aruleEffectEndDate = (aruleEffectEndDate != null) ? aruleEffectEndDate : ((endDate != null) ? endDate : null);
        // Only appointments counted as future relative to this end date make the locked fields and
        // the weekdays immutable; if there are none, those edits are allowed.
        Serializable[] futureAppts = inApptRule.findAllFutureAssociatedAppointments(aruleEffectEndDate);
        if (futureAppts != null && futureAppts.length > 0) {
            // Each locked field changed while future appointments exist adds one violation, each
            // one citing the latest appointment.
            MetafieldIdList mfIds = getAllUnallowedUpdateFields();
            for (int i = 0; i < mfIds.getSize(); i++) {
                MetafieldId id = mfIds.get(i);
                if (inChanges.hasFieldChange(id)) {
                    bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_EDIT_WITH_FUTURE_ASSOCIATED_APPOINTMENTS_NOT_ALLOWED, bv, id, lastApptId, lastApptStartDate);
                }
            }
            // Each weekday is checked separately, so switching off two days adds two violations to
            // the chain.
            bv = appendIfWeekdayRemoved(RoadApptsField.ARULE_INCLUDES_MONDAY, inChanges, bv, lastApptId, lastApptStartDate);
            bv = appendIfWeekdayRemoved(RoadApptsField.ARULE_INCLUDES_TUESDAY, inChanges, bv, lastApptId, lastApptStartDate);
            bv = appendIfWeekdayRemoved(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, inChanges, bv, lastApptId, lastApptStartDate);
            bv = appendIfWeekdayRemoved(RoadApptsField.ARULE_INCLUDES_THURSDAY, inChanges, bv, lastApptId, lastApptStartDate);
            bv = appendIfWeekdayRemoved(RoadApptsField.ARULE_INCLUDES_FRIDAY, inChanges, bv, lastApptId, lastApptStartDate);
            bv = appendIfWeekdayRemoved(RoadApptsField.ARULE_INCLUDES_SATURDAY, inChanges, bv, lastApptId, lastApptStartDate);
            bv = appendIfWeekdayRemoved(RoadApptsField.ARULE_INCLUDES_SUNDAY, inChanges, bv, lastApptId, lastApptStartDate);
            // Unlike the date-rule path, quota warnings here are only raised when future
            // appointments exist.
            checkAllQutaChangesAndAppendWarning(inChanges);
        }
        return bv;
    }

    /**
     * For date rules, there may be existing appointments of weekday rules (same rule set) on the date of the rule.
     * Returns a violation listing these appointments, if any.
     */
    public static BizViolation validateDateRuleForConflictingExistingAppointments(AppointmentQuotaRule inApptRule) {
        // For date rules, finds gate appointments whose slot belongs to a WEEKDAY rule in the same
        // rule set and starts on the date rule's day, and returns one violation listing their
        // numbers.
        BizViolation bv = null;
        //only for date rules
        if (QuotaRuleTypeEnum.DATE.equals(inApptRule.getAruleRuleType())) {
            Date ruleDate = inApptRule.getAruleEffectStartDate();
            // Day boundaries are taken in the user's time zone. The upper bound is set to 23:59:59
            // on that day, while the lower bound is the rule's start date exactly as stored.
            Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
            cal.setTime(ruleDate);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            Date endOfDayDate = DateUtil.getDSTSafeCalendarTime(cal);
            // These compound ids step from the appointment to its time slot and then to the slot's
            // quota rule, so the query can filter on the owning rule's type and rule set.
            MetafieldId ruleId = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_QUOTA_RULE);
            MetafieldId ruleTypeId = MetafieldIdFactory.getCompoundMetafieldId(ruleId, RoadApptsField.ARULE_RULE_TYPE);
            MetafieldId ruleRuleSet = MetafieldIdFactory.getCompoundMetafieldId(ruleId, RoadApptsField.ARULE_QUOTA_RULE_SET);
            MetafieldId slotStartTime = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_START_DATE);
            Junction apptTimeOnDate = PredicateFactory.conjunction().add(PredicateFactory.ge(slotStartTime, ruleDate)).add(PredicateFactory.le(slotStartTime, endOfDayDate));
            DomainQuery query = QueryUtils.createDomainQuery(GateAppointment.class.getSimpleName()).
                    addDqField(RoadApptsField.GAPPT_NBR).
                    addDqPredicate(PredicateFactory.eq(ruleTypeId, QuotaRuleTypeEnum.WEEKDAY)).
                    addDqPredicate(PredicateFactory.eq(ruleRuleSet, inApptRule.getAruleQuotaRuleSet().getArulesetGkey())).
                    addDqPredicate(apptTimeOnDate);
            QueryResult valuesByDomainQuery = Roastery.getHibernateApi().findValuesByDomainQuery(query);

            // The calendar was moved to the end of the day above; it is reset to the rule date so
            // the message shows the rule's own date.
            cal.setTime(ruleDate);
            List<String> apptIdList = new ArrayList<>();
            //If there are any weekday appointments for the same day , throw a BizViolation
            for (int row = valuesByDomainQuery.getFirstResult(); row <= valuesByDomainQuery.getLastResult(); row++) {
                Long apptNbr = (Long) valuesByDomainQuery.getValue(row, RoadApptsField.GAPPT_NBR);
                apptIdList.add(String.valueOf(apptNbr));
            }
            // Without matches no violation is created and null is returned.
            if (!apptIdList.isEmpty()) {
                bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_DATE_RULE_FOR_DATE_WITH_WEEKDAY_APPOINTMENTS, bv, cal, apptIdList);
            }
        }

        return bv;
    }


    /**
     * Range checks on the rule's own current values; each failing check adds one violation to the
     * chain, so several problems are reported together.
     */
    public static BizViolation validateGeneralFieldValues(AppointmentQuotaRule inApptRule) {
        BizViolation bv = null;
        //validate the field is 0 or positive number.
        //Setting them as zero or positive numbers may not be right. But need to validate it at least.
        if (inApptRule.getAruleEffectEndDate() != null && inApptRule.getAruleEffectEndDate().getTime() < inApptRule.getAruleEffectStartDate().getTime()) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_EFFECT_START_DATE_AFTER_EFFECT_END_DATE, bv);
        }
        // Daily times are compared by their getTime values, so equal start and end times pass this
        // check.
        if (inApptRule.getAruleDailyEndTime().getTime() < inApptRule.getAruleDailyStartTime().getTime()) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_START_TIME_AFTER_END_TIME, bv);
        }
        // Slot duration and window open hour must be at least 1 when set; a null value skips the
        // check.
        if (inApptRule.getAruleSlotDurationMin() != null && inApptRule.getAruleSlotDurationMin() < 1) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_0_VALUE_NOT_ALLOWED, bv, RoadApptsField.ARULE_SLOT_DURATION_MIN);
        }
        if (inApptRule.getAruleApptWindowOpenHour() != null && inApptRule.getAruleApptWindowOpenHour() < 1) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_0_VALUE_NOT_ALLOWED, bv, RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR);
        }
        // A negative close hour is negated and compared with the slot duration. Example: close
        // hour -30 with a 20-minute slot gives 30 > 20 and a violation; -15 with the same slot
        // passes. A zero or positive close hour, or a null slot duration, is not checked.
        if (inApptRule.getAruleApptWindowCloseHour() != null && inApptRule.getAruleApptWindowCloseHour() < 0 && inApptRule.getAruleSlotDurationMin() != null) {
            long closeMinutes = - inApptRule.getAruleApptWindowCloseHour();
            long slotDurationMin = inApptRule.getAruleSlotDurationMin();
            if (closeMinutes > slotDurationMin) {
                bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_CLOSE_HOUR_TOO_LATE, bv, inApptRule.getAruleApptWindowCloseHour());
            }
        }
        // Slack times may be zero but not negative.
        if (inApptRule.getAruleStartSlackTimeMin() != null && inApptRule.getAruleStartSlackTimeMin() < 0) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_NEGATIVE_VALUE_NOT_ALLOWED, bv, RoadApptsField.ARULE_START_SLACK_TIME_MIN);
        }
        if (inApptRule.getAruleEndSlackTimeMin() != null && inApptRule.getAruleEndSlackTimeMin() < 0) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_NEGATIVE_VALUE_NOT_ALLOWED, bv, RoadApptsField.ARULE_END_SLACK_TIME_MIN);
        }
        // A single negative value among the eight delivery/receive quotas produces one shared
        // violation, regardless of how many are negative.
        if ((inApptRule.getAruleDlvCargoQuota() != null && inApptRule.getAruleDlvCargoQuota() < 0) ||
                (inApptRule.getAruleDlvChassisQuota() != null && inApptRule.getAruleDlvChassisQuota() < 0) ||
                (inApptRule.getAruleDlvFullQuota() != null && inApptRule.getAruleDlvFullQuota() < 0) ||
                (inApptRule.getAruleDlvMtyQuota() != null && inApptRule.getAruleDlvMtyQuota() < 0) ||
                (inApptRule.getAruleRcvCargoQuota() != null && inApptRule.getAruleRcvCargoQuota() < 0) ||
                (inApptRule.getAruleRcvChassisQuota() != null && inApptRule.getAruleRcvChassisQuota() < 0) ||
                (inApptRule.getAruleRcvFullQuota() != null && inApptRule.getAruleRcvFullQuota() < 0) ||
                (inApptRule.getAruleRcvMtyQuota() != null && inApptRule.getAruleRcvMtyQuota() < 0)) {
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_NEGATIVE_VALUE_FOR_QUOTA_NOT_ALLOWED, bv);
        }
        return bv;
    }

    public static BizViolation validateIdUniqueness(AppointmentQuotaRule inApptRule) {
        // Looks for another rule of the same entity with the same id in the same rule set.
        DomainQuery dq = QueryUtils.createDomainQuery(inApptRule.getEntityName())
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_ID, inApptRule.getAruleId()))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_QUOTA_RULE_SET, inApptRule.getAruleQuotaRuleSet().getArulesetGkey()));
        // For a rule that is already saved, its own row is excluded; otherwise it would always
        // match itself.
        if (inApptRule.getAruleGkey() != null) {
            dq.addDqPredicate(PredicateFactory.ne(RoadApptsField.ARULE_GKEY, inApptRule.getAruleGkey()));
        }
        if (Roastery.getHibernateApi().existsByDomainQuery(dq)) {
            return BizViolation.create(RoadApptsPropertyKeys.ERROR_RULE_ID_NEEDS_BE_UNIQUE_PER_RULE_SET, null, inApptRule.getAruleId(), inApptRule.getAruleQuotaRuleSet().getArulesetId());
        } else {
            return null;
        }
    }

    /**
     * Returns a violation listing the ids of existing rules whose times overlap with the given rule, if any.
     */
    public static BizViolation validateRuleOverlaps(AppointmentQuotaRule inApptRule) {
        // Builds one violation that names every overlapping rule, with each rule id placed on its
        // own line, and also logs the list.
        BizViolation bv = null;
        Serializable[] conflictingRules = findAllRulesWithOverlappingTimes(inApptRule);
        if (conflictingRules != null && conflictingRules.length > 0) {
            StringBuffer ruleIds = new StringBuffer();
            for (int i = 0; i < conflictingRules.length; i++) {
                // Each primary key is loaded to read its rule id, so the cost is one load per
                // conflicting rule.
                AppointmentQuotaRule rule = (AppointmentQuotaRule) Roastery.getHibernateApi().load(AppointmentQuotaRule.class, conflictingRules[i]);
                ruleIds.append("\n");
                ruleIds.append(rule.getAruleId());
            }
            String ruleIdsString = ruleIds.toString();
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_OVERLAPPING_RULES, bv, inApptRule.getAruleId(), ruleIdsString);
            LOGGER.error("Cannot create/update appointment rule due to overlapping existing rules; rule ids " + ruleIdsString);
        }
        return bv;
    }

    /**
     * Find existing rules (same quota rule set and rule type) whose times overlap with the given rule.
     * <p/>
     * Overlap means the two rules cover the same dates (for date type rule, the start date is the same; for weekday type rule,
     * the effective date ranges overlap and they share at least one weekday), and their daily start/end times overlap.
     *
     * @param inRule
     * @return the primary keys of the overlapping rules
     */
    public static Serializable[] findAllRulesWithOverlappingTimes(AppointmentQuotaRule inRule) {
        // Candidates are only rules in the same rule set with the same rule type; for a saved rule
        // its own gkey is excluded below.
        DomainQuery query = QueryUtils.createDomainQuery(inRule.getEntityName())
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_QUOTA_RULE_SET, inRule.getAruleQuotaRuleSet().getArulesetGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_RULE_TYPE, inRule.getAruleRuleType()));
        if (inRule.getAruleGkey() != null) {
            query.addDqPredicate(PredicateFactory.ne(RoadApptsField.ARULE_GKEY, inRule.getAruleGkey()));
        }
        //check time
        //start time in the new time
        Junction timeBeforeStartTime = PredicateFactory.conjunction()
                .add(PredicateFactory.ge(RoadApptsField.ARULE_DAILY_START_TIME, inRule.getAruleDailyStartTime()))
                .add(PredicateFactory.lt(RoadApptsField.ARULE_DAILY_START_TIME, inRule.getAruleDailyEndTime()));
        //start time not after the new start time AND end time after the new start time

        Junction timeAfterStartTime = PredicateFactory.conjunction()
                .add(PredicateFactory.le(RoadApptsField.ARULE_DAILY_START_TIME, inRule.getAruleDailyStartTime()))
                .add(PredicateFactory.gt(RoadApptsField.ARULE_DAILY_END_TIME, inRule.getAruleDailyStartTime()));

        // Either condition is enough for a time overlap, and this disjunction is ANDed with the
        // date conditions added below.
        Junction wholeTimeDisjunction = PredicateFactory.disjunction()
                .add(timeBeforeStartTime)
                .add(timeAfterStartTime);
        query.addDqPredicate(wholeTimeDisjunction);
        //check date
        if (QuotaRuleTypeEnum.DATE.equals(inRule.getAruleRuleType())) {
            // Date rules only clash with rules that have exactly the same start date.
            query.addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_EFFECT_START_DATE, inRule.getAruleEffectStartDate()));
        } else {
            //for weekday
            //check weekday first
            MetafieldIdList includedWeekdayFields = getIncludedWeekdayFields(inRule);
            // A weekday rule with no days selected can never overlap, so an empty array is
            // returned without running the query.
            if (includedWeekdayFields.getSize() == 0) {
                return new Serializable[0];
            } else if (includedWeekdayFields.getSize() == 1) {
                query.addDqPredicate(PredicateFactory.eq(includedWeekdayFields.get(0), true));
            } else if (includedWeekdayFields.getSize() > 1) {
                // With several days selected, sharing any one of them is enough, so the day flags
                // are ORed.
                PredicateIntf weekdays = PredicateFactory.disjunction();
                Iterator iterator = includedWeekdayFields.iterator();
                while (iterator.hasNext()) {
                    MetafieldId id = (MetafieldId) iterator.next();
                    ((Disjunction) weekdays).add(PredicateFactory.eq(id, true));
                }
                query.addDqPredicate(weekdays);
            }
            //(1) start date of existing rule is in the range of the new weekday rules OR
            PredicateIntf startDateBefore;
            // With an end date the existing start must fall inside [newStart, newEnd] inclusive;
            // for an open-ended new rule any existing start on or after newStart matches.
            if (inRule.getAruleEffectEndDate() != null) {
                startDateBefore = PredicateFactory.conjunction();
                ((Conjunction) startDateBefore).add(PredicateFactory.ge(RoadApptsField.ARULE_EFFECT_START_DATE, inRule.getAruleEffectStartDate()));
                ((Conjunction) startDateBefore).add(PredicateFactory.le(RoadApptsField.ARULE_EFFECT_START_DATE, inRule.getAruleEffectEndDate()));
            } else {
                startDateBefore = PredicateFactory.ge(RoadApptsField.ARULE_EFFECT_START_DATE, inRule.getAruleEffectStartDate());
            }
            //(2) start date of existing rule is not after the new start date AND its end date is not before the new start date (or has no end date)
            Junction startDateBeforeEnd = PredicateFactory.disjunction().add(PredicateFactory.ge(RoadApptsField.ARULE_EFFECT_END_DATE, inRule.getAruleEffectStartDate())).
                    add(PredicateFactory.isNull(RoadApptsField.ARULE_EFFECT_END_DATE));
            // Example: new rule from the 10th to the 20th; an existing rule from the 1st to the
            // 12th matches here, and an existing rule from the 15th matches through the previous
            // condition instead.
            Junction startAfterStartAndBeforeEnd = PredicateFactory.conjunction().add(PredicateFactory.le(RoadApptsField.ARULE_EFFECT_START_DATE, inRule.getAruleEffectStartDate()))
                    .add(startDateBeforeEnd);
            Junction wholeDateDisjunction = PredicateFactory.disjunction()
                    .add(startDateBefore)
                    .add(startAfterStartAndBeforeEnd);
            query.addDqPredicate(wholeDateDisjunction);

        }
        // Returns primary keys only; callers load the entities themselves when they need them.
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(query);
    }

    /**
     * get a list of weekday fields (id) included in the appt rule
     */
    private static MetafieldIdList getIncludedWeekdayFields(AppointmentQuotaRule inApptRule) {
        // Days are added in order from Monday to Sunday, one id for each flag that is true; a rule
        // with no day set yields an empty list.
        MetafieldIdList ids = new MetafieldIdList();
        if (inApptRule.getAruleIncludesMonday()) {
            ids.add(RoadApptsField.ARULE_INCLUDES_MONDAY);
        }
        if (inApptRule.getAruleIncludesTuesday()) {
            ids.add(RoadApptsField.ARULE_INCLUDES_TUESDAY);
        }
        if (inApptRule.getAruleIncludesWednesday()) {
            ids.add(RoadApptsField.ARULE_INCLUDES_WEDNESDAY);
        }
        if (inApptRule.getAruleIncludesThursday()) {
            ids.add(RoadApptsField.ARULE_INCLUDES_THURSDAY);
        }
        if (inApptRule.getAruleIncludesFriday()) {
            ids.add(RoadApptsField.ARULE_INCLUDES_FRIDAY);
        }
        if (inApptRule.getAruleIncludesSaturday()) {
            ids.add(RoadApptsField.ARULE_INCLUDES_SATURDAY);
        }
        if (inApptRule.getAruleIncludesSunday()) {
            ids.add(RoadApptsField.ARULE_INCLUDES_SUNDAY);
        }
        return ids;
    }

    /**
     * Issues one quota-reduction warning for each listed quota field whose value went down.
     */
    private static void checkAllQutaChangesAndAppendWarning(FieldChanges inChanges) {
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_DLV_CARGO_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_DLV_CHASSIS_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_DLV_FULL_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_DLV_MTY_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_RCV_CARGO_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_RCV_FULL_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_RCV_MTY_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_RCV_CARGO_QUOTA, inChanges);
        appendWarningIfQuotaReduced(RoadApptsField.ARULE_RCV_CARGO_QUOTA, inChanges);

    }

    /**
     * Reports a quota reduction as a WARNING on the thread's message collector rather than as a
     * BizViolation, so the save is not blocked.
     */
    private static void appendWarningIfQuotaReduced(MetafieldId inQuotaField, FieldChanges inChanges) {
        FieldChange change = inChanges.getFieldChange(inQuotaField);
        // A missing change, or a null on either side, is not treated as a reduction. Example: a
        // change from 10 to 5 warns, while a change from null to 5 or from 10 to 15 does not.
        if (change == null || change.getNewValue() == null || change.getPriorValue() == null) {
            return;
        }
        if ((Long) change.getNewValue() < (Long) change.getPriorValue()) {
            MessageCollector messageCol = ContextHelper.getThreadMessageCollector();
            messageCol.appendMessage(MessageLevel.WARNING, RoadApptsPropertyKeys.WARNING_EDIT_QUOTA_TO_SMALLER_VALUE_WITH_FUTURE_ASSOCIATED_APPOINTMENTS, null, new Object[]{inQuotaField});
        }
    }

    private static BizViolation appendIfWeekdayRemoved(MetafieldId inWeekdayFieldId, FieldChanges inChanges, BizViolation inBizViolationChain, Long inLastApptId, Calendar inLastApptStartDate) {
        FieldChange change = inChanges.getFieldChange(inWeekdayFieldId);
        // Only an explicit change to Boolean.FALSE counts; a day that is unchanged or set to true
        // passes the incoming chain back untouched.
        if (change != null && Boolean.FALSE.equals(change.getNewValue())) {
            return BizViolation.create(RoadApptsPropertyKeys.ERROR_EDIT_WEEKDAY_TO_FALSE_WITH_FUTURE_ASSOCIATED_APPOINTMENTS_NOT_ALLOWED, inBizViolationChain, inWeekdayFieldId, inLastApptId, inLastApptStartDate);
        }
        return inBizViolationChain;
    }

    /**
     * Fields that may not change once a rule has associated appointments (date rules) or future
     * ones (weekday rules); a new list is built on every call.
     */
    private static MetafieldIdList getAllUnallowedUpdateFields() {
        MetafieldIdList mfIds = new MetafieldIdList();

        mfIds.add(RoadApptsField.ARULE_SLOT_DURATION_MIN);
        mfIds.add(RoadApptsField.ARULE_DAILY_START_TIME);
        mfIds.add(RoadApptsField.ARULE_DAILY_END_TIME);

        return mfIds;
    }

    /**
     * Used by validateRuleOverlaps to log the overlapping rule ids.
     */
    private static final Logger LOGGER = Logger.getLogger(ApptRuleEditingValidationUtils.class);
    private static final long MINUTES_PER_HOUR = 60L;
}
