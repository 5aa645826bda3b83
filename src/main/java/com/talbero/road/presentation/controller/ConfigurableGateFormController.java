package com.talbero.road.presentation.controller;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.CarinaPollingTimer;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IHotKeyHandler;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.presentation.GateConsoleProvider;
import com.talbero.road.presentation.GateScopeChangeHandler;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.IGateUiProcessor;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.presentation.ui.IGateStageFormEventHandler;
import com.talbero.road.presentation.util.GateFormTransactionPopulator;

import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts,
                                                                              IConfigurableGateFormController {

	/**
	 * Translated once, when the class is first loaded, so the text stays in the language in effect
	 * at that moment.
	 */
	public static final String EMPTY_PANEL_KEY                = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_EMPTY);

	public static final String GATE_DYNA_FORM_VARIFORM_ID     = "GATE_DYNA_FORM";
	public static final String TRANSACTION_TYPE_DROPDOWN_NAME = "transactionTypeDropdown";
	public static final String CARD_GATE_VIEW                 = "gateView";
	public static final String CARD_MESSAGE_VIEW              = "messageView";

	public static final String CARGO_DIALOG_VARIFORM_ID       = "ROD102";

	public static final String STOP_POLLING_INDICATOR         = "MANUAL";
	public static final String TIMER_DOT                      = "*";
	public static final String TRUCK_TRAN_FIELD_VALUE         = "TRUCK_TRAN_FIELD_VALUE";

	private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

	public TranSubTypeEnum[] _transactionTypeDropdownIndex;
	public Map<TranSubTypeEnum, Form> _tranSubTypeEnumFormMap = new HashMap<TranSubTypeEnum, Form>();
	public Map<TranSubTypeEnum, FormController> _tranSubTypeEnumFormControllerMap = new HashMap<TranSubTypeEnum, FormController>();
	public Map<String, VariformUiCommand> _tableVariformUiCommandMap = new HashMap<String, VariformUiCommand>();
	public static final Map<String, Integer> HOTKEYS_MAP = new HashMap<String, Integer>();
	public static final String HOT_KEY_F2 = "#f2";
	public static final String HOT_KEY_F4 = "#f4";
	public static final String HOT_KEY_F8 = "#f8";
	public CachedGateConfiguration _config;
	protected IGateStageFormEventHandler _handler;

	protected String                               _effectiveStageId;
	protected CarinaButton _confirmArrivalButton;
	protected CarinaButton _saveTransactionButton;

	protected Long                                 _tvdtlsGkey;
	protected Long                                 _tranGkey;
	protected Long                                 _tranNbr;

	protected long _truckPollingInterval;

	protected Map<String, ValueHolder[]> _bundleDamagesValueHolder       = null;
	protected Map<String, ValueHolder[]> _inspBundleDamagesValueHolder;
	protected Map<FormController, GateFormTransactionPopulator> _transactionPopulators;

	protected CarinaButton _cancelTruckButton;
	protected CarinaButton _refreshButton;
	protected CarinaButton _finishTruckButton;
	protected CarinaButton _proceedToTroubleButton;
	protected CarinaButton _restartButton;
	protected CarinaButton _stopPollingTimerButton;
	protected CarinaButton _truckPanelHelpButton;
	protected CarinaButton _customActionButton;
	protected CarinaButton _customTranActionButton;

	protected ICarinaWidget _consoleLabel;
	protected ICarinaWidget _timerLiveIndicatorLabel;

	protected ICarinaLovWidget _transactionTypeDropdown;

	protected ConfigurableGateFormController _truckPanelFormController;
	protected FormController                 _midPanelFormController;
	protected FormController                 _currentTransactionPanelFormController;

	protected List<TranSubTypeEnum> _subTypes = new ArrayList<TranSubTypeEnum>();

	protected String _gateId; 
	protected Long   _gateGkey;	
	protected String _stageId; 
	protected String _baseFormId; 

	protected List<ICarinaUIEventListener> _uiListeners;  
	protected GateScopeChangeHandler _scopeChangeHandler; 

	protected boolean _isTranPanelLoading; 
	protected boolean _hasTruckSearchPanel , _hasTruckDetailsPanel; 
	protected boolean _troubleBtnNeeded = true; 
	protected boolean _isTruckPanelEnabled = true;
	protected boolean _isErrorInScan;
    private boolean _isClearButtonClicked;
	protected String  _lblSuspendStage;
	protected TranSubTypeEnum _selectedTransactionType;
	protected long _scalePollingInterval;
	protected CarinaPollingTimer _truckTimer;
	protected CarinaPollingTimer _timer;

	protected int _numOfTimerDots;
	protected int _timeToNextPoll; 

	protected CarinaPollingTimer _scaleWeightTransactionTimer;
	protected CarinaPollingTimer _scaleWeightTruckTimer; 
	protected List _truckErrorMessages;
	/**
	 * Default truck polling period in milliseconds: 15000 is 15 seconds.
	 */
	protected int _truckPollingIntervalInMillis = 15000;
	/**
	 * Default scale polling period in milliseconds: 5000 is 5 seconds.
	 */
	protected int _scalePollingIntervalInMillis = 5000;

	protected boolean _disposed;

	private Long                   _gateLaneGkey;
    private Long                   _tvGkey;
    private Long                   _troubleTranGkey;
    private IGateUiProcessor       _gateUiProcessor;
    private FormController         _searchPanelFormController;
    private boolean              _transactionTypeDropdownListening;

    private boolean _overrideTvErrors;
    private boolean _overrideTranErrors;
    private CarinaButton _clearTransactionButton;
	private CarinaButton _tranHelpButton;
	private CarinaButton _infoButton;
	private ICarinaWidget _msgLabel;
	private int _minFieldWidth;
	private boolean _wasTrouble;
	protected Map<CachedGateTask, Boolean> _failedTasks = new HashMap<CachedGateTask, Boolean>();
	private int _specialKey;
	private static final MetafieldIdList VIEW_ONLY_METAFIELDS;

	static {
		// key codes of the hot keys that can be configured for the transaction form
		HOTKEYS_MAP.put(HOT_KEY_F2, KeyEvent.VK_F2);
		HOTKEYS_MAP.put(HOT_KEY_F4, KeyEvent.VK_F4);
		HOTKEYS_MAP.put(HOT_KEY_F8, KeyEvent.VK_F8);
		VIEW_ONLY_METAFIELDS = new MetafieldIdList(new MetafieldId[]{RoadBizMetafield.T_TRAN_HAZ_VAO,
				RoadBizMetafield.T_TRAN_REEFER_VAO});
	}

	/**
	 * Any status other than CANCEL, CLOSED or COMPLETE counts as in progress, including a null
	 * status.
	 */
	private static boolean isTranInProgress(TranStatusEnum inTranStatusEnum) {
		return !TranStatusEnum.CANCEL.equals(inTranStatusEnum) && !TranStatusEnum.CLOSED.equals(inTranStatusEnum)
			   && !TranStatusEnum.COMPLETE.equals(inTranStatusEnum);
	}
	/**
	 * DB and RB are the break-bulk subtypes; a null subtype throws NullPointerException.
	 */
	private static Boolean isBreakBulk(TranSubTypeEnum inTranSubType) {
		return inTranSubType.equals(TranSubTypeEnum.DB) || inTranSubType.equals(TranSubTypeEnum.RB);
	}
	/**
	 * Returns null here, so configure() builds a search panel only when a subclass returns a form
	 * id.
	 */
	public String getSearchFormId() {
		return null;
	}
	/**
	 * Only one record is loaded, in this order of precedence: a trouble transaction, then a lane's
	 * scans, then a truck visit.
	 */
	@Override
	protected void afterValuesAssigned() {
		super.afterValuesAssigned();
		if (_troubleTranGkey != null) {
			loadTroubleTransaction(_troubleTranGkey);
		} else if (_gateLaneGkey != null) {
			populateScansFromLane(_gateLaneGkey);
		} else if (_tvGkey != null) {
			loadTruckVisit(_tvGkey);
		}
	}
	/**
	 * Returns false, without calling super.initForm(), when the login scope is too shallow or the
	 * stage cannot start a truck visit.
	 */
	@Override
	public boolean initForm() {
		// Must be set before the next line, because getGateId() returns this field.
		_gateId = AttributeUtils.getAttributeAsString(getAttribute("gateId"));
		_config = RoadPresentationUtils.readGateConfiguration(FrameworkPresentationUtils.getUserContext(), getGateId());
		_stageId = AttributeUtils.getAttributeAsString(getAttribute("stageId"));

		// A missing stageId is a setup error, so this throws rather than showing a dialog.
		if (_stageId == null) {
			throw BizFailure.createProgrammingFailure("The attribute map does not "
													  + "contain 'stageId' key");
		}

		_effectiveStageId = _stageId;
		_baseFormId = getVariform().getId();

		_scopeChangeHandler = new GateScopeChangeHandler();
		
		// Set before super.initForm(), which runs at the end of this method, so the form opens in
		// create mode without its own buttons.
		setAttribute("formAction", FormAction.CREATE);
		setAttribute("displayButtons", false);   

		// The user must be logged in at least two scope levels deep. A shallower scope gets the
		// error dialog and the form is not opened.
		if (FrameworkPresentationUtils.getUserContext().getScopeCoordinate().getDepth() < 2) {
			BizViolation bv = BizViolation.create(RoadPropertyKeys.WRONG_LOGIN_SCOPE_FOR_GATE_SCREEN, null);
			MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);

			return false;
		}

		if (!canInitializeTruckVisitForStage()) {
			return false;
		}

		// Reached only after both checks pass, so a refused form never switches the user context.
		_scopeChangeHandler.switchToGateUserContext(_gateId);
		// The setting is cast to int, so any fractional part is dropped.
		_minFieldWidth = (int) RoadConfig.GATE_FORM_FIELD_WIDTH.getValue(FrameworkPresentationUtils.getUserContext());
		// Attributes that are absent leave these null. afterValuesAssigned() uses them to pick
		// what to load.
		_troubleTranGkey = AttributeUtils.getAttributeAsLong(getAttribute("truckTranGkey"), null);
		_tvGkey = AttributeUtils.getAttributeAsLong(getAttribute("tranTvdtlsGkey"), null);
		_gateLaneGkey = AttributeUtils.getAttributeAsLong(getAttribute("tranGateLaneGkey"), null);
		_handler = (IGateStageFormEventHandler) getAttribute("gateStageFormEventHandler");

		return super.initForm();
	}
	protected boolean canInitializeTruckVisitForStage() {
		return true;
	}
	public String getStageId() {
		return _stageId;
	}
	public String getGateId() {
		return _gateId;
	}
	public FormController getCurrentTransactionPanelFormController() {
		return _currentTransactionPanelFormController;
	}

	public Map<TranSubTypeEnum, FormController> getTranSubTypeEnumFormControllerMap() {
		return _tranSubTypeEnumFormControllerMap;
	}
	public List<TranSubTypeEnum> getSubTypes() {
		return _subTypes;
	}
	/**
	 * Order matters: the search panel, then the truck visit panel, then the transaction panel. The
	 * clear button is enabled only after they exist.
	 */
	@Override
	protected void configure() {
		super.configure();

		_msgLabel = createLabelWidget("gateMsgLabelTempField");

		_saveTransactionButton = PresentationViewHelper.createSaveButton();
		_saveTransactionButton.setLabelPropertyKey(RoadPropertyKeys.SAVE_TRANSACTION);
		_saveTransactionButton.setName(RoadPropertyKeys.SAVE_TRANSACTION.getKey());

		_clearTransactionButton = PresentationViewHelper.createButton(FrameworkLabelPropertyKeys.LABEL_ACTION_CLEAR,FrameworkIcons.CLOSE_NEW_LNF_16x16_NORMAL);

		_tranHelpButton = PresentationViewHelper.createHelpButton();
		boolean helpGranted = FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.HELP, GATE_DYNA_FORM_VARIFORM_ID);
		_tranHelpButton.setInoperable(!helpGranted);

		_infoButton = PresentationViewHelper.createButton(null, FrameworkIcons.INFO_NEW_LNF_16x16_NORMAL);

		boolean infoGlobalGranted = FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.INFO, GATE_DYNA_FORM_VARIFORM_ID);
		boolean infoGateGranted = FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.INFO, "GATE_INFO_FORM");

		_infoButton.setInoperable(!infoGlobalGranted || !infoGateGranted);

		_refreshButton = PresentationViewHelper.createButton(null, FrameworkIcons.REFRESH_NEW_LNF_16x16_NORMAL);

		if (getSearchFormId() != null) {
			configureSearchPanel();
		}
		if (getGateConfiguration() != null) {
			CachedGateStageBaseConfiguration tvStage = _config.getStageTruckVisitConfig(getStageId());

			if (hasTruckVisitStage()) {
				configureTruckVisitPanel(tvStage);
			}

			configureTransactionPanel();

			FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.CLEAR, GATE_DYNA_FORM_VARIFORM_ID);
			getClearTransactionButton().setEnabled(clearButtonEnabled());

			getGateUiProcessor().addInfoButtonListener();

		}

		// A hot key is wired only when the concrete class also implements IHotKeyHandler.
		if (this instanceof IHotKeyHandler) {
			String configuredHotKey = getConfiguredHotKey();

			if (configuredHotKey != null) {
				setSpecialKeyValue(configuredHotKey);
				getFormUiProcessor().configureHotKey(configuredHotKey);
			}
		}

	}
	/**
	 * Matches case-insensitively against "#f2", "#f4" and "#f8". An unknown key leaves the hot key
	 * value unchanged, which is 0 until first set.
	 */
	private void setSpecialKeyValue(final String inHotKey) {
		Iterator iterator = HOTKEYS_MAP.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String specialKey = (String) entry.getKey();
			int specialKeyValue = (Integer) entry.getValue();

			if (inHotKey.equalsIgnoreCase(specialKey)) {
				setHotKeyValue(specialKeyValue);
			}
		}
	}

	public int getHotKeyValue() {
		return _specialKey;
	}

	/**
	 * Unboxes the argument, so null throws NullPointerException.
	 */
	public void setHotKeyValue(Integer inSpecialKey) {
		this._specialKey = inSpecialKey;
	}

	/**
	 * Only the first setting is read, and it must be exactly "F2", "F4" or "F8". For example,
	 * {"F4", "F2"} gives "#f4", while "f4" or an empty array gives null and no hot key.
	 */
	protected String getConfiguredHotKey() {
		String[] settings = RoadConfig.GATE_TRANSACTION_FORM_HOT_KEY.getSettings(getUserContext());

		if (settings != null && settings.length > 0) {
			if (settings[0].equals("F2")) {
				return ConfigurableGateFormController.HOT_KEY_F2;
			}
			if (settings[0].equals("F4")) {
				return ConfigurableGateFormController.HOT_KEY_F4;
			}
			if (settings[0].equals("F8")) {
				return ConfigurableGateFormController.HOT_KEY_F8;
			}
		}
		return null;
	}

	/**
	 * Without a truck visit stage this does nothing, except on the trouble stage.
	 */
	protected void configureTruckVisitPanel(CachedGateStageBaseConfiguration inTvStage) {

		if ((inTvStage == null) && (!isTroubleStage())) {
			return;
		}
		boolean tvHasFormFields = false;

		// Only a stage with at least one UI field counts as having form fields. A null or empty
		// list does not.
		if (inTvStage != null) {
			if (inTvStage.getUIFields() != null && !inTvStage.getUIFields().isEmpty()) {
				tvHasFormFields = true;
			}
		}

		Form truckVistDetailsform = findTVForm();

		// Replaces this form's field usages with those of the truck visit form whenever that form
		// is found.
		if (truckVistDetailsform != null) {
			List<FieldUsage> truckVisitDetailsPanelFieldUsageList
					= getTruckVisitDetailsPanelFieldUsageList(truckVistDetailsform);
			getModel().setFieldUsages(truckVisitDetailsPanelFieldUsageList.toArray(new FieldUsage[truckVisitDetailsPanelFieldUsageList.size()]));
		}

		// The truck panel is this controller itself, not a separate one.
		_truckPanelFormController = this;

		// A non-trouble stage with fields gets the details panel and the custom action button.
		// Every other case gets the search panel and no trouble button. The trouble stage also
		// gets the details panel.
		if ((!isTroubleStage()) && (tvHasFormFields)) {

			_hasTruckDetailsPanel = true;
			addCustomActionButton();
		} else {
			_hasTruckSearchPanel = true;
			_troubleBtnNeeded = false;
			if (isTroubleStage()) {
				_hasTruckDetailsPanel = true;
			}
		}

		// The mid panel is a second controller on the same truck visit form.
		if (isMidPanelRequired(truckVistDetailsform)) {

			// the mid panel shows only the truck visit fields meant for it
			_midPanelFormController = new FormController() {
				@Override
				protected boolean includeField(final FieldUsage inFieldUsage) {
					boolean include = super.includeField(inFieldUsage);

					// A field must pass the default filter and also be a mid panel field.
					if (include && ConfigurableGateFormController.this.isMidPanelField(inFieldUsage.getFieldId())) {
						return true;
					}
					return false;
				}
			};

			// Same create-mode, no-button setup as this form receives in initForm().
			_midPanelFormController.setAttribute("formAction", FormAction.CREATE);
			_midPanelFormController.setAttribute("displayButtons", false);  

			_midPanelFormController.setVariform(truckVistDetailsform);
			_midPanelFormController.initForm();
			// Called after initForm(), so the mid panel starts with no values.
			_midPanelFormController.setValues(null);
		}
	}
	/**
	 * The subtype-to-form map is rebuilt on every call, but the dropdown widget is created only
	 * once.
	 */
	protected void configureTransactionTypeDropdown() {

		createTranSubTypeEnumFormMap(getStageId());
		if (_transactionTypeDropdown == null) {
			FieldUsageImp fieldUsage = new FieldUsageImp(MetafieldIdFactory.valueOf(TRANSACTION_TYPE_DROPDOWN_NAME), PresentationContextUtils.getRequestContext());
			fieldUsage.setWidgetType(GuiWidgetType.LOV);
			// Marked as a non-form widget so it is kept apart from the form's own fields.
			fieldUsage.setAttribute("nonFormWidget", true);
			_transactionTypeDropdown = (ICarinaLovWidget) this.createFormWidget(fieldUsage);
		}
	}
	protected void configureTransactionPanel() {

		// The dropdown widget must exist before the next line fills it.
		configureTransactionTypeDropdown();
		fillTransactionTypeDropdown(getStageId());

		// The trouble stage always gets the appointments table, whatever the stage configuration
		// says.
		if ((isAppointmentTabRequired()) || (isTroubleStage())) {
			VariformUiCommand gateFormAppointmentTableCommand = new VariformUiCommand("GATE_FORM_APPOINTMENT_TABLE");
			gateFormAppointmentTableCommand.setAttribute("removeTableHeader", "true"); 
			gateFormAppointmentTableCommand.setAttribute("removeTableContextMenu", "true");
			gateFormAppointmentTableCommand.setAttribute("removeTableFooter", "true");
			gateFormAppointmentTableCommand.setDestination(DestinationEnum.EMBEDDED);
			gateFormAppointmentTableCommand.setParent(this);
			// Only the appointments table receives a filter id. The groups table below is built
			// without one.
			gateFormAppointmentTableCommand.setAttribute("filterId", getAppointmentsTabFilterId());

			getGateUiProcessor().configureAppointmentsTableCommand(gateFormAppointmentTableCommand);
			getTableVariformUiCommandMap().put("GATE_FORM_APPOINTMENT_TABLE", gateFormAppointmentTableCommand);
		}

		// The trouble stage always gets the groups table as well.
		if ((isGroupsTabRequired()) || (isTroubleStage())) {
			VariformUiCommand gateFormGroupsTableCommand = new VariformUiCommand("GATE_FORM_GROUPS_TABLE");
			gateFormGroupsTableCommand.setAttribute("removeTableHeader", "true"); 
			gateFormGroupsTableCommand.setAttribute("removeTableContextMenu", "true"); 
			gateFormGroupsTableCommand.setAttribute("removeTableFooter", "true");
			gateFormGroupsTableCommand.setDestination(DestinationEnum.EMBEDDED);
			gateFormGroupsTableCommand.setParent(this);
			getGateUiProcessor().configureGroupsTableCommand(gateFormGroupsTableCommand);
			getTableVariformUiCommandMap().put("GATE_FORM_GROUPS_TABLE", gateFormGroupsTableCommand);
		}
		// The truck transaction table is added on every stage, unlike the two tables above.
		VariformUiCommand gateFormTruckTransactionTableCommand = new VariformUiCommand("TABLE_TRUCK_TRANSACTION");
		gateFormTruckTransactionTableCommand.setDestination(DestinationEnum.EMBEDDED);
		gateFormTruckTransactionTableCommand.setParent(this);

		getGateUiProcessor().configureTransactionsTableCommand(gateFormTruckTransactionTableCommand);
		_tableVariformUiCommandMap.put("TABLE_TRUCK_TRANSACTION", gateFormTruckTransactionTableCommand);

		createTruckButtonsAndLabels();

		addCustomTransactionActionButton();
		if (isConsoleSelectionAllowed()) {
			ArgoUserContext userContext = (ArgoUserContext) getUserContext();
			ValueHolder vao = RoadDelegate.getConsoles(getUserContext());

			// The console prompt is shown only when no console is chosen yet, the console window
			// has not already been shown, and consoles exist.
			if ((userContext.getConsoleGkey() == null) && (!userContext.isConsoleWindowShown()) && (vao != null)) {
				Serializable[] gateId = {_gateId};
				FrameworkPresentationUtils.getCarinaUIEventManager().addListener(createConsoleSelectionListener());
				GateConsoleProvider.getConsole(null, null, _gateId);
			}
		}

		// The truck polling timer is prepared but starts switched off, with its indicator hidden.
		if (isPollForNextTruckAllowed()) {
			preparePollingTimerForTruck();
			switchPollingTimerForTruck(false);
			switchPollingTimerIndicator(false);
		}
	}

}
