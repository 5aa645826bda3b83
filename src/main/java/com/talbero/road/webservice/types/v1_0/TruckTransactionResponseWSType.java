/*
 * Holds the data of one truck transaction as a plain mutable bean: either the no-argument
 * constructor plus setters or the 25-argument constructor fills the fields, and getters read them
 * back. Value equality and hashing cover all 25 fields, with null on both sides counting as a
 * match. equals and hashCode are synchronized on the instance, and each uses its own marker field
 * to stop a call that re-enters on the same thread. The two markers are the only state beyond the
 * data fields, and each is set and cleared within a single call.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable description of one truck transaction in a road web service reply. Every field may
 * be null. Lengths, heights, weights and oog values are carried as text and compared as text.
 */
public class TruckTransactionResponseWSType  implements Serializable {
    /**
     * Compared with Long.equals, so null and 0L are different values, and a transaction with
     * tranId 0 never equals one whose tranId is null.
     */
    private Long tranId;

    /**
     * Like every String field here, compared with String.equals, so case and spacing count: "IN"
     * and "in " are different values.
     */
    private String tranSubType;

    private String ctrNbr;

    private String ctrTypeId;

    private String isoGroupCode;

    /**
     * Compared as exact text, so "40" and "40.0" make two instances unequal even though they read
     * as the same number; any normalizing has to happen before the value is set.
     */
    private String ctrLength;

    private String ctrHeight;

    private String ctrGrossWeight;

    /* Tells whether ctrReeferTemp carries a value; nothing here keeps the two in step. */
    private Boolean ctrReeferTempSpecified;

    /**
     * Double.equals compares bit patterns, so 0.0 and -0.0 are unequal here while two NaN values
     * are equal; the value is compared and hashed whatever ctrReeferTempSpecified says.
     */
    private Double ctrReeferTemp;

    private String hazardClass;

    /**
     * Each of the five oog sides is compared and hashed on its own; nothing here ties them
     * together or requires all five when one is set.
     */
    private String oogFront;

    private String oogBack;

    private String oogTop;

    private String oogLeft;

    private String oogRight;

    /**
     * Has three distinct states for equals: null, TRUE and FALSE; a null flag never matches FALSE.
     */
    private Boolean damagesFlag;

    private String ctrPositionOnTruck;

    private String ctrDoorDirection;

    private String ctrYardPosition;

    private String chsNbr;

    private String chsYardPosition;

    private String assignedExchangeArea;

    private String assignedExchangeLane;

    private String truckingCompanyId;

    /**
     * Leaves every field null; two instances built this way are equal and both hash to 1.
     */
    public TruckTransactionResponseWSType() {
    }

    /**
     * Many parameters share the type String, so the compiler cannot catch two swapped arguments;
     * callers must follow the field order listed here, which is also the order in which equals
     * compares.
     */
    public TruckTransactionResponseWSType(
           Long tranId,
           String tranSubType,
           String ctrNbr,
           String ctrTypeId,
           String isoGroupCode,
           String ctrLength,
           String ctrHeight,
           String ctrGrossWeight,
           Boolean ctrReeferTempSpecified,
           Double ctrReeferTemp,
           String hazardClass,
           String oogFront,
           String oogBack,
           String oogTop,
           String oogLeft,
           String oogRight,
           Boolean damagesFlag,
           String ctrPositionOnTruck,
           String ctrDoorDirection,
           String ctrYardPosition,
           String chsNbr,
           String chsYardPosition,
           String assignedExchangeArea,
           String assignedExchangeLane,
           String truckingCompanyId) {
           // Each argument is stored as given, with no null check or validation, so a null
           // parameter leaves that field null just as the no-argument constructor would.
           this.tranId = tranId;
           this.tranSubType = tranSubType;
           this.ctrNbr = ctrNbr;
           this.ctrTypeId = ctrTypeId;
           this.isoGroupCode = isoGroupCode;
           this.ctrLength = ctrLength;
           this.ctrHeight = ctrHeight;
           this.ctrGrossWeight = ctrGrossWeight;
           // The flag and the temperature are taken as two separate arguments; passing TRUE with a
           // null temperature, or FALSE with a value, is accepted as is.
           this.ctrReeferTempSpecified = ctrReeferTempSpecified;
           this.ctrReeferTemp = ctrReeferTemp;
           this.hazardClass = hazardClass;
           this.oogFront = oogFront;
           this.oogBack = oogBack;
           this.oogTop = oogTop;
           this.oogLeft = oogLeft;
           this.oogRight = oogRight;
           this.damagesFlag = damagesFlag;
           this.ctrPositionOnTruck = ctrPositionOnTruck;
           this.ctrDoorDirection = ctrDoorDirection;
           this.ctrYardPosition = ctrYardPosition;
           this.chsNbr = chsNbr;
           this.chsYardPosition = chsYardPosition;
           this.assignedExchangeArea = assignedExchangeArea;
           this.assignedExchangeLane = assignedExchangeLane;
           this.truckingCompanyId = truckingCompanyId;
    }


