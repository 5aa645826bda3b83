package com.talbero.road.ulc.server.application.view.form;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.ulc.server.application.view.form.DefaultHiddenMetafieldFormViewFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.MessageView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.xmlconfiguration.CachedDynaFormField;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.ulc.server.application.controller.table.GateFormAppointmentsTableViewController;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/**
 * Gate form view: builds the truck, search, middle and transaction panels of a gate stage
 * and reads the stage configuration they rely on.
 */
public class GateFormView extends AbstractLazyPanel {

	private Map<TranSubTypeEnum, IMetafieldFormView> _transactionPanels = new HashMap<TranSubTypeEnum, IMetafieldFormView>();
	private CachedGateConfiguration _config;
	private Map<String, ITableViewController> _childTableViewControllers = new HashMap<String, ITableViewController>();
	private String _baseFormId;
	private IMetafieldFormView _truckPanel;
	private IMetafieldFormView _searchPanel;
	@Nullable
	private IMetafieldFormView _middlePanel;
	private boolean _hasTruckDetailsPanel;
	/**
	 * Default search form, looked up in createSubFormViews to build the search panel.
	 */
	private String _searchFormId = "FORM_SEARCH_BY_TVANDTT";
	private String _gateId;
	private boolean _troubleBtnNeeded = true;
	private long _truckPollingInterval;
	private long _scalePollingInterval;

	private ULCCardPane _cardPane;
	private MessageView _messageView;    // this shows when the gate form is configured improperly.
	private ULCCardPane _searchAndTruckDetailsPane;
	private int _minFieldWidth;
	private ULCCardPane _transactionDetailsCardPane;

	private ULCButton _confirmArrivalButton;
	private ULCButton _finishTruckButton;
	private ULCButton _cancelTruckButton;
	private ULCButton _proceedToTroubleButton;
	private ULCButton _refreshButton;
	private ULCButton _infoButton;
	private ULCButton _customActionButton;
	private ULCButton _restartButton;
	private ULCButton _stopPollingTimerButton;
	private ULCButton _tranHelpButton;

	private ULCComboBox _transactionTypeDropdown;
	private TranSubTypeEnum[] _transactionTypeDropdownIndex;
	private String _stageId;

	/**
	 * @param inTruckFormId - entry point form id ( truck form id)
	 * @param inStageId - current stage.
	 * @param inGateId - current gate being defined.
	 * @param inChildTableViewControllers - child table view controller.
	 */
	public GateFormView(String inTruckFormId, String inStageId, String inGateId, Map<String, ITableViewController> inChildTableViewControllers) {
		_baseFormId = inTruckFormId;
		_stageId = inStageId;
		_gateId = inGateId;
		_childTableViewControllers = inChildTableViewControllers;
	}

