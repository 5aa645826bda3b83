// Stand-in for the host platform's esb configuration type enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EsbConfigurationTypeEnum extends AtomizedEnum {

    public static final EsbConfigurationTypeEnum SNX = new EsbConfigurationTypeEnum("SNX");

    protected EsbConfigurationTypeEnum(String inKey) {
        super(inKey, "atom.EsbConfigurationTypeEnum." + inKey + ".description", "atom.EsbConfigurationTypeEnum." + inKey + ".code", "", "", "");
    }
}
