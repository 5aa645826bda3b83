/*
 * Wraps a single DeliveryOrdersWSType array as one serializable value. The constructor and setter
 * keep the reference they receive, and the getter returns it unchanged, so later edits to the
 * array are seen here. equals and hashCode delegate element by element to DeliveryOrdersWSType,
 * and are synchronized on this instance with per-instance markers that are active only during a
 * call.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable list wrapper for the delivery orders of a delivery order list. The array may be
 * null, and its slots may be null. Equality compares the orders in order.
 */
public class ArrayOfDeliveryOrdersWSType  implements Serializable {
    private DeliveryOrdersWSType[] deliveryOrdersWSType;

    public ArrayOfDeliveryOrdersWSType() {
    }

    public ArrayOfDeliveryOrdersWSType(
           DeliveryOrdersWSType[] deliveryOrdersWSType) {
           this.deliveryOrdersWSType = deliveryOrdersWSType;
    }


    /**
     * Gets the deliveryOrdersWSType value for this ArrayOfDeliveryOrdersWSType.
     * 
     * @return deliveryOrdersWSType
     */
    public DeliveryOrdersWSType[] getDeliveryOrdersWSType() {
        // Hands out the stored array itself, not a copy.
        return deliveryOrdersWSType;
    }


    /**
     * Sets the deliveryOrdersWSType value for this ArrayOfDeliveryOrdersWSType.
     * 
     * @param deliveryOrdersWSType
     */
    public void setDeliveryOrdersWSType(DeliveryOrdersWSType[] deliveryOrdersWSType) {
        this.deliveryOrdersWSType = deliveryOrdersWSType;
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
        if (!(obj instanceof ArrayOfDeliveryOrdersWSType)) return false;
        ArrayOfDeliveryOrdersWSType other = (ArrayOfDeliveryOrdersWSType) obj;
        if (obj == null) return false;
        // A wrapper compared with itself is accepted before the marker is set.
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Both arrays null gives true; a null array on this side against a set one gives false.
        // Otherwise each position is checked in order, with null slots matching only null, so {d1,
        // null} equals {d1, null} but not {d1, d2}.
        _equals = true && 
            ((this.deliveryOrdersWSType==null && other.getDeliveryOrdersWSType()==null) || 
             (this.deliveryOrdersWSType!=null &&
              java.util.Arrays.equals(this.deliveryOrdersWSType, other.getDeliveryOrdersWSType())));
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
        if (getDeliveryOrdersWSType() != null) {
            // With order hashes 3, 4 and 6 the hash is 1 + 3 + 4 + 6 = 14, and an empty or null
            // array leaves it at 1. Because the elements are summed, reordering them does not
            // change the hash.
            for (int i = 0; i < getDeliveryOrdersWSType().length; i++) {
                if (getDeliveryOrdersWSType()[i] != null) {
                    _hashCode += getDeliveryOrdersWSType()[i].hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
