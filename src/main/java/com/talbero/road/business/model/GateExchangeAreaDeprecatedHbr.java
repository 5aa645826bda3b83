/*
 * Stores the fields of a former-model exchange area with public getters and setters, except for
 * the gkey, whose setter is protected so only subclasses and this package assign it. Identity
 * depends on that gkey: getPrimaryKey, equals and hashCode all read it, so an instance compares
 * and hashes differently before and after its key is set. The gate is held as a direct reference
 * and the lanes as a raw set.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent fields of an exchange area of the former gate model, kept so that upgrade actions can
 * read it and move it to the current exchange areas.
 */
public abstract class GateExchangeAreaDeprecatedHbr extends HibernatingEntity implements Serializable {

    /**
     * Null until assigned, and while it is null the instance is compared by reference only.
     */
    private Long xchareaGkey;
    private String xchareaId;
    private Gate xchareaGate;
    /**
     * The lanes of the area (raw set of GateLaneDeprecated).
     */
    private Set xchareaLanes;
    private LaneAssignmentSequenceEnum xchareaLaneAssignmentSequence;
    /**
     * The counts and sizes are Integer, so each may be null and no range is checked. Unboxing a
     * null one into an int throws NullPointerException.
     */
    private Integer xchareaMaxTeu;
    private Integer xchareaTruckFlowSeqNbr;
    private Integer xchareaBufferSize;
    private Integer xchareaTrucksStaged;
    private Integer xchareaTrucksQueued;
    private LifeCycleStateEnum xchareaLifeCycleState;

    /**
     * Returns null for an instance whose gkey is not yet set.
     */
    public Serializable getPrimaryKey() {
        return getXchareaGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        // Example: if this has gkey 7 and the other, a subclass instance, also has gkey 7, the
        // result is true. If this gkey is null, the result is false even when the other's is null
        // too.
        Object key = getXchareaGkey();
        if (key == null || !(inOther instanceof GateExchangeAreaDeprecatedHbr)) {
            return false;
        }
        // If the other's gkey is null, Long.equals(null) gives false, so a keyed instance never
        // equals an unkeyed one.
        return key.equals(((GateExchangeAreaDeprecatedHbr) inOther).getXchareaGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        Object key = getXchareaGkey();
        // Equal instances share a key and so hash alike. Before saving, two distinct unkeyed
        // instances get different identity hashes.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getXchareaGkey() {
        return xchareaGkey;
    }

    protected void setXchareaGkey(Long inXchareaGkey) {
        xchareaGkey = inXchareaGkey;
    }

    public String getXchareaId() {
        return xchareaId;
    }

    public void setXchareaId(String inXchareaId) {
        xchareaId = inXchareaId;
    }

    public Gate getXchareaGate() {
        return xchareaGate;
    }

    public void setXchareaGate(Gate inXchareaGate) {
        xchareaGate = inXchareaGate;
    }

    public Set getXchareaLanes() {
        return xchareaLanes;
    }

    public void setXchareaLanes(Set inXchareaLanes) {
        xchareaLanes = inXchareaLanes;
    }

    public LaneAssignmentSequenceEnum getXchareaLaneAssignmentSequence() {
        return xchareaLaneAssignmentSequence;
    }

    public void setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum inXchareaLaneAssignmentSequence) {
        xchareaLaneAssignmentSequence = inXchareaLaneAssignmentSequence;
    }

    public Integer getXchareaMaxTeu() {
        return xchareaMaxTeu;
    }

    public void setXchareaMaxTeu(Integer inXchareaMaxTeu) {
        xchareaMaxTeu = inXchareaMaxTeu;
    }

    public Integer getXchareaTruckFlowSeqNbr() {
        return xchareaTruckFlowSeqNbr;
    }

    public void setXchareaTruckFlowSeqNbr(Integer inXchareaTruckFlowSeqNbr) {
        xchareaTruckFlowSeqNbr = inXchareaTruckFlowSeqNbr;
    }

    public Integer getXchareaBufferSize() {
        return xchareaBufferSize;
    }

    public void setXchareaBufferSize(Integer inXchareaBufferSize) {
        xchareaBufferSize = inXchareaBufferSize;
    }

    public Integer getXchareaTrucksStaged() {
        return xchareaTrucksStaged;
    }

    public void setXchareaTrucksStaged(Integer inXchareaTrucksStaged) {
        xchareaTrucksStaged = inXchareaTrucksStaged;
    }

    public Integer getXchareaTrucksQueued() {
        return xchareaTrucksQueued;
    }

    public void setXchareaTrucksQueued(Integer inXchareaTrucksQueued) {
        xchareaTrucksQueued = inXchareaTrucksQueued;
    }

    public LifeCycleStateEnum getXchareaLifeCycleState() {
        return xchareaLifeCycleState;
    }

    public void setXchareaLifeCycleState(LifeCycleStateEnum inXchareaLifeCycleState) {
        xchareaLifeCycleState = inXchareaLifeCycleState;
    }

}
