/*
 * Defines an abstract persistent entity that holds one truck driver's reference data: identity
 * fields, licence and card details, audit stamps, a lifecycle state, flex strings and links to a
 * scope, a truck, trucking companies, visit details and trucks. Identity rests only on the driver
 * gkey: getPrimaryKey, equals and hashCode all read it through getDriverGkey, so the gkey must be
 * set before instances are compared as equal or stored in hash-based collections. Every other
 * member is a plain getter or setter over its field, with no validation, conversion or copying.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.ReferenceEntity;
import com.talbero.road.business.atoms.DriverStatusEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Concrete subclasses supply any behaviour beyond field storage; equality is inherited from here
 * and ignores every field except the gkey.
 */
public abstract class TruckDriverHbr extends ReferenceEntity implements Serializable {

    /**
     * Returns the gkey of this entity
     */
    public Serializable getPrimaryKey() {
        // The primary key is the Long gkey, returned as a Serializable, so it is null until one is
        // assigned.
        return getDriverGkey();
    }

    public boolean equals(Object other) {
        // Same-reference check first, so an instance is always equal to itself even while its gkey
        // is still null.
        if (this == other) return true;

        Object id = getDriverGkey();
        // An instance with no gkey equals nothing but itself, so two new drivers with null gkeys
        // are never equal.
        if (id == null) return false;

        // The instanceof test also returns false for a null argument, and it accepts any subclass
        // of this type, so two different subclasses with the same gkey compare equal.
        if (!(other instanceof TruckDriverHbr)) return false;
        TruckDriverHbr that = (TruckDriverHbr) other;
        // Compares only the gkeys: two drivers with gkey 42 are equal even if their names or
        // licence numbers differ.
        return id.equals(that.getDriverGkey());
    }

