/*
 * Holds the reply to a truck-visit creation request as a serializable bean: a shared ResponseType,
 * a numeric visit id, an existence flag and three text fields. The constructor and setters store
 * values without checks, so any reference field may be null. equals and hashCode cover every
 * field, and each uses an instance flag to cut off re-entrant calls on the same object.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

public class CreateTruckVisitResponseWSType  implements Serializable {
    private ResponseType commonResponse;

    /**
     * Primitive long, so it is 0 after the no-argument constructor, and equals compares it by
     * value with == rather than through a null check.
     */
    private long truckVisitId;

    /**
     * Boxed Boolean with three states, true, false and null when unset; unboxing it into a boolean
     * throws NullPointerException on null.
     */
    private Boolean isTruckVisitExists;

    private String driverName;

    private String batNbr;

    private String truckTraeWeight;

    public CreateTruckVisitResponseWSType() {
    }

    public CreateTruckVisitResponseWSType(
           ResponseType commonResponse,
           long truckVisitId,
           Boolean isTruckVisitExists,
           String driverName,
           String batNbr,
           String truckTraeWeight) {
           this.commonResponse = commonResponse;
           this.truckVisitId = truckVisitId;
           this.isTruckVisitExists = isTruckVisitExists;
           this.driverName = driverName;
           this.batNbr = batNbr;
           this.truckTraeWeight = truckTraeWeight;
    }


    /**
     * Gets the commonResponse value for this CreateTruckVisitResponseWSType.
     * 
     * @return commonResponse
     */
    public ResponseType getCommonResponse() {
        return commonResponse;
    }


    /**
     * Sets the commonResponse value for this CreateTruckVisitResponseWSType.
     * 
     * @param commonResponse
     */
    public void setCommonResponse(ResponseType commonResponse) {
        this.commonResponse = commonResponse;
    }


    /**
     * Gets the truckVisitId value for this CreateTruckVisitResponseWSType.
     * 
     * @return truckVisitId
     */
    public long getTruckVisitId() {
        return truckVisitId;
    }


    /**
     * Sets the truckVisitId value for this CreateTruckVisitResponseWSType.
     * 
     * @param truckVisitId
     */
    public void setTruckVisitId(long truckVisitId) {
        this.truckVisitId = truckVisitId;
    }


    /**
     * Gets the isTruckVisitExists value for this CreateTruckVisitResponseWSType.
     * 
     * @return isTruckVisitExists
     */
    public Boolean getIsTruckVisitExists() {
        return isTruckVisitExists;
    }


    /**
     * Sets the isTruckVisitExists value for this CreateTruckVisitResponseWSType.
     * 
     * @param isTruckVisitExists
     */
    public void setIsTruckVisitExists(Boolean isTruckVisitExists) {
        this.isTruckVisitExists = isTruckVisitExists;
    }


    /**
     * Gets the driverName value for this CreateTruckVisitResponseWSType.
     * 
     * @return driverName
     */
    public String getDriverName() {
        return driverName;
    }


    /**
     * Sets the driverName value for this CreateTruckVisitResponseWSType.
     * 
     * @param driverName
     */
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }


    /**
     * Gets the batNbr value for this CreateTruckVisitResponseWSType.
     * 
     * @return batNbr
     */
    public String getBatNbr() {
        return batNbr;
    }


    /**
     * Sets the batNbr value for this CreateTruckVisitResponseWSType.
     * 
     * @param batNbr
     */
    public void setBatNbr(String batNbr) {
        this.batNbr = batNbr;
    }


    /**
     * Gets the truckTraeWeight value for this CreateTruckVisitResponseWSType.
     * 
     * @return truckTraeWeight
     */
    public String getTruckTraeWeight() {
        return truckTraeWeight;
    }


    /**
     * Sets the truckTraeWeight value for this CreateTruckVisitResponseWSType.
     * 
     * @param truckTraeWeight
     */
    public void setTruckTraeWeight(String truckTraeWeight) {
        this.truckTraeWeight = truckTraeWeight;
    }

    /**
     * Holds the object being compared while equals runs on this instance; null means no comparison
     * is in progress.
     */
    private Object __equalsCalc = null;
    /**
     * Locks only this instance; the other object's fields are read through its getters without
     * taking its lock.
     */
    public synchronized boolean equals(Object obj) {
        // A null argument fails this instanceof test, so null yields false here; a subclass
        // instance can pass.
        if (!(obj instanceof CreateTruckVisitResponseWSType)) return false;
        CreateTruckVisitResponseWSType other = (CreateTruckVisitResponseWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // If this object is already mid-comparison, as when a field's nested equals leads back
        // here, answer by identity with the object first compared instead of recursing again.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each reference field matches when both sides are null or when this side's equals accepts
        // the other's value; && stops at the first mismatch.
        _equals = true && 
            ((this.commonResponse==null && other.getCommonResponse()==null) || 
             (this.commonResponse!=null &&
              this.commonResponse.equals(other.getCommonResponse()))) &&
            this.truckVisitId == other.getTruckVisitId() &&
            ((this.isTruckVisitExists==null && other.getIsTruckVisitExists()==null) || 
             (this.isTruckVisitExists!=null &&
              this.isTruckVisitExists.equals(other.getIsTruckVisitExists()))) &&
            ((this.driverName==null && other.getDriverName()==null) || 
             (this.driverName!=null &&
              this.driverName.equals(other.getDriverName()))) &&
            ((this.batNbr==null && other.getBatNbr()==null) || 
             (this.batNbr!=null &&
              this.batNbr.equals(other.getBatNbr()))) &&
            ((this.truckTraeWeight==null && other.getTruckTraeWeight()==null) || 
             (this.truckTraeWeight!=null &&
              this.truckTraeWeight.equals(other.getTruckTraeWeight())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    /**
     * __hashCodeCalc is set while hashing, so a re-entrant call on this instance returns 0 instead
     * of recursing.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds each non-null field's hash, wrapping on int overflow; null fields
        // add nothing, and since addition ignores order, swapping the driverName and batNbr values
        // gives the same hash.
        int _hashCode = 1;
        if (getCommonResponse() != null) {
            _hashCode += getCommonResponse().hashCode();
        }
        // The visit id always contributes Long's hash, (int)(v ^ (v >>> 32)); with id 5 and all
        // other fields null the result is 1 + 5 = 6.
        _hashCode += new Long(getTruckVisitId()).hashCode();
        if (getIsTruckVisitExists() != null) {
            _hashCode += getIsTruckVisitExists().hashCode();
        }
        if (getDriverName() != null) {
            _hashCode += getDriverName().hashCode();
        }
        if (getBatNbr() != null) {
            _hashCode += getBatNbr().hashCode();
        }
        if (getTruckTraeWeight() != null) {
            _hashCode += getTruckTraeWeight().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
