package com.talbero.road.business.model;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Gate Exchange Areas and Delays
 */
public abstract class GateExchangeAreaHbr extends HibernatingEntity implements Serializable {
    /**
     * Surrogate key. It stays null until the record is persisted, and equals and hashCode are
     * built on it.
     */
    private Long      gatexchareaGkey;

    public Serializable getPrimaryKey() {
        return getGatexchareaGkey();
    }

    /**
     * Two instances are equal only when both carry the same non-null gkey. An unsaved instance,
     * with a null gkey, equals nothing but itself.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        final Object id = getGatexchareaGkey();
        if (id == null) {
            return false;
        }
        if (!(other instanceof GateExchangeAreaHbr)) {
            return false;
        }
        final GateExchangeAreaHbr that = (GateExchangeAreaHbr) other;
        return id.equals(that.getGatexchareaGkey());
    }

    /**
     * Uses the identity hash while the gkey is null, so the hash changes once a gkey is assigned.
     * An unsaved instance put into a hash-based set before then cannot be found by lookup
     * afterwards.
     */
    public int hashCode() {
        final Object id = getGatexchareaGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getGatexchareaGkey() {
        return this.gatexchareaGkey;
    }

    protected void setGatexchareaGkey(Long gatexchareaGkey) {
        this.gatexchareaGkey = gatexchareaGkey;
    }
    private com.talbero.framework.business.atoms.LifeCycleStateEnum gatexchareaLifeCycleState;
    private Date      gatexchareaCreated;
    private String    gatexchareaCreator;
    private Date      gatexchareaChanged;
    private String    gatexchareaChanger;

    /**
     * Returns the lifeCycleState of this GateExchangeAreaHbr object.
     *
     * @return The lifeCycleState of this GateExchangeAreaHbr object.
     */
    public LifeCycleStateEnum getGatexchareaLifeCycleState() {
        return this.gatexchareaLifeCycleState;
    }

    /**
     * Sets the lifeCycleState of this GateExchangeAreaHbr object.
     *
     * @param gatexchareaLifeCycleState The lifeCycleState for this GateExchangeAreaHbr object.
     */
    public void setGatexchareaLifeCycleState(LifeCycleStateEnum gatexchareaLifeCycleState) {
        this.gatexchareaLifeCycleState = gatexchareaLifeCycleState;
    }

    /**
     * Returns the created of this GateExchangeAreaHbr object.
     *
     * @return The created of this GateExchangeAreaHbr object.
     */
    public Date getGatexchareaCreated() {
        return this.gatexchareaCreated;
    }

    protected void setGatexchareaCreated(Date gatexchareaCreated) {
        this.gatexchareaCreated = gatexchareaCreated;
    }

    /**
     * Returns the creator of this GateExchangeAreaHbr object.
     *
     * @return The creator of this GateExchangeAreaHbr object.
     */
    public String getGatexchareaCreator() {
        return this.gatexchareaCreator;
    }

    protected void setGatexchareaCreator(String gatexchareaCreator) {
        this.gatexchareaCreator = gatexchareaCreator;
    }

    /**
     * Returns the changed of this GateExchangeAreaHbr object.
     *
     * @return The changed of this GateExchangeAreaHbr object.
     */
    public Date getGatexchareaChanged() {
        return this.gatexchareaChanged;
    }

    protected void setGatexchareaChanged(Date gatexchareaChanged) {
        this.gatexchareaChanged = gatexchareaChanged;
    }

    /**
     * Returns the changer of this GateExchangeAreaHbr object.
     *
     * @return The changer of this GateExchangeAreaHbr object.
     */
    public String getGatexchareaChanger() {
        return this.gatexchareaChanger;
    }

    protected void setGatexchareaChanger(String gatexchareaChanger) {
        this.gatexchareaChanger = gatexchareaChanger;
    }
    private com.talbero.road.business.model.Gate gatexchareaGate;

    public Gate getGatexchareaGate() {
        return this.gatexchareaGate;
    }

    protected void setGatexchareaGate(Gate gatexchareaGate) {
        this.gatexchareaGate = gatexchareaGate;
    }
    private com.talbero.argo.business.model.ExchangeArea gatexchareaXcharea;

    public ExchangeArea getGatexchareaXcharea() {
        return this.gatexchareaXcharea;
    }

    protected void setGatexchareaXcharea(ExchangeArea gatexchareaXcharea) {
        this.gatexchareaXcharea = gatexchareaXcharea;
    }
    /**
     * Raw Set with no declared element type, so readers must cast each element they take out.
     */
    private java.util.Set gatexchareaDelays;

    public Set getGatexchareaDelays() {
        return this.gatexchareaDelays;
    }

    protected void setGatexchareaDelays(java.util.Set gatexchareaDelays) {
        this.gatexchareaDelays = gatexchareaDelays;
    }
}
