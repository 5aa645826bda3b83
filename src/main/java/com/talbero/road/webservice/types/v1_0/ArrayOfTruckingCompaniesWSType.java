/*
 * Wraps a single TruckingCompaniesWSType array as one serializable value. The constructor and
 * setter keep the given reference, and the getter returns that same reference, so the caller and
 * the wrapper share one array. equals and hashCode delegate to each company's own methods element
 * by element. Both are synchronized on this instance, with per-instance markers that are set only
 * while they run.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable list wrapper for the trucking companies of a trucking company list. The array may
 * be null, and its slots may be null. Equality compares the companies in order.
 */
public class ArrayOfTruckingCompaniesWSType  implements Serializable {
    private TruckingCompaniesWSType[] truckingCompaniesWSType;

    public ArrayOfTruckingCompaniesWSType() {
    }

    public ArrayOfTruckingCompaniesWSType(
           TruckingCompaniesWSType[] truckingCompaniesWSType) {
           // Stores the caller's array reference as is; a null array is allowed.
           this.truckingCompaniesWSType = truckingCompaniesWSType;
    }


    /**
     * Gets the truckingCompaniesWSType value for this ArrayOfTruckingCompaniesWSType.
     * 
     * @return truckingCompaniesWSType
     */
    public TruckingCompaniesWSType[] getTruckingCompaniesWSType() {
        return truckingCompaniesWSType;
    }


    /**
     * Sets the truckingCompaniesWSType value for this ArrayOfTruckingCompaniesWSType.
     * 
     * @param truckingCompaniesWSType
     */
    public void setTruckingCompaniesWSType(TruckingCompaniesWSType[] truckingCompaniesWSType) {
        this.truckingCompaniesWSType = truckingCompaniesWSType;
    }

    /**
     * Holds the object currently being compared, and only while equals is running.
     */
    private Object __equalsCalc = null;
    /**
     * Synchronized because of the shared marker. Arrays match when both are null, or when they
     * have the same length and equal elements in the same order (null slots match only null).
     */
    public synchronized boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false here. Instances of
        // subclasses also pass this test.
        if (!(obj instanceof ArrayOfTruckingCompaniesWSType)) return false;
        ArrayOfTruckingCompaniesWSType other = (ArrayOfTruckingCompaniesWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Both null gives true, and a null array on this side against a set one gives false.
        // Otherwise the companies must match one for one in the same positions, so {c1, c2} equals
        // only an array of two whose items equal c1 and c2 in that order.
        _equals = true && 
            ((this.truckingCompaniesWSType==null && other.getTruckingCompaniesWSType()==null) || 
             (this.truckingCompaniesWSType!=null &&
              java.util.Arrays.equals(this.truckingCompaniesWSType, other.getTruckingCompaniesWSType())));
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
        // The hash is 1 plus the hash of each non-null field; an array adds the hashes of its
        // non-null elements, so equal arrays give equal hashes. Sums wrap on int overflow.
        int _hashCode = 1;
        if (getTruckingCompaniesWSType() != null) {
            // Companies hashing to 4, null and 11 give 1 + 4 + 11 = 16. A null array and an empty
            // array both give 1.
            for (int i = 0; i < getTruckingCompaniesWSType().length; i++) {
                if (getTruckingCompaniesWSType()[i] != null) {
                    _hashCode += getTruckingCompaniesWSType()[i].hashCode();
                }
            }
        }
        // Resetting the flag lets later calls compute the hash again rather than return 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
