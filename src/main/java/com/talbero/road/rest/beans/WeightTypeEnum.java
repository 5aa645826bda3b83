package com.talbero.road.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WeightTypeEnum.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <pre> <simpleType name="WeightTypeEnum">
 * <restriction base="{http://www.w3.org/2001/XMLSchema}string"> <enumeration value="Unknown"/> <enumeration value="QL"/> <enumeration
 * value="DLB"/> <enumeration value="T"/> <enumeration value="LB"/> <enumeration value="TN"/> <enumeration value="KG"/> <enumeration
 * value="KLB"/> </restriction> </simpleType> </pre>
 */
@XmlType(name = "WeightTypeEnum")
@XmlEnum
public enum WeightTypeEnum {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    QL("QL"),
    DLB("DLB"),
    T("T"),
    LB("LB"),
    TN("TN"),
    KG("KG"),
    KLB("KLB");
    private final String value;

    WeightTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup by XML text, so "kg" does not match KG. Unmatched or null input throws
     * IllegalArgumentException.
     */
    public static WeightTypeEnum fromValue(String v) {
        for (WeightTypeEnum c: WeightTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
