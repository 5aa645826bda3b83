/*
 * Wraps a common response together with an array-of-delivery-orders holder into one serializable
 * reply bean. Values are set via the two-argument constructor or the setters and read back by
 * getters. equals and hashCode delegate to both nested objects' own methods. A per-instance guard
 * makes a nested call that comes back to this object return at once rather than recursing.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

public class DeliveryOrderLovResponseWSType  implements Serializable {
    private ResponseType commonResponse;

    /**
     * Either field may be null; equals and hashCode handle null for both.
     */
    private ArrayOfDeliveryOrdersWSType arrayOfDeliveryOrders;

    public DeliveryOrderLovResponseWSType() {
    }

    public DeliveryOrderLovResponseWSType(
           ResponseType commonResponse,
           ArrayOfDeliveryOrdersWSType arrayOfDeliveryOrders) {
           this.commonResponse = commonResponse;
           this.arrayOfDeliveryOrders = arrayOfDeliveryOrders;
    }


    /**
     * Gets the commonResponse value for this DeliveryOrderLovResponseWSType.
     * 
     * @return commonResponse
     */
    public ResponseType getCommonResponse() {
        return commonResponse;
    }


    /**
     * Sets the commonResponse value for this DeliveryOrderLovResponseWSType.
     * 
     * @param commonResponse
     */
    public void setCommonResponse(ResponseType commonResponse) {
        this.commonResponse = commonResponse;
    }


    /**
     * Gets the arrayOfDeliveryOrders value for this DeliveryOrderLovResponseWSType.
     * 
     * @return arrayOfDeliveryOrders
     */
    public ArrayOfDeliveryOrdersWSType getArrayOfDeliveryOrders() {
        return arrayOfDeliveryOrders;
    }


    /**
     * Sets the arrayOfDeliveryOrders value for this DeliveryOrderLovResponseWSType.
     * 
     * @param arrayOfDeliveryOrders
     */
    public void setArrayOfDeliveryOrders(ArrayOfDeliveryOrdersWSType arrayOfDeliveryOrders) {
        this.arrayOfDeliveryOrders = arrayOfDeliveryOrders;
    }

    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof DeliveryOrderLovResponseWSType)) return false;
        DeliveryOrderLovResponseWSType other = (DeliveryOrderLovResponseWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            // A reentrant call, reached through the nested objects' own equals while this object
            // is still comparing, returns true only for the same target object.
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Both fields must match; each is equal when both are null or when this side's equals on
        // the other's value is true.
        _equals = true && 
            ((commonResponse==null && other.getCommonResponse()==null) || 
             (commonResponse!=null &&
              commonResponse.equals(other.getCommonResponse()))) &&
            ((arrayOfDeliveryOrders==null && other.getArrayOfDeliveryOrders()==null) || 
             (arrayOfDeliveryOrders!=null &&
              arrayOfDeliveryOrders.equals(other.getArrayOfDeliveryOrders())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // Returns 0 when reached again through a nested hashCode while this instance's calculation
        // is under way.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Sum of 1 and the nested hashes; with both fields null the result is 1.
        int _hashCode = 1;
        if (getCommonResponse() != null) {
            _hashCode += getCommonResponse().hashCode();
        }
        if (getArrayOfDeliveryOrders() != null) {
            _hashCode += getArrayOfDeliveryOrders().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
