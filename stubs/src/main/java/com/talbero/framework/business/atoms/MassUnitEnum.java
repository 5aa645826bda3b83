// Stand-in for the host platform's mass unit enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.unit.MassUnit;

import java.util.List;

public class MassUnitEnum extends AtomizedEnum implements MassUnit {

    public static final MassUnitEnum KILOGRAMS = new MassUnitEnum("kg", 1.0);
    public static final MassUnitEnum POUNDS = new MassUnitEnum("lb", 0.45359237);

    private final double _baseUnitsPerUnit;

    public static MassUnitEnum getEnum(String inName) {
        return (MassUnitEnum) getEnum(MassUnitEnum.class, inName);
    }

    public static List getEnumList() {
        return getEnumList(MassUnitEnum.class);
    }

    protected MassUnitEnum(String inKey, double inValue) {
        super(inKey, "atom.MassUnitEnum." + inKey + ".description", "atom.MassUnitEnum." + inKey + ".code", "", "", "");
        _baseUnitsPerUnit = inValue;
    }

    public PropertyKey getUnitName() {
        return getDescriptionPropertyKey();
    }

    public String getAbbrevation() {
        return getKey();
    }

    /**
     * Base unit: kilogram.
     */
    public double toBaseUnits(double inValue) {
        return inValue * _baseUnitsPerUnit;
    }

    public double fromBaseUnits(double inValue) {
        return inValue / _baseUnitsPerUnit;
    }
}
