// Stand-in for the host platform's equip iso group enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EquipIsoGroupEnum extends AtomizedEnum {

    public static final EquipIsoGroupEnum CH = new EquipIsoGroupEnum("CH");
    public static final EquipIsoGroupEnum GP = new EquipIsoGroupEnum("GP");
    public static final EquipIsoGroupEnum RE = new EquipIsoGroupEnum("RE");
    public static final EquipIsoGroupEnum VH = new EquipIsoGroupEnum("VH");

    public static EquipIsoGroupEnum getEnum(String inName) {
        return (EquipIsoGroupEnum) getEnum(EquipIsoGroupEnum.class, inName);
    }

    protected EquipIsoGroupEnum(String inKey) {
        super(inKey, "atom.EquipIsoGroupEnum." + inKey + ".description", "atom.EquipIsoGroupEnum." + inKey + ".code", "", "", "");
    }
}
