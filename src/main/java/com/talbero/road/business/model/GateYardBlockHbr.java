/*
 * Holds the persistent fields of a gate yard block: its gkey, the regex mask, creation and change
 * audit data, and the owning GateYard. Identity rests on the gkey: equals compares gkeys, and
 * hashCode uses the gkey or, while it is null, the object's identity hash. Setters are protected,
 * so only this package and subclasses can change the fields.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

//-----------------------------------------------------------------------------
/**
 * Used to associate a gate with yard blocks represented by a regex.
 *
 */
public abstract class GateYardBlockHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key; while it is null, equals reports the instance equal only to itself.
     */
    private Long gateblkGkey;
    /**
     * Regex applied in full to block names by GateYardBlock.isLocationMatched, and also matched as
     * exact text by findGateYardBlock.
     */
    private String gateblkMask;

    private Date gateblkCreated;
    private String gateblkCreator;

    private Date gateblkChanged;
    private String gateblkChanger;

    /**
     * Owning gate yard; its gkey is the value findGateYardBlock filters on.
     */
    private GateYard gateblkGateYard;


    public Serializable getPrimaryKey() {
        return getGateblkGkey();
    }

    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }

        // Without a gkey the object cannot equal anything but itself, so two unsaved blocks with
        // the same mask still compare unequal.
        Object myPk = getGateblkGkey();
        if (myPk == null) {
            return false;
        }

        // The instanceof test accepts any subclass, so a GateYardBlock with gkey 7 equals any
        // other GateYardBlockHbr instance with gkey 7.
        if (!(inOther instanceof GateYardBlockHbr)) {
            return false;
        }

        GateYardBlockHbr that = (GateYardBlockHbr) inOther;
        return myPk.equals(that.getGateblkGkey());
    }

    public int hashCode() {
        Object myPk = getGateblkGkey();
        // Falls back to the identity hash for a null gkey, matching equals; the value changes once
        // a gkey is set.
        return myPk == null ? System.identityHashCode(this) : myPk.hashCode();
    }

    public Long getGateblkGkey() {
        return gateblkGkey;
    }

    protected void setGateblkGkey(Long inGateblkGkey) {
        gateblkGkey = inGateblkGkey;
    }

    public String getGateblkMask() {
        return gateblkMask;
    }

    protected void setGateblkMask(String inGateblkMask) {
        gateblkMask = inGateblkMask;
    }

    public Date getGateblkCreated() {
        return gateblkCreated;
    }

    protected void setGateblkCreated(Date inGateblkCreated) {
        gateblkCreated = inGateblkCreated;
    }

    public String getGateblkCreator() {
        return gateblkCreator;
    }

    protected void setGateblkCreator(String inGateblkCreator) {
        gateblkCreator = inGateblkCreator;
    }

    public Date getGateblkChanged() {
        return gateblkChanged;
    }

    protected void setGateblkChanged(Date inGateblkChanged) {
        gateblkChanged = inGateblkChanged;
    }

    public String getGateblkChanger() {
        return gateblkChanger;
    }

    protected void setGateblkChanger(String inGateblkChanger) {
        gateblkChanger = inGateblkChanger;
    }

    public GateYard getGateblkGateYard() {
        return gateblkGateYard;
    }

    protected void setGateblkGateYard(GateYard inGateblkGateYard) {
        gateblkGateYard = inGateblkGateYard;
    }
}
