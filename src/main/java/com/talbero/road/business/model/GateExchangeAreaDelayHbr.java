/*
 * Holds the persisted state of GateExchangeAreaDelay: the gkey, the origin stage id, the delay,
 * audit fields, and references to the parent gate exchange area and the origin area. Identity
 * rests on the gkey: getPrimaryKey, equals and hashCode all read it. An instance with no gkey yet
 * is equal only to itself and hashes by identity.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class GateExchangeAreaDelayHbr extends HibernatingEntity implements java.io.Serializable {

    /**
     * The gkey serves as the primary key that the framework sees.
     */
    public Serializable getPrimaryKey() {
        return getGatexchdlyGkey();
    }

    public boolean equals(Object inObj) {
        // Checking for the same reference first keeps an instance with no gkey equal to itself.
        if (this == inObj) {
            return true;
        }
        Object id = getGatexchdlyGkey();
        // With no gkey yet, no other object can be equal.
        if (id == null) {
            return false;
        }
        // The type test uses this base class, so any subclass instance with the same gkey counts
        // as equal.
        if (!(inObj instanceof GateExchangeAreaDelayHbr)) {
            return false;
        }
        GateExchangeAreaDelayHbr that = (GateExchangeAreaDelayHbr) inObj;
        return id.equals(that.getGatexchdlyGkey());
    }

    public int hashCode() {
        Object id = getGatexchdlyGkey();
        // Falls back to the identity hash while the gkey is null and uses the gkey's hash after it
        // is set.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    private Long gatexchdlyGkey;
    /**
     * The stage-id origin. The subclass clears it whenever an origin area is set.
     */
    private String gatexchdlyOriginGateStageId;
    private Long gatexchdlyDelay;
    /**
     * The created, creator, changed and changer fields are audit values; nothing in this class
     * fills them except their setters.
     */
    private Date gatexchdlyCreated;
    private String gatexchdlyCreator;
    private Date gatexchdlyChanged;
    private String gatexchdlyChanger;
    private com.talbero.road.business.model.GateExchangeArea gatexchdlyGatexcharea;
    private com.talbero.argo.business.model.ExchangeArea gatexchdlyOriginXcharea;

    public java.lang.Long getGatexchdlyGkey() {
        return this.gatexchdlyGkey;
    }

    public void setGatexchdlyGkey(java.lang.Long inId) {
        this.gatexchdlyGkey = inId;
    }

    public String getGatexchdlyOriginGateStageId() {
        return this.gatexchdlyOriginGateStageId;
    }

    public void setGatexchdlyOriginGateStageId(String inOriginGateStageId) {
        this.gatexchdlyOriginGateStageId = inOriginGateStageId;
    }

    public java.lang.Long getGatexchdlyDelay() {
        return this.gatexchdlyDelay;
    }

    public void setGatexchdlyDelay(java.lang.Long inDelay) {
        this.gatexchdlyDelay = inDelay;
    }

    public java.util.Date getGatexchdlyCreated() {
        return this.gatexchdlyCreated;
    }

    public void setGatexchdlyCreated(java.util.Date inCreated) {
        this.gatexchdlyCreated = inCreated;
    }

    public String getGatexchdlyCreator() {
        return this.gatexchdlyCreator;
    }

    public void setGatexchdlyCreator(String inCreator) {
        this.gatexchdlyCreator = inCreator;
    }

    public java.util.Date getGatexchdlyChanged() {
        return this.gatexchdlyChanged;
    }

    public void setGatexchdlyChanged(java.util.Date inChanged) {
        this.gatexchdlyChanged = inChanged;
    }

    public String getGatexchdlyChanger() {
        return this.gatexchdlyChanger;
    }

    public void setGatexchdlyChanger(String inChanger) {
        this.gatexchdlyChanger = inChanger;
    }

    public GateExchangeArea getGatexchdlyGatexcharea() {
        return this.gatexchdlyGatexcharea;
    }

    /**
     * Unlike the other setters this one is protected, so only this package and subclasses can
     * change the parent link.
     */
    protected void setGatexchdlyGatexcharea(GateExchangeArea inGatexcharea) {
        this.gatexchdlyGatexcharea = inGatexcharea;
    }

    public com.talbero.argo.business.model.ExchangeArea getGatexchdlyOriginXcharea() {
        return this.gatexchdlyOriginXcharea;
    }

    public void setGatexchdlyOriginXcharea(com.talbero.argo.business.model.ExchangeArea inOriginXcharea) {
        this.gatexchdlyOriginXcharea = inOriginXcharea;
    }
}
