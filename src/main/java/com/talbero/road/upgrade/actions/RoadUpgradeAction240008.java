/*
 * Finds every GateStageTranType whose stage type is rail or vessel pre-advise, and puts a
 * CreateNewContainer business task in front of each one's task list. getValueObjectForTask builds
 * the task value object once, and that same instance goes at index 0 of every new array. The old
 * tasks follow it in their original order. No check is made for a CreateNewContainer entry that is
 * already there, so a type that has one gets a second copy.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.List;

import org.apache.log4j.Level;

/**
 * Adds the CreateNewContainer task as the first task of the rail and vessel pre-advise transaction types.
 */
public class RoadUpgradeAction240008 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {

    /**
     * Used as both the BIZTASK_ID and the description of the task that is put in front.
     */
    private static final String CREATE_NEW_CONTAINER = "CreateNewContainer";

    @Override
    protected void doUpgrade() {
        // Only WARN and higher from org.hibernate is logged while the entities are loaded and
        // changed; the timer also reports at WARN, so its start and completion lines still show.
        LogUtils.pushLogLevel("org.hibernate", Level.WARN);
        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
        ct.report("upgradeTask: RoadUpgradeAction240008: started...");

        DomainQuery dq = QueryUtils.createDomainQuery("GateStageTranType")
                .addDqPredicate(PredicateFactory.in(RoadCompoundField.TRAN_TYPE_STAGE_TYPE,
                        new Object[]{GateStageTypeEnum.PREADVRAIL,  GateStageTypeEnum.PREADVVES}));
        // Built once before the loop, so every transaction type gets the same ValueObject instance
        // as its first task.
        ValueObject createNewContainer = getValueObjectForTask(CREATE_NEW_CONTAINER);

        List<GateStageTranType> tranTypes = (List<GateStageTranType>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (GateStageTranType tranType : tranTypes) {
            ValueHolder[] bizTasks = tranType.getGateBizTasks();
            // A null task list counts as empty, so that type ends up with exactly one task:
            // CreateNewContainer.
            if (bizTasks == null) {
                bizTasks = new ValueHolder[0];
            }
            // Example: with 3 existing tasks the new array has length 4, slot 0 holds the new
            // task, and arraycopy fills slots 1 to 3 in the old order.
            ValueHolder[] bizTasksToBeAdded = new ValueHolder[bizTasks.length + 1];
            bizTasksToBeAdded[0] = createNewContainer;
            System.arraycopy(bizTasks, 0, bizTasksToBeAdded, 1, bizTasks.length);
            tranType.setGateBizTasks(bizTasksToBeAdded);
        }

        ct.report("upgradeTask: RoadUpgradeAction240008: completed...");
    }

    /**
     * The value object is a GateBizTask whose id and description are both inTaskId, in the ACTIVE
     * life cycle state and marked INCLUDE.
     */
    private ValueObject getValueObjectForTask(String inTaskId) {
        ValueObject vao = new ValueObject("GateBizTask");
        vao.setFieldValue(RoadField.BIZTASK_ID, inTaskId);
        vao.setFieldValue(RoadField.BIZTASK_DESCRIPTION, inTaskId);
        vao.setFieldValue(RoadField.BIZTASK_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        vao.setFieldValue(RoadBizMetafield.BIZTASK_SELECT, IncludeExcludeEnum.INCLUDE);
        return vao;
    }
}
