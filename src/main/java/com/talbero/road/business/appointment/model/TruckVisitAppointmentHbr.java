/*
 * Abstract persistent entity that holds the state of a truck visit appointment, one field per
 * value. The fields are a surrogate key, creation and change audit values, identifying numbers,
 * state and validation enums, dates, truck and driver identifiers, flags, slack overrides, and
 * references to a gate, a time slot, a driver, a trucking company, a chassis profile and a set of
 * gate appointments. Identity follows the same rule as the other entities here: getPrimaryKey,
 * equals and hashCode all go through tvapptGkey. Unlike the priority-group entity, every setter
 * here is public.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentValidationStatusEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;

public abstract class TruckVisitAppointmentHbr
    extends com.talbero.framework.persistence.HibernatingEntity
    implements java.io.Serializable
{

    /**
     * Returns tvapptGkey as the persistent identity; it is null until the key is set.
     */
    public Serializable getPrimaryKey() {
        return getTvapptGkey();
    }


    /**
     * The same object is always equal to itself. Otherwise a null key on this side makes the
     * result false, and a non-null key must equal the other object's key. Any subclass passes the
     * instanceof check.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        Object primaryKey = getTvapptGkey();
        if (primaryKey == null) {
            return false;
        }
        if (!(obj instanceof TruckVisitAppointmentHbr)) {
            return false;
        }
        TruckVisitAppointmentHbr that = (TruckVisitAppointmentHbr) obj;
        return primaryKey.equals(that.getTvapptGkey());
    }


    /**
     * Hashes by object identity while the key is null and by the key afterwards, so the hash
     * changes once a key is assigned. Keep unsaved instances out of hash-based sets until then.
     */
    public int hashCode() {
        Object primaryKey = getTvapptGkey();
        return ((primaryKey == null) ?
                System.identityHashCode(this) : primaryKey.hashCode());
    }


    /**
        A surrogate primary key
    */
    private Long tvapptGkey;
    /**
     * Audit fields for creation and last change. Like the other Date fields, the getter returns
     * the stored Date object itself, so changing that object changes the entity.
     */
    private java.util.Date tvapptCreated;
    private String tvapptCreator;
    private java.util.Date tvapptChanged;
    private String tvapptChanger;


    /**
     * Number, reference and run number are held separately from the surrogate key and play no part
     * in equals or hashCode.
     */
    private Long tvapptNbr;
    private String tvapptReferenceNbr;
    private Long tvapptRunNbr;
    /**
     * The current state. TruckVisitAppointmentQuotaRule selects only appointments whose state is
     * CREATED when it looks for those tied to its time slots.
     */
    private AppointmentStateEnum tvapptState;
    private java.util.Date tvapptRequestedDate;
    private String tvapptTruckLicenseNbr;
    private String tvapptDriverCardId;
    private String tvapptTruckId;
    private String tvapptNotes;
    /**
     * Boolean wrappers that may be null, which is a third value apart from true and false, so
     * callers must check for null before unboxing.
     */
    private Boolean tvapptIsPeakHour;
    private Boolean tvapptIsReused;
    private java.util.Date tvapptCancelDate;
    /**
     * Slack overrides held as nullable Longs, so null is kept distinct from zero.
     */
    private Long tvapptStartSlackOverride;
    private Long tvapptEndSlackOverride;
    private Integer tvapptChassisTotalTeu;
    private AppointmentValidationStatusEnum tvapptValidationStatus;
    private Gate tvapptGate;
    /**
     * The time slot is the path that TruckVisitAppointmentQuotaRule follows (tvappt time slot,
     * then slot quota rule) to find the appointments covered by a rule.
     */
    private AppointmentTimeSlot tvapptTimeSlot;
    private TruckDriver tvapptTruckDriver;
    private TruckingCompany tvapptTruckingCompany;
    private ChassisProfile tvapptChassisProfile;
    /**
     * A raw Set. The getter returns it as Set<GateAppointment> through an unchecked conversion, so
     * the element type is enforced only by what callers put in through the raw setter.
     */
    private java.util.Set tvapptGateApptSet;

    //~ Methods ················································

    public Long getTvapptGkey() {
        return tvapptGkey;
    }
    /**
     * The key setter is public here, so any caller can change the identity used by equals and
     * hashCode.
     */
    public void setTvapptGkey(Long val) {
        this.tvapptGkey = val;
    }

    public java.util.Date getTvapptCreated() {
        return tvapptCreated;
    }
    public void setTvapptCreated(java.util.Date val) {
        this.tvapptCreated = val;
    }

    public String getTvapptCreator() {
        return tvapptCreator;
    }
    public void setTvapptCreator(String val) {
        this.tvapptCreator = val;
    }

    public java.util.Date getTvapptChanged() {
        return tvapptChanged;
    }
    public void setTvapptChanged(java.util.Date val) {
        this.tvapptChanged = val;
    }

    public String getTvapptChanger() {
        return tvapptChanger;
    }
    public void setTvapptChanger(String val) {
        this.tvapptChanger = val;
    }

    public Long getTvapptNbr() {
        return tvapptNbr;
    }
    public void setTvapptNbr(Long val) {
        this.tvapptNbr = val;
    }

    public String getTvapptReferenceNbr() {
        return tvapptReferenceNbr;
    }
    public void setTvapptReferenceNbr(String val) {
        this.tvapptReferenceNbr = val;
    }

    public Long getTvapptRunNbr() {
        return tvapptRunNbr;
    }
    public void setTvapptRunNbr(Long val) {
        this.tvapptRunNbr = val;
    }

    public AppointmentStateEnum getTvapptState() {
        return tvapptState;
    }
    public void setTvapptState(AppointmentStateEnum val) {
        this.tvapptState = val;
    }

    public java.util.Date getTvapptRequestedDate() {
        return tvapptRequestedDate;
    }
    public void setTvapptRequestedDate(java.util.Date val) {
        this.tvapptRequestedDate = val;
    }

    public String getTvapptTruckLicenseNbr() {
        return tvapptTruckLicenseNbr;
    }
    public void setTvapptTruckLicenseNbr(String val) {
        this.tvapptTruckLicenseNbr = val;
    }

    public String getTvapptDriverCardId() {
        return tvapptDriverCardId;
    }
    public void setTvapptDriverCardId(String val) {
        this.tvapptDriverCardId = val;
    }

    public String getTvapptTruckId() {
        return tvapptTruckId;
    }
    public void setTvapptTruckId(String val) {
        this.tvapptTruckId = val;
    }

    public String getTvapptNotes() {
        return tvapptNotes;
    }
    public void setTvapptNotes(String val) {
        this.tvapptNotes = val;
    }

    public Boolean getTvapptIsPeakHour() {
        return tvapptIsPeakHour;
    }
    public void setTvapptIsPeakHour(Boolean val) {
        this.tvapptIsPeakHour = val;
    }

    public Boolean getTvapptIsReused() {
        return tvapptIsReused;
    }
    public void setTvapptIsReused(Boolean val) {
        this.tvapptIsReused = val;
    }

    public java.util.Date getTvapptCancelDate() {
        return tvapptCancelDate;
    }
    public void setTvapptCancelDate(java.util.Date val) {
        this.tvapptCancelDate = val;
    }

    public Long getTvapptStartSlackOverride() {
        return tvapptStartSlackOverride;
    }
    public void setTvapptStartSlackOverride(Long val) {
        this.tvapptStartSlackOverride = val;
    }

    public Long getTvapptEndSlackOverride() {
        return tvapptEndSlackOverride;
    }
    public void setTvapptEndSlackOverride(Long val) {
        this.tvapptEndSlackOverride = val;
    }

    public Integer getTvapptChassisTotalTeu() {
        return tvapptChassisTotalTeu;
    }
    public void setTvapptChassisTotalTeu(Integer val) {
        this.tvapptChassisTotalTeu = val;
    }

    public AppointmentValidationStatusEnum getTvapptValidationStatus() {
        return tvapptValidationStatus;
    }
    public void setTvapptValidationStatus(AppointmentValidationStatusEnum val) {
        this.tvapptValidationStatus = val;
    }

    public Gate getTvapptGate() {
        return tvapptGate;
    }
    public void setTvapptGate(Gate val) {
        this.tvapptGate = val;
    }

    public AppointmentTimeSlot getTvapptTimeSlot() {
        return tvapptTimeSlot;
    }
    public void setTvapptTimeSlot(AppointmentTimeSlot val) {
        this.tvapptTimeSlot = val;
    }

    public TruckDriver getTvapptTruckDriver() {
        return tvapptTruckDriver;
    }
    public void setTvapptTruckDriver(TruckDriver val) {
        this.tvapptTruckDriver = val;
    }

    public TruckingCompany getTvapptTruckingCompany() {
        return tvapptTruckingCompany;
    }
    public void setTvapptTruckingCompany(TruckingCompany val) {
        this.tvapptTruckingCompany = val;
    }

    public ChassisProfile getTvapptChassisProfile() {
        return tvapptChassisProfile;
    }
    public void setTvapptChassisProfile(ChassisProfile val) {
        this.tvapptChassisProfile = val;
    }

    /**
     * Returns the stored set itself, so adding to or removing from it changes the entity's
     * collection directly.
     */
    public java.util.Set<GateAppointment> getTvapptGateApptSet() {
        return tvapptGateApptSet;
    }
    /**
     * Replaces the whole collection reference instead of copying the elements; the caller's set
     * becomes the entity's set.
     */
    public void setTvapptGateApptSet(java.util.Set val) {
        this.tvapptGateApptSet = val;
    }
}
