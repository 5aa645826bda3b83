/*
 * Carries the input of a truck transaction submission: its ids, the ctr, eqo and chs details, the
 * placement on the truck, the trucking company and free-text notes. Values travel as strings,
 * except tranId and eqoItemKey, which are boxed Longs so that an absent value can be null. The
 * bean is filled by the eleven-argument constructor or by setters. equals compares all eleven
 * fields in declaration order and hashCode sums their hashes onto 1. Nothing here checks formats
 * or ranges, and markers on each instance guard both methods against recursion.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable truck transaction carried by a submit transaction request. Every field may be
 * null. A null or zero tranId asks for a new transaction.
 */
public class TruckTransactionRequestWSType  implements Serializable {
    /**
     * Boxed so that null can mean absent; compare it with equals, not ==, since two Long objects
     * with the same value need not be the same object.
     */
    private Long tranId;

    private String ctrNbr;

    private String ctrTypeId;

    private String lineId;

    private String eqoNbr;

    /**
     * Boxed like tranId, so null and 0L are distinct values here.
     */
    private Long eqoItemKey;

    private String chsNbr;

    /* The position on the truck as numeric text. */
    private String ctrPositionOnTruck;

    /* The key of a door direction. */
    private String ctrDoorDirection;

    /**
     * Stored as an id string; no lookup or check against known companies happens here.
     */
    private String truckingCompanyId;

    /**
     * Free text compared exactly by equals, so a trailing space makes two otherwise equal requests
     * differ.
     */
    private String tranNotes;

    /**
     * Every field starts null, so a request built this way has a null tranId until one is set.
     */
    public TruckTransactionRequestWSType() {
    }

    /**
     * Parameters follow field declaration order; many neighbours share the String type, so mixing
     * up, say, ctrNbr and ctrTypeId still compiles.
     */
    public TruckTransactionRequestWSType(
           Long tranId,
           String ctrNbr,
           String ctrTypeId,
           String lineId,
           String eqoNbr,
           Long eqoItemKey,
           String chsNbr,
           String ctrPositionOnTruck,
           String ctrDoorDirection,
           String truckingCompanyId,
           String tranNotes) {
           // A 0L passed here is kept as 0, not turned into null, so equals and hashCode see it as
           // a set value.
           this.tranId = tranId;
           this.ctrNbr = ctrNbr;
           this.ctrTypeId = ctrTypeId;
           this.lineId = lineId;
           this.eqoNbr = eqoNbr;
           this.eqoItemKey = eqoItemKey;
           this.chsNbr = chsNbr;
           this.ctrPositionOnTruck = ctrPositionOnTruck;
           this.ctrDoorDirection = ctrDoorDirection;
           this.truckingCompanyId = truckingCompanyId;
           this.tranNotes = tranNotes;
    }


    /**
     * Gets the tranId value for this TruckTransactionRequestWSType.
     * 
     * @return tranId
     */
    public Long getTranId() {
        // Returns the box itself; unboxing a null result into a long throws NullPointerException.
        return tranId;
    }


    /**
     * Sets the tranId value for this TruckTransactionRequestWSType.
     * 
     * @param tranId
     */
    public void setTranId(Long tranId) {
        // Accepts null to clear the id; there is no range check, so negative values are stored as
        // given.
        this.tranId = tranId;
    }

    /**
     * Gets the ctrNbr value for this TruckTransactionRequestWSType.
     * 
     * @return ctrNbr
     */
    public String getCtrNbr() {
        return ctrNbr;
    }


    /**
     * Sets the ctrNbr value for this TruckTransactionRequestWSType.
     * 
     * @param ctrNbr
     */
    public void setCtrNbr(String ctrNbr) {
        this.ctrNbr = ctrNbr;
    }

    /**
     * Gets the ctrTypeId value for this TruckTransactionRequestWSType.
     * 
     * @return ctrTypeId
     */
    public String getCtrTypeId() {
        return ctrTypeId;
    }


    /**
     * Sets the ctrTypeId value for this TruckTransactionRequestWSType.
     * 
     * @param ctrTypeId
     */
    public void setCtrTypeId(String ctrTypeId) {
        this.ctrTypeId = ctrTypeId;
    }

