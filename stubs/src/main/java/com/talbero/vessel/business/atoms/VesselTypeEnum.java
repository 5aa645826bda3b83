// Stand-in for the host platform's vessel type enumeration (com.talbero.vessel.business.atoms): the values this module names.
package com.talbero.vessel.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class VesselTypeEnum extends AtomizedEnum {

    public static final VesselTypeEnum BULK = new VesselTypeEnum("BULK");
    public static final VesselTypeEnum CELL = new VesselTypeEnum("CELL");

    protected VesselTypeEnum(String inKey) {
        super(inKey, "atom.VesselTypeEnum." + inKey + ".description", "atom.VesselTypeEnum." + inKey + ".code", "", "", "");
    }
}
