// Stand-in for the host platform's freight kind enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class FreightKindEnum extends AtomizedEnum {

    public static final FreightKindEnum BBK = new FreightKindEnum("BBK");
    public static final FreightKindEnum FCL = new FreightKindEnum("FCL");
    public static final FreightKindEnum LCL = new FreightKindEnum("LCL");
    public static final FreightKindEnum MTY = new FreightKindEnum("MTY");

    public static FreightKindEnum getEnum(String inName) {
        return (FreightKindEnum) getEnum(FreightKindEnum.class, inName);
    }

    protected FreightKindEnum(String inKey) {
        super(inKey, "atom.FreightKindEnum." + inKey + ".description", "atom.FreightKindEnum." + inKey + ".code", "", "", "");
    }
}
