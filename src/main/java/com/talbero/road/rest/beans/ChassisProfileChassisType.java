package com.talbero.road.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ChassisProfileChassisType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ChassisProfileChassisType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="teu" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="crane" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChassisProfileChassisType")
public class ChassisProfileChassisType {

    /**
     * teu is kept as raw attribute text, with no numeric parsing or range check.
     */
    @XmlAttribute(name = "teu")
    protected String teu;
    /**
     * Boxed, so an absent attribute stays null rather than defaulting to false.
     */
    @XmlAttribute(name = "crane")
    protected Boolean crane;

    /**
     * Gets the value of the teu property.
     *
     * @return possible object is {@link String }
     */
    public String getTeu() {
        return teu;
    }

    /**
     * Sets the value of the teu property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTeu(String value) {
        this.teu = value;
    }

    /**
     * Gets the value of the crane property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isCrane() {
        // May return null. Unboxing it directly in a condition throws NullPointerException when
        // the attribute was absent.
        return crane;
    }

    /**
     * Sets the value of the crane property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setCrane(Boolean value) {
        this.crane = value;
    }

}
