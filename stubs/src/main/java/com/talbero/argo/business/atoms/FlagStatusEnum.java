// Stand-in for the host platform's flag status enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class FlagStatusEnum extends AtomizedEnum {

    public static final FlagStatusEnum ACTIVE = new FlagStatusEnum("ACTIVE");
    public static final FlagStatusEnum REQUIRED = new FlagStatusEnum("REQUIRED");

    protected FlagStatusEnum(String inKey) {
        super(inKey, "atom.FlagStatusEnum." + inKey + ".description", "atom.FlagStatusEnum." + inKey + ".code", "", "", "");
    }
}
