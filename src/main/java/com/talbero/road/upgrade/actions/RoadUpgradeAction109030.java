/*
 * Puts an included ApplyReeferDetails task into every stage that has an included, active
 * CreateContainerVisit task. One transaction, opened by PersistenceTemplate under the system user
 * context, loads those visit tasks; for each, all active reefer tasks are fetched, one in the same
 * stage is included, and if the stage has none addBizTask saves a new task right after the visit
 * task. Existing sequence numbers are not changed.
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
 * This is a data upgrade to add a task 'ApplyReeferDetails' after CreateContainerVisit.
 * <p/>
 * It finds all included CreateContainerVisit tasks and, for each one's stage, includes an existing
 * ApplyReeferDetails task or adds one at sequence+1.
 */

public class RoadUpgradeAction109030 extends AbstractUpgradeAction {

	private Integer _buildNumber = new Integer(109030);
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction109030.class);
	private final String _taskCreateContainerVisit = "CreateContainerVisit";
	private final String _taskApplyReeferDetails = "ApplyReeferDetails";

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.info("Upgrade 109030 begin : ");
		PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		MessageCollector messageCollector = cb.invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// Find all included, active CreateContainerVisit tasks
				DomainQuery dqGateBizTask = QueryUtils.createDomainQuery("GateBizTask").
						addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_ID, _taskCreateContainerVisit)).
						addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_IS_INCLUDED, Boolean.TRUE)).
						addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
				// Results are unordered, and a stage holding two such visit tasks is handled once
				// per task.
				List<GateBizTask> gateBizTasks = HibernateApi.getInstance().findEntitiesByDomainQuery(dqGateBizTask);
				Iterator itGateBizTasks = gateBizTasks.iterator();

				while (itGateBizTasks.hasNext()) {
					GateBizTask task = (GateBizTask) itGateBizTasks.next();
					// Every check and insert below is keyed to this stage.
					GateStageBaseType baseType = task.getBizTaskBasetype();
					// Now check  if ApplyReeferDetails exists
					DomainQuery dqApplyBizTask = QueryUtils.createDomainQuery("GateBizTask").
							addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_ID, _taskApplyReeferDetails)).
							addDqPredicate(PredicateFactory.eq(RoadField.BIZTASK_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
					// Not narrowed by stage or included flag: every active reefer task is fetched
					// and filtered in the loop.
					List<GateBizTask> gateApplyBizTasks = HibernateApi.getInstance().findEntitiesByDomainQuery(dqApplyBizTask);

					// Empty means no active reefer task exists in any stage, so one is added
					// without further checks. Example: a visit task at sequence 3 gives a new
					// reefer task at 4, even if another task already holds 4. Its dispatch flag is
					// copied from the visit task.
					if (gateApplyBizTasks.isEmpty()) {
						// No exist any entity, add new
						addBizTask(baseType, _taskApplyReeferDetails, task.getBiztaskSeqNbr() + 1, task.getBiztaskIsIncludedDispatch());
					} else {
						// there exists one or more
						boolean isUpdated = false;
						Iterator itGateApplyBizTasks = gateApplyBizTasks.iterator();
						while (itGateApplyBizTasks.hasNext()) {
							GateBizTask applyTask = (GateBizTask) itGateApplyBizTasks.next();
							// A reefer task with no stage never matches; the match is on the stage
							// primary key.
							if ((applyTask.getBizTaskBasetype() != null) &&
									(applyTask.getBizTaskBasetype().getPrimaryKey() == baseType.getPrimaryKey())) {
								// Unboxes the flag, so a null included value would throw
								// NullPointerException.
								if (!applyTask.getBiztaskIsIncluded()) {
									applyTask.setBiztaskIsIncluded(Boolean.TRUE);
								}
								isUpdated = true;
							}
						}

						// isUpdated is set when the stage already has a reefer task, included
						// before or switched on here.
						if (!isUpdated) {
							// Add new task as there is not active entry
							addBizTask(baseType, _taskApplyReeferDetails, task.getBiztaskSeqNbr() + 1, task.getBiztaskIsIncludedDispatch());
						}
					}
				}
			}
		});

		LOGGER.info("Upgrade 109030 end : " + messageCollector);
		return messageCollector;
	}

	/**
	 * Saves a new task within the open transaction; it is always included, its description repeats
	 * its id, and the remaining fields come from the arguments.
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
