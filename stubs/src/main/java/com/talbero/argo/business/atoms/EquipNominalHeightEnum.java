// Stand-in for the host platform's equip nominal height enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;

public class EquipNominalHeightEnum extends AtomizedEnum {

    public static final EquipNominalHeightEnum NOM40 = new EquipNominalHeightEnum("NOM40");
    public static final EquipNominalHeightEnum NOM80 = new EquipNominalHeightEnum("NOM80");
    public static final EquipNominalHeightEnum NOM86 = new EquipNominalHeightEnum("NOM86");
    public static final EquipNominalHeightEnum NOM96 = new EquipNominalHeightEnum("NOM96");
    public static final EquipNominalHeightEnum NOMNA = new EquipNominalHeightEnum("NOMNA");

    public static EquipNominalHeightEnum getEnum(String inName) {
        return (EquipNominalHeightEnum) getEnum(EquipNominalHeightEnum.class, inName);
    }

    protected EquipNominalHeightEnum(String inKey) {
        super(inKey, "atom.EquipNominalHeightEnum." + inKey + ".description", "atom.EquipNominalHeightEnum." + inKey + ".code", "", "", "");
    }

    /**
     * The nominal height in the unit asked for; the name gives it in feet and inches (NOM86 is 8 ft 6 in,
     * NOM40 is 4 ft 0 in). NOMNA (not applicable) has none and gives 0.
     */
    public double getValueInUnits(LengthUnit inUnit) {
        String digits = getKey().substring(3);
        if (!digits.matches("[0-9]{2}")) {
            return 0.0;
        }
        double feet = (digits.charAt(0) - '0') + (digits.charAt(1) - '0') / 12.0;
        return UnitUtils.convertTo(feet, LengthUnitEnum.FEET, inUnit);
    }
}
