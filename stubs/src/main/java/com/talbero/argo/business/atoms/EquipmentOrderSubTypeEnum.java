// Stand-in for the host platform's equipment order sub type enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EquipmentOrderSubTypeEnum extends AtomizedEnum {

    public static final EquipmentOrderSubTypeEnum BOOK = new EquipmentOrderSubTypeEnum("BOOK");
    public static final EquipmentOrderSubTypeEnum EDO = new EquipmentOrderSubTypeEnum("EDO");
    public static final EquipmentOrderSubTypeEnum ELO = new EquipmentOrderSubTypeEnum("ELO");
    public static final EquipmentOrderSubTypeEnum ERO = new EquipmentOrderSubTypeEnum("ERO");
    public static final EquipmentOrderSubTypeEnum RAIL = new EquipmentOrderSubTypeEnum("RAIL");

    protected EquipmentOrderSubTypeEnum(String inKey) {
        super(inKey, "atom.EquipmentOrderSubTypeEnum." + inKey + ".description", "atom.EquipmentOrderSubTypeEnum." + inKey + ".code", "", "", "");
    }
}
