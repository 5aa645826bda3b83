/*
 * Holds the persistent fields of a gate yard: its gkey, creation and change audit data, the linked
 * Gate and Yard, and a raw Set of its GateYardBlock rows. Identity rests on the gkey: equals
 * compares gkeys, and hashCode uses the gkey or, while it is null, the object's identity hash.
 * Setters are protected, so only this package and subclasses change the fields.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Table associate a Gate with a Yard Yrd Blk List.
 *
 */
public abstract class GateYardHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key, also used by GateYard.getGateYardBlockTableKey as the value blocks refer to.
     */
    private Long gateyardGkey;

    private Date gateyardCreated;

    private String gateyardCreator;

    private Date gateyardChanged;

    private String gateyardChanger;

    /**
     * Together with gateyardYard this forms the pair that GateYard.findGateYard looks up.
     */
    private Gate gateyardGate;

    private Yard gateyardYard;

    /**
     * Raw Set whose elements GateYard casts to GateYardBlock; null or empty means the gate serves
     * every block of the yard.
     */
    private Set gateyardBlocks;

    public Serializable getPrimaryKey() {
        return getGateyardGkey();
    }

    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }

        // With no gkey the instance equals only itself, so two unsaved links for the same gate and
        // yard compare unequal.
        Object myPk = getGateyardGkey();
        if (myPk == null) {
            return false;
        }

        // Any subclass passes the instanceof test, so equality rests on the gkey alone.
        if (!(inOther instanceof GateYardHbr)) {
            return false;
        }

        GateYardHbr that = (GateYardHbr) inOther;
        return myPk.equals(that.getGateyardGkey());
    }

    public int hashCode() {
        Object myPk = getGateyardGkey();
        // Identity hash while the gkey is null, the gkey's hash afterwards, matching what equals
        // compares.
        return myPk == null ? System.identityHashCode(this) : myPk.hashCode();
    }

    public Long getGateyardGkey() {
        return gateyardGkey;
    }

    protected void setGateyardGkey(Long inGateyardGkey) {
        gateyardGkey = inGateyardGkey;
    }

    public Date getGateyardCreated() {
        return gateyardCreated;
    }

    protected void setGateyardCreated(Date inGateyardCreated) {
        gateyardCreated = inGateyardCreated;
    }

    public String getGateyardCreator() {
        return gateyardCreator;
    }

    protected void setGateyardCreator(String inGateyardCreator) {
        gateyardCreator = inGateyardCreator;
    }

    public Date getGateyardChanged() {
        return gateyardChanged;
    }

    protected void setGateyardChanged(Date inGateyardChanged) {
        gateyardChanged = inGateyardChanged;
    }

    public String getGateyardChanger() {
        return gateyardChanger;
    }

    protected void setGateyardChanger(String inGateyardChanger) {
        gateyardChanger = inGateyardChanger;
    }

    public Gate getGateyardGate() {
        return gateyardGate;
    }

    protected void setGateyardGate(Gate inGateyardGate) {
        gateyardGate = inGateyardGate;
    }

    public Yard getGateyardYard() {
        return gateyardYard;
    }

    protected void setGateyardYard(Yard inGateyardYard) {
        gateyardYard = inGateyardYard;
    }

    public Set getGateyardBlocks() {
        return gateyardBlocks;
    }

    protected void setGateyardBlocks(Set inGateyardBlocks) {
        gateyardBlocks = inGateyardBlocks;
    }
}
