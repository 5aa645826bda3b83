// Stand-in for the host platform's key set owner enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class KeySetOwnerEnum extends AtomizedEnum {

    public static final KeySetOwnerEnum USER = new KeySetOwnerEnum("USER");

    protected KeySetOwnerEnum(String inKey) {
        super(inKey, "atom.KeySetOwnerEnum." + inKey + ".description", "atom.KeySetOwnerEnum." + inKey + ".code", "", "", "");
    }
}
