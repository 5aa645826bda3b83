/*
 * Persistent appointment time slot: a start-to-end period tied to a quota rule and a transaction
 * type, with stored appointment counters. Static finders look slots up by rule, start, end and
 * type, or by a time the slot contains; the find-or-create path takes a named lock and looks again
 * before saving a new slot. Instance methods place a given time against the slot window widened by
 * slack minutes, and check quotas by counting active appointments through domain queries.
 * internalValidateTransactionQuota stores the appointment being checked in _gappt, and the
 * gate-appointment count queries then leave it out, so that field must be set before those counts
 * run. The archive and purge hooks decide whether a slot is copied before removal and whether it
 * is removed at all.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.model.ArgoLockProvider;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.external.road.EApptQuotaRuleExtension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Entity behaviour over the mapped slot fields in AppointmentTimeSlotHbr; the IArchiveable hooks
 * getArchiveClass, doArchive, getAtslotDate and purge let the purge process handle slots.
 */
public class AppointmentTimeSlot extends AppointmentTimeSlotHbr implements IArchiveable {
    // Slot constants
    private static final int TIME_OK = 0;
    /**
     * Result codes of checkTimeInSlot. Only TIME_TOO_EARLY and TIME_TOO_LATE lie outside the
     * slack-widened window, so isTimeOk accepts TIME_OK, TIME_EARLY and TIME_LATE alike.
     */
    private static final int TIME_TOO_EARLY = -1;
    private static final int TIME_TOO_LATE = 1;
    private static final int TIME_LATE = 2;
    private static final int TIME_EARLY = 3;

    /**
     * Gate appointment under validation, set by internalValidateTransactionQuota. While it is set,
     * getBaseSlotCountDq and getApptCntBySlotStartDate add a "gkey not equal" predicate so the
     * appointment does not count against its own quota. Nothing here clears it after validation.
     */
    private GateAppointment _gappt;

    /**
     * Starting the counter at zero gives a new slot a non-null value for the quota arithmetic in
     * getTimeSlotBean and getSlotAppointmentCount.
     */
    public AppointmentTimeSlot() {
        this.setAtslotAppointmentCount(new Long(0));
    }

    /**
     * Entity type the archive step copies this slot into.
     */
    public Class getArchiveClass() {
        return ArchiveAppointmentTimeSlot.class;
    }


