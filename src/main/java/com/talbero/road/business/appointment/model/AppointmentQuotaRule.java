/*
 * Models one appointment quota rule and turns it into bookable time slots for a requested day.
 * getSlotsForDate either hands the work to a configured extension or runs internalGetSlotsForDate.
 * That method asks getStandardSlots for pseudo-slots, then lowers each slot's remaining quota
 * using persisted slot counts and the total, receival or delivery caps. Daily times and effective
 * dates are read in the thread user's time zone, and setFieldValue trims them to the minute or the
 * day when they are stored. The rest validates edits and deletion, and finds, creates or seeds
 * rules of the gate or truck-visit subclass by rule set and id.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.external.road.EApptQuotaRuleExtension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.appointment.util.ApptRuleEditingValidationUtils;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Appointment Rule Hibernate entity bean. This class contains appointment rule.
 * <p>
 *
 */
@SuppressWarnings("unused")
public class AppointmentQuotaRule extends AppointmentQuotaRuleHbr {


    /**
     * Defaults for a new rule: a WEEKDAY rule with no weekday selected, a window close value of 0,
     * an effective start at today's midnight, and 0 for each of the eight receive/delivery quotas
     * set here. The weekday flags start as FALSE rather than null because getAruleDaysOfWeek
     * unboxes them.
     */
    public AppointmentQuotaRule() {
        setAruleRuleType(QuotaRuleTypeEnum.WEEKDAY);
        setAruleApptWindowCloseHour(new Long(0L));
        // Builds today's midnight in the thread user's zone, not the server's, so the default
        // start date matches the day the user sees. A non-lenient calendar rejects out-of-range
        // fields instead of rolling them over.
        Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        cal.setLenient(false);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        setAruleEffectStartDate(DateUtil.getDSTSafeCalendarTime(cal));
        setAruleDlvCargoQuota(new Long(0L));
        setAruleDlvChassisQuota(new Long(0L));
        setAruleDlvFullQuota(new Long(0L));
        setAruleDlvMtyQuota(new Long(0L));
        setAruleRcvCargoQuota(new Long(0L));
        setAruleRcvChassisQuota(new Long(0L));
        setAruleRcvFullQuota(new Long(0L));
        setAruleRcvMtyQuota(new Long(0L));
        setAruleIncludesMonday(Boolean.FALSE);
        setAruleIncludesTuesday(Boolean.FALSE);
        setAruleIncludesWednesday(Boolean.FALSE);
        setAruleIncludesThursday(Boolean.FALSE);
        setAruleIncludesFriday(Boolean.FALSE);
        setAruleIncludesSaturday(Boolean.FALSE);
        setAruleIncludesSunday(Boolean.FALSE);
    }

