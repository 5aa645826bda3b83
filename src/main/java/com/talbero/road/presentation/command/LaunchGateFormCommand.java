/*
 * Opens a gate form in a tab. execute builds a VariformUiCommand for the stored form id, attaches
 * the view, controller and layout strategy beans fetched from the request context along with the
 * gate and stage ids, and runs it. The ids come from either constructor and can be replaced
 * through the setters, because execute reads the fields only when it is called.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.road.presentation.controller.GateFormController;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LaunchGateFormCommand extends AbstractBaseCommand {
	public static final String GATE_ID = "gateId";
	public static final String STAGE_ID = "stageId";

	private String _gateId;
	private String _stageId;
	private String _formId;

	/**
	 * Constructor
	 *
	 * @param inFormId
	 * @param inStageId
	 * @param inGateId
	 */
	public LaunchGateFormCommand(@NotNull String inFormId, @NotNull String inStageId, @NotNull String inGateId) {
		_formId = inFormId;
		_stageId = inStageId;
		_gateId = inGateId;
	}

	/**
	 * Fills fixed default form, gate and stage ids, which the setters can replace before execute.
	 */
	public LaunchGateFormCommand(){
		_formId = "FORM_TRUCK_VISIT";
		_gateId = "SI GATE";
		_stageId = "Ingate";
	}

	/**
	 * @see com.talbero.framework.presentation.command.AbstractBaseCommand#execute(java.util.Map)
	 */
	@Override
	public Object execute(@Nullable Map<String, Object> inArguments) throws Exception {
		VariformUiCommand gateFormCommand = new VariformUiCommand(_formId);
		gateFormCommand.setDestination(DestinationEnum.TAB);
		gateFormCommand.setAttribute("view", getGateForm());
		gateFormCommand.setAttribute("controller", getGateFormController());
		gateFormCommand.setAttribute("layoutStrategy", getGateFormLayoutStrategy());
		gateFormCommand.setAttribute(GATE_ID, _gateId);
		gateFormCommand.setAttribute(STAGE_ID, _stageId);
		// The title joins the gate and stage ids; for example, the defaults give "SI GATE:
		// Ingate".
		gateFormCommand.setTitle(_gateId + ": " + _stageId);
		gateFormCommand.setAttribute("overrideDefaultTableTitle", true);


		gateFormCommand.execute();
		// Always returns null; the only effect is the launched tab.
		return null;
	}

	/**
	 * These are the bean names that the three protected getters look up in the request context. A
	 * subclass can override the getters to supply other beans.
	 */
	public static final String GATE_FORM = "gateForm";
	public static final String GATE_FORM_CONTROLLER = "gateFormController";
	public static final String GATE_FORM_LAYOUT_STRATEGY = "gateFormLayoutStrategy";

	protected Object getGateForm() {
		return getRequestContext().getBean(GATE_FORM);
	}

	protected GateFormController getGateFormController() {
		// A bean under this name that is not a GateFormController throws ClassCastException.
		return (GateFormController)getRequestContext().getBean(GATE_FORM_CONTROLLER);
	}

	protected Object getGateFormLayoutStrategy() {
		return getRequestContext().getBean(GATE_FORM_LAYOUT_STRATEGY);
	}

	public void setGateId(String inGateId) {
		_gateId = inGateId;
	}

	public void setStageId(String inStageId) {
		_stageId = inStageId;
	}

	public void setFormId(String inFormId) {
		_formId = inFormId;
	}
}
