// Stand-in for the host platform's service rule type enumeration (com.talbero.services.business.atoms): the values this module names.
package com.talbero.services.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class ServiceRuleTypeEnum extends AtomizedEnum {

    public static final ServiceRuleTypeEnum HOLD_ON_GUARDIAN = new ServiceRuleTypeEnum("HOLD_ON_GUARDIAN");
    public static final ServiceRuleTypeEnum SIMPLE_HOLD = new ServiceRuleTypeEnum("SIMPLE_HOLD");
    public static final ServiceRuleTypeEnum SIMPLE_PERMISSION = new ServiceRuleTypeEnum("SIMPLE_PERMISSION");

    protected ServiceRuleTypeEnum(String inKey) {
        super(inKey, "atom.ServiceRuleTypeEnum." + inKey + ".description", "atom.ServiceRuleTypeEnum." + inKey + ".code", "", "", "");
    }
}
