/*
 * Holds the messages of a common response as a plain array, with equality and hashing that look
 * inside the array. The array is compared slot by slot with java.util.Arrays.equals, and the hash
 * sums the element hashes, so element order matters to equality but not to the hash.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable holder of the messages of a common response. The array is left null when there
 * are no messages; its order is the order the messages were collected in.
 */
public class MessageCollectorType  implements Serializable {
    private MessageType[] messages;

    public MessageCollectorType() {
    }

    public MessageCollectorType(
           MessageType[] messages) {
           // The caller's array is stored, not copied; later writes to its slots change this
           // object's equality and hash.
           this.messages = messages;
    }


    /**
     * Gets the messages value for this MessageCollectorType.
     * 
     * @return messages
     */
    public MessageType[] getMessages() {
        // Returns the stored array itself, so a caller that edits it edits this object.
        return messages;
    }


    /**
     * Sets the messages value for this MessageCollectorType.
     * 
     * @param messages
     */
    public void setMessages(MessageType[] messages) {
        this.messages = messages;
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
        if (!(obj instanceof MessageCollectorType)) return false;
        MessageCollectorType other = (MessageCollectorType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // An empty array equals only another empty array; it never equals null.
        _equals = true && 
            ((this.messages==null && other.getMessages()==null) || 
             (this.messages!=null &&
              java.util.Arrays.equals(this.messages, other.getMessages())));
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
        if (getMessages() != null) {
            // The getter is read again on each pass, so the loop always walks the field's current
            // array.
            for (int i = 0; i < getMessages().length; i++) {
                if (getMessages()[i] != null) {
                    // Worked example: two messages hashing to 5 and 7 plus one null slot give 1 +
                    // 5 + 7 = 13, and reversing the order also gives 13.
                    _hashCode += getMessages()[i].hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