    /**
     * Normalizes the four date fields before the superclass stores them. Daily start and end times
     * drop seconds and milliseconds, so 09:30:47.123 is stored as 09:30:00.000. Effective start
     * and end dates are cut to midnight in the user's zone. All other fields, and any value that
     * is not a Date (null included), go straight to the superclass.
     */
    @Override
    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        // Daily times keep their minute, because slot start times are built from their hour and
        // minute fields.
        if (inFieldId.equals(RoadApptsField.ARULE_DAILY_START_TIME) && inFieldValue instanceof Date) {
            Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
            cal.setLenient(false);
            cal.setTime((Date) inFieldValue);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            super.setFieldValue(inFieldId, DateUtil.getDSTSafeCalendarTime(cal));
        } else if (inFieldId.equals(RoadApptsField.ARULE_DAILY_END_TIME) && inFieldValue instanceof Date) {
            Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
            cal.setLenient(false);
            cal.setTime((Date) inFieldValue);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            super.setFieldValue(inFieldId, DateUtil.getDSTSafeCalendarTime(cal));
        } else if (inFieldId.equals(RoadApptsField.ARULE_EFFECT_START_DATE) && inFieldValue instanceof Date) {
            // Effective dates keep only the day, so a value at 14:25 is stored as 00:00 of the
            // same day in the user's zone.
            Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
            cal.setLenient(false);
            cal.setTime((Date) inFieldValue);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            super.setFieldValue(inFieldId, DateUtil.getDSTSafeCalendarTime(cal));
        } else if (inFieldId.equals(RoadApptsField.ARULE_EFFECT_END_DATE) && inFieldValue instanceof Date) {
            Calendar cal = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
            cal.setLenient(false);
            cal.setTime((Date) inFieldValue);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            super.setFieldValue(inFieldId, DateUtil.getDSTSafeCalendarTime(cal));
        } else {
            // Other fields, and null or non-Date values for the four date fields, are stored
            // exactly as given.
            super.setFieldValue(inFieldId, inFieldValue);
        }
    }


    /**
     * Before insert or update, a rule whose type is switched to DATE loses all weekday flags and
     * its effective end date. Each reset goes through setSelfAndFieldChange, which also adds it to
     * inOutMoreChanges so it is saved with this update.
     */
    @Override
    public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
        super.preProcessInsertOrUpdate(inOutMoreChanges);
        new GregorianCalendar(ContextHelper.getThreadUserTimezone());

        // Runs only when the rule type is among the current changes and its new value is DATE.
        // Editing some other field of a rule that is already DATE leaves its weekday flags alone.
        if(inOutMoreChanges.hasFieldChange(RoadApptsField.ARULE_RULE_TYPE) && QuotaRuleTypeEnum.DATE.equals(getAruleRuleType())){
            setSelfAndFieldChange(RoadApptsField.ARULE_INCLUDES_MONDAY, Boolean.FALSE, inOutMoreChanges);
            setSelfAndFieldChange(RoadApptsField.ARULE_INCLUDES_TUESDAY, Boolean.FALSE, inOutMoreChanges);
            setSelfAndFieldChange(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, Boolean.FALSE, inOutMoreChanges);
            setSelfAndFieldChange(RoadApptsField.ARULE_INCLUDES_THURSDAY, Boolean.FALSE, inOutMoreChanges);
            setSelfAndFieldChange(RoadApptsField.ARULE_INCLUDES_FRIDAY, Boolean.FALSE, inOutMoreChanges);
            setSelfAndFieldChange(RoadApptsField.ARULE_INCLUDES_SATURDAY, Boolean.FALSE, inOutMoreChanges);
            setSelfAndFieldChange(RoadApptsField.ARULE_INCLUDES_SUNDAY, Boolean.FALSE, inOutMoreChanges);
            setSelfAndFieldChange(RoadApptsField.ARULE_EFFECT_END_DATE, null, inOutMoreChanges);
        }
    }

    /**
     * Runs the validators in a fixed order and chains any violation onto bv: superclass, changed
     * fields, general field values, id uniqueness, then the conflicting-appointment check for DATE
     * rules. Overlaps are checked last and only when nothing before failed. A null result means
     * the changes passed.
     */
    @Override
    public BizViolation validateChanges(final FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);

        BizViolation updateBv = ApptRuleEditingValidationUtils.validateUpdateFields(inChanges, this);
        if (updateBv != null) {
            bv = updateBv.appendToChain(bv);
        }

        BizViolation filedBv = ApptRuleEditingValidationUtils.validateGeneralFieldValues(this);
        if (filedBv != null) {
            bv = filedBv.appendToChain(bv);
        }

        BizViolation idBv = ApptRuleEditingValidationUtils.validateIdUniqueness(this);
        if (idBv != null) {
            bv = idBv.appendToChain(bv);
        }
        if(QuotaRuleTypeEnum.DATE.equals(getAruleRuleType())) {
            // For a DATE rule, a change to TVARULE_QUOTA is removed from the caller's
            // FieldChanges. An edit that only touches that quota therefore skips the
            // conflicting-appointment check below.
            if (inChanges.hasFieldChange(RoadApptsField.TVARULE_QUOTA)) {
                inChanges.removeFieldChange(RoadApptsField.TVARULE_QUOTA);
            }
            // The conflicting-appointment check runs only if some change is left after that
            // removal.
            if (inChanges.getIterator().hasNext()) {
                BizViolation dateRuleBv = ApptRuleEditingValidationUtils.validateDateRuleForConflictingExistingAppointments(this);
                if (dateRuleBv != null) {
                    bv = dateRuleBv.appendToChain(bv);
                }
            }
        }
        // The overlap check runs only when every earlier check passed, so a rule with another
        // violation gets no overlap report.
        if(bv == null){
            BizViolation overlapsBv = ApptRuleEditingValidationUtils.validateRuleOverlaps(this);
            if(overlapsBv != null){
                bv = overlapsBv.appendToChain(bv);
            }
        }
        return bv;
    }

    /**
     * Refuses deletion while any appointment refers to this rule through its time slot. The
     * violation names one appointment and its slot start.
     */
    @Override
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();

        // Keys come back ordered by slot start descending, so appointments[0] is the one with the
        // latest slot start.
        final Serializable[] appointments = findAllAssociatedAppointments();
        if (appointments.length != 0) {
            // Truck-visit rules load the key as a TruckVisitAppointment. Every other rule loads it
            // as a GateAppointment.
            Class iApptClass = GateAppointment.class;
            if(this instanceof TruckVisitAppointmentQuotaRule) {
                iApptClass = TruckVisitAppointment.class;
            }
            IAppointment appt = (IAppointment) Roastery.getHibernateApi().load(
                    iApptClass, appointments[0]);
            // The slot start is passed to the message as a calendar in the user's zone, so the
            // violation shows local time.
            final GregorianCalendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
            calendar.setTime(appt.getSlotStartDate());
            bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_DELETE_OF_RULE_NOT_POSSIBLE_ASSOCIATED_APPOINTMENTS, bv, appt.getApptNbr(), calendar);
            LOGGER.error("Cannot delete appointment rule due to referencing appointments; rule gkey " + getAruleGkey());
        }

        return bv;
    }



    /**
     * Copies only the slots that still have availability into a new TreeMap, which keeps them
     * sorted by start time. The input map is not changed, and an empty input gives an empty map.
     */
    public static Map<Date, TimeSlotBean> filterAvailableSlotsForDate(Map<Date, TimeSlotBean> inSlots){
        Map<Date, TimeSlotBean> availableSlots = new TreeMap<Date,TimeSlotBean>();
        for(Map.Entry<Date, TimeSlotBean> slotEntry : inSlots.entrySet()){
            TimeSlotBean slot = slotEntry.getValue();
            if(slot.hasAvailability()){
                availableSlots.put(slotEntry.getKey(),slot);
            }
        }
        return availableSlots;
    }


    /**
     * Returns a map of TimeSlotBeans for the given date. Map is keyed by slot start time
     *
     * @param inTransType
     * @param inRequestedDate
     * @return
     */
    public Map<Date, TimeSlotBean> getSlotsForDate(TranSubTypeEnum inTransType, @NotNull Date inRequestedDate
    ,AppointmentPriorityGroup inApg) {
        // Passes a null gate key, which reaches the per-start-time count query in
        // internalGetSlotsForDate.
        return getSlotsForDate(inTransType, inRequestedDate, inApg, null);
    }

    /**
     * Returns a map of TimeSlotBeans for the given date. Map is keyed by slot start time
     *
     * @param inTransType
     * @param inRequestedDate
     * @param inGateGkey
     * @param inApg
     * @return
     */
    public Map<Date, TimeSlotBean> getSlotsForDate(TranSubTypeEnum inTransType, @NotNull Date inRequestedDate,
                                                   AppointmentPriorityGroup inApg, Serializable inGateGkey) {
        // A configured extension replaces the whole built-in slot computation. If the extension
        // cannot be created, getApptQuotaRuleOverride returns null and the built-in path is used.
        EApptQuotaRuleExtension ruleOverride = getApptQuotaRuleOverride();
        if (ruleOverride != null) {
            return ruleOverride.getSlotsForDate(inTransType, inRequestedDate, inApg, inGateGkey, this);
        } else {
            return internalGetSlotsForDate(inTransType, inRequestedDate, inApg, inGateGkey);
        }
    }

    /**
     * Built-in slot computation in three passes. Pseudo-slots are built from the rule's times.
     * Each matching pseudo-slot's remaining quota is then lowered by the count in its persisted
     * slot. Last, unless the rule uses its entire duration, each remaining slot is capped by the
     * total quota less the appointments already starting at that time.
     */
    public Map<Date, TimeSlotBean> internalGetSlotsForDate(TranSubTypeEnum inTransType, @NotNull Date inRequestedDate,
                                                           AppointmentPriorityGroup inApg, Serializable inGateGkey) {
        // Quotas and persisted slots are keyed by the general transaction type, not the sub type
        // the caller passes.
        GeneralTransactionTypeEnum requestedTransType = TransactionTypeUtil.getGeneralTranTypeEnum(inTransType);

        // Create all possible slot time slots for quota rule.
        Map<Date, TimeSlotBean> slots = getStandardSlots(requestedTransType, inRequestedDate, inApg);
        // An empty map means a zero quota or no slot inside its booking window, so the database is
        // not queried.
        if(slots.isEmpty()){
            return slots;
        }
        Long baseQuota = getQuotaForTransactionType(requestedTransType);
        // Only slots persisted for this rule, this day and this general type are loaded.
        List list = AppointmentTimeSlot.findPersistedSlotsForRuleTransTypeAndDay(getAruleGkey(), inRequestedDate, requestedTransType);

        for (Object timeSlotObj : list) {
            AppointmentTimeSlot persistedSlot = (AppointmentTimeSlot) timeSlotObj;
            
            Long appointmentCount = persistedSlot.getSlotAppointmentCount();
            if (appointmentCount == null) {
                // A missing count is logged and treated as 0.
                LOGGER.error("The persisted timeslot appointment count is null, setting it to '0'.");
                // The count is taken as 0 so the arithmetic below can run.
                appointmentCount = 0L;
            }
            int canceledApptCount = persistedSlot.getCanceledAppointmentCount();

            // Add the pre-existing count to appointment count for the matching slot if any.
            Date slotStartDate = new Date(persistedSlot.getAtslotStartDate().getTime());
            // Pseudo-slots are keyed by start time, so a persisted slot matches only if its start
            // is the same millisecond. A persisted slot with no pseudo-slot changes nothing except
            // a debug log line.
            TimeSlotBean slot = slots.get(slotStartDate);
            if (slot != null) {
                // Adds what an earlier persisted slot already took from this pseudo-slot. With
                // base 10 and a fresh slot (available 10), a count of 4 leaves 6. A second
                // persisted slot with the same start and count 3 becomes 3 + (10 - 6) = 7, leaving
                // 3.
                appointmentCount += (baseQuota - slot.getAvailableQuota());
            }
            if (appointmentCount < baseQuota) {
                if(slot != null){
                    Long remainingQuota = baseQuota - appointmentCount;
                    // The persisted key is copied only when isSameTimeSlot matches. Canceled and
                    // remaining quotas are updated for any slot with the same start.
                    if(slot.isSameTimeSlot(persistedSlot)){
                        slot.setSlotGkey(persistedSlot.getAtslotGkey());
                    }
                    slot.setCanceledQuota(canceledApptCount);
                    slot.setAvailableQuota(remainingQuota);
                    if(LOGGER.isDebugEnabled()){
                        LOGGER.debug("Updating pseudo timeslot with persisted time slot: " + slot.toString());
                    }
                }
            }else{// not available. quota is filled
                // A full quota only marks the slot unavailable. It stays in the map, and
                // filterAvailableSlotsForDate is what drops such entries.
                if(slot != null){
                    slot.setAvailability(false);
                }

                if(LOGGER.isDebugEnabled()){
                    LOGGER.debug("Removing pseudo timeslot due to reached quota by persisted time slot: " + persistedSlot.toString());
                }
            }
        }

        // Rules that use their entire duration skip this cap, because their base quota already
        // comes from the total quota in getQuotaForTransactionType.
        if (!isSlotForEntireDuration()) {
            boolean isTvSlot = GeneralTransactionTypeEnum.TV.equals(requestedTransType);
            boolean isReceival = TransactionTypeUtil.isReceival(requestedTransType);
            boolean isDelivery = TransactionTypeUtil.isDelivery(requestedTransType);
            // The cap is the smaller of the total quota and the receival or delivery total, and a
            // null value is ignored. Total 50 with receival total 30 gives 30 for a receival. If
            // both are null, no cap is applied.
            Long totalQuota = getAruleTotalQuota();
            
            if(isReceival){
                Long totalReceival = getAruleTotalRcvQuota();
                if(totalReceival != null){
                    if(totalQuota == null){
                        totalQuota = totalReceival;
                    }else{
                        totalQuota = (totalQuota < totalReceival ? totalQuota : totalReceival );
                    }
                }
            }else if(isDelivery){
                Long totalDelivery = getAruleTotalDlvQuota();
                if(totalDelivery != null){
                    if(totalQuota == null){
                        totalQuota = totalDelivery;
                    }else{
                        totalQuota = (totalQuota < totalDelivery ? totalQuota : totalDelivery);
                    }
                }
            }
            
            if(totalQuota != null){
                Iterator<Date> itr = slots.keySet().iterator();
    
                // The map is only read and updated in place here, so iterating over its keys is
                // enough.
                while(itr.hasNext()) {
                    Date startDate = itr.next();
                    final TimeSlotBean timeSlotBean = slots.get(startDate);
                    if(timeSlotBean.hasAvailability()){
                        // Counts every appointment starting at this time across slots, filtered by
                        // the TV flag and the gate key. A null count is taken as 0.
                        Long totalApptForSlotStart = AppointmentTimeSlot.getApptCountBySlotStartDate(startDate, isTvSlot,inGateGkey);
                        totalApptForSlotStart = totalApptForSlotStart == null ? 0 : totalApptForSlotStart;
    
                        // The cap can only lower a slot's quota. With cap 30 and 28 booked, a slot
                        // with 5 left drops to 2. With 30 or more booked, the result is zero or
                        // negative, so the slot is marked unavailable instead.
                        Long totalAvailableQuota = totalQuota - totalApptForSlotStart;
                        if(totalAvailableQuota < timeSlotBean.getAvailableQuota()){
                            if(totalAvailableQuota <=0) {
                                timeSlotBean.setAvailability(false);
                            } else {
                                timeSlotBean.setAvailableQuota(totalAvailableQuota);
                            }
                        }
                    }
                }
            }
        }
        return slots;
    }


    /**
     * Builds pseudo-slots covering the rule's daily window on the requested date. Each slot gets
     * the full base quota and is keyed by its start time. Slots whose booking window is not open
     * at this moment are left out.
     */
    public Map<Date, TimeSlotBean> getStandardSlots(GeneralTransactionTypeEnum inRequestedTransType, Date inRequestedDate, AppointmentPriorityGroup inApg) {
        Date timeNow = new Date();
        Map<Date, TimeSlotBean> slots = new TreeMap<Date, TimeSlotBean>();

        final Long baseQuota = getQuotaForTransactionType(inRequestedTransType);

        // A null or zero quota for this type means no slots. The empty map is returned after an
        // info log.
        if (baseQuota != null && baseQuota > 0) {
            Date startTime = getRuleStartTime(inRequestedDate);
            Date ruleEndTime = getRuleEndTime(inRequestedDate);
            // Moves the end forward by whole days until it is after the start, so a window that
            // crosses midnight still produces slots.
            while (!ruleEndTime.after(startTime)) {
                ruleEndTime = DateUtils.addDays(ruleEndTime, 1);
            }
            final long timeSlotDurationMillis = getTimeSlotDurationMillis();

            // Slot ends are inclusive and one minute before the next start. With 08:00–09:45 and
            // 30 minutes this gives 08:00–08:29, 08:30–08:59, 09:00–09:29 and 09:30–09:45. The
            // last end is clipped to the rule end, and the next start, 09:46, stops the loop. The
            // loop moves forward only when the slot duration is at least one minute.
            while (startTime.getTime() < ruleEndTime.getTime()) {

                long endTime = startTime.getTime() + (timeSlotDurationMillis - 60000);
                if (endTime >= ruleEndTime.getTime()) {
                    endTime = ruleEndTime.getTime();
                }


                // Only the open time gets the DST correction. The close time is used as
                // adjustTimeByMinutes returns it.
                final Date windowOpenTime = adjustWindowTimeOnDSTSwitchDay(getWindowOpenTime(inApg, startTime), startTime);
                final Date windowCloseTime = getWindowCloseTime(inApg, startTime);
                // A null window value means no limit on that side. A slot is offered only when now
                // is on or after its open time and on or before its close time. For a 10:00 slot
                // with open 1440 and close 60, it is offered from 10:00 the day before until
                // 09:00.
                final boolean windowOpeningOk = windowOpenTime == null || !timeNow.before(windowOpenTime);
                final boolean windowClosingOk = windowCloseTime == null || !timeNow
                        .after(windowCloseTime);


                if (windowOpeningOk && windowClosingOk) {
                    final TimeSlotBean slot = new TimeSlotBean();
                    slot.setQuotaRuleGkey(getAruleGkey());
                    slot.setStartDate(startTime);
                    slot.setEndDate(new Date(endTime));
                    slot.setAvailableQuota(baseQuota);
                    slot.setTransactionType(inRequestedTransType);
                    // The start Date object itself is the key, so callers and
                    // internalGetSlotsForDate look slots up by exact start time.
                    slots.put(startTime, slot);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Created following 'pseudo'-timeslot: " + slot.toString());
                    }
                }
                // The next slot starts one minute after this slot's inclusive end.
                startTime = new Date(endTime + 60000);
            }

        } else {// no quota for given TranType
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rule quota for given Transactiontype is zero. No need to calculate slots; Rule is: " + getAruleId());
            }
            return slots;
        }

        return slots;
    }

    /**
     *
     * @param inWindowOpenTime Window open time; it is modified by the DST offset difference when it and
     *                         the start time fall on different sides of a DST switch of this time zone
     * @param inStartTime Slot start time
     *
     * @return the (possibly adjusted) window open time; null if inWindowOpenTime is null
     */
    @Nullable
    private Date adjustWindowTimeOnDSTSwitchDay(final Date inWindowOpenTime, final Date inStartTime) {

        // Works out whether the slot start and the window open time fall on different sides of a
        // DST switch in the user's zone. If they do, the open time moves by the offset difference,
        // so it keeps the wall-clock time found by subtracting the window minutes. The Date passed
        // in is changed in place and also returned.
        boolean isStartTimeDayLight = false;
        boolean isWindowOpenTimeDayLight = false;
        boolean isChangeInOpenTime = false;
        long openTime = 0L;

        if (inStartTime != null && inWindowOpenTime != null) {
            final Calendar calStartTime = getUserTimeCalendar();
            calStartTime.setTime(inStartTime);

            isStartTimeDayLight = calStartTime.getTimeZone().inDaylightTime(inStartTime);

            final Calendar calWindowOpenTime = getUserTimeCalendar();
            calWindowOpenTime.setTime(inWindowOpenTime);
            isWindowOpenTimeDayLight = calWindowOpenTime.getTimeZone().inDaylightTime(inWindowOpenTime);


            // Example: start in summer time at +2h and open time in winter time at +1h gives a
            // difference of 1h. That hour is added to the open time.
            if (isStartTimeDayLight && !isWindowOpenTimeDayLight) {

                openTime = inWindowOpenTime.getTime() + (calStartTime.getTimeZone().getOffset(inStartTime.getTime()) -
                        calWindowOpenTime.getTimeZone().getOffset(inWindowOpenTime.getTime()));
                isChangeInOpenTime = true;
            } else if (!isStartTimeDayLight && isWindowOpenTimeDayLight) {
                openTime = inWindowOpenTime.getTime() - (calWindowOpenTime.getTimeZone().getOffset(inWindowOpenTime
                        .getTime()) - calStartTime.getTimeZone().getOffset(inStartTime.getTime()));
                isChangeInOpenTime = true;
            }

            if (isChangeInOpenTime) {
                inWindowOpenTime.setTime(openTime);
            }


        }
        return inWindowOpenTime;
    }


    /**
     * Adjusts given time by the given minutes
     * @param inStartTime
     * @param inMinutes
     * @return
     */
    private Date adjustTimeByMinutes(Date inStartTime, int inMinutes) {
        // Adds the minutes on a calendar in the user's zone. A negative value moves earlier, which
        // is how the window methods count back from the slot start.
        final Calendar cal = getUserTimeCalendar();
        cal.setTime(inStartTime);
        cal.add(Calendar.MINUTE, inMinutes);
        return DateUtil.getDSTSafeCalendarTime(cal);
    }


    /**
     * returns date which corresponds to the time minus window open period minutes
     * @param inApg
     * @param inSlotStartTime
     * @return
     */
    private Date getWindowOpenTime(AppointmentPriorityGroup inApg, Date inSlotStartTime) {
        // A priority group's value replaces the rule's whenever a group is given, even when the
        // group's value is null. The value is subtracted from the slot start as minutes, and a
        // null value gives a null open time, which means no opening limit.
        final Long windowOpenMin = (inApg == null? getAruleApptWindowOpenHour() : inApg.getApgrpApptWindowOpenHour());
        return windowOpenMin != null ? adjustTimeByMinutes(inSlotStartTime, -windowOpenMin.intValue()) : null;
    }

    /**
     * returns date which corresponds to the time minus window close period minutes
     * @param inApg
     * @param inSlotStartTime
     * @return
     */
    private Date getWindowCloseTime(AppointmentPriorityGroup inApg, Date inSlotStartTime) {
        // Same choice as the open time. A close value of 60 closes booking one hour before the
        // slot starts, and null means no closing limit.
        final Long windowCloseMin = (inApg == null? getAruleApptWindowCloseHour() : inApg.getApgrpApptWindowCloseHour());
        return windowCloseMin != null ? adjustTimeByMinutes(inSlotStartTime, -windowCloseMin.intValue()) : null;
    }

    public boolean isTvRule() {
        // Matches the exact runtime class, so a subclass of TruckVisitAppointmentQuotaRule would
        // not count as a TV rule.
        return getClass().equals(TruckVisitAppointmentQuotaRule.class);
    }

    public boolean isTranRule() {
        return getClass().equals(GateAppointmentQuotaRule.class);
    }

    //returns the quota for given transaction type. if quota not present for given tran type returns 0.
    //The tran quota is capped by the total quota and by the total receival or delivery quota.
    public Long getQuotaForTransactionType(GeneralTransactionTypeEnum inTransactionType) {

        // For an entire-duration rule the total quota is scaled by how many slot lengths fit the
        // whole window. With total 10, 30-minute slots and 08:00–11:59 (4 hours with the added
        // minute), the result is 10 × 14,400,000 / 1,800,000 = 80. The division truncates, and the
        // slot duration must be set and non-zero.
        if (isSlotForEntireDuration()) {
            long timeSlotDurationMillis = (getAruleSlotDurationMin() * 60000L);
            long totalQuota = getAruleTotalQuota() != null ? getAruleTotalQuota() : 0;
            return totalQuota * getTimeEntireDurationMillis() / timeSlotDurationMillis;
        }

        Long quota = null;

        if (GeneralTransactionTypeEnum.DC.equals(inTransactionType)) {
            quota = getAruleDlvChassisQuota();
        } else if (GeneralTransactionTypeEnum.DM.equals(inTransactionType)) {
            quota = getAruleDlvMtyQuota();
        } else if (GeneralTransactionTypeEnum.DF.equals(inTransactionType)) {
            quota = getAruleDlvFullQuota();
        } else if (GeneralTransactionTypeEnum.RC.equals(inTransactionType)) {
            quota = getAruleRcvChassisQuota();
        } else if (GeneralTransactionTypeEnum.RM.equals(inTransactionType)) {
            quota = getAruleRcvMtyQuota();
        } else if (GeneralTransactionTypeEnum.RF.equals(inTransactionType)) {
            quota = getAruleRcvFullQuota();
        } else if (GeneralTransactionTypeEnum.TC.equals(inTransactionType)) {
            quota = getAruleThroughContainerQuota();
        } else if (GeneralTransactionTypeEnum.RB.equals(inTransactionType)) {
            quota = getAruleRcvCargoQuota();
        } else if (GeneralTransactionTypeEnum.DB.equals(inTransactionType)) {
            quota = getAruleDlvCargoQuota();
        }

        // A type with no quota field here, or with a null quota, counts as 0, so getStandardSlots
        // builds no slots for it.
        quota = (quota == null) ? 0 : quota;

        // Caps the type quota by the total, then by the receival or delivery total. RF 40 with
        // total 100 and receival total 25 gives 25.
        if (getAruleTotalQuota() != null) {
            quota = (quota > getAruleTotalQuota() ? getAruleTotalQuota() : quota);
        }
        if (TransactionTypeUtil.isReceival(inTransactionType)) {
            if (getAruleTotalRcvQuota() != null) {
                quota = (quota > getAruleTotalRcvQuota() ? getAruleTotalRcvQuota() : quota);
            }
        } else if (TransactionTypeUtil.isDelivery(inTransactionType)) {
            if (getAruleTotalDlvQuota() != null) {
                quota = (quota > getAruleTotalDlvQuota() ? getAruleTotalDlvQuota() : quota);
            }
        }
        return quota;
    }


    /**
     * A DATE rule shows its effective start date as yyyy-MM-dd in the user's zone. A weekday rule
     * shows the chosen days in Monday-to-Sunday order, for example Mon,Wed,Sun, and no chosen day
     * gives an empty string. The weekday flags are unboxed here, so each must be non-null.
     */
    public String getAruleDaysOfWeek() {

        if (QuotaRuleTypeEnum.DATE.equals(getAruleRuleType())) {//is calendarDate rule. Not possible weekday rule
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            TimeZone userTimeZone = ContextHelper.getThreadUserTimezone();
            dateFormatter.setTimeZone(userTimeZone);
            return dateFormatter.format(getAruleEffectStartDate());
        }

        StringBuilder daysString = new StringBuilder();
        if (getAruleIncludesMonday()) {
            daysString.append("Mon");
        }
        if (getAruleIncludesTuesday()) {
            if (daysString.length() > 0) {
                daysString.append(",");
            }
            daysString.append("Tue");
        }
        if (getAruleIncludesWednesday()) {
            if (daysString.length() > 0) {
                daysString.append(",");
            }
            daysString.append("Wed");
        }
        if (getAruleIncludesThursday()) {
            if (daysString.length() > 0) {
                daysString.append(",");
            }
            daysString.append("Thu");
        }
        if (getAruleIncludesFriday()) {
            if (daysString.length() > 0) {
                daysString.append(",");
            }
            daysString.append("Fri");
        }
        if (getAruleIncludesSaturday()) {
            if (daysString.length() > 0) {
                daysString.append(",");
            }
            daysString.append("Sat");
        }
        if (getAruleIncludesSunday()) {
            if (daysString.length() > 0) {
                daysString.append(",");
            }
            daysString.append("Sun");
        }
        return daysString.toString();
    }

    /**
     * Returns primary keys of GateAppointment entities whose time slot points at this rule, newest
     * slot start first. The array is empty when there are none.
     */
    public Serializable[] findAllAssociatedAppointments() {

        final MetafieldId quotaRuleMfid = MetafieldIdFactory
                .getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_QUOTA_RULE);

        final MetafieldId startDateMfid = MetafieldIdFactory.getCompoundMetafieldId(
                RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_START_DATE);

        final DomainQuery query = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(quotaRuleMfid, getAruleGkey()))
                .addDqOrdering(Ordering.desc(startDateMfid));

        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(query);
    }


    /**
     * Like findAllAssociatedAppointments, but keeps only appointments whose slot ends on or after
     * the given date. When the date is null, the current time is used.
     */
    public Serializable[] findAllFutureAssociatedAppointments( Date inAruleEffectEndDate) {

        final MetafieldId quotaRuleMfid = MetafieldIdFactory
                .getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_QUOTA_RULE);

        final MetafieldId startDateMfid = MetafieldIdFactory.getCompoundMetafieldId(
                RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_START_DATE);

        final MetafieldId endDateMfid = MetafieldIdFactory.getCompoundMetafieldId(
                RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_END_DATE);
        // A null end date stands for now, so the result covers appointments that have not yet
        // ended.
        Date aruleEffectEndDate = inAruleEffectEndDate != null ? inAruleEffectEndDate : ArgoUtils.timeNow();

        final DomainQuery query = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(quotaRuleMfid, getAruleGkey()))
                .addDqPredicate(PredicateFactory.ge(endDateMfid, aruleEffectEndDate))
                .addDqOrdering(Ordering.desc(startDateMfid));

        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(query);
    }

    /**
     * Searches the GateAppointmentQuotaRule entity, and a new rule is created as a container
     * appointment rule. Unlike the overload that takes a type, an existing rule is returned
     * without changes.
     */
    public static AppointmentQuotaRule findOrCreateAppointmentQuotaRule(AppointmentQuotaRuleSet inQuotaRuleSet,
                                                                        String inRuleId, String inDescription,
                                                                        Date inDailyStartTime, Date inDailyEndTime,
                                                                        Long inSlackTime, Long inSlotDuration,
                                                                        Long inApptWindowCloseHours,
                                                                        Long inApptWindowOpenHours) {
        AppointmentQuotaRule ruleSet;
        ruleSet = findAppointmentQuotaRuleById(inQuotaRuleSet.getArulesetGkey(), inRuleId);

        if (ruleSet == null) {
           ruleSet = createAppointmentQuotaRule(inQuotaRuleSet, inRuleId, inDescription, inDailyStartTime,
                   inDailyEndTime, inSlackTime, inSlotDuration, inApptWindowCloseHours, inApptWindowOpenHours,AppointmentTypeEnum.CTR_APPT);

        }
        return ruleSet;
    }

    /**
     * An existing rule found for this set, id and type gets the given description, times, slack,
     * duration and window values. A missing rule is created and saved with them. The same slack
     * value is used for both start and end.
     */
    public static AppointmentQuotaRule findOrCreateAppointmentQuotaRule(AppointmentQuotaRuleSet inQuotaRuleSet,
                                                                        String inRuleId, String inDescription,
                                                                        Date inDailyStartTime, Date inDailyEndTime,
                                                                        Long inSlackTime, Long inSlotDuration,
                                                                        Long inApptWindowCloseHours,
                                                                        Long inApptWindowOpenHours,
                                                                        AppointmentTypeEnum inApptType) {
        AppointmentQuotaRule rule;
        rule = findAppointmentQuotaRuleById(inQuotaRuleSet.getArulesetGkey(), inRuleId, inApptType);
        if (rule == null) {
            rule = createAppointmentQuotaRule(inQuotaRuleSet, inRuleId, inDescription, inDailyStartTime,
                    inDailyEndTime, inSlackTime, inSlotDuration, inApptWindowCloseHours, inApptWindowOpenHours, inApptType);
        } else {
            rule.setAruleDescription(inDescription);
            rule.setAruleDailyStartTime(inDailyStartTime);
            rule.setAruleDailyEndTime(inDailyEndTime);
            rule.setAruleStartSlackTimeMin(inSlackTime);
            rule.setAruleEndSlackTimeMin(inSlackTime);
            rule.setAruleSlotDurationMin(inSlotDuration);
            rule.setAruleApptWindowCloseHour(inApptWindowCloseHours);
            rule.setAruleApptWindowOpenHour(inApptWindowOpenHours);
        }
        return rule;
    }

    /**
     * A truck-visit type creates a TruckVisitAppointmentQuotaRule, and any other type creates a
     * GateAppointmentQuotaRule. Fields not passed keep the constructor's defaults. The rule is
     * saved before it is returned, and one slack value sets both start and end slack.
     */
    public static AppointmentQuotaRule createAppointmentQuotaRule(AppointmentQuotaRuleSet inQuotaRuleSet,
                                                                  String inRuleId, String inDescription,
                                                                  Date inDailyStartTime, Date inDailyEndTime,
                                                                  Long inSlackTime, Long inSlotDuration,
                                                                  Long inApptWindowCloseHours, Long inApptWindowOpenHours,
                                                                  AppointmentTypeEnum inApptType) {
        AppointmentQuotaRule rule;
        if (AppointmentTypeEnum.TRUCK_VISIT_APPT.equals(inApptType)) {
            rule = new TruckVisitAppointmentQuotaRule();
        } else {
            rule = new GateAppointmentQuotaRule();
        }

        rule.setAruleId(inRuleId);
        rule.setAruleDescription(inDescription);
        rule.setAruleQuotaRuleSet(inQuotaRuleSet);
        rule.setAruleDailyStartTime(inDailyStartTime);
        rule.setAruleDailyEndTime(inDailyEndTime);
        rule.setAruleStartSlackTimeMin(inSlackTime);
        rule.setAruleEndSlackTimeMin(inSlackTime);
        rule.setAruleSlotDurationMin(inSlotDuration);
        rule.setAruleApptWindowCloseHour(inApptWindowCloseHours);
        rule.setAruleApptWindowOpenHour(inApptWindowOpenHours);

        Roastery.getHibernateApi().save(rule);
        return rule;
    }

    public static AppointmentQuotaRule findAppointmentQuotaRuleById(Serializable inRuleSetGkey, String inRuleId) {
        // With no appointment type given, only gate appointment rules are searched.
        return findAppointmentQuotaRuleById(inRuleSetGkey, inRuleId, "GateAppointmentQuotaRule");
    }

    public static AppointmentQuotaRule findAppointmentQuotaRuleById(AppointmentQuotaRuleSet inRuleSet, String inRuleId, AppointmentTypeEnum inApptType) {
        return findAppointmentQuotaRuleById(inRuleSet.getArulesetGkey(), inRuleId, inApptType);
    }

    /**
     * A truck-visit type searches the TruckVisitAppointmentQuotaRule entity, and any other type
     * searches GateAppointmentQuotaRule. The rule id and rule-set key must both match.
     */
    public static AppointmentQuotaRule findAppointmentQuotaRuleById(Serializable inRuleSetGkey, String inRuleId, AppointmentTypeEnum inApptType) {
        String entityName;
        if (AppointmentTypeEnum.TRUCK_VISIT_APPT.equals(inApptType)) {
            entityName = "TruckVisitAppointmentQuotaRule";
        } else {
            entityName = "GateAppointmentQuotaRule";
        }
        final DomainQuery dq = QueryUtils.createDomainQuery(entityName)
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_ID, inRuleId))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_QUOTA_RULE_SET, inRuleSetGkey));
        return (AppointmentQuotaRule) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    protected static AppointmentQuotaRule findAppointmentQuotaRuleById(Serializable inRuleSetGkey, String inRuleId, String inQuotaRuleEntityName) {

        // Matches on rule id and rule-set key within the named entity and expects one result.
        final DomainQuery dq = QueryUtils.createDomainQuery(inQuotaRuleEntityName)
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_ID, inRuleId))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.ARULE_QUOTA_RULE_SET, inRuleSetGkey));
        return (AppointmentQuotaRule) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    private static long getNowPlusMillis(Long inHourMillis) {
        final long additionalMillis = inHourMillis != null ? inHourMillis * 3600000L : 0;
        long totalMillis = ArgoUtils.timeNowMillis() + additionalMillis;

        final Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.setTimeInMillis(totalMillis);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return DateUtil.getDSTSafeCalendarTimeInMs(calendar);
    }

    public boolean isSlotForEntireDuration() {
        // TV rules always use separate slots. For gate rules, a null flag counts as false.
        if (isTvRule()) return false;
        GateAppointmentQuotaRule garule = GateAppointmentQuotaRule.resolveGapptQuotaRuleFromApptQuotaRule(this);
        return garule.getGaruleUseEntireDuration() != null ? garule.getGaruleUseEntireDuration() : false;
    }

    /**
     * Uses rule's set starting time but formats its calendar to date of the given date time
     *
     * @param inRequestedDatetime
     * @return
     */
    private Date getRuleStartTime(Date inRequestedDatetime) {
        // Combines the requested day with the hour and minute of the rule's daily start time, both
        // read in the user's zone, with seconds and milliseconds cleared. A 06:30 start on a
        // requested afternoon gives 06:30 of that day.
        Calendar requestedCal = getRequestedDateCal(inRequestedDatetime);
        Calendar ruleStartCal = getStartTimeCal();
        DateUtil.getDSTSafeCalendarTime(requestedCal);
        DateUtil.getDSTSafeCalendarTime(ruleStartCal);
        requestedCal.set(Calendar.HOUR_OF_DAY, ruleStartCal.get(Calendar.HOUR_OF_DAY));
        requestedCal.set(Calendar.MINUTE, ruleStartCal.get(Calendar.MINUTE));
        requestedCal.set(Calendar.SECOND, 0);
        requestedCal.set(Calendar.MILLISECOND, 0);

        Date ruleStartOnRequestedDate = DateUtil.getDSTSafeCalendarTime(requestedCal);
        return ruleStartOnRequestedDate;
    }

    /**
     * Builds the rule end on the requested day the same way. If it is not after the start, it
     * moves to the next day, so 22:00–02:00 ends at 02:00 the following day. An end equal to the
     * start also moves a full day.
     */
    private Date getRuleEndTime(Date inRequestedDatetime) {
        Calendar requestedCal = getRequestedDateCal(inRequestedDatetime);
        Calendar ruleTimeCal = getEndTimeCal();
        requestedCal.set(Calendar.HOUR_OF_DAY, ruleTimeCal.get(Calendar.HOUR_OF_DAY));
        requestedCal.set(Calendar.MINUTE, ruleTimeCal.get(Calendar.MINUTE));
        requestedCal.set(Calendar.SECOND, 0);
        requestedCal.set(Calendar.MILLISECOND, 0);
        if (!DateUtil.getDSTSafeCalendarTime(requestedCal).after(getRuleStartTime(inRequestedDatetime))) {//means endtime is before starttime. Set endtime to next day
            requestedCal.add(Calendar.DATE, 1);
        }
        return DateUtil.getDSTSafeCalendarTime(requestedCal);
    }

    private Calendar getRequestedDateCal(Date inRequestedDate) {
        // Each call builds a new calendar, so callers can change fields without affecting one
        // another.
        Calendar requestedCal = getUserTimeCalendar(); //sets user's timezone and calendar non-lenient
        requestedCal.setTime(inRequestedDate);
        return requestedCal;
    }

    private Calendar getStartTimeCal() {
        Calendar ruleTimeCal = getUserTimeCalendar(); //sets user's timezone and calendar non-lenient
        // The daily start time must be set. Calendar.setTime rejects null.
        Date startTime = getAruleDailyStartTime();
        ruleTimeCal.setTime(startTime);
        return ruleTimeCal;
    }

    private Calendar getEndTimeCal() {
        Calendar ruleTimeCal = getUserTimeCalendar();
        Date ruleEndTime = getAruleDailyEndTime();
        ruleTimeCal.setTime(ruleEndTime);
        return ruleTimeCal;
    }

    /**
     * A new non-lenient calendar in the thread user's zone, so every time computation in this
     * class uses the zone of the calling user.
     */
    private Calendar getUserTimeCalendar() {
        TimeZone userTimeZone = ContextHelper.getThreadUserTimezone();
        final Calendar cal = new GregorianCalendar(userTimeZone);
        cal.setLenient(false); //strict validation of calendar fields
        return cal;
    }

    /**
     * TV rules always use the configured slot length. A gate rule that uses its entire duration
     * gets one slot spanning the whole daily window. Any other rule uses the configured minutes,
     * so 30 gives 1,800,000 ms.
     */
    public long getTimeSlotDurationMillis() {
        long timeSlotDurationMillis = (getAruleSlotDurationMin() * 60000L);
        if (isTvRule()) return timeSlotDurationMillis;
        if (isSlotForEntireDuration()) {
            return getTimeEntireDurationMillis();
        } else {
            return timeSlotDurationMillis;
        }
    }

    private long getTimeEntireDurationMillis() {
        // The minute is added back because the daily end is inclusive. 08:00–11:59 gives 4 hours,
        // which matches the last-minute inclusive slot ends in getStandardSlots.
        return (getEndTimeCal().getTimeInMillis() - getStartTimeCal().getTimeInMillis()) + 60000L;
    }

    /**
     * This method is used for test
     * Create a default GapptRule for CTR
     *
     * @param inQuotaRuleSet
     * @param inRuleId
     * @return
     */
    public static GateAppointmentQuotaRule findOrCreateDefaultGapptRuleForFirstHalf(AppointmentQuotaRuleSet inQuotaRuleSet, String inRuleId) {
        // Test helper for a container rule from 00:00 to 11:59 on a fixed day, with 30-minute
        // slots, zero slack, close window 0 and no open window. The lookup searches gate rules by
        // id. The test quotas and all weekdays are applied to the rule whether it was found or
        // just created.
        AppointmentQuotaRule rule = findAppointmentQuotaRuleById(inQuotaRuleSet.getArulesetGkey(), inRuleId);
        if (rule == null) {
            Calendar cal = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
            cal.set(Calendar.YEAR, 1970);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);

            Date startTime = DateUtil.getDSTSafeCalendarTime(cal);
            // Only hour and minute change, so the end stays on the same day as the start. The
            // window then holds 24 slots of 30 minutes.
            cal.set(Calendar.HOUR_OF_DAY, 11);
            cal.set(Calendar.MINUTE, 59);
            Date endTime = DateUtil.getDSTSafeCalendarTime(cal);

            rule = createAppointmentQuotaRule(inQuotaRuleSet, inRuleId, inRuleId, startTime, endTime, 0L, 30L, 0L, null, AppointmentTypeEnum.CTR_APPT);

        }
        rule.setDefaultGapptRuleTestProperties();
        return (GateAppointmentQuotaRule) rule;
    }

    /**
     * This method is used for test
     * Create a default GapptRule for CTR
     *
     * @param inQuotaRuleSet
     * @param inRuleId
     * @return
     */
    public static GateAppointmentQuotaRule findOrCreateDefaultGapptRuleForSecondHalf(AppointmentQuotaRuleSet inQuotaRuleSet, String inRuleId) {
        // Same as the first-half helper, but for 12:00 to 23:59 on the same fixed day, which also
        // gives 24 thirty-minute slots.
        AppointmentQuotaRule rule = findAppointmentQuotaRuleById(inQuotaRuleSet.getArulesetGkey(), inRuleId);
        if (rule == null) {
            Calendar cal = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
            cal.set(Calendar.YEAR, 1970);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, 12);
            cal.set(Calendar.MINUTE, 0);

            Date startTime = DateUtil.getDSTSafeCalendarTime(cal);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            Date endTime = DateUtil.getDSTSafeCalendarTime(cal);

            rule = createAppointmentQuotaRule(inQuotaRuleSet, inRuleId, inRuleId, startTime, endTime, 0L, 30L, 0L, null, AppointmentTypeEnum.CTR_APPT);

        }
        rule.setDefaultGapptRuleTestProperties();
        return (GateAppointmentQuotaRule) rule;

    }

    /**
     * Sets every quota to 99, the total to 800 and the receival and delivery totals to 300 each,
     * and enables all seven days. getQuotaForTransactionType caps by those totals, so the values
     * leave an RF quota at 99.
     */
    private void setDefaultGapptRuleTestProperties() {

        setAruleDlv20Quota(99L);
        setAruleDlv40Quota(99L);
        setAruleDlvCargoQuota(99L);
        setAruleDlvChassisQuota(99L);
        setAruleDlvCtrQuota(99L);
        setAruleDlvFullQuota(99L);
        setAruleDlvHazQuota(99L);
        setAruleDlvMtyQuota(99L);
        setAruleDlvOogQuota(99L);
        setAruleDlvReeferQuota(99L);
        setAruleRcv20Quota(99L);
        setAruleRcv40Quota(99L);
        setAruleRcvCargoQuota(99L);
        setAruleRcvChassisQuota(99L);
        setAruleRcvCtrQuota(99L);
        setAruleRcvFullQuota(99L);
        setAruleRcvHazQuota(99L);
        setAruleRcvMtyQuota(99L);
        setAruleRcvOogQuota(99L);
        setAruleRcvReeferQuota(99L);
        setAruleThroughContainerQuota(99L);
        setAruleTotalQuota(800L);
        setAruleTotalDlvQuota(300L);
        setAruleTotalRcvQuota(300L);
        setAruleIncludesSunday(true);
        setAruleIncludesMonday(true);
        setAruleIncludesTuesday(true);
        setAruleIncludesWednesday(true);
        setAruleIncludesThursday(true);
        setAruleIncludesFriday(true);
        setAruleIncludesSaturday(true);
    }


    /**
     * This method is used for test
     * Create a default tvApptRule for truck visit appointments
     *
     * @param inQuotaRuleSet
     * @param inRuleId
     * @return
     */
    public static TruckVisitAppointmentQuotaRule findOrCreateDefaultTvapptRule(AppointmentQuotaRuleSet inQuotaRuleSet, String inRuleId) {
        // Test helper for a truck-visit rule covering 00:00 to 23:59 in 20-minute slots, which
        // gives 72 slots. Every weekday and a TV quota of 99 are set whether the rule was found or
        // created.
        AppointmentQuotaRule rule = findAppointmentQuotaRuleById(inQuotaRuleSet.getArulesetGkey(), inRuleId, AppointmentTypeEnum.TRUCK_VISIT_APPT);

        if (rule == null) {
            Calendar cal = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
            cal.set(Calendar.YEAR, 1970);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);

            Date startTime = DateUtil.getDSTSafeCalendarTime(cal);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            Date endTime = DateUtil.getDSTSafeCalendarTime(cal);

            rule = createAppointmentQuotaRule(inQuotaRuleSet, inRuleId, inRuleId, startTime, endTime, 0L, 20L, 0L, null, AppointmentTypeEnum.TRUCK_VISIT_APPT);

        }

        rule.setAruleIncludesSunday(true);
        rule.setAruleIncludesMonday(true);
        rule.setAruleIncludesTuesday(true);
        rule.setAruleIncludesWednesday(true);
        rule.setAruleIncludesThursday(true);
        rule.setAruleIncludesFriday(true);
        rule.setAruleIncludesSaturday(true);

        ((TruckVisitAppointmentQuotaRule) rule).setTvaruleQuota(99L);
        return (TruckVisitAppointmentQuotaRule) rule;
    }

    /**
     * Returns null when no extension name is set. Otherwise it asks the extensionClassProvider
     * bean for an instance on each call. A BizViolation while creating it is logged and turns into
     * null, so getSlotsForDate falls back to the built-in computation.
     */
    public EApptQuotaRuleExtension getApptQuotaRuleOverride() {
        if (getAruleQuotaRuleExtension() == null) {
            return null;
        }
        EApptQuotaRuleExtension apptQuotaRuleOverride = null;
        try {
            IExtensionClassProvider provider =
                (IExtensionClassProvider) PortalApplicationContext.getBean("extensionClassProvider");
            apptQuotaRuleOverride =
                    (EApptQuotaRuleExtension) provider.getExtensionClassInstance(getAruleQuotaRuleExtension());
        } catch (BizViolation bve) {
            LOGGER.error("Error creating ApptQuotaRuleExtension");
        }
        return apptQuotaRuleOverride;
    }

    /**
     * Shared logger for the class and its subclasses, used for debug traces of slot building and
     * for errors.
     */
    private static final Logger LOGGER = Logger.getLogger(AppointmentQuotaRule.class);

}
