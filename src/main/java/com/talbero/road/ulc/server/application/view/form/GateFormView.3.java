package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.model.table.IQueryTableModel;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.MessageView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.extension.ULCCarinaComboBox;
import com.talbero.framework.ulc.server.extension.ULCHelp;
import com.talbero.framework.util.BizFailure;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.table.ITableModel;
import com.ulcjava.base.application.util.Color;
import com.ulcjava.base.application.util.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/**
 * Gate stage screen built lazily. Most getters call initIfNeeded so that components exist before
 * they are returned. The stage and gate ids, the message view and the table getters do not.
 */
public class GateFormView extends AbstractLazyPanel {

	private ULCCardPane _searchAndTruckDetailsPane;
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
	private TranSubTypeEnum _selectedTransactionType;
	private ULCButton _saveTransactionButton;
	private ULCButton _clearTransactionButton;
	private Map<TranSubTypeEnum, IMetafieldFormView> _transactionPanels = new HashMap<TranSubTypeEnum, IMetafieldFormView>();
	private CachedGateConfiguration _config;
	private Map<String, ITableViewController> _childTableViewControllers = new HashMap<String, ITableViewController>();
	private String _baseFormId;
	private IMetafieldFormView _truckPanel;
	private IMetafieldFormView _searchPanel;
	private IMetafieldFormView _middlePanel;
	private boolean _isTruckPanelEnabled=true;
	private String _stageId;
	private String _gateId;
	private boolean _troubleBtnNeeded = true;
	private ULCLabel _msgLabel;
	private ULCLabel _consoleLabel;


	private ULCLabel _timerLiveIndicatorLabel;
	private MessageView _messageView;

