// Stand-in for the host platform's equip class enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EquipClassEnum extends AtomizedEnum {

    public static final EquipClassEnum ACCESSORY = new EquipClassEnum("ACCESSORY");
    public static final EquipClassEnum CHASSIS = new EquipClassEnum("CHASSIS");
    public static final EquipClassEnum CONTAINER = new EquipClassEnum("CONTAINER");

    public static EquipClassEnum getEnum(String inName) {
        return (EquipClassEnum) getEnum(EquipClassEnum.class, inName);
    }

    protected EquipClassEnum(String inKey) {
        super(inKey, "atom.EquipClassEnum." + inKey + ".description", "atom.EquipClassEnum." + inKey + ".code", "", "", "");
    }
}
