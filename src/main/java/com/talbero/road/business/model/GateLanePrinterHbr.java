/*
 * Holds the persistent columns of a lane-printer row: surrogate key, audit stamps, lifecycle
 * state, and references to lane, printer and document type. equals and hashCode use only the key
 * and fall back to object identity before one is set, so an instance's hash changes when the key
 * is assigned. The key, audit and legacy-lane setters are protected. Lane, printer, document type
 * and state have public setters for callers such as GateLanePrinter.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.DocumentType;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.reference.Printer;

import java.io.Serializable;
import java.util.Date;

/**
 * Base for assigning a printer to a gate lane and document type. Identity rests on the surrogate key
 * alone, so the references never affect equality.
 */
public abstract class GateLanePrinterHbr extends HibernatingEntity implements Serializable {

    /**
     * Contains the value of this table's surrogate key.
     * A <code>null</code> value indicates that this is an insert.
     */
    private Long laneprtrPk;
    /**
     * The four audit stamps have protected setters, so only subclasses or package code can write
     * them.
     */
    private Date laneprtrCreated;
    private String laneprtrCreator;
    private Date laneprtrChanged;
    private String laneprtrChanger;
    private LifeCycleStateEnum laneprtrLifeCycleState;
    /**
     * The gate lane the printer serves.
     */
    private GateLane laneprtrLane;
    /**
     * Gkey of the lane in the old lane table, kept for the upgrade that moves printers to gate lanes.
     */
    private Long laneprtrLaneDeprecated;
    private Printer laneprtrPrinter;
    /**
     * The document type printed; null for the lane's default printer.
     */
    private DocumentType laneprtrDocType;

    @Override
    public Serializable getPrimaryKey() {
        return getLaneprtrPk();
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        final Object id = this.getLaneprtrPk();
        // An unsaved instance equals only itself.
        if (id == null) {
            return false;
        }
        // Also false for a null other, since instanceof is false for null; subclass instances
        // compare by key just like this class.
        if (!(other instanceof GateLanePrinterHbr)) {
            return false;
        }
        final GateLanePrinterHbr that = (GateLanePrinterHbr) other;
        // Two saved rows with the same key are equal even if their lane, printer or document type
        // differ.
        return id.equals(that.getLaneprtrPk());
    }

    @Override
    public int hashCode() {
        final Object id = this.getLaneprtrPk();
        // Example: with key 42L the hash is 42, as Long hashes small non-negative values to
        // themselves. Before a key is set the identity hash is used instead, so an unsaved
        // instance put into a HashSet is not found there once the key is set.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getLaneprtrPk() {
        return laneprtrPk;
    }

    protected void setLaneprtrPk(Long inLaneprtrPk) {
        laneprtrPk = inLaneprtrPk;
    }

    public Date getLaneprtrCreated() {
        return laneprtrCreated;
    }

    protected void setLaneprtrCreated(Date inLaneprtrCreated) {
        laneprtrCreated = inLaneprtrCreated;
    }

    public String getLaneprtrCreator() {
        return laneprtrCreator;
    }

    protected void setLaneprtrCreator(String inLaneprtrCreator) {
        laneprtrCreator = inLaneprtrCreator;
    }

    public Date getLaneprtrChanged() {
        return laneprtrChanged;
    }

    protected void setLaneprtrChanged(Date inLaneprtrChanged) {
        laneprtrChanged = inLaneprtrChanged;
    }

    public String getLaneprtrChanger() {
        return laneprtrChanger;
    }

    protected void setLaneprtrChanger(String inLaneprtrChanger) {
        laneprtrChanger = inLaneprtrChanger;
    }

    public LifeCycleStateEnum getLaneprtrLifeCycleState() {
        return laneprtrLifeCycleState;
    }

    public void setLaneprtrLifeCycleState(LifeCycleStateEnum inLaneprtrLifeCycleState) {
        laneprtrLifeCycleState = inLaneprtrLifeCycleState;
    }

    public GateLane getLaneprtrLane() {
        return laneprtrLane;
    }

    /**
     * Only sets this side of the link; the lane's printer set is not updated here, unlike in
     * createGateLanePrinter.
     */
    public void setLaneprtrLane(GateLane inLaneprtrLane) {
        laneprtrLane = inLaneprtrLane;
    }

    public Long getLaneprtrLaneDeprecated() {
        return laneprtrLaneDeprecated;
    }

    protected void setLaneprtrLaneDeprecated(Long inLaneprtrLaneDeprecated) {
        laneprtrLaneDeprecated = inLaneprtrLaneDeprecated;
    }

    public Printer getLaneprtrPrinter() {
        return laneprtrPrinter;
    }

    public void setLaneprtrPrinter(Printer inLaneprtrPrinter) {
        laneprtrPrinter = inLaneprtrPrinter;
    }

    public DocumentType getLaneprtrDocType() {
        return laneprtrDocType;
    }

    public void setLaneprtrDocType(DocumentType inLaneprtrDocType) {
        laneprtrDocType = inLaneprtrDocType;
    }
}