    /**
     * Gets the tranId value for this TruckTransactionResponseWSType.
     * 
     * @return tranId
     */
    public Long getTranId() {
        // Returns the stored reference; when another instance runs equals against this one, it
        // reads this field through this getter.
        return tranId;
    }


    /**
     * Sets the tranId value for this TruckTransactionResponseWSType.
     * 
     * @param tranId
     */
    public void setTranId(Long tranId) {
        // Setters run without taking the instance lock that equals and hashCode hold. Changing any
        // field changes the result of hashCode, so an instance used as a key in a hash-based
        // collection should not be changed while it is stored there.
        this.tranId = tranId;
    }

    /**
     * Gets the tranSubType value for this TruckTransactionResponseWSType.
     * 
     * @return tranSubType
     */
    public String getTranSubType() {
        return tranSubType;
    }


    /**
     * Sets the tranSubType value for this TruckTransactionResponseWSType.
     * 
     * @param tranSubType
     */
    public void setTranSubType(String tranSubType) {
        this.tranSubType = tranSubType;
    }

    /**
     * Gets the ctrNbr value for this TruckTransactionResponseWSType.
     * 
     * @return ctrNbr
     */
    public String getCtrNbr() {
        return ctrNbr;
    }


    /**
     * Sets the ctrNbr value for this TruckTransactionResponseWSType.
     * 
     * @param ctrNbr
     */
    public void setCtrNbr(String ctrNbr) {
        this.ctrNbr = ctrNbr;
    }

    /**
     * Gets the ctrTypeId value for this TruckTransactionResponseWSType.
     * 
     * @return ctrTypeId
     */
    public String getCtrTypeId() {
        return ctrTypeId;
    }


    /**
     * Sets the ctrTypeId value for this TruckTransactionResponseWSType.
     * 
     * @param ctrTypeId
     */
    public void setCtrTypeId(String ctrTypeId) {
        this.ctrTypeId = ctrTypeId;
    }

    /**
     * Gets the isoGroupCode value for this TruckTransactionResponseWSType.
     * 
     * @return isoGroupCode
     */
    public String getIsoGroupCode() {
        return isoGroupCode;
    }


    /**
     * Sets the isoGroupCode value for this TruckTransactionResponseWSType.
     * 
     * @param isoGroupCode
     */
    public void setIsoGroupCode(String isoGroupCode) {
        this.isoGroupCode = isoGroupCode;
    }

    /**
     * Gets the ctrLength value for this TruckTransactionResponseWSType.
     * 
     * @return ctrLength
     */
    public String getCtrLength() {
        return ctrLength;
    }


    /**
     * Sets the ctrLength value for this TruckTransactionResponseWSType.
     * 
     * @param ctrLength
     */
    public void setCtrLength(String ctrLength) {
        this.ctrLength = ctrLength;
    }

