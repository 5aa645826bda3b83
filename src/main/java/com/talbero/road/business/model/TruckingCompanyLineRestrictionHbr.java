/*
 * Abstract persistent base for a restriction record attached to one trucking company line, holding
 * its generated key, a transaction subtype, creation and change audit values, a lifecycle state
 * and the owning line. Identity is based only on the generated key. Every setter is protected
 * except the lifecycle state setter, so only subclasses or same-package code can change the other
 * fields.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;

public abstract class TruckingCompanyLineRestrictionHbr extends HibernatingEntity implements Serializable {

    /**
     * Generated key returned by getPrimaryKey and used alone by equals and hashCode; it is null
     * until one is assigned.
     */
    private Long                    tlrGkey;
    private TranSubTypeEnum         tlrTranSubType;
    private Date                    tlrCreated;
    private String                  tlrCreator;
    private Date                    tlrChanged;
    private String                  tlrChanger;
    private LifeCycleStateEnum      tlrLifeCycleState;
    private TruckingCompanyLine     tlrTruckingCompanyLine;

    @Override
    public Serializable getPrimaryKey()
    {
        return getTlrGkey();
    }

    @Override
    public boolean equals(Object other)
    {
        // The same instance is always equal to itself, including while it has no key.
        if (this == other) {
            return true;
        }

        Object id = getTlrGkey();
        // Without a key no other instance can be equal, so two distinct unsaved restrictions never
        // match.
        if (id == null) {
            return false;
        }
        // Any subclass instance passes this check, so two subclasses with the same key compare
        // equal.
        if (!(other instanceof TruckingCompanyLineRestrictionHbr)) {
            return false;
        }

        TruckingCompanyLineRestrictionHbr that = (TruckingCompanyLineRestrictionHbr) other;
        return id.equals(that.getTlrGkey());
    }

    @Override
    public int hashCode()
    {
        Object id = getTlrGkey();
        // An unkeyed instance uses its identity hash, so the hash changes once a key is set; an
        // instance put in a hash-based collection before then will not be found by its new hash.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getTlrGkey() {
        return tlrGkey;
    }

    protected void setTlrGkey(Long tlrGkey) {
        this.tlrGkey = tlrGkey;
    }

    public TranSubTypeEnum getTlrTranSubType() {
        return tlrTranSubType;
    }

    protected void setTlrTranSubType(TranSubTypeEnum tlrTranSubType) {
        this.tlrTranSubType = tlrTranSubType;
    }

    public Date getTlrCreated() {
        return tlrCreated;
    }

    protected void setTlrCreated(Date tlrCreated) {
        this.tlrCreated = tlrCreated;
    }

    public String getTlrCreator() {
        return tlrCreator;
    }

    protected void setTlrCreator(String tlrCreator) {
        this.tlrCreator = tlrCreator;
    }

    public Date getTlrChanged() {
        return tlrChanged;
    }

    protected void setTlrChanged(Date tlrChanged) {
        this.tlrChanged = tlrChanged;
    }

    public String getTlrChanger() {
        return tlrChanger;
    }

    protected void setTlrChanger(String tlrChanger) {
        this.tlrChanger = tlrChanger;
    }

    public LifeCycleStateEnum getTlrLifeCycleState() {
        return tlrLifeCycleState;
    }

    /**
     * Only this setter is public, so outside code can change the lifecycle state but none of the
     * other fields.
     */
    public void setTlrLifeCycleState(LifeCycleStateEnum tlrLifeCycleState) {
        this.tlrLifeCycleState = tlrLifeCycleState;
    }

    public TruckingCompanyLine getTlrTruckingCompanyLine() {
        return tlrTruckingCompanyLine;
    }

    protected void setTlrTruckingCompanyLine(TruckingCompanyLine tlrTruckingCompanyLine) {
        this.tlrTruckingCompanyLine = tlrTruckingCompanyLine;
    }
}
