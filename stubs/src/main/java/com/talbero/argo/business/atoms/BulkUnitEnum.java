// Stand-in for the host platform's bulk unit enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class BulkUnitEnum extends AtomizedEnum {

    public static final BulkUnitEnum GALLONS = new BulkUnitEnum("GALLONS");
    public static final BulkUnitEnum KILOS = new BulkUnitEnum("KILOS");

    protected BulkUnitEnum(String inKey) {
        super(inKey, "atom.BulkUnitEnum." + inKey + ".description", "atom.BulkUnitEnum." + inKey + ".code", "", "", "");
    }
}
