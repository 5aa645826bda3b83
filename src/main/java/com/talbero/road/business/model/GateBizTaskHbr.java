/*
 * Holds the persistent fields of a gate business task as plain getter and setter pairs on a
 * HibernatingEntity base, with identity keyed on the Long gkey. getPrimaryKey, equals and hashCode
 * all read the gkey through its getter, so two distinct instances count as equal only once both
 * carry the same non-null key. The class is abstract, so it is used only through a concrete
 * subclass, and no setter checks or transforms its argument.
 */
package com.talbero.road.business.model;

import com.talbero.extension.business.Extension;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * This class is directly mapped by Hibernate to the database.
 */
public abstract class GateBizTaskHbr extends HibernatingEntity implements Serializable {

    /**
     * Surrogate key that stays null until assigned; while it is null the instance is equal only to
     * itself.
     */
    private Long                _biztaskGkey;
    private LifeCycleStateEnum  _biztaskLifeCycleState;
    private String              _biztaskId;
    private String              _biztaskDescription;
    private String              _biztaskCustomCode;
    /**
     * Boxed like the Boolean fields below, so each of these may be null and callers that unbox
     * them must check first.
     */
    private Integer             _biztaskSeqNbr;
    private Long                _biztaskFilter;
    private Boolean             _biztaskIsIncluded;
    private Boolean             _biztaskIsIncludedDispatch;
    private Date                _biztaskChanged;
    private String              _biztaskChanger;
    private TruckAction         _biztaskTruckActionOnFail;
    private GateStageBaseType   _bizTaskBasetype;
    private Extension           _bizTaskExtension;
    /**
     * Raw Set with no element type, so callers must cast what they take out of it.
     */
    private Set                 _biztaskParams;


    /*
    *  @override
    *  @see HibernatingEntity#getPrimaryKey()
    */
    public Serializable getPrimaryKey() {
        // Returns null for an instance whose key has not been set yet.
        return getBiztaskGkey();
    }

    /*
    	*  @override
    	*  @see HibernatingEntity#equals(Object)
    	*/
    public boolean equals(Object other) {
        if (this == other)
            return true;

        // Without a key, two distinct instances are never equal, even if every other field
        // matches.
        Object id = getBiztaskGkey();
        if (id == null)
            return false;

        // The instanceof test accepts any subclass, so two different concrete subclasses holding
        // the same key compare equal.
        if (!(other instanceof GateBizTaskHbr))
            return false;

        GateBizTaskHbr that = (GateBizTaskHbr) other;
        return id.equals(that.getBiztaskGkey());
    }


    /*
    	*  @override
    	*  @see HibernatingEntity#hashCode()
    	*/
    public int hashCode() {
        Object id = getBiztaskGkey();
        // Falls back to the identity hash while the key is null, which keeps hashCode consistent
        // with equals. The hash therefore changes once the key is assigned, so an instance added
        // to a hash-based set before that point is not found there afterwards.
        return ((id == null) ? System.identityHashCode(this) : id.hashCode());
    }

    public Long getBiztaskGkey() {
        return _biztaskGkey;
    }

    public void setBiztaskGkey(Long inBiztaskGkey) {
        _biztaskGkey = inBiztaskGkey;
    }

    public LifeCycleStateEnum getBiztaskLifeCycleState() {
        return _biztaskLifeCycleState;
    }

    public void setBiztaskLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        _biztaskLifeCycleState = inLifeCycleState;
    }

    public String getBiztaskId() {
        return _biztaskId;
    }

    public void setBiztaskId(String inBiztaskId) {
        _biztaskId = inBiztaskId;
    }

    public String getBiztaskDescription() {
        return _biztaskDescription;
    }

    public void setBiztaskDescription(String inBiztaskDescription) {
        _biztaskDescription = inBiztaskDescription;
    }

    public String getBiztaskCustomCode() {
        return _biztaskCustomCode;
    }

    public void setBiztaskCustomCode(String inBiztaskCustomCode) {
        _biztaskCustomCode = inBiztaskCustomCode;
    }

    public Integer getBiztaskSeqNbr() {
        return _biztaskSeqNbr;
    }

    public void setBiztaskSeqNbr(Integer inBiztaskSeqNbr) {
        _biztaskSeqNbr = inBiztaskSeqNbr;
    }

    public Long getBiztaskFilter() {
        return _biztaskFilter;
    }

    public void setBiztaskFilter(Long inBiztaskFilter) {
        _biztaskFilter = inBiztaskFilter;
    }

    public Boolean getBiztaskIsIncluded() {
        return _biztaskIsIncluded;
    }

    public void setBiztaskIsIncluded(Boolean inBiztaskIsIncluded) {
        _biztaskIsIncluded = inBiztaskIsIncluded;
    }

    public Boolean getBiztaskIsIncludedDispatch() {
        return _biztaskIsIncludedDispatch;
    }

    public void setBiztaskIsIncludedDispatch(Boolean inBiztaskIsIncludedDispatch) {
        _biztaskIsIncludedDispatch = inBiztaskIsIncludedDispatch;
    }

    public Date getBiztaskChanged() {
        return _biztaskChanged;
    }

    public void setBiztaskChanged(Date inBiztaskChanged) {
        _biztaskChanged = inBiztaskChanged;
    }

    public String getBiztaskChanger() {
        return _biztaskChanger;
    }

    public void setBiztaskChanger(String inBiztaskChanger) {
        _biztaskChanger = inBiztaskChanger;
    }

    public TruckAction getBiztaskTruckActionOnFail() {
        return _biztaskTruckActionOnFail;
    }

    public void setBiztaskTruckActionOnFail(TruckAction inBiztaskTruckActionOnFail) {
        _biztaskTruckActionOnFail = inBiztaskTruckActionOnFail;
    }

    public GateStageBaseType getBizTaskBasetype() {
        return _bizTaskBasetype;
    }

    public void setBizTaskBasetype(GateStageBaseType inBizTaskBasetype) {
        _bizTaskBasetype = inBizTaskBasetype;
    }

    public Extension getBizTaskExtension() {
        return _bizTaskExtension;
    }

    public void setBizTaskExtension(Extension inBizTaskExtension) {
        _bizTaskExtension = inBizTaskExtension;
    }

    public Set getBiztaskParams() {
        return _biztaskParams;
    }

    public void setBiztaskParams(Set inBiztaskParams) {
        _biztaskParams = inBiztaskParams;
    }
}
