/*
 * Holds a lane's gate-side state as plain fields with accessors and no logic of its own, so every
 * rule about these values lives in callers or subclasses. The printer set kept here is the one
 * GateLanePrinter.createGateLanePrinter appends to when it is not null.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.Lane;
import com.talbero.road.business.atoms.GateLaneClassEnum;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent fields a gate adds to a lane: the gate it belongs to, its class at the gate (entry, exit,
 * exchange, trouble...), the stage it serves and whether trucks need an appointment to use it. The key
 * and the other lane fields are the lane's.
 */
public abstract class GateLaneHbr extends Lane implements Serializable {

    /**
     * Its setter is protected, so code outside the package and its subclasses can read a lane's
     * gate but cannot move the lane to another gate.
     */
    private Gate gatelnGate;
    private GateLaneClassEnum gatelnClass;
    private String gatelnStageId;
    /**
     * Boxed, so it is null until set; unboxing the getter's result without a null check throws
     * NullPointerException.
     */
    private Boolean gatelnNeedsAppointment;
    /**
     * The truck visit last recorded in the lane; GateLane answers it from the lane's carrier visit.
     */
    private TruckVisitDetails gatelnTruckVisit;
    /**
     * The printers set up for the lane, by document type.
     */
    private Set<GateLanePrinter> lanePrinters;

    public Gate getGatelnGate() {
        return gatelnGate;
    }

    protected void setGatelnGate(Gate inGatelnGate) {
        gatelnGate = inGatelnGate;
    }

    public GateLaneClassEnum getGatelnClass() {
        return gatelnClass;
    }

    public void setGatelnClass(GateLaneClassEnum inGatelnClass) {
        gatelnClass = inGatelnClass;
    }

    public String getGatelnStageId() {
        return gatelnStageId;
    }

    public void setGatelnStageId(String inGatelnStageId) {
        gatelnStageId = inGatelnStageId;
    }

    public Boolean getGatelnNeedsAppointment() {
        return gatelnNeedsAppointment;
    }

    public void setGatelnNeedsAppointment(Boolean inGatelnNeedsAppointment) {
        gatelnNeedsAppointment = inGatelnNeedsAppointment;
    }

    public TruckVisitDetails getGatelnTruckVisit() {
        return gatelnTruckVisit;
    }

    protected void setGatelnTruckVisit(TruckVisitDetails inGatelnTruckVisit) {
        gatelnTruckVisit = inGatelnTruckVisit;
    }

    /**
     * Returns the held set itself, not a copy, so adding to it changes the lane's printers; it may
     * be null.
     */
    public Set<GateLanePrinter> getLanePrinters() {
        return lanePrinters;
    }

    public void setLanePrinters(Set<GateLanePrinter> inLanePrinters) {
        lanePrinters = inLanePrinters;
    }

}
