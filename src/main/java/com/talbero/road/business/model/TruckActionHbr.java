/*
 * Holds the persistent state of a truck action as an abstract entity: audit timestamps and users,
 * a life-cycle state, an id and description, a severity, several nullable flags, free-form info
 * and references to a Facility and an Operator. Each property is a plain field read and written
 * through a getter and setter with no checks, so callers and subclasses fill it directly. Identity
 * rests only on trkactGkey: getPrimaryKey, equals and hashCode all read it, and an instance
 * without a key is equal only to itself.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract, so only subclasses are instantiated; they share key-based equality because equals
 * tests instanceof against this class rather than the exact runtime class.
 */
public abstract class TruckActionHbr extends HibernatingEntity implements Serializable {

    //----------------------------------------------------
    // Hibernate Persistent Properties and Associations
    //----------------------------------------------------

    public Serializable getPrimaryKey() {         // this is persistent
        // Returns the key as stored, so it is null until a key has been set on this instance.
        return getTrkactGkey();
    }

    /**
     * Two distinct instances are equal only when both carry the same non-null key; for example
     * objects with keys 5 and 5 are equal, while two objects with null keys are not, even if every
     * other field matches.
     */
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        Object thisEntityID = this.getTrkactGkey();
        // A keyless entity was matched only by reference above, so it equals nothing else.
        if (thisEntityID == null) return false;
        // The instanceof test also returns false for a null argument.
        if (!(aThat instanceof TruckActionHbr)) return false;
        TruckActionHbr that = (TruckActionHbr) aThat;
        // If the other object has no key yet, equals on this key receives null and returns false.
        return (thisEntityID.equals(that.getTrkactGkey()));
    }

    /**
     * Kept consistent with equals: a keyed entity hashes by its key, so two equal objects always
     * share a hash.
     */
    public int hashCode() {
        Object thisEntityID = this.getTrkactGkey();
        if (thisEntityID != null)
            return thisEntityID.hashCode();
        // Without a key it falls back to the identity hash, so the value changes once a key is
        // set; an instance added to a hash-based collection before then is not found under its new
        // hash afterward.
        return System.identityHashCode(this);
    }

    /**
     * Gets trkactGkey
     */
    public Long getTrkactGkey() {
        return trkactGkey;
    }

    /**
     * Sets trkactGkey
     */
    public void setTrkactGkey(Long trkactGkey) {
        // Sets the key with no checks; since equals and hashCode read it, changing it changes this
        // object's identity.
        this.trkactGkey = trkactGkey;
    }

    /**
     * Gets created
     */
    public Date getTrkactCreated() {
        return trkactCreated;
    }

    /**
     * Sets created
     */
    public void setTrkactCreated(Date inTime) {
        trkactCreated = inTime;
    }

    /**
     * Gets creator
     */
    public String getTrkactCreator() {
        return trkactCreator;
    }

    /**
     * Sets creator
     */
    public void setTrkactCreator(String inCreator) {
        trkactCreator = inCreator;
    }

    /**
     * Gets changed
     */
    public Date getTrkactChanged() {
        return trkactChanged;
    }

    /**
     * Sets changed
     */
    public void setTrkactChanged(Date inTime) {
        trkactChanged = inTime;
    }

    /**
     * Gets changer
     */
    public String getTrkactChanger() {
        return trkactChanger;
    }

    /**
     * Sets changer
     */
    public void setTrkactChanger(String inChanger) {
        trkactChanger = inChanger;
    }


    /**
     * Gets trkactLifeCycleState
     */
    public LifeCycleStateEnum getTrkactLifeCycleState() {
        return trkactLifeCycleState;
    }

    /**
     * Sets trkactLifeCycleState
     */
    public void setTrkactLifeCycleState(LifeCycleStateEnum trkactLifeCycleState) {
        this.trkactLifeCycleState = trkactLifeCycleState;
    }

    /**
     * Gets trkactId
     */
    public String getTrkactId() {
        return trkactId;
    }

    /**
     * Sets trkactId
     */
    public void setTrkactId(String trkactId) {
        this.trkactId = trkactId;
    }

    /**
     * Gets trkactDescription
     */
    public String getTrkactDescription() {
        return trkactDescription;
    }

    /**
     * Sets trkactDescription
     */
    public void setTrkactDescription(String trkactDescription) {
        this.trkactDescription = trkactDescription;
    }

    /**
     * Gets trkactSeverity
     */
    public Integer getTrkactSeverity() {
        // Severity is an Integer wrapper, so it may be null as well as any int value.
        return trkactSeverity;
    }

    /**
     * Sets trkactSeverity
     */
    public void setTrkactSeverity(Integer trkactSeverity) {
        this.trkactSeverity = trkactSeverity;
    }

    /**
     * Gets trkactIsRetry
     */
    public Boolean getTrkactIsRetry() {
        // The flags use Boolean wrappers, so each can be null besides true or false; unboxing one
        // to boolean throws NullPointerException when it is null.
        return trkactIsRetry;
    }

    /**
     * Sets trkactIsRetry
     */
    public void setTrkactIsRetry(Boolean trkactIsRetry) {
        this.trkactIsRetry = trkactIsRetry;
    }

    /**
     * Gets trkactHoldTruck
     */
    public Boolean getTrkactHoldTruck() {
        return trkactHoldTruck;
    }

    /**
     * Sets trkactHoldTruck
     */
    public void setTrkactHoldTruck(Boolean trkactHoldTruck) {
        this.trkactHoldTruck = trkactHoldTruck;
    }

    /**
     * Gets trkactIsDefaultInbound
     */
    public Boolean getTrkactIsDefaultInbound() {
        return trkactIsDefaultInbound;
    }

    /**
     * Sets trkactIsDefaultInbound
     */
    public void setTrkactIsDefaultInbound(Boolean trkactIsDefaultInbound) {
        this.trkactIsDefaultInbound = trkactIsDefaultInbound;
    }

    /**
     * Gets trkactIsDefaultOutbound
     */
    public Boolean getTrkactIsDefaultOutbound() {
        return trkactIsDefaultOutbound;
    }

    /**
     * Sets trkactIsDefaultOutbound
     */
    public void setTrkactIsDefaultOutbound(Boolean trkactIsDefaultOutbound) {
        this.trkactIsDefaultOutbound = trkactIsDefaultOutbound;
    }

    /**
     * Gets trkactIsDefaultYard
     */
    public Boolean getTrkactIsDefaultYard() {
        return trkactIsDefaultYard;
    }

    /**
     * Sets trkactIsDefaultYard
     */
    public void setTrkactIsDefaultYard(Boolean trkactIsDefaultYard) {
        this.trkactIsDefaultYard = trkactIsDefaultYard;
    }

    /**
     * Gets trkactInfo
     */
    public String getTrkactInfo() {
        return trkactInfo;
    }

    /**
     * Sets trkactInfo
     */
    public void setTrkactInfo(String trkactInfo) {
        this.trkactInfo = trkactInfo;
    }

    /**
     * Gets trkactIsValidationCheck
     */
    public Boolean getTrkactIsValidationCheck() {
        return trkactIsValidationCheck;
    }

    /**
     * Sets trkactIsValidationCheck
     */
    public void setTrkactIsValidationCheck(Boolean trkactIsValidationCheck) {
        this.trkactIsValidationCheck = trkactIsValidationCheck;
    }


    /**
     * Gets trkactFacility
     */
    public Facility getTrkactFacility() {
        // Returns the stored Facility reference itself, so changes made through it affect this
        // entity's associated object.
        return trkactFacility;
    }

    /**
     * Sets trkactFacility
     */
    public void setTrkactFacility(Facility trkactFacility) {
        this.trkactFacility = trkactFacility;
    }


    /**
     * Gets trkactOperator
     */
    public Operator getTrkactOperator() {
        return trkactOperator;
    }

    /**
     * Sets trkactOperator
     */
    public void setTrkactOperator(Operator trkactOperator) {
        this.trkactOperator = trkactOperator;
    }

    /**
     * Required Hibernate field
     */
    private Long trkactGkey;

    /**
     * Audit information on who created and changed this entity, and when.
     */
    private Date trkactCreated;
    /**
     * Creator and changer are plain strings kept beside their timestamps and set independently of
     * them.
     */
    private String trkactCreator;
    private Date trkactChanged;
    private String trkactChanger;
    private LifeCycleStateEnum trkactLifeCycleState;
    private String trkactId;
    private String trkactDescription;
    private Integer trkactSeverity;
    private Boolean trkactIsRetry;
    private Boolean trkactHoldTruck;
    private Boolean trkactIsDefaultInbound;
    private Boolean trkactIsDefaultOutbound;
    private Boolean trkactIsDefaultYard;
    private String trkactInfo;
    private Boolean trkactIsValidationCheck;
    /**
     * Facility and Operator are held as object references, unlike the scalar fields above.
     */
    private Facility trkactFacility;
    private Operator trkactOperator;
}
