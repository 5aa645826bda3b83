/*
 * Wraps a single GateLanesWSType array as one serializable value. The constructor and setter keep
 * the given reference, and the getter returns that same reference. The wrapper's equality and hash
 * therefore follow the array's current contents and each lane's own equals and hashCode. Both
 * methods are synchronized on this instance and track an in-progress call with per-instance
 * markers.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable list wrapper for the gate lanes of a callup service response. The array may be
 * null, and its slots may be null. Equality compares the lanes in order.
 */
public class ArrayOfGateLanesWSType  implements Serializable {
    private GateLanesWSType[] gateLanes;

    public ArrayOfGateLanesWSType() {
    }

    public ArrayOfGateLanesWSType(
           GateLanesWSType[] gateLanes) {
           // Keeps the reference as given, so the caller and this wrapper share one array.
           this.gateLanes = gateLanes;
    }


    /**
     * Gets the gateLanes value for this ArrayOfGateLanesWSType.
     * 
     * @return gateLanes
     */
    public GateLanesWSType[] getGateLanes() {
        return gateLanes;
    }


    /**
     * Sets the gateLanes value for this ArrayOfGateLanesWSType.
     * 
     * @param gateLanes
     */
    public void setGateLanes(GateLanesWSType[] gateLanes) {
        this.gateLanes = gateLanes;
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
        if (!(obj instanceof ArrayOfGateLanesWSType)) return false;
        ArrayOfGateLanesWSType other = (ArrayOfGateLanesWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Setting the marker before comparing elements means any equals call that reaches back
        // into this wrapper meanwhile is caught by the guard above.
        __equalsCalc = obj;
        boolean _equals;
        // Arrays of different length are never equal. Lanes {l1, l2} equal {l1, l2} only when
        // l1.equals(l1) and l2.equals(l2) both hold.
        _equals = true && 
            ((this.gateLanes==null && other.getGateLanes()==null) || 
             (this.gateLanes!=null &&
              java.util.Arrays.equals(this.gateLanes, other.getGateLanes())));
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
        if (getGateLanes() != null) {
            // With lane hashes 2 and 8 the result is 1 + 2 + 8 = 11; null slots add nothing.
            for (int i = 0; i < getGateLanes().length; i++) {
                if (getGateLanes()[i] != null) {
                    _hashCode += getGateLanes()[i].hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
