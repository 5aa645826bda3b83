/*
 * Holds a trucking company's id and name as a bean that Axis can serialize, with value equality
 * over both fields. equals and hashCode each lock the instance and use their own instance marker
 * to stop re-entry, so a cycle that leads back to this object ends instead of recursing. Both
 * treat two null fields as matching, so two objects that are equal always produce the same hash.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable entry naming one trucking company by id and name. Either may be null.
 */
public class TruckingCompaniesWSType  implements Serializable {
    private String truckingCompanyId;

    private String truckingCompanyName;

    /**
     * Leaves both fields null. RoadServiceSoapBindingStub registers this class with Axis's bean
     * deserializer, which builds instances through this constructor and then fills them through
     * the setters.
     */
    public TruckingCompaniesWSType() {
    }

    public TruckingCompaniesWSType(
           String truckingCompanyId,
           String truckingCompanyName) {
           this.truckingCompanyId = truckingCompanyId;
           this.truckingCompanyName = truckingCompanyName;
    }


    /**
     * Gets the truckingCompanyId value for this TruckingCompaniesWSType.
     * 
     * @return truckingCompanyId
     */
    public String getTruckingCompanyId() {
        return truckingCompanyId;
    }


    /**
     * Sets the truckingCompanyId value for this TruckingCompaniesWSType.
     * 
     * @param truckingCompanyId
     */
    public void setTruckingCompanyId(String truckingCompanyId) {
        this.truckingCompanyId = truckingCompanyId;
    }

    /**
     * Gets the truckingCompanyName value for this TruckingCompaniesWSType.
     * 
     * @return truckingCompanyName
     */
    public String getTruckingCompanyName() {
        return truckingCompanyName;
    }


    /**
     * Sets the truckingCompanyName value for this TruckingCompaniesWSType.
     * 
     * @param truckingCompanyName
     */
    public void setTruckingCompanyName(String truckingCompanyName) {
        this.truckingCompanyName = truckingCompanyName;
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
        // A null argument fails the instanceof test, so null returns false here before any field
        // is read.
        if (!(obj instanceof TruckingCompaniesWSType)) return false;
        TruckingCompaniesWSType other = (TruckingCompaniesWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // The marker is set before the field comparisons so that any equals call reached from them
        // sees it. It is cleared afterwards so the next comparison starts fresh.
        __equalsCalc = obj;
        boolean _equals;
        // For example, id "A" against "A" with both names null gives true. Name null against "X"
        // gives false, because only one side is null.
        _equals = true && 
            ((this.truckingCompanyId==null && other.getTruckingCompanyId()==null) || 
             (this.truckingCompanyId!=null &&
              this.truckingCompanyId.equals(other.getTruckingCompanyId()))) &&
            ((this.truckingCompanyName==null && other.getTruckingCompanyName()==null) || 
             (this.truckingCompanyName!=null &&
              this.truckingCompanyName.equals(other.getTruckingCompanyName())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running. A re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field. Sums wrap on int overflow.
        int _hashCode = 1;
        // With id "A" and a null name, the result is 1 + "A".hashCode(), which is 1 + 65 = 66.
        if (getTruckingCompanyId() != null) {
            _hashCode += getTruckingCompanyId().hashCode();
        }
        if (getTruckingCompanyName() != null) {
            _hashCode += getTruckingCompanyName().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
