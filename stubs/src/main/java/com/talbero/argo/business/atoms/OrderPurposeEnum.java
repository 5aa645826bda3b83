// Stand-in for the host platform's order purpose enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class OrderPurposeEnum extends AtomizedEnum {

    public static final OrderPurposeEnum IFT = new OrderPurposeEnum("IFT");

    protected OrderPurposeEnum(String inKey) {
        super(inKey, "atom.OrderPurposeEnum." + inKey + ".description", "atom.OrderPurposeEnum." + inKey + ".code", "", "", "");
    }

    /**
     * The order purpose id: the value's name.
     */
    public String getId() {
        return getKey();
    }

    /**
     * The description's resource key.
     */
    public String getDescription() {
        return getDescriptionPropertyKey().getKey();
    }
}
