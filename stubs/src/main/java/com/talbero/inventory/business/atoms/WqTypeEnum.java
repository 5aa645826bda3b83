// Stand-in for the host platform's wq type enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class WqTypeEnum extends AtomizedEnum {

    public static final WqTypeEnum YARD = new WqTypeEnum("YARD");

    protected WqTypeEnum(String inKey) {
        super(inKey, "atom.WqTypeEnum." + inKey + ".description", "atom.WqTypeEnum." + inKey + ".code", "", "", "");
    }
}
