package com.talbero.road.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="chassisProfile" minOccurs="0"/>
 *         &lt;element ref="chassis" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="displayMsg" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "chassisProfile",
    "chassis",
    "displayMsg"
})
@XmlRootElement(name = "chassisDetails")
public class ChassisDetails {

    // JAXB reads and writes these fields directly. The XML child order follows propOrder:
    // chassisProfile, then chassis, then displayMsg.
    protected ChassisProfileType chassisProfile;
    // Stays null until getChassis() is called or unmarshalling fills it. With no setter, callers
    // change the contents through the returned list.
    protected List<ChassisType> chassis;
    protected DisplayMessageType displayMsg;

    /**
     * Gets the value of the chassisProfile property.
     *
     * @return possible object is {@link ChassisProfileType }
     */
    public ChassisProfileType getChassisProfile() {
        // Null when the optional chassisProfile element is absent.
        return chassisProfile;
    }

    /**
     * Sets the value of the chassisProfile property.
     *
     * @param value allowed object is {@link ChassisProfileType }
     */
    public void setChassisProfile(ChassisProfileType value) {
        this.chassisProfile = value;
    }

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
     * <p>Objects of the following type(s) are allowed in the list {@link ChassisType }
     */
    public List<ChassisType> getChassis() {
        // Lazy creation means getChassis() never returns null. A response with no chassis elements
        // gives an empty list.
        if (chassis == null) {
            chassis = new ArrayList<ChassisType>();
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

}
