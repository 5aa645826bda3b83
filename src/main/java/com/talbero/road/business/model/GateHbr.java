package com.talbero.road.business.model;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Gate is a specialized grouping operators to manage truck flow for its operations, mainly gate appointment.
 */
public abstract class GateHbr extends HibernatingEntity implements Serializable {
    /**
     * Surrogate key. It stays null until the gate is persisted, and it alone decides equals and
     * hashCode.
     */
    private Long      gateGkey;

    public Serializable getPrimaryKey() {
        return getGateGkey();
    }

    /**
     * Gates are equal only when both carry the same non-null gkey. An unsaved gate equals nothing
     * but itself, even when the gate ids match.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        final Object id = getGateGkey();
        if (id == null) {
            return false;
        }
        if (!(other instanceof GateHbr)) {
            return false;
        }
        final GateHbr that = (GateHbr) other;
        return id.equals(that.getGateGkey());
    }

    /**
     * Uses the identity hash until a gkey exists, so the hash of a new gate changes once it is
     * saved. Do not keep an unsaved gate in a hash-based collection across that point.
     */
    public int hashCode() {
        final Object id = getGateGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getGateGkey() {
        return this.gateGkey;
    }

    protected void setGateGkey(Long gateGkey) {
        this.gateGkey = gateGkey;
    }
    private String    gateId;

    /**
     * Returns the gateId of this GateHbr object.
     *
     * @return The gateId of this GateHbr object.
     */
    public String getGateId() {
        return this.gateId;
    }

    protected void setGateId(String gateId) {
        this.gateId = gateId;
    }
    private String    gateDescription;

    /**
     * Returns the gateDescription of this GateHbr object.
     *
     * @return The gateDescription of this GateHbr object.
     */
    public String getGateDescription() {
        return this.gateDescription;
    }

    protected void setGateDescription(String gateDescription) {
        this.gateDescription = gateDescription;
    }
    /**
     * Boxed, so it may be null, and unboxing it unchecked throws NullPointerException.
     */
    private Integer   gateTruckFlowSeqNbr;

    /**
     * Returns the gateTruckFlowSeqNbr of this GateHbr object.
     *
     * @return The truck flow sequence number of this GateHbr object.
     */
    public Integer getGateTruckFlowSeqNbr() {
        return this.gateTruckFlowSeqNbr;
    }

    protected void setGateTruckFlowSeqNbr(Integer gateTruckFlowSeqNbr) {
        this.gateTruckFlowSeqNbr = gateTruckFlowSeqNbr;
    }
    private Date      gateCreated;
    private String    gateCreator;
    private Date      gateChanged;
    private String    gateChanger;

    /**
     * Returns the created of this GateHbr object.
     *
     * @return The created of this GateHbr object.
     */
    public Date getGateCreated() {
        return this.gateCreated;
    }

    protected void setGateCreated(Date gateCreated) {
        this.gateCreated = gateCreated;
    }

    /**
     * Returns the creator of this GateHbr object.
     *
     * @return The creator of this GateHbr object.
     */
    public String getGateCreator() {
        return this.gateCreator;
    }

    protected void setGateCreator(String gateCreator) {
        this.gateCreator = gateCreator;
    }

    /**
     * Returns the changed of this GateHbr object.
     *
     * @return The changed of this GateHbr object.
     */
    public Date getGateChanged() {
        return this.gateChanged;
    }

    protected void setGateChanged(Date gateChanged) {
        this.gateChanged = gateChanged;
    }

    /**
     * Returns the changer of this GateHbr object.
     *
     * @return The changer of this GateHbr object.
     */
    public String getGateChanger() {
        return this.gateChanger;
    }

    protected void setGateChanger(String gateChanger) {
        this.gateChanger = gateChanger;
    }
    private com.talbero.framework.business.atoms.LifeCycleStateEnum gateLifeCycleState;

    /**
     * Returns the lifeCycleState of this GateHbr object.
     *
     * @return The lifeCycleState of this GateHbr object.
     */
    public LifeCycleStateEnum getGateLifeCycleState() {
        return this.gateLifeCycleState;
    }

    /**
     * Sets the lifeCycleState of this GateHbr object.
     *
     * @param gateLifeCycleState The lifeCycleState for this GateHbr object.
     */
    public void setGateLifeCycleState(LifeCycleStateEnum gateLifeCycleState) {
        this.gateLifeCycleState = gateLifeCycleState;
    }
    private com.talbero.argo.business.model.Facility gateFacility;

    public Facility getGateFacility() {
        return this.gateFacility;
    }

    protected void setGateFacility(Facility gateFacility) {
        this.gateFacility = gateFacility;
    }
    /**
     * Stage lookups by id go through this configuration. Callers must check it for null before
     * asking it for a stage.
     */
    private com.talbero.road.business.model.GateConfiguration gateConfig;

    /**
     * Returns the configuration to manage the gate.
     *
     * @return The configuration to manage the gate.
     */
    public GateConfiguration getGateConfig() {
        return this.gateConfig;
    }

    protected void setGateConfig(GateConfiguration gateConfig) {
        this.gateConfig = gateConfig;
    }
    /**
     * A second, separate configuration for internal trucks. Changing gateConfig does not affect
     * it.
     */
    private com.talbero.road.business.model.GateConfiguration gateConfigInternalTruck;

    /**
     * Returns the configuration to manage the gate for internal trucks.
     *
     * @return The configuration to manage the gate for internal trucks.
     */
    public GateConfiguration getGateConfigInternalTruck() {
        return this.gateConfigInternalTruck;
    }

    protected void setGateConfigInternalTruck(GateConfiguration gateConfigInternalTruck) {
        this.gateConfigInternalTruck = gateConfigInternalTruck;
    }
    private com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet gateApptRuleSet;

    public AppointmentQuotaRuleSet getGateApptRuleSet() {
        return this.gateApptRuleSet;
    }

    protected void setGateApptRuleSet(AppointmentQuotaRuleSet gateApptRuleSet) {
        this.gateApptRuleSet = gateApptRuleSet;
    }
    /**
     * These association sets are raw, with no declared element type, so readers must cast each
     * element they take out.
     */
    private java.util.Set gateLanes;

    public Set getGateLanes() {
        return this.gateLanes;
    }

    protected void setGateLanes(java.util.Set gateLanes) {
        this.gateLanes = gateLanes;
    }
    private java.util.Set gateYards;

    public Set getGateYards() {
        return this.gateYards;
    }

    protected void setGateYards(java.util.Set gateYards) {
        this.gateYards = gateYards;
    }
    private java.util.Set gateConsoles;

    public Set getGateConsoles() {
        return this.gateConsoles;
    }

    protected void setGateConsoles(java.util.Set gateConsoles) {
        this.gateConsoles = gateConsoles;
    }
    private java.util.Set gateRelayFacilities;

    public Set getGateRelayFacilities() {
        return this.gateRelayFacilities;
    }

    protected void setGateRelayFacilities(java.util.Set gateRelayFacilities) {
        this.gateRelayFacilities = gateRelayFacilities;
    }
    private java.util.Set gateXchareas;

    public Set getGateXchareas() {
        return this.gateXchareas;
    }

    protected void setGateXchareas(java.util.Set gateXchareas) {
        this.gateXchareas = gateXchareas;
    }
}
