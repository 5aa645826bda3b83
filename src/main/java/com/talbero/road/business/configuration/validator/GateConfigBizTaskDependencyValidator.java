/*
 * Checks that every business task attached to a gate transaction has its prerequisite tasks
 * attached to the same transaction. Prerequisites come from the task adaptor beans, looked up by
 * each task's bean id. A task whose bean is not an adaptor has no prerequisites and passes. Each
 * stage is checked into its own new collector, and those messages are then copied into the shared
 * context collector.
 */
package com.talbero.road.business.configuration.validator;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.configuration.GateConfigurationValidator;
import com.talbero.road.business.configuration.GateConfigurationValidatorContext;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class GateConfigBizTaskDependencyValidator implements GateConfigurationValidator {
	public static final String BEAN_ID = "gateConfigBizTaskDependencyValidator";

	@Override
	public String getId() {
		return BEAN_ID;
	}

	@Override
	public void validate(GateConfigurationValidatorContext inContext) {
		GateConfiguration gateConfig = inContext.getGateConfiguration();
		Set configStages = gateConfig.getGateConfigStages();
		for (Object stg : configStages) {
			GateConfigStage stage = (GateConfigStage) stg;
			MessageCollector msgCollector = validateStage(stage);
			ArgoUtils.appendMessagesToCollector(inContext.getMessageCollector(), msgCollector.getMessages());
		}
	}

	private MessageCollector validateStage(GateConfigStage inStage) {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		Set<GateStageTranType> tranTypes = inStage.getStageTransactions();
		for (GateStageTranType tranType : tranTypes) {
			Set<GateBizTask> tranBizTasks = tranType.getBasetypeBizTasks();
			// The map and the id set are built per transaction, so a prerequisite counts only when
			// it sits on that same transaction, not elsewhere in the stage.
			Map<String, String[]> taskDependentTasksPair = getAllBizTaskDependencies(tranBizTasks);
			//extracted Ids attached to current transaction
			Set<String> tranBizTaskIds = extractTaskIdFromTask(tranBizTasks);
			for (GateBizTask bizTask : tranBizTasks) {
				String bizTaskId = bizTask.getBiztaskId();
				// A task with no adaptor, or whose adaptor returned a null array, falls back to an
				// empty array and is not checked.
				String[] dependentTasks = taskDependentTasksPair.get(bizTaskId) != null ? taskDependentTasksPair.get(bizTaskId) : new String[0];
				for (String dependentTaskId : dependentTasks) {
					if (dependentTaskId != null) {
						// The dependent id is capitalized before lookup, so a listed prerequisite
						// checkSeal matches an attached task id CheckSeal. Only the first
						// character changes.
						String captitalizedDependentTaskId = StringUtils.capitalize(dependentTaskId);
						//If current transaction does not have dependent task ID added, then error message should come.
						if (!tranBizTaskIds.contains(captitalizedDependentTaskId)) {
							// Message parameters, in order: the capitalized missing id, the
							// dependent task's id, the transaction's form id (or null when there
							// is no form), and the stage id.
							mc.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__DEPENDENT_TASK_NOT_INCLUDED, null,
											 new Object[] { captitalizedDependentTaskId, bizTaskId, tranType.getBasetypeForm() != null ? tranType.getBasetypeForm()
													 .getDformId() : null, inStage.getStageId() });
						}
					}
				}
			}
		}
		return mc;
	}

	/**
	 * Null entries in the task set are skipped rather than added.
	 */
	private Set<String> extractTaskIdFromTask(Set<GateBizTask> inTranBizTasks) {
		Set<String> taskIds = new HashSet<String>();
		for (GateBizTask bizTask : inTranBizTasks) {
			if (bizTask != null) {
				taskIds.add(bizTask.getBiztaskId());
			}
		}
		return taskIds;
	}

	/**
	 * Maps each non-null task id to its adaptor's dependent ids. A repeated task id keeps the
	 * array from the last adaptor put.
	 */
	private Map<String, String[]> getAllBizTaskDependencies(Set<GateBizTask> inTranBizTasks) {
		Map<String, String[]> taskDependencyMap = new HashMap<String, String[]>();
		for (GateBizTask bizTask : inTranBizTasks) {
			if (bizTask != null) {
				BaseGateTaskAdaptor gateTask = getAdaptor(bizTask.getBiztaskBeanId());
				if (gateTask != null) {
					taskDependencyMap.put(bizTask.getBiztaskId(), gateTask.getDependentTasks());
				}
			}
		}
		return taskDependencyMap;
	}

	@Nullable
	private BaseGateTaskAdaptor getAdaptor(String inBeanId) {
		Object bean = Roastery.getBean(inBeanId);
		if (bean instanceof BaseGateTaskAdaptor) {
			return (BaseGateTaskAdaptor) bean;
		}
		return null;
	}
}
