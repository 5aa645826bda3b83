/*
 * Holds one item's values as a serializable bean: five strings and four boxed longs. They are set
 * either through the full constructor or through the no-arg constructor plus setters, and read
 * back through matching getters. Equality and hashing compare all nine data fields by value,
 * treating two nulls as equal. Both methods are synchronized and keep a per-instance guard, so a
 * call that comes back into the same object during a comparison or hash ends early instead of
 * recursing.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

public class DeliveryOrderItemWSType  implements Serializable {
    private String edoNbr;
    private String shippingLine;
    private String eqLength;
    private String eqType;
    private String eqHeight;
    /**
     * Boxed Long rather than long, so a missing value stays null and differs from zero in equals
     * and hashCode; the same holds for the three Long fields below.
     */
    private Long eqoItemGkey;
    private Long maxUnitsAllowed;
    private Long unitsReceived;
    private Long tally;

    /**
     * Leaves every field null; callers fill values through the setters.
     */
    public DeliveryOrderItemWSType() {
    }

    /**
     * Copies each argument straight into the same-named field with no checks, so nulls pass
     * through unchanged.
     */
    public DeliveryOrderItemWSType(
           String edoNbr,
           String shippingLine,
           String eqLength,
           String eqType,
           String eqHeight,
           Long eqoItemGkey,
           Long maxUnitsAllowed,
           Long unitsReceived,
           Long tally) {
           this.edoNbr = edoNbr;
           this.shippingLine = shippingLine;
           this.eqLength = eqLength;
           this.eqType = eqType;
           this.eqHeight = eqHeight;
           this.eqoItemGkey = eqoItemGkey;
           this.maxUnitsAllowed = maxUnitsAllowed;
           this.unitsReceived = unitsReceived;
           this.tally = tally;
    }


    /**
     * Gets the edoNbr value for this DeliveryOrderItemWSType.
     * 
     * @return edoNbr
     */
    public String getEdoNbr() {
        return edoNbr;
    }


    /**
     * Sets the edoNbr value for this DeliveryOrderItemWSType.
     * 
     * @param edoNbr
     */
    public void setEdoNbr(String edoNbr) {
        this.edoNbr = edoNbr;
    }


    /**
     * Gets the shippingLine value for this DeliveryOrderItemWSType.
     * 
     * @return shippingLine
     */
    public String getShippingLine() {
        return shippingLine;
    }


    /**
     * Sets the shippingLine value for this DeliveryOrderItemWSType.
     * 
     * @param shippingLine
     */
    public void setShippingLine(String shippingLine) {
        this.shippingLine = shippingLine;
    }

    public String getEqLength() {
        return eqLength;
    }

    public void setEqLength(String eqLength) {
        this.eqLength = eqLength;
    }

    public String getEqType() {
        return eqType;
    }

    public void setEqType(String eqType) {
        this.eqType = eqType;
    }

    public String getEqHeight() {
        return eqHeight;
    }

    public void setEqHeight(String eqHeight) {
        this.eqHeight = eqHeight;
    }

    public Long getEqoItemGkey() {
        return eqoItemGkey;
    }

    public void setEqoItemGkey(Long eqoItemGkey) {
        this.eqoItemGkey = eqoItemGkey;
    }

    public Long getMaxUnitsAllowed() {
        return maxUnitsAllowed;
    }

    public void setMaxUnitsAllowed(Long maxUnitsAllowed) {
        this.maxUnitsAllowed = maxUnitsAllowed;
    }

    public Long getUnitsReceived() {
        return unitsReceived;
    }

    public void setUnitsReceived(Long unitsReceived) {
        this.unitsReceived = unitsReceived;
    }

    public Long getTally() {
        return tally;
    }

    public void setTally(Long tally) {
        this.tally = tally;
    }

    /**
     * Holds the object currently being compared against, or null when no equals call on this
     * instance is in progress.
     */
    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof DeliveryOrderItemWSType)) return false;
        DeliveryOrderItemWSType other = (DeliveryOrderItemWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A reentrant call during a comparison answers true only when asked about the very same
        // object already being compared, and false otherwise, which stops endless recursion
        // through cyclic references.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Set before the field comparisons and cleared afterwards; because the method is
        // synchronized, only a nested call on the same thread can see it set.
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both sides are null or when this side's value equals the other's
        // getter value; null on one side against non-null on the other fails, and the && chain
        // stops at the first mismatching field.
        _equals = true && 
            ((edoNbr==null && other.getEdoNbr()==null) || 
             (edoNbr!=null &&
              edoNbr.equals(other.getEdoNbr()))) &&
            ((shippingLine==null && other.getShippingLine()==null) || 
             (shippingLine!=null &&
              shippingLine.equals(other.getShippingLine()))) &&
            ((eqLength==null && other.getEqLength()==null) ||
             (eqLength!=null && eqLength.equals(other.getEqLength()))) &&
            ((eqType==null && other.getEqType()==null) ||
             (eqType!=null && eqType.equals(other.getEqType()))) &&
            ((eqHeight==null && other.getEqHeight()==null) ||
             (eqHeight!=null && eqHeight.equals(other.getEqHeight()))) &&
            ((eqoItemGkey==null && other.getEqoItemGkey()==null) ||
             (eqoItemGkey!=null && eqoItemGkey.equals(other.getEqoItemGkey()))) &&
            ((maxUnitsAllowed==null && other.getMaxUnitsAllowed()==null) ||
             (maxUnitsAllowed!=null && maxUnitsAllowed.equals(other.getMaxUnitsAllowed()))) &&
            ((unitsReceived==null && other.getUnitsReceived()==null) ||
             (unitsReceived!=null && unitsReceived.equals(other.getUnitsReceived()))) &&
            ((tally==null && other.getTally()==null) ||
             (tally!=null && tally.equals(other.getTally())));

        __equalsCalc = null;
        return _equals;
    }

    /**
     * True while hashCode runs on this instance, so a nested call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds each non-null field's hash, so an all-null item hashes to 1 and one
        // with only edoNbr "a" hashes to 1 + 97 = 98; int overflow wraps silently.
        int _hashCode = 1;
        if (getEdoNbr() != null) {
            _hashCode += getEdoNbr().hashCode();
        }
        if (getShippingLine() != null) {
            _hashCode += getShippingLine().hashCode();
        }
        if (getEqLength() != null) {
            _hashCode += getEqLength().hashCode();
        }
        if (getEqType() != null) {
            _hashCode += getEqType().hashCode();
        }
        if (getEqHeight() != null) {
            _hashCode += getEqHeight().hashCode();
        }
        if (getEqoItemGkey() !=null) {
            _hashCode += getEqoItemGkey().hashCode();
        }
        if (getMaxUnitsAllowed()!=null) {
            _hashCode += getMaxUnitsAllowed().hashCode();
        }
        if (getUnitsReceived()!=null) {
            _hashCode += getUnitsReceived().hashCode();
        }
        if (getTally()!=null) {
            _hashCode += getTally().hashCode();
        }
        // Cleared so the next top-level call computes the hash afresh.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
