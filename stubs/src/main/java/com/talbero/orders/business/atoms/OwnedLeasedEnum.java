// Stand-in for the host platform's owned leased enumeration (com.talbero.orders.business.atoms): the values this module names.
package com.talbero.orders.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class OwnedLeasedEnum extends AtomizedEnum {

    public static final OwnedLeasedEnum LEASED = new OwnedLeasedEnum("LEASED");
    public static final OwnedLeasedEnum OWNED = new OwnedLeasedEnum("OWNED");

    protected OwnedLeasedEnum(String inKey) {
        super(inKey, "atom.OwnedLeasedEnum." + inKey + ".description", "atom.OwnedLeasedEnum." + inKey + ".code", "", "", "");
    }
}
