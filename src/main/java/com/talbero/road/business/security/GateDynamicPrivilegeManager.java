/*
 * Names one privilege per gate configuration stage: GateConfigStage. plus the upper-cased
 * configuration id and stage id, joined by NAME_SEPARATOR.
 */
package com.talbero.road.business.security;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.road.business.model.GateConfigStage;

public class GateDynamicPrivilegeManager extends AbstractGateDynamicPrivilegeManager {

    @Override
    protected String getPrefix() {
        return GATE_STAGE_PREFIX;
    }

    @Override
    protected String getName(GateConfigStage inStage) {
        // There is no null check here, so the stage needs a configuration with an id and a stage
        // id; for example, configuration mg and stage ingate give GateConfigStage.MG, then the
        // separator, then INGATE.
        return GATE_STAGE_PREFIX + inStage.getStageGateConfig().getGateConfigId().toUpperCase() + NAME_SEPARATOR
                                  + inStage.getStageId().toUpperCase();
    }

    @Override
    protected PropertyKey getDescription(GateConfigStage inStage) {
        return PropertyKeyFactory.valueOf(FrameworkPropertyKeys.ERROR__NULL_MESSAGE,
                "Gate: " + inStage.getStageGateConfig().getGateConfigId() + ": " + inStage.getStageId() + " Access");
    }

    public static String GATE_STAGE_PREFIX = "GateConfigStage.";
}
