/*
 * Holds an archived placard's text, archive time and owning archived inspection behind plain
 * getters and setters, with identity taken from arInspplacardGkey alone.
 * ArchiveRoadInspection.onArchive sets the inspection, text and date but not the key.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of an archived placard of an archived road inspection: the placard's text, kept
 * with the archived inspection and the time it was archived.
 */
public abstract class ArchiveInspectionPlacardHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key, null until assigned; its setter is protected.
     */
    private Long arInspplacardGkey;
    /**
     * The archived inspection the placard was recorded on.
     */
    private ArchiveRoadInspection arInspplacardInspection;
    /**
     * Copied from the placard's getPlacardText during archiving.
     */
    private String arInspplacardPlacardText;
    private Date arInspplacardArchiveDate;

    /**
     * Returns null before the key is assigned.
     */
    public Serializable getPrimaryKey() {
        return getArInspplacardGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        // With no key this instance equals only itself; with key 7, any placard of this class or a
        // subclass whose key is also 7 is equal.
        Object key = getArInspplacardGkey();
        if (key == null || !(inOther instanceof ArchiveInspectionPlacardHbr)) {
            return false;
        }
        return key.equals(((ArchiveInspectionPlacardHbr) inOther).getArInspplacardGkey());
    }

    /**
     * Uses the identity hash while the key is null and the key's hash after, so for key 7 it is 7;
     * an unsaved placard's hash changes when the key is set.
     */
    public int hashCode() {
        Object key = getArInspplacardGkey();
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getArInspplacardGkey() {
        return arInspplacardGkey;
    }

    protected void setArInspplacardGkey(Long inArInspplacardGkey) {
        arInspplacardGkey = inArInspplacardGkey;
    }

    public ArchiveRoadInspection getArInspplacardInspection() {
        return arInspplacardInspection;
    }

    public void setArInspplacardInspection(ArchiveRoadInspection inArInspplacardInspection) {
        arInspplacardInspection = inArInspplacardInspection;
    }

    public String getArInspplacardPlacardText() {
        return arInspplacardPlacardText;
    }

    public void setArInspplacardPlacardText(String inArInspplacardPlacardText) {
        arInspplacardPlacardText = inArInspplacardPlacardText;
    }

    public Date getArInspplacardArchiveDate() {
        return arInspplacardArchiveDate;
    }

    public void setArInspplacardArchiveDate(Date inArInspplacardArchiveDate) {
        arInspplacardArchiveDate = inArInspplacardArchiveDate;
    }
}
