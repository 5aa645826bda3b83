/*
 * Holds a quota rule's mapped state as plain fields with accessors, plus identity handling tied to
 * its key. getPrimaryKey, equals and hashCode all read the key through getAruleGkey, so the three
 * stay consistent with each other and with any subclass override of that getter. Equality and
 * hashing move from object identity to key value once the key is set. Receive and delivery quotas
 * form two parallel groups with matching suffixes: counts by size, contents and handling, then
 * cargo limits held as Doubles.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.extension.business.Extension;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of an appointment quota rule: when it applies (effective dates, weekdays, daily
 * hours), how its days are cut into slots, and the quotas of each slot by kind of move. Quotas are
 * counts; a null quota sets no limit. Setters are protected, so changes go through the subclasses.
 */
public abstract class AppointmentQuotaRuleHbr extends HibernatingEntity implements Serializable {

    /**
     * Null until set; getPrimaryKey, equals and hashCode all depend on it.
     */
    private Long aruleGkey;
    /**
     * Readable rule id, separate from the gkey and not used in equality or hashing.
     */
    private String aruleId;
    private String aruleDescription;
    /**
     * Rule set this rule belongs to, held as an entity reference rather than a key.
     */
    private AppointmentQuotaRuleSet aruleQuotaRuleSet;
    private QuotaRuleTypeEnum aruleRuleType;
    /**
     * Effective period of the rule; a Date carries a time as well as a day, so these bound
     * instants, not whole days.
     */
    private Date aruleEffectStartDate;
    private Date aruleEffectEndDate;
    /**
     * Only the time of day counts.
     */
    private Date aruleDailyStartTime;
    /**
     * Only the time of day counts.
     */
    private Date aruleDailyEndTime;
    /**
     * Slot length in minutes; as a Long it may be null, unlike a primitive field.
     */
    private Long aruleSlotDurationMin;
    /**
     * Slack minutes before and after, kept apart from the slot length itself.
     */
    private Long aruleStartSlackTimeMin;
    private Long aruleEndSlackTimeMin;
    /**
     * These window bounds are in hours, unlike the slot and slack fields, which are in minutes.
     */
    private Long aruleApptWindowOpenHour;
    private Long aruleApptWindowCloseHour;
    /**
     * One flag per weekday; each is a Boolean, so it can be null as well as true or false.
     */
    private Boolean aruleIncludesMonday;
    private Boolean aruleIncludesTuesday;
    private Boolean aruleIncludesWednesday;
    private Boolean aruleIncludesThursday;
    private Boolean aruleIncludesFriday;
    private Boolean aruleIncludesSaturday;
    private Boolean aruleIncludesSunday;
    /**
     * Peak-hour marker, independent of the weekday flags.
     */
    private Boolean aruleIsPeakHour;
    /**
     * The extension that may override the rule's quota checks, or null.
     */
    private Extension aruleQuotaRuleExtension;
    /**
     * Top-level count quota; the receive and delivery totals and per-kind quotas are separate
     * fields, and nothing in this class makes them add up.
     */
    private Long aruleTotalQuota;
    /**
     * Totals for each direction, alongside the overall total above.
     */
    private Long aruleTotalRcvQuota;
    private Long aruleTotalDlvQuota;
    /**
     * Through containers have one quota, not one per direction.
     */
    private Long aruleThroughContainerQuota;
    /**
     * Receive group starts here; each field has a delivery twin with the same suffix further down.
     */
    private Long aruleRcv20Quota;
    private Long aruleRcv40Quota;
    private Long aruleRcvCtrQuota;
    private Long aruleRcvFullQuota;
    private Long aruleRcvMtyQuota;
    private Long aruleRcvHazQuota;
    private Long aruleRcvOogQuota;
    private Long aruleRcvReeferQuota;
    private Long aruleRcvChassisQuota;
    private Long aruleRcvCargoQuota;
    /**
     * Cargo limits are Doubles because they measure quantity, weight and volume rather than
     * counting moves.
     */
    private Double aruleRcvCargoMaxQty;
    private Double aruleRcvCargoMaxWeight;
    private Double aruleRcvCargoMaxVolume;
    /**
     * Delivery group, mirroring the receive group field for field.
     */
    private Long aruleDlv20Quota;
    private Long aruleDlv40Quota;
    private Long aruleDlvCtrQuota;
    private Long aruleDlvFullQuota;
    private Long aruleDlvMtyQuota;
    private Long aruleDlvHazQuota;
    private Long aruleDlvOogQuota;
    private Long aruleDlvReeferQuota;
    private Long aruleDlvChassisQuota;
    private Long aruleDlvCargoQuota;
    private Double aruleDlvCargoMaxQty;
    private Double aruleDlvCargoMaxWeight;
    private Double aruleDlvCargoMaxVolume;