    /**
     * Gets the lineId value for this TruckTransactionRequestWSType.
     * 
     * @return lineId
     */
    public String getLineId() {
        return lineId;
    }


    /**
     * Sets the lineId value for this TruckTransactionRequestWSType.
     * 
     * @param lineId
     */
    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    /**
     * Gets the eqoNbr value for this TruckTransactionRequestWSType.
     * 
     * @return eqoNbr
     */
    public String getEqoNbr() {
        return eqoNbr;
    }


    /**
     * Sets the eqoNbr value for this TruckTransactionRequestWSType.
     * 
     * @param eqoNbr
     */
    public void setEqoNbr(String eqoNbr) {
        this.eqoNbr = eqoNbr;
    }

    /**
     * Gets the eqoItemKey value for this TruckTransactionRequestWSType.
     * 
     * @return eqoItemKey
     */
    public Long getEqoItemKey() {
        return eqoItemKey;
    }


    /**
     * Sets the eqoItemKey value for this TruckTransactionRequestWSType.
     * 
     * @param eqoItemKey
     */
    public void setEqoItemKey(Long eqoItemKey) {
        // No link to eqoNbr is enforced here; either may be set without the other.
        this.eqoItemKey = eqoItemKey;
    }

    /**
     * Gets the chsNbr value for this TruckTransactionRequestWSType.
     * 
     * @return chsNbr
     */
    public String getChsNbr() {
        return chsNbr;
    }


    /**
     * Sets the chsNbr value for this TruckTransactionRequestWSType.
     * 
     * @param chsNbr
     */
    public void setChsNbr(String chsNbr) {
        this.chsNbr = chsNbr;
    }

    /**
     * Gets the ctrPositionOnTruck value for this TruckTransactionRequestWSType.
     * 
     * @return ctrPositionOnTruck
     */
    public String getCtrPositionOnTruck() {
        return ctrPositionOnTruck;
    }


    /**
     * Sets the ctrPositionOnTruck value for this TruckTransactionRequestWSType.
     * 
     * @param ctrPositionOnTruck
     */
    public void setCtrPositionOnTruck(String ctrPositionOnTruck) {
        // Takes the numeric text unparsed, so "01" and "1" stay different values to equals.
        this.ctrPositionOnTruck = ctrPositionOnTruck;
    }

    /**
     * Gets the ctrDoorDirection value for this TruckTransactionRequestWSType.
     * 
     * @return ctrDoorDirection
     */
    public String getCtrDoorDirection() {
        return ctrDoorDirection;
    }


    /**
     * Sets the ctrDoorDirection value for this TruckTransactionRequestWSType.
     * 
     * @param ctrDoorDirection
     */
    public void setCtrDoorDirection(String ctrDoorDirection) {
        this.ctrDoorDirection = ctrDoorDirection;
    }

    /**
     * Gets the truckingCompanyId value for this TruckTransactionRequestWSType.
     * 
     * @return truckingCompanyId
     */
    public String getTruckingCompanyId() {
        return truckingCompanyId;
    }


    /**
     * Sets the truckingCompanyId value for this TruckTransactionRequestWSType.
     * 
     * @param truckingCompanyId
     */
    public void setTruckingCompanyId(String truckingCompanyId) {
        this.truckingCompanyId = truckingCompanyId;
    }

    /**
     * Gets the tranNotes value for this TruckTransactionRequestWSType.
     * 
     * @return tranNotes
     */
    public String getTranNotes() {
        return tranNotes;
    }


    /**
     * Sets the tranNotes value for this TruckTransactionRequestWSType.
     * 
     * @param tranNotes
     */
    public void setTranNotes(String tranNotes) {
        this.tranNotes = tranNotes;
    }

