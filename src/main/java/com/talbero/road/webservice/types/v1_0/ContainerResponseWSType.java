/*
 * Pairs the common response of a container lookup with the containers it found, in a bean filled
 * either through the two-argument constructor or through setters. Equality and hashing cover both
 * parts in declaration order and rely on the equals and hashCode of ResponseType and
 * ArrayOfContainersWSType. Markers on each instance guard both methods against loops in the object
 * graph.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable response to a container lookup: the common response plus the containers found.
 * Either part may be null.
 */
public class ContainerResponseWSType  implements Serializable {
    /* This is the common information used in all responses. */
    private ResponseType commonResponse;

    private ArrayOfContainersWSType arrayOfContainers;

    /**
     * Both parts stay null until set; an instance with neither part still compares and hashes
     * without error.
     */
    public ContainerResponseWSType() {
    }

    public ContainerResponseWSType(
           ResponseType commonResponse,
           ArrayOfContainersWSType arrayOfContainers) {
           this.commonResponse = commonResponse;
           // Both references are kept as given, with no copy, so the caller and this object share
           // them from here on.
           this.arrayOfContainers = arrayOfContainers;
    }


    /**
     * Gets the commonResponse value for this ContainerResponseWSType.
     * 
     * @return commonResponse
     */
    public ResponseType getCommonResponse() {
        return commonResponse;
    }


    /**
     * Sets the commonResponse value for this ContainerResponseWSType.
     * 
     * @param commonResponse
     */
    public void setCommonResponse(ResponseType commonResponse) {
        this.commonResponse = commonResponse;
    }

    /**
     * Gets the arrayOfContainers value for this ContainerResponseWSType.
     * 
     * @return arrayOfContainers
     */
    public ArrayOfContainersWSType getArrayOfContainers() {
        return arrayOfContainers;
    }


    /**
     * Sets the arrayOfContainers value for this ContainerResponseWSType.
     * 
     * @param arrayOfContainers
     */
    public void setArrayOfContainers(ArrayOfContainersWSType arrayOfContainers) {
        this.arrayOfContainers = arrayOfContainers;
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
        // instanceof is false for null, so a null argument returns false at this first test; an
        // instance of a subclass passes it.
        if (!(obj instanceof ContainerResponseWSType)) return false;
        ContainerResponseWSType other = (ContainerResponseWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The && chain stops at the first part that differs: if the common responses differ, the
        // containers are never compared.
        _equals = true && 
            ((this.commonResponse==null && other.getCommonResponse()==null) || 
             (this.commonResponse!=null &&
              this.commonResponse.equals(other.getCommonResponse()))) &&
            ((this.arrayOfContainers==null && other.getArrayOfContainers()==null) || 
             (this.arrayOfContainers!=null &&
              this.arrayOfContainers.equals(other.getArrayOfContainers())));
        // Clearing the marker here lets the next top-level call compare against any object again.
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
        if (getCommonResponse() != null) {
            _hashCode += getCommonResponse().hashCode();
        }
        // Example: a common response hashing to 10 and containers hashing to 20 give 1 + 10 + 20 =
        // 31.
        if (getArrayOfContainers() != null) {
            _hashCode += getArrayOfContainers().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
