// Stand-in for the host platform's eq type group kind enumeration (com.talbero.orders.business.atoms): the values this module names.
package com.talbero.orders.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EqTypeGroupKindEnum extends AtomizedEnum {

    public static final EqTypeGroupKindEnum DISPATCH = new EqTypeGroupKindEnum("DISPATCH");
    public static final EqTypeGroupKindEnum RECEIVE = new EqTypeGroupKindEnum("RECEIVE");

    protected EqTypeGroupKindEnum(String inKey) {
        super(inKey, "atom.EqTypeGroupKindEnum." + inKey + ".description", "atom.EqTypeGroupKindEnum." + inKey + ".code", "", "", "");
    }
}
