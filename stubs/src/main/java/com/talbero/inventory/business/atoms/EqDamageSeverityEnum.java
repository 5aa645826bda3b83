// Stand-in for the host platform's eq damage severity enumeration (com.talbero.inventory.business.atoms): the values this module names.
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EqDamageSeverityEnum extends AtomizedEnum {

    public static final EqDamageSeverityEnum MAJOR = new EqDamageSeverityEnum("MAJOR");
    public static final EqDamageSeverityEnum MINOR = new EqDamageSeverityEnum("MINOR");
    public static final EqDamageSeverityEnum NONE = new EqDamageSeverityEnum("NONE");
    public static final EqDamageSeverityEnum REPAIRED = new EqDamageSeverityEnum("REPAIRED");

    public static EqDamageSeverityEnum getEnum(String inName) {
        return (EqDamageSeverityEnum) getEnum(EqDamageSeverityEnum.class, inName);
    }

    protected EqDamageSeverityEnum(String inKey) {
        super(inKey, "atom.EqDamageSeverityEnum." + inKey + ".description", "atom.EqDamageSeverityEnum." + inKey + ".code", "", "", "");
    }
}
