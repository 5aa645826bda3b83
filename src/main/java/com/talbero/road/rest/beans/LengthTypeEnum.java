package com.talbero.road.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LengthTypeEnum.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <pre> <simpleType name="LengthTypeEnum">
 * <restriction base="{http://www.w3.org/2001/XMLSchema}string"> <enumeration value="Unknown"/> <enumeration value="MM"/> <enumeration
 * value="CM"/> <enumeration value="MTR"/> <enumeration value="INCH"/> <enumeration value="FT"/> <enumeration value="YRD"/> </restriction>
 * </simpleType> </pre>
 */
@XmlType(name = "LengthTypeEnum")
@XmlEnum
public enum LengthTypeEnum {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    MM("MM"),
    CM("CM"),
    MTR("MTR"),
    INCH("INCH"),
    FT("FT"),
    YRD("YRD");
    private final String value;

    LengthTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML text. An unmatched or null value throws
     * IllegalArgumentException carrying that value.
     */
    public static LengthTypeEnum fromValue(String v) {
        for (LengthTypeEnum c: LengthTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
