// Stand-in for the host platform's hazard packing group enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class HazardPackingGroupEnum extends AtomizedEnum {

    public static final HazardPackingGroupEnum I = new HazardPackingGroupEnum("I");

    public static HazardPackingGroupEnum getEnum(String inName) {
        return (HazardPackingGroupEnum) getEnum(HazardPackingGroupEnum.class, inName);
    }

    protected HazardPackingGroupEnum(String inKey) {
        super(inKey, "atom.HazardPackingGroupEnum." + inKey + ".description", "atom.HazardPackingGroupEnum." + inKey + ".code", "", "", "");
    }
}
