/*
 * Checks that each field a business task requires is present on the form of the gate transaction
 * carrying that task. Required field ids come from the task adaptor beans, found by each task's
 * bean id and gathered into one map per transaction keyed by task id. Each stage reports into its
 * own new collector, and those messages are then copied into the shared context collector.
 */
package com.talbero.road.business.configuration.validator;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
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
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

public class GateConfigMandatoryFieldsValidator implements GateConfigurationValidator {
	public static final String BEAN_ID = "gateConfigMandatoryFieldsValidator";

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
			MessageCollector msgCollector = checkIfReqFldsAddedInForm(stage);
			ArgoUtils.appendMessagesToCollector(inContext.getMessageCollector(), msgCollector.getMessages());
		}
	}

	private MessageCollector checkIfReqFldsAddedInForm(GateConfigStage inStage) {
		Set stageTrans = inStage.getStageTransactions();
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		for (Object tran : stageTrans) {
			GateStageTranType tranType = (GateStageTranType) tran;
			// Starts as an empty set, so a transaction without a form is treated like one whose
			// form has no fields.
			Set formFields = new TreeSet();
			if (tranType.getBasetypeForm() != null) {
				formFields = tranType.getBasetypeForm().getDformFields();
			}
			// A transaction with no form fields is skipped entirely, so its tasks' required fields
			// are never reported.
			if (!formFields.isEmpty()) {

				Set bizTasks = tranType.getBasetypeBizTasks();
				Map<String, MetafieldId[]> mandFields = getAllMandatoryFlds(bizTasks);
				for (Object task : bizTasks) {
					GateBizTask bizTask = (GateBizTask) task;
					String bizTaskId = bizTask.getBiztaskId();
					MetafieldId[] fieldIds = mandFields.get(bizTaskId);
					// This is null when the task has no adaptor bean or the adaptor returned null,
					// and such tasks are not checked.
					if (fieldIds != null) {
						for (MetafieldId fieldId : fieldIds) {
							String mandFieldId = fieldId.getFieldId();
							if (!hasMandatoryField(formFields, mandFieldId)) {
								// The parameters are the MetafieldId object itself rather than its
								// string id, then the form id and the stage id.
								mc.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__FIELD_MISSING_IN_GATE_FORM, null, new Object[] { fieldId,
										tranType.getBasetypeForm() != null ? tranType.getBasetypeForm().getDformId() : null, inStage.getStageId() });
							}
						}
					}
				}
			}
		}
		return mc;
	}

	/**
	 * Does a linear scan, comparing the required id with each form field's id by equals. It keeps
	 * scanning after a match and returns false for an empty set.
	 */
	private Boolean hasMandatoryField(Set inFormFields, String inMandFieldId) {
		Boolean fieldExist = false;
		for (Object formFieldOb : inFormFields) {
			DynaFormField formField = (DynaFormField) formFieldOb;
			if (inMandFieldId.equals(formField.getDfieldId())) {
				fieldExist = true;
			}
		}
		return fieldExist;
	}

	/**
	 * A task id that occurs more than once keeps the last adaptor's array in the map.
	 */
	private Map<String, MetafieldId[]> getAllMandatoryFlds(Set inBizTasks) {
		Map<String, MetafieldId[]> taskFieldsMap = new HashMap<String, MetafieldId[]>();
		for (Object task : inBizTasks) {
			GateBizTask bizTask = (GateBizTask) task;
			if (bizTask != null) {
				BaseGateTaskAdaptor gateTask = getAdaptor(bizTask.getBiztaskBeanId());
				if (gateTask != null) {
					taskFieldsMap.put(bizTask.getBiztaskId(), gateTask.getMandatoryFields());
				}
			}
		}
		return taskFieldsMap;
	}

	@Nullable
	private static BaseGateTaskAdaptor getAdaptor(String inBeanId) {
		Object bizTask = Roastery.getBean(inBeanId);
		if (bizTask instanceof BaseGateTaskAdaptor) {
			return (BaseGateTaskAdaptor) bizTask;
		}
		return null;
	}
}