    public int hashCode() {
        Object id = getDriverGkey();
        // Before a gkey exists the hash is the identity hash, which agrees with the identity-only
        // equality above; once the gkey is set the hash becomes the Long's hash, for example 42
        // for gkey 42. Because the value changes at that point, an instance put into a HashSet
        // before its gkey is assigned will be filed under a different hash.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * The gkey is the only field that equals, hashCode and getPrimaryKey consult.
     */
    private Long driverGkey;
    private String driverName;
    private String driverCardId;
    private String driverLicenseNbr;
    private String driverBatNbr;
    private String driverLicenseState;
    private String driverEmailAddress;
    private Date driverBirthDate;
    private Date driverHazLicenseExp;
    private String driverHazLicenseNbr;
    /**
     * Wrapper Boolean rather than boolean, so this field can be null as well as true or false, and
     * callers must check for null before unboxing.
     */
    private Boolean driverIsHazardLicensed;
    /**
     * A Date rather than a flag; null means no suspension date is recorded.
     */
    private Date driverSuspended;
    private DriverStatusEnum driverStatus;
    private Date driverCreated;
    private String driverCreator;
    private Date driverChanged;
    private String driverChanger;
    /**
     * The lifecycle state is stored here as given; nothing in this class reads or changes it.
     */
    private LifeCycleStateEnum driverLifeCycleState;
    private Date driverCardExpiration;
    private String driverId;
    private String driverFlexString01;
    private String driverFlexString02;
    private String driverFlexString03;
    private String driverFlexString04;
    /**
     * Like the hazard flag, a nullable Boolean with three possible values.
     */
    private Boolean driverIsInternal;
    private String driverCheLogonId;

    /**
     * Single-valued associations are held as direct object references.
     */
    private com.talbero.argo.business.reference.EntitySet driverScope;
    private com.talbero.road.business.model.Truck driverTruck;
    private com.talbero.road.business.model.TruckingCompany driverTrkCo;
    /**
     * These three collections use the raw Set type, so element types are not checked at compile
     * time and each getter returns the stored reference itself.
     */
    private java.util.Set driverTrkVisitDtls;
    private java.util.Set driverTrkCoSet;
    private java.util.Set trucks;
    public Long getDriverGkey () {
        return driverGkey;
    }
    public void setDriverGkey ( Long newDriverGkey ) {
        driverGkey = newDriverGkey;
    }
    public String getDriverName () {
        return driverName;
    }
    public void setDriverName ( String newDriverName ) {
        driverName = newDriverName;
    }
    public String getDriverCardId () {
        return driverCardId;
    }
    public void setDriverCardId ( String newDriverCardId ) {
        driverCardId = newDriverCardId;
    }
    public String getDriverLicenseNbr () {
        return driverLicenseNbr;
    }
    public void setDriverLicenseNbr ( String newDriverLicenseNbr ) {
        driverLicenseNbr = newDriverLicenseNbr;
    }
    public String getDriverBatNbr () {
        return driverBatNbr;
    }
    public void setDriverBatNbr ( String newDriverBatNbr ) {
        driverBatNbr = newDriverBatNbr;
    }
    public String getDriverLicenseState () {
        return driverLicenseState;
    }
    public void setDriverLicenseState ( String newDriverLicenseState ) {
        driverLicenseState = newDriverLicenseState;
    }
    public String getDriverEmailAddress () {
        return driverEmailAddress;
    }
    public void setDriverEmailAddress ( String newDriverEmailAddress ) {
        driverEmailAddress = newDriverEmailAddress;
    }
    public Date getDriverBirthDate () {
        return driverBirthDate;
    }
    public void setDriverBirthDate ( Date newDriverBirthDate ) {
        driverBirthDate = newDriverBirthDate;
    }
    public Date getDriverHazLicenseExp () {
        return driverHazLicenseExp;
    }
    public void setDriverHazLicenseExp ( Date newDriverHazLicenseExp ) {
        driverHazLicenseExp = newDriverHazLicenseExp;
    }
    public String getDriverHazLicenseNbr () {
        return driverHazLicenseNbr;
    }
    public void setDriverHazLicenseNbr ( String newDriverHazLicenseNbr ) {
        driverHazLicenseNbr = newDriverHazLicenseNbr;
    }
    public Boolean getDriverIsHazardLicensed () {
        return driverIsHazardLicensed;
    }
    public void setDriverIsHazardLicensed ( Boolean newDriverIsHazardLicensed ) {
        driverIsHazardLicensed = newDriverIsHazardLicensed;
    }
    public Date getDriverSuspended () {
        return driverSuspended;
    }
    public void setDriverSuspended ( Date newDriverSuspended ) {
        driverSuspended = newDriverSuspended;
    }
    public DriverStatusEnum getDriverStatus () {
        return driverStatus;
    }
    public void setDriverStatus ( DriverStatusEnum newDriverStatus ) {
        driverStatus = newDriverStatus;
    }
    public Date getDriverCreated () {
        return driverCreated;
    }
    public void setDriverCreated ( Date newDriverCreated ) {
        driverCreated = newDriverCreated;
    }
    public String getDriverCreator () {
        return driverCreator;
    }
    public void setDriverCreator ( String newDriverCreator ) {
        driverCreator = newDriverCreator;
    }
    public Date getDriverChanged () {
        return driverChanged;
    }
    public void setDriverChanged ( Date newDriverChanged ) {
        driverChanged = newDriverChanged;
    }
    public String getDriverChanger () {
        return driverChanger;
    }
    public void setDriverChanger ( String newDriverChanger ) {
        driverChanger = newDriverChanger;
    }
    public LifeCycleStateEnum getDriverLifeCycleState () {
        return driverLifeCycleState;
    }
    public void setDriverLifeCycleState ( LifeCycleStateEnum newDriverLifeCycleState ) {
        driverLifeCycleState = newDriverLifeCycleState;
    }
    public Date getDriverCardExpiration () {
        return driverCardExpiration;
    }
    public void setDriverCardExpiration ( Date newDriverCardExpiration ) {
        driverCardExpiration = newDriverCardExpiration;
    }
    public String getDriverId () {
        return driverId;
    }
    public void setDriverId ( String newDriverId ) {
        driverId = newDriverId;
    }
    public String getDriverFlexString01 () {
        return driverFlexString01;
    }
    public void setDriverFlexString01 ( String newDriverFlexString01 ) {
        driverFlexString01 = newDriverFlexString01;
    }
    public String getDriverFlexString02 () {
        return driverFlexString02;
    }
    public void setDriverFlexString02 ( String newDriverFlexString02 ) {
        driverFlexString02 = newDriverFlexString02;
    }
    public String getDriverFlexString03 () {
        return driverFlexString03;
    }
    public void setDriverFlexString03 ( String newDriverFlexString03 ) {
        driverFlexString03 = newDriverFlexString03;
    }
    public String getDriverFlexString04 () {
        return driverFlexString04;
    }
    public void setDriverFlexString04 ( String newDriverFlexString04 ) {
        driverFlexString04 = newDriverFlexString04;
    }
    public Boolean getDriverIsInternal () {
        return driverIsInternal;
    }
    public void setDriverIsInternal ( Boolean newDriverIsInternal ) {
        driverIsInternal = newDriverIsInternal;
    }
    public String getDriverCheLogonId () {
        return driverCheLogonId;
    }
    public void setDriverCheLogonId ( String newDriverCheLogonId ) {
        driverCheLogonId = newDriverCheLogonId;
    }
    public com.talbero.argo.business.reference.EntitySet getDriverScope () {
        return driverScope;
    }
    public void setDriverScope ( com.talbero.argo.business.reference.EntitySet newDriverScope ) {
        driverScope = newDriverScope;
    }
    public com.talbero.road.business.model.Truck getDriverTruck () {
        return driverTruck;
    }
    public void setDriverTruck ( com.talbero.road.business.model.Truck newDriverTruck ) {
        driverTruck = newDriverTruck;
    }
    public com.talbero.road.business.model.TruckingCompany getDriverTrkCo () {
        return driverTrkCo;
    }
    public void setDriverTrkCo ( com.talbero.road.business.model.TruckingCompany newDriverTrkCo ) {
        driverTrkCo = newDriverTrkCo;
    }
    public java.util.Set getDriverTrkVisitDtls () {
        // Returns the stored Set itself, not a copy, so adding or removing elements through the
        // result changes this entity's collection.
        return driverTrkVisitDtls;
    }
    public void setDriverTrkVisitDtls ( java.util.Set newDriverTrkVisitDtls ) {
        // Stores the caller's Set without copying it; later changes the caller makes to that Set
        // show through this entity.
        driverTrkVisitDtls = newDriverTrkVisitDtls;
    }
    public java.util.Set getDriverTrkCoSet () {
        return driverTrkCoSet;
    }
    public void setDriverTrkCoSet ( java.util.Set newDriverTrkCoSet ) {
        driverTrkCoSet = newDriverTrkCoSet;
    }
    public java.util.Set getTrucks () {
        // Shares the stored Set in the same way as the other collection getters, and may return
        // null if no Set has been assigned.
        return trucks;
    }
    public void setTrucks ( java.util.Set newTrucks ) {
        // Replaces the whole collection reference, and passing null leaves the field null.
        trucks = newTrucks;
    }
}
