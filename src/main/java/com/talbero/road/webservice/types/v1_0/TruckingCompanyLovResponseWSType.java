/*
 * Holds the two parts of a trucking company list-of-values web service response: the common
 * response information and the array of trucking companies. The values are set through the
 * two-argument constructor or through the setters, and read back through the getters. Equality and
 * hashing are field by field over the two parts, and a null part matches only a null part. Both
 * methods are synchronized because each keeps a per-instance guard field that stops endless
 * recursion when the object graph loops back on itself.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

public class TruckingCompanyLovResponseWSType implements Serializable {
    /* This is the common information used in all responses. */
    private com.talbero.road.webservice.types.v1_0.ResponseType commonResponse;

    private com.talbero.road.webservice.types.v1_0.ArrayOfTruckingCompaniesWSType arrayOfTruckingCompanies;

    public TruckingCompanyLovResponseWSType() {
    }

    public TruckingCompanyLovResponseWSType(
           com.talbero.road.webservice.types.v1_0.ResponseType commonResponse,
           com.talbero.road.webservice.types.v1_0.ArrayOfTruckingCompaniesWSType arrayOfTruckingCompanies) {
           this.commonResponse = commonResponse;
           this.arrayOfTruckingCompanies = arrayOfTruckingCompanies;
    }


    /**
     * Gets the commonResponse value for this TruckingCompanyLovResponseWSType.
     * 
     * @return commonResponse   * This is the common information used in all responses.
     */
    public com.talbero.road.webservice.types.v1_0.ResponseType getCommonResponse() {
        return commonResponse;
    }


    /**
     * Sets the commonResponse value for this TruckingCompanyLovResponseWSType.
     * 
     * @param commonResponse   * This is the common information used in all responses.
     */
    public void setCommonResponse(com.talbero.road.webservice.types.v1_0.ResponseType commonResponse) {
        this.commonResponse = commonResponse;
    }


    /**
     * Gets the arrayOfTruckingCompanies value for this TruckingCompanyLovResponseWSType.
     * 
     * @return arrayOfTruckingCompanies
     */
    public com.talbero.road.webservice.types.v1_0.ArrayOfTruckingCompaniesWSType getArrayOfTruckingCompanies() {
        return arrayOfTruckingCompanies;
    }


    /**
     * Sets the arrayOfTruckingCompanies value for this TruckingCompanyLovResponseWSType.
     * 
     * @param arrayOfTruckingCompanies
     */
    public void setArrayOfTruckingCompanies(com.talbero.road.webservice.types.v1_0.ArrayOfTruckingCompaniesWSType arrayOfTruckingCompanies) {
        this.arrayOfTruckingCompanies = arrayOfTruckingCompanies;
    }

    /**
     * Holds the object currently being compared while equals is running, and is null otherwise.
     */
    private java.lang.Object __equalsCalc = null;
    @Override
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof TruckingCompanyLovResponseWSType)) return false;
        TruckingCompanyLovResponseWSType other = (TruckingCompanyLovResponseWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // This is a re-entrant call made while nested fields are being compared (a cycle back to
        // this object), so it answers by identity with the object already in progress instead of
        // recursing again.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // The guard is set before the nested equals calls, so a cycle that reaches this object
        // again stops at the check above.
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            ((this.commonResponse==null && other.getCommonResponse()==null) || 
             (this.commonResponse!=null &&
              this.commonResponse.equals(other.getCommonResponse()))) &&
            ((this.arrayOfTruckingCompanies==null && other.getArrayOfTruckingCompanies()==null) || 
             (this.arrayOfTruckingCompanies!=null &&
              this.arrayOfTruckingCompanies.equals(other.getArrayOfTruckingCompanies())));
        // Clears the guard so that the next top-level comparison runs in full.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running, so a cycle back into this object adds 0 instead of
     * recursing without end.
     */
    private boolean __hashCodeCalc = false;
    @Override
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash starts at 1 and adds each non-null part's hash code, so an instance with both
        // parts null hashes to 1.
        int _hashCode = 1;
        if (getCommonResponse() != null) {
            _hashCode += getCommonResponse().hashCode();
        }
        if (getArrayOfTruckingCompanies() != null) {
            _hashCode += getArrayOfTruckingCompanies().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
