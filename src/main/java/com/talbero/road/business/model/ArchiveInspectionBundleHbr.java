/*
 * Holds an archived bundle's fields behind plain getters and setters, with identity taken from
 * arBndlGkey alone. getPrimaryKey, equals and hashCode all read that key, so a bundle with no key
 * yet equals only itself and hashes by identity. The bundle links to its archived inspection by
 * reference and to the live inspection only by the stored gkey.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of the archived copy of an inspection bundle. Like the other archive entities, it
 * keeps the bundle's values with the original's gkey and the time it was archived.
 */
public abstract class ArchiveInspectionBundleHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key; its setter is protected, so outside this package only subclasses assign it.
     */
    private Long arBndlGkey;
    private Long arBndlOriginalGkey;
    private Date arBndlArchiveDate;
    private String arBndlEqId;
    /**
     * The archived inspection the bundle belongs to.
     */
    private ArchiveRoadInspection arBndlRoadInspection;
    /**
     * The gkey of the live inspection the original bundle belonged to.
     */
    private Long arBndlOriginalInspGkey;

    /**
     * Returns null until a key is assigned.
     */
    public Serializable getPrimaryKey() {
        return getArBndlGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        // Example: two bundles with gkey 42 are equal whatever their other fields; if this one has
        // gkey 42 and the other none, key.equals(null) gives false.
        Object key = getArBndlGkey();
        if (key == null || !(inOther instanceof ArchiveInspectionBundleHbr)) {
            return false;
        }
        return key.equals(((ArchiveInspectionBundleHbr) inOther).getArBndlGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        Object key = getArBndlGkey();
        // For gkey 42 the hash is 42, since Long hashes a small positive value to itself.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getArBndlGkey() {
        return arBndlGkey;
    }

    protected void setArBndlGkey(Long inArBndlGkey) {
        arBndlGkey = inArBndlGkey;
    }

    public Long getArBndlOriginalGkey() {
        return arBndlOriginalGkey;
    }

    public void setArBndlOriginalGkey(Long inArBndlOriginalGkey) {
        arBndlOriginalGkey = inArBndlOriginalGkey;
    }

    public Date getArBndlArchiveDate() {
        return arBndlArchiveDate;
    }

    public void setArBndlArchiveDate(Date inArBndlArchiveDate) {
        arBndlArchiveDate = inArBndlArchiveDate;
    }

    public String getArBndlEqId() {
        return arBndlEqId;
    }

    public void setArBndlEqId(String inArBndlEqId) {
        arBndlEqId = inArBndlEqId;
    }

    public ArchiveRoadInspection getArBndlRoadInspection() {
        return arBndlRoadInspection;
    }

    public void setArBndlRoadInspection(ArchiveRoadInspection inArBndlRoadInspection) {
        arBndlRoadInspection = inArBndlRoadInspection;
    }

    public Long getArBndlOriginalInspGkey() {
        return arBndlOriginalInspGkey;
    }

    /**
     * Unlike setArBndlOriginalGkey, this setter is protected, so outside this package only
     * subclasses can set the live inspection's gkey.
     */
    protected void setArBndlOriginalInspGkey(Long inArBndlOriginalInspGkey) {
        arBndlOriginalInspGkey = inArBndlOriginalInspGkey;
    }

}
