/*
 * Holds the values of an archived gate appointment in fields that a persistence layer reads and
 * writes through the getter and setter pairs; no method here checks or derives a value. Identity
 * rests on arGapptGkey alone: getPrimaryKey, equals and hashCode all read it through
 * getArGapptGkey, so a subclass that overrides that getter changes all three together. Most
 * setters are protected, so only subclasses and classes in this package can fill a copy. Only the
 * archive and creation dates have public setters.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.ArchiveImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of the archived copy of a gate appointment. References to live entities that are
 * purged with the appointment are kept as their ids (gate, order, driver, service orders) or as links to
 * their own archived copies (time slot, truck visit appointment, import delivery order).
 */
public abstract class ArchiveGateAppointmentHbr extends HibernatingEntity implements Serializable {

    /**
     * Surrogate key of the archived row. It is null until set, and while it is null the instance
     * is compared and hashed by identity.
     */
    private Long arGapptGkey;
    /**
     * Held as a plain Long rather than an entity, so this class keeps no reference that could load
     * or depend on another row.
     */
    private Long arGapptOriginalGkey;
    private Date arGapptArchiveDate;
    private Date arGapptCreated;
    /**
     * Neither equals nor hashCode reads this number, so two copies with the same number but
     * different keys are unequal.
     */
    private Long arGapptNbr;
    /**
     * The live unit, which outlives the appointment.
     */
    private Unit arGapptUnit;
    /**
     * From here to the licence number the copy holds plain strings. Matching them to live data
     * means comparing by value, since no reference is kept.
     */
    private String arGapptGateId;
    private String arGapptOrderNbr;
    private String arGapptCargoServiceOrderNbr;
    private String arGapptCargoServiceOrderItemOrderNbr;
    private String arGapptTruckDriverName;
    private String arGapptTruckDriverCardId;
    private String arGapptTruckDriverLicenseNbr;
    /**
     * The package type id.
     */
    private String arGapptPackageType;
    /**
     * The commodity id.
     */
    private String arGapptCommodity;
    /**
     * Unlike the strings above, these three are typed references to archive classes, and each
     * stays null if its setter is never called.
     */
    private ArchiveImportDeliveryOrder arGapptImportDeliverOrder;
    private ArchiveAppointmentTimeSlot arGapptArTimeSlot;
    private ArchiveTruckVisitAppointment arGapptArTruckVisitAppointment;

