/*
 * Carries the four string values of one delivery order entry as a serializable bean, filled by the
 * four-argument constructor or by setters and read by getters. Equality compares all four strings
 * by value and treats two nulls as equal. Hashing adds their hashes to 1. Both methods are
 * synchronized and use per-instance guard fields, so a reentrant call on the same object ends at
 * once.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

public class DeliveryOrdersWSType  implements Serializable {
    private String edoNbr;

    private String shippingLine;

    /**
     * Plain string with no format checks; any value, including null, is stored as given.
     */
    private String eqWSType;

    private String eqTypeDescription;

    /**
     * Leaves all four fields null until the setters run.
     */
    public DeliveryOrdersWSType() {
    }

    /**
     * Arguments are taken in field order: edoNbr, shippingLine, eqWSType, then eqTypeDescription;
     * swapping two strings still compiles but stores them in the wrong fields.
     */
    public DeliveryOrdersWSType(
           String edoNbr,
           String shippingLine,
           String eqWSType,
           String eqTypeDescription) {
           this.edoNbr = edoNbr;
           this.shippingLine = shippingLine;
           this.eqWSType = eqWSType;
           this.eqTypeDescription = eqTypeDescription;
    }


    /**
     * Gets the edoNbr value for this DeliveryOrdersWSType.
     * 
     * @return edoNbr
     */
    public String getEdoNbr() {
        return edoNbr;
    }


    /**
     * Sets the edoNbr value for this DeliveryOrdersWSType.
     * 
     * @param edoNbr
     */
    public void setEdoNbr(String edoNbr) {
        this.edoNbr = edoNbr;
    }


    /**
     * Gets the shippingLine value for this DeliveryOrdersWSType.
     * 
     * @return shippingLine
     */
    public String getShippingLine() {
        return shippingLine;
    }


    /**
     * Sets the shippingLine value for this DeliveryOrdersWSType.
     * 
     * @param shippingLine
     */
    public void setShippingLine(String shippingLine) {
        this.shippingLine = shippingLine;
    }


    /**
     * Gets the eqWSType value for this DeliveryOrdersWSType.
     * 
     * @return eqWSType
     */
    public String getEqWSType() {
        return eqWSType;
    }


    /**
     * Sets the eqWSType value for this DeliveryOrdersWSType.
     * 
     * @param eqWSType
     */
    public void setEqWSType(String eqWSType) {
        this.eqWSType = eqWSType;
    }


    /**
     * Gets the eqTypeDescription value for this DeliveryOrdersWSType.
     * 
     * @return eqTypeDescription
     */
    public String getEqTypeDescription() {
        return eqTypeDescription;
    }


    /**
     * Sets the eqTypeDescription value for this DeliveryOrdersWSType.
     * 
     * @param eqTypeDescription
     */
    public void setEqTypeDescription(String eqTypeDescription) {
        this.eqTypeDescription = eqTypeDescription;
    }

    /**
     * Non-null only while an equals call on this instance is running, and then holds the object it
     * is being compared with.
     */
    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof DeliveryOrdersWSType)) return false;
        DeliveryOrdersWSType other = (DeliveryOrdersWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            // Reentry is answered by identity with the object already under comparison, not by
            // field values.
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Fields are read directly on this side and through getters on the other side; the &&
        // chain stops at the first field that differs.
        _equals = true && 
            ((edoNbr==null && other.getEdoNbr()==null) || 
             (edoNbr!=null &&
              edoNbr.equals(other.getEdoNbr()))) &&
            ((shippingLine==null && other.getShippingLine()==null) || 
             (shippingLine!=null &&
              shippingLine.equals(other.getShippingLine()))) &&
            ((eqWSType==null && other.getEqWSType()==null) || 
             (eqWSType!=null &&
              eqWSType.equals(other.getEqWSType()))) &&
            ((eqTypeDescription==null && other.getEqTypeDescription()==null) || 
             (eqTypeDescription!=null &&
              eqTypeDescription.equals(other.getEqTypeDescription())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Example: edoNbr "a" with the other three null gives 1 + 97 = 98; because hashes are
        // simply added, two entries whose values are swapped between fields get the same hash.
        int _hashCode = 1;
        if (getEdoNbr() != null) {
            _hashCode += getEdoNbr().hashCode();
        }
        if (getShippingLine() != null) {
            _hashCode += getShippingLine().hashCode();
        }
        if (getEqWSType() != null) {
            _hashCode += getEqWSType().hashCode();
        }
        if (getEqTypeDescription() != null) {
            _hashCode += getEqTypeDescription().hashCode();
        }
        // Cleared before returning so the next top-level call computes afresh.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
