// Stand-in for the host platform's eq unit role enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EqUnitRoleEnum extends AtomizedEnum {

    public static final EqUnitRoleEnum ACCESSORY = new EqUnitRoleEnum("ACCESSORY");
    public static final EqUnitRoleEnum ACCESSORY_ON_CHS = new EqUnitRoleEnum("ACCESSORY_ON_CHS");
    public static final EqUnitRoleEnum CARRIAGE = new EqUnitRoleEnum("CARRIAGE");
    public static final EqUnitRoleEnum PAYLOAD = new EqUnitRoleEnum("PAYLOAD");
    public static final EqUnitRoleEnum PRIMARY = new EqUnitRoleEnum("PRIMARY");

    protected EqUnitRoleEnum(String inKey) {
        super(inKey, "atom.EqUnitRoleEnum." + inKey + ".description", "atom.EqUnitRoleEnum." + inKey + ".code", "", "", "");
    }
}
