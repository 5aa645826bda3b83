/*
 * Pairs a common response with an array-of-transactions holder in one serializable reply bean, set
 * through the constructor or setters and read through getters. equals compares both parts by their
 * own equals methods, and hashCode sums their hashes onto 1. Each method is synchronized and uses
 * a per-instance flag, so a call that loops back to this object through the nested parts ends
 * instead of recursing.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

public class ReadTruckVisitResponseWSType  implements Serializable {
    private ResponseType commonResponse;

    /**
     * May be null, which equals and hashCode treat as a distinct value matching only another null.
     */
    private ArrayOfTransactionsWSType arrayOfTruckTransactions;

    public ReadTruckVisitResponseWSType() {
    }

    public ReadTruckVisitResponseWSType(
           ResponseType commonResponse,
           ArrayOfTransactionsWSType arrayOfTruckTransactions) {
           this.commonResponse = commonResponse;
           this.arrayOfTruckTransactions = arrayOfTruckTransactions;
    }


    /**
     * Gets the commonResponse value for this ReadTruckVisitResponseWSType.
     * 
     * @return commonResponse
     */
    public ResponseType getCommonResponse() {
        return commonResponse;
    }


    /**
     * Sets the commonResponse value for this ReadTruckVisitResponseWSType.
     * 
     * @param commonResponse
     */
    public void setCommonResponse(ResponseType commonResponse) {
        this.commonResponse = commonResponse;
    }


    /**
     * Gets the arrayOfTruckTransactions value for this ReadTruckVisitResponseWSType.
     * 
     * @return arrayOfTruckTransactions
     */
    public ArrayOfTransactionsWSType getArrayOfTruckTransactions() {
        return arrayOfTruckTransactions;
    }


    /**
     * Sets the arrayOfTruckTransactions value for this ReadTruckVisitResponseWSType.
     * 
     * @param arrayOfTruckTransactions
     */
    public void setArrayOfTruckTransactions(ArrayOfTransactionsWSType arrayOfTruckTransactions) {
        this.arrayOfTruckTransactions = arrayOfTruckTransactions;
    }

    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof ReadTruckVisitResponseWSType)) return false;
        ReadTruckVisitResponseWSType other = (ReadTruckVisitResponseWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Inside a running comparison, a second call returns true only if it targets the same
        // object as the first.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The responses are equal only if both nested objects compare equal, or are both null.
        _equals = true && 
            ((commonResponse==null && other.getCommonResponse()==null) || 
             (commonResponse!=null &&
              commonResponse.equals(other.getCommonResponse()))) &&
            ((arrayOfTruckTransactions==null && other.getArrayOfTruckTransactions()==null) || 
             (arrayOfTruckTransactions!=null &&
              arrayOfTruckTransactions.equals(other.getArrayOfTruckTransactions())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    /**
     * Synchronized on this instance, so another thread waits while the guard flag below is set.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // With both fields null the hash is 1; otherwise the nested hashes are added, wrapping on
        // int overflow.
        int _hashCode = 1;
        if (getCommonResponse() != null) {
            _hashCode += getCommonResponse().hashCode();
        }
        if (getArrayOfTruckTransactions() != null) {
            _hashCode += getArrayOfTruckTransactions().hashCode();
        }
        // Reset so later calls compute the hash again instead of returning 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
