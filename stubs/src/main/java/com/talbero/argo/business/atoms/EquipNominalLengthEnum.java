// Stand-in for the host platform's equip nominal length enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;

public class EquipNominalLengthEnum extends AtomizedEnum {

    public static final EquipNominalLengthEnum NOM20 = new EquipNominalLengthEnum("NOM20");
    public static final EquipNominalLengthEnum NOM22 = new EquipNominalLengthEnum("NOM22");
    public static final EquipNominalLengthEnum NOM40 = new EquipNominalLengthEnum("NOM40");
    public static final EquipNominalLengthEnum NOM45 = new EquipNominalLengthEnum("NOM45");
    public static final EquipNominalLengthEnum NOM53 = new EquipNominalLengthEnum("NOM53");
    public static final EquipNominalLengthEnum NOM60 = new EquipNominalLengthEnum("NOM60");

    public static EquipNominalLengthEnum getEnum(String inName) {
        return (EquipNominalLengthEnum) getEnum(EquipNominalLengthEnum.class, inName);
    }

    protected EquipNominalLengthEnum(String inKey) {
        super(inKey, "atom.EquipNominalLengthEnum." + inKey + ".description", "atom.EquipNominalLengthEnum." + inKey + ".code", "", "", "");
    }

    /**
     * The nominal length in the unit asked for; the name gives it in feet (NOM40 is 40 ft).
     */
    public double getValueInUnits(LengthUnit inUnit) {
        double feet = Double.parseDouble(getKey().substring(3));
        return UnitUtils.convertTo(feet, LengthUnitEnum.FEET, inUnit);
    }
}
