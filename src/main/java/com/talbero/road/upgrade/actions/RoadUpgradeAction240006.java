/*
 * Adds two on-trouble business tasks, CreateDocument and PrintDocument, to every gate transaction
 * type of IN and OUT stages. doUpgrade loads those transaction types with a domain query. It then
 * extends each type's task array by two entries built by getValueObjectForTask and sets the array
 * back on the entity.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadUpgradeAction240006 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {
    /**
     * Task ids; each one is also used as the task description.
     */
    private static final String CREATE_DOCUMENT = "CreateDocument (on-trouble)";
    private static final String PRINT_DOCUMENT = "PrintDocument (on-trouble)";

    @Override
    protected void doUpgrade() {
        DomainQuery dq = QueryUtils.createDomainQuery("GateStageTranType")
                .addDqPredicate(PredicateFactory.in(RoadCompoundField.TRAN_TYPE_STAGE_TYPE, new Object[]{GateStageTypeEnum.IN, GateStageTypeEnum.OUT}));
        List<GateStageTranType> tranTypes = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (GateStageTranType tranType : tranTypes) {
            ValueHolder[] bizTasks = tranType.getGateBizTasks();
            // A transaction type with no tasks is treated as an empty array, so it ends up holding
            // just the two new tasks.
            if (bizTasks == null) {
                bizTasks = new ValueHolder[0];
            }
            // copyOf keeps the existing entries and adds two null slots at the end. With 3 tasks
            // the new array has length 5, and slots 3 and 4 receive the new tasks.
            ValueHolder[] bizTasksToBeAdded = Arrays.copyOf(bizTasks, (bizTasks.length + 2));
            bizTasksToBeAdded[bizTasks.length] = getValueObjectForTask(CREATE_DOCUMENT);
            bizTasksToBeAdded[bizTasks.length + 1] = getValueObjectForTask(PRINT_DOCUMENT);
            // No check is made for tasks that already carry these ids, so each run appends two
            // more entries.
            tranType.setGateBizTasks(bizTasksToBeAdded);
        }
    }
    /**
     * Builds a GateBizTask value object that is active, timed on trouble, set to include, excluded
     * from dispatch, and carries a params map whose docTypeId is TROUBLE.
     */
    private ValueObject getValueObjectForTask(String inTaskId) {
        ValueObject vao = new ValueObject("GateBizTask");
        vao.setFieldValue(RoadField.BIZTASK_ID, inTaskId);
        vao.setFieldValue(RoadField.BIZTASK_DESCRIPTION, inTaskId);
        vao.setFieldValue(RoadField.BIZTASK_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        vao.setFieldValue(RoadBizMetafield.BIZTASK_TIMING, GateTaskTimingEnum.ON_TROUBLE);
        vao.setFieldValue(RoadBizMetafield.BIZTASK_SELECT, IncludeExcludeEnum.INCLUDE);
        vao.setFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT, IncludeExcludeEnum.EXCLUDE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("docTypeId", "TROUBLE");
        vao.setFieldValue(RoadField.BIZTASK_PARAMS, params);
        return vao;
    }
}
