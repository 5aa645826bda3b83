/*
 * Returns the outcome of submitting a truck transaction: the common response together with the
 * resulting transaction record. Equality compares the common response first and then the
 * transaction record, each through its own equals, and the hash adds both hashes to 1. Markers on
 * each instance cut short any comparison or hash that loops back to the same object.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable response to a submitted truck transaction: the common response plus the
 * transaction as stored. Either part may be null.
 */
public class SubmitTransactionResponseWSType  implements Serializable {
    /* This is the common information used in all responses. */
    private ResponseType commonResponse;

    /**
     * Typed as the response form of a truck transaction rather than TruckTransactionRequestWSType,
     * so a request object cannot be placed here.
     */
    private TruckTransactionResponseWSType truckTransactionWSType;

    /**
     * Both parts stay null until set, so readers must handle a missing common response and a
     * missing transaction.
     */
    public SubmitTransactionResponseWSType() {
    }

    public SubmitTransactionResponseWSType(
           ResponseType commonResponse,
           TruckTransactionResponseWSType truckTransactionWSType) {
           this.commonResponse = commonResponse;
           this.truckTransactionWSType = truckTransactionWSType;
    }


    /**
     * Gets the commonResponse value for this SubmitTransactionResponseWSType.
     * 
     * @return commonResponse
     */
    public ResponseType getCommonResponse() {
        return commonResponse;
    }


    /**
     * Sets the commonResponse value for this SubmitTransactionResponseWSType.
     * 
     * @param commonResponse
     */
    public void setCommonResponse(ResponseType commonResponse) {
        this.commonResponse = commonResponse;
    }

    /**
     * Gets the truckTransactionWSType value for this SubmitTransactionResponseWSType.
     * 
     * @return truckTransactionWSType
     */
    public TruckTransactionResponseWSType getTruckTransactionWSType() {
        return truckTransactionWSType;
    }


    /**
     * Sets the truckTransactionWSType value for this SubmitTransactionResponseWSType.
     * 
     * @param truckTransactionWSType
     */
    public void setTruckTransactionWSType(TruckTransactionResponseWSType truckTransactionWSType) {
        this.truckTransactionWSType = truckTransactionWSType;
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
        // Compares only against another SubmitTransactionResponseWSType; a bare ResponseType with
        // the same content returns false.
        if (!(obj instanceof SubmitTransactionResponseWSType)) return false;
        SubmitTransactionResponseWSType other = (SubmitTransactionResponseWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The common response is checked first; the transaction's own equals is called only if it
        // matches.
        _equals = true && 
            ((this.commonResponse==null && other.getCommonResponse()==null) || 
             (this.commonResponse!=null &&
              this.commonResponse.equals(other.getCommonResponse()))) &&
            ((this.truckTransactionWSType==null && other.getTruckTransactionWSType()==null) || 
             (this.truckTransactionWSType!=null &&
              this.truckTransactionWSType.equals(other.getTruckTransactionWSType())));
        // The marker is cleared before returning so that later comparisons are not taken for
        // nested ones.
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
        // Set before either nested hash, so any path that leads back to this object during them
        // sees the flag and gets 0.
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field. Sums wrap on int overflow.
        int _hashCode = 1;
        // Example: a common response hashing to 100 and a transaction hashing to -40 give 1 + 100
        // - 40 = 61; a null transaction would give 101.
        if (getCommonResponse() != null) {
            _hashCode += getCommonResponse().hashCode();
        }
        if (getTruckTransactionWSType() != null) {
            _hashCode += getTruckTransactionWSType().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
