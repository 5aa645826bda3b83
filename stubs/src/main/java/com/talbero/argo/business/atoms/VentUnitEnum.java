// Stand-in for the host platform's vent unit enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class VentUnitEnum extends AtomizedEnum {

    public static final VentUnitEnum PERCENTAGE = new VentUnitEnum("PERCENTAGE");

    public static VentUnitEnum getEnum(String inName) {
        return (VentUnitEnum) getEnum(VentUnitEnum.class, inName);
    }

    protected VentUnitEnum(String inKey) {
        super(inKey, "atom.VentUnitEnum." + inKey + ".description", "atom.VentUnitEnum." + inKey + ".code", "", "", "");
    }
}
