// Stand-in for the host platform's life cycle state enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class LifeCycleStateEnum extends AtomizedEnum {

    public static final LifeCycleStateEnum ACTIVE = new LifeCycleStateEnum("ACTIVE");
    public static final LifeCycleStateEnum OBSOLETE = new LifeCycleStateEnum("OBSOLETE");

    protected LifeCycleStateEnum(String inKey) {
        super(inKey, "atom.LifeCycleStateEnum." + inKey + ".description", "atom.LifeCycleStateEnum." + inKey + ".code", "", "", "");
    }
}
