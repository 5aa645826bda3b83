/*
 * Names the scope of a call by four string ids (operator, complex, facility and yard), as a bean
 * built empty or from all four at once. Equality is exact on every id, and the hash is 1 plus the
 * sum of the hashes of the ids that are not null. Nothing here checks that the ids agree with one
 * another or that a lower id comes with the ones above it.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable scope of a web service call, given by ids from the top level down: operator,
 * complex, facility and yard. Any id may be null.
 */
public class ScopeCoordinateIdsWsType  implements Serializable {
    private String operatorId;

    private String complexId;

    private String facilityId;

    private String yardId;

    /**
     * All four ids start null; a scope with no ids equals any other empty scope and hashes to 1.
     */
    public ScopeCoordinateIdsWsType() {
    }

    /**
     * Arguments go operator, complex, facility, yard; swapping two of these strings still compiles
     * but yields a different scope.
     */
    public ScopeCoordinateIdsWsType(
           String operatorId,
           String complexId,
           String facilityId,
           String yardId) {
           this.operatorId = operatorId;
           this.complexId = complexId;
           this.facilityId = facilityId;
           this.yardId = yardId;
    }


    /**
     * Gets the operatorId value for this ScopeCoordinateIdsWsType.
     * 
     * @return operatorId
     */
    public String getOperatorId() {
        return operatorId;
    }


    /**
     * Sets the operatorId value for this ScopeCoordinateIdsWsType.
     * 
     * @param operatorId
     */
    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Gets the complexId value for this ScopeCoordinateIdsWsType.
     * 
     * @return complexId
     */
    public String getComplexId() {
        return complexId;
    }


    /**
     * Sets the complexId value for this ScopeCoordinateIdsWsType.
     * 
     * @param complexId
     */
    public void setComplexId(String complexId) {
        this.complexId = complexId;
    }

    /**
     * Gets the facilityId value for this ScopeCoordinateIdsWsType.
     * 
     * @return facilityId
     */
    public String getFacilityId() {
        return facilityId;
    }


    /**
     * Sets the facilityId value for this ScopeCoordinateIdsWsType.
     * 
     * @param facilityId
     */
    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    /**
     * Gets the yardId value for this ScopeCoordinateIdsWsType.
     * 
     * @return yardId
     */
    public String getYardId() {
        return yardId;
    }


    /**
     * Sets the yardId value for this ScopeCoordinateIdsWsType.
     * 
     * @param yardId
     */
    public void setYardId(String yardId) {
        this.yardId = yardId;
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
        // A null argument is rejected by the instanceof test before any field is read.
        if (!(obj instanceof ScopeCoordinateIdsWsType)) return false;
        ScopeCoordinateIdsWsType other = (ScopeCoordinateIdsWsType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Ids are compared from the top down and the chain stops at the first mismatch, so two
        // scopes with different operators never compare their yards.
        _equals = true && 
            ((this.operatorId==null && other.getOperatorId()==null) || 
             (this.operatorId!=null &&
              this.operatorId.equals(other.getOperatorId()))) &&
            ((this.complexId==null && other.getComplexId()==null) || 
             (this.complexId!=null &&
              this.complexId.equals(other.getComplexId()))) &&
            ((this.facilityId==null && other.getFacilityId()==null) || 
             (this.facilityId!=null &&
              this.facilityId.equals(other.getFacilityId()))) &&
            ((this.yardId==null && other.getYardId()==null) || 
             (this.yardId!=null &&
              this.yardId.equals(other.getYardId())));
        // Resetting the marker ends this comparison's guard, so a later call starts with no object
        // under comparison.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running. A re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    /**
     * Synchronized on this scope, so a hash call and an equals call on the same object never run
     * at once.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field. Sums wrap on int overflow.
        int _hashCode = 1;
        // Because the ids are summed, moving a value from one id to another keeps the hash:
        // operator "A" with facility "B" hashes like operator "B" with facility "A", at 1 + 65 +
        // 66 = 132, while equals still tells them apart.
        if (getOperatorId() != null) {
            _hashCode += getOperatorId().hashCode();
        }
        if (getComplexId() != null) {
            _hashCode += getComplexId().hashCode();
        }
        if (getFacilityId() != null) {
            _hashCode += getFacilityId().hashCode();
        }
        if (getYardId() != null) {
            _hashCode += getYardId().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
