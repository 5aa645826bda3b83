/*
 * Wraps a single ContainerWSType array so it can travel as one serializable value. The constructor
 * and setContainers keep the caller's array reference itself, and getContainers hands back that
 * same reference. Changes made to the array after handing it over therefore show in this wrapper
 * and in its equals and hashCode. Both of those methods are synchronized on this instance, and
 * each sets its own per-instance marker at the start of a call and clears it before the normal
 * return.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable list wrapper for the containers of a container response. The array may be null,
 * and its slots may be null. Two wrappers are equal when their arrays hold equal containers in
 * the same order.
 */
public class ArrayOfContainersWSType  implements Serializable {
    private ContainerWSType[] containers;

    public ArrayOfContainersWSType() {
    }

    public ArrayOfContainersWSType(
           ContainerWSType[] containers) {
           // Stores the reference as given; a null array later compares equal only to another
           // wrapper whose array is also null.
           this.containers = containers;
    }


    /**
     * Gets the containers value for this ArrayOfContainersWSType.
     * 
     * @return containers
     */
    public ContainerWSType[] getContainers() {
        return containers;
    }


    /**
     * Sets the containers value for this ArrayOfContainersWSType.
     * 
     * @param containers
     */
    public void setContainers(ContainerWSType[] containers) {
        this.containers = containers;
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
        if (!(obj instanceof ArrayOfContainersWSType)) return false;
        ArrayOfContainersWSType other = (ArrayOfContainersWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // For {a, b} against {a, b2} the result is a.equals(a) && b.equals(b2). An empty array
        // equals another empty array, and a non-null array against a null one gives false.
        _equals = true && 
            ((this.containers==null && other.getContainers()==null) || 
             (this.containers!=null &&
              java.util.Arrays.equals(this.containers, other.getContainers())));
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
        if (getContainers() != null) {
            // For elements with hashes 7, null and 12 the result is 1 + 7 + 12 = 20, and a null or
            // empty array gives 1. The sum ignores order, so {x, y} and {y, x} hash alike though
            // they are not equal.
            for (int i = 0; i < getContainers().length; i++) {
                if (getContainers()[i] != null) {
                    _hashCode += getContainers()[i].hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
