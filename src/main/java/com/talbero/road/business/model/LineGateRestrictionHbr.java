/*
 * Holds the persistent fields of a line gate restriction: its gkey, the transaction subtype,
 * creation and change audit data, the life cycle state, and the line operator. Identity rests on
 * the gkey: equals compares gkeys, and hashCode uses the gkey or, while it is null, the object's
 * identity hash. Most setters are protected; only the life cycle setter is public.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;

//-----------------------------------------------------------------------------
/**
 * Restrict a Line from certain Gate Transactions.
 *
 */
public abstract class LineGateRestrictionHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key; while it is null, equals reports the instance equal only to itself.
     */
    private Long lgrGkey;

    /**
     * Together with lgrLine this forms the pair that LineGateRestriction.validateChanges requires
     * to be unique.
     */
    private TranSubTypeEnum lgrTranSubType;

    private Date lgrCreated;

    private String lgrCreator;

    private Date lgrChanged;

    private String lgrChanger;

    /**
     * Only ACTIVE rows count in LineGateRestriction.isTransactionRestrictedForLine, and the
     * subclass constructor sets ACTIVE.
     */
    private LifeCycleStateEnum lgrLifeCycleState;

    /**
     * The query in isTransactionRestrictedForLine compares this association with a ScopedBizUnit
     * gkey.
     */
    private LineOperator lgrLine;

    public Serializable getPrimaryKey() {
        return getLgrGkey();
    }

    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }

        // Two unsaved restrictions for the same line and subtype compare unequal, since neither
        // has a gkey.
        Object myPk = getLgrGkey();
        if (myPk == null) {
            return false;
        }

        // Any subclass passes the instanceof test, so equality rests on the gkey alone.
        if (!(inOther instanceof LineGateRestrictionHbr)) {
            return false;
        }

        LineGateRestrictionHbr that = (LineGateRestrictionHbr) inOther;
        return myPk.equals(that.getLgrGkey());
    }

    public int hashCode() {
        Object myPk = getLgrGkey();
        // Identity hash while the gkey is null, the gkey's hash afterwards, matching what equals
        // compares.
        return myPk == null ? System.identityHashCode(this) : myPk.hashCode();
    }

    public Long getLgrGkey() {
        return lgrGkey;
    }

    protected void setLgrGkey(Long inLgrGkey) {
        lgrGkey = inLgrGkey;
    }

    public TranSubTypeEnum getLgrTranSubType() {
        return lgrTranSubType;
    }

    protected void setLgrTranSubType(TranSubTypeEnum inLgrTranSubType) {
        lgrTranSubType = inLgrTranSubType;
    }

    public Date getLgrCreated() {
        return lgrCreated;
    }

    protected void setLgrCreated(Date inLgrCreated) {
        lgrCreated = inLgrCreated;
    }

    public String getLgrCreator() {
        return lgrCreator;
    }

    protected void setLgrCreator(String inLgrCreator) {
        lgrCreator = inLgrCreator;
    }

    public Date getLgrChanged() {
        return lgrChanged;
    }

    protected void setLgrChanged(Date inLgrChanged) {
        lgrChanged = inLgrChanged;
    }

    public String getLgrChanger() {
        return lgrChanger;
    }

    protected void setLgrChanger(String inLgrChanger) {
        lgrChanger = inLgrChanger;
    }

    public LifeCycleStateEnum getLgrLifeCycleState() {
        return lgrLifeCycleState;
    }

    /**
     * Public, unlike the other setters, so code outside the package can change the state directly
     * as well as through setLifeCycleState.
     */
    public void setLgrLifeCycleState(LifeCycleStateEnum inLgrLifeCycleState) {
        lgrLifeCycleState = inLgrLifeCycleState;
    }

    public LineOperator getLgrLine() {
        return lgrLine;
    }

    protected void setLgrLine(LineOperator inLgrLine) {
        lgrLine = inLgrLine;
    }
}
