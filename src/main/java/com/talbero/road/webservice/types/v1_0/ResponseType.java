/*
 * Carries the part shared by every reply: a status string, its description, a message collector
 * and an array of query results. The constructor or the setters fill it. equals checks the four
 * fields in declaration order, handing off to MessageCollectorType.equals and to
 * java.util.Arrays.equals for the result array. hashCode sums the field hashes onto 1, walking the
 * result array element by element. Both methods use markers on each instance, so a graph that
 * loops back ends instead of recursing forever.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable common response carried by every road web service reply: a status code ("0"
 * success, "1" info, "2" warning, "3" error), its description, the messages and any query
 * results. Every field may be null.
 */
public class ResponseType  implements Serializable {
    private String status;

    private String statusDescription;

    private MessageCollectorType messageCollector;

    private QueryResultType[] queryResults;

    /**
     * Every field starts null, the status included; nothing here supplies a default status.
     */
    public ResponseType() {
    }

    public ResponseType(
           String status,
           String statusDescription,
           MessageCollectorType messageCollector,
           QueryResultType[] queryResults) {
           this.status = status;
           this.statusDescription = statusDescription;
           this.messageCollector = messageCollector;
           // The query result array is stored as passed, so the caller keeps a live reference to
           // it.
           this.queryResults = queryResults;
    }


    /**
     * Gets the status value for this ResponseType.
     * 
     * @return status
     */
    public String getStatus() {
        return status;
    }


    /**
     * Sets the status value for this ResponseType.
     * 
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Gets the statusDescription value for this ResponseType.
     * 
     * @return statusDescription
     */
    public String getStatusDescription() {
        return statusDescription;
    }


    /**
     * Sets the statusDescription value for this ResponseType.
     * 
     * @param statusDescription
     */
    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    /**
     * Gets the messageCollector value for this ResponseType.
     * 
     * @return messageCollector
     */
    public MessageCollectorType getMessageCollector() {
        return messageCollector;
    }


    /**
     * Sets the messageCollector value for this ResponseType.
     * 
     * @param messageCollector
     */
    public void setMessageCollector(MessageCollectorType messageCollector) {
        this.messageCollector = messageCollector;
    }

    /**
     * Gets the queryResults value for this ResponseType.
     * 
     * @return queryResults
     */
    public QueryResultType[] getQueryResults() {
        // Returns the live array, so edits made through it change this response's equality and
        // hash.
        return queryResults;
    }


    /**
     * Sets the queryResults value for this ResponseType.
     * 
     * @param queryResults
     */
    public void setQueryResults(QueryResultType[] queryResults) {
        this.queryResults = queryResults;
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
        // Only ResponseType instances can match; the reply wrappers that hold one are other types
        // and return false.
        if (!(obj instanceof ResponseType)) return false;
        ResponseType other = (ResponseType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Status and description are compared as exact strings. The message collector is compared
        // through its own synchronized equals, which takes the collector's lock while this
        // object's lock is held.
        _equals = true && 
            ((this.status==null && other.getStatus()==null) || 
             (this.status!=null &&
              this.status.equals(other.getStatus()))) &&
            ((this.statusDescription==null && other.getStatusDescription()==null) || 
             (this.statusDescription!=null &&
              this.statusDescription.equals(other.getStatusDescription()))) &&
            ((this.messageCollector==null && other.getMessageCollector()==null) || 
             (this.messageCollector!=null &&
              this.messageCollector.equals(other.getMessageCollector()))) &&
            ((this.queryResults==null && other.getQueryResults()==null) || 
             (this.queryResults!=null &&
              java.util.Arrays.equals(this.queryResults, other.getQueryResults())));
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
        // The flag must be set before any nested hash is taken, so a loop back into this object
        // returns 0 instead of overflowing the stack.
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field; an array adds the hashes of its
        // non-null elements, so equal arrays give equal hashes. Sums wrap on int overflow.
        int _hashCode = 1;
        if (getStatus() != null) {
            _hashCode += getStatus().hashCode();
        }
        if (getStatusDescription() != null) {
            _hashCode += getStatusDescription().hashCode();
        }
        // The nested hashCode runs under the collector's own lock and its own flag, apart from
        // this object's flag.
        if (getMessageCollector() != null) {
            _hashCode += getMessageCollector().hashCode();
        }
        // Example: status "0" (hash 48), a null description, a null collector and results hashing
        // to 4, null and 6 give 1 + 48 + 4 + 6 = 59.
        if (getQueryResults() != null) {
            for (int i = 0; i < getQueryResults().length; i++) {
                if (getQueryResults()[i] != null) {
                    _hashCode += getQueryResults()[i].hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
