// Stand-in for the host platform's flag purpose enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class FlagPurposeEnum extends AtomizedEnum {

    public static final FlagPurposeEnum PERMISSION = new FlagPurposeEnum("PERMISSION");

    protected FlagPurposeEnum(String inKey) {
        super(inKey, "atom.FlagPurposeEnum." + inKey + ".description", "atom.FlagPurposeEnum." + inKey + ".code", "", "", "");
    }
}