    /**
     * Gets the ctrHeight value for this TruckTransactionResponseWSType.
     * 
     * @return ctrHeight
     */
    public String getCtrHeight() {
        return ctrHeight;
    }


    /**
     * Sets the ctrHeight value for this TruckTransactionResponseWSType.
     * 
     * @param ctrHeight
     */
    public void setCtrHeight(String ctrHeight) {
        this.ctrHeight = ctrHeight;
    }

    /**
     * Gets the ctrGrossWeight value for this TruckTransactionResponseWSType.
     * 
     * @return ctrGrossWeight
     */
    public String getCtrGrossWeight() {
        return ctrGrossWeight;
    }


    /**
     * Sets the ctrGrossWeight value for this TruckTransactionResponseWSType.
     * 
     * @param ctrGrossWeight
     */
    public void setCtrGrossWeight(String ctrGrossWeight) {
        this.ctrGrossWeight = ctrGrossWeight;
    }

    /**
     * Gets the ctrReeferTempSpecified value for this TruckTransactionResponseWSType.
     * 
     * @return ctrReeferTempSpecified
     */
    public Boolean getCtrReeferTempSpecified() {
        // Returns only the flag; reading it does not check ctrReeferTemp, and getCtrReeferTemp
        // likewise returns its value regardless of this flag.
        return ctrReeferTempSpecified;
    }


    /**
     * Sets the ctrReeferTempSpecified value for this TruckTransactionResponseWSType.
     * 
     * @param ctrReeferTempSpecified
     */
    public void setCtrReeferTempSpecified(Boolean ctrReeferTempSpecified) {
        // Does not touch ctrReeferTemp, so clearing the flag leaves any earlier temperature in
        // place, and that temperature still counts in equals and hashCode.
        this.ctrReeferTempSpecified = ctrReeferTempSpecified;
    }

    /**
     * Gets the ctrReeferTemp value for this TruckTransactionResponseWSType.
     * 
     * @return ctrReeferTemp
     */
    public Double getCtrReeferTemp() {
        return ctrReeferTemp;
    }


    /**
     * Sets the ctrReeferTemp value for this TruckTransactionResponseWSType.
     * 
     * @param ctrReeferTemp
     */
    public void setCtrReeferTemp(Double ctrReeferTemp) {
        // Setting the temperature does not set ctrReeferTempSpecified; callers that rely on the
        // flag have to set it separately.
        this.ctrReeferTemp = ctrReeferTemp;
    }

    /**
     * Gets the hazardClass value for this TruckTransactionResponseWSType.
     * 
     * @return hazardClass
     */
    public String getHazardClass() {
        return hazardClass;
    }


    /**
     * Sets the hazardClass value for this TruckTransactionResponseWSType.
     * 
     * @param hazardClass
     */
    public void setHazardClass(String hazardClass) {
        this.hazardClass = hazardClass;
    }

    /**
     * Gets the oogFront value for this TruckTransactionResponseWSType.
     * 
     * @return oogFront
     */
    public String getOogFront() {
        return oogFront;
    }


    /**
     * Sets the oogFront value for this TruckTransactionResponseWSType.
     * 
     * @param oogFront
     */
    public void setOogFront(String oogFront) {
        this.oogFront = oogFront;
    }

    /**
     * Gets the oogBack value for this TruckTransactionResponseWSType.
     * 
     * @return oogBack
     */
    public String getOogBack() {
        return oogBack;
    }


    /**
     * Sets the oogBack value for this TruckTransactionResponseWSType.
     * 
     * @param oogBack
     */
    public void setOogBack(String oogBack) {
        this.oogBack = oogBack;
    }

    /**
     * Gets the oogTop value for this TruckTransactionResponseWSType.
     * 
     * @return oogTop
     */
    public String getOogTop() {
        return oogTop;
    }


    /**
     * Sets the oogTop value for this TruckTransactionResponseWSType.
     * 
     * @param oogTop
     */
    public void setOogTop(String oogTop) {
        this.oogTop = oogTop;
    }

