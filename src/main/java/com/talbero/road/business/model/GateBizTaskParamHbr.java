/*
 * Holds the persistent fields of one gate business task parameter: an id, a string value, a
 * lifecycle state and a reference to a GateBizTask. Identity follows the same rule as
 * GateBizTaskHbr, keyed on the parameter's own Long gkey and not on the referenced task.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * This class is directly mapped by Hibernate to the database.
 */
public abstract class GateBizTaskParamHbr extends HibernatingEntity implements Serializable {

    private Long                _biztaskparamGkey;
    private LifeCycleStateEnum  _biztaskparamLifeCycleState;
    private String              _biztaskparamId;
    private String              _biztaskparamValue;
    /**
     * Plain field whose setter only assigns it, so setting it changes nothing on the referenced
     * task itself.
     */
    private GateBizTask         _biztaskparamBiztask;

    /*
    *  @override 
    *  @see HibernatingEntity#getPrimaryKey()
    */
    public Serializable getPrimaryKey() {
        return getBiztaskparamGkey();
    }

    /*
    *  @override 
    *  @see HibernatingEntity#equals(Object)
    */
    public boolean equals(Object other) {
        if (this == other)
            return true;

        // A parameter with no key is equal only to itself, so unsaved parameters with matching id
        // and value stay distinct.
        Object id = getBiztaskparamGkey();
        if (id == null)
            return false;

        if (!(other instanceof GateBizTaskParamHbr))
            return false;

        GateBizTaskParamHbr that = (GateBizTaskParamHbr) other;
        return id.equals(that.getBiztaskparamGkey());
    }

    /*
    *  @override 
    *  @see HibernatingEntity#hashCode()
    */
    public int hashCode() {
        Object id = getBiztaskparamGkey();
        // Identity hash until the key exists; the hash changes when the key is set, so a
        // hash-based set holding this parameter cannot rely on it across that change.
        return ((id == null) ? System.identityHashCode(this) : id.hashCode());
    }

    public Long getBiztaskparamGkey() {
        return _biztaskparamGkey;
    }

    public void setBiztaskparamGkey(Long inBiztaskparamGkey) {
        _biztaskparamGkey = inBiztaskparamGkey;
    }

    public LifeCycleStateEnum getBiztaskparamLifeCycleState() {
        return _biztaskparamLifeCycleState;
    }

    public void setBiztaskparamLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        _biztaskparamLifeCycleState = inLifeCycleState;
    }

    public String getBiztaskparamId() {
        return _biztaskparamId;
    }

    public void setBiztaskparamId(String inBiztaskparamId) {
        _biztaskparamId = inBiztaskparamId;
    }

    public String getBiztaskparamValue() {
        return _biztaskparamValue;
    }

    public void setBiztaskparamValue(String inBiztaskparamValue) {
        _biztaskparamValue = inBiztaskparamValue;
    }

    public GateBizTask getBiztaskparamBiztask() {
        return _biztaskparamBiztask;
    }

    public void setBiztaskparamBiztask(GateBizTask inBiztaskparamBiztask) {
        _biztaskparamBiztask = inBiztaskparamBiztask;
    }
}
