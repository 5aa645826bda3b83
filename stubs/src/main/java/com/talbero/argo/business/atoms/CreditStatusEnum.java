// Stand-in for the host platform's credit status enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CreditStatusEnum extends AtomizedEnum {

    public static final CreditStatusEnum CASH = new CreditStatusEnum("CASH");
    public static final CreditStatusEnum OAC = new CreditStatusEnum("OAC");

    protected CreditStatusEnum(String inKey) {
        super(inKey, "atom.CreditStatusEnum." + inKey + ".description", "atom.CreditStatusEnum." + inKey + ".code", "", "", "");
    }
}
