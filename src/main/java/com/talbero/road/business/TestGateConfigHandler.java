/*
 * Edits the cached gate configuration for one gate and stage so tests can switch single gate tasks
 * on or off. Each edit fetches the stage through GateConfigFactory and the named task from
 * GateTasksMasterConfiguration. It then takes any matching entry out of the stage's task list and
 * writes the result back with setTasks. Transaction-level edits go through getStageCfg and need a
 * transaction subtype, while truck-visit edits go through getTruckVisitStageCfg and use fixed
 * stage types. Every public editor returns this so calls chain, and setStageId or setTranType
 * retarget later calls on the same handler.
 */
package com.talbero.road.business;

import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TestGateConfigHandler {

	public static TestGateConfigHandler getTestGateConfigHandler(final Gate inGate, final String inStageId, final TranSubTypeEnum inTranSubType) {
		return new TestGateConfigHandler(inGate, inStageId, inTranSubType);
	}

	/**
	 * The subtype is left null here, and includeTask and excludeTask call _tranSubType.getKey().
	 * Such a handler needs setTranType before any transaction-level edit, while truck-visit edits
	 * never read the subtype.
	 */
	public static TestGateConfigHandler getTestGateConfigHandler(final Gate inGate, final String inStageId) {
		return new TestGateConfigHandler(inGate, inStageId, null);
	}

	/**
	 * Fixes the stage id to the literal "appointment"; setStageId can still change it afterwards.
	 */
	public static TestGateConfigHandler getTestGateConfigHandlerForAppointmentStage(final Gate inGate, final TranSubTypeEnum inTranSubType) {
		return new TestGateConfigHandler(inGate, "appointment", inTranSubType);
	}

	private TestGateConfigHandler(final Gate inGate, final String inStageId, final TranSubTypeEnum inTranSubType) {
		_gate = inGate;
		_stageId = inStageId;
		_tranSubType = inTranSubType;
	}

	/**
	 * Affects only later calls, since each edit looks the stage up again by the current _stageId.
	 */
	public void setStageId(final String inStageId) {
		_stageId = inStageId;
	}

	public void setTranType(final TranSubTypeEnum inTranType) {
		_tranSubType = inTranType;
	}

	/**
	 * Include the given array of transaction tasks, replacing any existing entries of the same tasks
	 */
	public TestGateConfigHandler includeTasksForTran(String[] inTasks) {
		for (String task : inTasks) {
			includeTask(task, Boolean.FALSE);
		}
		return this;
	}

	/**
	 * Include the given transaction task, replacing any existing entry of the same task
	 */
	public TestGateConfigHandler includeTaskForTran(String inBizTask) {
		return includeTask(inBizTask, Boolean.FALSE);
	}

	private TestGateConfigHandler includeTask(String inBizTask, Boolean inApptTask) {
		return includeTask(inBizTask, inApptTask, Boolean.FALSE, GateTaskTimingEnum.ON_SUBMIT);
	}

	/**
	 * Include the given task, replacing any existing entry of the same task
	 */

	private TestGateConfigHandler includeTask(String inBizTask, Boolean inApptTask, Boolean inIncludeDispatch, GateTaskTimingEnum inTiming) {
		CachedGateStageBaseConfiguration stageConfig = getStageCfg();

		// The list is read at ON_SUBMIT but written back at inTiming; with the shown callers both
		// are ON_SUBMIT.
		List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, inApptTask);
		// A task id the lookup doesn't know yields null, and the stage is then left unchanged.
		if (taskToInclude != null) {

			// Removing first keeps the task from appearing twice after the add below, and moves
			// the re-added entry to the end of the list.
			if (bizTasks.contains(taskToInclude)) {
				bizTasks.remove(taskToInclude);
			}
			// The shown callers always pass FALSE, so only the included flag is set.
			if (inIncludeDispatch) {
				taskToInclude.setTaskIsIncludeDispatch(true);
			} else {
				taskToInclude.setTaskIsIncluded(true);
			}
			bizTasks.add(taskToInclude);

			stageConfig.setTasks(bizTasks, inTiming);
		}
		return this;
	}

	/**
	 * Exclude the given array of tasks for a transaction
	 */
	public TestGateConfigHandler excludeTasksForTran(String[] inTasks) {
		for (String task : inTasks) {
			excludeTask(task, false);
		}
		return this;
	}

	/**
	 * Exclude the given task for an appointment
	 */
	public TestGateConfigHandler excludeTaskForAppointment(String inBizTask) {
		return excludeTask(inBizTask, Boolean.TRUE);
	}

	public TestGateConfigHandler excludeTaskForTran(String inBizTask) {
		return excludeTask(inBizTask, Boolean.FALSE);
	}

	private TestGateConfigHandler excludeTask(String inBizTask, Boolean inApptTask) {

		CachedGateStageBaseConfiguration stageConfig = getStageCfg();

		List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, inApptTask);
		if (taskToExclude != null) {
			// The set is copied before the live list is cleared, so the remaining tasks survive
			// the clear. The copy also drops duplicates and keeps the original order.
			Set bizSet = new LinkedHashSet(bizTasks);
			bizSet.remove(taskToExclude);
			// Unlike excludeTruckVisitTask, this also clears the included flag on the looked-up
			// task.
			taskToExclude.setTaskIsIncluded(Boolean.FALSE);

			stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
			stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
		}
		return this;
	}

	/**
	 * Include the given array of truck visit tasks
	 */
	public TestGateConfigHandler includeTruckVisitTasks(String[] inBizTasks) {
		for (String task : inBizTasks) {
			includeTruckVisitTask(task);
		}
		return this;
	}

	/**
	 * Include the given truck visit task
	 */
	public TestGateConfigHandler includeTruckVisitTask(String inBizTask) {
		return includeTruckVisitTask(inBizTask, Boolean.FALSE, null);
	}

	/**
	 * Include the given truck visit task with parameters
	 */
	public TestGateConfigHandler includeTruckVisitTaskWithParams(String inBizTask, Map inParameters) {
		return includeTruckVisitTask(inBizTask, Boolean.FALSE, inParameters);
	}

	/**
	 * Include the given truck visit appointment task
	 */
	public TestGateConfigHandler includeTruckVisitAppointmentTask(String inBizTask) {
		return includeTruckVisitTask(inBizTask, Boolean.TRUE, null);
	}

	/**
	 * Include the given truck visit appointment task with parameters
	 */
	public TestGateConfigHandler includeTruckVisitAppointmentTask(String inBizTask, Map inParameters) {
		return includeTruckVisitTask(inBizTask, Boolean.TRUE, inParameters);
	}


	/**
	 * Include the given truck visit task, replacing any existing entry of the same task
	 */
	private TestGateConfigHandler includeTruckVisitTask(String inBizTask, Boolean inIsAppointment, Map inParameters) {

		CachedGateStageVisitConfiguration stageConfig = getTruckVisitStageCfg();

		List<CachedGateTask> bizTasks = stageConfig.getTasks(null);
				List<CachedGateTask> taskToBeAdded = new ArrayList<CachedGateTask>();
		// Appointment tasks are looked up under stage type "appttv" and all others under "in";
		// _tranSubType plays no part.
		String stageType = (inIsAppointment) ? "appttv" : "in";
		CachedGateTask taskToInclude	= GateTasksMasterConfiguration.getTaskById(stageType, inBizTask, 1, inIsAppointment);

				// Parameters are merged only when some are given and the task reports that it
				// needs them; otherwise they are dropped. The lookup result is used without a null
				// check, so an unknown task id ends in a NullPointerException here.
				if (inParameters != null && !inParameters.isEmpty() && taskToInclude.isParameterRequired()) {
						taskToInclude.getIParameterValues().putAll(inParameters);
				}

				if (bizTasks.contains(taskToInclude)) {
						bizTasks.remove(taskToInclude);
				}
				// setTasks gets a one-element list holding just this task, not the full stage
				// list.
				taskToBeAdded.add(taskToInclude);
				// PRE_STAGE and ON_ARRIVAL tasks both go to the ON_ARRIVAL slot; every other
				// timing, null included, goes to ON_SUBMIT.
				if (GateTaskTimingEnum.PRE_STAGE.equals(taskToInclude.getTiming())) {
						stageConfig.setTasks(taskToBeAdded, GateTaskTimingEnum.ON_ARRIVAL);
				} else if (GateTaskTimingEnum.ON_ARRIVAL.equals(taskToInclude.getTiming())){
                    stageConfig.setTasks(taskToBeAdded, GateTaskTimingEnum.ON_ARRIVAL);
				} else {
						stageConfig.setTasks(taskToBeAdded, GateTaskTimingEnum.ON_SUBMIT);
				}
		return this;
	}

	public TestGateConfigHandler excludeTruckVisitTask(String inBizTask) {

		CachedGateStageBaseConfiguration stageConfig = getTruckVisitStageCfg();

		List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		// Always looks up a non-appointment task under "in", so appointment truck-visit tasks
		// aren't matched here. A null result just removes nothing from the set.
		CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById("in", inBizTask, 1, false);
		Set bizSet = new LinkedHashSet(bizTasks);
		bizSet.remove(taskToExclude);

		stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
		stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
		return this;
	}

	private CachedGateStageBaseConfiguration getStageCfg() {
		// The gate configuration is fetched again on every edit rather than held in a field.
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(_gate, false, Boolean.TRUE);
		return gateObj.getSubTypeStage(_tranSubType, _stageId);
	}

	private CachedGateStageVisitConfiguration getTruckVisitStageCfg() {
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(_gate, false, Boolean.TRUE);
		return gateObj.getStageTruckVisitConfig(_stageId);
	}

	/**
	 * Read by getStageCfg and getTruckVisitStageCfg on every edit; _stageId and _tranSubType can
	 * change through the setters.
	 */
	Gate        _gate;
	String      _stageId;
	TruckerFriendlyTranSubTypeEnum _subType;
	TranSubTypeEnum _tranSubType;

}
