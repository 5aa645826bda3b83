// Stand-in for the host platform's chargeable unit event type enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class ChargeableUnitEventTypeEnum extends AtomizedEnum {

    public static final ChargeableUnitEventTypeEnum REEFER = new ChargeableUnitEventTypeEnum("REEFER");
    public static final ChargeableUnitEventTypeEnum STORAGE = new ChargeableUnitEventTypeEnum("STORAGE");
    public static final ChargeableUnitEventTypeEnum LINE_STORAGE = new ChargeableUnitEventTypeEnum("LINE_STORAGE");

    protected ChargeableUnitEventTypeEnum(String inKey) {
        super(inKey, "atom.ChargeableUnitEventTypeEnum." + inKey + ".description", "atom.ChargeableUnitEventTypeEnum." + inKey + ".code", "", "", "");
    }
}
