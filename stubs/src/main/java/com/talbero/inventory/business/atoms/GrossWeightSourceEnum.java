// Stand-in for the host platform's gross weight source enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class GrossWeightSourceEnum extends AtomizedEnum {

    public static final GrossWeightSourceEnum VGM = new GrossWeightSourceEnum("VGM");

    protected GrossWeightSourceEnum(String inKey) {
        super(inKey, "atom.GrossWeightSourceEnum." + inKey + ".description", "atom.GrossWeightSourceEnum." + inKey + ".code", "", "", "");
    }
}
