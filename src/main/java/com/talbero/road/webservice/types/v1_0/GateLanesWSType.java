package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable description of one gate lane and the truck and driver details shown for it. All
 * nine fields are Strings, and any of them may be null.
 */
public class GateLanesWSType  implements Serializable {
    private String truckLicenseNbr;

    private String truckVisitId;

    private String laneId;

    private String truckBatNbr;

    private String driverLicenseNbr;

    private String laneClass;

    private String laneDescription;

    private String gateId;

    private String stageId;

    /**
     * Leaves every field null. Callers fill it in through the setters.
     */
    public GateLanesWSType() {
    }

    public GateLanesWSType(
           String truckLicenseNbr,
           String truckVisitId,
           String laneId,
           String truckBatNbr,
           String driverLicenseNbr,
           String laneClass,
           String laneDescription,
           String gateId,
           String stageId) {
           this.truckLicenseNbr = truckLicenseNbr;
           this.truckVisitId = truckVisitId;
           this.laneId = laneId;
           this.truckBatNbr = truckBatNbr;
           this.driverLicenseNbr = driverLicenseNbr;
           this.laneClass = laneClass;
           this.laneDescription = laneDescription;
           this.gateId = gateId;
           this.stageId = stageId;
    }


    /**
     * Gets the truckLicenseNbr value for this GateLanesWSType.
     * 
     * @return truckLicenseNbr
     */
    public String getTruckLicenseNbr() {
        return truckLicenseNbr;
    }


    /**
     * Sets the truckLicenseNbr value for this GateLanesWSType.
     * 
     * @param truckLicenseNbr
     */
    public void setTruckLicenseNbr(String truckLicenseNbr) {
        this.truckLicenseNbr = truckLicenseNbr;
    }


    /**
     * Gets the truckVisitId value for this GateLanesWSType.
     * 
     * @return truckVisitId
     */
    public String getTruckVisitId() {
        return truckVisitId;
    }


    /**
     * Sets the truckVisitId value for this GateLanesWSType.
     * 
     * @param truckVisitId
     */
    public void setTruckVisitId(String truckVisitId) {
        this.truckVisitId = truckVisitId;
    }


    /**
     * Gets the laneId value for this GateLanesWSType.
     * 
     * @return laneId
     */
    public String getLaneId() {
        return laneId;
    }


    /**
     * Sets the laneId value for this GateLanesWSType.
     * 
     * @param laneId
     */
    public void setLaneId(String laneId) {
        this.laneId = laneId;
    }


    /**
     * Gets the truckBatNbr value for this GateLanesWSType.
     * 
     * @return truckBatNbr
     */
    public String getTruckBatNbr() {
        return truckBatNbr;
    }


    /**
     * Sets the truckBatNbr value for this GateLanesWSType.
     * 
     * @param truckBatNbr
     */
    public void setTruckBatNbr(String truckBatNbr) {
        this.truckBatNbr = truckBatNbr;
    }


    /**
     * Gets the driverLicenseNbr value for this GateLanesWSType.
     * 
     * @return driverLicenseNbr
     */
    public String getDriverLicenseNbr() {
        return driverLicenseNbr;
    }


    /**
     * Sets the driverLicenseNbr value for this GateLanesWSType.
     * 
     * @param driverLicenseNbr
     */
    public void setDriverLicenseNbr(String driverLicenseNbr) {
        this.driverLicenseNbr = driverLicenseNbr;
    }


    /**
     * Gets the laneClass value for this GateLanesWSType.
     * 
     * @return laneClass
     */
    public String getLaneClass() {
        return laneClass;
    }


    /**
     * Sets the laneClass value for this GateLanesWSType.
     * 
     * @param laneClass
     */
    public void setLaneClass(String laneClass) {
        this.laneClass = laneClass;
    }


    /**
     * Gets the laneDescription value for this GateLanesWSType.
     * 
     * @return laneDescription
     */
    public String getLaneDescription() {
        return laneDescription;
    }


