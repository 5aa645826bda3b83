// Stand-in for the host platform's equipment order dispatch reserved enumeration (com.talbero.orders.business.atoms): the values this module names.
package com.talbero.orders.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EquipmentOrderDispatchReservedEnum extends AtomizedEnum {

    public static final EquipmentOrderDispatchReservedEnum FIRST = new EquipmentOrderDispatchReservedEnum("FIRST");
    public static final EquipmentOrderDispatchReservedEnum ONLY = new EquipmentOrderDispatchReservedEnum("ONLY");

    protected EquipmentOrderDispatchReservedEnum(String inKey) {
        super(inKey, "atom.EquipmentOrderDispatchReservedEnum." + inKey + ".description", "atom.EquipmentOrderDispatchReservedEnum." + inKey + ".code", "", "", "");
    }
}
