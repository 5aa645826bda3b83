// Stand-in for the host platform's unit visit state enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class UnitVisitStateEnum extends AtomizedEnum {

    public static final UnitVisitStateEnum ADVISED = new UnitVisitStateEnum("ADVISED");
    public static final UnitVisitStateEnum ACTIVE = new UnitVisitStateEnum("ACTIVE");
    public static final UnitVisitStateEnum DEPARTED = new UnitVisitStateEnum("DEPARTED");
    public static final UnitVisitStateEnum RETIRED = new UnitVisitStateEnum("RETIRED");

    protected UnitVisitStateEnum(String inKey) {
        super(inKey, "atom.UnitVisitStateEnum." + inKey + ".description", "atom.UnitVisitStateEnum." + inKey + ".code", "", "", "");
    }
}
