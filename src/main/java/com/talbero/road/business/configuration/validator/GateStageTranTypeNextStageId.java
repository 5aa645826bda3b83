/*
 * Checks that each transaction's next stage points to a known non-appointment stage that comes
 * later in stage order. Errors go straight into the shared context rather than through a per-stage
 * collector.
 */
package com.talbero.road.business.configuration.validator;

import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.configuration.GateConfigurationValidator;
import com.talbero.road.business.configuration.GateConfigurationValidatorContext;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class GateStageTranTypeNextStageId implements GateConfigurationValidator {

    @Override
    public void validate(GateConfigurationValidatorContext inContext) {
        GateConfiguration gc = inContext.getGateConfiguration();
        Map<String, GateConfigStage> configStageMap = buildConfigStageMap(gc);

        for (String stageId : configStageMap.keySet()) {
            GateConfigStage stage = configStageMap.get(stageId);
            Set<GateStageTranType> types = stage.getStageTransactions();

            for (GateStageTranType type : types) {
                String nextStageId = type.getTrantypeNextStageId();
                // Null or empty next stage ids are not checked.
                if (StringUtils.isNotEmpty(nextStageId)) {
                    GateConfigStage nextStage = configStageMap.get(nextStageId);

                    // A stage id missing from the map is reported as invalid, and that includes
                    // any appointment stage.
                    if (nextStage != null) {
                        // Stage order must strictly increase. For a stage of order 2, a next stage
                        // of order 1 or 2 is illegal, so a transaction pointing at its own stage
                        // is illegal too.
                        if (nextStage.getStageOrder() <= stage.getStageOrder()) {
                            inContext.addErrorMessage(RoadPropertyKeys.NEXT_STAGE_ID__ILLEGAL, nextStageId, stageId);
                        }
                    } else {
                        inContext.addErrorMessage(RoadPropertyKeys.NEXT_STAGE_ID__INVALID, nextStageId);
                    }
                }
            }
        }
    }

    private static Map<String, GateConfigStage> buildConfigStageMap(GateConfiguration inGateConfiguration) {
        // LinkedHashMap keeps stages in the order the configuration's set yields them. A repeated
        // stage id keeps its first position but holds the last stage's value.
        Map<String, GateConfigStage> map = new LinkedHashMap<String, GateConfigStage>();
        Set<GateConfigStage> stages = inGateConfiguration.getGateConfigStages();
        for (GateConfigStage stage : stages) {
            if (!stage.isAppointmentStage()) {
                map.put(stage.getStageId(), stage);
            }
        }
        return map;
    }

    public static final String BEAN_ID = "gateStageTranTypeNextStageId";

    @Override
    public String getId() {
        return BEAN_ID;
    }
}
