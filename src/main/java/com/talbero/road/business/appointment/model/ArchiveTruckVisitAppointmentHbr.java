package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentValidationStatusEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract persistent base for an archived truck visit appointment. Identity rests only on
 * arTvapptGkey; arTvapptOriginalGkey is kept apart from it.
 */
public abstract class ArchiveTruckVisitAppointmentHbr extends HibernatingEntity implements Serializable {

    /**
     * The primary key is the archive row's own gkey, not arTvapptOriginalGkey.
     */
    @Override
    public Serializable getPrimaryKey() {
        return getArTvapptGkey();
    }

    /**
     * Two instances are equal only when both carry the same non-null gkey, or when they are the
     * same reference.
     */
    @Override
    public boolean equals(Object other) {

        // Keeps equality reflexive even before a gkey is assigned, since the null-id check below
        // would otherwise return false.
        if (this == other) {
            return true;
        }

        Object id = getArTvapptGkey();

        // An instance without a gkey equals nothing but itself. Two unsaved archives with
        // identical fields still compare unequal.
        if (id == null) {
            return false;
        }

        // This check also rejects a null argument. Any subclass instance with the same gkey
        // compares equal.
        if (!(other instanceof ArchiveTruckVisitAppointmentHbr)) {
            return false;
        }

        ArchiveTruckVisitAppointmentHbr that = (ArchiveTruckVisitAppointmentHbr) other;

        return id.equals(that.getArTvapptGkey());
    }