    /**
     * Returns the same gkey that equals and hashCode compare, read through the getter.
     */
    public Serializable getPrimaryKey() {
        return getAruleGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        // Identity comes first, so a rule with no key still equals itself.
        if (this == inOther) {
            return true;
        }
        // Read through the getter rather than the field, so a subclass override of getAruleGkey is
        // honored here as well.
        Object key = getAruleGkey();
        // instanceof is false for null, so equals(null) returns false here; it also lets an
        // instance of a subclass take part in the comparison.
        if (key == null || !(inOther instanceof AppointmentQuotaRuleHbr)) {
            return false;
        }
        // Long.equals compares values: key 7 against another rule's key 7 gives true, and against
        // a null key gives false.
        return key.equals(((AppointmentQuotaRuleHbr) inOther).getAruleGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        // Same getter as equals, so two rules that are equal by key always hash alike.
        Object key = getAruleGkey();
        // Example: two unsaved rules hash by identity and differ; once both hold key 7, both hash
        // to Long.hashCode(7), which is 7.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getAruleGkey() {
        return aruleGkey;
    }

    /**
     * Changing the key of a rule already held in a HashSet or HashMap changes its hash, and the
     * collection will no longer find it under the new hash.
     */
    protected void setAruleGkey(Long inAruleGkey) {
        aruleGkey = inAruleGkey;
    }

    public String getAruleId() {
        return aruleId;
    }

    /**
     * The id can change without affecting equality or hashing; only the gkey does that.
     */
    protected void setAruleId(String inAruleId) {
        aruleId = inAruleId;
    }

    public String getAruleDescription() {
        return aruleDescription;
    }

    protected void setAruleDescription(String inAruleDescription) {
        aruleDescription = inAruleDescription;
    }

    public AppointmentQuotaRuleSet getAruleQuotaRuleSet() {
        return aruleQuotaRuleSet;
    }

    protected void setAruleQuotaRuleSet(AppointmentQuotaRuleSet inAruleQuotaRuleSet) {
        aruleQuotaRuleSet = inAruleQuotaRuleSet;
    }

    public QuotaRuleTypeEnum getAruleRuleType() {
        return aruleRuleType;
    }

    protected void setAruleRuleType(QuotaRuleTypeEnum inAruleRuleType) {
        aruleRuleType = inAruleRuleType;
    }

    /**
     * Returns the held Date object itself; the getter makes no copy.
     */
    public Date getAruleEffectStartDate() {
        return aruleEffectStartDate;
    }

    protected void setAruleEffectStartDate(Date inAruleEffectStartDate) {
        aruleEffectStartDate = inAruleEffectStartDate;
    }

    public Date getAruleEffectEndDate() {
        return aruleEffectEndDate;
    }

    protected void setAruleEffectEndDate(Date inAruleEffectEndDate) {
        aruleEffectEndDate = inAruleEffectEndDate;
    }

    /**
     * Returns the full Date even though only its time of day is meaningful.
     */
    public Date getAruleDailyStartTime() {
        return aruleDailyStartTime;
    }

    protected void setAruleDailyStartTime(Date inAruleDailyStartTime) {
        aruleDailyStartTime = inAruleDailyStartTime;
    }

    public Date getAruleDailyEndTime() {
        return aruleDailyEndTime;
    }

    protected void setAruleDailyEndTime(Date inAruleDailyEndTime) {
        aruleDailyEndTime = inAruleDailyEndTime;
    }

    /**
     * May be null; a caller that unboxes it into a long gets a NullPointerException.
     */
    public Long getAruleSlotDurationMin() {
        return aruleSlotDurationMin;
    }

    protected void setAruleSlotDurationMin(Long inAruleSlotDurationMin) {
        aruleSlotDurationMin = inAruleSlotDurationMin;
    }

    public Long getAruleStartSlackTimeMin() {
        return aruleStartSlackTimeMin;
    }

    protected void setAruleStartSlackTimeMin(Long inAruleStartSlackTimeMin) {
        aruleStartSlackTimeMin = inAruleStartSlackTimeMin;
    }

    public Long getAruleEndSlackTimeMin() {
        return aruleEndSlackTimeMin;
    }

    protected void setAruleEndSlackTimeMin(Long inAruleEndSlackTimeMin) {
        aruleEndSlackTimeMin = inAruleEndSlackTimeMin;
    }

    public Long getAruleApptWindowOpenHour() {
        return aruleApptWindowOpenHour;
    }

    protected void setAruleApptWindowOpenHour(Long inAruleApptWindowOpenHour) {
        aruleApptWindowOpenHour = inAruleApptWindowOpenHour;
    }

    public Long getAruleApptWindowCloseHour() {
        return aruleApptWindowCloseHour;
    }

    protected void setAruleApptWindowCloseHour(Long inAruleApptWindowCloseHour) {
        aruleApptWindowCloseHour = inAruleApptWindowCloseHour;
    }

    /**
     * Returns the wrapper as stored, so null can come back; unboxing it into a boolean throws
     * NullPointerException.
     */
    public Boolean getAruleIncludesMonday() {
        return aruleIncludesMonday;
    }

    protected void setAruleIncludesMonday(Boolean inAruleIncludesMonday) {
        aruleIncludesMonday = inAruleIncludesMonday;
    }

    public Boolean getAruleIncludesTuesday() {
        return aruleIncludesTuesday;
    }

    protected void setAruleIncludesTuesday(Boolean inAruleIncludesTuesday) {
        aruleIncludesTuesday = inAruleIncludesTuesday;
    }

    public Boolean getAruleIncludesWednesday() {
        return aruleIncludesWednesday;
    }

    protected void setAruleIncludesWednesday(Boolean inAruleIncludesWednesday) {
        aruleIncludesWednesday = inAruleIncludesWednesday;
    }

    public Boolean getAruleIncludesThursday() {
        return aruleIncludesThursday;
    }

    protected void setAruleIncludesThursday(Boolean inAruleIncludesThursday) {
        aruleIncludesThursday = inAruleIncludesThursday;
    }

    public Boolean getAruleIncludesFriday() {
        return aruleIncludesFriday;
    }

    protected void setAruleIncludesFriday(Boolean inAruleIncludesFriday) {
        aruleIncludesFriday = inAruleIncludesFriday;
    }

    public Boolean getAruleIncludesSaturday() {
        return aruleIncludesSaturday;
    }

    protected void setAruleIncludesSaturday(Boolean inAruleIncludesSaturday) {
        aruleIncludesSaturday = inAruleIncludesSaturday;
    }

    public Boolean getAruleIncludesSunday() {
        return aruleIncludesSunday;
    }

    protected void setAruleIncludesSunday(Boolean inAruleIncludesSunday) {
        aruleIncludesSunday = inAruleIncludesSunday;
    }

    /**
     * Like the weekday flags, this may be null rather than false.
     */
    public Boolean getAruleIsPeakHour() {
        return aruleIsPeakHour;
    }

    protected void setAruleIsPeakHour(Boolean inAruleIsPeakHour) {
        aruleIsPeakHour = inAruleIsPeakHour;
    }

    public Extension getAruleQuotaRuleExtension() {
        return aruleQuotaRuleExtension;
    }

    protected void setAruleQuotaRuleExtension(Extension inAruleQuotaRuleExtension) {
        aruleQuotaRuleExtension = inAruleQuotaRuleExtension;
    }

    /**
     * May return null, which a caller must tell apart from a quota of zero before comparing
     * counts.
     */
    public Long getAruleTotalQuota() {
        return aruleTotalQuota;
    }

    protected void setAruleTotalQuota(Long inAruleTotalQuota) {
        aruleTotalQuota = inAruleTotalQuota;
    }

    public Long getAruleTotalRcvQuota() {
        return aruleTotalRcvQuota;
    }

    protected void setAruleTotalRcvQuota(Long inAruleTotalRcvQuota) {
        aruleTotalRcvQuota = inAruleTotalRcvQuota;
    }

    public Long getAruleTotalDlvQuota() {
        return aruleTotalDlvQuota;
    }

    protected void setAruleTotalDlvQuota(Long inAruleTotalDlvQuota) {
        aruleTotalDlvQuota = inAruleTotalDlvQuota;
    }

    public Long getAruleThroughContainerQuota() {
        return aruleThroughContainerQuota;
    }

    protected void setAruleThroughContainerQuota(Long inAruleThroughContainerQuota) {
        aruleThroughContainerQuota = inAruleThroughContainerQuota;
    }

    public Long getAruleRcv20Quota() {
        return aruleRcv20Quota;
    }

    protected void setAruleRcv20Quota(Long inAruleRcv20Quota) {
        aruleRcv20Quota = inAruleRcv20Quota;
    }

    public Long getAruleRcv40Quota() {
        return aruleRcv40Quota;
    }

    protected void setAruleRcv40Quota(Long inAruleRcv40Quota) {
        aruleRcv40Quota = inAruleRcv40Quota;
    }

    public Long getAruleRcvCtrQuota() {
        return aruleRcvCtrQuota;
    }

    protected void setAruleRcvCtrQuota(Long inAruleRcvCtrQuota) {
        aruleRcvCtrQuota = inAruleRcvCtrQuota;
    }

    public Long getAruleRcvFullQuota() {
        return aruleRcvFullQuota;
    }

    protected void setAruleRcvFullQuota(Long inAruleRcvFullQuota) {
        aruleRcvFullQuota = inAruleRcvFullQuota;
    }

    public Long getAruleRcvMtyQuota() {
        return aruleRcvMtyQuota;
    }

    protected void setAruleRcvMtyQuota(Long inAruleRcvMtyQuota) {
        aruleRcvMtyQuota = inAruleRcvMtyQuota;
    }

    public Long getAruleRcvHazQuota() {
        return aruleRcvHazQuota;
    }

    protected void setAruleRcvHazQuota(Long inAruleRcvHazQuota) {
        aruleRcvHazQuota = inAruleRcvHazQuota;
    }

    public Long getAruleRcvOogQuota() {
        return aruleRcvOogQuota;
    }

    protected void setAruleRcvOogQuota(Long inAruleRcvOogQuota) {
        aruleRcvOogQuota = inAruleRcvOogQuota;
    }

    public Long getAruleRcvReeferQuota() {
        return aruleRcvReeferQuota;
    }

    protected void setAruleRcvReeferQuota(Long inAruleRcvReeferQuota) {
        aruleRcvReeferQuota = inAruleRcvReeferQuota;
    }

    public Long getAruleRcvChassisQuota() {
        return aruleRcvChassisQuota;
    }

    protected void setAruleRcvChassisQuota(Long inAruleRcvChassisQuota) {
        aruleRcvChassisQuota = inAruleRcvChassisQuota;
    }

    public Long getAruleRcvCargoQuota() {
        return aruleRcvCargoQuota;
    }

    protected void setAruleRcvCargoQuota(Long inAruleRcvCargoQuota) {
        aruleRcvCargoQuota = inAruleRcvCargoQuota;
    }

    /**
     * Double limit; a null here is distinct from 0.0.
     */
    public Double getAruleRcvCargoMaxQty() {
        return aruleRcvCargoMaxQty;
    }

    protected void setAruleRcvCargoMaxQty(Double inAruleRcvCargoMaxQty) {
        aruleRcvCargoMaxQty = inAruleRcvCargoMaxQty;
    }

    public Double getAruleRcvCargoMaxWeight() {
        return aruleRcvCargoMaxWeight;
    }

    protected void setAruleRcvCargoMaxWeight(Double inAruleRcvCargoMaxWeight) {
        aruleRcvCargoMaxWeight = inAruleRcvCargoMaxWeight;
    }

    public Double getAruleRcvCargoMaxVolume() {
        return aruleRcvCargoMaxVolume;
    }

    protected void setAruleRcvCargoMaxVolume(Double inAruleRcvCargoMaxVolume) {
        aruleRcvCargoMaxVolume = inAruleRcvCargoMaxVolume;
    }

    public Long getAruleDlv20Quota() {
        return aruleDlv20Quota;
    }

    protected void setAruleDlv20Quota(Long inAruleDlv20Quota) {
        aruleDlv20Quota = inAruleDlv20Quota;
    }

    public Long getAruleDlv40Quota() {
        return aruleDlv40Quota;
    }

    protected void setAruleDlv40Quota(Long inAruleDlv40Quota) {
        aruleDlv40Quota = inAruleDlv40Quota;
    }

    public Long getAruleDlvCtrQuota() {
        return aruleDlvCtrQuota;
    }

    protected void setAruleDlvCtrQuota(Long inAruleDlvCtrQuota) {
        aruleDlvCtrQuota = inAruleDlvCtrQuota;
    }

    public Long getAruleDlvFullQuota() {
        return aruleDlvFullQuota;
    }

    protected void setAruleDlvFullQuota(Long inAruleDlvFullQuota) {
        aruleDlvFullQuota = inAruleDlvFullQuota;
    }

    public Long getAruleDlvMtyQuota() {
        return aruleDlvMtyQuota;
    }

    protected void setAruleDlvMtyQuota(Long inAruleDlvMtyQuota) {
        aruleDlvMtyQuota = inAruleDlvMtyQuota;
    }

    public Long getAruleDlvHazQuota() {
        return aruleDlvHazQuota;
    }

    protected void setAruleDlvHazQuota(Long inAruleDlvHazQuota) {
        aruleDlvHazQuota = inAruleDlvHazQuota;
    }

    public Long getAruleDlvOogQuota() {
        return aruleDlvOogQuota;
    }

    protected void setAruleDlvOogQuota(Long inAruleDlvOogQuota) {
        aruleDlvOogQuota = inAruleDlvOogQuota;
    }

    public Long getAruleDlvReeferQuota() {
        return aruleDlvReeferQuota;
    }

    protected void setAruleDlvReeferQuota(Long inAruleDlvReeferQuota) {
        aruleDlvReeferQuota = inAruleDlvReeferQuota;
    }

    public Long getAruleDlvChassisQuota() {
        return aruleDlvChassisQuota;
    }

    protected void setAruleDlvChassisQuota(Long inAruleDlvChassisQuota) {
        aruleDlvChassisQuota = inAruleDlvChassisQuota;
    }

    public Long getAruleDlvCargoQuota() {
        return aruleDlvCargoQuota;
    }

    protected void setAruleDlvCargoQuota(Long inAruleDlvCargoQuota) {
        aruleDlvCargoQuota = inAruleDlvCargoQuota;
    }

    public Double getAruleDlvCargoMaxQty() {
        return aruleDlvCargoMaxQty;
    }

    protected void setAruleDlvCargoMaxQty(Double inAruleDlvCargoMaxQty) {
        aruleDlvCargoMaxQty = inAruleDlvCargoMaxQty;
    }

    public Double getAruleDlvCargoMaxWeight() {
        return aruleDlvCargoMaxWeight;
    }

    protected void setAruleDlvCargoMaxWeight(Double inAruleDlvCargoMaxWeight) {
        aruleDlvCargoMaxWeight = inAruleDlvCargoMaxWeight;
    }

    public Double getAruleDlvCargoMaxVolume() {
        return aruleDlvCargoMaxVolume;
    }

    /**
     * Last of the delivery cargo limits, with the same null handling as its receive twin.
     */
    protected void setAruleDlvCargoMaxVolume(Double inAruleDlvCargoMaxVolume) {
        aruleDlvCargoMaxVolume = inAruleDlvCargoMaxVolume;
    }

}
