/*
 * Pairs the common ResponseType with an ArrayOfGateLanesWSType wrapper. The two-argument
 * constructor sets both fields, while the no-argument one leaves them null until the setters run.
 * equals and hashCode combine the two fields and delegate each to that field's own methods.
 * Comparing two responses therefore also runs the gate lane wrapper's synchronized equals and its
 * element-by-element check. Both methods here are synchronized on this instance and guard against
 * re-entry with their own per-instance markers.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable response of the callup service: the common response plus the gate lanes found.
 * Either part may be null.
 */
public class CallupServiceResponseWSType  implements Serializable {
    /* This is the common information used in all responses. */
    private ResponseType commonResponse;

    /**
     * Holds the gate lane wrapper by reference; it may be null.
     */
    private ArrayOfGateLanesWSType arrayOfGateLanes;

    public CallupServiceResponseWSType() {
    }

    public CallupServiceResponseWSType(
           ResponseType commonResponse,
           ArrayOfGateLanesWSType arrayOfGateLanes) {
           this.commonResponse = commonResponse;
           // Both references are stored as given, so the caller still shares the wrapper and its
           // array.
           this.arrayOfGateLanes = arrayOfGateLanes;
    }


    /**
     * Gets the commonResponse value for this CallupServiceResponseWSType.
     * 
     * @return commonResponse
     */
    public ResponseType getCommonResponse() {
        return commonResponse;
    }


    /**
     * Sets the commonResponse value for this CallupServiceResponseWSType.
     * 
     * @param commonResponse
     */
    public void setCommonResponse(ResponseType commonResponse) {
        this.commonResponse = commonResponse;
    }

    /**
     * Gets the arrayOfGateLanes value for this CallupServiceResponseWSType.
     * 
     * @return arrayOfGateLanes
     */
    public ArrayOfGateLanesWSType getArrayOfGateLanes() {
        // Returns the wrapper itself, so a caller that sets gate lanes on it changes this
        // response.
        return arrayOfGateLanes;
    }


    /**
     * Sets the arrayOfGateLanes value for this CallupServiceResponseWSType.
     * 
     * @param arrayOfGateLanes
     */
    public void setArrayOfGateLanes(ArrayOfGateLanesWSType arrayOfGateLanes) {
        this.arrayOfGateLanes = arrayOfGateLanes;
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
        if (!(obj instanceof CallupServiceResponseWSType)) return false;
        CallupServiceResponseWSType other = (CallupServiceResponseWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The two field tests are joined with &&, so a mismatch in commonResponse stops before the
        // gate lanes are compared. With both fields null on both sides the result is true, and a
        // null field here against a set one there gives false.
        _equals = true && 
            ((this.commonResponse==null && other.getCommonResponse()==null) || 
             (this.commonResponse!=null &&
              this.commonResponse.equals(other.getCommonResponse()))) &&
            ((this.arrayOfGateLanes==null && other.getArrayOfGateLanes()==null) || 
             (this.arrayOfGateLanes!=null &&
              this.arrayOfGateLanes.equals(other.getArrayOfGateLanes())));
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
        // With commonResponse hashing to 10 and the gate lane wrapper to 20, the hash is 1 + 10 +
        // 20 = 31. With both fields null it stays 1.
        if (getCommonResponse() != null) {
            _hashCode += getCommonResponse().hashCode();
        }
        if (getArrayOfGateLanes() != null) {
            _hashCode += getArrayOfGateLanes().hashCode();
        }
        // Clearing the flag lets the next call compute the hash instead of returning 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
