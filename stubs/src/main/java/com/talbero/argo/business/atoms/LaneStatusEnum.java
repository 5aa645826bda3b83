// Stand-in for the host platform's lane status enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class LaneStatusEnum extends AtomizedEnum {

    public static final LaneStatusEnum CLOSED = new LaneStatusEnum("CLOSED");
    public static final LaneStatusEnum OPEN = new LaneStatusEnum("OPEN");
    public static final LaneStatusEnum RESERVED = new LaneStatusEnum("RESERVED");

    protected LaneStatusEnum(String inKey) {
        super(inKey, "atom.LaneStatusEnum." + inKey + ".description", "atom.LaneStatusEnum." + inKey + ".code", "", "", "");
    }
}
