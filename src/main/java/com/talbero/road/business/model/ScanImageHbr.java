package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Hibernate-mapped base for a scan image; identity rests on scanimgGkey, so two instances are
 * equal only when both carry the same non-null key.
 */
public abstract class ScanImageHbr extends HibernatingEntity implements Serializable {
    private Long scanimgGkey;
    private String scanimgId;
    private String scanimgUrl;
    private String scanimgSetId;
    private String scanimgSubject;
    private Date scanimgCaptured;
    private ScanSet scanimgScanSet;
    public Serializable getPrimaryKey() {
        return getScanimgGkey();
    }
    /**
     * A match on any ScanImageHbr subclass counts, since the check uses instanceof rather than
     * comparing classes.
     */
    public boolean equals(Object aThat) {
        if ( this == aThat ) return true;

        Object myKey = getScanimgGkey();
        // An instance with no key yet is equal only to itself, caught by the identity check above,
        // so unsaved images never merge.
        if (myKey == null ) {
            return false;
        }

        if(!(aThat instanceof ScanImageHbr)) {
            return false;
        }

        ScanImageHbr that = (ScanImageHbr) aThat;
        return myKey.equals(that.getScanimgGkey());
    }

    public int hashCode() {
    	// Without a key the identity hash is used, so the hash changes once a key is assigned; an
    	// instance placed in a hash set before that may not be found there afterwards.
    	Object myKey = getScanimgGkey();
        return myKey == null ? System.identityHashCode(this) : myKey.hashCode();
    }

    /**
     * @return Returns the scanimgCaptured.
     */
    public Date getScanimgCaptured() {
        return scanimgCaptured;
    }
    /**
     * @param pScanimgCaptured The scanimgCaptured to set.
     */
    public void setScanimgCaptured(Date pScanimgCaptured) {
        scanimgCaptured = pScanimgCaptured;
    }
    /**
     * @return Returns the scanimgGkey.
     */
    public Long getScanimgGkey() {
        return scanimgGkey;
    }
    /**
     * @param pScanimgGkey The scanimgGkey to set.
     */
    public void setScanimgGkey(Long pScanimgGkey) {
        scanimgGkey = pScanimgGkey;
    }
    /**
     * @return Returns the scanimgId.
     */
    public String getScanimgId() {
        return scanimgId;
    }
    /**
     * @param pScanimgId The scanimgId to set.
     */
    public void setScanimgId(String pScanimgId) {
        scanimgId = pScanimgId;
    }
    /**
     * @return Returns the scanimgScanSet.
     */
    public ScanSet getScanimgScanSet() {
        return scanimgScanSet;
    }
    /**
     * @param pScanimgScanSet The scanimgScanSet to set.
     */
    public void setScanimgScanSet(ScanSet pScanimgScanSet) {
        scanimgScanSet = pScanimgScanSet;
    }
    /**
     * @return Returns the scanimgSetId.
     */
    public String getScanimgSetId() {
        return scanimgSetId;
    }
    /**
     * @param pScanimgSetId The scanimgSetId to set.
     */
    public void setScanimgSetId(String pScanimgSetId) {
        scanimgSetId = pScanimgSetId;
    }
    /**
     * @return Returns the scanimgSubject.
     */
    public String getScanimgSubject() {
        return scanimgSubject;
    }
    /**
     * @param pScanimgSubject The scanimgSubject to set.
     */
    public void setScanimgSubject(String pScanimgSubject) {
        scanimgSubject = pScanimgSubject;
    }
    /**
     * @return Returns the scanimgUrl.
     */
    public String getScanimgUrl() {
        return scanimgUrl;
    }
    /**
     * @param pScanimgUrl The scanimgUrl to set.
     */
    public void setScanimgUrl(String pScanimgUrl) {
        scanimgUrl = pScanimgUrl;
    }
}