    /**
     * Gives the same value as getArGapptGkey, so it is null before a key is set.
     */
    public Serializable getPrimaryKey() {
        return getArGapptGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        // The same-object check runs first so an unsaved copy, whose key is null, still equals
        // itself.
        if (this == inOther) {
            return true;
        }
        Object key = getArGapptGkey();
        // A null key fails here even when the other copy's key is also null, so two unsaved copies
        // with identical fields are unequal. The instanceof test also rejects null.
        if (key == null || !(inOther instanceof ArchiveGateAppointmentHbr)) {
            return false;
        }
        // Long.equals compares values: keys of 7 held in two separate Long objects make the copies
        // equal, whatever their other fields hold.
        return key.equals(((ArchiveGateAppointmentHbr) inOther).getArGapptGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        Object key = getArGapptGkey();
        // With key 42L this returns Long.hashCode, which is 42, so equal keys give equal hashes as
        // equals requires.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getArGapptGkey() {
        return arGapptGkey;
    }

    /**
     * Setting or changing the key switches equals and hashCode from identity to the key, or to the
     * new key, in one step.
     */
    protected void setArGapptGkey(Long inArGapptGkey) {
        arGapptGkey = inArGapptGkey;
    }

    public Long getArGapptOriginalGkey() {
        return arGapptOriginalGkey;
    }

    protected void setArGapptOriginalGkey(Long inArGapptOriginalGkey) {
        arGapptOriginalGkey = inArGapptOriginalGkey;
    }

    public Date getArGapptArchiveDate() {
        return arGapptArchiveDate;
    }

    /**
     * Public, like setArGapptCreated, so code outside this package can stamp the two dates without
     * subclassing.
     */
    public void setArGapptArchiveDate(Date inArGapptArchiveDate) {
        arGapptArchiveDate = inArGapptArchiveDate;
    }

    public Date getArGapptCreated() {
        return arGapptCreated;
    }

    public void setArGapptCreated(Date inArGapptCreated) {
        arGapptCreated = inArGapptCreated;
    }

    public Long getArGapptNbr() {
        return arGapptNbr;
    }

    protected void setArGapptNbr(Long inArGapptNbr) {
        arGapptNbr = inArGapptNbr;
    }

    public Unit getArGapptUnit() {
        return arGapptUnit;
    }

    protected void setArGapptUnit(Unit inArGapptUnit) {
        arGapptUnit = inArGapptUnit;
    }

    public String getArGapptGateId() {
        return arGapptGateId;
    }

    protected void setArGapptGateId(String inArGapptGateId) {
        arGapptGateId = inArGapptGateId;
    }

    public String getArGapptOrderNbr() {
        return arGapptOrderNbr;
    }

    protected void setArGapptOrderNbr(String inArGapptOrderNbr) {
        arGapptOrderNbr = inArGapptOrderNbr;
    }

    public String getArGapptCargoServiceOrderNbr() {
        return arGapptCargoServiceOrderNbr;
    }

    protected void setArGapptCargoServiceOrderNbr(String inArGapptCargoServiceOrderNbr) {
        arGapptCargoServiceOrderNbr = inArGapptCargoServiceOrderNbr;
    }

    public String getArGapptCargoServiceOrderItemOrderNbr() {
        return arGapptCargoServiceOrderItemOrderNbr;
    }

    protected void setArGapptCargoServiceOrderItemOrderNbr(String inArGapptCargoServiceOrderItemOrderNbr) {
        arGapptCargoServiceOrderItemOrderNbr = inArGapptCargoServiceOrderItemOrderNbr;
    }

    public String getArGapptTruckDriverName() {
        return arGapptTruckDriverName;
    }

    protected void setArGapptTruckDriverName(String inArGapptTruckDriverName) {
        arGapptTruckDriverName = inArGapptTruckDriverName;
    }

    public String getArGapptTruckDriverCardId() {
        return arGapptTruckDriverCardId;
    }

    protected void setArGapptTruckDriverCardId(String inArGapptTruckDriverCardId) {
        arGapptTruckDriverCardId = inArGapptTruckDriverCardId;
    }

    public String getArGapptTruckDriverLicenseNbr() {
        return arGapptTruckDriverLicenseNbr;
    }

    protected void setArGapptTruckDriverLicenseNbr(String inArGapptTruckDriverLicenseNbr) {
        arGapptTruckDriverLicenseNbr = inArGapptTruckDriverLicenseNbr;
    }

    public String getArGapptPackageType() {
        return arGapptPackageType;
    }

    protected void setArGapptPackageType(String inArGapptPackageType) {
        arGapptPackageType = inArGapptPackageType;
    }

    public String getArGapptCommodity() {
        return arGapptCommodity;
    }

    protected void setArGapptCommodity(String inArGapptCommodity) {
        arGapptCommodity = inArGapptCommodity;
    }

    public ArchiveImportDeliveryOrder getArGapptImportDeliverOrder() {
        return arGapptImportDeliverOrder;
    }

    /**
     * Takes the archived delivery order type, so a live ImportDeliveryOrder cannot be passed here
     * by mistake.
     */
    protected void setArGapptImportDeliverOrder(ArchiveImportDeliveryOrder inArGapptImportDeliverOrder) {
        arGapptImportDeliverOrder = inArGapptImportDeliverOrder;
    }

    public ArchiveAppointmentTimeSlot getArGapptArTimeSlot() {
        return arGapptArTimeSlot;
    }

    /**
     * The slot is stored as its archived copy. The compiler rejects a live AppointmentTimeSlot, so
     * the caller must archive the slot before linking it.
     */
    protected void setArGapptArTimeSlot(ArchiveAppointmentTimeSlot inArGapptArTimeSlot) {
        arGapptArTimeSlot = inArGapptArTimeSlot;
    }

    public ArchiveTruckVisitAppointment getArGapptArTruckVisitAppointment() {
        return arGapptArTruckVisitAppointment;
    }

    protected void setArGapptArTruckVisitAppointment(ArchiveTruckVisitAppointment inArGapptArTruckVisitAppointment) {
        arGapptArTruckVisitAppointment = inArGapptArTruckVisitAppointment;
    }

}
