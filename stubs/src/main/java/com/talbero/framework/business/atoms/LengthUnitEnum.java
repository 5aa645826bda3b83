// Stand-in for the host platform's length unit enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.unit.LengthUnit;

import java.util.List;

public class LengthUnitEnum extends AtomizedEnum implements LengthUnit {

    public static final LengthUnitEnum MILLIMETERS = new LengthUnitEnum("mm", 1.0);
    public static final LengthUnitEnum CENTIMETERS = new LengthUnitEnum("cm", 10.0);
    public static final LengthUnitEnum FEET = new LengthUnitEnum("ft", 304.8);

    private final double _baseUnitsPerUnit;

    public static LengthUnitEnum getEnum(String inName) {
        return (LengthUnitEnum) getEnum(LengthUnitEnum.class, inName);
    }

    public static List getEnumList() {
        return getEnumList(LengthUnitEnum.class);
    }

    protected LengthUnitEnum(String inKey, double inValue) {
        super(inKey, "atom.LengthUnitEnum." + inKey + ".description", "atom.LengthUnitEnum." + inKey + ".code", "", "", "");
        _baseUnitsPerUnit = inValue;
    }

    public PropertyKey getUnitName() {
        return getDescriptionPropertyKey();
    }

    public String getAbbrevation() {
        return getKey();
    }

    /**
     * Base unit: millimetre.
     */
    public double toBaseUnits(double inValue) {
        return inValue * _baseUnitsPerUnit;
    }

    public double fromBaseUnits(double inValue) {
        return inValue / _baseUnitsPerUnit;
    }
}
