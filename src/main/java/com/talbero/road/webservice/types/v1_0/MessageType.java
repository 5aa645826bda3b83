/*
 * Represents one response message as two strings, its text and its severity level, with equality
 * and hashing based on the values of both. Strings are compared with String.equals, so case and
 * spacing count, and the hash adds the two string hashes to a base of 1.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable message of a common response: the translated text and the severity level, both
 * as text (the severity is the decimal string of the message level value).
 */
public class MessageType  implements Serializable {
    private String message;

    private String severityLevel;

    /**
     * Both strings stay null until set; a message with neither text nor level hashes to 1.
     */
    public MessageType() {
    }

    public MessageType(
           String message,
           String severityLevel) {
           this.message = message;
           // Strings are immutable, so storing the given references needs no copy.
           this.severityLevel = severityLevel;
    }


    /**
     * Gets the message value for this MessageType.
     * 
     * @return message
     */
    public String getMessage() {
        return message;
    }


    /**
     * Sets the message value for this MessageType.
     * 
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Gets the severityLevel value for this MessageType.
     * 
     * @return severityLevel
     */
    public String getSeverityLevel() {
        return severityLevel;
    }


    /**
     * Sets the severityLevel value for this MessageType.
     * 
     * @param severityLevel
     */
    public void setSeverityLevel(String severityLevel) {
        this.severityLevel = severityLevel;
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
        // Only another MessageType, or a subclass of it, can match; a plain String holding the
        // same text returns false here.
        if (!(obj instanceof MessageType)) return false;
        MessageType other = (MessageType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The text is compared first; if the texts differ, the check ends without looking at the
        // level.
        _equals = true && 
            ((this.message==null && other.getMessage()==null) || 
             (this.message!=null &&
              this.message.equals(other.getMessage()))) &&
            ((this.severityLevel==null && other.getSeverityLevel()==null) || 
             (this.severityLevel!=null &&
              this.severityLevel.equals(other.getSeverityLevel())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running. A re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    /**
     * Locks on this instance, so a hash call waits while another thread is inside equals on the
     * same object.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field. Sums wrap on int overflow.
        int _hashCode = 1;
        // Example: text "a" (hash 97) and level "3" (hash 51) give 1 + 97 + 51 = 149; text "3"
        // with level "a" also gives 149, and equals still tells the two apart.
        if (getMessage() != null) {
            _hashCode += getMessage().hashCode();
        }
        if (getSeverityLevel() != null) {
            _hashCode += getSeverityLevel().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
