/*
 * Holds a bundle's persistent state (gkey, equipment id, damages holder and owning road
 * inspection) and bases entity identity on the gkey.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.UnitEquipDamages;

import java.io.Serializable;

public abstract class BundleHbr extends HibernatingEntity implements Serializable {

    @Override
    public Serializable getPrimaryKey() {
        return (getBndlGkey());
    }

    /**
     * Two bundles are equal only when both have the same non-null gkey; an unsaved bundle equals
     * nothing but itself.
     */
    @Override
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        Object id = getBndlGkey();
        if (id == null) {
            return false;
        }
        if (inOther instanceof BundleHbr) {
            BundleHbr that = (BundleHbr)inOther;
            return (id.equals(that.getBndlGkey()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        Object id = getBndlGkey();
        return (id == null ? System.identityHashCode(this) : id.hashCode());
    }


    /**
     * Generated primary key, null until the bundle is saved; getPrimaryKey, equals, hashCode and
     * Bundle.compareTo all depend on it.
     */
    private Long                                _bndlGkey;

    public Long getBndlGkey() {
        return _bndlGkey;
    }

    protected void setBndlGkey(final Long inBndlGkey) {
        _bndlGkey = inBndlGkey;
    }

    private String _bndlEqId;

    public String getBndlEqId() {
        return _bndlEqId;
    }

    protected void setBndlEqId(final String inBndlEqId) {
        _bndlEqId = inBndlEqId;
    }

    private UnitEquipDamages _bndlDmg;

    public UnitEquipDamages getBndlDmg() {
        return _bndlDmg;
    }

    protected void setBndlDmg(final UnitEquipDamages inBndlDmg) {
        _bndlDmg = inBndlDmg;
    }

    private RoadInspection _bndlRoadInspection;

    /**
     * @return RoadInspection
     */
    public RoadInspection getBndlRoadInspection() {
        return _bndlRoadInspection;
    }

    /**
     * Sets the road inspection this bundle belongs to
     *
     * @param inRoadInspection
     */
    protected void setBndlRoadInspection(final RoadInspection inRoadInspection) {
        _bndlRoadInspection = inRoadInspection;
    }
}