    /**
     * Sets the laneDescription value for this GateLanesWSType.
     * 
     * @param laneDescription
     */
    public void setLaneDescription(String laneDescription) {
        this.laneDescription = laneDescription;
    }


    /**
     * Gets the gateId value for this GateLanesWSType.
     * 
     * @return gateId
     */
    public String getGateId() {
        return gateId;
    }


    /**
     * Sets the gateId value for this GateLanesWSType.
     * 
     * @param gateId
     */
    public void setGateId(String gateId) {
        this.gateId = gateId;
    }


    /**
     * Gets the stageId value for this GateLanesWSType.
     * 
     * @return stageId
     */
    public String getStageId() {
        return stageId;
    }


    /**
     * Sets the stageId value for this GateLanesWSType.
     * 
     * @param stageId
     */
    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    /**
     * Holds the object currently being compared, and only while equals is running. It is null at
     * all other times.
     */
    private Object __equalsCalc = null;
    /**
     * Synchronized so the in-progress marker is not shared between threads. Equality covers all
     * nine fields, including laneDescription. Two lanes that differ only in description text are
     * therefore unequal. Null matches only null.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof GateLanesWSType)) return false;
        GateLanesWSType other = (GateLanesWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry guard. If a nested comparison calls back into this object's equals, only the
        // object already under comparison is reported equal, which stops endless recursion on
        // cyclic graphs.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            ((truckLicenseNbr==null && other.getTruckLicenseNbr()==null) || 
             (truckLicenseNbr!=null &&
              truckLicenseNbr.equals(other.getTruckLicenseNbr()))) &&
            ((truckVisitId==null && other.getTruckVisitId()==null) || 
             (truckVisitId!=null &&
              truckVisitId.equals(other.getTruckVisitId()))) &&
            ((laneId==null && other.getLaneId()==null) || 
             (laneId!=null &&
              laneId.equals(other.getLaneId()))) &&
            ((truckBatNbr==null && other.getTruckBatNbr()==null) || 
             (truckBatNbr!=null &&
              truckBatNbr.equals(other.getTruckBatNbr()))) &&
            ((driverLicenseNbr==null && other.getDriverLicenseNbr()==null) || 
             (driverLicenseNbr!=null &&
              driverLicenseNbr.equals(other.getDriverLicenseNbr()))) &&
            ((laneClass==null && other.getLaneClass()==null) || 
             (laneClass!=null &&
              laneClass.equals(other.getLaneClass()))) &&
            ((laneDescription==null && other.getLaneDescription()==null) || 
             (laneDescription!=null &&
              laneDescription.equals(other.getLaneDescription()))) &&
            ((gateId==null && other.getGateId()==null) || 
             (gateId!=null &&
              gateId.equals(other.getGateId()))) &&
            ((stageId==null && other.getStageId()==null) || 
             (stageId!=null &&
              stageId.equals(other.getStageId())));
        // Cleared so the next call starts with no comparison in progress.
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
        // The hash is 1 plus the hash of each non-null field, and int overflow wraps. Example:
        // only laneId set to "A" gives 66. Because the fields are simply added, the same String in
        // laneId or in gateId gives the same hash, so such objects collide even though equals
        // tells them apart.
        int _hashCode = 1;
        if (getTruckLicenseNbr() != null) {
            _hashCode += getTruckLicenseNbr().hashCode();
        }
        if (getTruckVisitId() != null) {
            _hashCode += getTruckVisitId().hashCode();
        }
        if (getLaneId() != null) {
            _hashCode += getLaneId().hashCode();
        }
        if (getTruckBatNbr() != null) {
            _hashCode += getTruckBatNbr().hashCode();
        }
        if (getDriverLicenseNbr() != null) {
            _hashCode += getDriverLicenseNbr().hashCode();
        }
        if (getLaneClass() != null) {
            _hashCode += getLaneClass().hashCode();
        }
        if (getLaneDescription() != null) {
            _hashCode += getLaneDescription().hashCode();
        }
        if (getGateId() != null) {
            _hashCode += getGateId().hashCode();
        }
        if (getStageId() != null) {
            _hashCode += getStageId().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

}
