package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable value holder for one container's details in a road web service message. Every field
 * is optional and is stored exactly as given, with no checks. Equality and the hash code cover all
 * thirty-one fields.
 */
public class ContainerWSType  implements Serializable {
    private String ctrNbr;

    private String ctrTypeId;

    /**
     * Heights, lengths and weights are kept as text and compared as text, so "100" and "100.0"
     * count as different values.
     */
    private String ctrNominalHeight;

    private String ctrNominalLength;

    private String ctrOperatorId;

    private String commodityId;

    private String lineId;

    private String category;

    private String freightKind;

    private String eqoNbr;

    private String eqoKey;

    private String inboundCarrierVisitId;

    private String outboundCarrierVisitId;

    private String loadPort;

    private String dischargePort;

    private String origin;

    private String destination;

    private String consignee;

    private String shipper;

    private String hazardClass;

    /**
     * The five oog values are also text and are compared character for character, with no numeric
     * parsing.
     */
    private String oogFront;

    private String oogBack;

    private String oogTop;

    private String oogLeft;

    private String oogRight;

    private String ctrGrossWeight;

    private String ctrTareWeight;

    private String ctrSafeWeight;

    /**
     * This flag and ctrReeferTemp are set independently, and nothing here keeps them in step. A
     * temperature can be present while the flag is null or false.
     */
    private java.lang.Boolean ctrReeferTempSpecified;

    /**
     * Double equality compares bit patterns, so NaN equals NaN but 0.0 differs from -0.0. The hash
     * code follows the same rule.
     */
    private java.lang.Double ctrReeferTemp;

    private java.lang.Boolean damagesFlag;

    /**
     * Leaves every field null until the setters fill them in.
     */
    public ContainerWSType() {
    }

    /**
     * Parameters follow the field declaration order. Nearly all of them are Strings, so two
     * swapped arguments still compile and are stored without complaint.
     */
    public ContainerWSType(
           String ctrNbr,
           String ctrTypeId,
           String ctrNominalHeight,
           String ctrNominalLength,
           String ctrOperatorId,
           String commodityId,
           String lineId,
           String category,
           String freightKind,
           String eqoNbr,
           String eqoKey,
           String inboundCarrierVisitId,
           String outboundCarrierVisitId,
           String loadPort,
           String dischargePort,
           String origin,
           String destination,
           String consignee,
           String shipper,
           String hazardClass,
           String oogFront,
           String oogBack,
           String oogTop,
           String oogLeft,
           String oogRight,
           String ctrGrossWeight,
           String ctrTareWeight,
           String ctrSafeWeight,
           java.lang.Boolean ctrReeferTempSpecified,
           java.lang.Double ctrReeferTemp,
           java.lang.Boolean damagesFlag) {
           this.ctrNbr = ctrNbr;
           this.ctrTypeId = ctrTypeId;
           this.ctrNominalHeight = ctrNominalHeight;
           this.ctrNominalLength = ctrNominalLength;
           this.ctrOperatorId = ctrOperatorId;
           this.commodityId = commodityId;
           this.lineId = lineId;
           this.category = category;
           this.freightKind = freightKind;
           this.eqoNbr = eqoNbr;
           this.eqoKey = eqoKey;
           this.inboundCarrierVisitId = inboundCarrierVisitId;
           this.outboundCarrierVisitId = outboundCarrierVisitId;
           this.loadPort = loadPort;
           this.dischargePort = dischargePort;
           this.origin = origin;
           this.destination = destination;
           this.consignee = consignee;
           this.shipper = shipper;
           this.hazardClass = hazardClass;
           this.oogFront = oogFront;
           this.oogBack = oogBack;
           this.oogTop = oogTop;
           this.oogLeft = oogLeft;
           this.oogRight = oogRight;
           this.ctrGrossWeight = ctrGrossWeight;
           this.ctrTareWeight = ctrTareWeight;
           this.ctrSafeWeight = ctrSafeWeight;
           this.ctrReeferTempSpecified = ctrReeferTempSpecified;
           this.ctrReeferTemp = ctrReeferTemp;
           this.damagesFlag = damagesFlag;
    }


