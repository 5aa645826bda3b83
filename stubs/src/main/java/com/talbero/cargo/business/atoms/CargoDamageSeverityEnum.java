// Stand-in for the host platform's cargo damage severity enumeration (com.talbero.cargo.business.atoms): the values this module names.
package com.talbero.cargo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CargoDamageSeverityEnum extends AtomizedEnum {

    public static final CargoDamageSeverityEnum MAJOR = new CargoDamageSeverityEnum("MAJOR");
    public static final CargoDamageSeverityEnum MINOR = new CargoDamageSeverityEnum("MINOR");

    protected CargoDamageSeverityEnum(String inKey) {
        super(inKey, "atom.CargoDamageSeverityEnum." + inKey + ".description", "atom.CargoDamageSeverityEnum." + inKey + ".code", "", "", "");
    }
}
