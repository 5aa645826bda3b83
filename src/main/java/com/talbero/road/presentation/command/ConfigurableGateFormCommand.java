/*
 * Opens a gate stage form in a tab. The constructor stores the form, gate, stage and transaction
 * identifiers and derives from the stage type whether the stage is vessel preadvise, rail
 * preadvise or IFT. Those flags choose which view, controller and layout-strategy beans are
 * fetched from the request context. Every execution builds a fresh variform command carrying these
 * values as attributes, merges the caller's arguments into it and runs it, and the dynamic variant
 * rebuilds the same command when asked.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IDynamicVariformCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.presentation.ui.IGateStageFormEventHandler;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurableGateFormCommand extends AbstractBaseCommand {

	public ConfigurableGateFormCommand(@NotNull String inFormId, @NotNull String inGateId, @NotNull String inStageId,
			@NotNull String inStageMenuId, @Nullable String inStageType,
			@Nullable Serializable inTranGkey, @Nullable Serializable inTvdtlsGkey, @Nullable Serializable inTranGateLandGkey,
			@Nullable Object inStageHandler) {
		_formId = inFormId;
		_stageId = inStageId;
		_gateId = inGateId;
		_stageMenuId = inStageMenuId;
		_stageType = inStageType;

		// Gkeys are kept only when they are Longs; a key of any other type leaves the field null,
		// so the form receives null for it.
		if(inTranGkey!=null && inTranGkey instanceof Long) {
			_tranGkey = (Long) inTranGkey;
		}
		if(inTvdtlsGkey!=null && inTvdtlsGkey instanceof Long) {
			_tvdtlsGkey = (Long) inTvdtlsGkey;
		}
		if(inTranGateLandGkey != null && inTranGateLandGkey instanceof Long) {
			_gateLaneGkey = (Long) inTranGateLandGkey;
		}
		// A handler of any other type, or null, is dropped.
		if (inStageHandler instanceof IGateStageFormEventHandler) {
			_gateStageHandler = (IGateStageFormEventHandler) inStageHandler;
		}

        // The three flags are fixed here from the stage type and are not recomputed later.
        GateStageTypeEnum stageType = GateStageTypeEnum.getEnum(inStageType);
        _isPreadviseVessel = GateStageTypeEnum.PREADVVES.equals(stageType);
        _isPreadviseRail = GateStageTypeEnum.PREADVRAIL.equals(stageType);
        _isIFT = GateStageTypeEnum.IFT.equals(stageType);
    }


	public Object execute(@Nullable Map<String, Object> inArguments) {
        // A new variform command is built on each call, so bean lookups and attributes are fresh
        // every time.
        ConfigurableDynamicVariformCommand cdvf = configureVariformCommand();
		if (inArguments != null) {
			// The arguments are also set on this command itself.
			setAttributes(inArguments);
			// putIfAbsent keeps the values already configured on the variform command; for
			// example, an argument named gateId does not override the gate id set from the
			// constructor.
			inArguments.entrySet().forEach(inEntry -> cdvf.getAttributes().putIfAbsent(inEntry.getKey(), inEntry.getValue()));

			// Ensure that the destination is carried over too.
			if (inArguments.get(DESTINATION) != null) {
                // Destination is set explicitly so a caller-supplied destination replaces the TAB
                // default.
                cdvf.setDestination((DestinationEnum) inArguments.get(DESTINATION));
            }
		}
		cdvf.execute();
		return null;
	}

	/**
	 * Helper method to create the variform command object for the gate form.
	 * @return A variform command object.
	 */
	private ConfigurableDynamicVariformCommand configureVariformCommand() {
	    // Reads the stored fields and looks up the three beans anew on every call.
	    return configureVariformCommand(_formId, _gateId, _stageId, _stageType, _stageMenuId, _tranGkey, _tvdtlsGkey,
                _gateLaneGkey, _gateStageHandler, getGateForm(), getGateFormController(), getGateFormLayoutStrategy());
    }

    /**
     * Helper method to create the variform command object for the gate form.
     *
     * @return A variform command object.
     */
    private ConfigurableDynamicVariformCommand configureVariformCommand(String inFormId, String inGateId, String inStageId,
			@Nullable String inStageTypeKey, String inStageMenuId, Serializable inTranGkey, Serializable inTvdtlsGkey,
			Serializable inGateLaneGkey, IGateStageFormEventHandler inGateStageHandler, Object inGateFormView, Object inGateFormController,
			Object inGateFormLayoutStrategy) {
		ConfigurableDynamicVariformCommand gateFormCommand = new ConfigurableDynamicVariformCommand(inFormId);
		// TAB is the default destination; execute can override it.
		gateFormCommand.setDestination(DestinationEnum.TAB);

		gateFormCommand.setAttribute("view", inGateFormView);
		gateFormCommand.setAttribute("controller", inGateFormController);
		gateFormCommand.setAttribute("layoutStrategy", inGateFormLayoutStrategy);

		gateFormCommand.setAttribute("gateId", inGateId);
		gateFormCommand.setAttribute("stageId", inStageId);
		gateFormCommand.setAttribute("stageType", inStageTypeKey);

		// The stage menu id serves as both title and id of the form command.
		gateFormCommand.setTitle(inStageMenuId);
		gateFormCommand.setAttribute("overrideDefaultTableTitle", true);
		gateFormCommand.setId(inStageMenuId);
		// nodeNavigationId is copied from this command only when it is present.
		String navigationId = AttributeUtils.getAttributeAsString(getAttribute("nodeNavigationId"));
		if(navigationId!=null) {
            gateFormCommand.setAttribute("nodeNavigationId", navigationId);
        }

		gateFormCommand.setAttribute("truckTranGkey", inTranGkey);
		gateFormCommand.setAttribute("tranTvdtlsGkey", inTvdtlsGkey);
		gateFormCommand.setAttribute("tranGateLaneGkey", inGateLaneGkey);
		// The handler is null when none, or one of another type, was passed to the constructor.
		gateFormCommand.setAttribute("gateStageFormEventHandler", inGateStageHandler);
		return gateFormCommand;
	}

	/**
	 * Gets the form controller for a gate form.
	 *
	 * @return A form controller object.
	 */
	private Object getGateFormController() {
		return getRequestContext().getBean(getFormControllerBeanId());
	}

	/**
	 * A helper method to retrieve the form object.
	 *
	 * @return A form view object.
	 */
	private Object getGateForm() {
		return getRequestContext().getBean(getGateFormBeanId());
	}

	/**
	 * Gets the layout strategy for a gate form.
	 *
	 * @return The layout strategy for the form.
	 */
	private Object getGateFormLayoutStrategy() {
		return getRequestContext().getBean(gateFormLayoutStrategyBeanId());
	}


    /**
     * Returns the bean id for the form controller.
     *
     * @return the bean id for the form controller.
     */
    protected String getFormControllerBeanId() {
        // Preadvise is checked before IFT, so a stage type of PREADVRAIL yields
        // gatePreadviseFormController, and a stage that is neither gets gateFormController.
        if (isPreadviseRail() || isPreadviseVessel()) {
            return GATE_PREADVISE_FORM_CONTROLLER;
        } else if (_isIFT) {
            return GATE_IFT_FORM_CONTROLLER;
        } else {
            return GATE_FORM_CONTROLLER;
        }
    }

	/**
	 * Returns the bean id for the form object.
	 *
	 * @return The bean id for the form object.
	 */
	protected String getGateFormBeanId() {
		// Uses the same precedence as the controller choice, so view, controller and layout
		// strategy are picked for the same stage kind.
		if (isPreadviseRail() || isPreadviseVessel()) {
			return GATE_PREADVISE_FORM;
		} else if (_isIFT) {
		    return GATE_IFT_FORM;
        } else {
			return GATE_FORM;
		}
	}

	/**
	 * Returns the bean id for the gate form layout strategy.
	 *
	 * @return Returns the bean id for the gate form layout strategy.
	 */
	protected String gateFormLayoutStrategyBeanId() {
		if (isPreadviseRail() || isPreadviseVessel()) {
			return GATE_PREADVISE_FORM_LAYOUT_STRATEGY;
		} else if (_isIFT) {
		    return GATE_IFT_FORM_LAYOUT_STRATEGY;
        } else {
			return GATE_FORM_LAYOUT_STRATEGY;
		}
	}

    public boolean isPreadviseVessel(){
        return _isPreadviseVessel;
    }

    public boolean isPreadviseRail(){
        return _isPreadviseRail;
    }

	/**
	 * Built by configureVariformCommand; executeDynamicCommand asks the outer command for a new
	 * instance rather than re-running this one.
	 */
	private class ConfigurableDynamicVariformCommand extends VariformUiCommand implements IDynamicVariformCommand{
		private ConfigurableDynamicVariformCommand(@NotNull String inVariformId) {
			super(inVariformId);
		}

		public void executeDynamicCommand(){
			ConfigurableDynamicVariformCommand variformCommand = ConfigurableGateFormCommand.this.configureVariformCommand();
			// Only the duplicate attribute is carried from this instance to the new one; other
			// arguments merged in by execute are not copied.
			variformCommand.setAttribute("duplicate", getAttribute("duplicate"));
			variformCommand.execute();
		}
	}

    private String _formId;
    private String _stageId;
    private String _stageMenuId;
    private String _gateId;
    private String _stageType;
    private boolean _isPreadviseVessel;
    private boolean _isPreadviseRail;
    private boolean _isIFT;
    /**
     * Null unless the matching constructor argument was a Long.
     */
    private Long _tranGkey;
    private Long _tvdtlsGkey;
    private Long _gateLaneGkey;
    private IGateStageFormEventHandler _gateStageHandler;

    public static final String BEAN_ID = "gateFormCommand";
	public static final String GATE_FORM = "gateForm";
	public static final String GATE_FORM_CONTROLLER = "gateFormController";
	public static final String GATE_FORM_LAYOUT_STRATEGY = "gateFormLayoutStrategy";
	public static final String GATE_PREADVISE_FORM = "gatePreadviseForm";
	public static final String GATE_PREADVISE_FORM_CONTROLLER = "gatePreadviseFormController";
	public static final String GATE_PREADVISE_FORM_LAYOUT_STRATEGY = "gatePreadviseFormLayoutStrategy";
	public static final String GATE_IFT_FORM = "gateIftForm";
    public static final String GATE_IFT_FORM_CONTROLLER = "gateIFTFormController";
    public static final String GATE_IFT_FORM_LAYOUT_STRATEGY = "gateIftFormLayoutStrategy";
	private static final String DESTINATION = "destination";

	private boolean _isDuplicate;
}
