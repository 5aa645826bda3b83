package com.talbero.road.business.appointment.api;

import com.talbero.argo.ContextHelper;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds a time slot instance, e.g. one read from the dbms.
 * Used as a utility object for passing these slots back and forth to the UI.
 */
public class TimeSlotBean {
    /**
     * Times in this bean will be interpreted as 'floating' times.
     * i.e. this is interpreted by the user as just a 'time of day'. daylight savings time should not be considered.
     * will still be in GMT to not conflict with conventions of getting dates out of the database in GMT.
     * .getTime() and constructors to Date from the TimeSlotBean should not be used unless you really know what you are doing.
     * This is because java thinks that you are on a Date objectin one time zone and when you construct a different date object if applies daylight savings time, which is incorrect for this type of date.
     */
    private Date _startDate;
    private Date _endDate;
    private Serializable _slotGkey;
    private Serializable _quotaRuleGkey; // AppointmentQuotaRule
    /**
     * This may be null, since nothing initialises it, and toString then prints "null" as the
     * openings.
     */
    private Long _availableQuota;      // opening
    private GeneralTransactionTypeEnum _transactionType; // This is here to allow a slot to have its transaction type exposed because sometimes this is needed in the UI, slots dont really have a tran type..
    /**
     * The zone is captured once, from the creating thread's user context. toString later formats
     * with this zone even if it runs on another thread or for another user.
     */
    private TimeZone _userTimeZone = ContextHelper.getThreadUserTimezone();
    private int _canceledQuota;
    /**
     * Defaults to true, so a slot counts as available until setAvailability(false) is called.
     */
    private boolean _hasAvailability = true;


    public Date getStartDate() {
        return _startDate;
    }

    public void setStartDate(Date inStartDate) {
        _startDate = inStartDate;
    }

    public Serializable getSlotGkey() {
        return _slotGkey;
    }

    public void setSlotGkey(Serializable inSlotGkey) {
        _slotGkey = inSlotGkey;
    }

    public Long getAvailableQuota() {
        return _availableQuota;
    }

    public void setAvailableQuota(Long inAvailableQuota) {
        _availableQuota = inAvailableQuota;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date inEndDate) {
        _endDate = inEndDate;
    }

    public Serializable getQuotaRuleGkey() {
        return _quotaRuleGkey;
    }

    public void setQuotaRuleGkey(Serializable inQuotaRuleGkey) {
        _quotaRuleGkey = inQuotaRuleGkey;
    }

    public GeneralTransactionTypeEnum getTransactionType() {
        return _transactionType;
    }

    public void setTransactionType(GeneralTransactionTypeEnum inTransactionType) {
        _transactionType = inTransactionType;
    }


    /**
     * String representation of a time slot.
     */
    @Override
    public String toString() {
        String dateAndTime = AppointmentUtils.getLocalizedAppointmentString(_userTimeZone, getStartDate(), getEndDate());
        StringBuilder text = new StringBuilder(dateAndTime);
        text.append(" (Current Openings: ");
        text.append(getAvailableQuota());
        text.append(")");
        // A canceled quota of 0 (the default) omits the Canceled part. For example, 8 openings and
        // 2 canceled gives "... (Current Openings: 8) (Canceled: 2)".
        if (getCanceledQuota() != 0) {
            text.append(" (Canceled: ");
            text.append(getCanceledQuota());
            text.append(")");
        }
        return text.toString();
    }

    public int getCanceledQuota() {
        return _canceledQuota;
    }

    public void setCanceledQuota(int inCanceledQuota) {
        _canceledQuota = inCanceledQuota;
    }

    public boolean hasAvailability() {
        return _hasAvailability;
    }

    public void setAvailability(boolean inHasAvailability) {
        _hasAvailability = inHasAvailability;
    }

    public boolean isSameTimeSlot(AppointmentTimeSlot inPersistedSlot) {
        // This throws NullPointerException if this bean's start or end date is null. Date.equals
        // needs the same millisecond, so slots differing only in seconds do not match.
        return (this.getStartDate().equals(inPersistedSlot.getAtslotStartDate()) && this.getEndDate().equals(inPersistedSlot.getAtslotEndDate()));
    }
}
