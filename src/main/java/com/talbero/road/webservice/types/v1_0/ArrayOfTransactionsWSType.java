/*
 * Wraps a single TruckTransactionResponseWSType array as one serializable value. The constructor
 * and setter keep the reference passed in, and the getter returns that same reference. Later
 * changes to the array therefore show in the wrapper's equals and hashCode. Both methods are
 * synchronized on this instance and use per-instance markers set only while they run, so a nested
 * call back into the same wrapper returns early.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable list wrapper for the truck transactions read for a truck visit. The array may be
 * null, and its slots may be null. Equality compares the transactions in order.
 */
public class ArrayOfTransactionsWSType  implements Serializable {
    private TruckTransactionResponseWSType[] transactionResponse;

    public ArrayOfTransactionsWSType() {
    }

    public ArrayOfTransactionsWSType(
           TruckTransactionResponseWSType[] transactionResponse) {
           this.transactionResponse = transactionResponse;
    }


    /**
     * Gets the transactionResponse value for this ArrayOfTransactionsWSType.
     * 
     * @return transactionResponse
     */
    public TruckTransactionResponseWSType[] getTransactionResponse() {
        // Returns the stored array itself; edits through it change this wrapper.
        return transactionResponse;
    }


    /**
     * Sets the transactionResponse value for this ArrayOfTransactionsWSType.
     * 
     * @param transactionResponse
     */
    public void setTransactionResponse(TruckTransactionResponseWSType[] transactionResponse) {
        // Replaces the reference only, and null is accepted.
        this.transactionResponse = transactionResponse;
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
        if (!(obj instanceof ArrayOfTransactionsWSType)) return false;
        ArrayOfTransactionsWSType other = (ArrayOfTransactionsWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // With both arrays null the result is true. If this array is null and the other is set,
        // the result is false. Otherwise java.util.Arrays.equals requires equal length and equal
        // transactions at each index, so {t1, t2} does not equal {t2, t1}.
        _equals = true && 
            ((this.transactionResponse==null && other.getTransactionResponse()==null) || 
             (this.transactionResponse!=null &&
              java.util.Arrays.equals(this.transactionResponse, other.getTransactionResponse())));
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
        if (getTransactionResponse() != null) {
            // Transactions hashing to 10 and 20 give 1 + 10 + 20 = 31. {t1, t2} and {t2, t1} share
            // that hash though they are not equal, and a null or empty array gives 1.
            for (int i = 0; i < getTransactionResponse().length; i++) {
                if (getTransactionResponse()[i] != null) {
                    _hashCode += getTransactionResponse()[i].hashCode();
                }
            }
        }
        // Clearing the flag lets the next call compute the hash again instead of returning 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
