// Stand-in for the host platform's che kind enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CheKindEnum extends AtomizedEnum {

    public static final CheKindEnum RMG = new CheKindEnum("RMG");
    public static final CheKindEnum RTG = new CheKindEnum("RTG");

    protected CheKindEnum(String inKey) {
        super(inKey, "atom.CheKindEnum." + inKey + ".description", "atom.CheKindEnum." + inKey + ".code", "", "", "");
    }
}