    /**
     * Archiving needs two things: the archive-before-purge setting must be on for the thread's
     * user context, and no archive record may exist yet for this slot's gkey. A slot is therefore
     * archived at most once.
     */
    public boolean doArchive() {
        UserContext userContext = ContextHelper.getThreadUserContext();
        boolean doArchive = ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE.isOn(userContext);
        if (!doArchive) {
            return doArchive;
        }
        // An existing archive row for the same gkey means the copy was already made, so false
        // stops a second one.
        ArchiveAppointmentTimeSlot archiveAppointmentTimeSlot = ArchiveAppointmentTimeSlot.findArchiveAppointmentTimeSlot(this.getAtslotGkey());
        if (archiveAppointmentTimeSlot != null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the slots of any of the given transaction types whose slack-widened window contains
     * the requested time. The database query only narrows the search to a range of days around the
     * requested date. The loop below does the exact check through isTimeOk, which applies each
     * slot's own start and end slack.
     */
    public static List<AppointmentTimeSlot> findSlotsForTransactionTypesAndDay(Date inRequestedTime, GeneralTransactionTypeEnum[] inTransTypes) {
        List<AppointmentTimeSlot> matchingSlots = new ArrayList<AppointmentTimeSlot>();

        // For a requested time on day D, the bounds become start >= D-7 00:00 and end <= D+8
        // 00:00, in the thread user's time zone.
        int queryDays = 7;
        Calendar beginDay = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        beginDay.setTime(ArgoUtils.truncate(inRequestedTime, Calendar.DAY_OF_MONTH));
        beginDay.add(Calendar.DAY_OF_MONTH, -queryDays);
        Calendar endDay = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        endDay.setTime(ArgoUtils.truncate(inRequestedTime, Calendar.DAY_OF_MONTH));
        // The extra day moves the end bound to the midnight after day D+7, so slots ending during
        // that day are still returned.
        endDay.add(Calendar.DAY_OF_MONTH, queryDays + 1);

        DomainQuery query = QueryUtils.createDomainQuery(AppointmentTimeSlot.class.getSimpleName())
                .addDqPredicate(PredicateFactory.in(RoadApptsField.ATSLOT_TRANSACTION_TYPE, inTransTypes))
                .addDqPredicate(PredicateFactory.ge(RoadApptsField.ATSLOT_START_DATE, beginDay))
                .addDqPredicate(PredicateFactory.le(RoadApptsField.ATSLOT_END_DATE, endDay));
        // The query result is filtered again in memory, so it holds more slots than the method
        // returns.
        List<AppointmentTimeSlot> slots = (List<AppointmentTimeSlot>) Roastery.getHibernateApi().findEntitiesByDomainQuery(query);

        // isTimeOk counts TIME_EARLY and TIME_LATE as matches, so a slot is kept when the
        // requested time falls within its slack before the start or after the end.
        for (AppointmentTimeSlot slot : slots) {
            if (slot.isTimeOk(inRequestedTime)) {
                matchingSlots.add(slot);
            }
        }

        return matchingSlots;
    }

    /**
     * The slot-level value overrides the quota rule's value and falls back to it when null.
     * checkTimeInSlot multiplies the result directly, so one of the two sources must be set.
     */
    public Long getStartSlackTimeMin() {
        Long slackTime = this.getAtslotStartSlackTimeMin();
        if (slackTime == null) {
            slackTime = this.getAtslotQuotaRule().getAruleStartSlackTimeMin();
        }
        return slackTime;
    }

    /**
     * Same fallback as getStartSlackTimeMin. checkTimeInSlot uses it only when no priority group
     * is passed.
     */
    public Long getEndSlackTimeMin() {
        Long slackTime = this.getAtslotEndSlackTimeMin();
        if (slackTime == null) {
            slackTime = this.getAtslotQuotaRule().getAruleEndSlackTimeMin();
        }
        return slackTime;
    }


    /**
     * This function checks input time with slot start and end times, and returns codes are
     * TIME_TOO_EARLY, if inTime is less than slot start minus slot start slack time,
     * TIME_EARLY, if inTime is between slot start time and slot start minus slot start slack time,
     * TIME_LATE, if inTime is between slot end time and slot end plus slot end slack time, and
     * TIME_TOO_LATE if inTime is after end time plus end slack time.
     *
     * @param inTime
     * @return int
     */
    private int checkTimeInSlot(Date inTime) {
        // With no priority group, the end slack comes from getEndSlackTimeMin.
        return checkTimeInSlot(inTime, null);
    }

    /**
     * The tests run in order and later assignments win: EARLY and LATE first, then TOO_EARLY and
     * TOO_LATE overwrite them. Example with a 10:00–11:00 slot, 15 min start slack and 30 min end
     * slack: 09:50 gives EARLY, 09:40 gives TOO_EARLY, 10:00 gives OK, 11:20 gives LATE, 11:31
     * gives TOO_LATE. The comparisons are strict, so exactly 09:45 stays EARLY and exactly 11:30
     * stays LATE.
     */
    private int checkTimeInSlot(Date inTime, AppointmentPriorityGroup inApg) {
        int comparison = TIME_OK;

        // Compute slack times that are in milliseconds.
        long startSlackMillis = getStartSlackTimeMin() * 60 * 1000;

        // With a priority group, its late tolerance in minutes replaces the end slack. The start
        // slack is unchanged. Example: a 20-minute tolerance gives 20 * 60 * 1000 = 1,200,000 ms.
        long endSlackMillis = (inApg == null) ? getEndSlackTimeMin() * 60 * 1000 :
                inApg.getApgrpLateTolerance() * 60 * 1000;

        // Both dates are dereferenced below, so a slot needs a start and an end before any time
        // check.
        Date startDate = getAtslotStartDate();
        Date endDate = getAtslotEndDate();

        // Check the case where the in begin maybe between slot start minus slot start slack time and
        // slot start time.
        if (startDate.getTime() > inTime.getTime()) {
            comparison = TIME_EARLY;
        }

        // Check the case where the inTime is maybe between end time of slot and
        // slot end + end slack minutes.
        if (endDate.getTime() < inTime.getTime()) {
            comparison = TIME_LATE;
        }

        // Check the case where the inTime is not even in slack time between slot start and end
        long startTimeWithSlack = startDate.getTime() - startSlackMillis;
        // The window extends outward on both sides: start minus start slack, end plus end slack.
        long endTimeWithSlack = endDate.getTime() + endSlackMillis;
        // These checks come after the EARLY and LATE tests on purpose, so a time beyond the slack
        // margin reports TOO_EARLY or TOO_LATE, not EARLY or LATE.
        if (startTimeWithSlack > inTime.getTime()) {
            comparison = TIME_TOO_EARLY;
        }
        if (endTimeWithSlack < inTime.getTime()) {
            comparison = TIME_TOO_LATE;
        }

        // Exactly one code is returned. The window is never inverted, so TOO_EARLY and TOO_LATE
        // cannot both apply unless the slack values are negative.
        return comparison;
    }

    /**
     * This function is to find all persisted slots for rule, transaction type and
     * date of the slot.
     *
     * @param inQuotaRuleGkey
     * @param inRequestedDay
     * @return List
     */

    public static List findPersistedSlotsForRuleTransTypeAndDay(Serializable inQuotaRuleGkey, Date inRequestedDay,
                                                                GeneralTransactionTypeEnum inQuotaTransType) {

        //Make a day start and end.
        Calendar requestedCal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        // Day bounds are built in the thread user's time zone, so "day" means the user's local
        // calendar day, not the server's.
        requestedCal.setTime(inRequestedDay);
        requestedCal.set(Calendar.HOUR_OF_DAY, 0);
        requestedCal.set(Calendar.MINUTE, 0);
        requestedCal.set(Calendar.SECOND, 0);
        requestedCal.set(Calendar.MILLISECOND, 0);
        // The start bound is local midnight, 00:00:00.000, of the requested day.
        Date beginDay = DateUtil.getDSTSafeCalendarTime(requestedCal);
        // Advance to end of the day
        requestedCal.set(Calendar.HOUR_OF_DAY, 23);
        // The end bound is 23:59:59.999 of the same local day. With start >= begin and end <= end,
        // only slots lying wholly inside that day match; a slot that crosses midnight is not
        // returned.
        requestedCal.set(Calendar.MINUTE, 59);
        requestedCal.set(Calendar.SECOND, 59);
        requestedCal.set(Calendar.MILLISECOND, 999);
        Date endDay = DateUtil.getDSTSafeCalendarTime(requestedCal);

        // All four predicates are combined, so the result is limited to one rule and one
        // transaction type.
        DomainQuery query = QueryUtils.createDomainQuery(AppointmentTimeSlot.class.getSimpleName())
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_QUOTA_RULE, inQuotaRuleGkey))
                .addDqPredicate(PredicateFactory.ge(RoadApptsField.ATSLOT_START_DATE, beginDay))
                .addDqPredicate(PredicateFactory.le(RoadApptsField.ATSLOT_END_DATE, endDay))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_TRANSACTION_TYPE, inQuotaTransType));
        // The raw list comes back without further filtering; it is empty when no slot has been
        // persisted for that day.
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(query);

    }


    /**
     * Checks whether transaction type quota has been reached for this time slot.
     *
     * @return boolean true if quota has been reached.
     */

    public Boolean isTranTypeQuotaReached() {

        // Zero overage, and the stored counter rather than a fresh query (refresh flag false in
        // the two-argument form).
        return isTranTypeQuotaReached(0);
    }


    /**
     * Checks whether transaction type quota has been exceeded by inOverageAllowed percent for this time slot.
     *
     * @param inOverageAllowed percent value for overage allowed for individual TV quotas.
     * @return boolean true if quota has been reached.
     */
    public Boolean isTranTypeQuotaReached(long inOverageAllowed, boolean inRefreshUsedQuota) {
        // Available quota is the rule's quota for this slot's transaction type.
        AppointmentQuotaRule rule = this.getAtslotQuotaRule();
        Long availableQuota = rule.getQuotaForTransactionType(this.getAtslotTransactionType());

        // With refresh, the used count comes from a live count of active appointments on this slot
        // (getApptCount). Without it, the stored counter is used: the TV counter for TV slots, the
        // general counter otherwise.
        Long usedQuota = inRefreshUsedQuota ? this.getApptCount() : this.getSlotAppointmentCount();

        // A missing quota becomes 0. Since used >= 0 always holds, a type with no quota configured
        // always reports reached.
        availableQuota = (availableQuota == null) ? 0L : availableQuota;
        usedQuota = (usedQuota == null) ? 0L : usedQuota;

        // Integer arithmetic truncates the overage. Example: quota 10 with 15% overage gives 10 +
        // 150 / 100 = 10 + 1 = 11.
        availableQuota += availableQuota * inOverageAllowed / 100; //Add overage allowed

        // Reached is inclusive: with 11 allowed and 11 already used, a further booking is refused.
        if (usedQuota >= availableQuota) {
            LOGGER.warn("Selected time slot has reached quota amount: " + rule.getAruleId() + "; " + this.getAtslotTransactionType() + "; " + this.getAtslotStartDate());
            return true;
        } else {
            return false;
        }

    }

    /**
     * Checks the yard block quota for the bin. It walks from the given bin to its ancestor at
     * level 2. It answers false when there is no bin, no such ancestor, or no quota row for this
     * slot's rule and that ancestor. Otherwise it compares the finder's appointment list for rule,
     * ancestor bin and this slot gkey against the block quota.
     */
    public Boolean isTranTypeQuotaReachedYardBlockQuota(AbstractBin inBin) {
        AbstractBin yardBlockBin = inBin != null ? inBin.findAncestorBinAtLevel(2L) : null;

        if(yardBlockBin != null) {
            GateApptYardBlockQuota yardBlockQuota = GateApptYardBlockQuota.getYardBlockQutoaForQuotaRuleAndBin(this.getAtslotQuotaRule(), yardBlockBin);
            // Without a configured block quota there is nothing to exceed, so the slot is not
            // limited by block.
            if(yardBlockQuota == null)
                return false;
            Long blockQuota = yardBlockQuota.getGapptybqQuota();

            AppointmentFinder apptFinder = (AppointmentFinder) Roastery.getBean("appointmentFinder");
            List<GateAppointment> apptsByQuotaRule = apptFinder.findAppointmentsByQuotaRule(this.getAtslotQuotaRule(), yardBlockBin, getAtslotGkey());

            // Inclusive comparison: a quota of 5 with 5 listed appointments counts as reached.
            return (apptsByQuotaRule.size() >= blockQuota);

        } else {
            return false;
        }
    }

    /**
     * Checks whether transaction type quota has been exceeded by inOverageAllowed percent for this time slot.
     *
     * @param inOverageAllowed percent value for overage allowed check.
     * @return boolean true if quota has been reached.
     */

    public Boolean isTranTypeQuotaReached(long inOverageAllowed) {
        // Uses the stored counter; validateTranTypeQuotaReached is the path that forces a fresh
        // count.
        return isTranTypeQuotaReached(inOverageAllowed, false);
    }

    public void validateTranTypeQuotaReached() throws BizViolation {
        // Validates with no overage allowed.
        validateTranTypeQuotaReached(0L);
    }

    public void validateTranTypeQuotaReached(Long inOverageAllowed) throws BizViolation {

        // A null overage is treated as 0%, so a caller passing a rule's unset overage gets the
        // plain quota.
        long overageAllowed = inOverageAllowed == null ? 0L : inOverageAllowed;
        // Refresh is forced here, so the check counts the appointment rows rather than relying on
        // the stored counter.
        if (isTranTypeQuotaReached(overageAllowed, true)) {
            throw BizViolation.create(RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED, null, this.getAtslotQuotaRule().getAruleId(), this.getAtslotTransactionType(), this.getAtslotStartDate());
        }
    }

    /**
     * Find-or-create under a lock. Look up the slot; if it is missing, take an APPT_TIME_SLOT lock
     * named from the rule, start hour and type, look up again, and create only if still missing.
     * Callers get the existing slot when there is one.
     */
    public static AppointmentTimeSlot findOrCreateAppointmentTimeSlot(AppointmentQuotaRule inQuotaRule,
                                                                      Date inStartDate, GeneralTransactionTypeEnum inTransType, Date inEndDate) {
        // The fast path needs no lock when the slot already exists.
        AppointmentTimeSlot slot = findAppointmentTimeSlot(inQuotaRule.getAruleGkey(), inStartDate, inEndDate, inTransType);

        if (slot == null) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(inStartDate);
            // Calendar.getInstance uses the JVM default time zone, so the hour in the lock name is
            // the server-local hour of the start date, not the user's.
            int hours = instance.get(Calendar.HOUR_OF_DAY);

            // The lock name joins the rule's toString, the start hour and the type name with
            // underscores, for example "<rule>_14_<type>". A null type gives an empty last part.
            // Slots of the same rule, type and start hour share a lock even when their end dates
            // differ.
            String lockQualifier = inQuotaRule.toString();
            String tranType = (inTransType != null) ? inTransType.getName() : "";
            lockQualifier += "_" + hours + "_" + tranType;
            LOGGER.debug("Trying to acquire Lock for creating an appointment time slot for  [" + lockQualifier + "]");
            //Trying to acquire a lock 2 times if error are thrown.

            int lockAttempt = 0;
            boolean lockAcquired = false;
            // Two tries at most, with lockAttempt 0 and 1. Each BizViolation is logged and counts
            // as one try.
            while ((lockAttempt <= 1) && !lockAcquired) {
                try {
                    // The facility comes from the thread, or else from the EDI posting context's
                    // facility. When one is found, the lock is scoped to that facility gkey;
                    // otherwise the lock is taken without a facility.
                    Serializable threadFacilityKey = ContextHelper.getThreadFacilityKey();
                    if(threadFacilityKey == null){
                        EdiPostingContext threadEdiPostingContext = ContextHelper.getThreadEdiPostingContext();
                        if (threadEdiPostingContext != null && threadEdiPostingContext.getFacility() != null) {
                            threadFacilityKey = threadEdiPostingContext.getFacility().getFcyGkey();
                        }
                    }
                    if (threadFacilityKey != null) {
                        // The cast assumes the facility key is a Long.
                        ArgoLockProvider.setLock(LockTypeEnum.APPT_TIME_SLOT, lockQualifier, (Long) threadFacilityKey);
                    } else {
                        ArgoLockProvider.setLock(LockTypeEnum.APPT_TIME_SLOT, lockQualifier);
                    }

                    lockAcquired = true;
                } catch (BizViolation inBizViolation) {

                    LOGGER.error("Error while trying to acquire lock for creating an appointment time slot: " + lockQualifier, inBizViolation);
                    lockAttempt++;
                }
            }
            LOGGER.debug("Acquired Lock for creating an appointment time slot for [" + lockQualifier + "]");

            //The slot may have already been created once it acquired the lock.
            slot = findAppointmentTimeSlot(inQuotaRule.getAruleGkey(), inStartDate, inEndDate, inTransType);
            // Two concurrent callers can both miss the first lookup. Repeating it after the lock
            // lets the second caller reuse the slot the first one saved instead of saving a
            // duplicate with the same rule, start, end and type.
            if (slot == null) {
                slot = createAppointmentTimeSlot(inQuotaRule, inStartDate, inTransType, inEndDate);
            }

        }
        return slot;
    }

    /**
     * Builds and saves a slot directly, with no lookup or lock. Callers use the find-or-create
     * methods to avoid duplicate rows. The appointment count starts at zero from the constructor.
     */
    public static AppointmentTimeSlot createAppointmentTimeSlot(AppointmentQuotaRule inQuotaRule,
                                                                Date inStartDate, GeneralTransactionTypeEnum inTransType, Date inEndDate) {
        AppointmentTimeSlot slot = new AppointmentTimeSlot();
        slot.setAtslotQuotaRule(inQuotaRule);
        slot.setAtslotStartDate(inStartDate);
        slot.setAtslotEndDate(inEndDate);
        slot.setAtslotTransactionType(inTransType);
        // Saving through the Hibernate API makes the new slot persistent in the current session,
        // so later queries in the same transaction can see it.
        Roastery.getHibernateApi().save(slot);
        return slot;
    }

    /**
     * Rule and start date are always matched. Type and end date are added only when non-null, so
     * passing null for either widens the match to any value of that field.
     */
    public static AppointmentTimeSlot findAppointmentTimeSlot(Serializable inQuotaRuleGkey, Date inStartDate, Date inEndDate,
                                                              GeneralTransactionTypeEnum inTransType) {
        DomainQuery dq = QueryUtils.createDomainQuery(AppointmentTimeSlot.class.getSimpleName())
                .addDqPredicate(
                        PredicateFactory.eq(RoadApptsField.ATSLOT_QUOTA_RULE, inQuotaRuleGkey))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_START_DATE, inStartDate));

        // A null type leaves the type out of the query entirely; it does not match only slots
        // whose type is null.
        if (inTransType != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_TRANSACTION_TYPE, inTransType));
        }

        if (inEndDate != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_END_DATE, inEndDate));
        }

        // Expects at most one slot to match the combination of predicates built above.
        return (AppointmentTimeSlot) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);

    }

    /**
     * Finds the slot of this rule and type that contains the given time, using the raw start and
     * end with no slack.
     */
    public static AppointmentTimeSlot findAppointmentTimeSlot(AppointmentQuotaRule inQuotaRule,
                                                              GeneralTransactionTypeEnum inTransType, Date inDatetime) {
        // The interval is half-open, start <= t < end. With a 10:00–11:00 slot, 10:00 matches but
        // 11:00 falls to the next slot.
        DomainQuery dq = QueryUtils.createDomainQuery(AppointmentTimeSlot.class.getSimpleName())
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_QUOTA_RULE, inQuotaRule.getAruleGkey()))
                .addDqPredicate(PredicateFactory.le(RoadApptsField.ATSLOT_START_DATE, inDatetime))
                .addDqPredicate(PredicateFactory.gt(RoadApptsField.ATSLOT_END_DATE, inDatetime))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_TRANSACTION_TYPE, inTransType));

        return (AppointmentTimeSlot) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);

    }

    /**
     * Reads the stored counters, not a query. TV slots use the TV appointment counter and all
     * others the general one.
     */
    public Long getSlotAppointmentCount() {
        return this.isTvSlot() ? this.getAtslotTvAppointmentCount() : this.getAtslotAppointmentCount();
    }

    /**
     * True when the time lies within the slack-widened window; a time inside the slack margins
     * still counts.
     */
    public boolean isTimeOk(Date inTime) {
        int result = checkTimeInSlot(inTime);
        // Only TIME_TOO_EARLY and TIME_TOO_LATE are rejected.
        return result == TIME_OK || result == TIME_EARLY || result == TIME_LATE;
    }

    /**
     * True only beyond end plus end slack; times between end and that limit report isLate instead.
     */
    public boolean isTooLate(Date inTime) {
        return checkTimeInSlot(inTime) == TIME_TOO_LATE;
    }

    /**
     * Checks the current time, with the priority group's late tolerance replacing the slot's end
     * slack.
     */
    public boolean isTooLate(AppointmentPriorityGroup inApg) {
        return checkTimeInSlot(ArgoUtils.timeNow(), inApg) == TIME_TOO_LATE;
    }

    public boolean isLate(Date inTime) {
        return checkTimeInSlot(inTime) == TIME_LATE;
    }

    public boolean isEarly(Date inTime) {
        return checkTimeInSlot(inTime) == TIME_EARLY;
    }

    public boolean isTooEarly(Date inTime) {
        return checkTimeInSlot(inTime) == TIME_TOO_EARLY;
    }

    /**
     * Same test as isTimeOk(Date), evaluated at ArgoUtils.timeNow().
     */
    public boolean isTimeOk() {
        int result = checkTimeInSlot(ArgoUtils.timeNow());
        return result == TIME_OK || result == TIME_EARLY || result == TIME_LATE;
    }

    /**
     * The no-argument checks below evaluate at ArgoUtils.timeNow() with the slot's own end slack.
     */
    public boolean isTooLate() {
        return isTooLate(ArgoUtils.timeNow());
    }

    public boolean isLate() {
        return isLate(ArgoUtils.timeNow());
    }

    public boolean isEarly() {
        return isEarly(ArgoUtils.timeNow());
    }

    public boolean isTooEarly() {
        return isTooEarly(ArgoUtils.timeNow());
    }

    @Nullable
    public IAppointment findOldestCanceledAppointment(TruckingCompany inTrkCo) {
        // Dispatches on slot kind: TV slots search truck visit appointments, the rest search gate
        // appointments. Null when the finder returns none.
        return isTvSlot() ? findOldestCanceledTvAppointment(inTrkCo) : findOldestCanceledGateAppointment(inTrkCo);
    }

    public int getCanceledAppointmentCount() {
        // Same TV-or-gate dispatch as findOldestCanceledAppointment, so the count and the search
        // use the same kind of appointment.
        return isTvSlot() ? getCanceledTvAppointmentCount() : getCanceledGateAppointmentCount();
    }

    //Count of Canceled Truck Visit Appointments that have not been re-used
    public int getCanceledTvAppointmentCount() {
        // Counts TruckVisitAppointments on this slot in CANCEL state that have not been reused. A
        // null reused flag counts as not reused, hence the isNull-or-false disjunction.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TIME_SLOT, getAtslotGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.CANCEL))
                .addDqPredicate(PredicateFactoryBase.disjunction()
                        .add(PredicateFactory.isNull(RoadApptsField.TVAPPT_IS_REUSED))
                        .add(PredicateFactory.eq(RoadApptsField.TVAPPT_IS_REUSED, Boolean.FALSE)));
        return HibernateApi.getInstance().findCountByDomainQuery(dq);
    }

    //Count of Canceled Gate Appointments that have not been re-used
    public int getCanceledGateAppointmentCount() {
        // Same rule as getCanceledTvAppointmentCount, applied to GateAppointments on this slot.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, getAtslotGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CANCEL))
                .addDqPredicate(PredicateFactoryBase.disjunction()
                        .add(PredicateFactory.isNull(RoadApptsField.GAPPT_IS_REUSED))
                        .add(PredicateFactory.eq(RoadApptsField.GAPPT_IS_REUSED, Boolean.FALSE)));
        return HibernateApi.getInstance().findCountByDomainQuery(dq);
    }

    @Nullable
    private TruckVisitAppointment findOldestCanceledTvAppointment(TruckingCompany inTrkCo) {
        // The finder bean is looked up by name on each call; nothing is cached on the slot.
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        return af.findOldestCanceledTruckVisitAppointment(this, inTrkCo);
    }

    @Nullable
    public GateAppointment findOldestCanceledGateAppointment(TruckingCompany inTrkCo) {
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        return af.findOldestCanceledGateAppointment(this, inTrkCo);
    }

    /**
     * This function will apply the rules as following to determine if tran type is okay with this time slot:
     * 1. The total of all tran types as dictated by rule must be within limit.
     * 2. All with their corresponding limits.
     * <p>
     * If everything is ok it will return, otherwise will be an exception thrown.
     *
     * @param inGappt
     * @throws BizViolation
     */
    public void validateTransactionQuota(GateAppointment inGappt) throws BizViolation {
        // Gate-appointment quota checks do not apply to TV slots, which fail at once with
        // ERROR_TRUCK_VISIT_APPT.
        if (this.isTvSlot()) {
            throw BizViolation.create(RoadApptsPropertyKeys.ERROR_TRUCK_VISIT_APPT, null, null);
        }

        //Override External Quota Rule check
        EApptQuotaRuleExtension ruleOverride = this.getAtslotQuotaRule().getApptQuotaRuleOverride();
        // When the quota rule has an extension override, it takes over completely and
        // internalValidateTransactionQuota is not run.
        if (ruleOverride != null)
            ruleOverride.validateTransactionQuota(inGappt, this);
        else
            internalValidateTransactionQuota(inGappt);
    }

    public void internalValidateTransactionQuota(GateAppointment inGappt) throws BizViolation {
        // Set first: the count queries in validateTotalQuota and the receive and delivery checks
        // leave out the appointment held here.
        _gappt = inGappt;

        // Checks run in order and the first one to fail throws, so later checks are skipped. The
        // order is: total quota, then the quota for the transaction type, then the receive or
        // delivery category quotas.
        this.validateTotalQuota();

        //Check to get guarantee overage from TVA
        TruckVisitAppointment tva = _gappt.getGapptTruckVisitAppointment();
        // Overage defaults to 0. When the appointment belongs to a TruckVisitAppointment, that
        // rule's overage percent applies instead; a null value there also becomes 0 in
        // validateTranTypeQuotaReached.
        Long overageAllowed = 0L;
        if (tva != null) {
            TruckVisitAppointmentQuotaRule tvaQuotaRule = tva.getQuotaRule();
            overageAllowed = tvaQuotaRule.getTvaruleOverage();
        }

        // Combined with the overage, this check uses a fresh count of active appointments on this
        // slot, not the stored counter.
        this.validateTranTypeQuotaReached(overageAllowed);

        // An appointment that is neither receive nor delivery skips all category checks.
        if (_gappt.isReceival()) {
            validateReceiveQuotaRules();
        } else if (_gappt.isDelivery()) {
            validateDeliveryQuotaRules();
        }
    }


    /**
     * Checks the priority-group quota for a gate appointment's trucking company. It returns
     * quietly when there is no gate rule, the rule covers the entire duration, there is no
     * trucking company, priority-group maximum is off, or the guarantee is zero. All "used" counts
     * cover active appointments of the same kind at this slot's start date across all slots, not
     * just this one. Failures throw one of three BizViolation keys.
     */
    public void validatePriorityGroupQuota(GateAppointment inGappt) throws BizViolation {
        //Quota rule check
        GateAppointmentQuotaRule gateRule = inGappt.getQuotaRule();
        // A rule that covers the entire duration, or no rule at all, skips the priority group
        // limits.
        if (gateRule != null) {
            if (gateRule.isSlotForEntireDuration()) {
                return;
            }
        } else {
            return;
        }
        //check trucking companies exist
        if (inGappt.getGapptTruckingCompany() == null) {
            return;
        }

        // An unset flag is treated as off, which skips the check.
        Boolean pgmaxValue = inGappt.getQuotaRule().getGarulePriorityGroupMaxValue();
        pgmaxValue = pgmaxValue == null ? Boolean.FALSE : pgmaxValue;
        //Priority maximum check
        if (!pgmaxValue) {
            return;
        }

        // Total guaranteed percent across priority groups for the appointment; at zero nothing is
        // reserved. The comparison unboxes the value, so it must be non-null.
        Long guaranteePct = inGappt.getGuaranteePct();
        //Guarantee is zero then no quota left for priority group
        if (guaranteePct == 0) {
            return;
        }
        // Example: total quota 100 with a 60% guarantee reserves 100 * 60 / 100 = 60. If this
        // company's share is 20%, its guarantee is 20 and the other companies hold 40. Integer
        // division truncates, so 7 at 50% reserves 3.
        Long totalQuota = this.getAtslotQuotaRule().getAruleTotalQuota() == null ? 0 : this.getAtslotQuotaRule().getAruleTotalQuota();
        //Values of the of all guarantee included
        Long reservedAppts = totalQuota * guaranteePct / 100;
        //Value of the of this trucking company guarantee
        Long truckingCompGuaranteePct = AppointmentPriorityGroup.findTruckingCompanyGurantee(
                inGappt.getGate(), inGappt.getSlotStartDate(), inGappt.getGapptTruckingCompany());

        // Zero means this trucking company has no guarantee of its own, which selects the first
        // branch below.
        Long truckingCompGuarantee = totalQuota * truckingCompGuaranteePct / 100;
        //Remaining values from the total priority group guarantee other than this trucking company priority group
        Long otherTruckingCompGurantee = reservedAppts - truckingCompGuarantee;

        //All trucking companies
        List<Long> truckingCompanyGkeys = TruckCoGatePriorityGroup.findAllTruckingCompaniesInPriorityGroup(inGappt.getGapptGate());
        //Trucking companies in this truck vision trucking company priority group
        List<Long> priorityGrpTruckingCompanyGkeys = TruckCoGatePriorityGroup.findTruckingCompaniesOfTruckingCompanyPriorityGroup(inGappt);

        //Used number of appointment for all trucking companies
        Long usedOutOfReservedAll = this.getApptCountForTruckingCompanies(truckingCompanyGkeys);
        // Continuing the example: 30 used by all priority-group companies and 10 by this company's
        // group leaves 20 used by the other groups. With 70 used in total at this start date, 40
        // were used outside the priority groups, against 100 - 60 = 40 unreserved.
        Long usedOutOfReservedTC = this.getApptCountForTruckingCompanies(priorityGrpTruckingCompanyGkeys);
        Long usedOutOfReservedOtherTC = usedOutOfReservedAll - usedOutOfReservedTC;
        //Total Used Appointment from all the Appointments
        Long totalAptUsedForSlot = this.getApptOfAllSlotsCount();
        //total used appt for selected slot - used appt for all trucking companies
        Long usedOutOfOthers = totalAptUsedForSlot - usedOutOfReservedAll;
        //Total quota -  reservedQuota for Priority Group
        Long remainingQuota = totalQuota - reservedAppts;
        // check if this trucking company has any guarnatee left
        if (truckingCompGuarantee == 0) {
            //If there is no quota left, then not allow to create appointment.
            if (totalQuota.longValue() == reservedAppts.longValue()) {
                // With no guarantee of its own, the company can only use unreserved quota. Here
                // none exists, since the whole total is reserved.
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT, null);
            } else if (usedOutOfOthers >= remainingQuota) {
                //If there is no quota left, then not allow to create appointment.
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_UN_PRIORITY_QUOTA_REACHED_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT, null);
            } else if (usedOutOfOthers < remainingQuota) {
                //Any excess quota is being used by all trucking companies
                Long excessCount = this.getExcessApptCountForTruckingCompanies(truckingCompanyGkeys, totalQuota, inGappt.getGate(), inGappt.getSlotStartDate());
                // Priority-group companies that booked beyond their own guarantee have used
                // unreserved quota too. Example: unreserved 40, 30 used by others and excess 10
                // gives 30 + 10 == 40, so this fails; excess 5 passes. Only exact equality on the
                // sum fails, along with excess >= unreserved.
                if (excessCount > 0 && (excessCount >= remainingQuota || (usedOutOfOthers + excessCount == remainingQuota))) {
                    throw BizViolation.create(RoadApptsPropertyKeys.ERROR_UN_PRIORITY_QUOTA_REACHED_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT, null);
                }
            }

        } else if (truckingCompGuarantee > 0) {
            //All quota been used by other trucking company
            if (totalAptUsedForSlot - usedOutOfReservedOtherTC >= totalQuota - otherTruckingCompGurantee) {
                // The company's room is the total minus what other groups hold. Example: 80 used
                // with 20 by the other groups gives 80 - 20 = 60 >= 100 - 40, so this fails. The
                // message receives the guarantee, 20, and the remaining total, 100 - 80 = 20.
                throw BizViolation.create(
                        RoadApptsPropertyKeys.ERROR_PRIORITY_QUOTA_REACHED_TO_TC_REMAING_QUOTA_RESERVED_OTHER_TC,
                        null,
                        truckingCompGuarantee,
                        totalQuota - totalAptUsedForSlot);
            }
        }

    }


    /**
     * This function will validate the appointment creation for this selected time slot
     * based on the truck visit appointment truckingcompany priority-group settings.
     * <p>
     * If everything is ok it will return, otherwise will be an exception thrown.
     *
     * @param inTvappt
     * @throws BizViolation
     */
    public void validateTvPriorityGroupQuota(TruckVisitAppointment inTvappt) throws BizViolation {

        //check if trucking company  exist
        if (inTvappt.getTvapptTruckingCompany() == null) {
            // Same algorithm as validatePriorityGroupQuota, but for a TruckVisitAppointment and
            // with no gate-rule or entire-duration check. It returns quietly when there is no
            // trucking company.
            return;
        }

        // An unset priority-group maximum-trucks flag on the TVA rule skips the check.
        Boolean pgmaxTrucks = inTvappt.getQuotaRule().getTvarulePriorityGroupMaxTrucks();
        pgmaxTrucks = pgmaxTrucks == null ? Boolean.FALSE : pgmaxTrucks;
        //Priority maximum check
        if (!pgmaxTrucks) {
            return;
        }

        // Guarantee percent for the TVA; zero means nothing is reserved. It is unboxed and must be
        // non-null.
        Long guaranteePct = inTvappt.getGuaranteePct();
        //Guarantee is zero then no quota left for priority group
        if (guaranteePct == 0) {
            return;
        }
        // The total comes from the TVA rule's quota, not from this slot's quota rule; null becomes
        // 0.
        Long totalQuota = inTvappt.getQuotaRule().getTvaruleQuota() == null ? 0 : inTvappt.getQuotaRule().getTvaruleQuota();
        //Values of the of all guarantee included
        Long reservedAppts = totalQuota * guaranteePct / 100;
        //Value of the of this trucking company guarantee
        Long truckingCompGuaranteePct = AppointmentPriorityGroup.findTruckingCompanyGurantee(
                inTvappt.getGate(), inTvappt.getSlotStartDate(), inTvappt.getTruckingCompany());

        // Guarantee in appointments for this company: for example, a quota of 40 at 25% gives 10.
        Long truckingCompGuarantee = totalQuota * truckingCompGuaranteePct / 100;
        //Remaining values from the total priority group guarantee other than this trucking company priority group
        Long otherTruckingCompGurantee = reservedAppts - truckingCompGuarantee;

        //All trucking companies
        List<Long> truckingCompanyGkeys = TruckCoGatePriorityGroup.findAllTruckingCompaniesInPriorityGroup(inTvappt.getTvapptGate());
        //Trucking companies in this truck vision trucking company priority group
        List<Long> priorityGrpTruckingCompanyGkeys = TruckCoGatePriorityGroup.findTruckingCompaniesOfTruckingCompanyPriorityGroup(inTvappt);

        //Used number of appointment for all trucking companies
        Long usedOutOfReservedAll = this.getApptCountForTruckingCompanies(truckingCompanyGkeys);
        // The counts follow this slot's kind, so on a TV slot they are TruckVisitAppointment
        // counts at this slot's start date.
        Long usedOutOfReservedTC = this.getApptCountForTruckingCompanies(priorityGrpTruckingCompanyGkeys);
        Long usedOutOfReservedOtherTC = usedOutOfReservedAll - usedOutOfReservedTC;
        //Total Used Appointment from all the Appointments
        Long totalAptUsedForSlot = this.getApptOfAllSlotsCount();
        //total used appt for selected slot - used appt for all trucking companies
        Long usedOutOfOthers = totalAptUsedForSlot - usedOutOfReservedAll;
        //Total quota -  reservedQuota for Priority Group
        Long remainingQuota = totalQuota - reservedAppts;
        // check if this trucking company has any guarnatee left
        if (truckingCompGuarantee == 0) {
            //If there is no quota left, then not allow to create appointment.
            if (totalQuota.longValue() == reservedAppts.longValue()) {
                // Everything is reserved for priority groups, so a company without a guarantee
                // cannot book.
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT, null);
            } else if (usedOutOfOthers >= remainingQuota) {
                //If there is no quota left, then not allow to create appointment.
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_UN_PRIORITY_QUOTA_REACHED_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT, null);
            } else if (usedOutOfOthers < remainingQuota) {
                //Any excess quota is being used by all trucking companies
                Long excessCount = this.getExcessApptCountForTruckingCompanies(truckingCompanyGkeys, totalQuota, inTvappt.getGate(), inTvappt.getSlotStartDate());
                // Same excess rule as the gate version: a positive excess fails when it alone
                // fills the unreserved quota, or when it exactly fills it together with the usage
                // by other companies.
                if (excessCount > 0 && (excessCount >= remainingQuota || (usedOutOfOthers + excessCount == remainingQuota))) {
                    throw BizViolation.create(RoadApptsPropertyKeys.ERROR_UN_PRIORITY_QUOTA_REACHED_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT, null);
                }
            }

        } else if (truckingCompGuarantee > 0) {
            //All quota been used by other trucking company
            if (totalAptUsedForSlot - usedOutOfReservedOtherTC >= totalQuota - otherTruckingCompGurantee) {
                // Fails once this company's usage plus the non-group usage reaches the total minus
                // the other groups' guarantees.
                throw BizViolation.create(
                        RoadApptsPropertyKeys.ERROR_PRIORITY_QUOTA_REACHED_TO_TC_REMAING_QUOTA_RESERVED_OTHER_TC,
                        null,
                        truckingCompGuarantee,
                        totalQuota - totalAptUsedForSlot);
            }
        }
    }


    /**
     * First the total delivery quota, then each category the appointment falls into. The
     * categories can overlap, so a 40ft reefer container is checked against the container, 40ft
     * and reefer quotas in turn.
     */
    private void validateDeliveryQuotaRules() throws BizViolation {
        validateDeliveryQuota();

        // Category quotas are checked only for categories the appointment belongs to, and the
        // first quota reached throws.
        if (_gappt.isContainer()) {
            validateDeliveryCtrQuota();
        }
        if (_gappt.is40ft()) {
            validateDelivery40ftQuota();
        }
        if (_gappt.is20ft()) {
            validateDelivery20ftQuota();
        }
        if (_gappt.isHazardous()) {
            validateDeliveryHazQuota();
        }
        if (_gappt.isOog()) {
            validateDeliveryOogQuota();
        }
        if (_gappt.isReefer()) {
            validateDeliveryRfrQuota();
        }
    }

    /**
     * Receive counterpart of validateDeliveryQuotaRules, with the same order and the same
     * overlapping categories.
     */
    private void validateReceiveQuotaRules() throws BizViolation {
        validateReceiveQuota();

        if (_gappt.isContainer()) {
            validateReceiveCtrQuota();
        }
        if (_gappt.is40ft()) {
            validateReceive40ftQuota();
        }
        if (_gappt.is20ft()) {
            validateReceive20ftQuota();
        }
        if (_gappt.isHazardous()) {
            validateReceiveHazQuota();
        }
        if (_gappt.isOog()) {
            validateReceiveOogQuota();
        }
        if (_gappt.isReefer()) {
            validateReceiveRfrQuota();
        }
    }

    /**
     * A null total quota means no limit. The count covers active appointments of this slot's kind
     * at the same start date, across every slot sharing it, minus the appointment in _gappt once
     * it has a gkey.
     */
    private void validateTotalQuota() throws BizViolation {
        Long totalQuota = this.getAtslotQuotaRule().getAruleTotalQuota();
        if (totalQuota != null) {
            // Inclusive comparison: with a total of 20 and 20 other active appointments at that
            // start, the new one is refused.
            if (getApptCntBySlotStartDate(getAtslotStartDate(), this.isTvSlot()) >= totalQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED, null, totalQuota);
            }
        }
    }

    /**
     * Unlike validateTotalQuota, receive and category counts look only at this slot's own active
     * gate appointments, excluding _gappt. A null quota disables the check.
     */
    public void validateReceiveQuota() throws BizViolation {
        Long receiveQuota = this.getAtslotQuotaRule().getAruleTotalRcvQuota();
        if (receiveQuota != null) {
            if (getRcvCount() >= receiveQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_TOTAL_RECEIVE_QUOTA_REACHED, null, receiveQuota);
            }
        }
    }

    /**
     * Counts receive appointments whose equipment type class is CONTAINER.
     */
    public void validateReceiveCtrQuota() throws BizViolation {
        Long rcvCtrQuota = this.getAtslotQuotaRule().getAruleRcvCtrQuota();
        if (rcvCtrQuota != null) {
            if (getRcvCtrCount() >= rcvCtrQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_CTR_RECEIVE_QUOTA_REACHED, null, rcvCtrQuota);
            }
        }
    }

    /**
     * Counts receive appointments whose equipment type basic length is BASIC40.
     */
    public void validateReceive40ftQuota() throws BizViolation {
        Long rcv40ftQuota = this.getAtslotQuotaRule().getAruleRcv40Quota();
        if (rcv40ftQuota != null) {
            if (getRcv40ftCount() >= rcv40ftQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_40_RECEIVE_QUOTA_REACHED, null, rcv40ftQuota);
            }
        }
    }

    /**
     * Counts receive appointments whose equipment type basic length is BASIC20.
     */
    public void validateReceive20ftQuota() throws BizViolation {
        Long rcv20ftQuota = this.getAtslotQuotaRule().getAruleRcv20Quota();
        if (rcv20ftQuota != null) {
            if (getRcv20ftCount() >= rcv20ftQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_20_RECEIVE_QUOTA_REACHED, null, rcv20ftQuota);
            }
        }
    }

    /**
     * An appointment counts as hazardous when its unit's goods are hazardous, or when its order
     * item has hazards recorded.
     */
    public void validateReceiveHazQuota() throws BizViolation {
        Long rcvHazQuota = this.getAtslotQuotaRule().getAruleRcvHazQuota();
        if (rcvHazQuota != null) {
            if (getRcvHazCount() >= rcvHazQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_HZRD_RECEIVE_QUOTA_REACHED, null, rcvHazQuota);
            }
        }
    }

    /**
     * An appointment counts as out of gauge when its unit is OOG, or when its order item is
     * flagged OOG.
     */
    public void validateReceiveOogQuota() throws BizViolation {
        Long rcvOogQuota = this.getAtslotQuotaRule().getAruleRcvOogQuota();
        if (rcvOogQuota != null) {
            if (getRcvOogCount() >= rcvOogQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_OOG_RECEIVE_QUOTA_REACHED, null, rcvOogQuota);
            }
        }
    }

    /**
     * An appointment counts as reefer when its unit is a reefer, or when its order item has a
     * required temperature.
     */
    public void validateReceiveRfrQuota() throws BizViolation {
        Long rcvReeferQuota = this.getAtslotQuotaRule().getAruleRcvReeferQuota();
        if (rcvReeferQuota != null) {
            if (getRcvReeferCount() >= rcvReeferQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_REEFER_RECEIVE_QUOTA_REACHED, null, rcvReeferQuota);
            }
        }
    }

    /**
     * Total delivery quota: counts this slot's active gate appointments whose transaction type is
     * in DELIVERY_TRAN_TYPES.
     */
    public void validateDeliveryQuota() throws BizViolation {
        Long deliverQuota = this.getAtslotQuotaRule().getAruleTotalDlvQuota();
        if (deliverQuota != null) {
            if (getDlvCount() >= deliverQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_TOTAL_DELIVER_QUOTA_REACHED, null, deliverQuota);
            }
        }
    }

    /**
     * Delivery counterpart of the container check in validateReceiveCtrQuota.
     */
    public void validateDeliveryCtrQuota() throws BizViolation {
        Long dlvCtrQuota = this.getAtslotQuotaRule().getAruleDlvCtrQuota();
        if (dlvCtrQuota != null) {
            if (getDlvCtrCount() >= dlvCtrQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_CTR_DELIVER_QUOTA_REACHED, null, dlvCtrQuota);
            }
        }
    }

    /**
     * Delivery counterpart of the 40ft check in validateReceive40ftQuota.
     */
    public void validateDelivery40ftQuota() throws BizViolation {
        Long dlv40ftQuota = this.getAtslotQuotaRule().getAruleDlv40Quota();
        if (dlv40ftQuota != null) {
            if (getDlv40ftCount() >= dlv40ftQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_40_DELIVER_QUOTA_REACHED, null, dlv40ftQuota);
            }
        }
    }

    /**
     * Delivery counterpart of the 20ft check in validateReceive20ftQuota.
     */
    public void validateDelivery20ftQuota() throws BizViolation {
        Long dlv20ftQuota = this.getAtslotQuotaRule().getAruleDlv20Quota();
        if (dlv20ftQuota != null) {
            if (getDlv20ftCount() >= dlv20ftQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_20_DELIVER_QUOTA_REACHED, null, dlv20ftQuota);
            }
        }
    }

    /**
     * Delivery counterpart of validateReceiveHazQuota, using the same unit-or-order-item hazard
     * rule.
     */
    public void validateDeliveryHazQuota() throws BizViolation {
        Long dlvHazQuota = this.getAtslotQuotaRule().getAruleDlvHazQuota();
        if (dlvHazQuota != null) {
            if (getDlvHazCount() >= dlvHazQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_HZRD_DELIVER_QUOTA_REACHED, null, dlvHazQuota);
            }
        }
    }

    /**
     * Delivery counterpart of validateReceiveOogQuota, using the same unit-or-order-item OOG rule.
     */
    public void validateDeliveryOogQuota() throws BizViolation {
        Long dlvOogQuota = this.getAtslotQuotaRule().getAruleDlvOogQuota();
        if (dlvOogQuota != null) {
            if (getDlvOogCount() >= dlvOogQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_OOG_DELIVER_QUOTA_REACHED, null, dlvOogQuota);
            }
        }
    }

    /**
     * Delivery counterpart of validateReceiveRfrQuota, using the same unit-or-order-item reefer
     * rule.
     */
    public void validateDeliveryRfrQuota() throws BizViolation {
        Long dlvReeferQuota = this.getAtslotQuotaRule().getAruleDlvReeferQuota();
        if (dlvReeferQuota != null) {
            if (getDlvReeferCount() >= dlvReeferQuota) {
                throw BizViolation.create(RoadApptsPropertyKeys.ERROR_REEFER_DELIVER_QUOTA_REACHED, null, dlvReeferQuota);
            }
        }
    }

    /**
     * Returns the number of appointments for the slot.
     *
     * @return Long
     */
    public Long getApptCount() {
        // Active states are CREATED, EXPIRED, LATE, USED and USEDLATE; CANCEL is not counted. The
        // count is for this slot only, and for gate slots it excludes _gappt when set.
        return (long) HibernateApi.getInstance().findCountByDomainQuery(getBaseSlotCountDq());
    }

    public Long getApptCntBySlotStartDate(Date inStartDate, boolean inIsTvSlot)
    {
        // Matches on the appointment's slot start rather than the slot gkey, so appointments in
        // other slots with the same start, for other rules or types, are included.
        DomainQuery dq = getSlotCountDqBySlotStartDate(inStartDate, inIsTvSlot, null);
        // Do not count the current appointment itself
        if (null != _gappt && null != _gappt.getApptGkey()) {
            // A new appointment without a gkey is not yet stored, so there is nothing to exclude.
            dq.addDqPredicate(PredicateFactory.ne(RoadApptsField.GAPPT_GKEY, _gappt.getApptGkey()));
        }
        dq.setBypassInstanceSecurity(true);
        return (long) HibernateApi.getInstance().findCountByDomainQuery(dq);
    }

    /**
     * Count without a gate filter and without excluding any appointment.
     */
    public static Long getApptCountBySlotStartDate(Date inStartDate, boolean inIsTvSlot) {
        return getApptCountBySlotStartDate(inStartDate, inIsTvSlot, null);
    }

    /**
     * The gate filter is added only for gate appointments; for TV counts inGateGkey has no effect.
     */
    public static Long getApptCountBySlotStartDate(Date inStartDate, boolean inIsTvSlot, Serializable inGateGkey) {
        DomainQuery dq = getSlotCountDqBySlotStartDate(inStartDate, inIsTvSlot, inGateGkey);
        dq.setBypassInstanceSecurity(true);
        return (long) HibernateApi.getInstance().findCountByDomainQuery(dq);
    }

    /**
     * Returns the number of active appointments starting at this slot's start date
     * that are booked by any of the passed in trucking companies.
     *
     * @param inTruckingCompanies
     * @return Long
     */
    private Long getApptCountForTruckingCompanies(List<Long> inTruckingCompanies) {

        // An empty list returns 0 without running a query, so no IN predicate is built with no
        // values.
        if (inTruckingCompanies.isEmpty()) {
            return 0L;
        }

        // The count spans all active appointments at this slot's start date, not just this slot's,
        // and does not exclude _gappt.
        DomainQuery dq = this.getBaseAllTranSlotCountDq();

        if (this.isTvSlot()) {
            dq.addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_TRUCKING_COMPANY, inTruckingCompanies));
        } else {
            dq.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TRUCKING_COMPANY, inTruckingCompanies));
        }
        return (long) HibernateApi.getInstance().findCountByDomainQuery(dq);
    }

    /**
     * Single-company form of the count above, with an equality predicate instead of IN.
     */
    private Long getApptCountForTruckingCompanies(Long inTruckingCompany) {
        DomainQuery dq = this.getBaseAllTranSlotCountDq();
        if (this.isTvSlot()) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCKING_COMPANY, inTruckingCompany));
        } else {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRUCKING_COMPANY, inTruckingCompany));
        }
        return (long) HibernateApi.getInstance().findCountByDomainQuery(dq);

    }

    /**
     * Sums, across the given companies, how far each one's active bookings at this slot's start
     * date exceed its own guarantee. Shortfalls do not offset overruns. Example with a total of
     * 50: A at 10% has guarantee 5 and 8 used, adding 3; B at 20% has guarantee 10 and 4 used,
     * adding 0; the result is 3.
     */
    private Long getExcessApptCountForTruckingCompanies(List<Long> inTruckingCompanies, Long inTotalQuota, Gate inGate, Date inSlotStartDate) throws BizViolation {
        Long excessCount = 0L;
        for (Long inTruckingCompany : inTruckingCompanies) {
            TruckingCompany truckingCompany = TruckingCompany.load(inTruckingCompany);
            //Quota of the of this trucking company alone
            Long truckingCompGuaranteePct = AppointmentPriorityGroup.findTruckingCompanyGurantee(
                    inGate, inSlotStartDate, truckingCompany);
            // Integer division truncates: a total of 50 at 15% gives 7.
            Long truckingCompGuarantee = inTotalQuota * truckingCompGuaranteePct / 100;
            //Get used quota for this trucking company
            DomainQuery dq = this.getBaseAllTranSlotCountDq();
            if (this.isTvSlot()) {
                dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCKING_COMPANY, inTruckingCompany));
            } else {
                dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRUCKING_COMPANY, inTruckingCompany));
            }
            // One count query per company, so the cost grows with the size of the list.
            Long usedAppointment = (long) HibernateApi.getInstance().findCountByDomainQuery(dq);
            if (usedAppointment > truckingCompGuarantee) {
                excessCount = excessCount + (usedAppointment - truckingCompGuarantee);
            }
        }
        return excessCount;
    }


    /**
     * Receive appointments on this slot only, excluding _gappt. getTranCount rejects TV slots
     * before counting.
     */
    public Long getRcvCount() {
        return getTranCount(getRcvDq());
    }

    private Long getDlvCount() {
        return getTranCount(getDlvDq());
    }

    /**
     * Each count builds a fresh query from getRcvDq or getDlvDq and adds one filter, so filters
     * never carry over from one count to another.
     */
    private Long getRcv40ftCount() {
        return getTranCount(getRcvDq().addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_EQUIP_TYPE_BASIC_LENGTH, EquipBasicLengthEnum.BASIC40)));
    }

    private Long getDlv40ftCount() {
        return getTranCount(getDlvDq().addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_EQUIP_TYPE_BASIC_LENGTH, EquipBasicLengthEnum.BASIC40)));
    }

    private Long getRcv20ftCount() {
        return getTranCount(getRcvDq().addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_EQUIP_TYPE_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20)));
    }

    private Long getDlv20ftCount() {
        return getTranCount(getDlvDq().addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_EQUIP_TYPE_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20)));
    }

    /**
     * The outer-join flag goes with the hazard disjunction. Its unit branch reads through
     * GAPPT_UNIT, while its order-item branch must still match appointments that have no unit.
     */
    private Long getRcvHazCount() {
        return getTranCount(getRcvDq().addDqPredicate(this.getUnitOrEqoiIsHazQueryJunction()).setFullLeftOuterJoin(true));
    }

    private Long getDlvHazCount() {
        return getTranCount(getDlvDq().addDqPredicate(this.getUnitOrEqoiIsHazQueryJunction()).setFullLeftOuterJoin(true));
    }

    /**
     * Returns a predicate true when the appointment has a unit whose goods are hazardous, or when
     * an EquipmentOrderItem exists that is its order item and has non-null hazards.
     */
    private Junction getUnitOrEqoiIsHazQueryJunction() {
        // The subquery is correlated: OuterQueryMetafieldId ties the order item gkey to the outer
        // appointment's GAPPT_ORDER_ITEM.
        DomainQuery eqoiHazIsNotNullDq = QueryUtils.createDomainQuery("EquipmentOrderItem")
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_GKEY, OuterQueryMetafieldId.valueOf(RoadApptsField.GAPPT_ORDER_ITEM)))
                .addDqPredicate(PredicateFactory.isNotNull(OrdersField.EQOI_HAZARDS));
        // EXISTS makes the order-item branch true as soon as one matching row is found.
        PredicateIntf eqoiIsHaz = PredicateFactoryBase.subQueryExists(eqoiHazIsNotNullDq);

        // The isNotNull on the unit keeps the unit branch from deciding a match for appointments
        // booked by order item alone.
        Conjunction unitIsHaz = PredicateFactoryBase.conjunction();
        unitIsHaz
                .add(PredicateFactory.isNotNull(RoadApptsField.GAPPT_UNIT))
                .add(PredicateFactory.eq(RoadCompoundField.GAPPT_UNIT_GOODS_HAZARDOUS, Boolean.TRUE));

        // Either condition is enough; an appointment meeting both is still counted once.
        Disjunction unitOrEqoiIsHaz = PredicateFactoryBase.disjunction();
        return unitOrEqoiIsHaz.add(unitIsHaz).add(eqoiIsHaz);
    }

    private Long getRcvOogCount() {
        return getTranCount(getRcvDq().addDqPredicate(this.getUnitOrEqoiIsOogQueryJunction()).setFullLeftOuterJoin(true));
    }

    private Long getDlvOogCount() {
        return getTranCount(getDlvDq().addDqPredicate(this.getUnitOrEqoiIsOogQueryJunction()).setFullLeftOuterJoin(true));
    }

    /**
     * Same structure as the hazard predicate, with the OOG flag on the unit and EQOI_IS_OOG true
     * on the order item.
     */
    private Junction getUnitOrEqoiIsOogQueryJunction() {
        DomainQuery eqoiOogIsNotNullDq = QueryUtils.createDomainQuery("EquipmentOrderItem")
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_GKEY, OuterQueryMetafieldId.valueOf(RoadApptsField.GAPPT_ORDER_ITEM)))
                .addDqPredicate(PredicateFactory.eq(OrdersField.EQOI_IS_OOG, Boolean.TRUE));
        PredicateIntf eqoiIsOog = PredicateFactoryBase.subQueryExists(eqoiOogIsNotNullDq);

        Conjunction unitIsOog = PredicateFactoryBase.conjunction();
        unitIsOog
                .add(PredicateFactory.isNotNull(RoadApptsField.GAPPT_UNIT))
                .add(PredicateFactory.eq(RoadCompoundField.GAPPT_UNIT_IS_OOG, Boolean.TRUE));

        Disjunction unitOrEqoiIsHaz = PredicateFactoryBase.disjunction();
        return unitOrEqoiIsHaz.add(unitIsOog).add(eqoiIsOog);
    }

    private Long getRcvReeferCount() {
        return getTranCount(getRcvDq().addDqPredicate(this.getUnitOrEqoiIsReeferQueryJunction()).setFullLeftOuterJoin(true));
    }

    private Long getDlvReeferCount() {
        return getTranCount(getDlvDq().addDqPredicate(this.getUnitOrEqoiIsReeferQueryJunction()).setFullLeftOuterJoin(true));
    }

    /**
     * Same structure, with the reefer flag on the unit and a non-null required temperature on the
     * order item.
     */
    private Junction getUnitOrEqoiIsReeferQueryJunction() {
        DomainQuery eqoiRfrIsNotNullDq = QueryUtils.createDomainQuery("EquipmentOrderItem")
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_GKEY, OuterQueryMetafieldId.valueOf(RoadApptsField.GAPPT_ORDER_ITEM)))
                .addDqPredicate(PredicateFactory.isNotNull(OrdersField.EQOI_TEMP_REQUIRED));
        PredicateIntf eqoiIsRfr = PredicateFactoryBase.subQueryExists(eqoiRfrIsNotNullDq);

        Conjunction unitIsRfr = PredicateFactoryBase.conjunction();
        unitIsRfr
                .add(PredicateFactory.isNotNull(RoadApptsField.GAPPT_UNIT))
                .add(PredicateFactory.eq(RoadCompoundField.GAPPT_UNIT_IS_REEFER, Boolean.TRUE));

        Disjunction unitOrEqoiIsRfr = PredicateFactoryBase.disjunction();
        return unitOrEqoiIsRfr.add(unitIsRfr).add(eqoiIsRfr);
    }

    /**
     * Receive appointments on this slot whose equipment type class is CONTAINER.
     */
    public Long getRcvCtrCount() {
        return getTranCount(getRcvDq().addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_EQUIP_TYPE_CLASS, EquipClassEnum.CONTAINER)));
    }

    private Long getDlvCtrCount() {
        return getTranCount(getDlvDq().addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_EQUIP_TYPE_CLASS, EquipClassEnum.CONTAINER)));
    }

    /**
     * The kind of appointment counted follows isTvSlot.
     */
    private DomainQuery getBaseSlotCountDq() {
        return getBaseSlotCountDq(this.isTvSlot());
    }

    /**
     * Builds a count query over active appointments linked to this slot by gkey. Only the gate
     * branch excludes _gappt and sets the bypass flag; the TV branch has neither.
     */
    private DomainQuery getBaseSlotCountDq(boolean inIsTvSlot) {

        DomainQuery dq;
        if (inIsTvSlot) {
            dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TIME_SLOT, this.getAtslotGkey()))
                    .addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_STATE,
                            AppointmentStateEnum.CREATED, AppointmentStateEnum.EXPIRED, AppointmentStateEnum.LATE, AppointmentStateEnum.USED, AppointmentStateEnum.USEDLATE));
        } else {
            dq = QueryUtils.createDomainQuery("GateAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, this.getAtslotGkey()))
                    .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE,
                            AppointmentStateEnum.CREATED, AppointmentStateEnum.EXPIRED, AppointmentStateEnum.LATE, AppointmentStateEnum.USED, AppointmentStateEnum.USEDLATE));
            // Leaves out the appointment under validation, so a re-validated existing appointment
            // is not counted twice.
            if (null != _gappt) {
                dq.addDqPredicate(PredicateFactory.ne(RoadApptsField.GAPPT_GKEY, _gappt.getApptGkey()));
            }
            dq.setBypassInstanceSecurity(true);
        }
        return dq;
    }

    /**
     * Get the number of active appointments of all slots starting at this slot's start date.
     */
    public Long getApptOfAllSlotsCount() {
        // Counts active appointments of this slot's kind at its start date across all slots, with
        // no exclusion of _gappt.
        return (long) HibernateApi.getInstance().findCountByDomainQuery(getBaseAllTranSlotCountDq());
    }

    /**
     * Shared base for the trucking-company counts and getApptOfAllSlotsCount: same start date and
     * kind, any slot.
     */
    private DomainQuery getBaseAllTranSlotCountDq() {
        return getSlotCountDqBySlotStartDate(this.getAtslotStartDate(), this.isTvSlot(), null);
    }

    /**
     * Appointments are matched on the compound slot-start field rather than a slot gkey, so every
     * slot starting at the same moment is grouped together.
     */
    private static DomainQuery getSlotCountDqBySlotStartDate(Date inStartDate, boolean inIsTvSlot, Serializable inGateGkey) {

        DomainQuery dq;
        if (inIsTvSlot) {
            dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadCompoundField.TVAPPT_SLOT_START, inStartDate))
                    .addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_STATE,
                            AppointmentStateEnum.CREATED, AppointmentStateEnum.EXPIRED, AppointmentStateEnum.LATE, AppointmentStateEnum.USED, AppointmentStateEnum.USEDLATE));
        } else {
            // States CREATED, EXPIRED, LATE, USED and USEDLATE count as occupying quota; CANCEL
            // does not.
            dq = QueryUtils.createDomainQuery("GateAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_SLOT_START, inStartDate))
                    .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE,
                            AppointmentStateEnum.CREATED, AppointmentStateEnum.EXPIRED, AppointmentStateEnum.LATE, AppointmentStateEnum.USED, AppointmentStateEnum.USEDLATE));
            // The gate filter exists only in this branch, so TV counts ignore it.
            if (null != inGateGkey) {
                dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_GATE, inGateGkey));
            }
        }
        return dq;
    }

    /**
     * Throws the unchecked BizFailure, not a BizViolation, so callers of getTranCount do not
     * declare it.
     */
    private void verifyTranSlot() {
        if (this.isTvSlot()) {
            throw BizFailure.create("This call is not valid for a truck visit appointment slot");
        }
    }

    /**
     * Gate-only query filtered by RECEIVE_TRAN_TYPES; it keeps the _gappt exclusion from
     * getBaseSlotCountDq.
     */
    private DomainQuery getRcvDq() {
        return getBaseSlotCountDq()
                .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TRAN_TYPE, TransactionTypeUtil.RECEIVE_TRAN_TYPES));
    }

    /**
     * Gate-only query filtered by DELIVERY_TRAN_TYPES; it keeps the _gappt exclusion from
     * getBaseSlotCountDq.
     */
    private DomainQuery getDlvDq() {
        return getBaseSlotCountDq()
                .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TRAN_TYPE, TransactionTypeUtil.DELIVERY_TRAN_TYPES));
    }

    /**
     * Every category and receive or delivery count passes through here, so a TV slot fails before
     * any query runs.
     */
    private long getTranCount(DomainQuery inDq) {
        verifyTranSlot();

        return HibernateApi.getInstance().findCountByDomainQuery(inDq);
    }


    /**
     * A null transaction type also counts as TV, so such slots take the TruckVisitAppointment
     * branches of the count queries and are refused by validateTransactionQuota and getTranCount.
     */
    public boolean isTvSlot() {
        return (this.getAtslotTransactionType() == null)
                || GeneralTransactionTypeEnum.TV.equals(this.getAtslotTransactionType());
    }

    /**
     * Package-private cleanup: standard slots and slots still referenced by any appointment are
     * kept; only an unused non-standard slot is deleted.
     */
    void deleteSlotIfNonStandardAndNotUsed() {
        if (isStandardSlot() || isInUseByApp()) {
            return;
        }
        HibernateApi.getInstance().delete(this);
    }

    /**
     * Any reference counts, whatever the appointment state, including CANCEL.
     */
    public boolean isInUseByApp() {
        DomainQuery dq;
        if (isTvSlot()) {
            dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TIME_SLOT, this.getAtslotGkey()));
        } else {
            // A gate appointment that was moved still references its original slot, and that
            // reference also keeps the slot in use.
            Disjunction slotInUse = PredicateFactoryBase.disjunction();
            slotInUse.add(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, this.getAtslotGkey()))
                    .add(PredicateFactory.eq(RoadApptsField.GAPPT_ORIGINAL_TIME_SLOT, this.getAtslotGkey()));
            dq = QueryUtils.createDomainQuery("GateAppointment")
                    .addDqPredicate(slotInUse);
        }
        // An existence test is enough here; no count is needed.
        return HibernateApi.getInstance().existsByDomainQuery(dq);
    }

    /**
     * A slot is standard when the rule's standard schedule for its type and day has an entry at
     * the same start that isSameTimeSlot confirms. toString calls this, so printing a slot also
     * computes the rule's standard slots.
     */
    public boolean isStandardSlot() {
        AppointmentQuotaRule rule = this.getAtslotQuotaRule();
        GeneralTransactionTypeEnum transType = getAtslotTransactionType();
        Date currSlotDate = this.getAtslotStartDate();

        //Get standard slots for the current transaction type and for particular day
        Map<Date, TimeSlotBean> ruleSlots = rule.getStandardSlots(transType, currSlotDate, null);
        // The start is passed through a calendar in the user's time zone, so the lookup key uses
        // the same form as the standard slot map's keys.
        TimeZone userTimeZone = ContextHelper.getThreadUserTimezone();
        Calendar cal = new GregorianCalendar(userTimeZone);
        // A non-lenient calendar rejects out-of-range field values instead of rolling them over.
        cal.setLenient(false);
        cal.setTime(this.getAtslotStartDate());
        Date slotStartDate = DateUtil.getDSTSafeCalendarTime(cal);

        // A missing key means no standard slot starts at this time, so the slot is non-standard.
        TimeSlotBean stdSlot = ruleSlots.get(slotStartDate);
        // A matching start alone is not enough; isSameTimeSlot must also accept this slot.
        return (stdSlot != null && stdSlot.isSameTimeSlot(this));
    }


    /**
     * Find-or-create driven by a TimeSlotBean. Unlike the other overload, it takes no lock between
     * the lookup and the save.
     */
    public static AppointmentTimeSlot findOrCreateAppointmentTimeSlot(TimeSlotBean inTimeSlotBean) {
        AppointmentQuotaRule quotaRule;
        AppointmentTimeSlot slot;

        // The rule is loaded by the bean's gkey, and a null result is rejected with BizFailure.
        quotaRule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, inTimeSlotBean.getQuotaRuleGkey());
        if (quotaRule == null) {
            throw BizFailure.create("Null quota rule");
        }

        // The bean's end date and type are passed too, so a null in either widens the lookup as
        // described at findAppointmentTimeSlot.
        slot = AppointmentTimeSlot.findAppointmentTimeSlot(quotaRule.getAruleGkey(),
                inTimeSlotBean.getStartDate(), inTimeSlotBean.getEndDate(), inTimeSlotBean.getTransactionType());
        if (slot == null) {
            slot = AppointmentTimeSlot.createAppointmentTimeSlot(quotaRule, inTimeSlotBean.getStartDate(), inTimeSlotBean.getTransactionType(), inTimeSlotBean.getEndDate());
        }
        return slot;
    }

    /**
     * Remaining quota is the rule's quota for this type minus the stored general counter. Example:
     * quota 12 with 5 used gives 7. The TV counter is not consulted here.
     */
    public TimeSlotBean getTimeSlotBean() {
        Long baseQuota = this.getAtslotQuotaRule().getQuotaForTransactionType(this.getAtslotTransactionType());
        Long usedQuota = this.getAtslotAppointmentCount();
        return getTimeSlotBean(baseQuota - usedQuota);
    }

    /**
     * Builds a bean that reports an available quota of 1, whatever the counts are.
     */
    public TimeSlotBean getTimeSlotBeanQuotaReached() {
        return getTimeSlotBean(1L);
    }

    /**
     * The bean carries the slot gkey, copies of the dates, the rule gkey, the given remaining
     * quota and the type.
     */
    private TimeSlotBean getTimeSlotBean(Long inRemainingQuota) {
        TimeSlotBean slot = new TimeSlotBean();

        slot.setSlotGkey(getAtslotGkey());

        // New Date instances are made, so changes to the bean's dates do not alter this entity's
        // dates.
        slot.setStartDate(new Date(this.getAtslotStartDate().getTime()));
        slot.setEndDate(new Date(this.getAtslotEndDate().getTime()));

        AppointmentQuotaRule rule = this.getAtslotQuotaRule();
        slot.setQuotaRuleGkey(rule.getAruleGkey());
        slot.setAvailableQuota(inRemainingQuota);
        slot.setTransactionType(this.getAtslotTransactionType());
        return slot;
    }

    /**
     * Delegates to the finder bean to find the oldest canceled, reused gate appointment for this
     * slot and the given trucking company.
     */
    public GateAppointment findOldestCanceledReusedAppointment(TruckingCompany inOldTrkc) {
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        return af.findOldestCanceledReusedGateAppointment(this, inOldTrkc);
    }

    /**
     * The slot's single date is its start date; toString prints the same value for both fields.
     */
    @Override
    public Date getAtslotDate() {
        return this.getAtslotStartDate();
    }

    /*
    Make sure there is no appointment referencing the time slot.
    Only purge if time slot is not referenced
    */
    @Override
    public void purge() {

        // Scoping is switched off only for the three existence checks and set back to TRUE in the
        // finally block, even when a query throws.
        Roastery.getHibernateApi().setEntityScoping(Boolean.FALSE);

        // Three kinds of reference block a purge: a gate appointment on this slot, a gate
        // appointment whose original slot is this one, and a TruckVisitAppointment on this slot.
        try {
            DomainQuery dqGappt = QueryUtils.createDomainQuery("GateAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, this.getAtslotGkey()));

            boolean gapptExists = Roastery.getHibernateApi().existsByDomainQuery(dqGappt);

            DomainQuery dqGapptOriginal = QueryUtils.createDomainQuery("GateAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_ORIGINAL_TIME_SLOT, this.getAtslotGkey()));

            boolean gapptOriginalExists = Roastery.getHibernateApi().existsByDomainQuery(dqGapptOriginal);

            DomainQuery dqTvappt = QueryUtils.createDomainQuery("TruckVisitAppointment")
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TIME_SLOT, this.getAtslotGkey()));

            boolean tvapptExists = Roastery.getHibernateApi().existsByDomainQuery(dqTvappt);

            // Any remaining reference makes purge return without deleting and without reporting
            // anything.
            if (!gapptExists && !gapptOriginalExists && !tvapptExists) {
                super.purge();
            }
        } finally {
            Roastery.getHibernateApi().setEntityScoping(Boolean.TRUE);
        }

    }

    @Override
    public String toString() {
        // Each date is appended only when non-null. The standard check runs a rule lookup, so
        // toString is not a cheap call.
        final StringBuilder sb = new StringBuilder("AppointmentTimeSlot[");
        if (this.getAtslotDate() != null)
            sb.append(" Date").append(':').append(this.getAtslotDate());

        if (this.getAtslotStartDate() != null)
            sb.append(" Start Time").append(':').append(this.getAtslotStartDate());

        if (this.getAtslotEndDate() != null)
            sb.append(" End Time").append(':').append(this.getAtslotEndDate());

        // Needs the quota rule and a start date, since isStandardSlot dereferences both.
        if (isStandardSlot())
            sb.append(" (Standard) ");
        else
            sb.append(" (Non-Standard) ");

        sb.append(']');
        return sb.toString();
    }

    /**
     * Declared at the end of the class but static, so it is initialised before any method can use
     * it.
     */
    private static final Logger LOGGER = Logger.getLogger(AppointmentTimeSlot.class);

    public static final String CURRENT_APP_TIMESLOT = "APPT_TIMESLOT_WINDOW";

}
