// Stand-in for the host platform's power charge enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class PowerChargeEnum extends AtomizedEnum {

    public static final PowerChargeEnum HOUR = new PowerChargeEnum("HOUR");

    protected PowerChargeEnum(String inKey) {
        super(inKey, "atom.PowerChargeEnum." + inKey + ".description", "atom.PowerChargeEnum." + inKey + ".code", "", "", "");
    }
}
