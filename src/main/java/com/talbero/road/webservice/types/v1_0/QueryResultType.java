/*
 * Wraps a single query result string so it can travel inside a common response, with equality and
 * hashing based on that string alone.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable query result carried in a common response. The result is the query's output as
 * text and may be null.
 */
public class QueryResultType  implements Serializable {
    private String result;

    /**
     * The result stays null until set; two instances left empty are equal and both hash to 1.
     */
    public QueryResultType() {
    }

    public QueryResultType(
           String result) {
           this.result = result;
    }


    /**
     * Gets the result value for this QueryResultType.
     * 
     * @return result
     */
    public String getResult() {
        return result;
    }


    /**
     * Sets the result value for this QueryResultType.
     * 
     * @param result
     */
    public void setResult(String result) {
        this.result = result;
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
        // A null argument fails the instanceof test, so null yields false before the marker is
        // reached.
        if (!(obj instanceof QueryResultType)) return false;
        QueryResultType other = (QueryResultType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Matching uses String.equals, so results that differ only in case or whitespace are
        // unequal.
        _equals = true && 
            ((this.result==null && other.getResult()==null) || 
             (this.result!=null &&
              this.result.equals(other.getResult())));
        __equalsCalc = null;
        // The outcome is returned only after the marker is cleared, so the object is ready for the
        // next comparison.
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
        // Example: result "b" (hash 98) gives 1 + 98 = 99.
        if (getResult() != null) {
            _hashCode += getResult().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