    /**
     * Gets the ctrNbr value for this ContainerWSType.
     * 
     * @return ctrNbr
     */
    public String getCtrNbr() {
        return ctrNbr;
    }


    /**
     * Sets the ctrNbr value for this ContainerWSType.
     * 
     * @param ctrNbr
     */
    public void setCtrNbr(String ctrNbr) {
        this.ctrNbr = ctrNbr;
    }


    /**
     * Gets the ctrTypeId value for this ContainerWSType.
     * 
     * @return ctrTypeId
     */
    public String getCtrTypeId() {
        return ctrTypeId;
    }


    /**
     * Sets the ctrTypeId value for this ContainerWSType.
     * 
     * @param ctrTypeId
     */
    public void setCtrTypeId(String ctrTypeId) {
        this.ctrTypeId = ctrTypeId;
    }


    /**
     * Gets the ctrNominalHeight value for this ContainerWSType.
     * 
     * @return ctrNominalHeight
     */
    public String getCtrNominalHeight() {
        return ctrNominalHeight;
    }


    /**
     * Sets the ctrNominalHeight value for this ContainerWSType.
     * 
     * @param ctrNominalHeight
     */
    public void setCtrNominalHeight(String ctrNominalHeight) {
        this.ctrNominalHeight = ctrNominalHeight;
    }


    /**
     * Gets the ctrNominalLength value for this ContainerWSType.
     * 
     * @return ctrNominalLength
     */
    public String getCtrNominalLength() {
        return ctrNominalLength;
    }


    /**
     * Sets the ctrNominalLength value for this ContainerWSType.
     * 
     * @param ctrNominalLength
     */
    public void setCtrNominalLength(String ctrNominalLength) {
        this.ctrNominalLength = ctrNominalLength;
    }


    /**
     * Gets the ctrOperatorId value for this ContainerWSType.
     * 
     * @return ctrOperatorId
     */
    public String getCtrOperatorId() {
        return ctrOperatorId;
    }


    /**
     * Sets the ctrOperatorId value for this ContainerWSType.
     * 
     * @param ctrOperatorId
     */
    public void setCtrOperatorId(String ctrOperatorId) {
        this.ctrOperatorId = ctrOperatorId;
    }


    /**
     * Gets the commodityId value for this ContainerWSType.
     * 
     * @return commodityId
     */
    public String getCommodityId() {
        return commodityId;
    }


