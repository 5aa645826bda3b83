/*
 * Loads every truck visit type whose stage type is IN or OUT and goes through its business tasks.
 * Each task is renamed to a variant of its id that the gate task master configuration knows for
 * that stage type. The "(validation)" variant is tried first and "(pre-stage)" second. Task value
 * objects are changed in place, and the array is written back through setGateBizTasks only when at
 * least one task was renamed.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Renames the tasks of the IN and OUT truck visit types to their (validation) or (pre-stage) variants
 * where such a task is configured.
 **/
 
public class RoadUpgradeAction240015 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction240015.class);
    /**
     * This task id is the one case with a single candidate: it can only become the validation
     * variant.
     */
    private static final String LOG_USER_MESSAGE_PRESTAGE = "LogUserMessage (pre-stage)";
    private static final String LOG_USER_MESSAGE_VALIDATION = "LogUserMessage (validation)";
    /**
     * The value is 240014 and appears only in the begin and end log lines.
     */
    private static final Integer BUILD_NUMBER = 240014;


    @Override
    protected void doUpgrade() {
        LOGGER.info(" :Upgrade " + BUILD_NUMBER + " begin: ");
        CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);

        DomainQuery dq = QueryUtils.createDomainQuery("GateStageTruckVisitType")
                .addDqPredicate(PredicateFactory.in(RoadCompoundField.TV_TYPE_STAGE_TYPE,
                        new Object[]{GateStageTypeEnum.IN, GateStageTypeEnum.OUT}));

        List<GateStageTruckVisitType> truckVisitTypes = (List<GateStageTruckVisitType>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (GateStageTruckVisitType tvType : truckVisitTypes) {
            ValueHolder[] bizTasks = tvType.getGateBizTasks();
            // Starts false for each truck visit type and becomes true on the first rename.
            Boolean updateTasks = false;
            if (bizTasks == null) {
                bizTasks = new ValueHolder[0];
            }
            for (int i = 0; i < bizTasks.length; i++) {
                // Each entry is cast to ValueObject; an entry of another ValueHolder type would
                // throw ClassCastException.
                ValueObject bizTaskVao = (ValueObject) bizTasks[i];
                String bizTaskId = (String) bizTaskVao.getFieldValue(RoadField.BIZTASK_ID);
                // Tasks without an id are left as they are.
                if (bizTaskId != null) {
                    String validationTaskId = null;
                    String prerequisiteTaskId = null;
                    // Example: "LogUserMessage (pre-stage)" gives only "LogUserMessage
                    // (validation)" and leaves prerequisiteTaskId null, while "Foo" gives "Foo
                    // (validation)" and "Foo (pre-stage)".
                    if(LOG_USER_MESSAGE_PRESTAGE.equals(bizTaskId)) {
                        validationTaskId = LOG_USER_MESSAGE_VALIDATION;
                    } else {
                        validationTaskId = bizTaskId + " (validation)";
                        prerequisiteTaskId = bizTaskId + " (pre-stage)";
                    }

                    // the validation variant is preferred over the pre-stage variant
                    if(GateTasksMasterConfiguration.getTaskById(tvType.getTvtypeStage().getStageType().getKey(), validationTaskId, 1, false) != null){
                        // The lookup is keyed by the stage type of the truck visit type's own
                        // stage, so a variant defined only for the other stage type does not
                        // count.
                        updateTasks = true;
                        bizTaskVao.setFieldValue(RoadField.BIZTASK_ID, validationTaskId);
                        bizTaskVao.setFieldValue(RoadField.BIZTASK_DESCRIPTION, validationTaskId);
                    } else if(GateTasksMasterConfiguration.getTaskById(tvType.getTvtypeStage().getStageType().getKey(), prerequisiteTaskId, 1, false) != null){
                        // Reached only when no validation variant is found for this stage type; if
                        // neither variant is found, the task keeps its id and description.
                        updateTasks = true;
                        bizTaskVao.setFieldValue(RoadField.BIZTASK_ID, prerequisiteTaskId);
                        bizTaskVao.setFieldValue(RoadField.BIZTASK_DESCRIPTION, prerequisiteTaskId);
                    }
                }
            }
            // The elements are already changed in place, but the array is set back only when a
            // rename happened, so types with no change are not written.
            if(updateTasks){
                tvType.setGateBizTasks(bizTasks);
            }
        }
        
        ct.report("upgradeTask: RoadUpgradeAction240015: completed...");
        LOGGER.info(" :Upgrade " + BUILD_NUMBER + " end: ");
    }
}
