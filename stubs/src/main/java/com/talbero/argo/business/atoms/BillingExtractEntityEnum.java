// Stand-in for the host platform's billing extract entity enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class BillingExtractEntityEnum extends AtomizedEnum {

    public static final BillingExtractEntityEnum INV = new BillingExtractEntityEnum("INV");

    protected BillingExtractEntityEnum(String inKey) {
        super(inKey, "atom.BillingExtractEntityEnum." + inKey + ".description", "atom.BillingExtractEntityEnum." + inKey + ".code", "", "", "");
    }
}
