/*
 * Base for Road upgrade actions that edit gate biz-task data in one transaction. upgradeTask runs
 * the subclass's doUpgrade inside a PersistenceTemplate callback under the system user context and
 * returns the template's MessageCollector. From doUpgrade, replaceTask swaps a task id for one or
 * more ids, flushes, then renumbers each stage it touched. The build number comes from the
 * concrete class name, so subclasses declare none.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateStageBaseType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Supertype for those that manipulate Road data.
 * <p>
 * Provides useful services for single-responsibility actions including Entity-related manipulation.
 */
public abstract class AbstractRoadUpgradeAction
		extends AbstractUpgradeAction {
	/**
	 * Takes the text after the last "UpgradeAction" in the full class name, e.g.
	 * ...RoadUpgradeAction109017 gives 109017; a name without only digits there makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public Integer getBuildNumber() {
		return Integer.valueOf(rightOf(this.getClass().getName(), "UpgradeAction"));
	}

	public MessageCollector upgradeTask() {
		LOGGER.warn("Starting " + getClassName());
		PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());

		MessageCollector mc = cb.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				doUpgrade();
			}
		});
		LOGGER.warn(getClassName() + " finished");
		return mc;
	}

	/**
	 * Called once per upgradeTask, already inside the transaction, so implementations need not
	 * open their own.
	 */
	protected abstract void doUpgrade();


	/**
	 * Only included, active tasks with inTaskId are replaced; their stages go into a set so each
	 * stage is renumbered once even when it held several matches.
	 */
	protected void replaceTask(String inTaskId, String[] inReplacementTaskIds) {
		Set<GateStageBaseType> affectedStages = new HashSet<GateStageBaseType>();

		for (GateBizTask task : getEnabledBizTasks(inTaskId)) {
			affectedStages.add(task.getBizTaskBasetype());
			// A null or empty array, or a null first entry, deletes the task; otherwise the first
			// id renames it in place, keeping its sequence number and settings. Ids from index 1
			// are still added even when the task was deleted.
			if (inReplacementTaskIds == null || inReplacementTaskIds.length == 0 || inReplacementTaskIds[0] == null) {
				// Delete the task, as there are no replacements
				Roastery.getHibernateApi().delete(task);
			} else {
				// Change task id and description
				task.setBiztaskId(inReplacementTaskIds[0]);
				task.setBiztaskDescription(inReplacementTaskIds[0]);
			}
			// Add any extra replacement tasks
			if (inReplacementTaskIds != null && inReplacementTaskIds.length > 1) {
				// Each extra id becomes a new included task with the original's stage and sequence
				// number, copying its dispatch, truck-action-on-fail and filter settings.
				for (int i = 1; i < inReplacementTaskIds.length; i++) {
					GateBizTask newTask = new GateBizTask();
					newTask.setBiztaskId(inReplacementTaskIds[i]);
					newTask.setBiztaskDescription(inReplacementTaskIds[i]);
					newTask.setBiztaskSeqNbr(task.getBiztaskSeqNbr());
					newTask.setBizTaskBasetype(task.getBizTaskBasetype());
					newTask.setBiztaskIsIncluded(true);
					newTask.setBiztaskIsIncludedDispatch(task.getBiztaskIsIncludedDispatch());
					newTask.setBiztaskTruckActionOnFail(task.getBiztaskTruckActionOnFail());
					newTask.setBiztaskFilter(task.getBiztaskFilter());
					HibernateApi.getInstance().save(newTask);
				}
			}
		}
		// Flushed before renumbering so the stage queries below see the deletes, renames and new
		// rows.
		Roastery.getHibernateApi().flush();
		for (GateStageBaseType affectedStage : affectedStages) {
			// Per stage, make sure biz-tasks are sequenced
			int seqNbr = 1;
			// Renumbers every active task in the stage from 1 in sequence order, included or not.
			// For example A(1), ReadHazards(2), B(3) becomes A, ReadAdvisedHazards,
			// MergeOrderHazards, B numbered 1 to 4; the two replacements tie at 2, so their order
			// comes from the query.
			for (GateBizTask task : getBizTasksForStageAndType(affectedStage)) {
				task.setBiztaskSeqNbr(seqNbr++);
			}
		}
	}

	private List<GateBizTask> getEnabledBizTasks(String inTaskId) {
		Ordering[] orderByStageSeqNbr = { Ordering.asc(RoadField.BIZ_TASK_BASETYPE), Ordering.asc(RoadField.BIZTASK_SEQ_NBR) };
		DomainQuery dqGateBizTask = QueryUtils.createDomainQuery("GateBizTask")
		                                      .addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_ID, inTaskId))
		                                      .addDqPredicate(
                                              PredicateFactory.eq(RoadField.BIZTASK_IS_INCLUDED, Boolean.TRUE))
		                                      .addDqPredicate(
				                                      PredicateFactory.eq(RoadField.BIZTASK_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
		                                      .addDqOrderings(orderByStageSeqNbr);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dqGateBizTask);
	}


	private List<GateBizTask> getBizTasksForStageAndType(GateStageBaseType inStageType) {
		// Matches the stage by its type gkey and ignores the included flag.
		DomainQuery dqGateBizTask = QueryUtils.createDomainQuery("GateBizTask")
		                                      .addDqPredicate(
				                                      PredicateFactory.eq(RoadField.BIZ_TASK_BASETYPE, inStageType.getTypeGkey()))
		                                      .addDqPredicate(
				                                      PredicateFactory.eq(RoadField.BIZTASK_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
		                                      .addDqOrdering(Ordering.asc(RoadField.BIZTASK_SEQ_NBR));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dqGateBizTask);
	}

	protected String rightOf(String inStringToSearch, String inFindString) {
		String substring;
		// Uses the last occurrence and returns the whole input when inFindString is absent, e.g.
		// rightOf("x.RoadUpgradeAction109017", "UpgradeAction") gives "109017".
		int idx = inStringToSearch.lastIndexOf(inFindString);
		if (idx == -1) {
			substring = inStringToSearch;
		} else {
			substring = inStringToSearch.substring(idx + inFindString.length());
		}
		return substring;
	}

	protected String getClassName() {
		// Drops the package, so com.talbero.road.upgrade.actions.RoadUpgradeAction109017 becomes
		// RoadUpgradeAction109017 for the start and finish log lines.
		return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1);
	}

	protected static final Logger LOGGER = Logger.getLogger(AbstractRoadUpgradeAction.class);


}
