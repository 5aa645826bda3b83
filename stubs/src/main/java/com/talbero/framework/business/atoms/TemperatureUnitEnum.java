// Stand-in for the host platform's temperature unit enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.unit.MeasurementUnit;

import java.util.List;

public class TemperatureUnitEnum extends AtomizedEnum implements MeasurementUnit {

    public static final TemperatureUnitEnum C = new TemperatureUnitEnum("C");

    public static List getEnumList() {
        return getEnumList(TemperatureUnitEnum.class);
    }

    protected TemperatureUnitEnum(String inKey) {
        super(inKey, "atom.TemperatureUnitEnum." + inKey + ".description", "atom.TemperatureUnitEnum." + inKey + ".code", "", "", "");
    }

    public PropertyKey getUnitName() {
        return getDescriptionPropertyKey();
    }

    public String getAbbrevation() {
        return getKey();
    }

    /**
     * Base unit: degree Celsius, the only value here.
     */
    public double toBaseUnits(double inValue) {
        return inValue;
    }

    public double fromBaseUnits(double inValue) {
        return inValue;
    }
}
