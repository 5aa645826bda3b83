// Stand-in for the host platform's bin name type enumeration (com.talbero.spatial.business.atoms): the values this module names.
package com.talbero.spatial.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class BinNameTypeEnum extends AtomizedEnum {

    public static final BinNameTypeEnum STANDARD = new BinNameTypeEnum("STANDARD");

    protected BinNameTypeEnum(String inKey) {
        super(inKey, "atom.BinNameTypeEnum." + inKey + ".description", "atom.BinNameTypeEnum." + inKey + ".code", "", "", "");
    }
}