	@Override
	protected void prepareComponent() {
		_config = RoadPresentationUtils.readGateConfiguration(getRequestContext().getUserContext(), _gateId);
		// With no gate configuration nothing is built at all.
		if (_config != null) {
			CachedGateStageBaseConfiguration tvStage = _config.getStageTruckVisitConfig(_stageId);
			// The trouble stage is built even without its own truck visit configuration; any other
			// stage without one only gets an error dialog, and _component stays unset.
			if (tvStage != null || isTroubleStage()) {
				createSubFormViews(_stageId);
				boolean tvHasFormFields = false;
				if (tvStage != null) {
					if (tvStage.getUIFields() != null && tvStage.getUIFields().size() > 0) {
						tvHasFormFields = true;
					}
				}

				ULCBoxPane content = new ULCBoxPane(1, 4);
				if (tvHasFormFields) {		// TV has form fields, show truck details panel
					content.add(ULCBoxPane.BOX_EXPAND_TOP, createTruckDetailsPane());
					showCustomActionButton();
				}

				// The search pane replaces the truck details pane when none was added, either on
				// the trouble stage or when the stage has no truck visit UI fields.
				if (!_hasTruckDetailsPanel && (isTroubleStage() || !tvHasFormFields)) {
					_searchAndTruckDetailsPane = new ULCCardPane();
					_searchAndTruckDetailsPane.add(createTruckSearchPane(), "searchFormView");
					if(isTroubleStage()){
						//do not want to add troubleform to the container here
						createTruckDetailsPane(); //do want to create the truck detail form
					}
					// Once the search pane is shown, the separate trouble button is not wanted.
					_troubleBtnNeeded = false;
					content.add(ULCBoxPane.BOX_EXPAND_TOP, _searchAndTruckDetailsPane);
				}

				if (_middlePanel != null) {
					content.add(ULCBoxPane.BOX_EXPAND_TOP, createMiddlePane());
				}

				ULCComponent transactionDetailsPanel = createTransactionDetailsPane();
				populateTransactionTypes(_stageId);

				content.add(ULCBoxPane.BOX_EXPAND_TOP, transactionDetailsPanel);

				TabLayoutPanel tabPane = new TabLayoutPanel();

				if (isAppointmentTabRequired()) {
					// The appointment controller must be registered under this key and be of this
					// type, or the cast or setFilterId call fails.
					GateFormAppointmentsTableViewController controller = (GateFormAppointmentsTableViewController) _childTableViewControllers.get("GATE_FORM_APPOINTMENT_TABLE");
					controller.setFilterId(getAppointmentsTabFilterId());
					tabPane.addTab(createAppointmentsTablePane());
				}

				if (isGroupsTabRequired()) {
					tabPane.addTab(createGroupsTablePane());
				}
				tabPane.addTab(createTransactionTablePane());
				// Only the tab pane expands both ways, so it takes the spare height while the
				// other rows keep to the top.
				content.add(2, ULCBoxPane.BOX_EXPAND_EXPAND, tabPane.getComponent());

				content.add(3, ULCBoxPane.BOX_EXPAND_TOP, createTruckButtonsPane());

				ULCBorderLayoutPane centeredContent = new ULCBorderLayoutPane();
				centeredContent.add(content, ULCBorderLayoutPane.CENTER);

				ULCContainer gateViewPane = ViewHelper.createTitledBorderPane(centeredContent, RoadPropertyKeys.CENTERED_CONTENT_LABEL);
				_messageView = new MessageView(RoadPropertyKeys.GATE__INVALID_GATE_DEFINITION);
				ULCBoxPane messageViewPane = new ULCBoxPane();
				messageViewPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, _messageView.getComponent());

				_cardPane = new ULCCardPane();

				// These card names are the keys for switching between the gate view and the
				// invalid-definition message; the gate view shows first.
				_cardPane.addCard("gateView", gateViewPane);
				_cardPane.addCard("messageView", messageViewPane);
				_cardPane.setSelectedName("gateView");

				_component = _cardPane;
			} else {
				MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID, null, new String[]{_stageId}), RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID, RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID);
			}
		}
	}

	private void showCustomActionButton() {

        _customActionButton = ViewHelper.createButton(RoadPropertyKeys.CUSTOM_ACTION, FrameworkIcons.OK_16x16_NORMAL);
        _truckPanel.addButton(FrameworkUserActions.EXECUTE, _customActionButton);
        CachedGateStageBaseConfiguration stageTvConfig = getGateConfiguration().getStageTruckVisitConfig(_stageId);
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
            // With no custom-action field in the stage, the button stays hidden. A field with a
            // null or unrecognised display mode leaves it visible with its default enabled state.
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

	private boolean isTroubleStage() {
		// The trouble stage is recognised only by its id equalling the TROUBLE status key.
		return _stageId.equals(TranStatusEnum.TROUBLE.getKey());
	}

	/**
	 * Keeps only the middle panel fields in the given form.
	 */
	private void removeTruckVisitFldsFromMiddleForm(Form inMiddlePanelForm) {
		// Items are removed in place through the iterator, so the given form itself is changed.
		if(inMiddlePanelForm.getFormContent(FormAction.CREATE).getItems() != null) {
			for (Iterator iterator = inMiddlePanelForm.getFormContent(FormAction.CREATE).getItems().iterator(); iterator.hasNext(); ) {
				FormFieldItem ffi = (FormFieldItem) iterator.next();
				if (!isMidPanelField(ffi.getFieldId())) {
					iterator.remove();
				}
			}
		}
	}

	public boolean isAutoStage() {
		return getGateConfiguration().isAutoStage(_stageId);
	}

	public boolean isStageConfiguredOnlyForTruckVisit() {
		List<TranSubTypeEnum> tranTypes = getGateConfiguration().getTranSubTypesProcessedAtStage(_stageId);
		// An empty list means the stage processes the truck visit alone, with no transactions.
		return tranTypes.isEmpty();
	}

	public boolean isAppointmentTabRequired() {
		return getGateConfiguration().isAppointmentTabRequired(_stageId);
	}

	public boolean isGroupsTabRequired() {
		return getGateConfiguration().isGroupsTabRequired(_stageId);
	}

	public DisplayModeEnum getAppointmentTabDisplayMode() {
		return getGateConfiguration().getAppointmentTabDisplayMode(_stageId);
	}

	public DisplayModeEnum getGroupsTabDisplayMode() {
		return getGateConfiguration().getGroupsTabDisplayMode(_stageId);
	}

	public String getAppointmentsTabFilterId() {
		return getGateConfiguration().getAppointmentsTabFilterId(_stageId);
	}

	public boolean isTruckVisitRequired() {
		return getGateConfiguration().isTruckVisitRequired(_stageId);
	}

	public boolean isOutStage() {
		return getGateConfiguration().isOutStage(_stageId);
	}

	public boolean isPollNextTruckEnabled() {
		return getGateConfiguration().getStage(_stageId).isPollNextTruckEnabled();
	}

	@Nullable
	public CachedGateConfiguration getGateConfiguration() {
		// Loads lazily on first use; the result can still be null when the gate has no
		// configuration, so callers check for null.
		if (_config == null) {
			_config = RoadPresentationUtils.readGateConfiguration(getRequestContext().getUserContext(), _gateId);
		}
		return _config;
	}

	public boolean isPollForNextTruckAllowed() {
		if (getGateConfiguration() != null) {
			CachedGateStageBaseConfiguration tvStage = getGateConfiguration().getStageTruckVisitConfig(_stageId);
			// A null poll flag counts as no polling. The interval is copied only when polling is
			// on and an interval is given; otherwise the earlier value stays.
			if (tvStage != null && tvStage.getPollNextTruck() != null) {
				if (tvStage.getPollNextTruck() && tvStage.getPollTruckInterval() != null) {
					_truckPollingInterval = tvStage.getPollTruckInterval();
				}
				return tvStage.getPollNextTruck();
			}
		}
		return false;
	}

	public boolean isPollForTransactionScaleWeightConfigured() {
		boolean isConfigured = false;
		CachedGateStageTranTypeConfiguration ttConfig = getTransactionTypeConfiguration(getSelectedTransactionType());
		// Scale polling needs the selected type's pollScale to be exactly TRUE and the scale
		// weight field to exist on the current transaction panel.
		if (ttConfig != null && Boolean.TRUE.equals(ttConfig.getPollScale()) && isFieldPresent(RoadField.TRAN_SCALE_WEIGHT, getCurrentTransactionPanel())) {
			isConfigured = true;
			if (ttConfig.getPollScaleInterval() != null) {
				_scalePollingInterval = ttConfig.getPollScaleInterval();
			}
		}
		return isConfigured;
	}

	public boolean isPollForTruckScaleWeightConfigured() {
		boolean isConfigured = false;
		if (isTruckFieldPresent(RoadField.TVDTLS_SCALE_WEIGHT) && getGateConfiguration() != null) {
			List<CachedGateStageTranTypeConfiguration> stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
			if (stageSubTypes != null) {
				// The first subtype with pollScale TRUE ends the loop and supplies the interval;
				// later subtypes are ignored.
				for (Iterator<CachedGateStageTranTypeConfiguration> itr = stageSubTypes.iterator(); itr.hasNext() && !isConfigured; ) {
					CachedGateStageTranTypeConfiguration ttConfig = itr.next();
					if (Boolean.TRUE.equals(ttConfig.getPollScale())) {
						isConfigured = true;
						if (ttConfig.getPollScaleInterval() != null) {
							_scalePollingInterval = ttConfig.getPollScaleInterval();
						}
					}
				}
			}
		}
		return isConfigured;
	}

	private CachedGateStageTranTypeConfiguration getTransactionTypeConfiguration(TranSubTypeEnum inSubType) {
		CachedGateStageTranTypeConfiguration tranTypeConfigRequested = null;
		if (getGateConfiguration() != null) {
			List<CachedGateStageTranTypeConfiguration> stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
			if (stageSubTypes != null) {
				// Stops at the first subtype that matches; null is returned when none does.
				for (Iterator<CachedGateStageTranTypeConfiguration> itr = stageSubTypes.iterator(); itr.hasNext() && tranTypeConfigRequested == null; ) {
					CachedGateStageTranTypeConfiguration tranTypeConfig = itr.next();
					if (tranTypeConfig.getSubType().equals(inSubType)) {
						tranTypeConfigRequested = tranTypeConfig;
					}
				}
			}
		}
		return tranTypeConfigRequested;
	}

	public boolean isPrepopulateInspectionAllowed() {
		if (getGateConfiguration() != null) {
			List stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
			if (stageSubTypes != null && stageSubTypes.size() > 0) {
				for (int stypes = 0; stypes < stageSubTypes.size(); stypes++) {
					CachedGateStageTranTypeConfiguration tranTypeConfig = (CachedGateStageTranTypeConfiguration) stageSubTypes.get(stypes);
					// Only the selected transaction type counts; with nothing selected the result
					// is false.
					if (getSelectedTransactionType() != null && tranTypeConfig.isPrepopulateInspInfo() && getSelectedTransactionType().equals(tranTypeConfig.getSubType())) {
						return tranTypeConfig.isPrepopulateInspInfo();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Auto-boxed from the primitive field, so it is 0 until a poll check has stored an interval.
	 */
	public Long getScalePollingInterval() {
		return _scalePollingInterval;
	}

	public Long getTruckPollingInterval() {
		return _truckPollingInterval;
	}

	public void createSubFormViews(String inStageId) {
		// A stage without its own truck visit form falls back to the entry-point truck form.
		Form form = findTVForm(inStageId);
		if (form == null) {
			form = ViewHelper.findForm(_baseFormId);
		}

		// The configured value is narrowed to int; it sets the minimum width of every column in
		// these layouts.
		_minFieldWidth =
				(int) RoadConfig.GATE_FORM_FIELD_WIDTH.getValue(
						UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext());

		// Remove the middle panel fields (tTran fields and exchange lane) from the truck form
		boolean midPanelRequired = false;
		// Moves every tTran field and the exchange-lane field out of the truck form; if even one
		// is removed, a separate middle panel is built from them below.
		if(form.getFormContent(FormAction.CREATE).getItems() != null) {
			for (Iterator iterator = form.getFormContent(FormAction.CREATE).getItems().iterator(); iterator.hasNext(); ) {
				FormFieldItem ffi = (FormFieldItem) iterator.next();
				if (isMidPanelField(ffi.getFieldId())) {
					iterator.remove();
					midPanelRequired = true;
				}
			}
		}

		IMetafieldFormViewFactory factory = new DefaultHiddenMetafieldFormViewFactory(form, FormAction.CREATE) {
			protected ILayoutStrategy createLayout() {
				return new MultiColumnLayoutStrategy(2, _minFieldWidth);
			}

			@Override
			protected boolean includeField(FieldUsage inField) {
				// The custom-action field never renders as a form field; its presence and display
				// mode only drive the custom action button in showCustomActionButton.
				if (inField.getMetafieldId().equals(RoadGuiMetafield.TVDTLS_CUSTOM_ACTION)) {
					return false;
				}
				return super.includeField(inField);
			}
		};
		_truckPanel = factory.createFormView();
		_truckPanel.removeAllButtons();
		// Starts the truck panel with no values loaded.
		_truckPanel.getForm().setValues(null);

		if (midPanelRequired) {
			// The middle panel is built from the stage form again and filtered to the complement
			// of the fields stripped above, so each field lands on exactly one of the two panels.
			Form middlePanelForm = findTVForm(inStageId);
			removeTruckVisitFldsFromMiddleForm(middlePanelForm);

			IMetafieldFormViewFactory midPanelFactory = new DefaultHiddenMetafieldFormViewFactory(middlePanelForm, FormAction.CREATE) {
				protected ILayoutStrategy createLayout() {
					return new MultiColumnLayoutStrategy(2, _minFieldWidth);
				}
			};
			_middlePanel = midPanelFactory.createFormView();
			_middlePanel.removeAllButtons();
			_middlePanel.getForm().setValues(null);
		} else {
			_middlePanel = null;
		}

		Form searchForm = findForm(_searchFormId);
		IMetafieldFormViewFactory searchFactory = new DefaultHiddenMetafieldFormViewFactory(searchForm, FormAction.QUERY) {
			protected ILayoutStrategy createLayout() {
				return new MultiColumnLayoutStrategy(1, _minFieldWidth);
			}
		};
		// The search panel is built once and reused on later calls; its one-column layout is
		// replaced by a two-column one.
		if (_searchPanel == null) {
			_searchPanel = searchFactory.createFormView();
			ILayoutStrategy layout = new MultiColumnLayoutStrategy(2, _minFieldWidth);
			_searchPanel.getForm().setLayout(layout);
			_searchPanel.removeAllButtons();
			_searchPanel.getForm().setValues(null);
		}
		createTransactionTypePanels(inStageId);
	}

	public void removeTruckDetailsPane() {
		if (_searchAndTruckDetailsPane != null)   {
			_searchAndTruckDetailsPane.removeCard("truckDetailsView");
		}
	}


	private boolean isMidPanelField(String inFieldId) {
		// Prefix match is case-sensitive: "tTranFoo" qualifies, "TTranFoo" does not.
		return inFieldId.startsWith("tTran") || inFieldId.equals(RoadField.TVDTLS_EXCHANGE_LANE.getFieldId());
	}

	public void createTransactionTypePanels(String inStageId) {
		// Reads _config directly rather than through getGateConfiguration, so prepareComponent or
		// getGateConfiguration must have loaded it first or this throws a NullPointerException.
		List subTypes = _config.getTranTypesProcessedAtStage(inStageId);

		for (Iterator iterator = subTypes.iterator(); iterator.hasNext();) {
			// The stage lists subtypes as string keys, converted here to the enum used as the
			// panel map key.
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) iterator.next());

			IMetafieldFormView formView;
			Form form;
			IMetafieldFormViewFactory formViewFactory;
			try {
				form = findForm(subType, _gateId, inStageId);
				formViewFactory = createViewFactory(form);
			} catch (Exception e) {
				// No form found. In this case, TranSubType can exist just as a flag, so create a dummy form for it.
				form = findForm("FORM_DOESNT_REQUIRE");
				formViewFactory = new DefaultHiddenMetafieldFormViewFactory(form, FormAction.QUERY);
			}

			formView = formViewFactory.createFormView();
			formView.removeAllButtons();
			// Values are cleared and widgets touched only when the form has widgets; the
			// placeholder form may have none.
			if(formView.getForm().getFormWidgets().length > 0) {
				formView.getForm().setValues(null);
				IFormWidget[] formWidgets = formView.getForm().getFormWidgets();
				for (IFormWidget formWidget : formWidgets) {
					if (formWidget instanceof OpenInDialogFormWidget) {
						// Open-in-dialog widgets stay enabled so their dialogs can still be
						// opened.
						formWidget.setEnabled(true);
					}
				}
			}
			storeTransactionPanel(subType, formView);
		}
	}

	private void storeTransactionPanel(TranSubTypeEnum inSubType, IMetafieldFormView inFormView) {
		// A second panel for the same subtype replaces the first.
		_transactionPanels.put(inSubType, inFormView);
	}


}
