// Stand-in for the host platform's equip material enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EquipMaterialEnum extends AtomizedEnum {

    public static final EquipMaterialEnum ALUMINUM = new EquipMaterialEnum("ALUMINUM");
    public static final EquipMaterialEnum STEEL = new EquipMaterialEnum("STEEL");
    public static final EquipMaterialEnum UNKNOWN = new EquipMaterialEnum("UNKNOWN");

    public static EquipMaterialEnum getEnum(String inName) {
        return (EquipMaterialEnum) getEnum(EquipMaterialEnum.class, inName);
    }

    protected EquipMaterialEnum(String inKey) {
        super(inKey, "atom.EquipMaterialEnum." + inKey + ".description", "atom.EquipMaterialEnum." + inKey + ".code", "", "", "");
    }
}