    /**
     * Sets the commodityId value for this ContainerWSType.
     * 
     * @param commodityId
     */
    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }


    /**
     * Gets the lineId value for this ContainerWSType.
     * 
     * @return lineId
     */
    public String getLineId() {
        return lineId;
    }


    /**
     * Sets the lineId value for this ContainerWSType.
     * 
     * @param lineId
     */
    public void setLineId(String lineId) {
        this.lineId = lineId;
    }


    /**
     * Gets the category value for this ContainerWSType.
     * 
     * @return category
     */
    public String getCategory() {
        return category;
    }


    /**
     * Sets the category value for this ContainerWSType.
     * 
     * @param category
     */
    public void setCategory(String category) {
        this.category = category;
    }


    /**
     * Gets the freightKind value for this ContainerWSType.
     * 
     * @return freightKind
     */
    public String getFreightKind() {
        return freightKind;
    }


    /**
     * Sets the freightKind value for this ContainerWSType.
     * 
     * @param freightKind
     */
    public void setFreightKind(String freightKind) {
        this.freightKind = freightKind;
    }


    /**
     * Gets the eqoNbr value for this ContainerWSType.
     * 
     * @return eqoNbr
     */
    public String getEqoNbr() {
        return eqoNbr;
    }


    /**
     * Sets the eqoNbr value for this ContainerWSType.
     * 
     * @param eqoNbr
     */
    public void setEqoNbr(String eqoNbr) {
        this.eqoNbr = eqoNbr;
    }


    /**
     * Gets the eqoKey value for this ContainerWSType.
     * 
     * @return eqoKey
     */
    public String getEqoKey() {
        return eqoKey;
    }


    /**
     * Sets the eqoKey value for this ContainerWSType.
     * 
     * @param eqoKey
     */
    public void setEqoKey(String eqoKey) {
        this.eqoKey = eqoKey;
    }


    /**
     * Gets the inboundCarrierVisitId value for this ContainerWSType.
     * 
     * @return inboundCarrierVisitId
     */
    public String getInboundCarrierVisitId() {
        return inboundCarrierVisitId;
    }


    /**
     * Sets the inboundCarrierVisitId value for this ContainerWSType.
     * 
     * @param inboundCarrierVisitId
     */
    public void setInboundCarrierVisitId(String inboundCarrierVisitId) {
        this.inboundCarrierVisitId = inboundCarrierVisitId;
    }


    /**
     * Gets the outboundCarrierVisitId value for this ContainerWSType.
     * 
     * @return outboundCarrierVisitId
     */
    public String getOutboundCarrierVisitId() {
        return outboundCarrierVisitId;
    }


    /**
     * Sets the outboundCarrierVisitId value for this ContainerWSType.
     * 
     * @param outboundCarrierVisitId
     */
    public void setOutboundCarrierVisitId(String outboundCarrierVisitId) {
        this.outboundCarrierVisitId = outboundCarrierVisitId;
    }


    /**
     * Gets the loadPort value for this ContainerWSType.
     * 
     * @return loadPort
     */
    public String getLoadPort() {
        return loadPort;
    }


    /**
     * Sets the loadPort value for this ContainerWSType.
     * 
     * @param loadPort
     */
    public void setLoadPort(String loadPort) {
        this.loadPort = loadPort;
    }


    /**
     * Gets the dischargePort value for this ContainerWSType.
     * 
     * @return dischargePort
     */
    public String getDischargePort() {
        return dischargePort;
    }


    /**
     * Sets the dischargePort value for this ContainerWSType.
     * 
     * @param dischargePort
     */
    public void setDischargePort(String dischargePort) {
        this.dischargePort = dischargePort;
    }


    /**
     * Gets the origin value for this ContainerWSType.
     * 
     * @return origin
     */
    public String getOrigin() {
        return origin;
    }


    /**
     * Sets the origin value for this ContainerWSType.
     * 
     * @param origin
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }


    /**
     * Gets the destination value for this ContainerWSType.
     * 
     * @return destination
     */
    public String getDestination() {
        return destination;
    }


    /**
     * Sets the destination value for this ContainerWSType.
     * 
     * @param destination
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }


    /**
     * Gets the consignee value for this ContainerWSType.
     * 
     * @return consignee
     */
    public String getConsignee() {
        return consignee;
    }


    /**
     * Sets the consignee value for this ContainerWSType.
     * 
     * @param consignee
     */
    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }


    /**
     * Gets the shipper value for this ContainerWSType.
     * 
     * @return shipper
     */
    public String getShipper() {
        return shipper;
    }


    /**
     * Sets the shipper value for this ContainerWSType.
     * 
     * @param shipper
     */
    public void setShipper(String shipper) {
        this.shipper = shipper;
    }


    /**
     * Gets the hazardClass value for this ContainerWSType.
     * 
     * @return hazardClass
     */
    public String getHazardClass() {
        return hazardClass;
    }


    /**
     * Sets the hazardClass value for this ContainerWSType.
     * 
     * @param hazardClass
     */
    public void setHazardClass(String hazardClass) {
        this.hazardClass = hazardClass;
    }


    /**
     * Gets the oogFront value for this ContainerWSType.
     * 
     * @return oogFront
     */
    public String getOogFront() {
        return oogFront;
    }


    /**
     * Sets the oogFront value for this ContainerWSType.
     * 
     * @param oogFront
     */
    public void setOogFront(String oogFront) {
        this.oogFront = oogFront;
    }


    /**
     * Gets the oogBack value for this ContainerWSType.
     * 
     * @return oogBack
     */
    public String getOogBack() {
        return oogBack;
    }


    /**
     * Sets the oogBack value for this ContainerWSType.
     * 
     * @param oogBack
     */
    public void setOogBack(String oogBack) {
        this.oogBack = oogBack;
    }


    /**
     * Gets the oogTop value for this ContainerWSType.
     * 
     * @return oogTop
     */
    public String getOogTop() {
        return oogTop;
    }


    /**
     * Sets the oogTop value for this ContainerWSType.
     * 
     * @param oogTop
     */
    public void setOogTop(String oogTop) {
        this.oogTop = oogTop;
    }


    /**
     * Gets the oogLeft value for this ContainerWSType.
     * 
     * @return oogLeft
     */
    public String getOogLeft() {
        return oogLeft;
    }


    /**
     * Sets the oogLeft value for this ContainerWSType.
     * 
     * @param oogLeft
     */
    public void setOogLeft(String oogLeft) {
        this.oogLeft = oogLeft;
    }


    /**
     * Gets the oogRight value for this ContainerWSType.
     * 
     * @return oogRight
     */
    public String getOogRight() {
        return oogRight;
    }


    /**
     * Sets the oogRight value for this ContainerWSType.
     * 
     * @param oogRight
     */
    public void setOogRight(String oogRight) {
        this.oogRight = oogRight;
    }


    /**
     * Gets the ctrGrossWeight value for this ContainerWSType.
     * 
     * @return ctrGrossWeight
     */
    public String getCtrGrossWeight() {
        return ctrGrossWeight;
    }


    /**
     * Sets the ctrGrossWeight value for this ContainerWSType.
     * 
     * @param ctrGrossWeight
     */
    public void setCtrGrossWeight(String ctrGrossWeight) {
        this.ctrGrossWeight = ctrGrossWeight;
    }


    /**
     * Gets the ctrTareWeight value for this ContainerWSType.
     * 
     * @return ctrTareWeight
     */
    public String getCtrTareWeight() {
        return ctrTareWeight;
    }


    /**
     * Sets the ctrTareWeight value for this ContainerWSType.
     * 
     * @param ctrTareWeight
     */
    public void setCtrTareWeight(String ctrTareWeight) {
        this.ctrTareWeight = ctrTareWeight;
    }


    /**
     * Gets the ctrSafeWeight value for this ContainerWSType.
     * 
     * @return ctrSafeWeight
     */
    public String getCtrSafeWeight() {
        return ctrSafeWeight;
    }


    /**
     * Sets the ctrSafeWeight value for this ContainerWSType.
     * 
     * @param ctrSafeWeight
     */
    public void setCtrSafeWeight(String ctrSafeWeight) {
        this.ctrSafeWeight = ctrSafeWeight;
    }


    /**
     * Gets the ctrReeferTempSpecified value for this ContainerWSType.
     * 
     * @return ctrReeferTempSpecified
     */
    public java.lang.Boolean getCtrReeferTempSpecified() {
        return ctrReeferTempSpecified;
    }


    /**
     * Sets the ctrReeferTempSpecified value for this ContainerWSType.
     * 
     * @param ctrReeferTempSpecified
     */
    public void setCtrReeferTempSpecified(java.lang.Boolean ctrReeferTempSpecified) {
        this.ctrReeferTempSpecified = ctrReeferTempSpecified;
    }


    /**
     * Gets the ctrReeferTemp value for this ContainerWSType.
     * 
     * @return ctrReeferTemp
     */
    public java.lang.Double getCtrReeferTemp() {
        return ctrReeferTemp;
    }


    /**
     * Sets the ctrReeferTemp value for this ContainerWSType.
     * 
     * @param ctrReeferTemp
     */
    public void setCtrReeferTemp(java.lang.Double ctrReeferTemp) {
        this.ctrReeferTemp = ctrReeferTemp;
    }


    /**
     * Gets the damagesFlag value for this ContainerWSType.
     * 
     * @return damagesFlag
     */
    public java.lang.Boolean getDamagesFlag() {
        return damagesFlag;
    }


    /**
     * Sets the damagesFlag value for this ContainerWSType.
     * 
     * @param damagesFlag
     */
    public void setDamagesFlag(java.lang.Boolean damagesFlag) {
        this.damagesFlag = damagesFlag;
    }

    /**
     * Holds the object being compared while an equals call on this instance is running, and null
     * otherwise.
     */
    private Object __equalsCalc = null;
    /**
     * Synchronized because the re-entry marker is per-instance state. Without the lock, two
     * threads comparing the same instance could see each other's marker.
     */
    public synchronized boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false here, before the cast.
        if (!(obj instanceof ContainerWSType)) return false;
        ContainerWSType other = (ContainerWSType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A nested call on this instance during a running comparison, as through a cycle of
        // references, ends here instead of recursing. It answers true only when the same object is
        // being compared again.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // A field pair matches when both sides are null, or when this side's value equals the
        // other's. Null on only one side is a mismatch, and every field must match.
        _equals = true && 
            ((this.ctrNbr==null && other.getCtrNbr()==null) || 
             (this.ctrNbr!=null &&
              this.ctrNbr.equals(other.getCtrNbr()))) &&
            ((this.ctrTypeId==null && other.getCtrTypeId()==null) || 
             (this.ctrTypeId!=null &&
              this.ctrTypeId.equals(other.getCtrTypeId()))) &&
            ((this.ctrNominalHeight==null && other.getCtrNominalHeight()==null) || 
             (this.ctrNominalHeight!=null &&
              this.ctrNominalHeight.equals(other.getCtrNominalHeight()))) &&
            ((this.ctrNominalLength==null && other.getCtrNominalLength()==null) || 
             (this.ctrNominalLength!=null &&
              this.ctrNominalLength.equals(other.getCtrNominalLength()))) &&
            ((this.ctrOperatorId==null && other.getCtrOperatorId()==null) || 
             (this.ctrOperatorId!=null &&
              this.ctrOperatorId.equals(other.getCtrOperatorId()))) &&
            ((this.commodityId==null && other.getCommodityId()==null) || 
             (this.commodityId!=null &&
              this.commodityId.equals(other.getCommodityId()))) &&
            ((this.lineId==null && other.getLineId()==null) || 
             (this.lineId!=null &&
              this.lineId.equals(other.getLineId()))) &&
            ((this.category==null && other.getCategory()==null) || 
             (this.category!=null &&
              this.category.equals(other.getCategory()))) &&
            ((this.freightKind==null && other.getFreightKind()==null) || 
             (this.freightKind!=null &&
              this.freightKind.equals(other.getFreightKind()))) &&
            ((this.eqoNbr==null && other.getEqoNbr()==null) || 
             (this.eqoNbr!=null &&
              this.eqoNbr.equals(other.getEqoNbr()))) &&
            ((this.eqoKey==null && other.getEqoKey()==null) || 
             (this.eqoKey!=null &&
              this.eqoKey.equals(other.getEqoKey()))) &&
            ((this.inboundCarrierVisitId==null && other.getInboundCarrierVisitId()==null) || 
             (this.inboundCarrierVisitId!=null &&
              this.inboundCarrierVisitId.equals(other.getInboundCarrierVisitId()))) &&
            ((this.outboundCarrierVisitId==null && other.getOutboundCarrierVisitId()==null) || 
             (this.outboundCarrierVisitId!=null &&
              this.outboundCarrierVisitId.equals(other.getOutboundCarrierVisitId()))) &&
            ((this.loadPort==null && other.getLoadPort()==null) || 
             (this.loadPort!=null &&
              this.loadPort.equals(other.getLoadPort()))) &&
            ((this.dischargePort==null && other.getDischargePort()==null) || 
             (this.dischargePort!=null &&
              this.dischargePort.equals(other.getDischargePort()))) &&
            ((this.origin==null && other.getOrigin()==null) || 
             (this.origin!=null &&
              this.origin.equals(other.getOrigin()))) &&
            ((this.destination==null && other.getDestination()==null) || 
             (this.destination!=null &&
              this.destination.equals(other.getDestination()))) &&
            ((this.consignee==null && other.getConsignee()==null) || 
             (this.consignee!=null &&
              this.consignee.equals(other.getConsignee()))) &&
            ((this.shipper==null && other.getShipper()==null) || 
             (this.shipper!=null &&
              this.shipper.equals(other.getShipper()))) &&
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
            ((this.ctrGrossWeight==null && other.getCtrGrossWeight()==null) || 
             (this.ctrGrossWeight!=null &&
              this.ctrGrossWeight.equals(other.getCtrGrossWeight()))) &&
            ((this.ctrTareWeight==null && other.getCtrTareWeight()==null) || 
             (this.ctrTareWeight!=null &&
              this.ctrTareWeight.equals(other.getCtrTareWeight()))) &&
            ((this.ctrSafeWeight==null && other.getCtrSafeWeight()==null) || 
             (this.ctrSafeWeight!=null &&
              this.ctrSafeWeight.equals(other.getCtrSafeWeight()))) &&
            ((this.ctrReeferTempSpecified==null && other.getCtrReeferTempSpecified()==null) || 
             (this.ctrReeferTempSpecified!=null &&
              this.ctrReeferTempSpecified.equals(other.getCtrReeferTempSpecified()))) &&
            ((this.ctrReeferTemp==null && other.getCtrReeferTemp()==null) || 
             (this.ctrReeferTemp!=null &&
              this.ctrReeferTemp.equals(other.getCtrReeferTemp()))) &&
            ((this.damagesFlag==null && other.getDamagesFlag()==null) || 
             (this.damagesFlag!=null &&
              this.damagesFlag.equals(other.getDamagesFlag())));
        // Clears the marker so the next call runs a full comparison.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running on this instance.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // A nested call during a running hash returns 0, so a reference cycle ends instead of
        // recursing without limit.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the sum of the hash codes of the non-null fields; null fields add
        // nothing, and the sum wraps silently on int overflow. For example, with only ctrNbr set
        // to "A" the result is 1 + 65 = 66. Addition ignores order, so swapping the values of
        // origin and destination gives the same hash, although equals still tells the two apart.
        int _hashCode = 1;
        if (getCtrNbr() != null) {
            _hashCode += getCtrNbr().hashCode();
        }
        if (getCtrTypeId() != null) {
            _hashCode += getCtrTypeId().hashCode();
        }
        if (getCtrNominalHeight() != null) {
            _hashCode += getCtrNominalHeight().hashCode();
        }
        if (getCtrNominalLength() != null) {
            _hashCode += getCtrNominalLength().hashCode();
        }
        if (getCtrOperatorId() != null) {
            _hashCode += getCtrOperatorId().hashCode();
        }
        if (getCommodityId() != null) {
            _hashCode += getCommodityId().hashCode();
        }
        if (getLineId() != null) {
            _hashCode += getLineId().hashCode();
        }
        if (getCategory() != null) {
            _hashCode += getCategory().hashCode();
        }
        if (getFreightKind() != null) {
            _hashCode += getFreightKind().hashCode();
        }
        if (getEqoNbr() != null) {
            _hashCode += getEqoNbr().hashCode();
        }
        if (getEqoKey() != null) {
            _hashCode += getEqoKey().hashCode();
        }
        if (getInboundCarrierVisitId() != null) {
            _hashCode += getInboundCarrierVisitId().hashCode();
        }
        if (getOutboundCarrierVisitId() != null) {
            _hashCode += getOutboundCarrierVisitId().hashCode();
        }
        if (getLoadPort() != null) {
            _hashCode += getLoadPort().hashCode();
        }
        if (getDischargePort() != null) {
            _hashCode += getDischargePort().hashCode();
        }
        if (getOrigin() != null) {
            _hashCode += getOrigin().hashCode();
        }
        if (getDestination() != null) {
            _hashCode += getDestination().hashCode();
        }
        if (getConsignee() != null) {
            _hashCode += getConsignee().hashCode();
        }
        if (getShipper() != null) {
            _hashCode += getShipper().hashCode();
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
        if (getCtrGrossWeight() != null) {
            _hashCode += getCtrGrossWeight().hashCode();
        }
        if (getCtrTareWeight() != null) {
            _hashCode += getCtrTareWeight().hashCode();
        }
        if (getCtrSafeWeight() != null) {
            _hashCode += getCtrSafeWeight().hashCode();
        }
        if (getCtrReeferTempSpecified() != null) {
            _hashCode += getCtrReeferTempSpecified().hashCode();
        }
        if (getCtrReeferTemp() != null) {
            _hashCode += getCtrReeferTemp().hashCode();
        }
        if (getDamagesFlag() != null) {
            _hashCode += getDamagesFlag().hashCode();
        }
        // Clears the flag so later calls compute a full hash again.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