    /**
     * Gets the oogLeft value for this TruckTransactionResponseWSType.
     * 
     * @return oogLeft
     */
    public String getOogLeft() {
        return oogLeft;
    }


    /**
     * Sets the oogLeft value for this TruckTransactionResponseWSType.
     * 
     * @param oogLeft
     */
    public void setOogLeft(String oogLeft) {
        this.oogLeft = oogLeft;
    }

    /**
     * Gets the oogRight value for this TruckTransactionResponseWSType.
     * 
     * @return oogRight
     */
    public String getOogRight() {
        return oogRight;
    }


    /**
     * Sets the oogRight value for this TruckTransactionResponseWSType.
     * 
     * @param oogRight
     */
    public void setOogRight(String oogRight) {
        this.oogRight = oogRight;
    }

    /**
     * Gets the damagesFlag value for this TruckTransactionResponseWSType.
     * 
     * @return damagesFlag
     */
    public Boolean getDamagesFlag() {
        // May return null as well as TRUE or FALSE, so unboxing it straight into a boolean throws
        // NullPointerException when the flag was never set.
        return damagesFlag;
    }


    /**
     * Sets the damagesFlag value for this TruckTransactionResponseWSType.
     * 
     * @param damagesFlag
     */
    public void setDamagesFlag(Boolean damagesFlag) {
        // Setting null is allowed and returns the flag to its unset state, which equals treats as
        // different from FALSE.
        this.damagesFlag = damagesFlag;
    }

    /**
     * Gets the ctrPositionOnTruck value for this TruckTransactionResponseWSType.
     * 
     * @return ctrPositionOnTruck
     */
    public String getCtrPositionOnTruck() {
        return ctrPositionOnTruck;
    }


    /**
     * Sets the ctrPositionOnTruck value for this TruckTransactionResponseWSType.
     * 
     * @param ctrPositionOnTruck
     */
    public void setCtrPositionOnTruck(String ctrPositionOnTruck) {
        this.ctrPositionOnTruck = ctrPositionOnTruck;
    }

    /**
     * Gets the ctrDoorDirection value for this TruckTransactionResponseWSType.
     * 
     * @return ctrDoorDirection
     */
    public String getCtrDoorDirection() {
        return ctrDoorDirection;
    }


    /**
     * Sets the ctrDoorDirection value for this TruckTransactionResponseWSType.
     * 
     * @param ctrDoorDirection
     */
    public void setCtrDoorDirection(String ctrDoorDirection) {
        this.ctrDoorDirection = ctrDoorDirection;
    }

    /**
     * Gets the ctrYardPosition value for this TruckTransactionResponseWSType.
     * 
     * @return ctrYardPosition
     */
    public String getCtrYardPosition() {
        return ctrYardPosition;
    }


    /**
     * Sets the ctrYardPosition value for this TruckTransactionResponseWSType.
     * 
     * @param ctrYardPosition
     */
    public void setCtrYardPosition(String ctrYardPosition) {
        this.ctrYardPosition = ctrYardPosition;
    }

    /**
     * Gets the chsNbr value for this TruckTransactionResponseWSType.
     * 
     * @return chsNbr
     */
    public String getChsNbr() {
        return chsNbr;
    }


    /**
     * Sets the chsNbr value for this TruckTransactionResponseWSType.
     * 
     * @param chsNbr
     */
    public void setChsNbr(String chsNbr) {
        this.chsNbr = chsNbr;
    }

    /**
     * Gets the chsYardPosition value for this TruckTransactionResponseWSType.
     * 
     * @return chsYardPosition
     */
    public String getChsYardPosition() {
        return chsYardPosition;
    }


    /**
     * Sets the chsYardPosition value for this TruckTransactionResponseWSType.
     * 
     * @param chsYardPosition
     */
    public void setChsYardPosition(String chsYardPosition) {
        this.chsYardPosition = chsYardPosition;
    }

