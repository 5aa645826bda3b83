// Stand-in for the host platform's inbond enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class InbondEnum extends AtomizedEnum {

    public static final InbondEnum GOING_INBOND = new InbondEnum("GOING_INBOND");
    public static final InbondEnum INBOND = new InbondEnum("INBOND");

    protected InbondEnum(String inKey) {
        super(inKey, "atom.InbondEnum." + inKey + ".description", "atom.InbondEnum." + inKey + ".code", "", "", "");
    }
}
