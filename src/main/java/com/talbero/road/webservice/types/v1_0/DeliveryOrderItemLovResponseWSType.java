/*
 * Carries the reply to a delivery-order-item list request: a shared ResponseType plus an
 * ArrayOfDeliveryOrderItemsWSType wrapper, either of which may be null. Equality and hashing
 * delegate to those two members' own equals and hashCode, with instance flags that stop re-entrant
 * calls on the same object from recursing.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

public class DeliveryOrderItemLovResponseWSType  implements Serializable {
    private ResponseType commonResponse;

    private ArrayOfDeliveryOrderItemsWSType arrayOfDeliveryOrderItems;

    public DeliveryOrderItemLovResponseWSType() {
    }

    public DeliveryOrderItemLovResponseWSType(
           ResponseType commonResponse,
           ArrayOfDeliveryOrderItemsWSType arrayOfDeliveryOrderItems) {
           this.commonResponse = commonResponse;
           this.arrayOfDeliveryOrderItems = arrayOfDeliveryOrderItems;
    }


    /**
     * Gets the commonResponse value for this DeliveryOrderItemLovResponseWSType.
     * 
     * @return commonResponse
     */
    public ResponseType getCommonResponse() {
        return commonResponse;
    }


    /**
     * Sets the commonResponse value for this DeliveryOrderItemLovResponseWSType.
     * 
     * @param commonResponse
     */
    public void setCommonResponse(ResponseType commonResponse) {
        this.commonResponse = commonResponse;
    }


    /**
     * Gets the arrayOfDeliveryOrderItems value for this DeliveryOrderItemLovResponseWSType.
     * 
     * @return arrayOfDeliveryOrderItems
     */
    public ArrayOfDeliveryOrderItemsWSType getArrayOfDeliveryOrderItems() {
        return arrayOfDeliveryOrderItems;
    }


    /**
     * Sets the arrayOfDeliveryOrderItems value for this DeliveryOrderItemLovResponseWSType.
     * 
     * @param arrayOfDeliveryOrderItems
     */
    public void setArrayOfDeliveryOrderItems(ArrayOfDeliveryOrderItemsWSType arrayOfDeliveryOrderItems) {
        this.arrayOfDeliveryOrderItems = arrayOfDeliveryOrderItems;
    }

    private Object __equalsCalc = null;
    /**
     * Synchronized on this instance; while __equalsCalc is set, a re-entrant call returns whether
     * its argument is the object first compared rather than comparing fields again.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof DeliveryOrderItemLovResponseWSType)) return false;
        DeliveryOrderItemLovResponseWSType other = (DeliveryOrderItemLovResponseWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each member matches when both sides are null or when this side's equals accepts the
        // other's value; null here against a non-null value there is unequal.
        _equals = true && 
            ((this.commonResponse==null && other.getCommonResponse()==null) || 
             (this.commonResponse!=null &&
              this.commonResponse.equals(other.getCommonResponse()))) &&
            ((this.arrayOfDeliveryOrderItems==null && other.getArrayOfDeliveryOrderItems()==null) || 
             (this.arrayOfDeliveryOrderItems!=null &&
              this.arrayOfDeliveryOrderItems.equals(other.getArrayOfDeliveryOrderItems())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    /**
     * A re-entrant call on this instance during hashing returns 0. Otherwise the result is 1 plus
     * the hashes of the non-null members, so an object with both members null hashes to 1.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        if (getCommonResponse() != null) {
            _hashCode += getCommonResponse().hashCode();
        }
        if (getArrayOfDeliveryOrderItems() != null) {
            _hashCode += getArrayOfDeliveryOrderItems().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
