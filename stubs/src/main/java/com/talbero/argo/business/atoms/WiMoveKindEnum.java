// Stand-in for the host platform's wi move kind enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class WiMoveKindEnum extends AtomizedEnum {

    public static final WiMoveKindEnum Receival = new WiMoveKindEnum("Receival");
    public static final WiMoveKindEnum Delivery = new WiMoveKindEnum("Delivery");
    public static final WiMoveKindEnum VeslDisch = new WiMoveKindEnum("VeslDisch");
    public static final WiMoveKindEnum YardShift = new WiMoveKindEnum("YardShift");

    protected WiMoveKindEnum(String inKey) {
        super(inKey, "atom.WiMoveKindEnum." + inKey + ".description", "atom.WiMoveKindEnum." + inKey + ".code", "", "", "");
    }
}
