// Stand-in for the host platform's lock type enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class LockTypeEnum extends AtomizedEnum {

    public static final LockTypeEnum APPT_TIME_SLOT = new LockTypeEnum("APPT_TIME_SLOT");
    public static final LockTypeEnum AUTO_COMPLETE_LOCK = new LockTypeEnum("AUTO_COMPLETE_LOCK");
    public static final LockTypeEnum GATE_APPT = new LockTypeEnum("GATE_APPT");

    protected LockTypeEnum(String inKey) {
        super(inKey, "atom.LockTypeEnum." + inKey + ".description", "atom.LockTypeEnum." + inKey + ".code", "", "", "");
    }
}
