package com.talbero.road.presentation.controller;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ui.event.listener.ConsoleSelectionUIEventListener;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.CarinaPollingTimer;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.xmlconfiguration.CachedDynaFormField;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.util.GateFormTransactionPopulator;
import com.talbero.road.presentation.util.GateFormUtil;
import com.talbero.road.web.RoadGuiMetafield;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts, IConfigurableGateFormController {
	private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

	protected Long _tranGkey;

	protected CarinaButton _customActionButton;
	protected CarinaButton _customTranActionButton;
	protected ICarinaWidget _consoleLabel;

	protected ConfigurableGateFormController _truckPanelFormController;
	protected FormController _midPanelFormController;
	
	protected String _gateId;
	protected String _stageId;
	protected List<ICarinaUIEventListener> _uiListeners;
	protected boolean _isTranPanelLoading;

	private boolean _isClearButtonClicked;

	protected CarinaPollingTimer _scaleWeightTransactionTimer;
	private ICarinaWidget _msgLabel;

	/**
	 * A null gkey does nothing. Both truck and truck-scale-weight polling are switched off before
	 * the visit is read, and only the transaction gkey is passed to readTruckVisit.
	 */
	public void loadTroubleTransaction(Long inTranGkey) {
		if (inTranGkey == null) {
			return;
		}
		switchPollingTimerForTruck(false);
		switchPollingTimerForTruckScaleWeight(false);
		readTruckVisit(null, null, null, inTranGkey, null, null, null);
	}

	protected boolean hasTruckVisitStage() {
		return false;
	}

	private void addCustomActionButton() {
		_customActionButton = PresentationViewHelper.createButton(RoadPropertyKeys.CUSTOM_ACTION, FrameworkIcons.OK_NEW_LNF_16x16_NORMAL);

		//adding custom action button to the truck panel
		CachedGateStageBaseConfiguration stageTvConfig = getGateConfiguration().getStageTruckVisitConfig(_stageId);
		// With no truck visit config for the stage, the button keeps whatever state createButton
		// gave it. Otherwise it shows only when TVDTLS_CUSTOM_ACTION is among the stage's UI
		// fields, and the first matching field decides the mode. Editable enables it, view-only
		// disables it and hidden hides it. Any other or null mode leaves the enabled state
		// untouched.
		if (stageTvConfig != null) {
			boolean isShowCustomButtonIncluded = false;
			String displayMode = null;

			List<CachedDynaFormField> formFieldList = stageTvConfig.getUIFields();
			if (formFieldList != null) {
				for (CachedDynaFormField field : formFieldList) {
					if (RoadGuiMetafield.TVDTLS_CUSTOM_ACTION.getFieldId().equals(field.getFieldId())) {
						isShowCustomButtonIncluded = true;
						displayMode = field.getFieldDisplayMode();
						break;
					}
				}
			}

			_customActionButton.setVisible(isShowCustomButtonIncluded);
			if (isShowCustomButtonIncluded) {
				if (DisplayModeEnum.EDITABLE.getKey().equals(displayMode)) {
					_customActionButton.setEnabled(true);
				} else if (DisplayModeEnum.VIEW_ONLY.getKey().equals(displayMode)) {
					_customActionButton.setEnabled(false);
				} else if (DisplayModeEnum.HIDDEN.getKey().equals(displayMode)) {
					_customActionButton.setVisible(false);
				}
			}
		}
	}


	private void addCustomTransactionActionButton() {
		// The button is created once and reused each time the transaction type changes. If the
		// selected type has no configuration, the button is hidden.
		if (_customTranActionButton == null) {
			_customTranActionButton = PresentationViewHelper.createButton(RoadPropertyKeys.CUSTOM_TRANSACTION_ACTION, FrameworkIcons.OK_NEW_LNF_16x16_NORMAL);
		}

		//adding custom action button to the transaction panel
		CachedGateStageTranTypeConfiguration ttConfig = getTransactionTypeConfiguration(getSelectedTransactionType());
		if (ttConfig != null) {
			boolean isShowCustomTranButtonIncluded = false;
			String displayMode = null;

			List<CachedDynaFormField> formFieldList = ttConfig.getUIFields();
			if (formFieldList != null) {
				for (CachedDynaFormField field : formFieldList) {
					if (RoadGuiMetafield.TRAN_CUSTOM_ACTION.getFieldId().equals(field.getFieldId())) {
						isShowCustomTranButtonIncluded = true;
						displayMode = field.getFieldDisplayMode();
						break;
					}
				}
			}

			_customTranActionButton.setVisible(isShowCustomTranButtonIncluded);
			if (isShowCustomTranButtonIncluded) {
				if (DisplayModeEnum.EDITABLE.getKey().equals(displayMode)) {
					_customTranActionButton.setEnabled(true);
				} else if (DisplayModeEnum.VIEW_ONLY.getKey().equals(displayMode)) {
					_customTranActionButton.setEnabled(false);
				} else if (DisplayModeEnum.HIDDEN.getKey().equals(displayMode)) {
					_customTranActionButton.setVisible(false);
				}
			}
		} else {
			_customTranActionButton.setVisible(false);
		}
	}

	//Returns a list of all fields that are to be populated on the truck panel.
	private List<FieldUsage> getTruckVisitDetailsPanelFieldUsageList(Form inForm) {
		List<FieldUsage> fieldUsageList = new ArrayList<FieldUsage>();
		// A null form, or a form with no CREATE items, gives an empty list. Mid-panel fields are
		// left out here. The custom action field is left out too, because it is shown as its own
		// button.
		if (inForm == null || inForm.getFormContent(FormAction.CREATE).getItems() == null) {
			return fieldUsageList;
		}
		for (Iterator i = inForm.getFormContent(FormAction.CREATE).getItems().iterator(); i.hasNext(); ) {
			FormFieldItem ffi = (FormFieldItem) i.next();
			if (isMidPanelField(ffi.getFieldId()) || ffi.getMetafieldId().equals(RoadGuiMetafield.TVDTLS_CUSTOM_ACTION)) continue;
			fieldUsageList.add(ffi);
		}
		return fieldUsageList;
	}

	public boolean isTranPanelLoading() {
		return _isTranPanelLoading;
	}
	protected void callSuspendButtonCustomCode(String inActionCommand) {
		try {
			// The script is looked up by this class name. A missing script is only logged. A
			// BizViolation from the script is shown in a dialog, and other exceptions propagate to
			// the caller.
			final String groovyClass = "SuspendTruckVisitGroovyImpl";
			String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);

			Long visitGkey = getTvdtlsGkey();

			if (groovy != null) {
				CustomGroovyInvoker.invokeCustomGroovy(
						groovy,
						new Class[]{Long.class, String.class},
						new Object[]{visitGkey, inActionCommand},
						groovyClass,
						"execute");
			} else {
				LOGGER.info("Could not find groovy " + groovyClass);
			}
		} catch (BizViolation bv) {
			MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__ERROR_CUSTOM_CODE_ON_SUSPEND);
		}
	}

	private ICarinaUIEventListener createConsoleSelectionListener() {
		ICarinaUIEventListener listener = new ConsoleSelectionUIEventListener() {
			@Override
			public void onEvent() {
				// The stop-polling button is enabled only once a console is selected. The listener
				// is also kept in _uiListeners, and that list is created on first use.
				GateFormUtil.setConsoleId(_consoleLabel);
				if (getStopPollingTimerButton() != null && ((ArgoUserContext) FrameworkPresentationUtils.getUserContext()).getConsoleGkey() != null) {
					getStopPollingTimerButton().setEnabled(true);
				}
				focusOnFirstFieldInTruckPanel();
			}
		};
		if (_uiListeners == null) {
			_uiListeners = new ArrayList<ICarinaUIEventListener>();
		}
		_uiListeners.add(listener);
		return listener;
	}

	//Returns boolean indicating if mid panel format elements are to be included
	@NotNull
	private boolean isMidPanelRequired(Form inForm) {
		if (inForm == null || inForm.getFormContent(FormAction.CREATE).getItems() == null) return false;
		for (Iterator i = inForm.getFormContent(FormAction.CREATE).getItems().iterator(); i.hasNext(); ) {
			FormFieldItem ffi = (FormFieldItem) i.next();
			if (isMidPanelField(ffi.getFieldId())) {
				return true;
			}
		}
		return false;
	}

	private Form findTVForm() {
		DynaForm form = null;
		BizResponse response = RoadDelegate.getGateStageTVType(getUserContext(), _gateId, _stageId);
		// Any SEVERE message, or a missing GateStageTruckVisitType value object, makes this return
		// null.
		if (response.getMessageCount(MessageLevel.SEVERE) == 0) {
			ValueObject vao = response.getValueObject("GateStageTruckVisitType");
			if (vao != null) {
				form = (DynaForm) vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);
			}
		}
		return form;
	}

	protected boolean isConsoleSelectionAllowed() {
		return true;
	}

	/**
	 * A field belongs to the mid panel if its id starts with "tTran" or it is the exchange lane
	 * field. inFieldId must not be null.
	 */
	protected boolean isMidPanelField(String inFieldId) {
		return inFieldId.startsWith("tTran") || inFieldId.equals(RoadField.TVDTLS_EXCHANGE_LANE.getFieldId());
	}

	protected boolean isTroubleStage() {
		// A stage counts as the trouble stage when its id equals the TROUBLE status key.
		return TranStatusEnum.TROUBLE.getKey().equals(getStageId());
	}

	protected void startPollingTimerForTransactionScaleWeightIfConfigured() {
		// The timer is switched off first, so a restart never runs on top of an earlier one. It is
		// created lazily once and then reused.
		switchPollingTimerForTransactionScaleWeight(false);
		if (isPollForTransactionScaleWeightConfigured()) {
			if (_scaleWeightTransactionTimer == null) {
				preparePollingTimerForTransactionScaleWeight();
			}
			switchPollingTimerForTransactionScaleWeight(true);
		}
	}

	/**
	 * Returns null when the number is null or no appointment is found. A USED appointment is
	 * returned without touching any panel. For other appointments the mid-panel appointment
	 * numbers are filled in both branches below, and skipped when there is no mid panel.
	 */
	public ValueObject populateAppointmentDetails(Long inApptNbr) {
		ValueObject apptVao = getAppointmentVao(inApptNbr);
		if (apptVao == null) {
			return null;
		}

		if (AppointmentStateEnum.USED.equals(apptVao.getFieldValue(RoadApptsField.GAPPT_STATE))) {
			return apptVao;
		}

		// A missing transaction gkey reads as 0, and 0 means no transaction yet. With an existing
		// transaction its visit is loaded. Without one, a new transaction is started from the
		// appointment.
		Long tranGkey = apptVao.getFieldLongValue(RoadField.TRAN_GKEY, 0L);
		if (tranGkey != null && tranGkey != 0L) {
			readTruckVisit(null, null, null, tranGkey, null, null, null);
		} else {
			TruckerFriendlyTranSubTypeEnum trkTranType = (TruckerFriendlyTranSubTypeEnum) apptVao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
			TranSubTypeEnum tranType = trkTranType.getInternalTranSubTypeEnum();

			GateFormTransactionPopulator tranPopulator = getTransactionPopulator(tranType);
			if (tranPopulator == null) {
				// This fails when the stage has no populator for the appointment's transaction
				// type.
				throw BizFailure.create(RoadPropertyKeys.GATE__APPT_TRAN_TYPE_NOT_HANDLED_AT_STAGE, null, tranType.getKey(), inApptNbr);
			}

			// When the type may not start at this stage, only a CREATED appointment fails.
			// Appointments in any other state carry on.
			if (!getGateConfiguration().canTransactionStartAtStage(tranType.getKey(), getStageId())) {
				if (AppointmentStateEnum.CREATED.equals(apptVao.getFieldValue(RoadApptsField.GAPPT_STATE))) {
					throw BizFailure.create(RoadPropertyKeys.GATE__APPT_DOES_NOT_HAVE_ACTIVE_TRANSACTION, null, inApptNbr);
				}
			}

			setTransactionTypeLovSelection(tranType);

			tranPopulator.populateFieldsFromApptResponse(apptVao);

			// Truck panel fields are filled only where still unset, so values already entered are
			// kept.
			setWidgetValueIfUnset(_truckPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID),
					apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER));
			setWidgetValueIfUnset(_truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR),
					apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR));

			Long truckingCompany = (Long) apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY);
			setWidgetValueIfUnset(_truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY),
					truckingCompany);
			setWidgetValueIfUnset(_truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID),
					apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_ID));
		}
		if (_midPanelFormController != null) {
			setWidgetValueIfUnset(_midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_APPT_NUMBER),
					apptVao.getFieldValue(RoadApptsField.GAPPT_NBR));
			setWidgetValueIfUnset(_midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_APPT_REF_NUMBER),
					apptVao.getFieldValue(RoadApptsField.GAPPT_REFERENCE_NBR));
		}
		return apptVao;
	}

	public void clearTransactionPanelBeforeSelectionByGroup() {
		clearPanel(getMidPanelFormController());
		setTransactionTypeLovSelection(null);
	}

	public void startNewTruckIfNoOpenDialogs() {
		if (getGateUiProcessor().noOpenDialogsPresent()) {
			startNewTruck();
		}
	}

	private ValueObject getAppointmentVao(Long inApptNbr) {
		if (inApptNbr == null) {
			return null;
		}

		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_APPOINTMENT_NBR.getFieldId(), inApptNbr);
		CrudOperation crud = new CrudOperation(null, 5, "GateAppointment", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindApptDetails");
		ValueObject apptVao = response.getValueObject("GateAppointment");
		return apptVao;
	}

	/**
	 * A null controller does nothing. Checkboxes are reset to FALSE only when they are currently
	 * TRUE, and with a false second argument. All other widgets are set to null with true.
	 */
	public void clearPanel(FormController inFormController) {
		if (inFormController == null) return;

		ICarinaWidget[] formWidgets = inFormController.getFormWidgets();
		for (int i = 0; i < formWidgets.length; i++) {
			ICarinaWidget formWidget = formWidgets[i];
			if (GuiWidgetType.CHECKBOX.equals(formWidget.getFieldUsage().getWidgetType())) {
				if (Boolean.TRUE.equals(formWidget.getValue())) {
					formWidget.setValue(Boolean.FALSE, false);
				}
			} else {
				formWidget.setValue(null, true);
			}
		}
		addCancelButtonListener(getClearTransactionButton());
	}

	/**
	 * onClick sets the flag and the following onBlur clears it, so a click affects only that one
	 * blur. If focus leaves the clear button without a click while save is disabled, focus moves
	 * to proceed-to-trouble if that is enabled, else to finish truck.
	 */
	protected void addCancelButtonListener(CarinaButton inClearButton) {
		inClearButton.addListener(new AbstractCarinaEventListener("onClick") {

			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				_isClearButtonClicked = true;
			}
		});
		inClearButton.addListener(new AbstractCarinaEventListener("onBlur") {

			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				if (!_isClearButtonClicked) {
					if (getSaveTransactionButton() != null && !getSaveTransactionButton().isEnabled()) {
						if (getProceedToTroubleButton() != null && getProceedToTroubleButton().isEnabled()) {
							getProceedToTroubleButton().requestFocus();
						} else if (getFinishTruckButton() != null && getFinishTruckButton().isEnabled()) {
							getFinishTruckButton().requestFocus();
						}
					}
				}
				_isClearButtonClicked = false;
			}
		});
	}

	public boolean isAutoStage() {
		return getGateConfiguration().isAutoStage(getStageId());
	}

	public boolean isAppointmentTabRequired() {
		return getGateConfiguration().isAppointmentTabRequired(getStageId());
	}

	public boolean isGroupsTabRequired() {
		return getGateConfiguration().isGroupsTabRequired(getStageId());
	}

	public DisplayModeEnum getAppointmentTabDisplayMode() {
		return getGateConfiguration().getAppointmentTabDisplayMode(getStageId());
	}

	public DisplayModeEnum getGroupsTabDisplayMode() {
		return getGateConfiguration().getGroupsTabDisplayMode(getStageId());
	}

	public String getAppointmentsTabFilterId() {
		return getGateConfiguration().getAppointmentsTabFilterId(getStageId());
	}

	public boolean isTruckVisitRequired() {
		return getGateConfiguration().isTruckVisitRequired(getStageId());
	}

	public boolean isOutStage() {
		return getGateConfiguration().isOutStage(getStageId());
	}

	public boolean isInStage(){
		return getGateConfiguration().isInStage(getStageId());
	}

	public boolean isPollNextTruckEnabled() {
		return getGateConfiguration().getStage(getStageId()).isPollNextTruckEnabled();
	}

	public Long getTranGkey() {
		return _tranGkey;
	}

	public ICarinaWidget getMsgLabel() {
		return _msgLabel;
	}

	public ICarinaWidget[] getCurrentTransactionPanelWidgets() {
		if (getCurrentTransactionPanelFormController() != null) {
			ICarinaWidget[] formWidgets = getCurrentTransactionPanelFormController().getFormWidgets();
			// The widgets are copied into a LinkedList because the Arrays.asList view is
			// fixed-size and its iterator cannot remove. The custom transaction action widget is
			// dropped. Returns null when there is no current transaction panel controller.
			List<ICarinaWidget> formWidgetList = new LinkedList<ICarinaWidget>(Arrays.asList(formWidgets));
			Iterator<ICarinaWidget> itr = formWidgetList.iterator();
			while (itr.hasNext()) {
				ICarinaWidget widget = itr.next();
				if(widget.getMetafieldId().equals(RoadGuiMetafield.TRAN_CUSTOM_ACTION)){
					itr.remove();
				}
			}
			return formWidgetList.toArray(new ICarinaWidget[formWidgetList.size()]);
		}

		return null;
	}
	
	public boolean isTransactionTypeListenerEnabled() {
		return isTransactionTypeDropdownListening();
	}

	public FormController getMidPanelFormController() {
		return _midPanelFormController;
	}
}
