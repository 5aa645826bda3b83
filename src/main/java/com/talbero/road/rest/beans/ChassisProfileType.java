package com.talbero.road.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ChassisProfileType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ChassisProfileType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="chassis" type="{}ChassisProfileChassisType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="displayMsg" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="tvGkey" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="tranGkey" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="overallLength" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lengthUnit" type="{}LengthTypeEnum" />
 *       &lt;attribute name="overallWeight" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="weightUnit" type="{}WeightTypeEnum" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChassisProfileType", propOrder = {
    "chassis",
    "displayMsg"
})
public class ChassisProfileType {

    // Child elements are written in propOrder: chassis entries first, then displayMsg. The fields
    // below it are XML attributes of the profile element.
    protected List<ChassisProfileChassisType> chassis;
    protected DisplayMessageType displayMsg;
    @XmlAttribute(name = "id")
    protected String id;
    // tvGkey and tranGkey are carried as plain strings, not numeric keys, and are null when the
    // attribute is absent.
    @XmlAttribute(name = "tvGkey")
    protected String tvGkey;
    @XmlAttribute(name = "tranGkey")
    protected String tranGkey;
    // overallLength carries no unit of its own. It is read together with lengthUnit, and either
    // may be null independently of the other.
    @XmlAttribute(name = "overallLength")
    protected String overallLength;
    @XmlAttribute(name = "lengthUnit")
    protected LengthTypeEnum lengthUnit;
    // overallWeight is free text paired with weightUnit, in the same way as the length. Nothing
    // here checks that the text is numeric.
    @XmlAttribute(name = "overallWeight")
    protected String overallWeight;
    @XmlAttribute(name = "weightUnit")
    protected WeightTypeEnum weightUnit;

    /**
     * Gets the value of the chassis property.
     *
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will
     * be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the chassis property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getChassis().add(newItem);
     * </pre>
     *
     * <p>Objects of the following type(s) are allowed in the list {@link ChassisProfileChassisType }
     */
    public List<ChassisProfileChassisType> getChassis() {
        // Lazily created, so getChassis() never returns null. With no setter, callers add or
        // remove entries on the returned live list.
        if (chassis == null) {
            chassis = new ArrayList<ChassisProfileChassisType>();
        }
        return this.chassis;
    }

    /**
     * Gets the value of the displayMsg property.
     *
     * @return possible object is {@link DisplayMessageType }
     */
    public DisplayMessageType getDisplayMsg() {
        // Null when the optional displayMsg element is absent.
        return displayMsg;
    }

    /**
     * Sets the value of the displayMsg property.
     *
     * @param value allowed object is {@link DisplayMessageType }
     */
    public void setDisplayMsg(DisplayMessageType value) {
        this.displayMsg = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the tvGkey property.
     *
     * @return possible object is {@link String }
     */
    public String getTvGkey() {
        return tvGkey;
    }

    /**
     * Sets the value of the tvGkey property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTvGkey(String value) {
        this.tvGkey = value;
    }

    /**
     * Gets the value of the tranGkey property.
     *
     * @return possible object is {@link String }
     */
    public String getTranGkey() {
        return tranGkey;
    }

    /**
     * Sets the value of the tranGkey property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTranGkey(String value) {
        this.tranGkey = value;
    }

    /**
     * Gets the value of the overallLength property.
     *
     * @return possible object is {@link String }
     */
    public String getOverallLength() {
        return overallLength;
    }

    /**
     * Sets the value of the overallLength property.
     *
     * @param value allowed object is {@link String }
     */
    public void setOverallLength(String value) {
        this.overallLength = value;
    }

    /**
     * Gets the value of the lengthUnit property.
     *
     * @return possible object is {@link LengthTypeEnum }
     */
    public LengthTypeEnum getLengthUnit() {
        return lengthUnit;
    }

    /**
     * Sets the value of the lengthUnit property.
     *
     * @param value allowed object is {@link LengthTypeEnum }
     */
    public void setLengthUnit(LengthTypeEnum value) {
        this.lengthUnit = value;
    }

    /**
     * Gets the value of the overallWeight property.
     *
     * @return possible object is {@link String }
     */
    public String getOverallWeight() {
        return overallWeight;
    }

    /**
     * Sets the value of the overallWeight property.
     *
     * @param value allowed object is {@link String }
     */
    public void setOverallWeight(String value) {
        this.overallWeight = value;
    }

    /**
     * Gets the value of the weightUnit property.
     *
     * @return possible object is {@link WeightTypeEnum }
     */
    public WeightTypeEnum getWeightUnit() {
        return weightUnit;
    }

    /**
     * Sets the value of the weightUnit property.
     *
     * @param value allowed object is {@link WeightTypeEnum }
     */
    public void setWeightUnit(WeightTypeEnum value) {
        this.weightUnit = value;
    }

}
