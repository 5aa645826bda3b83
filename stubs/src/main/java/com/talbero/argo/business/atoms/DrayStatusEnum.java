// Stand-in for the host platform's dray status enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DrayStatusEnum extends AtomizedEnum {

    public static final DrayStatusEnum DRAYIN = new DrayStatusEnum("DRAYIN");
    public static final DrayStatusEnum FORWARD = new DrayStatusEnum("FORWARD");
    public static final DrayStatusEnum OFFSITE = new DrayStatusEnum("OFFSITE");
    public static final DrayStatusEnum RETURN = new DrayStatusEnum("RETURN");
    public static final DrayStatusEnum TRANSFER = new DrayStatusEnum("TRANSFER");

    protected DrayStatusEnum(String inKey) {
        super(inKey, "atom.DrayStatusEnum." + inKey + ".description", "atom.DrayStatusEnum." + inKey + ".code", "", "", "");
    }
}
