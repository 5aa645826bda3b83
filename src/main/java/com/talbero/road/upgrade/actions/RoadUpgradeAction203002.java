/*
 * Renames the gate business task CreateDocument to CreateTruckVisitDocument, only within the
 * truck-visit configuration of IN and OUT gate stages. doUpgrade loads those stages with a domain
 * query, walks each stage's base-type task set and saves every matching task through HibernateApi.
 * Logging is forced to INFO for the run so the progress lines appear, then the earlier level is
 * put back.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateStageTruckVisitType;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * Rename the biztask CreateDocument to CreateTruckVisitDocument
 */

public class RoadUpgradeAction203002 extends AbstractRoadUpgradeAction {

    @Override
    protected void doUpgrade() {
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("RoadUpgradeAction203002: rename the task CreateDocument to CreateTruckVisitDocument for TruckVisit stages only");
        // Only IN and OUT stage types match; stages of other types keep their CreateDocument
        // tasks.
        DomainQuery dq = QueryUtils.createDomainQuery("GateConfigStage")
                .addDqPredicate(PredicateFactory.in(RoadField.STAGE_TYPE, new Object[]{GateStageTypeEnum.IN, GateStageTypeEnum.OUT}));
        List<GateConfigStage> tvStages = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (GateConfigStage stage : tvStages) {
            GateStageTruckVisitType stageTruckVisitConfiguration = stage.getStageTruckVisitConfiguration();
            // Stages without a truck-visit configuration are skipped.
            if (stageTruckVisitConfiguration != null) {
                Set<GateBizTask> gateBizTasks = stageTruckVisitConfiguration.getBasetypeBizTasks();
                for (GateBizTask task : gateBizTasks) {
                    // Null entries are skipped, and the match is exact and case-sensitive, so an
                    // id such as CreateDocument (on-trouble) is left alone.
                    if (task != null && CREATE_DOCUMENT.equals(task.getBiztaskId())) {
                        task.setBiztaskId(CREATE_TRUCK_VISIT_DOCUMENT);
                        // Whatever description the task had is replaced by the new id.
                        task.setBiztaskDescription(CREATE_TRUCK_VISIT_DOCUMENT);
                        HibernateApi.getInstance().save(task);
                    }
                }
            }
        }
        LOGGER.info("RoadUpgradeAction203002: successfully updated the taskId");
        // This restore is not in a finally block, so an exception above leaves the logger at INFO.
        LOGGER.setLevel(previousLevel);
    }
    private static String CREATE_DOCUMENT = "CreateDocument";
    private static String CREATE_TRUCK_VISIT_DOCUMENT = "CreateTruckVisitDocument";

}
