/*
 * Names one privilege per gate configuration: Gate. plus the upper-cased configuration id, so
 * every stage of one configuration maps to the same privilege name.
 */
package com.talbero.road.business.security;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.road.business.model.GateConfigStage;

public  class GateDynamicMenuPrivilegeManager extends AbstractGateDynamicPrivilegeManager {

    public static final String GATE_PREFIX = "Gate.";

    @Override
    protected String getPrefix() {
        return GATE_PREFIX;
    }

    @Override
    protected String getName(GateConfigStage inStage) {
        // The name is null when the stage has no configuration or the configuration has no id; for
        // example, id mg gives Gate.MG.
        if (inStage.getStageGateConfig() != null && inStage.getStageGateConfig().getGateConfigId() != null) {
            return GATE_PREFIX + inStage.getStageGateConfig().getGateConfigId().toUpperCase();
        }
        return null;
    }

    @Override
    protected PropertyKey getDescription(GateConfigStage inStage) {
        // The text Gate: followed by the configuration id and Access is passed as the argument of
        // FrameworkPropertyKeys.ERROR__NULL_MESSAGE.
        PropertyKey desc = PropertyKeyFactory.valueOf(FrameworkPropertyKeys.ERROR__NULL_MESSAGE,
                "Gate: " + inStage.getStageGateConfig().getGateConfigId() + " Access");

        return desc;
    }
}
