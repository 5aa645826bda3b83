package com.talbero.road.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReturnCodeType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <pre> <simpleType name="ReturnCodeType">
 * <restriction base="{http://www.w3.org/2001/XMLSchema}string"> <enumeration value="ChassisNotFound"/> <enumeration
 * value="ProfileNotFound"/> <enumeration value="Unknown"/> <enumeration value="Success"/> <enumeration value="InvalidRequest"/>
 * <enumeration value="TruckKeysNotProvided"/> <enumeration value="ChassisNumberNotProvided"/> </restriction> </simpleType> </pre>
 */
@XmlType(name = "ReturnCodeType")
@XmlEnum
public enum ReturnCodeType {

    @XmlEnumValue("ChassisNotFound")
    CHASSIS_NOT_FOUND("ChassisNotFound"),
    @XmlEnumValue("ProfileNotFound")
    PROFILE_NOT_FOUND("ProfileNotFound"),
    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Success")
    SUCCESS("Success"),
    @XmlEnumValue("InvalidRequest")
    INVALID_REQUEST("InvalidRequest"),
    @XmlEnumValue("TruckKeysNotProvided")
    TRUCK_KEYS_NOT_PROVIDED("TruckKeysNotProvided"),
    @XmlEnumValue("ChassisNumberNotProvided")
    CHASSIS_NUMBER_NOT_PROVIDED("ChassisNumberNotProvided");
    private final String value;

    ReturnCodeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Takes the XML form, such as "ChassisNotFound", not the constant name "CHASSIS_NOT_FOUND"
     * that valueOf expects. Unmatched or null input throws IllegalArgumentException.
     */
    public static ReturnCodeType fromValue(String v) {
        for (ReturnCodeType c: ReturnCodeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