    /**
     * Must agree with equals: the gkey hash once assigned, the identity hash before that.
     */
    @Override
    public int hashCode() {
        Object id = getArTvapptGkey();
        // The hash changes when a gkey is first set. An instance put into a hash-based collection
        // before that may no longer be found in it afterwards.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Unique identifier.
     */
    private Long arTvapptGkey;

    /**
     * Gets the unique identifier.
     *
     * @return unique identifier
     */

    public Long getArTvapptGkey() {
        return arTvapptGkey;
    }

    /**
     * Sets the unique identifier.
     *
     * @param arTvapptGkey unique identifier
     */

    public void setArTvapptGkey(Long arTvapptGkey) {
        this.arTvapptGkey = arTvapptGkey;
    }

    /**
     * GKey of the original truck visit appointment.
     */
    private Long arTvapptOriginalGkey;

    /**
     * Gets the gkey of the original truck visit appointment.
     *
     * @return arTvapptOriginalGkey
     */

    public Long getArTvapptOriginalGkey() {
        return arTvapptOriginalGkey;
    }

    /**
     * Sets the gkey of the original truck visit appointment.
     *
     * @param arTvapptOriginalGkey
     */

    public void setArTvapptOriginalGkey(Long arTvapptOriginalGkey) {
        this.arTvapptOriginalGkey = arTvapptOriginalGkey;
    }

    /**
     * Date of archiving.
     */
    private Date arTvapptArchiveDate;

    /**
     * Gets the archive date.
     *
     * @return arTvapptArchiveDate
     */

    public Date getArTvapptArchiveDate() {
        // Returns the stored Date instance itself, so a caller that mutates it changes this
        // entity's value.
        return arTvapptArchiveDate;
    }

    /**
     * Sets the archive date.
     *
     * @param arTvapptArchiveDate
     */

    public void setArTvapptArchiveDate(Date arTvapptArchiveDate) {
        this.arTvapptArchiveDate = arTvapptArchiveDate;
    }

    /**
     * Audit field: when this archive entity instance was created.
     */
    private Date arTvapptCreated;

    /**
     * Gets the created date of the entity instance.
     *
     * @return arTvapptCreated
     */

    public Date getArTvapptCreated() {
        return arTvapptCreated;
    }

    /**
     * Sets the created date of the entity instance.
     *
     * @param arTvapptCreated
     */

    public void setArTvapptCreated(Date arTvapptCreated) {
        this.arTvapptCreated = arTvapptCreated;
    }

    /**
     * Audit field: who created this archive entity instance.
     */
    private String arTvapptCreator;

    /**
     * Gets the creator of the entity instance.
     *
     * @return arTvapptCreator
     */

    public String getArTvapptCreator() {
        return arTvapptCreator;
    }

    /**
     * Sets the creator of the entity instance.
     *
     * @param arTvapptCreator
     */

    public void setArTvapptCreator(String arTvapptCreator) {
        this.arTvapptCreator = arTvapptCreator;
    }

    /**
     * Audit field: when this archive entity instance was last changed.
     */
    private Date arTvapptChanged;

    /**
     * Gets the last change date of the entity instance.
     *
     * @return arTvapptChanged
     */

    public Date getArTvapptChanged() {
        return arTvapptChanged;
    }

    /**
     * Sets the last change date of the entity instance.
     *
     * @param arTvapptChanged
     */

    public void setArTvapptChanged(Date arTvapptChanged) {
        this.arTvapptChanged = arTvapptChanged;
    }

    /**
     * Audit field: who last changed this archive entity instance.
     */
    private String arTvapptChanger;

    /**
     * Gets the most recent changer of the entity instance.
     *
     * @return arTvapptChanger
     */

    public String getArTvapptChanger() {
        return arTvapptChanger;
    }

    /**
     * Sets the most recent changer of the entity instance.
     *
     * @param arTvapptChanger
     */

    public void setArTvapptChanger(String arTvapptChanger) {
        this.arTvapptChanger = arTvapptChanger;
    }

    /**
     * Truck Visit Appointment sequence no.
     */
    private Long arTvapptNbr;

    /**
     * Truck Visit Appointment sequence no.
     *
     * @return arTvapptNbr
     */

    public Long getArTvapptNbr() {
        // Sequence number of the appointment, distinct from both arTvapptGkey and
        // arTvapptOriginalGkey.
        return arTvapptNbr;
    }

    /**
     * Truck Visit Appointment sequence no (not the gkey).
     *
     * @param arTvapptNbr
     */

    public void setArTvapptNbr(Long arTvapptNbr) {
        this.arTvapptNbr = arTvapptNbr;
    }

    /**
     * Truck Visit Appointment reference no.
     */
    private String arTvapptReferenceNbr;

    /**
     * Truck Visit Appointment reference no.
     *
     * @return arTvapptReferenceNbr
     */

    public String getArTvapptReferenceNbr() {
        return arTvapptReferenceNbr;
    }

    /**
     * Truck Visit Appointment reference no.
     *
     * @param arTvapptReferenceNbr
     */

    public void setArTvapptReferenceNbr(String arTvapptReferenceNbr) {
        this.arTvapptReferenceNbr = arTvapptReferenceNbr;
    }

    /**
     * Truck run no.
     */
    private Long arTvapptRunNbr;

    /**
     * Truck run no.
     *
     * @return arTvapptRunNbr
     */

    public Long getArTvapptRunNbr() {
        return arTvapptRunNbr;
    }

    /**
     * Truck run no.
     *
     * @param arTvapptRunNbr
     */

    public void setArTvapptRunNbr(Long arTvapptRunNbr) {
        this.arTvapptRunNbr = arTvapptRunNbr;
    }

    /**
     * Gate for which this appointment is valid.
     */
    private String arTvapptGateId;

    /**
     * Gate for which this appointment is valid.
     *
     * @return arTvapptGateId
     */

    public String getArTvapptGateId() {
        return arTvapptGateId;
    }

    /**
     * Gate for which this appointment is valid.
     *
     * @param arTvapptGateId
     */

    public void setArTvapptGateId(String arTvapptGateId) {
        this.arTvapptGateId = arTvapptGateId;
    }

    /**
     * The state of truck visit appointment.
     */
    private AppointmentStateEnum arTvapptState;

    /**
     * The state of truck visit appointment.
     *
     * @return arTvapptState
     */

    public AppointmentStateEnum getArTvapptState() {
        return arTvapptState;
    }

    /**
     * The state of truck visit appointment.
     *
     * @param arTvapptState
     */

    public void setArTvapptState(AppointmentStateEnum arTvapptState) {
        this.arTvapptState = arTvapptState;
    }

    /**
     * The date when this truck visit appointment was requested or placed.
     */
    private Date arTvapptRequestedDate;

    /**
     * The date when this truck visit appointment was requested or placed.
     *
     * @return arTvapptRequestedDate
     */

    public Date getArTvapptRequestedDate() {
        return arTvapptRequestedDate;
    }

    /**
     * The date when this truck visit appointment was requested or placed.
     *
     * @param arTvapptRequestedDate
     */

    public void setArTvapptRequestedDate(Date arTvapptRequestedDate) {
        this.arTvapptRequestedDate = arTvapptRequestedDate;
    }

    /**
     * The truck license number associated with this truck visit appointment.
     */
    private String arTvapptTruckLicenseNbr;

    /**
     * The truck license number associated with this truck visit appointment.
     *
     * @return arTvapptTruckLicenseNbr
     */

    public String getArTvapptTruckLicenseNbr() {
        return arTvapptTruckLicenseNbr;
    }

    /**
     * The truck license number associated with this truck visit appointment.
     *
     * @param arTvapptTruckLicenseNbr
     */
    public void setArTvapptTruckLicenseNbr(String arTvapptTruckLicenseNbr) {
        this.arTvapptTruckLicenseNbr = arTvapptTruckLicenseNbr;
    }

    /**
     * The driver's card ID for the truck visit appointment.
     */
    private String arTvapptDriverCardId;

    /**
     * The driver's card ID for the truck visit appointment.
     *
     * @return arTvapptDriverCardId
     */

    public String getArTvapptDriverCardId() {
        return arTvapptDriverCardId;
    }

    /**
     * The driver's card ID for the truck visit appointment.
     *
     * @param arTvapptDriverCardId
     */

    public void setArTvapptDriverCardId(String arTvapptDriverCardId) {
        this.arTvapptDriverCardId = arTvapptDriverCardId;
    }

    /**
     * The name of the truck driver for the truck visit appointment.
     */
    private String arTvapptTruckDriverName;

    /**
     * The name of the truck driver for the truck visit appointment.
     *
     * @return arTvapptTruckDriverName
     */

    public String getArTvapptTruckDriverName() {
        return arTvapptTruckDriverName;
    }

    /**
     * The name of the truck driver for the truck visit appointment.
     *
     * @param arTvapptTruckDriverName
     */

    public void setArTvapptTruckDriverName(String arTvapptTruckDriverName) {
        this.arTvapptTruckDriverName = arTvapptTruckDriverName;
    }

    /**
     * The truck driver's card ID for the truck visit appointment.
     */
    private String arTvapptTruckDriverCardId;

    /**
     * The truck driver's card ID for the truck visit appointment.
     *
     * @return arTvapptTruckDriverCardId
     */

    public String getArTvapptTruckDriverCardId() {
        return arTvapptTruckDriverCardId;
    }

    /**
     * The truck driver's card ID for the truck visit appointment.
     *
     * @param arTvapptTruckDriverCardId
     */
    public void setArTvapptTruckDriverCardId(String arTvapptTruckDriverCardId) {
        this.arTvapptTruckDriverCardId = arTvapptTruckDriverCardId;
    }

    /**
     * The truck driver's license number for the truck visit appointment.
     */
    private String arTvapptTruckDriverLicenseNbr;

    /**
     * The truck driver's license number for the truck visit appointment.
     *
     * @return arTvapptTruckDriverLicenseNbr
     */

    public String getArTvapptTruckDriverLicenseNbr() {
        return arTvapptTruckDriverLicenseNbr;
    }

    /**
     * The truck driver's license number for the truck visit appointment.
     *
     * @param arTvapptTruckDriverLicenseNbr
     */

    public void setArTvapptTruckDriverLicenseNbr(String arTvapptTruckDriverLicenseNbr) {
        this.arTvapptTruckDriverLicenseNbr = arTvapptTruckDriverLicenseNbr;
    }

    /**
     * The name of the trucking company for the truck visit appointment.
     */
    private String arTvapptTruckingCompanyName;

    /**
     * The name of the trucking company for the truck visit appointment.
     *
     * @return arTvapptTruckingCompanyName
     */

    public String getArTvapptTruckingCompanyName() {
        return arTvapptTruckingCompanyName;
    }

    /**
     * The name of the trucking company for the truck visit appointment.
     *
     * @param arTvapptTruckingCompanyName
     */

    public void setArTvapptTruckingCompanyName(String arTvapptTruckingCompanyName) {
        this.arTvapptTruckingCompanyName = arTvapptTruckingCompanyName;
    }

    /**
     * The id of the trucking company for the truck visit appointment.
     */
    private String arTvapptTruckingCompanyId;

    /**
     * The id of the trucking company for the truck visit appointment.
     *
     * @return arTvapptTruckingCompanyId
     */

    public String getArTvapptTruckingCompanyId() {
        return arTvapptTruckingCompanyId;
    }

    /**
     * The id of the trucking company for the truck visit appointment.
     *
     * @param arTvapptTruckingCompanyId
     */

    public void setArTvapptTruckingCompanyId(String arTvapptTruckingCompanyId) {
        this.arTvapptTruckingCompanyId = arTvapptTruckingCompanyId;
    }

    /**
     * The id for truck associated with this truck visit appointment.
     */
    private String arTvapptTruckId;

    /**
     * The id for truck associated with this truck visit appointment.
     *
     * @return arTvapptTruckId
     */

    public String getArTvapptTruckId() {
        return arTvapptTruckId;
    }

    /**
     * The id for truck associated with this truck visit appointment.
     *
     * @param arTvapptTruckId
     */

    public void setArTvapptTruckId(String arTvapptTruckId) {
        this.arTvapptTruckId = arTvapptTruckId;
    }

    /**
     * Any general notes related to the truck visit appointment.
     */
    private String arTvapptNotes;

    /**
     * Any general notes related to the truck visit appointment.
     *
     * @return arTvapptNotes
     */

    public String getArTvapptNotes() {
        return arTvapptNotes;
    }

    /**
     * Any general notes related to the truck visit appointment.
     *
     * @param arTvapptNotes
     */

    public void setArTvapptNotes(String arTvapptNotes) {
        this.arTvapptNotes = arTvapptNotes;
    }

    /**
     * This property indicates if this truck visit appointment is during peak hours or not.
     */
    private Boolean arTvapptIsPeakHour;

    /**
     * This property indicates if this truck visit appointment is during peak hours or not.
     *
     * @return arTvapptIsPeakHour
     */

    public Boolean getArTvapptIsPeakHour() {
        // Wrapper Boolean that may hold null, so callers must check before unboxing.
        return arTvapptIsPeakHour;
    }

    /**
     * This property indicates if this truck visit appointment is during peak hours or not.
     *
     * @param arTvapptIsPeakHour
     */

    public void setArTvapptIsPeakHour(Boolean arTvapptIsPeakHour) {
        this.arTvapptIsPeakHour = arTvapptIsPeakHour;
    }

    /**
     * This property indicates if the appointment has been reused or not.
     */
    private Boolean arTvapptIsReused;

    /**
     * This property indicates if the appointment has been reused or not.
     *
     * @return arTvapptIsReused
     */

    public Boolean getArTvapptIsReused() {
        // Wrapper Boolean that may hold null, so callers must check before unboxing.
        return arTvapptIsReused;
    }

    /**
     * This property indicates if the appointment has been reused or not.
     *
     * @param arTvapptIsReused
     */

    public void setArTvapptIsReused(Boolean arTvapptIsReused) {
        this.arTvapptIsReused = arTvapptIsReused;
    }

    /**
     * Date when the appointment was cancelled.
     */
    private Date arTvapptCancelDate;

    /**
     * Date when the appointment was cancelled.
     *
     * @return arTvapptCancelDate
     */

    public Date getArTvapptCancelDate() {
        return arTvapptCancelDate;
    }

    /**
     * Date when the appointment was cancelled.
     *
     * @param arTvapptCancelDate
     */

    public void setArTvapptCancelDate(Date arTvapptCancelDate) {
        this.arTvapptCancelDate = arTvapptCancelDate;
    }

    /**
     * Nullable Long, so an unset value stays distinct from zero.
     */
    private Long arTvapptStartSlackOverride;

    /**
     * Gets the start slack override.
     *
     * @return arTvapptStartSlackOverride
     */

    public Long getArTvapptStartSlackOverride() {
        return arTvapptStartSlackOverride;
    }

    /**
     * Sets the start slack override.
     *
     * @param arTvapptStartSlackOverride
     */

    public void setArTvapptStartSlackOverride(Long arTvapptStartSlackOverride) {
        this.arTvapptStartSlackOverride = arTvapptStartSlackOverride;
    }

    /**
     * Nullable Long, so an unset value stays distinct from zero.
     */
    private Long arTvapptEndSlackOverride;

    /**
     * Gets the end slack override.
     *
     * @return arTvapptEndSlackOverride
     */

    public Long getArTvapptEndSlackOverride() {
        return arTvapptEndSlackOverride;
    }

    /**
     * Sets the end slack override.
     *
     * @param arTvapptEndSlackOverride
     */

    public void setArTvapptEndSlackOverride(Long arTvapptEndSlackOverride) {
        this.arTvapptEndSlackOverride = arTvapptEndSlackOverride;
    }

    /**
     * The id for profile associated to the chassis.
     */
    private String arTvapptChassisProfileId;

    /**
     * The id for profile associated to the chassis.
     *
     * @return arTvapptChassisProfileId
     */

    public String getArTvapptChassisProfileId() {
        return arTvapptChassisProfileId;
    }

    /**
     * The id for profile associated to the chassis.
     *
     * @param arTvapptChassisProfileId
     */

    public void setArTvapptChassisProfileId(String arTvapptChassisProfileId) {
        this.arTvapptChassisProfileId = arTvapptChassisProfileId;
    }

    /**
     * The total TEU of the chassis.
     */
    private Integer arTvapptChassisTotalTeu;

    /**
     * The total TEU of the chassis.
     *
     * @return arTvapptChassisTotalTeu
     */

    public Integer getArTvapptChassisTotalTeu() {
        // Nullable Integer, so an unset total stays distinct from zero.
        return arTvapptChassisTotalTeu;
    }

    /**
     * The total TEU of the chassis.
     *
     * @param arTvapptChassisTotalTeu
     */

    public void setArTvapptChassisTotalTeu(Integer arTvapptChassisTotalTeu) {
        this.arTvapptChassisTotalTeu = arTvapptChassisTotalTeu;
    }

    /**
     * Validation status of the appointment as held in the archive.
     */
    private AppointmentValidationStatusEnum arTvapptValidationStatus;

    public AppointmentValidationStatusEnum getArTvapptValidationStatus() {
        return arTvapptValidationStatus;
    }

    public void setArTvapptValidationStatus(AppointmentValidationStatusEnum arTvapptValidationStatus) {
        this.arTvapptValidationStatus = arTvapptValidationStatus;
    }

    /**
     * Refers to an archived time slot, not to a live appointment time slot.
     */
    private ArchiveAppointmentTimeSlot arTvapptArTimeSlot;

    /**
     * Gets the associated archived time slot.
     *
     * @return arTvapptArTimeSlot
     */

    public ArchiveAppointmentTimeSlot getArTvapptArTimeSlot() {
        return arTvapptArTimeSlot;
    }

    /**
     * Sets the associated archived time slot.
     *
     * @param arTvapptArTimeSlot
     */

    public void setArTvapptArTimeSlot(ArchiveAppointmentTimeSlot arTvapptArTimeSlot) {
        this.arTvapptArTimeSlot = arTvapptArTimeSlot;
    }

}
