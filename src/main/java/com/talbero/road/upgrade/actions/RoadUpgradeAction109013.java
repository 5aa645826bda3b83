/*
 * Makes sure each stage that has an included, active ApplyContainerExportGoods task also has an
 * included ApplyContainerSeals task. Within one PersistenceTemplate transaction under the system
 * user, each such export-goods task triggers a query for all active seals tasks; one in the same
 * stage is switched on if needed, and when none is found addBizTask saves a new one right after
 * the export-goods task. Nothing is deleted or renumbered.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateStageBaseType;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Required for upgrading to 109013, this will check for an included 'ApplyContainerExportGoods' task in every stage.
 * For each one found, an 'ApplyContainerSeals' task is included in that stage, or added after it if not existing.
 */

public class RoadUpgradeAction109013 extends AbstractUpgradeAction {

    private Integer _buildNumber = new Integer(109013);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction109013.class);
    private final String _taskApplyContainerExportGoods = "ApplyContainerExportGoods";
    private final String _taskApplyContainerSeals = "ApplyContainerSeals";

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
        LOGGER.info("Upgrade 109013 begin : ");
        PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector messageCollector = cb.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                // Only included, active export-goods tasks drive the upgrade; excluded ones are
                // left alone.
                DomainQuery dqGateBizTask = QueryUtils.createDomainQuery("GateBizTask").
                        addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_ID, _taskApplyContainerExportGoods)).
                        addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_IS_INCLUDED, Boolean.TRUE)).
                        addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
                // No ordering is set, so stages are visited in whatever order the query returns.
                List<GateBizTask> gateBizTasks = HibernateApi.getInstance().findEntitiesByDomainQuery(dqGateBizTask);

                Iterator itGateBizTasks = gateBizTasks.iterator();
                while (itGateBizTasks.hasNext()) {
                    GateBizTask task = (GateBizTask) itGateBizTasks.next();
                    // The stage owning this export-goods task; the seals handling below is limited
                    // to it.
                    GateStageBaseType baseType = task.getBizTaskBasetype();
                    // Now check  if ApplyContainerSeals exists
                    DomainQuery dqApplyBizTask = QueryUtils.createDomainQuery("GateBizTask").
                            addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_ID, _taskApplyContainerSeals)).
                            addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
                    // This query has no stage or included filter, so it returns active seals tasks
                    // from every stage, switched on or off; the loop below picks out this stage's.
                    List<GateBizTask> gateApplyBizTasks = HibernateApi.getInstance().findEntitiesByDomainQuery(dqApplyBizTask);

                    // With no active seals task anywhere, the new one takes the export-goods
                    // task's sequence number plus 1 and its dispatch flag, e.g. 4 gives 5; other
                    // tasks in the stage keep their numbers. The export-goods sequence number must
                    // be set, since unboxing null throws NullPointerException.
                    if (gateApplyBizTasks.isEmpty()) {
                        // No exist any entity, add new
                        addBizTask(baseType, _taskApplyContainerSeals, task.getBiztaskSeqNbr() + 1, task.getBiztaskIsIncludedDispatch());
                    } else {
                        // there exists one or more
                        boolean isUpdated = false;
                        Iterator itGateApplyBizTasks = gateApplyBizTasks.iterator();
                        while (itGateApplyBizTasks.hasNext()) {
                            GateBizTask applyTask = (GateBizTask) itGateApplyBizTasks.next();
                            // Tasks without a stage are skipped; a match on the stage primary key
                            // counts as already present.
                            if ((applyTask.getBizTaskBasetype() != null) &&
                                    (applyTask.getBizTaskBasetype().getPrimaryKey() == baseType.getPrimaryKey())) {
                                // Only a switched-off task is changed; an included one is left as
                                // is.
                                if (!applyTask.getBiztaskIsIncluded()) {
                                    applyTask.setBiztaskIsIncluded(Boolean.TRUE);
                                }
                                isUpdated = true;
                            }
                        }

                        // isUpdated is set when the stage already has a seals task, whether it was
                        // switched on here or was already included. Otherwise a new one is added.
                        if (!isUpdated) {
                            // Add new task as there is not active entry
                            addBizTask(baseType, _taskApplyContainerSeals, task.getBiztaskSeqNbr() + 1, task.getBiztaskIsIncludedDispatch());
                        }
                    }
                }
            }
        });
        LOGGER.info("Upgrade 109013 end : " + messageCollector);
        return messageCollector;
    }

    /**
     * Builds an included task whose description equals its id, with the given stage, sequence
     * number and dispatch flag, and saves it in the caller's transaction; truck-action-on-fail and
     * filter are not set.
     */
    private void addBizTask(GateStageBaseType inBaseType, String inBizTaskId, Integer inSeqNbr, Boolean inIsIncludeDispatch) {
        GateBizTask bizTask = new GateBizTask();
        bizTask.setBiztaskId(inBizTaskId);
        bizTask.setBiztaskDescription(inBizTaskId);
        bizTask.setBizTaskBasetype(inBaseType);
        bizTask.setBiztaskIsIncluded(Boolean.TRUE);
        bizTask.setBiztaskIsIncludedDispatch(inIsIncludeDispatch);
        bizTask.setBiztaskSeqNbr(inSeqNbr);
        HibernateApi.getInstance().save(bizTask);
    }
}
