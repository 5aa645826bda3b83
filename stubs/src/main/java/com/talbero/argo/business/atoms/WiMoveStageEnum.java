// Stand-in for the host platform's wi move stage enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class WiMoveStageEnum extends AtomizedEnum {

    public static final WiMoveStageEnum CARRY_UNDERWAY = new WiMoveStageEnum("CARRY_UNDERWAY");
    public static final WiMoveStageEnum COMPLETE = new WiMoveStageEnum("COMPLETE");
    public static final WiMoveStageEnum PLANNED = new WiMoveStageEnum("PLANNED");

    protected WiMoveStageEnum(String inKey) {
        super(inKey, "atom.WiMoveStageEnum." + inKey + ".description", "atom.WiMoveStageEnum." + inKey + ".code", "", "", "");
    }
}
