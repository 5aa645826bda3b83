package com.talbero.road.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ChassisType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ChassisType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="displayMsg" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="length" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lengthUnit" type="{}LengthTypeEnum" />
 *       &lt;attribute name="height" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="heightUnit" type="{}LengthTypeEnum" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChassisType", propOrder = {
    "displayMsg"
})
public class ChassisType {

    // displayMsg is the only child element. id, length, height and their units are attributes of
    // the chassis element.
    protected DisplayMessageType displayMsg;
    @XmlAttribute(name = "id")
    protected String id;
    // length and height are unparsed strings, each paired with its own LengthTypeEnum unit. The
    // two dimensions may therefore use different units.
    @XmlAttribute(name = "length")
    protected String length;
    @XmlAttribute(name = "lengthUnit")
    protected LengthTypeEnum lengthUnit;
    @XmlAttribute(name = "height")
    protected String height;
    @XmlAttribute(name = "heightUnit")
    protected LengthTypeEnum heightUnit;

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
     * Gets the value of the length property.
     *
     * @return possible object is {@link String }
     */
    public String getLength() {
        return length;
    }

    /**
     * Sets the value of the length property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLength(String value) {
        this.length = value;
    }

    /**
     * Gets the value of the lengthUnit property.
     *
     * @return possible object is {@link LengthTypeEnum }
     */
    public LengthTypeEnum getLengthUnit() {
        // Null when the attribute is absent. The unit and the length text are not checked against
        // each other.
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
     * Gets the value of the height property.
     *
     * @return possible object is {@link String }
     */
    public String getHeight() {
        // Returns the raw attribute text, or null when absent. No numeric check is made.
        return height;
    }

    /**
     * Sets the value of the height property.
     *
     * @param value allowed object is {@link String }
     */
    public void setHeight(String value) {
        this.height = value;
    }

    /**
     * Gets the value of the heightUnit property.
     *
     * @return possible object is {@link LengthTypeEnum }
     */
    public LengthTypeEnum getHeightUnit() {
        return heightUnit;
    }

    /**
     * Sets the value of the heightUnit property.
     *
     * @param value allowed object is {@link LengthTypeEnum }
     */
    public void setHeightUnit(LengthTypeEnum value) {
        this.heightUnit = value;
    }

}
