/*
 * Wraps a single DeliveryOrderItemWSType array as one serializable value. The constructor and
 * setter keep the array reference they are given, and the getter returns that same reference
 * rather than a copy. equals and hashCode are synchronized on this instance and rely on
 * per-instance markers that are set only while a call runs. Equality and hashing look through to
 * each item's own equals and hashCode, so they reflect the items' current state.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable list wrapper for the delivery order items of a delivery order item list. The
 * array may be null, and its slots may be null. Equality compares the items in order.
 */
public class ArrayOfDeliveryOrderItemsWSType  implements Serializable {
    private DeliveryOrderItemWSType[] deliveryOrderItemWSType;

    public ArrayOfDeliveryOrderItemsWSType() {
    }

    public ArrayOfDeliveryOrderItemsWSType(
           DeliveryOrderItemWSType[] deliveryOrderItemWSType) {
           this.deliveryOrderItemWSType = deliveryOrderItemWSType;
    }


    /**
     * Gets the deliveryOrderItemWSType value for this ArrayOfDeliveryOrderItemsWSType.
     * 
     * @return deliveryOrderItemWSType
     */
    public DeliveryOrderItemWSType[] getDeliveryOrderItemWSType() {
        // Returns the stored reference, so writing into the returned array changes this wrapper
        // and its later equals and hashCode results.
        return deliveryOrderItemWSType;
    }


    /**
     * Sets the deliveryOrderItemWSType value for this ArrayOfDeliveryOrderItemsWSType.
     * 
     * @param deliveryOrderItemWSType
     */
    public void setDeliveryOrderItemWSType(DeliveryOrderItemWSType[] deliveryOrderItemWSType) {
        this.deliveryOrderItemWSType = deliveryOrderItemWSType;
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
        if (!(obj instanceof ArrayOfDeliveryOrderItemsWSType)) return false;
        ArrayOfDeliveryOrderItemsWSType other = (ArrayOfDeliveryOrderItemsWSType) obj;
        if (obj == null) return false;
        // Comparing a wrapper with itself returns true here, before the marker is set, so a
        // self-comparison never enters the guarded section.
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Two arrays of three items match only if all three pairs match in order. If the first
        // pair differs, java.util.Arrays.equals stops there, so later items are not compared. A
        // null array on this side against a non-null one on the other gives false.
        _equals = true && 
            ((this.deliveryOrderItemWSType==null && other.getDeliveryOrderItemWSType()==null) || 
             (this.deliveryOrderItemWSType!=null &&
              java.util.Arrays.equals(this.deliveryOrderItemWSType, other.getDeliveryOrderItemWSType())));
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
        if (getDeliveryOrderItemWSType() != null) {
            // With item hashes 5, 9 and null the result is 1 + 5 + 9 = 15. A null array and an
            // empty array both give 1 even though they are not equal, which is allowed because
            // only equal wrappers must share a hash.
            for (int i = 0; i < getDeliveryOrderItemWSType().length; i++) {
                if (getDeliveryOrderItemWSType()[i] != null) {
                    _hashCode += getDeliveryOrderItemWSType()[i].hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