	/**
	 * Resolved once when the class loads, so every instance uses the same card name for the empty
	 * pane.
	 */
	private static final String EMPTY_PANEL_KEY = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_EMPTY);

	private ULCContainer createMiddlePane() {
		ULCBoxPane pane = new ULCBoxPane();
		pane.add(ULCBoxPane.BOX_EXPAND_TOP, _middlePanel.getComponent());
		return ViewHelper.createTitledBorderPane(pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_PRE_SELECTION));
	}

	public void showSearchPane() {
		_searchAndTruckDetailsPane.setSelectedName("searchFormView");
	}

	public void showTruckDetailsPane() {
		_searchAndTruckDetailsPane.setSelectedName("truckDetailsView");
	}
	public void populateTransactionTypes(String inStageId) {
		ULCBoxPane emptyPane = new ULCBoxPane();
		emptyPane.add(new ULCFiller());
		// The empty card is added before the per-type cards and is keyed by the translated empty
		// label.
		_transactionDetailsCardPane.addCard(EMPTY_PANEL_KEY, emptyPane);
		List subTypes = _config.getTranTypesProcessedAtStage(inStageId);
		Iterator iterator = subTypes.iterator();
		while (iterator.hasNext()) {
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) iterator.next());
			ULCBoxPane pane = new ULCBoxPane();
			IMetafieldFormView formView = _transactionPanels.get(subType);
			// Every type processed at the stage needs an entry in _transactionPanels; a missing
			// one gives a null view and fails here.
			pane.add(ULCBoxPane.BOX_EXPAND_TOP, formView.getComponent());
			String subTypeKey = subType.getKey();
			pane.setName(subTypeKey);
			// The card name is the type key, the same as the pane name, so cards can be selected
			// by TranSubTypeEnum key.
			_transactionDetailsCardPane.addCard(ULCBoxPane.BOX_EXPAND_TOP, subTypeKey, pane);
		}
		fillTransactionTypeDropdown(inStageId);
	}

	public ULCContainer createTransactionDetailsPane() {
		_transactionTypeDropdown = new ULCCarinaComboBox();
		_transactionTypeDropdown.setName("transactionTypeDropdown");
		// Shows up to 12 rows before the list scrolls.
		_transactionTypeDropdown.setMaximumRowCount(12);

		_transactionDetailsCardPane = new ULCCardPane();
		_saveTransactionButton = ViewHelper.createButton(RoadPropertyKeys.SAVE_TRANSACTION, FrameworkIcons.OK_16x16_NORMAL);
		_clearTransactionButton = ViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_CLEAR, FrameworkIcons.CLOSE_16x16_NORMAL);
		// Clear is enabled only when the CLEAR action is granted for GATE_DYNA_FORM.
		boolean clearButtonEnabled = ControllerHelper.isGrantedBySecurity(FrameworkUserActions.CLEAR, "GATE_DYNA_FORM");
		_clearTransactionButton.setEnabled(clearButtonEnabled);
		_tranHelpButton = ViewHelper.createHelpButton();

		ULCBoxPane buttonPane = new ULCBoxPane(false);
		buttonPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
		buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _clearTransactionButton);
		buttonPane.add(ULCBoxPane.BOX_RIGHT_BOTTOM, _saveTransactionButton);

		ULCBoxPane pane = new ULCBoxPane(true);
		pane.add(ULCBoxPane.BOX_LEFT_TOP, _transactionTypeDropdown);
		pane.add(ULCBoxPane.BOX_EXPAND_TOP, _transactionDetailsCardPane);

		ULCBoxPane outerPane = new ULCBoxPane(true);
		// _stageId must already be set, or building the title fails.
		outerPane.add(ULCBoxPane.BOX_EXPAND_TOP, ViewHelper.createTitledBorderPane(pane, _stageId.toUpperCase() + " " + ViewHelper.getTranslation(RoadPropertyKeys.TRAN_ENTRY)));
		outerPane.add(ULCBoxPane.BOX_RIGHT_TOP, buttonPane);

		return outerPane;
	}

	public void fillTransactionTypeDropdown(String inStageId) {
		clearTransactionTypes();
		List<String> subTypesStartingAtStage = _config.getTranTypesStartingAtStage(inStageId);
		// Slot 0 stands for the "Select" placeholder row, so slot N holds the type shown at
		// dropdown row N. Skipped UK entries leave trailing null slots: for 3 types with one UK,
		// the length is 4, slots 1 and 2 are filled and slot 3 stays null.
		_transactionTypeDropdownIndex = new TranSubTypeEnum[subTypesStartingAtStage.size() + 1];
		addTransactionTypeItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SELECT));
		int ttIdx = 0;
		for (String subTypeId : subTypesStartingAtStage) {
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum(subTypeId);
			// Skip the unknown transaction type
			if (!TranSubTypeEnum.UK.equals(subType)) {
				// Incremented before use, so the first listed type lands in slot 1 and is labelled
				// "1.", keeping label numbers, array slots and dropdown rows aligned.
				ttIdx++;
				String tranTypeLabel = ttIdx + ". " + ViewHelper.getTranslation(subType.getDescriptionPropertyKey());
				_transactionTypeDropdownIndex[ttIdx] = subType;
				addTransactionTypeItem(tranTypeLabel);
			}
		}
		// Disable and hide the dropdown if there are no transactions
		_transactionTypeDropdown.setEnabled(ttIdx > 0);
		_transactionTypeDropdown.setVisible(ttIdx > 0);
		// Passes true only when no selectable type was added.
		setDefaultButton(ttIdx == 0);
	}

	/**
	 * Counts every configured type, including UK, so this can return true while the dropdown is
	 * hidden because only UK types start here.
	 */
	public boolean transactionsStartAtThisStage() {
		return _config.getTranTypesStartingAtStage(_stageId).size() > 0;
	}

	public boolean transactionsStartAtStage(String inStageId) {
		return _config.getTranTypesStartingAtStage(inStageId).size() > 0;
	}

	private TabPanel createTransactionTablePane() {
		TabPanel transactionsTab = new TabPanel(RoadPropertyKeys.LABEL_ALL_TRANSACTIONS);
		transactionsTab.setContent(getTransactionsTable().getComponent());
		return transactionsTab;
	}

	private TabPanel createAppointmentsTablePane() {
		TabPanel appointmentsTab = new TabPanel(RoadApptsPropertyKeys.LABEL_ALL_APPTS);
		appointmentsTab.setContent(getAppointmentsTable().getComponent());
		return appointmentsTab;
	}

	private TabPanel createGroupsTablePane() {
		TabPanel groupsTab = new TabPanel(RoadPropertyKeys.LABEL_ALL_GROUPS);
		groupsTab.setContent(getGroupsTable().getComponent());
		return groupsTab;
	}

	private ULCContainer createTruckButtonsPane() {
		_cancelTruckButton = ViewHelper.createCancelButton();
		_cancelTruckButton.setVisible(isCancelButtonVisible());
		ULCButton truckPanelHelpButton = ViewHelper.createButton(null, FrameworkIcons.LIFEBELT_16x16_NORMAL);
		_refreshButton = ViewHelper.createButton(null, FrameworkIcons.REFRESH_16x16_NORMAL);
		_refreshButton.setToolTipText(ViewHelper.getTranslation(RoadPropertyKeys.REFRESH_LOVS));
		_msgLabel = new ULCLabel();
		_msgLabel.setFont(_msgLabel.getFont().deriveFont(1));
		_msgLabel.setForeground(Color.blue);
		_consoleLabel = new ULCLabel();
		Font currentFont = _consoleLabel.getFont();
		// One point larger than the default and style 1 (bold); for an 11pt default this gives
		// 12pt.
		_consoleLabel.setFont(currentFont.deriveFont(currentFont.getSize() + 1f).deriveFont(1));
		setConsoleId();

		_timerLiveIndicatorLabel = new ULCLabel();
		// Derived from the console label's original font, so both labels share size and style.
		_timerLiveIndicatorLabel.setFont(currentFont.deriveFont(currentFont.getSize() + 1f).deriveFont(1));
		_timerLiveIndicatorLabel.setForeground(Color.blue);
		ULCHelp ulcHelp = HelpManager.getHelp();
		// The trouble stage is recognised by its id equalling the TROUBLE status key and gets a
		// fixed help id; other stages use the base form id.
		if (TranStatusEnum.TROUBLE.getKey().equals(_stageId)) {
			ulcHelp.enableHelpOnButton(truckPanelHelpButton, "ROD058");
		} else {
			ulcHelp.enableHelpOnButton(truckPanelHelpButton, _baseFormId);
		}
		_infoButton = ViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_INFO, FrameworkIcons.INFO_16x16_NORMAL);
		// The text is cleared after creation so that only the icon shows.
		_infoButton.setText(null);
		boolean infoButtonEnabled = ControllerHelper.isGrantedBySecurity(FrameworkUserActions.INFO, "GATE_INFO_FORM");
		_infoButton.setEnabled(infoButtonEnabled);
		_confirmArrivalButton = ViewHelper.createButton(RoadPropertyKeys.CONFIRM_ARRIVAL, FrameworkIcons.OK_16x16_NORMAL);
		_finishTruckButton = ViewHelper.createButton(RoadPropertyKeys.PROCEED_TO_NEXT_STAGE, FrameworkIcons.OK_16x16_NORMAL);
		_proceedToTroubleButton = ViewHelper.createButton(RoadPropertyKeys.PROCEED_TO_TROUBLE_STAGE, FrameworkIcons.OK_16x16_NORMAL);
		// Restart and stop-polling buttons exist only when polling for the next truck is enabled;
		// otherwise they and their getters stay null, so callers must check.
		_restartButton = isPollNextTruckEnabled() ? ViewHelper.createButton(RoadPropertyKeys.RESTART, FrameworkIcons.CANCEL_16x16_NORMAL) : null;
		_stopPollingTimerButton = isPollNextTruckEnabled() ? ViewHelper.createButton(RoadPropertyKeys.STOP_POLLING_TIMER, FrameworkIcons.CANCEL_16x16_NORMAL) : null;

		ULCBoxPane pane = new ULCBoxPane();
        pane.add(ULCBoxPane.BOX_LEFT_CENTER, _refreshButton);
        pane.add(ULCBoxPane.BOX_LEFT_CENTER, truckPanelHelpButton);
        pane.add(ULCBoxPane.BOX_LEFT_CENTER, _infoButton);

        pane.add(ULCBoxPane.BOX_LEFT_CENTER, _consoleLabel);
        pane.add(ULCBoxPane.BOX_LEFT_CENTER, _timerLiveIndicatorLabel);
		pane.add(ULCBoxPane.BOX_EXPAND_CENTER, new ULCFiller());
		pane.add(ULCBoxPane.BOX_CENTER_EXPAND, _msgLabel);
		pane.add(ULCBoxPane.BOX_EXPAND_CENTER, new ULCFiller());
		pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _confirmArrivalButton);
		// The trouble button is always created and returned by its getter, but it is placed in the
		// pane only when needed.
		if (_troubleBtnNeeded) {
			pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _proceedToTroubleButton);
		}
		pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _finishTruckButton);
		if (_stopPollingTimerButton != null) {
			pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _stopPollingTimerButton);
			// The stop-polling button is always added disabled.
			_stopPollingTimerButton.setEnabled(false);
		}
		if (_restartButton != null) {
			pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _restartButton);
		}
		pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _cancelTruckButton);
		// Must run after _confirmArrivalButton is created, because it sets that button's
		// visibility.
		showTruckButtonsForStage(_stageId);

		return pane;
	}

	public void showTruckButtonsForStage(String inStageId) {
		CachedGateStageBaseConfiguration stageTvConfig = getGateConfiguration().getStageTruckVisitConfig(inStageId);
		// Without a truck-visit config for the stage, the confirm-arrival button keeps whatever
		// visibility it already has.
		if (stageTvConfig != null) {
			// The button is shown only when the stage has tasks timed on arrival.
			boolean isConfirmArrivalEnabled = !stageTvConfig.getTasks(GateTaskTimingEnum.ON_ARRIVAL).isEmpty();
			_confirmArrivalButton.setVisible(isConfirmArrivalEnabled);
		}
	}

	private boolean isCancelButtonVisible(){
        // Cancel is hidden only when the hide setting is on and polling is enabled; either alone
        // leaves it visible.
        if(RoadConfig.HIDE_CANCEL_SUSPEND_STAGE_BUTTON.isOn(getRequestContext().getUserContext()) && isPollNextTruckEnabled()){
        	return false;
        }
        return true;
	}

	public ULCButton getFinishTruckButton() {
		initIfNeeded();
		return _finishTruckButton;
	}

	public ULCButton getConfirmArrivalButton() {
		initIfNeeded();
		return _confirmArrivalButton;
	}

	public ULCButton getCustomActionButton() {
		initIfNeeded();
		return _customActionButton;
	}

	public ULCButton getProceedToTroubleButton() {
		initIfNeeded();
		return _proceedToTroubleButton;
	}

	public ULCButton getCancelTruckButton() {
		initIfNeeded();
		return _cancelTruckButton;
	}

	public ULCButton getRestartButton() {
		initIfNeeded();
		return _restartButton;
	}

	public ULCButton getStopPollingTimerButton() {
		initIfNeeded();
		return _stopPollingTimerButton;
	}

	public ULCButton getRefreshButton() {
		initIfNeeded();
		return _refreshButton;
	}

	public ULCButton getInfoButton() {
		initIfNeeded();
		return _infoButton;
	}

	public ULCLabel getMsgLabel() {
		initIfNeeded();
		return _msgLabel;
	}

	public void enableTruckDetailsEntry(boolean inEnable) {
		initIfNeeded();
		IMetafieldForm form = getTruckPanel().getForm();
		IFormWidget[] formWidgets = form.getFormWidgets();
		for (int i = 0; i < formWidgets.length; i++) {
			IFormWidget formWidget = formWidgets[i];
			// Every truck form widget must be an AbstractFormWidget, or this cast throws.
			// View-only widgets are never touched.
			DisplayMode mode = getDisplayMode((AbstractFormWidget) formWidget);
			if (!DisplayMode.VIEW_ONLY.equals(mode)) {
				ULCComponent formComponent = formWidget.getComponent();
				formComponent.setEnabled(inEnable);
			}
		}
		// Records the requested state even if no widget was changed.
		_isTruckPanelEnabled = inEnable;
	}

	/**
	 * Does not trigger initialisation.
	 */
	public MessageView getMessageView() {
		return _messageView;
	}

	public ULCComboBox getTransactionTypeDropdown() {
		initIfNeeded();
		return _transactionTypeDropdown;
	}

	public TranSubTypeEnum getSelectedTransactionType() {
		initIfNeeded();
		return _selectedTransactionType;
	}

	public ULCButton getSaveTransactionButton() {
		initIfNeeded();
		return _saveTransactionButton;
	}

	public ULCButton getClearTransactionButton() {
		initIfNeeded();
		return _clearTransactionButton;
	}

	public IMetafieldFormView getSearchPanel() {
		initIfNeeded();
		return _searchPanel;
	}

	public String getStageId() {
		return _stageId;
	}

	public String getGateId() {
		return _gateId;
	}

	public IQueryTableModel getTransactionsTableModel() {
		initIfNeeded();
		// Any model that is not an IQueryTableModel is reported as a programming failure naming
		// its class.
		ITableModel model = getTransactionsTable().getTable().getModel();
		if (model instanceof IQueryTableModel) {
			return (IQueryTableModel) model;
		}

		throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + model.getClass().getName() + '>');
	}

	@Nullable
	public QueryResultTableModel getAppointmentsTableModel() {
		// Returns null when no appointment table controller is registered, and throws when the
		// model has another type.
		if (getAppointmentsTable() == null) {
			return null;
		}
		ITableModel model = getAppointmentsTable().getTable().getModel();
		if (model instanceof QueryResultTableModel) {
			return (QueryResultTableModel) model;
		}

		throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + model.getClass().getName() + '>');
	}

	@Nullable
	public QueryResultTableModel getGroupsTableModel() {
		// Returns null when no groups table controller is registered, and throws when the model
		// has another type.
		if (getGroupsTable() == null) {
			return null;
		}
		ITableModel model = getGroupsTable().getTable().getModel();
		if (model instanceof QueryResultTableModel) {
			return (QueryResultTableModel) model;
		}

		throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + model.getClass().getName() + '>');
	}


	public ITableViewController getTranChildTableViewController() {
		return _childTableViewControllers.get("TABLE_TRUCK_TRANSACTION");
	}
	public ITableViewController getApptChildTableViewController() {
		return _childTableViewControllers.get("GATE_FORM_APPOINTMENT_TABLE");
	}

	public ITableViewController getGroupsChildTableViewController() {
		return _childTableViewControllers.get("GATE_FORM_GROUPS_TABLE");
	}



	public IMetafieldTableView getTransactionsTable() {
		// There is no null check here, so the "TABLE_TRUCK_TRANSACTION" controller must be
		// registered before this is called.
		return getTranChildTableViewController().getTableView();
	}

	@Nullable
	public IMetafieldTableView getAppointmentsTable() {
		ITableViewController tableViewController = getApptChildTableViewController();
		if (tableViewController == null) {
			return null;
		}
		return tableViewController.getTableView();
	}

	@Nullable
	public IMetafieldTableView getGroupsTable() {
		ITableViewController tableViewController = getGroupsChildTableViewController();
		if (tableViewController == null) {
			return null;
		}
		return tableViewController.getTableView();
	}

	public IMetafieldFormView getTruckPanel() {
		initIfNeeded();
		return _truckPanel;
	}

	public IMetafieldFormView getMidPanel() {
		initIfNeeded();
		return _middlePanel;
	}

	public Map<TranSubTypeEnum, IMetafieldFormView> getTransactionPanels(){
		initIfNeeded();
		return _transactionPanels;
	}
	public IMetafieldFormView getTransactionPanel(TranSubTypeEnum inTranSubType){
		// Returns null for a type that has no panel.
		return _transactionPanels != null ? _transactionPanels.get(inTranSubType) : null;
	}

	public boolean isFieldPresentOnAnyTrasnactionPanel(MetafieldId inMetafieldId) {
		boolean isFieldPresent = false;
		// The loop stops at the first panel that holds the field.
		for (Iterator<IMetafieldFormView> itr = _transactionPanels.values().iterator(); itr.hasNext() && !isFieldPresent; ) {
			IMetafieldFormView transactionPanel = itr.next();
			isFieldPresent = isFieldPresent(inMetafieldId, transactionPanel);
		}
		return isFieldPresent;
	}

	public boolean isFieldPresent(MetafieldId inMetafieldId, IMetafieldFormView inView) {
		// A null view counts as not holding the field.
		return inView != null && inView.getForm().getFormWidget(inMetafieldId) != null;
	}

	public boolean isTruckFieldPresent(MetafieldId inMetafieldId) {
		// The field counts as present if either the truck panel or the middle panel holds it.
		return isFieldPresent(inMetafieldId,_truckPanel) || isFieldPresent(inMetafieldId, _middlePanel);
	}
}
