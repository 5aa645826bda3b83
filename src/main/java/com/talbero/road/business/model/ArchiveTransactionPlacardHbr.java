/*
 * Holds the three persistent fields of an archived placard plus its own key, and bases both
 * equality and hashing on that key. The original-key, text and archive-date setters are public,
 * and ArchiveTransactionPlacard calls them to fill the row.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of an archived placard of an archived truck transaction: the key of the original
 * transaction, the placard's text and the time it was archived.
 */
public abstract class ArchiveTransactionPlacardHbr extends HibernatingEntity implements Serializable {

    /**
     * The archive row's own key; getPrimaryKey, equals and hashCode read only this field.
     */
    private Long arTranplacardGkey;
    /**
     * The primary key of the truck transaction the placard was recorded on.
     */
    private Long arTranplacardTranOriginalGkey;
    private String arTranplacardPlacardText;
    /**
     * Set by ArchiveTransactionPlacard.onArchive to the time of that call.
     */
    private Date arTranplacardArchiveDate;

    public Serializable getPrimaryKey() {
        return getArTranplacardGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        Object key = getArTranplacardGkey();
        if (key == null || !(inOther instanceof ArchiveTransactionPlacardHbr)) {
            return false;
        }
        return key.equals(((ArchiveTransactionPlacardHbr) inOther).getArTranplacardGkey());
    }

    public int hashCode() {
        Object key = getArTranplacardGkey();
        // Identity hash until the key is set, then the key's hash, so an unsaved instance should
        // not sit in a hash set across its save.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getArTranplacardGkey() {
        return arTranplacardGkey;
    }

    /**
     * Protected, unlike the other setters, so only subclasses and classes in this package can
     * assign the key.
     */
    protected void setArTranplacardGkey(Long inArTranplacardGkey) {
        arTranplacardGkey = inArTranplacardGkey;
    }

    public Long getArTranplacardTranOriginalGkey() {
        return arTranplacardTranOriginalGkey;
    }

    public void setArTranplacardTranOriginalGkey(Long inArTranplacardTranOriginalGkey) {
        arTranplacardTranOriginalGkey = inArTranplacardTranOriginalGkey;
    }

    public String getArTranplacardPlacardText() {
        return arTranplacardPlacardText;
    }

    public void setArTranplacardPlacardText(String inArTranplacardPlacardText) {
        arTranplacardPlacardText = inArTranplacardPlacardText;
    }

    public Date getArTranplacardArchiveDate() {
        return arTranplacardArchiveDate;
    }

    public void setArTranplacardArchiveDate(Date inArTranplacardArchiveDate) {
        arTranplacardArchiveDate = inArTranplacardArchiveDate;
    }
}