    /**
     * Gets the assignedExchangeArea value for this TruckTransactionResponseWSType.
     * 
     * @return assignedExchangeArea
     */
    public String getAssignedExchangeArea() {
        return assignedExchangeArea;
    }


    /**
     * Sets the assignedExchangeArea value for this TruckTransactionResponseWSType.
     * 
     * @param assignedExchangeArea
     */
    public void setAssignedExchangeArea(String assignedExchangeArea) {
        this.assignedExchangeArea = assignedExchangeArea;
    }

    /**
     * Gets the assignedExchangeLane value for this TruckTransactionResponseWSType.
     * 
     * @return assignedExchangeLane
     */
    public String getAssignedExchangeLane() {
        return assignedExchangeLane;
    }


    /**
     * Sets the assignedExchangeLane value for this TruckTransactionResponseWSType.
     * 
     * @param assignedExchangeLane
     */
    public void setAssignedExchangeLane(String assignedExchangeLane) {
        this.assignedExchangeLane = assignedExchangeLane;
    }

    /**
     * Gets the truckingCompanyId value for this TruckTransactionResponseWSType.
     * 
     * @return truckingCompanyId
     */
    public String getTruckingCompanyId() {
        return truckingCompanyId;
    }


    /**
     * Sets the truckingCompanyId value for this TruckTransactionResponseWSType.
     * 
     * @param truckingCompanyId
     */
    public void setTruckingCompanyId(String truckingCompanyId) {
        // truckingCompanyId is also the last field that equals compares and the last term added to
        // the hash.
        this.truckingCompanyId = truckingCompanyId;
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
        // instanceof accepts subclasses too, so a subclass instance can compare equal to this one;
        // a null argument fails this test and returns false.
        if (!(obj instanceof TruckTransactionResponseWSType)) return false;
        TruckTransactionResponseWSType other = (TruckTransactionResponseWSType) obj;
        if (obj == null) return false;
        // The same object is equal to itself without touching the marker or reading any field.
        if (this == obj) return true;
        // Re-entry guard for cyclic graphs. A nested call back into this method is equal only to
        // the object already under comparison.
        if (__equalsCalc != null) {
            // Example: while this object is comparing itself to B, a nested call with B returns
            // true at once and a nested call with any other object returns false, so a cycle ends
            // instead of recursing without limit.
            return (__equalsCalc == obj);
        }
        // Recorded before the field comparisons start, so that any call coming back into this
        // method during them sees the marker set.
        __equalsCalc = obj;
        boolean _equals;
        // && stops at the first field that differs, so a mismatch in tranId skips the other 24
        // comparisons. For each field, null on this side and non-null on the other gives false,
        // and a non-null value on this side is passed to its own equals, which returns false for
        // null. Fields on this side are read directly and those on the other side through its
        // getters, and the lock is held on this object only.
        _equals = true && 
            ((this.tranId==null && other.getTranId()==null) || 
             (this.tranId!=null &&
              this.tranId.equals(other.getTranId()))) &&
            ((this.tranSubType==null && other.getTranSubType()==null) || 
             (this.tranSubType!=null &&
              this.tranSubType.equals(other.getTranSubType()))) &&
            ((this.ctrNbr==null && other.getCtrNbr()==null) || 
             (this.ctrNbr!=null &&
              this.ctrNbr.equals(other.getCtrNbr()))) &&
            ((this.ctrTypeId==null && other.getCtrTypeId()==null) || 
             (this.ctrTypeId!=null &&
              this.ctrTypeId.equals(other.getCtrTypeId()))) &&
            ((this.isoGroupCode==null && other.getIsoGroupCode()==null) || 
             (this.isoGroupCode!=null &&
              this.isoGroupCode.equals(other.getIsoGroupCode()))) &&
            ((this.ctrLength==null && other.getCtrLength()==null) || 
             (this.ctrLength!=null &&
              this.ctrLength.equals(other.getCtrLength()))) &&
            ((this.ctrHeight==null && other.getCtrHeight()==null) || 
             (this.ctrHeight!=null &&
              this.ctrHeight.equals(other.getCtrHeight()))) &&
            ((this.ctrGrossWeight==null && other.getCtrGrossWeight()==null) || 
             (this.ctrGrossWeight!=null &&
              this.ctrGrossWeight.equals(other.getCtrGrossWeight()))) &&
            ((this.ctrReeferTempSpecified==null && other.getCtrReeferTempSpecified()==null) || 
             (this.ctrReeferTempSpecified!=null &&
              this.ctrReeferTempSpecified.equals(other.getCtrReeferTempSpecified()))) &&
            ((this.ctrReeferTemp==null && other.getCtrReeferTemp()==null) || 
             (this.ctrReeferTemp!=null &&
              this.ctrReeferTemp.equals(other.getCtrReeferTemp()))) &&
            ((this.hazardClass==null && other.getHazardClass()==null) || 
             (this.hazardClass!=null &&
              this.hazardClass.equals(other.getHazardClass()))) &&
            ((this.oogFront==null && other.getOogFront()==null) || 
             (this.oogFront!=null &&
              this.oogFront.equals(other.getOogFront()))) &&
            ((this.oogBack==null && other.getOogBack()==null) || 
             (this.oogBack!=null &&
              this.oogBack.equals(other.getOogBack()))) &&
            ((this.oogTop==null && other.getOogTop()==null) || 
             (this.oogTop!=null &&
              this.oogTop.equals(other.getOogTop()))) &&
            ((this.oogLeft==null && other.getOogLeft()==null) || 
             (this.oogLeft!=null &&
              this.oogLeft.equals(other.getOogLeft()))) &&
            ((this.oogRight==null && other.getOogRight()==null) || 
             (this.oogRight!=null &&
              this.oogRight.equals(other.getOogRight()))) &&
            ((this.damagesFlag==null && other.getDamagesFlag()==null) || 
             (this.damagesFlag!=null &&
              this.damagesFlag.equals(other.getDamagesFlag()))) &&
            ((this.ctrPositionOnTruck==null && other.getCtrPositionOnTruck()==null) || 
             (this.ctrPositionOnTruck!=null &&
              this.ctrPositionOnTruck.equals(other.getCtrPositionOnTruck()))) &&
            ((this.ctrDoorDirection==null && other.getCtrDoorDirection()==null) || 
             (this.ctrDoorDirection!=null &&
              this.ctrDoorDirection.equals(other.getCtrDoorDirection()))) &&
            ((this.ctrYardPosition==null && other.getCtrYardPosition()==null) || 
             (this.ctrYardPosition!=null &&
              this.ctrYardPosition.equals(other.getCtrYardPosition()))) &&
            ((this.chsNbr==null && other.getChsNbr()==null) || 
             (this.chsNbr!=null &&
              this.chsNbr.equals(other.getChsNbr()))) &&
            ((this.chsYardPosition==null && other.getChsYardPosition()==null) || 
             (this.chsYardPosition!=null &&
              this.chsYardPosition.equals(other.getChsYardPosition()))) &&
            ((this.assignedExchangeArea==null && other.getAssignedExchangeArea()==null) || 
             (this.assignedExchangeArea!=null &&
              this.assignedExchangeArea.equals(other.getAssignedExchangeArea()))) &&
            ((this.assignedExchangeLane==null && other.getAssignedExchangeLane()==null) || 
             (this.assignedExchangeLane!=null &&
              this.assignedExchangeLane.equals(other.getAssignedExchangeLane()))) &&
            ((this.truckingCompanyId==null && other.getTruckingCompanyId()==null) || 
             (this.truckingCompanyId!=null &&
              this.truckingCompanyId.equals(other.getTruckingCompanyId())));
        // Cleared before returning; if it stayed set, every later call with a different argument
        // would stop at the marker check and report unequal.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running. A re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    /**
     * Uses the same 25 fields and the same per-field equality as equals, so two equal instances
     * always get the same hash. The flag below keeps a nested call on the same thread from
     * recursing.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            // Reached only on a nested call while a hash is already being built on this instance.
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field. Sums wrap on int overflow.
        int _hashCode = 1;
        // Worked example: an instance with only tranId set to 5L hashes to 1 + 5 = 6, since
        // Long.hashCode of 5 is 5. Because the terms are added, order does not matter: oogLeft "A"
        // with oogRight "B", and the same two values swapped, both give 1 + 65 + 66 = 132,
        // although the two instances are not equal.
        if (getTranId() != null) {
            _hashCode += getTranId().hashCode();
        }
        if (getTranSubType() != null) {
            _hashCode += getTranSubType().hashCode();
        }
        if (getCtrNbr() != null) {
            _hashCode += getCtrNbr().hashCode();
        }
        if (getCtrTypeId() != null) {
            _hashCode += getCtrTypeId().hashCode();
        }
        if (getIsoGroupCode() != null) {
            _hashCode += getIsoGroupCode().hashCode();
        }
        if (getCtrLength() != null) {
            // String.hashCode depends on every character, so "40" and "40.0" add different terms
            // here, just as they differ in equals.
            _hashCode += getCtrLength().hashCode();
        }
        if (getCtrHeight() != null) {
            _hashCode += getCtrHeight().hashCode();
        }
        if (getCtrGrossWeight() != null) {
            _hashCode += getCtrGrossWeight().hashCode();
        }
        if (getCtrReeferTempSpecified() != null) {
            // Boolean.hashCode is 1231 for TRUE and 1237 for FALSE, so a set flag always adds one
            // of these two terms and a null flag adds nothing.
            _hashCode += getCtrReeferTempSpecified().hashCode();
        }
        if (getCtrReeferTemp() != null) {
            // Double.hashCode folds the 64 bits of the value into an int, matching Double.equals,
            // so 0.0 and -0.0 hash differently, as they compare unequal.
            _hashCode += getCtrReeferTemp().hashCode();
        }
        if (getHazardClass() != null) {
            _hashCode += getHazardClass().hashCode();
        }
        if (getOogFront() != null) {
            _hashCode += getOogFront().hashCode();
        }
        if (getOogBack() != null) {
            _hashCode += getOogBack().hashCode();
        }
        if (getOogTop() != null) {
            _hashCode += getOogTop().hashCode();
        }
        if (getOogLeft() != null) {
            _hashCode += getOogLeft().hashCode();
        }
        if (getOogRight() != null) {
            _hashCode += getOogRight().hashCode();
        }
        if (getDamagesFlag() != null) {
            // Example with two fields: tranId 5L and damagesFlag TRUE give 1 + 5 + 1231 = 1237.
            _hashCode += getDamagesFlag().hashCode();
        }
        if (getCtrPositionOnTruck() != null) {
            _hashCode += getCtrPositionOnTruck().hashCode();
        }
        if (getCtrDoorDirection() != null) {
            _hashCode += getCtrDoorDirection().hashCode();
        }
        if (getCtrYardPosition() != null) {
            _hashCode += getCtrYardPosition().hashCode();
        }
        if (getChsNbr() != null) {
            _hashCode += getChsNbr().hashCode();
        }
        if (getChsYardPosition() != null) {
            _hashCode += getChsYardPosition().hashCode();
        }
        if (getAssignedExchangeArea() != null) {
            _hashCode += getAssignedExchangeArea().hashCode();
        }
        if (getAssignedExchangeLane() != null) {
            _hashCode += getAssignedExchangeLane().hashCode();
        }
        if (getTruckingCompanyId() != null) {
            _hashCode += getTruckingCompanyId().hashCode();
        }
        // Reset so the next call computes a full hash again instead of returning 0 at the flag
        // check.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
