// Stand-in for the host platform's service quantity unit enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class ServiceQuantityUnitEnum extends AtomizedEnum {

    public static final ServiceQuantityUnitEnum DAYS = new ServiceQuantityUnitEnum("DAYS");
    public static final ServiceQuantityUnitEnum ITEMS = new ServiceQuantityUnitEnum("ITEMS");

    protected ServiceQuantityUnitEnum(String inKey) {
        super(inKey, "atom.ServiceQuantityUnitEnum." + inKey + ".description", "atom.ServiceQuantityUnitEnum." + inKey + ".code", "", "", "");
    }
}