    /**
     * Holds the object currently being compared, and only while equals is running.
     */
    private Object __equalsCalc = null;
    /**
     * Synchronized because of the shared marker. Each field matches when it is null on both sides
     * or equal by its own equals.
     */
    public synchronized boolean equals(Object obj) {
        // Anything that is not a TruckTransactionRequestWSType, null included, fails here, so a
        // response object with matching fields never equals a request.
        if (!(obj instanceof TruckTransactionRequestWSType)) return false;
        TruckTransactionRequestWSType other = (TruckTransactionRequestWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Recorded before the eleven field checks so that a nested equals reaching this object
        // again sees the marker.
        __equalsCalc = obj;
        boolean _equals;
        // Fields are checked in declaration order and the chain stops at the first mismatch; for
        // two requests with different tranIds nothing after tranId is compared.
        _equals = true && 
            ((this.tranId==null && other.getTranId()==null) || 
             (this.tranId!=null &&
              this.tranId.equals(other.getTranId()))) &&
            ((this.ctrNbr==null && other.getCtrNbr()==null) || 
             (this.ctrNbr!=null &&
              this.ctrNbr.equals(other.getCtrNbr()))) &&
            ((this.ctrTypeId==null && other.getCtrTypeId()==null) || 
             (this.ctrTypeId!=null &&
              this.ctrTypeId.equals(other.getCtrTypeId()))) &&
            ((this.lineId==null && other.getLineId()==null) || 
             (this.lineId!=null &&
              this.lineId.equals(other.getLineId()))) &&
            ((this.eqoNbr==null && other.getEqoNbr()==null) || 
             (this.eqoNbr!=null &&
              this.eqoNbr.equals(other.getEqoNbr()))) &&
            ((this.eqoItemKey==null && other.getEqoItemKey()==null) || 
             (this.eqoItemKey!=null &&
              this.eqoItemKey.equals(other.getEqoItemKey()))) &&
            ((this.chsNbr==null && other.getChsNbr()==null) || 
             (this.chsNbr!=null &&
              this.chsNbr.equals(other.getChsNbr()))) &&
            ((this.ctrPositionOnTruck==null && other.getCtrPositionOnTruck()==null) || 
             (this.ctrPositionOnTruck!=null &&
              this.ctrPositionOnTruck.equals(other.getCtrPositionOnTruck()))) &&
            ((this.ctrDoorDirection==null && other.getCtrDoorDirection()==null) || 
             (this.ctrDoorDirection!=null &&
              this.ctrDoorDirection.equals(other.getCtrDoorDirection()))) &&
            ((this.truckingCompanyId==null && other.getTruckingCompanyId()==null) || 
             (this.truckingCompanyId!=null &&
              this.truckingCompanyId.equals(other.getTruckingCompanyId()))) &&
            ((this.tranNotes==null && other.getTranNotes()==null) || 
             (this.tranNotes!=null &&
              this.tranNotes.equals(other.getTranNotes())));
        // Cleared only after all checks, so the next top-level comparison starts unguarded.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running. A re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    /**
     * Shares this object's lock with equals, so the two cannot run on the same request at once.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field. Sums wrap on int overflow.
        int _hashCode = 1;
        // Example: tranId 5L hashes to 5 (a Long's hash is its value xor its upper 32 bits) and
        // ctrNbr "A" to 65; with every other field null the result is 1 + 5 + 65 = 71.
        if (getTranId() != null) {
            _hashCode += getTranId().hashCode();
        }
        if (getCtrNbr() != null) {
            _hashCode += getCtrNbr().hashCode();
        }
        if (getCtrTypeId() != null) {
            _hashCode += getCtrTypeId().hashCode();
        }
        if (getLineId() != null) {
            _hashCode += getLineId().hashCode();
        }
        if (getEqoNbr() != null) {
            _hashCode += getEqoNbr().hashCode();
        }
        // A null key adds nothing and a 0L key adds 0, so two requests that differ only there hash
        // alike while equals separates them.
        if (getEqoItemKey() != null) {
            _hashCode += getEqoItemKey().hashCode();
        }
        if (getChsNbr() != null) {
            _hashCode += getChsNbr().hashCode();
        }
        // The position is hashed as a string, so "1" adds 49, not 1.
        if (getCtrPositionOnTruck() != null) {
            _hashCode += getCtrPositionOnTruck().hashCode();
        }
        if (getCtrDoorDirection() != null) {
            _hashCode += getCtrDoorDirection().hashCode();
        }
        if (getTruckingCompanyId() != null) {
            _hashCode += getTruckingCompanyId().hashCode();
        }
        // String caches its hash, so repeated hashCode calls over the same notes are cheap after
        // the first.
        if (getTranNotes() != null) {
            _hashCode += getTranNotes().hashCode();
        }
        // Cleared after the last field so that the next call computes the hash afresh instead of
        // returning 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
