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
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.presentation.ui.event.listener.ConsoleSelectionUIEventListener;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.xmlconfiguration.CachedDynaFormField;
import com.talbero.road.presentation.util.GateFormUtil;
import com.talbero.road.web.RoadGuiMetafield;
import java.util.Arrays;
import java.util.LinkedList;
import org.jetbrains.annotations.NotNull;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.model.Truck;
import org.apache.commons.lang.exception.ExceptionUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import org.jetbrains.annotations.Nullable;
import com.talbero.inventory.InventoryField;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.util.GateFormTruckPopulator;
import org.apache.commons.lang.StringUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.model.TruckTransaction;
import java.util.HashSet;
import java.util.Set;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.road.presentation.RoadLovFactory;
import java.util.Collection;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.road.presentation.ui.message.GateButtonTypes;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.presentation.ui.IValueHolderCollectorWidget;
import com.talbero.framework.presentation.ui.IWrappingWidget;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.presentation.IDisposable;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.orders.presentation.EqOrderLovKey;
import com.talbero.road.business.security.GateRejectTaskPrivilegeLoader;
import java.util.LinkedHashMap;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.diagnostic.DiagnosticUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.presentation.IConfigurableGateBundleFormController;

public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts,
                                                                              IConfigurableGateFormController {

	/**
	 * Translated label, computed once when the class loads. It is used as the value of the
	 * "select" entry in the transaction type dropdown, and as the value written to the dropdown
	 * whenever no sub type is chosen.
	 */
	public static final String EMPTY_PANEL_KEY                = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_EMPTY);

	/**
	 * Variform id passed to the security checks for the help, info and clear actions in configure
	 * and clearButtonEnabled.
	 */
	public static final String GATE_DYNA_FORM_VARIFORM_ID     = "GATE_DYNA_FORM";
	/**
	 * Metafield name of the transaction type LOV. The LOV is built by hand as a non-form widget
	 * rather than taken from a variform.
	 */
	public static final String TRANSACTION_TYPE_DROPDOWN_NAME = "transactionTypeDropdown";
	public static final String CARD_GATE_VIEW                 = "gateView";
	public static final String CARD_MESSAGE_VIEW              = "messageView";

	public static final String CARGO_DIALOG_VARIFORM_ID       = "ROD102";

	/**
	 * Same text that setTimeLiveIndicatorToManual writes into the live indicator label.
	 */
	public static final String STOP_POLLING_INDICATOR         = "MANUAL";
	public static final String TIMER_DOT                      = "*";
	/**
	 * Attribute key. The same literal is used in initializePanelFromTVAndTT to hand a transaction
	 * panel its operator and equipment type map.
	 */
	public static final String TRUCK_TRAN_FIELD_VALUE         = "TRUCK_TRAN_FIELD_VALUE";
    private static final Logger LOGGER = Logger.getLogger( ConfigurableGateFormController.class );

	/**
	 * Slot i holds the sub type whose dropdown label starts with "i. ". Slot 0 stays null for the
	 * select entry. fillTransactionTypeDropdown sizes the array as stage types plus one and skips
	 * UK, so trailing slots can stay null.
	 */
	public TranSubTypeEnum[] _transactionTypeDropdownIndex;
	/**
	 * Variform per sub type, filled by createTranSubTypeEnumFormMap. A type whose stage form
	 * cannot be found maps to the generic FORM_DOESNT_REQUIRE form instead.
	 */
	public Map<TranSubTypeEnum, Form> _tranSubTypeEnumFormMap = new HashMap<TranSubTypeEnum, Form>();
	/**
	 * Cache of transaction panel controllers, filled the first time getTranSubTypeFormController
	 * is asked for a type that has a form.
	 */
	public Map<TranSubTypeEnum, FormController> _tranSubTypeEnumFormControllerMap = new HashMap<TranSubTypeEnum, FormController>();
	/**
	 * Embedded table commands keyed by variform id. disposeChildTableCommands disposes each one
	 * and then sets the map to null, so it must not be used after disposeView.
	 */
	public Map<String, VariformUiCommand> _tableVariformUiCommandMap = new HashMap<String, VariformUiCommand>();
	/**
	 * Maps the hot key tokens "#f2", "#f4" and "#f8" to AWT key codes. setSpecialKeyValue matches
	 * against these keys ignoring case.
	 */
	public static final Map<String, Integer> HOTKEYS_MAP = new HashMap<String, Integer>();
	public static final String HOT_KEY_F2 = "#f2";
	public static final String HOT_KEY_F4 = "#f4";
	public static final String HOT_KEY_F8 = "#f8";
	/**
	 * Cached gate configuration. initForm reads it, getGateConfiguration reloads it when null, and
	 * resetGateId replaces it when a truck visit belongs to another gate.
	 */
	public CachedGateConfiguration _config;
	/**
	 * Taken from the "gateStageFormEventHandler" attribute in initForm; dispatchNotification calls
	 * its handle method when it is set.
	 */
	protected IGateStageFormEventHandler _handler;

	/**
	 * Stage used when saving. It starts equal to _stageId; in the trouble stage
	 * loadTruckVisitAndTransaction replaces it with the first stage in trouble or with the visit's
	 * next stage, and getFieldChanges sends it as the transaction stage.
	 */
	protected String                               _effectiveStageId;
	protected CarinaButton _confirmArrivalButton;
	protected CarinaButton _saveTransactionButton;

	/**
	 * Primary key of the loaded truck visit; null until one is read, created from scans or saved.
	 * Most server calls and button checks are keyed by it.
	 */
	protected Long                                 _tvdtlsGkey;
	/**
	 * Key of the transaction being edited. After a failed submit it keeps the key the server
	 * created, so the retry updates the same transaction rather than creating another.
	 */
	protected Long                                 _tranGkey;
	/**
	 * Transaction number kept alongside _tranGkey for the same retry purpose; both are nulled
	 * after a successful save.
	 */
	protected Long                                 _tranNbr;

	/**
	 * Truck polling interval. isPollForNextTruckAllowed copies the stage's configured value into
	 * it, and the live indicator divides it by 1000 to show whole seconds.
	 */
	protected long _truckPollingInterval;

	/**
	 * Bundle damages entered on the form, keyed by bundle number.
	 * TranSubTypeFormController.getFieldChanges fills it; clearTransactionFields empties it.
	 */
	protected Map<String, ValueHolder[]> _bundleDamagesValueHolder       = null;
	/**
	 * Bundle damages that came from an inspection, keyed by bundle number and filled through
	 * setBundleDamagesValueHolderFromInsp. getBundleDamagesValueHolder merges them in only for
	 * bundles with no form damages.
	 */
	protected Map<String, ValueHolder[]> _inspBundleDamagesValueHolder;
	/**
	 * Populator per transaction panel controller. disposeTransactionPopulators disposes every
	 * populator and every key controller and then clears the map.
	 */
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

	/**
	 * Set to this controller in configureTruckVisitPanel, so the truck panel fields are this
	 * form's own widgets.
	 */
	protected ConfigurableGateFormController _truckPanelFormController;
	/**
	 * Panel of truck visit form fields that isMidPanelField accepts; null when the truck visit
	 * form has none.
	 */
	protected FormController                 _midPanelFormController;
	/**
	 * Panel of the selected sub type; null while the dropdown shows the empty entry. Saving
	 * returns early without it.
	 */
	protected FormController                 _currentTransactionPanelFormController;

	protected List<TranSubTypeEnum> _subTypes = new ArrayList<TranSubTypeEnum>();

	protected String _gateId; 
	protected Long   _gateGkey;	
	protected String _stageId; 
	protected String _baseFormId; 

	/**
	 * Listeners registered with the global UI event manager. disposeListeners unregisters and
	 * disposes them.
	 */
	protected List<ICarinaUIEventListener> _uiListeners;  
	protected GateScopeChangeHandler _scopeChangeHandler; 

	/**
	 * True while loadTruckVisitAndTransaction initializes the panels for a specific transaction
	 * key, false otherwise.
	 */
	protected boolean _isTranPanelLoading; 
	/**
	 * Set by configureTruckVisitPanel. The details flag enables the truck details editing, saving
	 * and appointment query paths.
	 */
	protected boolean _hasTruckSearchPanel , _hasTruckDetailsPanel; 
	protected boolean _troubleBtnNeeded = true; 
	protected boolean _isTruckPanelEnabled = true;
	/**
	 * Set when a lane scan is invalid or the scan request returns severe messages, and cleared on
	 * a good scan. It lets createSkeletalTVAndTranFromScan and initializePanelFromTruckVisit poll
	 * again.
	 */
	protected boolean _isErrorInScan;
    /**
     * Set by a click on the clear button and read and reset by that button's blur listener.
     */
    private boolean _isClearButtonClicked;
	/**
	 * Suspend label, translated on first need and then reused for the cancel truck button.
	 */
	protected String  _lblSuspendStage;
	protected TranSubTypeEnum _selectedTransactionType;
	protected long _scalePollingInterval;
	protected CarinaPollingTimer _truckTimer;
	protected CarinaPollingTimer _timer;

	/**
	 * Count of "*" characters that constructTimerDots produces; resetTimeLiveIndicator sets it
	 * back to 0.
	 */
	protected int _numOfTimerDots;
	/**
	 * Seconds left until the next truck poll, as shown by the live indicator label.
	 */
	protected int _timeToNextPoll; 

	protected CarinaPollingTimer _scaleWeightTransactionTimer;
	protected CarinaPollingTimer _scaleWeightTruckTimer; 
	protected List _truckErrorMessages;
	/**
	 * Default truck polling interval in milliseconds, used when the stage configures none or zero.
	 */
	protected int _truckPollingIntervalInMillis = 15000;
	/**
	 * Scale polling interval in milliseconds. It defaults to 5000 and is overwritten with the
	 * configured seconds times 1000 when a scale timer is prepared.
	 */
	protected int _scalePollingIntervalInMillis = 5000;

	/**
	 * populateScansFromLane returns at once while this is true.
	 */
	protected boolean _disposed;

	/**
	 * The three keys below are read from form attributes in initForm, and afterValuesAssigned uses
	 * the first non-null one to decide what to load.
	 */
	private Long                   _gateLaneGkey;
    private Long                   _tvGkey;
    private Long                   _troubleTranGkey;
    private IGateUiProcessor       _gateUiProcessor;
    private FormController         _searchPanelFormController;
    /**
     * While false, the dropdown's value listener ignores changes; fillTransactionTypeDropdown
     * turns it off while it replaces the LOV key.
     */
    private boolean              _transactionTypeDropdownListening;

    private boolean _overrideTvErrors;
    /**
     * Sent as IGNORE_OVERRIDABLE_ERRORS on submit. The override button of the error dialog sets
     * it; a cancel or a new sub type selection clears it.
     */
    private boolean _overrideTranErrors;
    private CarinaButton _clearTransactionButton;
	private CarinaButton _tranHelpButton;
	private CarinaButton _infoButton;
	private ICarinaWidget _msgLabel;
	/**
	 * Minimum field width read from the GATE_FORM_FIELD_WIDTH setting in initForm.
	 */
	private int _minFieldWidth;
	/**
	 * True when the last readTruckVisit ran at a trouble stage. populatePanel then skips onChange
	 * events for chassis fields and, for a transaction in TROUBLE, for the container number.
	 */
	private boolean _wasTrouble;
	/**
	 * Gate tasks that failed on the last submit. It is sent back with the next submit, replaced
	 * from the server's response on error, and cleared when a new sub type is selected or the
	 * transaction is cleared.
	 */
	protected Map<CachedGateTask, Boolean> _failedTasks = new HashMap<CachedGateTask, Boolean>();
	/**
	 * AWT key code of the configured hot key, e.g. KeyEvent.VK_F4 for the "#f4" token.
	 */
	private int _specialKey;
	/**
	 * Hazard and reefer detail widgets. disableWidget leaves them enabled when their field is
	 * configured view only.
	 */
	private static final MetafieldIdList VIEW_ONLY_METAFIELDS;

	static {
		// key codes of the hot keys that can be configured for the transaction form
		HOTKEYS_MAP.put(HOT_KEY_F2, KeyEvent.VK_F2);
		HOTKEYS_MAP.put(HOT_KEY_F4, KeyEvent.VK_F4);
		HOTKEYS_MAP.put(HOT_KEY_F8, KeyEvent.VK_F8);
		// Built here rather than inline because the field is a static final assigned once in this
		// initializer.
		VIEW_ONLY_METAFIELDS = new MetafieldIdList(new MetafieldId[]{RoadBizMetafield.T_TRAN_HAZ_VAO,
				RoadBizMetafield.T_TRAN_REEFER_VAO});
	}

	/**
	 * Any status other than CANCEL, CLOSED or COMPLETE counts as in progress; a null status also
	 * counts as in progress, since each equals check returns false for null.
	 */
	private static boolean isTranInProgress(TranStatusEnum inTranStatusEnum) {
		return !TranStatusEnum.CANCEL.equals(inTranStatusEnum) && !TranStatusEnum.CLOSED.equals(inTranStatusEnum)
			   && !TranStatusEnum.COMPLETE.equals(inTranStatusEnum);
	}
	/**
	 * True only for the DB and RB sub types; inTranSubType must not be null, since equals is
	 * called on it.
	 */
	private static Boolean isBreakBulk(TranSubTypeEnum inTranSubType) {
		return inTranSubType.equals(TranSubTypeEnum.DB) || inTranSubType.equals(TranSubTypeEnum.RB);
	}
	/**
	 * Returns null here, so configure skips configureSearchPanel unless a subclass returns a
	 * variform id.
	 */
	public String getSearchFormId() {
		return null;
	}
	/**
	 * Runs after the form values are set. Only one source is loaded, in this order: trouble
	 * transaction key, then lane scans, then truck visit key.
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
	@Override
	public boolean initForm() {
		// The gate id must be read before the configuration, which is looked up by it.
		_gateId = AttributeUtils.getAttributeAsString(getAttribute("gateId"));
		_config = RoadPresentationUtils.readGateConfiguration(FrameworkPresentationUtils.getUserContext(), getGateId());
		_stageId = AttributeUtils.getAttributeAsString(getAttribute("stageId"));

		// stageId is required. A missing one is treated as a programming error and thrown rather
		// than shown to the user.
		if (_stageId == null) {
			throw BizFailure.createProgrammingFailure("The attribute map does not "
													  + "contain 'stageId' key");
		}

		_effectiveStageId = _stageId;
		// Remembers the base variform id of this truck panel form.
		_baseFormId = getVariform().getId();

		_scopeChangeHandler = new GateScopeChangeHandler();
		
		// Every panel built here uses CREATE mode with the framework's own buttons hidden; the
		// gate screen supplies its own buttons.
		setAttribute("formAction", FormAction.CREATE);
		setAttribute("displayButtons", false);   

		// The gate screen needs a login scope at least two levels deep. A shallower scope shows a
		// validation dialog and stops initialization by returning false.
		if (FrameworkPresentationUtils.getUserContext().getScopeCoordinate().getDepth() < 2) {
			BizViolation bv = BizViolation.create(RoadPropertyKeys.WRONG_LOGIN_SCOPE_FOR_GATE_SCREEN, null);
			MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);

			return false;
		}

		// Hook that a subclass can use to refuse the stage; returning false ends initForm before
		// the user context is switched.
		if (!canInitializeTruckVisitForStage()) {
			return false;
		}

		// Later configuration reads run in the gate's user context, so this switch happens before
		// the remaining attributes and settings are read.
		_scopeChangeHandler.switchToGateUserContext(_gateId);
		_minFieldWidth = (int) RoadConfig.GATE_FORM_FIELD_WIDTH.getValue(FrameworkPresentationUtils.getUserContext());
		// Each key defaults to null when its attribute is absent; afterValuesAssigned checks them
		// in priority order.
		_troubleTranGkey = AttributeUtils.getAttributeAsLong(getAttribute("truckTranGkey"), null);
		_tvGkey = AttributeUtils.getAttributeAsLong(getAttribute("tranTvdtlsGkey"), null);
		_gateLaneGkey = AttributeUtils.getAttributeAsLong(getAttribute("tranGateLaneGkey"), null);
		_handler = (IGateStageFormEventHandler) getAttribute("gateStageFormEventHandler");

		// The base class initialization runs last, after all gate state above is in place.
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
	 * Builds the shared buttons, then the optional search panel, the truck visit panel and the
	 * transaction panel, and finally wires the configured hot key. Everything that reads the stage
	 * configuration is skipped when no gate configuration is available.
	 */
	@Override
	protected void configure() {
		super.configure();

		// View-only text label, later used by setTransactionTypeLovSelection to clear messages.
		_msgLabel = createLabelWidget("gateMsgLabelTempField");

		_saveTransactionButton = PresentationViewHelper.createSaveButton();
		_saveTransactionButton.setLabelPropertyKey(RoadPropertyKeys.SAVE_TRANSACTION);
		_saveTransactionButton.setName(RoadPropertyKeys.SAVE_TRANSACTION.getKey());

		_clearTransactionButton = PresentationViewHelper.createButton(FrameworkLabelPropertyKeys.LABEL_ACTION_CLEAR,FrameworkIcons.CLOSE_NEW_LNF_16x16_NORMAL);
		// Installs the click and blur listeners that move focus after the clear button loses it.
		addCancelButtonListener(_clearTransactionButton);

		_tranHelpButton = PresentationViewHelper.createHelpButton();
		// Help stays inoperable unless the user has the HELP grant on the gate form.
		boolean helpGranted = FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.HELP, GATE_DYNA_FORM_VARIFORM_ID);
		_tranHelpButton.setInoperable(!helpGranted);

		_infoButton = PresentationViewHelper.createButton(null, FrameworkIcons.INFO_NEW_LNF_16x16_NORMAL);

		boolean infoGlobalGranted = FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.INFO, GATE_DYNA_FORM_VARIFORM_ID);
		boolean infoGateGranted = FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.INFO, "GATE_INFO_FORM");

		// Info is operable only when both the general gate form INFO grant and the GATE_INFO_FORM
		// grant are present.
		_infoButton.setInoperable(!infoGlobalGranted || !infoGateGranted);

		_refreshButton = PresentationViewHelper.createButton(null, FrameworkIcons.REFRESH_NEW_LNF_16x16_NORMAL);

		if (getSearchFormId() != null) {
			configureSearchPanel();
		}
		if (getGateConfiguration() != null) {
			// Truck visit part of this stage's configuration; configureTruckVisitPanel returns
			// early when it is null outside the trouble stage.
			CachedGateStageBaseConfiguration tvStage = _config.getStageTruckVisitConfig(getStageId());

			// hasTruckVisitStage returns false in this class, so the truck visit panel is
			// configured only when a subclass returns true.
			if (hasTruckVisitStage()) {
				configureTruckVisitPanel(tvStage);
			}

			configureTransactionPanel();

			FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.CLEAR, GATE_DYNA_FORM_VARIFORM_ID);
			// Enabled only when the user holds the CLEAR grant on the gate dyna form.
			getClearTransactionButton().setEnabled(clearButtonEnabled());

			getGateUiProcessor().addInfoButtonListener();

		}

		// Hot keys apply only when the concrete controller also implements IHotKeyHandler.
		if (this instanceof IHotKeyHandler) {
			String configuredHotKey = getConfiguredHotKey();

			if (configuredHotKey != null) {
				// The key code is stored before the framework registers the key, so getHotKeyValue
				// is ready when the key is pressed.
				setSpecialKeyValue(configuredHotKey);
				getFormUiProcessor().configureHotKey(configuredHotKey);
			}
		}

	}
	/**
	 * Scans HOTKEYS_MAP for the token, ignoring case; e.g. "#F4" matches "#f4" and stores
	 * KeyEvent.VK_F4. An unknown token leaves the stored value unchanged.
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

	public void setHotKeyValue(Integer inSpecialKey) {
		this._specialKey = inSpecialKey;
	}

	/**
	 * Only the first setting is read, and it must be exactly "F2", "F4" or "F8"; any other value,
	 * or no setting, yields null and no hot key.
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
	 * Chooses the truck panel layout. A non-trouble stage whose truck visit configuration has UI
	 * fields gets a details panel and the custom action button. Any other case gets a search panel
	 * and no trouble button; the trouble stage gets a details panel as well.
	 */
	protected void configureTruckVisitPanel(CachedGateStageBaseConfiguration inTvStage) {

		// Outside the trouble stage, a stage without a truck visit configuration has no truck
		// panel to set up.
		if ((inTvStage == null) && (!isTroubleStage())) {
			return;
		}
		boolean tvHasFormFields = false;

		if (inTvStage != null) {
			if (inTvStage.getUIFields() != null && !inTvStage.getUIFields().isEmpty()) {
				tvHasFormFields = true;
			}
		}

		// Truck visit form fetched from the server for this gate and stage; it may be null.
		Form truckVistDetailsform = findTVForm();

		if (truckVistDetailsform != null) {
			List<FieldUsage> truckVisitDetailsPanelFieldUsageList
					= getTruckVisitDetailsPanelFieldUsageList(truckVistDetailsform);
			// The model's field usages exclude mid panel fields and the custom action field, so
			// those do not appear as ordinary truck panel widgets.
			getModel().setFieldUsages(truckVisitDetailsPanelFieldUsageList.toArray(new FieldUsage[truckVisitDetailsPanelFieldUsageList.size()]));
		}

		_truckPanelFormController = this;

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

		// A mid panel is built only when the truck visit form has at least one field that
		// isMidPanelField accepts.
		if (isMidPanelRequired(truckVistDetailsform)) {

			// the mid panel shows only the truck visit fields meant for it
			_midPanelFormController = new FormController() {
				@Override
				protected boolean includeField(final FieldUsage inFieldUsage) {
					boolean include = super.includeField(inFieldUsage);

					// Both tests must pass: the base filter and the mid panel field test.
					if (include && ConfigurableGateFormController.this.isMidPanelField(inFieldUsage.getFieldId())) {
						return true;
					}
					return false;
				}
			};

			// Same setup order as the transaction panels: attributes first, then the variform,
			// then initForm, then setValues(null) so the panel starts empty.
			_midPanelFormController.setAttribute("formAction", FormAction.CREATE);
			_midPanelFormController.setAttribute("displayButtons", false);  

			_midPanelFormController.setVariform(truckVistDetailsform);
			_midPanelFormController.initForm();
			_midPanelFormController.setValues(null);
		}
	}
	/**
	 * Rebuilds the sub type to form map for the stage. The dropdown widget itself is created only
	 * once, as a standalone LOV that is not part of any variform.
	 */
	protected void configureTransactionTypeDropdown() {

		createTranSubTypeEnumFormMap(getStageId());
		if (_transactionTypeDropdown == null) {
			// The field usage is created by hand, so the dropdown needs no metafield definition in
			// the form.
			FieldUsageImp fieldUsage = new FieldUsageImp(MetafieldIdFactory.valueOf(TRANSACTION_TYPE_DROPDOWN_NAME), PresentationContextUtils.getRequestContext());
			fieldUsage.setWidgetType(GuiWidgetType.LOV);
			fieldUsage.setAttribute("nonFormWidget", true);
			_transactionTypeDropdown = (ICarinaLovWidget) this.createFormWidget(fieldUsage);
		}
	}
	/**
	 * Sets up the dropdown and its entries, the embedded appointment, group and transaction
	 * tables, the truck buttons, the custom transaction action button, console selection and the
	 * truck polling timers.
	 */
	protected void configureTransactionPanel() {

		configureTransactionTypeDropdown();
		fillTransactionTypeDropdown(getStageId());

		// The trouble stage always gets the appointment table, whatever its configuration says.
		if ((isAppointmentTabRequired()) || (isTroubleStage())) {
			VariformUiCommand gateFormAppointmentTableCommand = new VariformUiCommand("GATE_FORM_APPOINTMENT_TABLE");
			// The embedded table is shown without header, context menu or footer, and it is
			// filtered by the stage's appointment filter.
			gateFormAppointmentTableCommand.setAttribute("removeTableHeader", "true"); 
			gateFormAppointmentTableCommand.setAttribute("removeTableContextMenu", "true");
			gateFormAppointmentTableCommand.setAttribute("removeTableFooter", "true");
			gateFormAppointmentTableCommand.setDestination(DestinationEnum.EMBEDDED);
			gateFormAppointmentTableCommand.setParent(this);
			gateFormAppointmentTableCommand.setAttribute("filterId", getAppointmentsTabFilterId());

			getGateUiProcessor().configureAppointmentsTableCommand(gateFormAppointmentTableCommand);
			getTableVariformUiCommandMap().put("GATE_FORM_APPOINTMENT_TABLE", gateFormAppointmentTableCommand);
		}

		// Groups table, built the same way and likewise always present at the trouble stage.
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
		// The truck transaction list table is present at every stage;
		// populateTransactionsListTable later replaces its base query.
		VariformUiCommand gateFormTruckTransactionTableCommand = new VariformUiCommand("TABLE_TRUCK_TRANSACTION");
		gateFormTruckTransactionTableCommand.setDestination(DestinationEnum.EMBEDDED);
		gateFormTruckTransactionTableCommand.setParent(this);

		getGateUiProcessor().configureTransactionsTableCommand(gateFormTruckTransactionTableCommand);
		_tableVariformUiCommandMap.put("TABLE_TRUCK_TRANSACTION", gateFormTruckTransactionTableCommand);

		// Empty here; a subclass builds the truck buttons and labels that later code fetches
		// through the getters.
		createTruckButtonsAndLabels();

		addCustomTransactionActionButton();
		if (isConsoleSelectionAllowed()) {
			ArgoUserContext userContext = (ArgoUserContext) getUserContext();
			ValueHolder vao = RoadDelegate.getConsoles(getUserContext());

			// The console chooser opens only when the user has no console yet, the console window
			// has not been shown and consoles exist. The listener is registered first so the
			// choice is handled.
			if ((userContext.getConsoleGkey() == null) && (!userContext.isConsoleWindowShown()) && (vao != null)) {
				Serializable[] gateId = {_gateId};
				FrameworkPresentationUtils.getCarinaUIEventManager().addListener(createConsoleSelectionListener());
				GateConsoleProvider.getConsole(null, null, _gateId);
			}
		}

		// Timers are created here but left stopped; switchPollingTimerForTruck and
		// switchPollingTimerIndicator start them later.
		if (isPollForNextTruckAllowed()) {
			preparePollingTimerForTruck();
			switchPollingTimerForTruck(false);
			switchPollingTimerIndicator(false);
		}
	}

	/**
	 * Stops truck and scale polling before loading, then reads the truck visit by the transaction
	 * key alone. A null key does nothing.
	 */
	public void loadTroubleTransaction(Long inTranGkey) {
		if (inTranGkey == null) {
			return;
		}
		switchPollingTimerForTruck(false);
		switchPollingTimerForTruckScaleWeight(false);
		readTruckVisit(null, null, null, inTranGkey, null, null, null);
	}

	/**
	 * Returns false here, which keeps configure from calling configureTruckVisitPanel unless a
	 * subclass overrides it.
	 */
	protected boolean hasTruckVisitStage() {
		return false;
	}

	/**
	 * The truck panel custom action button is shown only when the stage's truck visit UI fields
	 * include TVDTLS_CUSTOM_ACTION. The field's display mode then picks the state: EDITABLE
	 * enables it, VIEW_ONLY disables it, HIDDEN hides it, and any other mode leaves it as created.
	 */
	private void addCustomActionButton() {
		_customActionButton = PresentationViewHelper.createButton(RoadPropertyKeys.CUSTOM_ACTION, FrameworkIcons.OK_NEW_LNF_16x16_NORMAL);

		//adding custom action button to the truck panel
		CachedGateStageBaseConfiguration stageTvConfig = getGateConfiguration().getStageTruckVisitConfig(_stageId);
		if (stageTvConfig != null) {
			boolean isShowCustomButtonIncluded = false;
			String displayMode = null;

			// The loop stops at the first matching field, so a duplicated field uses the first
			// entry's display mode.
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


	/**
	 * Same rules as addCustomActionButton, but read from the configuration of the selected sub
	 * type. The button is created once and reused; with no selection, or no configuration for the
	 * selection, it is hidden.
	 */
	private void addCustomTransactionActionButton() {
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
		// Skips mid panel fields and the custom action field, which the mid panel and the custom
		// action button take over.
		List<FieldUsage> fieldUsageList = new ArrayList<FieldUsage>();
		// A null form, or one without CREATE items, gives an empty list.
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
	/**
	 * Runs the "execute" method of the SuspendTruckVisitGroovyImpl script with the truck visit key
	 * and the action command. A missing script is only logged, and a BizViolation from the script
	 * is shown as a custom code error dialog.
	 */
	protected void callSuspendButtonCustomCode(String inActionCommand) {
		try {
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
		// When a console is chosen: the console label is updated, the stop polling button is
		// enabled once the user context has a console, and focus moves to the truck panel.
		ICarinaUIEventListener listener = new ConsoleSelectionUIEventListener() {
			@Override
			public void onEvent() {
				GateFormUtil.setConsoleId(_consoleLabel);
				if (getStopPollingTimerButton() != null && ((ArgoUserContext) FrameworkPresentationUtils.getUserContext()).getConsoleGkey() != null) {
					getStopPollingTimerButton().setEnabled(true);
				}
				focusOnFirstFieldInTruckPanel();
			}
		};
		// Kept so that disposeListeners can unregister the listener from the global event manager.
		if (_uiListeners == null) {
			_uiListeners = new ArrayList<ICarinaUIEventListener>();
		}
		_uiListeners.add(listener);
		return listener;
	}

	//Returns boolean indicating if mid panel format elements are to be included
	@NotNull
	private boolean isMidPanelRequired(Form inForm) {
		// A null form or an empty CREATE content means no mid panel.
		if (inForm == null || inForm.getFormContent(FormAction.CREATE).getItems() == null) return false;
		for (Iterator i = inForm.getFormContent(FormAction.CREATE).getItems().iterator(); i.hasNext(); ) {
			FormFieldItem ffi = (FormFieldItem) i.next();
			if (isMidPanelField(ffi.getFieldId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The server returns the stage's truck visit form inside the STAGE_TRANSACTIONS field of a
	 * GateStageTruckVisitType value object. Any severe message, or a missing value object, yields
	 * null.
	 */
	private Form findTVForm() {
		DynaForm form = null;
		BizResponse response = RoadDelegate.getGateStageTVType(getUserContext(), _gateId, _stageId);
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
	 * A field belongs to the mid panel when its id starts with "tTran" or is the exchange lane;
	 * inFieldId must not be null.
	 */
	protected boolean isMidPanelField(String inFieldId) {
		return inFieldId.startsWith("tTran") || inFieldId.equals(RoadField.TVDTLS_EXCHANGE_LANE.getFieldId());
	}

	/**
	 * The trouble stage is recognised by its stage id equalling the TROUBLE status key.
	 */
	protected boolean isTroubleStage() {
		return TranStatusEnum.TROUBLE.getKey().equals(getStageId());
	}

	/**
	 * Always stops the transaction scale timer first. It restarts it only when the selected sub
	 * type polls the scale and its panel has the scale weight field.
	 */
	protected void startPollingTimerForTransactionScaleWeightIfConfigured() {
		switchPollingTimerForTransactionScaleWeight(false);
		// Must run before the prepare call, because it is what copies the configured interval into
		// _scalePollingInterval.
		if (isPollForTransactionScaleWeightConfigured()) {
			// The timer is created once, so its interval is fixed at creation; later interval
			// changes do not reach an existing timer.
			if (_scaleWeightTransactionTimer == null) {
				preparePollingTimerForTransactionScaleWeight();
			}
			switchPollingTimerForTransactionScaleWeight(true);
		}
	}

	/**
	 * Fills the screen from an appointment. A USED appointment is returned untouched. An
	 * appointment that already has a transaction loads it through readTruckVisit. Otherwise the
	 * appointment's sub type is selected and its populator fills the panel. Truck and mid panel
	 * widgets are filled only where empty.
	 */
	public ValueObject populateAppointmentDetails(Long inApptNbr) {
		ValueObject apptVao = getAppointmentVao(inApptNbr);
		if (apptVao == null) {
			return null;
		}

		if (AppointmentStateEnum.USED.equals(apptVao.getFieldValue(RoadApptsField.GAPPT_STATE))) {
			return apptVao;
		}

		// The 0 default makes a missing key and a zero key mean the same thing: no linked
		// transaction.
		Long tranGkey = apptVao.getFieldLongValue(RoadField.TRAN_GKEY, 0L);
		if (tranGkey != null && tranGkey != 0L) {
			readTruckVisit(null, null, null, tranGkey, null, null, null);
		} else {
			TruckerFriendlyTranSubTypeEnum trkTranType = (TruckerFriendlyTranSubTypeEnum) apptVao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
			TranSubTypeEnum tranType = trkTranType.getInternalTranSubTypeEnum();

			GateFormTransactionPopulator tranPopulator = getTransactionPopulator(tranType);
			// BizFailure when the appointment's sub type has no populator at this stage.
			if (tranPopulator == null) {
				throw BizFailure.create(RoadPropertyKeys.GATE__APPT_TRAN_TYPE_NOT_HANDLED_AT_STAGE, null, tranType.getKey(), inApptNbr);
			}

			if (!getGateConfiguration().canTransactionStartAtStage(tranType.getKey(), getStageId())) {
				// A sub type that cannot start at this stage is rejected only for a CREATED
				// appointment; any other state continues.
				if (AppointmentStateEnum.CREATED.equals(apptVao.getFieldValue(RoadApptsField.GAPPT_STATE))) {
					throw BizFailure.create(RoadPropertyKeys.GATE__APPT_DOES_NOT_HAVE_ACTIVE_TRANSACTION, null, inApptNbr);
				}
			}

			setTransactionTypeLovSelection(tranType);

			tranPopulator.populateFieldsFromApptResponse(apptVao);

			// setWidgetValueIfUnset keeps anything the clerk has already typed into the truck
			// panel.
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
		// Appointment number and reference number go to the mid panel, also only where still
		// empty.
		if (_midPanelFormController != null) {
			setWidgetValueIfUnset(_midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_APPT_NUMBER),
					apptVao.getFieldValue(RoadApptsField.GAPPT_NBR));
			setWidgetValueIfUnset(_midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_APPT_REF_NUMBER),
					apptVao.getFieldValue(RoadApptsField.GAPPT_REFERENCE_NBR));
		}
		return apptVao;
	}

	/**
	 * Empties the mid panel and resets the dropdown to its empty entry before a group based
	 * selection fills the panel again.
	 */
	public void clearTransactionPanelBeforeSelectionByGroup() {
		clearPanel(getMidPanelFormController());
		setTransactionTypeLovSelection(null);
	}

	public void startNewTruckIfNoOpenDialogs() {
		// A new truck starts only when the UI processor reports no open dialogs.
		if (getGateUiProcessor().noOpenDialogsPresent()) {
			startNewTruck();
		}
	}

	/**
	 * Finds the appointment by number through rodFindApptDetails; a null number returns null
	 * without a server call.
	 */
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
	 * Checkboxes that are TRUE are set to FALSE without notifying listeners; every other widget is
	 * set to null with notification. A null controller is ignored.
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
	}

	protected void addCancelButtonListener(CarinaButton inClearButton) {
		// The click only raises a flag; the blur listener below uses it to tell whether the button
		// lost focus because it was pressed.
		inClearButton.addListener(new AbstractCarinaEventListener("onClick") {

			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				_isClearButtonClicked = true;
			}
		});
		inClearButton.addListener(new AbstractCarinaEventListener("onBlur") {

			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				// When focus leaves without a click and saving is disabled, focus moves to the
				// proceed-to-trouble button if enabled, else to the finish button if enabled.
				if (!_isClearButtonClicked) {
					if (getSaveTransactionButton() != null && !getSaveTransactionButton().isEnabled()) {
						if (getProceedToTroubleButton() != null && getProceedToTroubleButton().isEnabled()) {
							getProceedToTroubleButton().requestFocus();
						} else if (getFinishTruckButton() != null && getFinishTruckButton().isEnabled()) {
							getFinishTruckButton().requestFocus();
						}
					}
				}
				// Reset on every blur, so each click affects only the blur that follows it.
				_isClearButtonClicked = false;
			}
		});
	}

	/**
	 * These stage queries call the gate configuration directly, so they require it to be loaded;
	 * getGateConfiguration reloads it if the cached one is null.
	 */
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
		// Requires the current stage id to exist in the gate configuration.
		return getGateConfiguration().getStage(getStageId()).isPollNextTruckEnabled();
	}

	public Long getTranGkey() {
		return _tranGkey;
	}

	public ICarinaWidget getMsgLabel() {
		return _msgLabel;
	}

	/**
	 * Returns a copy of the current panel's widgets without the custom action widget, or null when
	 * no sub type panel is current.
	 */
	public ICarinaWidget[] getCurrentTransactionPanelWidgets() {
		if (getCurrentTransactionPanelFormController() != null) {
			ICarinaWidget[] formWidgets = getCurrentTransactionPanelFormController().getFormWidgets();
			// Arrays.asList returns a fixed-size list, so it is wrapped in a LinkedList to allow
			// removal through the iterator.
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

	/**
	 * searches for the truck visit matching the values entered in the search panel
	 * */
	protected void searchForTTOrTV() {
		// Does nothing without a search panel. A failed validation is only logged and the search
		// still runs.
		FormController searchPanelFormController = getSearchPanelFormController();
		if (searchPanelFormController != null) {
			try {
				searchPanelFormController.validate();
			} catch (BizViolation bizViolation) {
				LOGGER.error("GateFormController: " + bizViolation.getMessage(), bizViolation);
			}

			// Assumes the search form has all five widgets, since each lookup is dereferenced
			// directly.
			String tvLicValue = (String) searchPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue();
			Long tranNbrValue = (Long) searchPanelFormController.getFormWidget(RoadField.TRAN_NBR).getValue();
			String drvLicNbr = (String) searchPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getValue();
			Long gosTvKey = (Long) searchPanelFormController.getFormWidget(RoadField.TVDTLS_GOS_TV_KEY).getValue();
			String drvCardId = (String) searchPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();

			// Transaction key and truck id are not search fields here, so they are passed as null.
			readTruckVisit(tvLicValue, tranNbrValue, drvLicNbr, null, gosTvKey, null, drvCardId);
		}
	}

	/**
	 * set timer indicator text to manual
	 */

	public void setTimeLiveIndicatorToManual() {
		// Writes the same text as STOP_POLLING_INDICATOR into the live indicator label.
		_timerLiveIndicatorLabel.setValue("MANUAL");
	}

    protected void preparePollingTimerForTransactionScaleWeight() {
        // The configured interval is in seconds; e.g. 3 becomes 3000 milliseconds. A null or zero
        // interval keeps the current millisecond value.
        if (getScalePollingInterval() != null && getScalePollingInterval() != 0){
            _scalePollingIntervalInMillis = getScalePollingInterval().intValue()*1000;
        }
        _scaleWeightTransactionTimer = new CarinaPollingTimer(_scalePollingIntervalInMillis, new AbstractCarinaPollingTimerEventListener()
        {
            public void safePollingTimerActionPerformed(CarinaUIEvent inEvent) {

                // readScaleWeight returns null when there is no lane, or when the scale request
                // fails and has stopped both timers.
                Serializable scaleWeight = readScaleWeight();

                if(scaleWeight != null){
                    setValueForWidget(getCurrentTransactionPanelFormController(), RoadField.TRAN_SCALE_WEIGHT, scaleWeight, true);
                    // The transaction timer stops after the first reading it writes, so a weight
                    // lands in the panel once per start.
                    switchPollingTimerForTransactionScaleWeight(false);
                }
            }
        });
        _scaleWeightTransactionTimer.setRepeats(true);
    }

    /**
     * Same interval rules as the transaction scale timer. This timer keeps running and writes a
     * reading only while the truck panel's scale weight widget is empty.
     */
    protected void preparePollingTimerForTruckScaleWeight() {
        if (getScalePollingInterval() != null && getScalePollingInterval() != 0){
            _scalePollingIntervalInMillis = getScalePollingInterval().intValue()*1000;
        }
        _scaleWeightTruckTimer = new CarinaPollingTimer(_scalePollingIntervalInMillis, new AbstractCarinaPollingTimerEventListener()
        {
            public void safePollingTimerActionPerformed(CarinaUIEvent inEvent) {
                if (getTruckPanelFormController() != null) {
                    ICarinaWidget scaleWidget = getTruckPanelFormController().getFormWidget(RoadField.TVDTLS_SCALE_WEIGHT);
                    // An existing value, typed or polled, is never overwritten.
                    if (scaleWidget != null && scaleWidget.getValue() == null) {
                        Serializable scaleWeight = readScaleWeight();
                        if(scaleWeight != null){
                            setValueForWidget(getTruckPanelFormController(), RoadField.TVDTLS_SCALE_WEIGHT, scaleWeight, true);
                        }
                    }
                }
            }
        });
        _scaleWeightTruckTimer.setRepeats(true);
    }

    /**
     * Reads the lane scale weight for the user context. No lane gives null without a request. A
     * severe response stops both scale timers, shows the messages and returns null. A good
     * response returns the TVDTLS_SCALE_WEIGHT value of the TruckVisitDetails object.
     */
    protected Serializable readScaleWeight(){
        Serializable scaleWeight = null;
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
        // getLaneKey makes a server request of its own to map the console to a lane.
        if (getLaneKey() != null) {
            BizResponse rsp = RoadDelegate.getTruckScaleWeight(userContext);
            if (rsp.getMessageCount(MessageLevel.SEVERE) > 0) {
                LOGGER.error("Unable to get scale Weight");
                switchPollingTimerForTransactionScaleWeight(false);
                switchPollingTimerForTruckScaleWeight(false);
                Iterator msgItr = rsp.getMessages(MessageLevel.SEVERE).iterator();
                MessageCollector msgCollector = ArgoUtils.createMessageCollector(msgItr);
                MessageDialog.showMessageDialog(msgCollector, RoadPropertyKeys.GATE__ERROR_READING_SCALE_WEIGHT, RoadPropertyKeys.GATE__ERROR_READING_SCALE_WEIGHT);
            } else {
                ValueObject tranVao = rsp.getValueObject("TruckVisitDetails");
                if (tranVao != null) {
                    scaleWeight = (Serializable) tranVao.getFieldValue(RoadField.TVDTLS_SCALE_WEIGHT);
                }
            }
        }
        return scaleWeight;
    }

    /**
     * True when the selected sub type's configuration has pollScale TRUE and that sub type's panel
     * contains the scale weight field. As a side effect, it stores the configured interval for the
     * scale timers.
     */
    public boolean isPollForTransactionScaleWeightConfigured(){
        boolean isConfigured = false;
        CachedGateStageTranTypeConfiguration ttConfig = getTransactionTypeConfiguration(getSelectedTransactionType());
        if(ttConfig != null && Boolean.TRUE.equals(ttConfig.getPollScale())
                && isFieldPresent(RoadField.TRAN_SCALE_WEIGHT, getSelectedTransactionType())){
            isConfigured = true;
            if (ttConfig.getPollScaleInterval() != null) {
                _scalePollingInterval = ttConfig.getPollScaleInterval();
            }
        }
        return isConfigured;
    }

    /**
     * Checks the truck panel's scale weight field first, then stops at the first stage sub type
     * whose configuration has pollScale TRUE; that sub type's interval, if set, becomes the scale
     * interval.
     */
    public boolean isPollForTruckScaleWeightConfigured(){
        boolean isConfigured = false;
        if(isTruckFieldPresent(RoadField.TVDTLS_SCALE_WEIGHT) && getGateConfiguration() != null){
            List<CachedGateStageTranTypeConfiguration> stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
            if(stageSubTypes != null) {
                Iterator<CachedGateStageTranTypeConfiguration> itr = stageSubTypes.iterator();
                while (itr.hasNext() && !isConfigured) {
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

    /**
     * Returns the first stage sub type configuration whose sub type equals the argument; null for
     * a null argument or no match.
     */
    private CachedGateStageTranTypeConfiguration getTransactionTypeConfiguration(TranSubTypeEnum inSubType){
        CachedGateStageTranTypeConfiguration tranTypeConfigRequested = null;
        if (getGateConfiguration() != null) {
            List<CachedGateStageTranTypeConfiguration> stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);

            if(stageSubTypes != null) {
                Iterator<CachedGateStageTranTypeConfiguration> itr = stageSubTypes.iterator();

                while (itr.hasNext() && tranTypeConfigRequested == null) {
                    CachedGateStageTranTypeConfiguration tranTypeConfig = itr.next();

                    if( tranTypeConfig.getSubType().equals(inSubType) ){
                        tranTypeConfigRequested = tranTypeConfig;
                    }
                }
            }
        }
        return tranTypeConfigRequested;
    }

    /**
     * True only when a sub type is selected and its own configuration has prepopulate inspection
     * info on; other sub types' flags are ignored.
     */
    public boolean isPrepopulateInspectionAllowed() {
		if (getGateConfiguration() != null) {
			List stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
			if (stageSubTypes != null && !stageSubTypes.isEmpty()) {
				for (int stypes = 0; stypes < stageSubTypes.size(); ++stypes) {

					CachedGateStageTranTypeConfiguration tranTypeConfig = (CachedGateStageTranTypeConfiguration) stageSubTypes
							.get(stypes);
					if (getSelectedTransactionType() != null && tranTypeConfig.isPrepopulateInspInfo()) {
						if (getSelectedTransactionType().equals(tranTypeConfig.getSubType())) {
							return tranTypeConfig.isPrepopulateInspInfo();
						}
					}
				}
			}
		}
		return false;
	}

    public Long getScalePollingInterval() {
        return _scalePollingInterval;
    }

    /**
     * Boxes the long field; the field is never null, so the callers' null checks always pass and
     * only the zero check matters.
     */
    public Long getTruckPollingInterval(){
        return _truckPollingInterval;
    }

    public boolean isTruckFieldPresent(MetafieldId inMetafieldId){
        return getFormWidget(inMetafieldId) != null;
    }

    /**
	 *
	 * @return true if cancel button should be visible in tt screen .Cancel button will not display when start
	 * 		and proceed to next stage to be displayed in poll for next truck
	 */
	protected boolean isCancelButtonVisible(){
		// The cancel button is hidden only when HIDE_CANCEL_SUSPEND_STAGE_BUTTON is on and the
		// stage polls for the next truck; either condition alone keeps it visible.
		return !RoadConfig.HIDE_CANCEL_SUSPEND_STAGE_BUTTON.isOn(getUserContext()) || !isPollNextTruckEnabled();
	}
    /**
     * prepares the timers that poll for scanned truck attributes and refresh the live indicator
     */

    protected void preparePollingTimerForTruck() {
        if (getTruckPollingInterval() != null && getTruckPollingInterval() != 0){
            // getTruckPollingInterval returns this same field, so it holds seconds before this
            // line and milliseconds after it, e.g. 4 becomes 4000. A zero or unset value is
            // replaced by the default millisecond interval.
            _truckPollingInterval = getTruckPollingInterval().intValue()*1000;
        } else {
            _truckPollingInterval = _truckPollingIntervalInMillis;
        }
        // Each tick of this timer polls the lane for scanned truck attributes. The initial delay
        // of 0 makes the first poll happen as soon as the timer starts.
        _truckTimer = new CarinaPollingTimer((int)_truckPollingInterval, new AbstractCarinaPollingTimerEventListener()
        {
            public void safePollingTimerActionPerformed(CarinaUIEvent inEvent)
            {
                pollForScannedAttributes();
            }
        });
        _truckTimer.setInitialDelay(0);
        _truckTimer.setRepeats(true);

        // One-second tick that drives the countdown in the live indicator label.
        _timer = new CarinaPollingTimer(1000, new AbstractCarinaPollingTimerEventListener()
        {
            public void safePollingTimerActionPerformed(CarinaUIEvent inEvent) {
                showTimerLiveIndicator();
            }
        });
        _timer.setInitialDelay(0);
        _timer.setRepeats(true);
    }

    /**
     * Starts or stops the truck polling timer.
     * @param inStart passing true will start the truck polling timer, false stops it.
     */

    public void switchPollingTimerForTruck(boolean inStart) {
        // Does nothing until preparePollingTimerForTruck has created the timer; restart begins a
        // fresh schedule rather than resuming.
        if (_truckTimer != null){
            if (inStart){
                _truckTimer.restart();
            }else{
                _truckTimer.stop();
            }
        }
    }

	/**
	 * Switches the state of polling timer.
	 * @param inStart passing true will start the poling timer
	 */
	protected void switchPollingTimerIndicator(boolean inStart) {
		if (_timer != null) {
			if (inStart) {
				// Starting resets the countdown to the full interval first, so the label never
				// shows the previous run's remaining time.
				resetTimeLiveIndicator();
				_timer.restart();
				ArgoUserContext context = (ArgoUserContext) getUserContext();

				// The stop polling button is enabled only once a console is chosen, since polling
				// is tied to the console's lane.
				if(context.getConsoleGkey()!=null){

					if(getStopPollingTimerButton()!=null)
						getStopPollingTimerButton().setEnabled(true);

				}
			} 
			else{
				// Stopping also disables the stop polling button.
				_timer.stop();
				if(getStopPollingTimerButton()!=null){
					getStopPollingTimerButton().setEnabled(false);}
			}
		}
	}

    /**
     * Starts or stops the transaction scale weight timer.
     * @param inStart passing true will start the transaction scale weight timer.
     */
    public void switchPollingTimerForTransactionScaleWeight(boolean inStart) {
        // Does nothing until startPollingTimerForTransactionScaleWeightIfConfigured has created
        // the timer.
        if (_scaleWeightTransactionTimer != null){
            if (inStart){
                _scaleWeightTransactionTimer.restart();
            }else{
                _scaleWeightTransactionTimer.stop();
            }
        }
    }

    /**
     * Starts or stops the truck scale weight timer.
     * @param inStart passing true will start the truck scale weight timer.
     */
    public void switchPollingTimerForTruckScaleWeight(boolean inStart) {
        // Does nothing until preparePollingTimerForTruckScaleWeight has created the timer.
        if (_scaleWeightTruckTimer != null){
            if (inStart){
                _scaleWeightTruckTimer.restart();
            }else{
                _scaleWeightTruckTimer.stop();
            }
        }
    }

	protected void focusOnFirstFieldInMidPanel(){
		if(getMidPanelFormController() != null){
			// focusOnFirstEditableField focuses the first widget whose display mode is EDITABLE.
			focusOnFirstEditableField(getMidPanelFormController());
		}
	}

	protected void focusOnFirstFieldInTruckPanel(){
		// Without a truck details panel, focus is left where it is.
		if(isHasTruckDetailsPanel()) {
            focusOnFirstEditableField(getTruckPanelFormController());
        }
	}

	/**
	 * Fills the screen from a scan result. With a details panel it copies the visit fields into
	 * the truck panel, records the visit key, may narrow the trucking company LOV and refreshes
	 * appointments. If no sub type is selected it then loads the visit's transaction. Finally it
	 * refreshes the transaction table and the finish and trouble buttons.
	 */
	protected void populateTruckVisitDetailsFromCache(ValueObject inTvdtlsVao) {

		if (isHasTruckDetailsPanel() && inTvdtlsVao != null) {
			// setValueForWidget skips fields that have no widget on this panel and writes null
			// when the scan has no value.
			setValueForWidget(this, RoadField.TVDTLS_DRIVER_LICENSE_NBR, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_DRIVER_NAME, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_DRIVER_CARD_ID, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRUCK_ID, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_BAT_NBR, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRK_COMPANY, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_ENTRY_LANE, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_EXIT_LANE, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_SCALE_WEIGHT, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRUCKING_CO_ID, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_TRK_COMPANY, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING01, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING02, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING03, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING04, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING05, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING06, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING07, inTvdtlsVao);
			setValueForWidget(this, RoadField.TVDTLS_FLEX_STRING08, inTvdtlsVao);
			// From here on, server calls and button checks use this visit key.
			_tvdtlsGkey = (Long) inTvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);

			// When a driver card is read but no trucking company is set, the trucking company LOV
			// is refreshed for the driver card.
            Serializable driverCardId = (Serializable) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID);
            Serializable truckingCo = (Serializable) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
            if(truckingCo == null && driverCardId != null) {
				refreshTruckingCompanyLovForDriverCard(driverCardId);
			}

			// The appointment query is built from the truck panel widgets just filled above.
			fetchAppointmentTableData(addTruckPanelFieldsToApptQueryFieldsMap()); //Appt List is populated using the default Truck Details
		}


			// This part does not need a truck details panel; it runs whenever a scan value object
			// is given and no sub type is selected yet.
			if (getSelectedTransactionType() == null && inTvdtlsVao != null) {
				Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
				TranSubTypeEnum subType = (TranSubTypeEnum) inTvdtlsVao.getFieldValue(RoadField.TRAN_SUB_TYPE);



					// A UK transaction has no known form, so it is filled from the scan; the key
					// returned becomes _tranGkey.
					if (TranSubTypeEnum.UK.equals(subType)) {
						_tranGkey = populateTransactionPanelfromScan(inTvdtlsVao);

					} else if (tranGkey != null) {
						// Auto population defaults to on when there is no user context; otherwise
						// the AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM setting decides.
						boolean isAutoTranPopulateSettingOn = true;
				UserContext userContext = PresentationContextUtils.getRequestContext().getUserContext();
				if (userContext != null) {
					isAutoTranPopulateSettingOn = RoadConfig.AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM.isOn(userContext);
				}
				if (isAutoTranPopulateSettingOn) {
					loadTransactionToPanel(tranGkey);

						}
					}
				

			}


			populateTransactionsListTable();
			getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
			getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());

		}

	/**
	 * Without a truck visit the table gets an empty query; otherwise it lists the TruckTransaction
	 * rows of the visit.
	 */
	protected void populateTransactionsListTable() {
		if (getTvdtlsGkey() == null) {
			getGateUiProcessor().replaceBaseQuery("TABLE_TRUCK_TRANSACTION", NullDataQuery.create());
		} else {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
					.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, getTvdtlsGkey()));
			getGateUiProcessor().replaceBaseQuery("TABLE_TRUCK_TRANSACTION", dq);
		}
	}

    /**
     * These three checks ask the roadBizFacade bean. The message collector only satisfies the
     * facade signature; only the boolean result is used here.
     */
    private boolean canEnableProceedToNextStageButton(){
        IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        boolean canProceed = roadBizFacade.canEnableProceedToNextStageButton(getUserContext(), mc, _tvdtlsGkey);
        return canProceed;
    }

	private boolean canEnableProceedToTroubleButton() {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext
				.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		boolean canProceed = roadBizFacade.canEnableProceedToTroubleButton(getUserContext(), mc, _tvdtlsGkey);
		return canProceed;
	}

	/**
	 * Asks the facade whether the current truck visit can leave this stage without clerk action;
	 * saveTransaction uses it to start the next truck on its own.
	 */
	private boolean canProceedTruckVisitAutomatically() {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext
				.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		boolean canProceed = roadBizFacade.canProceedTruckVisitAutomatically(getUserContext(), mc, _tvdtlsGkey,
				getStageId());
		return canProceed;

	}

	/**
	 * Fills the panel of inSubType from the transaction values in inTranVao. Missing values fall
	 * back to the visit (inVao), the truck record or the unit record. Only widgets that are empty
	 * or FALSE are written. An exception on one widget is logged and the loop moves to the next.
	 * Afterwards, pre-advised unit data and inspection data are layered on top.
	 */
	protected void populatePanel(TranSubTypeEnum inSubType, ValueObject inVao, ValueObject inTranVao, Long inTranGkey) {

		ValueObject inspVao = null;
		// Building the controller here also creates it if the sub type was not shown before.
		FormController formController = getTranSubTypeFormController(inSubType);
		if (formController != null) {
			if (inTranVao != null) {
				ICarinaWidget[] tranFormWidgets = formController.getFormWidgets();
				Double tempRequired = null;
				Double ventRequired = null;
				VentUnitEnum ventUnit = null;
				Double hmdtyRequired = null;
				Double o2Required = null;
				Double co2Required = null;
				String containerId = null;
				ValueObject unitvao = null;
				ValueObject truckvao = null;
				Truck truck = null;

				// The unit is looked up by container number. TRAN_CTR_NBR is preferred when the
				// panel shows it, then the assigned number when that widget exists; otherwise
				// there is no unit lookup.
				if (inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR) != null && formController.getFormWidget(RoadField.TRAN_CTR_NBR) != null) {
					containerId = (String)inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR);
				} else if (inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) != null && formController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED) != null) {
					containerId = (String)inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
				}
				if (containerId != null) {
					// The number is trimmed before the lookup, and the lookup uses the currently
					// selected sub type, not inSubType.
					unitvao = RoadDelegate.populateUnitByCtrNbr(getRequestContext().getUserContext(), containerId.trim(), _selectedTransactionType);
				}

				String bblkUnitId = (String) inTranVao.getFieldValue(RoadField.TRAN_UNIT_ID);
				// A break bulk unit id fills its unit fields through RoadPresentationUtils before
				// the widget loop runs.
				if (bblkUnitId != null) {
					RoadPresentationUtils.populateFieldsForBblkUnit(formController, bblkUnitId);
				}
				//	populating truck attributes
				if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_ID) != null || inVao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
					BizRequest req = new BizRequest(getUserContext());
					if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_ID) != null && getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null && getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue() != null) {
						req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), (String)getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue());
					}
					// The licence is used only when the visit has no truck id.
					if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_ID) == null && inVao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
						if (getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null && getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue() != null) {
							req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), (String)getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue());
						}
					}
					// When truck ids are not unique, the trucking company also narrows the truck
					// lookup.
					if (!isTruckIdUnique() && getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() != null) {
						req.setParameter(RoadField.TVDTLS_TRK_COMPANY.getFieldId(), (Long)getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue());
					}
					BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulateTruck");
					truckvao = response.getValueObject("Truck");
				}
				for (int i = 0; i < tranFormWidgets.length; i++) {
					try {
						Object widgetValue;
						ICarinaWidget formWidget = tranFormWidgets[i];
						MetafieldId metafieldId = formWidget.getMetafieldId();
						UserContext userContext = getUserContext();
						if (RoadField.TRAN_TRUCKING_COMPANY.equals(metafieldId)) {
							// The transaction's own trucking company wins; otherwise the visit's
							// company is used.
							if (inTranVao.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY);
							} else {
								widgetValue = inVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
							}
						} else if (RoadField.TRAN_TRUCK_TARE_WEIGHT.equals(metafieldId)) {
							// Tare weight comes from the transaction, else from the truck record.
							if (inTranVao.getFieldValue(RoadField.TRAN_TRUCK_TARE_WEIGHT) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_TRUCK_TARE_WEIGHT);
							} else {
								widgetValue = truckvao.getFieldValue(RoadField.TRUCK_TARE_WEIGHT);
							}
						} else if (RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION.equals(metafieldId)) {
							// The last known position is only known through the unit lookup;
							// without a unit it is null.
							if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
							} else {
								widgetValue = null;
							}
						} else if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {
							// Damage widgets receive the first damage record stored under the
							// transaction's damage key.
							widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CTR_DMG);
						} else if (RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {
							// Cargo damages are fetched only for DB transactions; other sub types
							// get null.
							if (TranSubTypeEnum.DB.equals(_selectedTransactionType)) {
								BizResponse res = getTransactionCargoDamages(userContext, inTranGkey);
								widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
							} else {
								widgetValue = null;
							}
						} else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId)) {
							widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CHS_DMG);
						} else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId)) {
							widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CTR_ACC_DAMAGE);
						} else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId)) {
							// The bill of lading widget holds the transaction's UFV, and only when
							// the unit's goods carry a BL number.
							String blNbr = (String)inTranVao.getFieldValue(RoadCompoundField.TRAN_UNIT_GOODS_BL);
							if (blNbr != null) {
								widgetValue = inTranVao.getFieldValue(RoadCompoundField.TRAN_UFV);
							} else {
								widgetValue = null;
							}
						} else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId)) {
							widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CHS_ACC_DAMAGE);
						} else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {
							// An empty result is turned into null so that the widget counts as
							// empty.
							BizResponse res = getTransactionBundles(userContext, inTranGkey);
							widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
						} else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
							widgetValue = getTransactionPlacards(userContext, inTranGkey);
						} else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
							// Besides building the reefer widget value, the required values are
							// kept for prepopulateInspectionInfo, which merges them with the
							// inspection's observed settings.
							widgetValue = getReeferVao(inTranVao, null, null, null, null, null, null, true);
							tempRequired = (Double)(inTranVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null ?
											   inTranVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) : null);
							ventRequired = (Double)(inTranVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) != null ?
												inTranVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) : null);
							ventUnit = (VentUnitEnum)(inTranVao.getFieldValue(RoadField.TRAN_VENT_UNIT) != null ?
												 inTranVao.getFieldValue(RoadField.TRAN_VENT_UNIT) : null);
							hmdtyRequired = (Double)(inTranVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) != null ?
													inTranVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) : null);
							o2Required = (Double)(inTranVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) != null ?
												 inTranVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) : null);
							co2Required = (Double)(inTranVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) != null ?
												  inTranVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) : null);
						} else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
							widgetValue = getOogVao(inTranVao, true);
						} else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId)) {
							// Hazards are read by the transaction's hazard key; an empty result
							// becomes null.
							BizResponse res = getTransactionHazards(userContext, (Long)inTranVao.getFieldValue(RoadField.TRAN_HAZ));
							widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
						} else if (RoadField.TRAN_CTR_OPERATOR.equals(metafieldId)) {
							// Operator, freight kind, unit flex and UFV flex fields all follow one
							// pattern: the transaction's value if present, else the unit's, else
							// null.
							if (inTranVao.getFieldValue(RoadField.TRAN_CTR_OPERATOR) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_OPERATOR);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(RoadField.TRAN_CTR_OPERATOR);
							} else {
								widgetValue = null;
							}
						} else if (RoadField.TRAN_CTR_FREIGHT_KIND.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_CTR_FREIGHT_KIND) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_FREIGHT_KIND);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING01.equals(metafieldId)) {
							// The unit flex strings map one to one to the transaction's
							// TRAN_UNIT_FLEX_STRING fields. The UFV flex fields below are read
							// from the unit through the compound path UNIT_ACTIVE_UFV.
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING01) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING01);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING01);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING02.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING02) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING02);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING02);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING03.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING03) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING03);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING03);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING04.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING04) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING04);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING04);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING05.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING05) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING05);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING05);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING06.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING06) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING06);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING06);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING07.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING07) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING07);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING07);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING08.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING08) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING08);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING08);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING09.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING09) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING09);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING09);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING10.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING10) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING10);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING10);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING11.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING11) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING11);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING11);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING12.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING12) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING12);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING12);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING13.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING13) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING13);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING13);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING14.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING14) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING14);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING14);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UNIT_FLEX_STRING15.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING15) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING15);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING15);
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING01.equals(metafieldId)) {
							// On the unit, UFV flex values are reached through its active UFV,
							// hence the compound metafield id.
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING01) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING01);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING01));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING02.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING02) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING02);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING02));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING03.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING03) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING03);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING03));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING04.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING04) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING04);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING04));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING05.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING05) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING05);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING05));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING06.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING06) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING06);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING06));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING07.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING07) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING07);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING07));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING08.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING08) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING08);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING08));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING09.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING09) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING09);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING09));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_STRING10.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING10) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING10);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING10));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_DATE01.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE01) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE01);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE01));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_DATE02.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE02) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE02);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE02));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_DATE03.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE03) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE03);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE03));
							} else {
								widgetValue = null;
							}
						} else if (UnitField.UFV_FLEX_DATE04.equals(metafieldId)) {
							if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE04) != null) {
								widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE04);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE04));
							} else {
								widgetValue = null;
							}
						} else if (RoadField.TRAN_CTR_NBR_ASSIGNED.equals(metafieldId)) {
							// The assigned container number falls back to the actual container
							// number.
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) != null ? inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) : inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR);
						} else if (RoadField.TRAN_CHS_NBR_ASSIGNED.equals(metafieldId)) {
							// The assigned chassis widget shows the transaction's chassis number.
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CHS_NBR);
						} else if (RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.equals(metafieldId)) {
							// The combined order number and key comes from the transaction, else
							// the unit, else null.
							if (inTranVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null) {
								widgetValue = inTranVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
							} else if (unitvao != null) {
								widgetValue = unitvao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
							} else {
								widgetValue = null;
							}
						} else if (RoadField.TRAN_EQO_ITEM.equals(metafieldId)) {
	                        // The item LOV is narrowed to the selected order before the value is
	                        // set, so the stored item is among the choices. It uses the current
	                        // transaction panel, not the formController being filled.
	                        setEqoiLov();
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_EQO_ITEM);
						} else if (RoadField.TRAN_BL_ITEM.equals(metafieldId)) {
							// The BL item LOV is keyed by the BL selected on the current
							// transaction panel.
							setBlItemLov();
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_BL_ITEM);
						} else if (RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM.equals(metafieldId)) {
							// The service order item LOV is keyed by the service order selected on
							// the current transaction panel.
							setDoItemLov();
							widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
						} else if (RoadField.TRAN_CHS_NBR.equals(metafieldId)) {
							// getChassisNumber may hide an own chassis number at an out stage.
							widgetValue = getChassisNumber(inTranVao);
						} else if (RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO.equals(metafieldId) ||
							RoadBizMetafield.TRAN_BL_ITEM_YARD_POS.equals(metafieldId)  ||
							RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {
							// Cargo lot and BL item yard position widgets are hidden and left
							// without a value on this form.
							widgetValue = null;
							formWidget.setVisible(false);
						} else if (RoadField.TRAN_BL_ITEM_QTY_MOVED.equals(metafieldId) && _selectedTransactionType != null &&
							TranSubTypeEnum.RB.equals(_selectedTransactionType)) {
							// For RB the moved quantity is the cargo lot quantity on the truck. It
							// is also stored on the cargo lots widget as its starting quantity.
							Double val = getTotalQuantityOnTruck(userContext, inTranGkey);
							widgetValue = val;
							ICarinaWidget moveQtyWidget = formController.getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
							if(moveQtyWidget != null) {
								moveQtyWidget.setAttribute("initialCargoMoveQty", val);
							}
						} else {
							// Every other widget reads the transaction field with the same
							// metafield id.
							widgetValue = inTranVao.getFieldValue(metafieldId);
						}

						// Only empty or FALSE widgets are written, so values the clerk entered, or
						// values set earlier in this load, survive.
						if (formWidget.getValue() == null || Boolean.FALSE.equals(formWidget.getValue())) {
							boolean isOwenrsFlag = false;
							// The owners flag is the transaction's value when that field was
							// fetched, otherwise the DEFAULT_CHS_IS_OWNERS setting.
							if (RoadField.TRAN_CHS_IS_OWNERS.equals(metafieldId)) {
									boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(userContext);
									boolean isTranChsOwners = Boolean.TRUE.equals(inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS));
									if(inTranVao.isFieldPresent(RoadField.TRAN_CHS_IS_OWNERS)){
										isOwenrsFlag = isTranChsOwners;
									}else {
										isOwenrsFlag = defaultChsIsOwners;
									}
							}
							/**
							*  Check the Owned radio button for the chassis
							*/
							if (isOwenrsFlag && RoadField.TRAN_CHS_IS_OWNERS.equals(metafieldId)) {
								// The owners checkbox is set without notifying listeners.
								formWidget.setValue(widgetValue, false);
							} else if (RoadField.TRAN_TRUCK_TARE_WEIGHT.equals(metafieldId) ||
										RoadField.TRAN_SCALE_WEIGHT.equals(metafieldId) ||
										RoadField.TRAN_CHS_TARE_WEIGHT.equals(metafieldId)) {
								// Weight fields fire onChange after the value is set, so listeners
								// on those fields see the loaded weight.
								formWidget.setValue(widgetValue, true);
								formWidget.fireEvent("onChange");
							} else {
								formWidget.setValue(widgetValue, true);
							}
							// Chassis and chassis accessory numbers fire onChange too, except
							// after a trouble stage load.
							if ((RoadField.TRAN_CHS_NBR.equals(metafieldId) ||
									RoadField.TRAN_CHS_ACC_NBR.equals(metafieldId)) &&
									!_wasTrouble) {
								formWidget.fireEvent("onChange");
							}
						}

						// The inspection is looked up by the value just computed for the container
						// widget, and only when the selected sub type allows prepopulation.
						if (metafieldId.equals(RoadField.TRAN_CTR_NBR) && isPrepopulateInspectionAllowed()) {
							inspVao = getInspectionByCtrId(userContext, (String)widgetValue);
						}
						// The cargo lots widget remembers the quantity already moved.
						if(metafieldId.equals(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO)){
							formWidget.setAttribute("initialCargoMoveQty", inTranVao.getFieldValue(RoadField.TRAN_BL_ITEM_QTY_MOVED));

						}
					} catch (Exception bv) {
						// One bad widget does not stop the others; the stack trace is logged and
						// the loop continues.
						LOGGER.error(ExceptionUtils.getStackTrace(bv));
					}
				}
				// Without a unit record, onChange is fired on the container, tare, gross weight
				// and order number widgets that exist, so their listeners run with the loaded
				// values.
				if (unitvao == null) {
					ICarinaWidget widget = null;

					// The container's onChange is skipped only when the load happened at a trouble
					// stage and the transaction is in TROUBLE.
					if (formController.getFormWidget(RoadField.TRAN_CTR_NBR) != null && (!_wasTrouble || !TranStatusEnum.TROUBLE.equals(inTranVao.getFieldValue(RoadField.TRAN_STATUS)))) {
						widget = formController.getFormWidget(RoadField.TRAN_CTR_NBR);
						widget.fireEvent("onChange");
					}
					if (formController.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT) != null) {
						widget = formController.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT);
						widget.fireEvent("onChange");
					}

					if (formController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT) != null) {
						widget = formController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
						widget.fireEvent("onChange");
					}

					if (formController.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
						widget = formController.getFormWidget(RoadField.TRAN_EQO_NBR);
						widget.fireEvent("onChange");
					}
				}
				// Pre-advised unit values fill widgets still empty after the loop; inspection
				// values are applied last.
				prepopulatePreAdvisedUnitInfo(tranFormWidgets, unitvao);
				prepopulateInspectionInfo(tranFormWidgets, inspVao, tempRequired, ventRequired, ventUnit, hmdtyRequired,
										  o2Required, co2Required);

			}
		}
	}

    @Nullable
    private Object getChassisNumber(ValueObject inTranVao) {
        Boolean chsIsOwn = false;
        Object widgetValue;
        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CHS_NBR);
        if (inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS) != null) {
            chsIsOwn = (Boolean) inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS);
        }
        if (isOutStage() && chsIsOwn && !(RoadConfig.POPULATE_OWN_CHASSIS_NBR_AT_OUTGATE.isOn(getUserContext()))) {
            widgetValue = null;
        }
        return widgetValue;
    }

    /**
     * Unlike populatePanel, this writes inspection values whatever the widget holds, so the most
     * recent inspection overrides transaction values. A null inspection changes nothing.
     */
    private void prepopulateInspectionInfo(ICarinaWidget[] inTranFormWidgets, ValueObject inInspVao,
                                              Double inTempRequired, Double inVentRequired,
                                              VentUnitEnum inVentUnit, Double inHmdtyRequired,
                                              Double inO2Required, Double inCo2Required) {
        if (inInspVao != null) {
            for (int i = 0; i < inTranFormWidgets.length; i++) {
                ICarinaWidget formWidget = inTranFormWidgets[i];
                MetafieldId metafieldId = formWidget.getMetafieldId();

                if (RoadField.TRAN_SEAL_NBR1.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR1);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_SEAL_NBR2.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR2);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_SEAL_NBR3.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR3);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_SEAL_NBR4.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR4);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_EQ_GRADE.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQ_GRADE);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_CTR_MNR_STATUS.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_MNR_STATUS);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (metafieldId.equals(RoadField.TRAN_CSC_DATE)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_CSC_DATE);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_MATERIAL.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQ_MATERIAL);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_IS_PLACARDED.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_IS_PLACARDED);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_CTR_BUILD_DATE.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_CTR_ACC_NBR.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_GENSET_ID);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_CTR_ACC_TYPE_ID.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_NOTES.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_NOTES);
                    // Notes are appended rather than replaced; see appendInspectionNotes.
                    appendInspectionNotes(inspWidgetValue, formWidget);
                } else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
                    Object inspWidgetValue = getOogVao(inInspVao, false);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
                    ValueObject[] vaoPc = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO);
                    Object inspWidgetValue = vaoPc;
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
                    Object inspWidgetValue = getReeferVao(inInspVao, inTempRequired, inVentRequired
                            , inVentUnit, inHmdtyRequired, inO2Required, inCo2Required, false);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {
                    // Inspection bundles are adapted to transaction bundle fields only where
                    // missing, and each gets the key of the matching form bundle so that it
                    // updates that bundle.
                    ValueObject[] inspBundles = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
                    if (inspBundles != null && inspBundles.length > 0) {
                        // The widget's current bundles are read before setValue below replaces
                        // them.
                        Object formBundles = formWidget.getValue() != null ? formWidget.getValue() : null;
                        for (ValueObject inspBundle : inspBundles) {
                            inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_EQUIP_TYPE, inspBundle.getFieldValue(RoadField.INSP_EQTYP_ID));
                            String inspBundleNbr = (String) inspBundle.getFieldValue(RoadField.BNDL_EQ_ID);
                            inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_NBR, inspBundleNbr);
                            inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_DMG, inspBundle.getFieldValue(RoadField.BNDL_DMG));
                            if(formBundles != null && inspBundleNbr != null) {
                                Long formBundleGkey = getBundleGkeyFromFormVao(formBundles, inspBundleNbr);
                                inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_GKEY, formBundleGkey);
                            }
                        }
                    }
                    // The inspection's bundle array, even null or empty, replaces the widget
                    // value.
                    Object inspWidgetValue = inspBundles;
                    formWidget.setValue(inspBundles, true);
                } else if (UnitField.UNIT_FLEX_STRING01.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING02.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING03.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING04.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING05.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING06.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING07.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING08.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING09.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING10.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING11.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING12.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING13.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING14.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING15.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
                    formWidget.setValue(inspWidgetValue, true);
                }else if (RoadField.TRAN_CTR_TYPE_ID.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQTYP_ID);
                    formWidget.setValue(inspWidgetValue, true);
                }else if (RoadField.TRAN_CTR_SAFE_WEIGHT.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SAFE_WT);
                    formWidget.setValue(inspWidgetValue, true);
                }else if (RoadField.TRAN_CTR_TARE_WEIGHT.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_TARE_WT);
                    formWidget.setValue(inspWidgetValue, true);
                }
            }
        }
    }

    @Nullable
    private Long getBundleGkeyFromFormVao(Object inFormBundles, String inInspBundleNbr) {
        ValueObject bundleObject;
        String formBundleNbr;
        // Starts at 0L, so no match returns 0 rather than null; a matching bundle without a key
        // returns null.
        Long returnBundleKey = 0L;
        // Form bundles arrive either as an ArrayList of value objects or as a ValueHolder array,
        // so both shapes are searched. The first bundle with the same number wins.
        if(inFormBundles instanceof ArrayList) {
            ArrayList bundleList = (ArrayList)inFormBundles;
            Iterator bundleListItr = bundleList.iterator();
            int counter = 0;
            while (bundleListItr.hasNext()) {
                bundleObject = (ValueObject) bundleListItr.next();
                formBundleNbr = (String)bundleObject.getFieldValue(RoadField.TRANBUNDLE_NBR);
                if(formBundleNbr != null && formBundleNbr.equals(inInspBundleNbr)) {
                    returnBundleKey = (Long) bundleObject.getFieldValue(RoadField.TRANBUNDLE_GKEY);
                    break;
                }
            }
        } else {
            ValueHolder[] formBundles = (ValueHolder[])inFormBundles;
            for (int vaoIndex = 0; vaoIndex < formBundles.length; vaoIndex++) {
                bundleObject = (ValueObject)formBundles[vaoIndex];
                formBundleNbr = (String)bundleObject.getFieldValue(RoadField.TRANBUNDLE_NBR);
                if(formBundleNbr != null && formBundleNbr.equals(inInspBundleNbr)) {
                    returnBundleKey = (Long) bundleObject.getFieldValue(RoadField.TRANBUNDLE_GKEY);
                    break;
                }
            }
        }
        return returnBundleKey;
    }

    /**
     * Adds the inspection notes to the transaction notes widget, tagged with a translated label,
     * and keeps the result within the database size of the tranNotes field. Notes already
     * contained in the text are not added again. Null notes or a null widget do nothing.
     */
    public void appendInspectionNotes(Object inInspNotes, ICarinaWidget inFormWidget) {
        if ((inInspNotes != null) && (inFormWidget != null)) {
            IMetafieldDictionary dictionary = Roastery.getMetafieldDictionary();

            MetafieldId tranNotesMetaFieldId = MetafieldIdFactory.valueOf("tranNotes");
            Metafield tranNotesMetaField = dictionary.findMetafield(tranNotesMetaFieldId);
            // The limit comes from the metafield dictionary, so it follows the column definition.
            int maxLength = tranNotesMetaField.getDbSize();

            String inspNotes = (String) inInspNotes;
            String tranNotes = (inFormWidget.getValue() != null) ? (String) inFormWidget.getValue() : null;
            String finalValue = null;
            String inspNotesTag = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__INSP_NOTES_TAG);

            // With no transaction notes the result is "tag:notes"; otherwise ":tag:notes" is
            // appended, unless the notes text is already present.
            if (tranNotes == null) {
                finalValue = inspNotesTag + ":" + inspNotes;
            } else {
                if (!tranNotes.contains(inspNotes)) {
                    finalValue = tranNotes + ":" + inspNotesTag + ":" + inspNotes;
                } else {
                    finalValue = tranNotes;
                }
            }
            if (finalValue != null) {
                // too long for the notes column: keep only the trailing text
                if (finalValue.length() > maxLength) {
                    // E.g. a 14-character value with a limit of 10 gives diff 4, and substring(4)
                    // keeps the last 10 characters.
                    int diff = finalValue.length() - maxLength;
                    finalValue = finalValue.substring(diff);
                }
                if (finalValue != null) {
                    inFormWidget.setValue(finalValue, true);
                }
            }
        }
    }
    /**
     * Reads the order key from the current panel's combined order widget (null when none is
     * chosen) and narrows the item LOV to it.
     */
    private void setEqoiLov() {
        if (_currentTransactionPanelFormController != null) {
            Serializable eqoGkey = null;
            ICarinaWidget widget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
            if (widget != null) {
                ValueHolder eqoVao = (ValueHolder) widget.getValue();
                if (eqoVao != null) {
                    eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
                }
            }
            // A null key is still passed on, so GateFormUtil decides what the item LOV shows
            // without an order.
            setEqoiLov(eqoGkey);
        }
    }
    private void setEqoiLov(Serializable inEqoGkey) {
        if (_currentTransactionPanelFormController != null) {
            GateFormUtil.setEqoiLov(getUserContext(), _currentTransactionPanelFormController, RoadField.TRAN_EQO_ITEM, inEqoGkey);
        }
    }

    /**
     * Points the BL item LOV at the items of the selected BL and lets the widget pick the choice
     * when only one exists. Nothing changes when no BL is selected.
     */
    private void setBlItemLov() {
        if (_currentTransactionPanelFormController != null) {
            ICarinaWidget widget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_BL);
            if (widget != null) {
                Serializable blGkey = (Serializable) widget.getValue();
                if (blGkey != null) {
                    ICarinaWidget blItemWidget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_BL_ITEM);
                    if (blItemWidget != null && blItemWidget instanceof ICarinaLovWidget) {
                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.blItems", blGkey);
                        ((ICarinaLovWidget) blItemWidget).setLovKey(lovKey);
                        ((ICarinaLovWidget) blItemWidget).selectSingleChoiceElement();
                    }
                }
            }
        }
    }

    /**
     * Same as setBlItemLov for the service order and its items.
     */
    private void setDoItemLov() {
        if (_currentTransactionPanelFormController != null) {
            ICarinaWidget widget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
            if (widget != null) {
                Serializable doGkey = (Serializable) widget.getValue();
                if (doGkey != null) {
                    ICarinaWidget doItemWidget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
                    if (doItemWidget != null && doItemWidget instanceof ICarinaLovWidget) {
                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.doItems", doGkey);
                        ((ICarinaLovWidget) doItemWidget).setLovKey(lovKey);
                        ((ICarinaLovWidget) doItemWidget).selectSingleChoiceElement();
                    }
                }
            }
        }
    }
    /**
     * Stores the inspection damages of one bundle, replacing any earlier entry for that bundle
     * number.
     */
    public void setBundleDamagesValueHolderFromInsp(String inBundleNbr, ValueHolder[] inBndlDmgVaos) {
        if (_inspBundleDamagesValueHolder == null) {
            _inspBundleDamagesValueHolder = new HashMap<String, ValueHolder[]>();
        }
        if (_inspBundleDamagesValueHolder.containsKey(inBundleNbr)) {
            _inspBundleDamagesValueHolder.remove(inBundleNbr);
        }
        _inspBundleDamagesValueHolder.put(inBundleNbr, inBndlDmgVaos);
    }

    /**
     * Cargo damages recorded for the transaction, as returned by rodGetTransactionCargoDamages.
     */
    private BizResponse getTransactionCargoDamages(UserContext inUserContext, Serializable inTranGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
        return CrudDelegate.executeBizRequest(request, "rodGetTransactionCargoDamages");
    }

    /**
     * Expected hazards stored under the transaction's hazard key.
     */
    private BizResponse getTransactionHazards(UserContext inUserContext, Serializable inHzrdGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(InventoryField.HZRD_GKEY.toString(), inHzrdGkey);
        return CrudDelegate.executeBizRequest(request, "rodGetTransactionExpectedHazards");
    }

    /**
     * Returns the first damage record stored under the damage key in inFieldId, or null when there
     * is no key or no record.
     */
    private Object getTransactionDamage(UserContext inUserContext, ValueHolder inBaseValues, MetafieldId inFieldId) {

        Serializable damageGkey = (Serializable) inBaseValues.getFieldValue(inFieldId);
        if (damageGkey == null) {
            return null;
        }
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(InventoryField.DMGS_GKEY.toString(), damageGkey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTransactionEqDamage");
        List damages = response.getValueObjects();
        if (damages != null && !damages.isEmpty()) {
            return damages.get(0);

        } else {
            return null;
        }
    }

    /**
     * Builds a map from the transaction key to an empty list, the shape the cargo lots widget
     * uses; null when the key is missing.
     */
    @Nullable
    private Map<Long, List<ValueObject>> getTransactionCargoLots(ValueHolder inBaseValues, MetafieldId inFieldId) {
        Map<Long, List<ValueObject>> valueMap = new HashMap<Long, List<ValueObject>>();
        Long tranGkey = (Long) inBaseValues.getFieldValue(inFieldId);
        if (tranGkey == null) {
            return null;
        }

        List<ValueObject> emptyVao = new ArrayList<ValueObject>();
        valueMap.put(tranGkey, emptyVao);
        return valueMap;
    }

    /**
     * Builds the OOG widget value from either the transaction's or the inspection's OOG fields.
     * Each present Double is stored as a long in the transaction OOG fields, dropping the
     * fraction, so 12.7 becomes 12. Null comes back when all five are missing or the source is
     * null.
     */
    @Nullable
    private ValueObject getOogVao(ValueObject inValueObject, boolean inIsTranVao) {

        boolean isAllNull = true;
        if (inValueObject != null) {
            Double oogFront, oogBack, oogLeft, oogRight, oogTop;

            if (inIsTranVao) {
                oogFront = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_FRONT);
                oogBack = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_BACK);
                oogLeft = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_LEFT);
                oogRight = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_RIGHT);
                oogTop = (Double) inValueObject.getFieldValue(RoadField.TRAN_OOG_TOP);


            } else {
                oogFront = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_FRONT);
                oogBack = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_BACK);
                oogLeft = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_LEFT);
                oogRight = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_RIGHT);
                oogTop = (Double) inValueObject.getFieldValue(RoadField.INSP_OOG_TOP);

            }

            ValueObject oogvao = new ValueObject("TruckTransaction");

            if (oogFront != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront.longValue());
                isAllNull = false;
            }
            if (oogBack != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
                isAllNull = false;
            }
            if (oogLeft != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
                isAllNull = false;
            }
            if (oogRight != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
                isAllNull = false;
            }
            if (oogTop != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
                isAllNull = false;
            }

            if (!isAllNull) {
                return oogvao;

            }

            return null;
        }
        return null;
    }

    /**
     * Same as getOogVao, but reads the unit's centimetre OOG fields.
     */
    @Nullable
    private ValueObject getUnitOogVao(ValueObject inValueObject) {

        boolean isAllNull = true;
        if (inValueObject != null) {
            Number oogFront = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_FRONT_CM);
            Number oogBack = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_BACK_CM);
            Number oogLeft = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_LEFT_CM);
            Number oogRight = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM);
            Number oogTop = (Long) inValueObject.getFieldValue(UnitField.UNIT_OOG_TOP_CM);
            ValueObject oogvao = new ValueObject("TruckTransaction");

            if (oogFront != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront.longValue());
                isAllNull = false;
            }
            if (oogBack != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
                isAllNull = false;

            }
            if (oogLeft != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
                isAllNull = false;

            }

            if (oogRight != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
                isAllNull = false;

            }

            if (oogTop != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
                isAllNull = false;

            }

            if (!isAllNull) {
                return oogvao;

            }

            return null;
        }
        return null;
    }


    /**
     * Builds the reefer widget value. For a transaction, all twelve reefer fields are copied when
     * any one is present. For an inspection, its observed temperature, temperature setting, vent
     * unit and vent setting are combined with the required values passed in from the transaction.
     * Null when nothing is present.
     */
    @Nullable
    private ValueObject getReeferVao(ValueObject inValueObject, Double inTempRequired, Double inVentRequired, VentUnitEnum inVentUnit,
                                     Double inHmdtyRequired, Double inO2Required, Double inCo2Required, boolean inIsTranVao) {
        if (inValueObject == null) {
            return null;
        }
        ValueObject reefervao = null;
        if (inIsTranVao) {
            if (inValueObject.getFieldValue(RoadField.TRAN_TEMP_OBSERVED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_TEMP_SETTING) != null ||
                    inValueObject.getFieldValue(RoadField.TRAN_VENT_SETTING) != null ||
                    inValueObject.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_O2_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_CO2_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_VENT_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL) != null
                    || inValueObject.getFieldValue(RoadField.TRAN_REEFER_HOURS) != null) {
                reefervao = new ValueObject("TruckTransaction");
                reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, inValueObject.getFieldValue(RoadField.TRAN_TEMP_OBSERVED));
                reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_TEMP_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, inValueObject.getFieldValue(RoadField.TRAN_TEMP_SETTING));
                reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_VENT_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inValueObject.getFieldValue(RoadField.TRAN_VENT_UNIT));
                reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, inValueObject.getFieldValue(RoadField.TRAN_VENT_SETTING));
                reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_O2_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_CO2_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inValueObject.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED));
                reefervao.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, inValueObject.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE));
                reefervao.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, inValueObject.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL));
                reefervao.setFieldValue(RoadField.TRAN_REEFER_HOURS, inValueObject.getFieldValue(RoadField.TRAN_REEFER_HOURS));
            }
        } else {
            if (inValueObject.getFieldValue(RoadField.INSP_TEMP_OBSERVED) != null || inValueObject.getFieldValue(RoadField.INSP_TEMP_SETTING) != null ||
                    inValueObject.getFieldValue(RoadField.INSP_VENT_SETTING) != null || inTempRequired != null || inVentRequired != null
                    || inVentUnit != null || inHmdtyRequired != null || inO2Required != null || inCo2Required != null) {
                reefervao = new ValueObject("TruckTransaction");
                reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, inValueObject.getFieldValue(RoadField.INSP_TEMP_OBSERVED));
                reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, inValueObject.getFieldValue(RoadField.INSP_TEMP_SETTING));
                reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inValueObject.getFieldValue(RoadField.INSP_VENT_UNIT));
                reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, inValueObject.getFieldValue(RoadField.INSP_VENT_SETTING));
                reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inTempRequired);
                reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inVentRequired);
                // TRAN_VENT_UNIT is written twice in this branch; the passed vent unit replaces
                // the inspection's.
                reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inVentUnit);
                reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inHmdtyRequired);
                reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inO2Required);
                reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inCo2Required);
            }
        }
        return reefervao;
    }


    /**
     * Quantity of the cargo lot currently on the truck for this transaction, according to the
     * facade.
     */
    @Nullable
    private Double getTotalQuantityOnTruck(UserContext inUserContext, Serializable inTranGkey) {
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        return roadBizFacade.getCargoLotQuantityOnTruck(inUserContext, mc, inTranGkey);
    }

    /**
     * Bundled equipment of the transaction; callers turn an empty result into null.
     */
    private BizResponse getTransactionBundles(UserContext inUserContext, Serializable inTranGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);

        return CrudDelegate.executeBizRequest(request, "rodGetTransactionBundledEquipment");
    }

    /**
     * Returns the first placard record of the transaction, or null.
     */
    private Object getTransactionPlacards(UserContext inUserContext, Serializable inTranGkey) {

        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTransactionPlacards");
        List placards = response.getValueObjects();
        if (placards != null && !placards.isEmpty()) {
            return placards.get(0);
        } else {
            return null;
        }
    }

    /**
     * Most recent inspection for the container id; a null id returns null without a request.
     */
    private ValueObject getInspectionByCtrId(UserContext inUserContext, String inCtrId) {
        if (inCtrId == null) {
            return null;
        }
        BizRequest request = new BizRequest((inUserContext));
        request.setParameter(RoadField.INSP_EQ_ID.getFieldId(), inCtrId);
        CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodFindRecentInspectionByEqId");
        return response.getValueObject("RoadInspection");
    }


    /**
     * Copies the container number into the mid panel's container widget only when that widget is
     * empty, then fires onChange.
     */
    protected void populateMidPanel(final ValueObject inVao) {
        String ctrNbr = (String) inVao.getFieldValue(RoadField.TRAN_CTR_NBR);
        if(ctrNbr != null && _midPanelFormController != null &&_midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER)!= null){
            ICarinaWidget widget = _midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER);
            if(widget.getValue() == null){
                widget.setValue(ctrNbr);
                widget.fireEvent("onChange");
            }
        }
    }

    public Map<TranSubTypeEnum, Form> getTranSubTypeEnumFormMap() {
        return _tranSubTypeEnumFormMap;
    }

    /**
     * Loads the truck visit by transaction gkey.
     *  @param inTranGkey    Transaction Gkey
     */
    public void loadTruckVisitByTransactionGkey(Long inTranGkey) {
        readTruckVisit(null, null, null, inTranGkey, null, null, null);
    }

    /**
     * Loads the truck visit by the transaction number.
     *
     * @param inTranNbr Transaction Number
     */
    public void loadTruckVisitByTransactionNbr(Long inTranNbr) {
        loadTruckVisit(null, inTranNbr, null, null, null);
    }

    /**
     * Similar to loadTruckVisit method below, but sometimes you may only
     * have the TruckVisitDetails which this will convert into the other form.
     *
     * @param inTvdtlsGkey TruckVisitDetails Unique ID
     */
    public void loadTruckVisit(Long inTvdtlsGkey) {
        // Reads just the search keys of the visit and reloads it through the five-argument
        // loadTruckVisit, so the normal search path runs.
        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{RoadField.TVDTLS_GATE,
                RoadField.TVDTLS_NEXT_STAGE_ID,
                RoadField.TVDTLS_TRUCK_ID,
                RoadField.TVDTLS_TRUCK_LICENSE_NBR,
                RoadField.TVDTLS_DRIVER_CARD_ID,
                RoadField.TVDTLS_DRIVER_LICENSE_NBR});
        ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", inTvdtlsGkey, fields, false);

        fieldVao.getFieldLong(RoadField.TVDTLS_GATE);
        fieldVao.getFieldAsString(RoadField.TVDTLS_NEXT_STAGE_ID);
        String truckId = fieldVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID);
        // Falls back to the trucking id when the visit has no truck id.
        if (truckId == null) {
            truckId = fieldVao.getFieldAsString(RoadBizMetafield.TVDTLS_TRUCKING_ID);
        }
        // An empty truck id is treated as absent.
        truckId = !"".equals(truckId) ? truckId: null;
        String truckLicenseNbr = fieldVao.getFieldAsString(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        String driverCardId = fieldVao.getFieldAsString(RoadField.TVDTLS_DRIVER_CARD_ID);
        String driverLicNbr = fieldVao.getFieldAsString(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
        // The transaction number is not passed, so no transaction is preselected from it.
        loadTruckVisit(truckLicenseNbr, null, driverLicNbr, truckId, driverCardId);
    }

    /**
     * Loads the truck visit using the truck license nbr and/or tranNbr input by the user.
     *
     * @param inTruckLicNbr Truck License Nbr input by the user
     * @param inTranNbr     Transaction Nbr input by the user
     * @param inDriverLicNbr Driver License Nbr input by the user
     * @param inTruckId      Truck Id input by the user
     * @param inDriverCardId Driver CardId input by the user
     */
    public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId) {
        readTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, null, null, inTruckId, inDriverCardId);
    }

    public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId, String inBatNbr) {
        readTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, null, null, inTruckId, inDriverCardId, inBatNbr);
    }

    public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, Long inGosTvKey, String inTruckId, String inDriverCardId, String inBatNbr) {
        readTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, null, inGosTvKey, inTruckId, inDriverCardId, inBatNbr);
    }

    /**
     * Loads the truck visit/transactions from the given search criteria, without a bat number.
     *
     * @param inTvLicValue   Truck License Nbr input by the user
     * @param inTranNbrValue Transaction Nbr input by the user
     * @param inDrvLicNbr    Driver License Nbr input by the user
     * @param inTranGkey     Transaction Gkey input by the user
     * @param inGosTvKey     Gate operating system truck visit key
     * @param inTruckId      Truck Id input by the user
     * @param inDriverCardId Driver CardId input by the user
     */
    protected void readTruckVisit(String inTvLicValue, Long inTranNbrValue, String inDrvLicNbr, Long inTranGkey, Long inGosTvKey, String inTruckId, String inDriverCardId) {

        readTruckVisit(inTvLicValue, inTranNbrValue, inDrvLicNbr, inTranGkey, inGosTvKey, inTruckId, inDriverCardId, null);
    }
	/**
	 * Read Truck Visit from search panel fields and load entities
	 * {@link Transaction} and {@link TruckVisitDetails}.
	 * 
	 * @param inTvLicValue - Truck License Nbr, could be <code>null</code>
	 * @param inTranNbrValue - Transaction nbr
	 * @param inDrvLicNbr - Driver License Nbr
	 * @param inTranGkey - Transaction gkey, could be <code>null</code>
	 * @param inGosTvKey - GOS TV Key
	 * @param inTruckId - Truck ID
	 * @param inDriverCardId - Driver Card ID
	 * @param inBatNbr - Bat Nbr
	 */
	protected void readTruckVisit(final String inTvLicValue,	final Long inTranNbrValue,
			final String inDrvLicNbr, final Long inTranGkey,
			final Long inGosTvKey, final String inTruckId,
			final String inDriverCardId, final String inBatNbr) {
		
		// With no search value at all there is nothing to look up, and no request is sent.
		if (StringUtils.isEmpty(inDrvLicNbr) && StringUtils.isEmpty(inTvLicValue)
			&&	inTranNbrValue == null && inTranGkey == null && inGosTvKey == null
				&& StringUtils.isEmpty(inTruckId) && StringUtils.isEmpty(inDriverCardId)
				&& StringUtils.isEmpty(inBatNbr)) {
			return;
		}
		
		// Load Truck Visit
		final BizRequest req = new BizRequest(getUserContext()); 
		// The search values travel as field changes of a truck visit create operation handled by
		// rodLoadTruckVisit; null values are included as well.
		final FieldChanges fcs = new FieldChanges();
		
		// user entered search fields
		fcs.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTvLicValue);
		fcs.setFieldChange(RoadField.TRAN_NBR, inTranNbrValue);
		fcs.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);
		fcs.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDrvLicNbr);
		fcs.setFieldChange(RoadField.TVDTLS_GOS_TV_KEY, inGosTvKey);
		fcs.setFieldChange(RoadField.TVDTLS_TRUCK_ID, inTruckId);
		fcs.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCardId);
		fcs.setFieldChange(RoadField.TVDTLS_BAT_NBR, inBatNbr);
		
		// load the tran and TV by stage id
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), getStageId());
		// pass the gate id
	    req.setParameter(RoadField.GATE_ID.getFieldId(), getGateId());
		
		// The truck panel's metafields, plus the gate id, tell the server which visit fields to
		// return.
		final MetafieldId[] reqFields = getFormFields();
		fcs.setFieldChange(MetafieldIdFactory.valueOf("reqFields"), reqFields);
		
		final CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
		req.addCrudOperation(crud);
			
		final BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadTruckVisit");
		
		final ValueObject vaoTv = response.getValueObject("TruckVisitDetails");
		
		// If TV returned successful ...
		if (vaoTv != null) {
			// In case, that we have filled fields in search panel..
			if (inTranNbrValue != null || inTranGkey != null) {
				// .. remove all panels and initialize new ones..
				clearTransaction();
			}
			// Set on every successful load; populatePanel reads it to suppress some onChange
			// events.
			_wasTrouble = CachedGateStage.isTrouble(getStageId());
			if (_wasTrouble) {
				// Without a transaction key, the load response's info messages are shown. With
				// one, and only when multi-stage trouble is on, the messages recorded for the
				// effective stage are read and shown instead.
				if (inTranGkey == null) {
					FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_TROUBLE_MESSAGES);
				}else {
					if(isMultiStageTroubleEnabled()){
						// get all the messages for the given tranGkey for the given stage...
						BizResponse stageMsgResponse = readStageTroubleMessages(inTranGkey, _effectiveStageId);
						FrameworkPresentationUtils.displayMessagesIfNeeded(stageMsgResponse, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_TROUBLE_MESSAGES);
					}	
				}
			}
			// The panels are rebuilt and filled before the lane LOVs below are set up.
			loadTruckVisitAndTransaction(inTranGkey, vaoTv, inTranNbrValue);

			// Restrict the entry lane list to the current gate.
			if (isHasTruckSearchPanel()) { // Two panels
				// isHasTruckSearchPanel returns false in this class, so here only the single panel
				// branch runs; the two-panel branch serves subclasses.
				final ICarinaLovWidget entryLaneWidget = (ICarinaLovWidget) getSearchPanelFormController().getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
				if (entryLaneWidget != null && entryLaneWidget.getValue() == null && _gateId != null) {
					final ParentDependentLovKey lovKey = new ParentDependentLovKey("entryLaneId", (Serializable) _gateId);
					entryLaneWidget.setLovKey(lovKey);
				}
			} else { // One panel
				// Entry and exit lane LOVs are limited to the lanes of this gate, and only while
				// the widget is still empty.
				final ICarinaLovWidget tvEntryLaneWidget = (ICarinaLovWidget) getTruckPanelFormController().getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
				if (tvEntryLaneWidget != null) {
					if (tvEntryLaneWidget.getValue() == null && _gateId != null) {
						final ParentDependentLovKey lovKey = new ParentDependentLovKey("entryLaneId", (Serializable) _gateId);
						tvEntryLaneWidget.setLovKey(lovKey);
					}

					// if still empty, take the entry lane from the truck visit.
					if (tvEntryLaneWidget.getValue() == null && vaoTv.getFieldValue(RoadField.TVDTLS_ENTRY_LANE) != null) {
						// Uses the visit's entry lane only when the widget is still empty after
						// the LOV change.
						getTruckPanelFormController().setWidgetValue(tvEntryLaneWidget, vaoTv.getFieldValue(RoadField.TVDTLS_ENTRY_LANE));
					}
				}
				// The exit lane is set from the visit's exit lane, or from the console's lane when
				// the visit has none.
				setAndPopulateExitLaneWidget(getTruckPanelFormController(), true, vaoTv.getFieldValue(RoadField.TVDTLS_EXIT_LANE));
			}
			
			// Enable the "Confirm Arrival" button
			getConfirmArrivalButton().setEnabled(true);
		} else {
			// A failed request shows its severe messages; a clean response without a visit shows a
			// "no truck visit" message.
			if (response.hasError()) {
				MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()),
				null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
			} else {
				final MetafieldUserMessageImp message = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__MESSAGE_NO_TV_EXIST, null, null);
				MessageDialog.showMessageDialog(message, null, RoadPropertyKeys.GATE__MESSAGE_NO_TV_EXIST);
			}
			// Start a new truck if transactions can start at this stage
			if (transactionsStartAtStage(getStageId())) {
				// At a stage where transactions can start, a new truck is started after a failed
				// search; otherwise focus returns to the licence field.
				startNewTruck();
			} else {
				getSearchPanelFormController().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).requestFocus();
			}
		}
	}

	/**
	 * Asks the server for the trouble messages stored for the transaction at the given stage.
	 */
	private BizResponse readStageTroubleMessages(Long inTranGkey, String inStageId){
		final BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_GKEY.getFieldId(), inTranGkey);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
		return CrudDelegate.executeBizRequest(req, "rodLoadTranStageTroubleMessages");
	}
	
	/**
	 * After a scan error with no truck visit yet, creates a TV from the truck details
	 * and polls the lane for the scanned attributes.
	 */
	public void createSkeletalTVAndTranFromScan() {
		// Runs only after a scan error and before any visit exists. A visit is created from the
		// truck panel when a truck id is present and either the trucking company is set or truck
		// ids are unique. The lane is polled again only when that save succeeds.
		if (_isErrorInScan && getTvdtlsGkey() == null) {
			String truckId = null;
			Long truckCmpGkey = null;
			if (_truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
				truckId = (String) _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue();
			}
			if (_truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null) {
				truckCmpGkey = (Long) _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue();
			}
			//Create TV only when truckId is present and
			// either unique truckID config is on (or) truck company is not null
			if (truckId != null
					&& (truckCmpGkey != null || (RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(getUserContext())))) {
				// Saved without validating the form, so a partly filled panel can still create the
				// visit.
				boolean canStartPolling = saveTruckDetails(false);
				if (getTvdtlsGkey() != null && canStartPolling) {
					pollForScannedAttributes();
				}
			}
		}
	}

	/**
	 * Starts a new truck and clears the scan cache.
	 */
	protected void startNewTruck() {
		startNewTruck(true);
	}

	/**
	 * Empty here; a subclass defines what starting a new truck does.
	 */
	protected void startNewTruck(boolean inClearScanCache) {
	}

	protected MetafieldId[] getFormFields() {
		// TV related fields from TruckPanel
		final ICarinaWidget[] tvWidgets = getTruckPanelFormController().
		getFormWidgets();
		// One slot per truck panel widget plus the gate id; e.g. 5 widgets give an array of 6 with
		// TVDTLS_GATE_ID last.
		final MetafieldId[] formMf = new MetafieldId[tvWidgets.length + 1];
		for (int i = 0; i < tvWidgets.length; i++) {
			formMf[i] = tvWidgets[i].getMetafieldId();
		}
		formMf[tvWidgets.length] = RoadCompoundField.TVDTLS_GATE_ID;
		return formMf;
	}

	protected boolean transactionsStartAtStage(String inStageId) {
		// Requires the gate configuration; a stage where no transaction type starts gives false.
		return !getGateConfiguration().getTranTypesStartingAtStage(inStageId).isEmpty();
	}
	/**
	 * Initialize the Transaction input panel(s) or Transaction Type LOV, Transaction Input panel
	 * Button(s) based on the Truck Visit or Stage Transaction Value Object.
	 *
	 * @param inTranGkeyValue Tran gkey long value
	 * @param inVao TV or TT value object
	 * @param inTranNbrValue Tran nbr
	 */
	protected void loadTruckVisitAndTransaction(final Long inTranGkeyValue,	final ValueObject inVao, final Long inTranNbrValue) {
		// At the trouble stage the screen becomes the stage the truck is stuck in. The effective
		// stage is worked out, the transaction panels are rebuilt for it, and extra visit fields
		// are read. After that, every stage runs the common initialization below.
		if (CachedGateStage.isTrouble(getStageId())) {
			// Initialize current stage page to follow up stage page for Trouble stage 
			// in case the Transaction is already in Trouble or Reentered.
			if(isMultiStageTroubleEnabled() && (inTranGkeyValue != null || inTranNbrValue != null)){
				// With multi-stage trouble and a known transaction, the first stage in trouble is
				// used, and the save button label gets it as a suffix, e.g. " (yard)".
				String firstStageInTrouble = readTransactionStages(inTranGkeyValue, inTranNbrValue);
				if(firstStageInTrouble != null) {
					_effectiveStageId= firstStageInTrouble;
					String saveButtonText = RoadPropertyKeys.SAVE_TRANSACTION.getKey() + " (" +  _effectiveStageId  + ")" ;
					getSaveTransactionButton().setLabel(saveButtonText);
				}
			}else{
				// Otherwise the visit's next stage becomes the effective stage.
				_effectiveStageId = inVao.getFieldString(RoadField.TVDTLS_NEXT_STAGE_ID);
			}
			// Old transaction panels and populators are disposed, and both caches are cleared, so
			// the effective stage's forms are built fresh.
			if (getTransactionPopulators() != null) {
				// dispose existing transaction panel and re-populate with the configured one.
				disposeTransactionDetailsPane();
				disposeTransactionPopulators();

				getTranSubTypeEnumFormMap().clear();
				_tranSubTypeEnumFormControllerMap.clear();
			}

			// A truck visit from another gate swaps in that gate's id and configuration.
			final String gateId = inVao.getFieldString(RoadCompoundField.TVDTLS_GATE_ID);
			// reset the config if different
			resetGateId(gateId);
		 	
			// From here on the controller acts as the effective stage, since getStageId now
			// returns it.
			_stageId = _effectiveStageId;

			// create new stage+truck panel map .
			createTranSubTypeEnumFormMap(_effectiveStageId);
			
			// refresh the transaction types supported at the stage id if any
			populateTransactionTypes(_effectiveStageId);
	
			// configure the truck visit panel for the stage.
			final CachedGateStageBaseConfiguration tvStage = _config.getStageTruckVisitConfig(_effectiveStageId);
			// The truck panel layout is recomputed for the effective stage, and the search panel
			// flag is then cleared.
			configureTruckVisitPanel(tvStage);
	
			_hasTruckSearchPanel = false;
	
			// Requires the truck panel controller to be a GateFormController, since it is cast to
			// that type.
			final GateFormTruckPopulator truckPopulator = new GateFormTruckPopulator((GateFormController) getTruckPanelFormController());
	
			truckPopulator.initializeTruckMidPanelLovs();
	
			// All attrs related to TruckVisitDetails
			final MetafieldIdList fields = new MetafieldIdList(getFormFields());
			// Only the remaining truck panel fields are read from the truck visit entity.
			if (fields.contains(RoadField.TRAN_NBR)) {
				fields.remove(RoadField.TRAN_NBR);
			}
			
			final ValueObject addFields = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", inVao.getFieldLong(ArgoField.CVD_GKEY), fields, false);
			// The extra visit fields are merged into the same value object that the panels are
			// filled from.
			inVao.appendValueObject(addFields);
		}
	
		// Kept for getFieldChanges, which sends the gate key instead of the gate id at trouble
		// stages.
		_gateGkey = inVao.getFieldLong(RoadField.TVDTLS_GATE);
	
		// The loading flag is true only while a specific transaction is being loaded, and it is
		// cleared once the LOVs are refreshed.
		setIsTranPanelIsLoading(inTranGkeyValue);
	
		initializePanelFromTruckVisit(inVao);
	
		// refresh the LOVS
		refreshLovs();
		
		clearIsTranPanelIsLoading();
	}

	private void clearIsTranPanelIsLoading() {
		_isTranPanelLoading = false;		
	}

	/**
	 * Refreshes the truck panel LOVs, the current transaction panel LOVs, then the appointment and
	 * group tables.
	 */
	public void refreshLovs() {
		refreshLovsForTruckPanel();
		refreshLovsForTransactionPanel();
		refreshTableData();
	}

	public void refreshTableData(){
		fetchAppointmentTableData(addTruckPanelFieldsToApptQueryFieldsMap());
		findDeliveryGroupsForDriver();
	}

	
	public void findDeliveryGroupsForDriver() {
		// Skips the query when the groups tab is not required, the table has no model or the truck
		// panel has no driver card field.
		Object groupTableModel = getGateUiProcessor().getTableModel("GATE_FORM_GROUPS_TABLE");
		if (!isGroupsTabRequired() || groupTableModel == null) {
			return;
		}
		final MetafieldIdList requiredFields = getGateUiProcessor().getTableFields("GATE_FORM_GROUPS_TABLE");
		ICarinaWidget iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
		if (iWidget == null) {
			return;
		}
		// The card id may be null; it is passed on as is.
		String driverCardId = (String) iWidget.getValue();
		final IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		final List grpVaoList = roadBizFacade.findDeliveryGroupsByDriver(getUserContext(), mc, requiredFields, driverCardId);
		getGateUiProcessor().replaceTableModel("GATE_FORM_GROUPS_TABLE", grpVaoList);
	}

	public boolean isTruckIdUnique() {
		return RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(getUserContext());
	}

	/**
	 * Loads the appointments matching the query fields into the appointment table.
	 *
	 * @param inQueryFields appointment query fields, may be <code>null</code>
	 */
	public void fetchAppointmentTableData(Map<MetafieldId, Object> inQueryFields){
		// Nothing is fetched without the appointment tab, a table model or query fields;
		// addTruckPanelFieldsToApptQueryFieldsMap returns null when there is no truck details
		// panel.
		Object appointmentTableModel = getGateUiProcessor().getTableModel("GATE_FORM_APPOINTMENT_TABLE");
		if(!isAppointmentTabRequired() || appointmentTableModel == null || inQueryFields == null) {
			return;
		}
		// The gate id is added to the caller's map itself.
		inQueryFields.put(RoadCompoundField.GATE_APPT_GATE_ID, _gateId);
		
		MetafieldIdList requiredFields = getGateUiProcessor().getTableFields("GATE_FORM_APPOINTMENT_TABLE");
		
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// Only appointments within the late tolerance are returned, and they are filtered by the
		// stage's appointment filter.
		List<ValueHolder> apptVaoList = roadBizFacade.getAppointmentsWithinLateTolerance(getUserContext(), mc, requiredFields, inQueryFields, getAppointmentsTabFilterId());

		getGateUiProcessor().replaceTableModel("GATE_FORM_APPOINTMENT_TABLE", apptVaoList);
	}
	
	public Map<MetafieldId, Object> addTruckPanelFieldsToApptQueryFieldsMap() {
		// Null without a truck details panel, which fetchAppointmentTableData treats as "no
		// query".
		if (!_hasTruckDetailsPanel) {
			return null;
		}
		Map<MetafieldId, Object> queryFields = new HashMap<MetafieldId, Object>();
		ICarinaWidget iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID, iWidget.getValue());
		}
			
		iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TV_APPOINTMENT_NBR);
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadCompoundField.GAPPT_APPT_TVA_NBR, iWidget.getValue());
		}

		// Falls back to the trucking id widget when the panel has no truck id widget.
		iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID );
		if(iWidget == null) {
			iWidget = _truckPanelFormController.getFormWidget(RoadBizMetafield.TVDTLS_TRUCKING_ID);
		}
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadApptsField.GAPPT_TRUCK_ID, iWidget.getValue());
		}
		iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, iWidget.getValue());
		}
		iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadApptsField.GAPPT_TRUCKING_COMPANY, iWidget.getValue());
		}
		return queryFields;
	}
	
	/**
	 * Initialize the Transaction input panel(s), the Transaction Type LOV/buttons,
	 * the Transaction Input Button(s), the Truck Details panel,
	 * and the callback timers based on the values in the Truck Visit value object.
	 *
	 * @param inVao Truck Visit Details value object
	 */
	public void initializePanelFromTruckVisit(final ValueObject inVao) {
		// Fills the panels and returns the transaction to show, or null; this must come before the
		// populators are added and the buttons updated.
		final Long tranGkey = initializePanelFromTVAndTT(inVao);

		// In effect _tranGkey always ends up equal to the returned key, null included.
		if (_tranGkey == null || !_tranGkey.equals(tranGkey)) {
			_tranGkey = tranGkey;
		}

		// Empty in this class; a subclass registers the populators for the panels just built.
		addTransactionPopulators();
		
		_tvdtlsGkey = (Long) inVao.getEntityPrimaryKey();
		
		// The status is read only when a transaction was selected.
		TranStatusEnum status = null;
		if (tranGkey != null) {
			final MetafieldIdList list = new MetafieldIdList(new MetafieldId[] {RoadField.TRAN_STATUS});
			final ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, list, false);
			status = (TranStatusEnum) vao.getFieldValue(RoadField.TRAN_STATUS);
		}

		// Make the Truck Details panel editable if the Transaction is incomplete or
		// truck visit updates are allowed
		if (TranStatusEnum.INCOMPLETE.equals(status) || isTruckVisitUpdateAllowed()) {
			enableTruckDetailsEntry(true);
		}

		// Focus goes to the transaction list table.
		getGateUiProcessor().requestFocus("TABLE_TRUCK_TRANSACTION");

		// For Transaction Entry screen Suspend button label.
		if (_lblSuspendStage == null) {
			_lblSuspendStage = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.SUSPEND_STAGE);
		}
		// The cancel truck button is relabelled as suspend stage.
		getCancelTruckButton().setLabel(_lblSuspendStage);		

		// Uses the effective stage, so the confirm arrival button follows the stage the truck is
		// actually at.
		showTruckButtonsForStage(_effectiveStageId);

		// Start polling the scale weight if configured
		startPollingTimerForTransactionScaleWeightIfConfigured();
		
		// poll the lane scans again after a scan error when polling for the next truck is allowed.
		if (isPollForNextTruckAllowed() && _isErrorInScan && _tranGkey == null) {
			pollForScannedAttributes();
		}
		
		// A visit already in TROUBLE enables the proceed-to-trouble button.
		if (_tvdtlsGkey != null) {
			MetafieldIdList list = new MetafieldIdList(new MetafieldId[] {RoadField.TVDTLS_STATUS});
			ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", _tvdtlsGkey, list, false);
			TruckVisitStatusEnum truckVisitStatus = (TruckVisitStatusEnum) vao.getFieldValue(RoadField.TVDTLS_STATUS);
			if (TruckVisitStatusEnum.TROUBLE.equals(truckVisitStatus)) {
				getProceedToTroubleButton().setEnabled(true);
			}
		  }
		
        // The facade has the last word on both buttons.
        getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
        getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());		
	}

	/**
	 * Polls the lane of the user's console; populateScansFromLane does nothing when there is no
	 * lane.
	 */
	protected void pollForScannedAttributes() {
		populateScansFromLane(getLaneKey());
	}

	protected Long getLaneKey() {
		return getLaneForConsole();
	}


  protected Long getLaneForConsole() {
    Serializable consoleGkey =
        ((ArgoUserContext) getUserContext()).getConsoleGkey();
    Long laneGkey = null;
    // Without a console there is no lane to look up.
    if (consoleGkey == null) {
      return laneGkey;
    }
    // Maps the console key to its lane through rodGetLaneByConsoleGkey; no GateLane object gives
    // null.
    BizRequest req = new BizRequest(getUserContext());
    req.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), consoleGkey);
    BizResponse res = CrudDelegate.executeBizRequest(req, "rodGetLaneByConsoleGkey");
    ValueObject laneDetail = res.getValueObject("GateLane");
    if (laneDetail != null) {
      laneGkey = (Long) laneDetail.getFieldValue(ArgoField.LANE_GKEY);
    }
    return laneGkey;
  }

  /**
   * Creates a truck visit and its transactions from the lane's scan values and the values in the truck panel.
   *
   * @param inLaneGkey the gkey of the lane associated with the console.
   */
  protected void populateScansFromLane(Long inLaneGkey) {
    // No lane, or a disposed controller, means nothing is requested.
    if (inLaneGkey == null || _disposed) return;
    //Get existing scan values from truck panel
    String truckId = null;
    String truckLicNo = null;
    String truckBatNo = null;
    String truckTagId = null;
    String driverCarId = null;
    // Defaults to true, so a response without a visit and without severe messages changes nothing.
    Boolean isValidScan = true;

    if (getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
      truckId = (String) getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue();
    }

    if (getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
      truckLicNo = (String) getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue();
    }

    if (getFormWidget(RoadField.TVDTLS_BAT_NBR) != null) {
      truckBatNo = (String) getFormWidget(RoadField.TVDTLS_BAT_NBR).getValue();
    }

    if (getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID) != null) {
      truckTagId = (String) getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID).getValue();
    }

    if (getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) != null) {
      driverCarId = (String) getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();
    }
    // The truck panel's current values are sent with the lane and stage, so the server can combine
    // them with the lane's scans.
    BizResponse rsp = createVisitAndTransactionsFromScans(inLaneGkey, _stageId, truckId, truckLicNo, truckBatNo, truckTagId, driverCarId);

    ValueObject tvdtlsVao = rsp.getValueObject("TruckVisitDetails");
    if (tvdtlsVao != null) {
      isValidScan = (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN);
    }
    // An invalid scan stops polling, shows the scan error and focuses the truck panel for manual
    // entry.
    if (!isValidScan) {
      _isErrorInScan = true;
      String message = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__ERROR_FETCHING_SCAN_VALUES);
      showMessage(message);
      focusOnFirstFieldInTruckPanel();
      switchPollingTimerForTruck(false);
      switchPollingTimerIndicator(false);

    } else if (FrameworkPresentationUtils.displayMessagesIfNeeded(rsp, MessageLevel.SEVERE,
        RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
        RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION)) {
      // Severe messages were already shown by displayMessagesIfNeeded; polling stops and the error
      // flag is set.
      _isErrorInScan = true;
      LOGGER.error("Unable to get scanned values");
      switchPollingTimerForTruck(false);
      switchPollingTimerIndicator(false);

    } else if (tvdtlsVao != null) {
      // A good scan stops polling, clears the message, fills the panels and shows any warnings.
      _isErrorInScan = false;
      switchPollingTimerForTruck(false);
      switchPollingTimerIndicator(false);
      showMessage(null);
      populateTruckVisitDetailsFromCache(tvdtlsVao);
      if (rsp.containsMessageLevel(MessageLevel.WARNING)) {
        showWarnings(null, rsp);
      }

      // With automatic cursor positioning on, focus goes to the truck panel when licence or
      // company is missing. Next comes the mid panel when the container or appointment number is
      // missing and no transaction panel is open, then the current transaction panel, and
      // otherwise the truck panel.
      if (isAllowConditionalNavigate()) {
        if (isAnyTruckPanelFieldIsEmpty(tvdtlsVao)) {
          getTruckPanelFormController().getGateUiProcessor().requestFocus(_truckPanelFormController.getVariform().getVariformId());
          focusOnFirstFieldInTruckPanel();
        } else if (isAnyMidPanelFieldIsEmpty(tvdtlsVao) && getCurrentTransactionPanelFormController() == null) {
          focusOnFirstFieldInMidPanel();
        } else if (getCurrentTransactionPanelFormController() != null) {
          getGateUiProcessor().requestFocus(getCurrentTransactionPanelFormController().getVariform().getVariformId());
          focusOnFirstFieldInCurrentTransactionPanel();
        } else {
          getGateUiProcessor().requestFocus(getTruckPanelFormController().getVariform().getVariformId());
          focusOnFirstFieldInTruckPanel();
        }
      } else {
        // Without automatic positioning, focus goes to the mid panel if present, else to the truck
        // panel.
        if (getMidPanelFormController() != null) {
          focusOnFirstFieldInMidPanel();
        } else {
          focusOnFirstFieldInTruckPanel();
        }
        getGateUiProcessor().requestFocusOnComponent();
      }
    }
  }

  /**
   * The truck panel counts as incomplete when the licence or the trucking company is missing from
   * the scan.
   */
  private boolean isAnyTruckPanelFieldIsEmpty(ValueObject inTvdtlsVao) {
    if (inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null
        && inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY) != null) {
      return false;
    }
    return true;
  }

  /**
   * The mid panel counts as incomplete when the container number or the appointment number is
   * missing.
   */
  private boolean isAnyMidPanelFieldIsEmpty(ValueObject inTvdtlsVao) {
    if (inTvdtlsVao.getFieldValue(RoadBizMetafield.T_TRAN_CTR_NUMBER) != null
        && inTvdtlsVao.getFieldValue(RoadBizMetafield.T_TRAN_APPT_NUMBER) != null) {
      return false;
    }
    return true;
  }

  /**
   * Determines whether to use cursor positioning when in the gate screen.
   *
   * @return true to navigate the cursor to the next empty field when submitting the form
   */
  private boolean isAllowConditionalNavigate() {
    return RoadConfig.GATE_FORM_AUTOMATE_CURSOR_POSITION.isOn(getUserContext());
  }

  /**
   * Shows the confirm arrival button if the stage's truck visit configuration has on-arrival tasks.
   */
  public void showTruckButtonsForStage(String inStageId) {
    CachedGateStageBaseConfiguration stageTvConfig = getGateConfiguration().getStageTruckVisitConfig(inStageId);
    if (stageTvConfig != null) {
      // The confirm arrival button is visible only when the stage's truck visit configuration has
      // ON_ARRIVAL tasks; it is always enabled.
      boolean isConfirmArrivalEnabled =
          !stageTvConfig.getTasks(GateTaskTimingEnum.ON_ARRIVAL).isEmpty();

      _confirmArrivalButton.setVisible(isConfirmArrivalEnabled);
      _confirmArrivalButton.setEnabled(true);
    }
  }

  /**
   * @return true if any configured tran type starts at stage.
   */
  protected boolean transactionsStartAtThisStage() {
    return !_config.getTranTypesStartingAtStage(getStageId()).isEmpty();
  }

  public boolean isTruckVisitUpdateAllowed() {
    return RoadConfig.ALLOW_UPDATE_TRUCK_VISIT_FOR_SAVED_TRANSACTIONS.isOn(getUserContext());
  }

  /**
   * Sets the 'enabled' property for any truck details entry into the truck details panel.
   *
   * @param inEnable true to enable fields for the user to enter values.
   */
  protected void enableTruckDetailsEntry(boolean inEnable) {
    // Only applies when there is a truck details panel. View-only widgets are left untouched
    // whatever inEnable says.
    if (_hasTruckDetailsPanel) {
      ICarinaWidget[] formWidgets = getFormWidgets();
      for (int i = 0; i < formWidgets.length; i++) {
        ICarinaWidget formWidget = formWidgets[i];

        DisplayMode mode = formWidget.getFieldUsage().getDisplayMode();
        if (!DisplayMode.VIEW_ONLY.equals(mode)) {
          formWidget.setEnabled(inEnable);
        }
      }
      _isTruckPanelEnabled = inEnable;
    }
  }

  public boolean isTruckVisitLoaded() {
    return getTvdtlsGkey() != null;
  }

  /**
   * False when no visit is loaded; otherwise compares keys by value.
   */
  public boolean isTruckVisitLoaded(final Long inTvdtlsGkey) {
    return getTvdtlsGkey() != null && getTvdtlsGkey().equals(inTvdtlsGkey);
  }

  /**
   * Fills the truck panel and the transaction panel from a truck visit and returns the transaction
   * shown, or null. Null comes back when no transaction is selected, when the transaction belongs
   * to another gate, or when its form cannot be found.
   */
  public Long initializePanelFromTVAndTT(ValueObject inVao) {
    // clear the mid panel values
    clearPanel(getMidPanelFormController());

    Long tranGkey;
    ICarinaWidget[] tvFormWidgets = getFormWidgets();

    Long selectedTranForDisplayGkey = null;
    Long autoSelectedTranGkey = null;
    // The visit's own transaction wins. When it has none and auto population is on, one is picked
    // by autoSelectTranForAutoPopulationAtOutgate.
    Long userOrAutoSelectedTranGkey = (Long) inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
    boolean isAutoTranPopulateSettingOn = true;

    UserContext userContext = PresentationContextUtils.getRequestContext().getUserContext();
    if (userContext != null) {
      isAutoTranPopulateSettingOn = RoadConfig.AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM.isOn(userContext);
    }
    if (userOrAutoSelectedTranGkey == null && isAutoTranPopulateSettingOn) {
      autoSelectedTranGkey = autoSelectTranForAutoPopulationAtOutgate(inVao);
      selectedTranForDisplayGkey = autoSelectedTranGkey;
    } else {
      selectedTranForDisplayGkey = userOrAutoSelectedTranGkey;
    }
    tranGkey = selectedTranForDisplayGkey;

    // For a UK transaction the truck panel is not overwritten from the visit.
    if (!isTransactionTypeUnkown(inVao)) {
      // copy the truck visit values into the truck panel, except the entry lane
      for (int i = 0; i < tvFormWidgets.length; i++) {
        ICarinaWidget tvFormWidget = tvFormWidgets[i];
        if (!tvFormWidget.getMetafieldId().equals(RoadField.TVDTLS_ENTRY_LANE) &&
            inVao.getFieldValue(tvFormWidget.getMetafieldId()) != null) {
          tvFormWidget.setValue(inVao.getFieldValue(tvFormWidget.getMetafieldId()), true);
        }
      }
    }

    ValueObject fldVao = null;
    TranSubTypeEnum subType;
    // No transaction empties the transaction panels and resets the dropdown.
    if (tranGkey == null) {
      clearTransactionFields();
      selectNullTransactionTypeInDropdown();
    } else {
      // read the fields needed to pick the transaction form
      MetafieldIdList list = new MetafieldIdList(
          new MetafieldId[]{
              RoadField.TRAN_SUB_TYPE,
              RoadCompoundField.TRAN_NEXT_GATE_ID,
              RoadField.TRAN_STAGE_ID,
              RoadField.TRAN_NEXT_STAGE_ID,
              RoadField.TRAN_CTR_OPERATOR,
              RoadField.TRAN_CTR_TYPE_ID,
              RoadField.TRAN_CHS_OPERATOR,
              RoadField.TRAN_CHS_TYPE_ID,
              RoadField.TRAN_CTR_ACC_OPERATOR,
              RoadField.TRAN_CTR_ACC_TYPE_ID,
              RoadField.TRAN_CHS_ACC_OPERATOR,
              RoadField.TRAN_CHS_ACC_TYPE_ID});
      ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey,
          list, false);

      // A transaction destined for another gate is refused with a dialog, and the method returns
      // before the transaction table is requeried.
      String tranNextGateId = vao.getFieldString(RoadCompoundField.TRAN_NEXT_GATE_ID);
      // Gate ID: Only inform about mismatched Gate ID if the transactions next gate doesn't match
      if (tranNextGateId != null && !getGateId().equals(tranNextGateId)) {
        MessageDialog.showMessageDialog(new MetafieldUserMessageImp(
            RoadPropertyKeys.GATE__CANNOT_PROCESS_TRANSACTION_DIFFERENT_GATE,
            null,
            new Object[]{tranNextGateId, getGateId()}), null, RoadPropertyKeys.GATE__UNABLE_TO_PROCESS_TRANSACTION);
        return null;
      }

      subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);
      // the transaction's effective stage, if any, replaces its stored stage

      String stageId = (String) vao.getFieldValue(RoadField.TRAN_STAGE_ID);
      // A stage in trouble for this transaction replaces the stored stage id.
      String effectiveStageId = readTransactionStages(tranGkey, null);
      if (effectiveStageId != null) {
        stageId = effectiveStageId;
      }

      String nextStageId = (String) vao.getFieldValue(RoadField.TRAN_NEXT_STAGE_ID);
      // A UK transaction asks the clerk to choose a type from those that can start at the
      // effective stage.
      if (TranSubTypeEnum.UK.equals(subType)) {
        // if transaction type is UK, show a dialog
        List<String> subTypesStartingAtStage = _config.getTranTypesStartingAtStage(_effectiveStageId);
        showTransactionTypeChooserDialog(subTypesStartingAtStage, inVao);
      } else if (stageId.equals(nextStageId)) {
        // When the stage equals the transaction's next stage, the form is taken from the cache or
        // looked up for the visit's gate and this stage. A failed lookup returns null.
        FormController trbFormController = null;
        if (getTranSubTypeFormController(subType) != null) {
          trbFormController = getTranSubTypeFormController(subType);
        } else {
          Form trbForm;
          try {
             // _gateId is replaced with the visit's gate before the lookup.
             _gateId = (String) inVao.getFieldValue(RoadCompoundField.TVDTLS_GATE_ID);
            trbForm = findForm(subType, _gateId, stageId);
          } catch (Exception e) {
            return null;
          }
          _tranSubTypeEnumFormMap.put(subType, trbForm);
          trbFormController = getTranSubTypeFormController(subType);
        }
        ICarinaWidget[] trbFormWidgets = trbFormController.getFormWidgets();
        MetafieldIdList fldList = getMetafieldIdListFromWidgets(trbFormWidgets);
        fldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey,
            fldList, false);
        // The selected type and the current panel are switched to the transaction's, and saving is
        // enabled.
        _selectedTransactionType = subType;
        _currentTransactionPanelFormController = trbFormController;
        _saveTransactionButton.setEnabled(true);
        getGateUiProcessor().setDefaultButton(_saveTransactionButton);
      } else if (getTranSubTypeEnumFormMap().get(subType) != null) {
        // Otherwise the transaction is shown only when this stage has a form for its sub type; the
        // panel gets the operator and equipment type map under TRUCK_TRAN_FIELD_VALUE.
        _selectedTransactionType = subType;
        _currentTransactionPanelFormController = getTranSubTypeFormController(subType);
        if (_currentTransactionPanelFormController != null) {
          _currentTransactionPanelFormController.setAttribute("TRUCK_TRAN_FIELD_VALUE", getTranFieldValue(vao));
        }
        MetafieldIdList fldList = getMetafieldIdListFromWidgets(_currentTransactionPanelFormController.getFormWidgets());
        // Lot fields are removed from the read. A slot id is derived from the container position,
        // or from the chassis position when there is no container one, and set only if not already
        // present.
        if (fldList.getSize() > 0) {
          // lot fields are not read here
          fldList.removeAll(RoadCompoundField.getLotFields());
          fldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
          LocPosition position = null;
          if (fldVao.isFieldPresent(RoadField.TRAN_CTR_POSITION)) {
            position = (LocPosition) fldVao.getFieldValue(RoadField.TRAN_CTR_POSITION);
          } else if (fldVao.isFieldPresent(RoadField.TRAN_CHS_POSITION)) {
            position = (LocPosition) fldVao.getFieldValue(RoadField.TRAN_CHS_POSITION);
          }
          if (position != null) {
            fldVao.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID, position.getPosSlot());
          }
          getGateUiProcessor().setDefaultButton(_saveTransactionButton);
          _saveTransactionButton.setEnabled(true);
        }
      }

      getGateUiProcessor().updateTranHelpButton();
      // The details pane is redrawn for the transaction's sub type key.
      getGateUiProcessor().redrawTransactionDetailsPane(subType.getKey());
      // For a known type with a panel, the dropdown shows the type (when listed) and is locked,
      // then the panel is filled.
      if (!TranSubTypeEnum.UK.equals(subType) && getCurrentTransactionPanelFormController() != null) {
        if (tranTypeLovHasSubType(subType)) {
          setTransactionTypeLovSelection(subType);
        }
        getTransactionTypeDropdown().setEnabled(false);
        populatePanel(_selectedTransactionType, inVao, fldVao, tranGkey);
      }
    }
    // The transaction list table always shows this visit's transactions once this point is
    // reached.
    DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(
        PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, inVao.getEntityPrimaryKey()));
    getGateUiProcessor().replaceBaseQuery("TABLE_TRUCK_TRANSACTION", dq);
    refreshTableData();
    // The finish button is enabled after any load that reaches this point.
    _finishTruckButton.setEnabled(true);
    return tranGkey;
  }

  /**
   * Operators are copied as they are; equipment type ids are swapped for EquipType keys. Ids with
   * no match map to null.
   */
  private Map<MetafieldId, Object> getTranFieldValue(ValueObject inVao) {
    Map<MetafieldId, Object> fieldValue = new HashMap<MetafieldId, Object>();
    if(inVao != null) {
      Map<String, Long> eqTypeFieldValue = getEqTypeFieldValue(inVao);
      fieldValue.put(RoadField.TRAN_CTR_OPERATOR, inVao.getFieldValue(RoadField.TRAN_CTR_OPERATOR));
      fieldValue.put(RoadField.TRAN_CTR_ACC_OPERATOR, inVao.getFieldValue(RoadField.TRAN_CTR_ACC_OPERATOR));
      fieldValue.put(RoadField.TRAN_CHS_OPERATOR, inVao.getFieldValue(RoadField.TRAN_CHS_OPERATOR));
      fieldValue.put(RoadField.TRAN_CHS_ACC_OPERATOR, inVao.getFieldValue(RoadField.TRAN_CHS_ACC_OPERATOR));

      fieldValue.put(RoadField.TRAN_CTR_TYPE_ID, eqTypeFieldValue.get((String)inVao.getFieldValue(RoadField.TRAN_CTR_TYPE_ID)));
      fieldValue.put(RoadField.TRAN_CTR_ACC_TYPE_ID, eqTypeFieldValue.get((String)inVao.getFieldValue(RoadField.TRAN_CTR_ACC_TYPE_ID)));

      fieldValue.put(RoadField.TRAN_CHS_TYPE_ID, eqTypeFieldValue.get((String)inVao.getFieldValue(RoadField.TRAN_CHS_TYPE_ID)));
      fieldValue.put(RoadField.TRAN_CHS_ACC_TYPE_ID, eqTypeFieldValue.get((String)inVao.getFieldValue(RoadField.TRAN_CHS_ACC_TYPE_ID)));
    }
    return fieldValue;
  }


        /**
         * All four type ids are resolved with one query: an equality test for one distinct id, an
         * "in" test for several. No ids means no query and an empty map.
         */
        private Map<String, Long> getEqTypeFieldValue(ValueObject inVao) {
            Map<String, Long> fieldValue = new HashMap<String, Long>();
            Set<String> eqTypeSet = new HashSet<String>();

            addEqTypeValue(eqTypeSet, inVao, RoadField.TRAN_CTR_TYPE_ID);
            addEqTypeValue(eqTypeSet, inVao, RoadField.TRAN_CTR_ACC_TYPE_ID);
            addEqTypeValue(eqTypeSet, inVao, RoadField.TRAN_CHS_TYPE_ID);
            addEqTypeValue(eqTypeSet, inVao, RoadField.TRAN_CHS_ACC_TYPE_ID);

            if (!eqTypeSet.isEmpty()) {
                DomainQuery dq = QueryUtils.createDomainQuery("EquipType")
                        .addDqField(ArgoRefField.EQTYP_GKEY)
                        .addDqField(ArgoRefField.EQTYP_ID);
                if (eqTypeSet.size() == 1) {
                    dq.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_ID, eqTypeSet.iterator().next()));
                } else {
                    dq.addDqPredicate(PredicateFactory.in(ArgoRefField.EQTYP_ID, eqTypeSet));
                }

                BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
                QueryResult result = res.getQueryResult();

                if (result != null) {
                    int resultCount = result.getCurrentResultCount();

                    for (int i = 0; i < resultCount; i++) {
                        ValueHolder vao = result.getValueHolder(i);
                        String eqTypeId = (String) vao.getFieldValue(ArgoRefField.EQTYP_ID);
                        Long eqGkey = (Long) vao.getFieldValue(ArgoRefField.EQTYP_GKEY);
                        fieldValue.put(eqTypeId, eqGkey);
                    }

                }

            }
            return fieldValue;
        }

        /**
         * Null types are left out of the set.
         */
        private void addEqTypeValue(Set<String> inEqTypeSet, ValueObject inVao, MetafieldId inMetafieldId){
            String eqType = (String) inVao.getFieldValue(inMetafieldId);
            if(eqType != null){
                inEqTypeSet.add(eqType);
            }
        }

        /**
         * Opens the type chooser with the types that can start at the stage, minus UK. The chosen
         * type fills its panel from the visit, with the "isPopulate" marker set. An empty or null
         * list only logs.
         */
        private void showTransactionTypeChooserDialog(List<String> inSubTypesStartingAtStage, final ValueObject inVao) {
            if (inSubTypesStartingAtStage != null && !inSubTypesStartingAtStage.isEmpty()) {
                inSubTypesStartingAtStage.remove(TranSubTypeEnum.UK.getKey());

                VariformUiCommand command = new VariformUiCommand("ROD_TRAN_TYPE_CHOOSER_FORM");
                command.setTitle(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_SELECT_TRAN_TYPE));
                command.setAttribute("overrideDefaultTableTitle", true);
                command.setAttribute("removeCancelButton", false);
                command.setAttribute("tranSubTypesStartingAtStage", inSubTypesStartingAtStage);
                command.setAttribute("actionCommand", new IDialogCallback<Map<String, Object>>() {
                    @Override
                    public void process(Map<String, Object> inData) {
                        FieldChanges fieldChanges = (FieldChanges) inData.get("formMetafieldList");
                        // Nothing happens when the dialog returns no sub type.
                        if (fieldChanges.hasFieldChange(RoadGuiMetafield.TRAN_SUB_TYPE) && inVao != null) {
                            TranSubTypeEnum subType = (TranSubTypeEnum) fieldChanges.getFieldChange(RoadGuiMetafield.TRAN_SUB_TYPE).getNewValue();
                            ConfigurableGateFormController.this.getRequiredFieldsFromScan(inVao, subType, true);
                        }
                    }
                });
                command.execute();
            } else {
                LOGGER.info("No transaction types to show");
            }
        }

    /**
     * True when the sub type appears in the dropdown's index array; null is never listed.
     */
    private Boolean tranTypeLovHasSubType(TranSubTypeEnum inSubType) {
            if (inSubType == null) {
                return false;
            }

            for (TranSubTypeEnum subType : getTransactionTypeDropdownIndex()) {
                if (inSubType.equals(subType)) {
                    return true;
                }
            }
            return false;
        }

    /**
     * True for a known transaction key, false for null.
     */
    private void setIsTranPanelIsLoading(Serializable inTranGkey) {
        if (inTranGkey != null) {
            _isTranPanelLoading = true;
        } else {
            _isTranPanelLoading = false;
        }
    }


    private void populateTransactionTypes(String inStageId) {

            fillTransactionTypeDropdown(inStageId);

        }


        /**
         * Disposes every populator, then every panel controller used as a key, then empties the
         * map.
         */
        protected void disposeTransactionPopulators() {

            if (_transactionPopulators != null) {
                for (Map.Entry<FormController,GateFormTransactionPopulator> entry : _transactionPopulators.entrySet()) {
                    GateFormTransactionPopulator formTransactionPopulator = entry.getValue();
                    formTransactionPopulator.dispose();
                    formTransactionPopulator = null;
                }

                for (IFormController formController : _transactionPopulators.keySet()) {
                    formController.dispose();
                    formController = null;
                }

                _transactionPopulators.clear();
            }
        }

        protected void disposeTransactionDetailsPane() {
            getGateUiProcessor().disposeTransactionDetailsPane();
        }

        /**
         * True only at a trouble stage while the server still reports a stage in trouble for the
         * transaction.
         */
        protected boolean isMoreTroubleStagesToResolve(Long inTranGkey, String inStageId) {
            Boolean returnValue = false;

            if (CachedGateStage.isTrouble(inStageId)) {
                String nextTroubleStageId = readTransactionStages(inTranGkey, null);

                returnValue = nextTroubleStageId != null;
            }

            return returnValue;
        }

        /**
         * Asks for the first stage in trouble by transaction key or number, whichever is set; null
         * when there is none.
         */
        protected String readTransactionStages(Long inTranGkey, Long inTranNbrValue) {
            UserContext userContext = getUserContext();
            String lastStageId = null;
            BizRequest req = new BizRequest(userContext);
            req.setParameter(RoadField.TRAN_GKEY.getFieldId(), inTranGkey);
            req.setParameter(RoadField.TRAN_NBR.getFieldId(), inTranNbrValue);

            BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadFirstTruckTransactionStageInTrouble");

            ValueObject vao = response.getValueObject("TruckTransactionStage");
            if (vao != null) {
                lastStageId = (String) vao.getFieldValue(RoadField.TTSTAGE_ID);
            }
            return lastStageId;
        }

        /**
         * False when the gate configuration is unavailable.
         */
        protected boolean isMultiStageTroubleEnabled() {
            Boolean enabled = false;

            CachedGateConfiguration gateConfig = getGateConfiguration();
            if (gateConfig != null) {
                enabled = gateConfig.isMultiStageTroubleEnabled();
            }
            return enabled;
        }

        @Override
        public void loadTransactionToPanel(Long inTranGkey) {

            // The current panel is re-enabled before everything is cleared and reloaded, so an
            // earlier disable does not carry over.
            enableFormWidgets();

            //Make sure that transaction dropdown has no selected transaction
            selectNullTransactionTypeInDropdown();
            clearTransaction();
            // Load the Truck Visit details
            loadTruckVisitByTransactionGkey(inTranGkey);

            // At a trouble stage with multi-stage trouble, a dialog lists the stages of this
            // transaction; no other checks apply there.
            if (CachedGateStage.isTrouble(getStageId())) {
                if (isMultiStageTroubleEnabled()) {
                    VariformUiCommand vuc = new VariformUiCommand("TABLE_TROUBLE_TRAN_STAGES");
                    List<Serializable> trangkeys = new ArrayList<Serializable>();
                    trangkeys.add(inTranGkey);
                    vuc.setSource(trangkeys);
                    vuc.setDestination(DestinationEnum.DIALOG);
                    vuc.execute();
                }
            } else {
                // Outside trouble, the transaction's type, next stage and status decide whether it
                // can be edited here.
                MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE, RoadField.TRAN_NEXT_STAGE_ID, RoadField.TRAN_STATUS});
                ValueObject tranVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction",inTranGkey, list,false);

                TranSubTypeEnum tranSubType = (TranSubTypeEnum)tranVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
                String tranNextStageId = (String)tranVao.getFieldValue(RoadField.TRAN_NEXT_STAGE_ID);
                TranStatusEnum tranStatus = (TranStatusEnum)tranVao.getFieldValue(RoadField.TRAN_STATUS);

                UserMessage msgCannotProcess = null;
                // A transaction that is no longer in progress is refused, unless it is COMPLETE
                // and this stage allows editing completed transactions. E.g. CLOSED is always
                // refused; COMPLETE passes at such a stage.
                if (!isCompletedTranEditAllowedAtThisStage(getStageId(), tranStatus) && !isTranInProgress(tranStatus)) {
                    msgCannotProcess = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__TRANSACTION_CANNOT_CHANGE_STATUS, null, new String[]{tranStatus.getKey()});
                }
                else if (tranNextStageId != null && getStageId() != null && !tranNextStageId.equals(getStageId())
                        && !isBreakBulk(tranSubType) && !isTransactionAllowedAtThisStage(getStageId(), tranNextStageId)) {
                    // A transaction waiting at another stage is refused, unless it is break bulk
                    // or this stage allows that next stage.
                    msgCannotProcess = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__TRANSACTION_TYPE_CANNOT_BE_PROCESSED_AT_STAGE, null, new String[]{tranSubType.getKey(), tranNextStageId, getStageId()});
                }

                // Display message complaining about transaction type and stage violation
                if (msgCannotProcess != null) {
                    MessageDialog.showMessageDialog(msgCannotProcess, null, RoadPropertyKeys.GATE__UNABLE_TO_PROCESS_TRANSACTION);
                    // A refused transaction stays visible but read-only.
                    disableFormWidgets(tranSubType);
                }
            }
        }

        public CarinaButton getConfirmArrivalButton() {
            return _confirmArrivalButton;
        }

        public CarinaButton getSaveTransactionButton() {
            return _saveTransactionButton;
        }

        private boolean isTransactionAllowedAtThisStage(String inStageId, String inTranNextStage) {
            boolean allowed = false;

            CachedGateConfiguration gateConfig = getGateConfiguration();
            if (gateConfig != null) {

                CachedGateStage stage = gateConfig.getStage(inStageId);
                // Requires the stage id to exist in the configuration.
                allowed = stage.allowsStage(inTranNextStage);
            }

            return allowed;
        }

        private boolean isCompletedTranEditAllowedAtThisStage(String inStageId, TranStatusEnum inTranStatusEnum) {
            boolean allowed = false;

            // Only COMPLETE transactions can be allowed; any other status gives false.
            if (TranStatusEnum.COMPLETE.equals(inTranStatusEnum)) {
                CachedGateConfiguration gateConfig = getGateConfiguration();
                if (gateConfig != null) {
                    CachedGateStage stage = gateConfig.getStage(inStageId);
                    allowed = stage.isTransactionEditAllowed();
                }
            }
            return allowed;
        }

        public void displayCtrAlreadySelectedForGroupMsg() {
            BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__GROUP_ALREADY_HAS_A_SELECTED_CTR, null);
            MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__GROUP_ALREADY_HAS_A_SELECTED_CTR);

        }

        /**
         * True only when the current panel has both an import release number and an assigned
         * container number.
         */
        public Boolean checkIfGroupAlreadyInTransPanel(String inGrpId) {

            if (getCurrentTransactionPanelFormController() == null) {
                return false;
            }

            String tranImportRelNbrStr = null;
            ICarinaWidget tranImportRelNbrWidget = getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR);
            if (tranImportRelNbrWidget != null) {
                tranImportRelNbrStr = (String)tranImportRelNbrWidget.getValue();
            }

            String tranCtrNbrAssignedStr = null;
            ICarinaWidget tranCtrNbrAssignedWidget = getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
            if (tranCtrNbrAssignedWidget != null) {
                tranCtrNbrAssignedStr = (String)tranCtrNbrAssignedWidget.getValue();
            }

            return ((tranImportRelNbrStr != null) && (tranCtrNbrAssignedStr != null)) ;
        }

        /**
         * Asks the server to pick equipment for a delivery group. When a visit is loaded, the
         * ValidateDelGroupGroovyImpl script can veto the group first. The equipment type comes
         * from the visit's transactions, and the selected equipment fills the transaction panel.
         */
        public void selectEquipmentFromXpsByGroup(String inGrpId) {
            String truckLicenseNbr = null;
            String eqTypeId = null;

            // validate the delivery group through the custom groovy, if one is installed
            EntityId entityId = EntityIdFactory.valueOf("Group");
            // Only the arguments map carries data; the key list is passed empty.
            List<Serializable> gKeys = new ArrayList<Serializable>();
            Map args = new HashMap();
            if (getTvdtlsGkey() != null) {
                args.put("TruckVisitDetailsGkey", getTvdtlsGkey());
                args.put("DeliveryGroupId", inGrpId);
                try {
                    RequestContext requestContext = PresentationContextUtils.getRequestContext();
                    if (requestContext != null) {
                        UserContext userContext = requestContext.getUserContext();
                        String groovyClass = "ValidateDelGroupGroovyImpl";
                        String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                        if (groovy != null){
                            CustomGroovyInvoker.invokeCustomGroovy(groovy,
                                    new Class[] {EntityId.class, List.class, Map.class},
                                    new Object[] {entityId, gKeys, args},
                                    groovyClass,
                                    "execute",
                                    userContext);
                        } else {
                            LOGGER.info("Could not find groovy " + groovyClass);
                        }
                    }
                } catch (BizViolation bizViolation) {
                    // A veto from the script is shown and ends the selection.
                    MessageDialog.showMessageDialog(bizViolation, bizViolation.getMessageKey(), bizViolation.getMessageKey());
                    return;

                } catch (BizFailure bizFailure) {
                    MessageDialog.showMessageDialog(bizFailure, bizFailure.getMessageKey(), bizFailure.getMessageKey());
                    return;
                }
            }
            IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
            MessageCollector mc1 = MessageCollectorFactory.createMessageCollector();
            eqTypeId = roadBizFacade.getTranEqTypeId(getUserContext(), mc1, getTvdtlsGkey());

            ICarinaWidget truckLicNbrWidget = getTruckPanelFormController().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
            if (truckLicNbrWidget != null) {
                truckLicenseNbr = (String)truckLicNbrWidget.getValue();
            }

            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TRAN_GROUP_ID.getFieldId(), inGrpId);
            req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), truckLicenseNbr);
            req.setParameter(ArgoRefField.EQTYP_ID.getFieldId(), eqTypeId);
            req.setParameter(RoadField.GATE_ID.getFieldId(), getGateId());

            BizResponse response = CrudDelegate.executeBizRequest(req, "rodSelectEqByGrpId");

            // Errors map to three dialogs: the XPS TPC error, no equipment with the desired
            // characteristics, or a generic error.
            MessageCollector mc2 = ArgoUtils.createMessageCollector(response.getMessages().iterator());
            if (mc2.hasError()) {
                if (mc2.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)) {
                    MessageDialog.showMessageDialog(mc2, ArgoPropertyKeys.XPS_TPC_ERROR, ArgoPropertyKeys.XPS_TPC_ERROR);
                    return;
                }else if  (mc2.containsMessage(RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS)) {
                    MessageDialog.showMessageDialog(mc2, RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS, RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS);
                    return;
                }else {
                    MessageDialog.showMessageDialog(mc2, RoadPropertyKeys.GATE__XPS_GENERIC_ERROR, RoadPropertyKeys.GATE__XPS_GENERIC_ERROR);
                    return;
                }
            }

            // The selected transaction comes back under the TruckTransaction class name.
            ValueObject inVao = response.getValueObject(TruckTransaction.class.getName());
            if (inVao != null) {
                showTransactionPanelAfterSelectionByGroup(inVao);
            }
        }

        /**
         * Empties the mid panel, selects the returned sub type (which switches the current panel
         * through the dropdown listener) and fills that panel.
         */
        public void showTransactionPanelAfterSelectionByGroup(ValueObject inVao) {
            clearPanel(getMidPanelFormController());

            TranSubTypeEnum transactionTypeToSelect = (TranSubTypeEnum)inVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
            setTransactionTypeLovSelection(transactionTypeToSelect);

            //populate current form with returned equip and container from XPS
            populateTranPanelAfterEqSelection(getCurrentTransactionPanelFormController(), inVao);
        }

        /**
         * Fills the assigned container, release number (from the group id), container type and
         * position from the selection; like populatePanel, it writes only to empty or FALSE
         * widgets.
         */
        private void populateTranPanelAfterEqSelection(FormController inFormController, ValueObject inVao){
            if (inFormController == null) return;

            ICarinaWidget[] tranFormWidgets = inFormController.getFormWidgets();
            for (int i = 0; i < tranFormWidgets.length; i++) {
                try {
                    ICarinaWidget formWidget = tranFormWidgets[i];
                    MetafieldId metafieldId = formWidget.getMetafieldId();
                    Object widgetValue = null;
                    if (RoadField.TRAN_CTR_NBR_ASSIGNED.equals(metafieldId)) {
                        widgetValue = inVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
                    } else if (RoadGuiMetafield.TRAN_IMPORT_RELEASE_NBR.equals(metafieldId)) {
                        widgetValue = inVao.getFieldValue(RoadField.TRAN_GROUP_ID);
                    } else if (RoadGuiMetafield.TRAN_CTR_TYPE_ID.equals(metafieldId)) {
                        widgetValue = inVao.getFieldValue(RoadField.TRAN_CTR_TYPE_ID);
                    } else if (RoadGuiMetafield.POS_NAME.equals(metafieldId)) {
                        widgetValue = inVao.getFieldValue(RoadField.POS_NAME);
                    }

                    if (formWidget.getValue() == null || Boolean.FALSE.equals(formWidget.getValue())) {
                        formWidget.setValue(widgetValue, true);
                    }
                }
                catch (Exception bv) {
                    LOGGER.error(ExceptionUtils.getStackTrace(bv));
                }
            }

        }

	protected void enableFormWidgets() {
		// Enables the current panel's widgets, except the custom action field and view-only
		// fields, then enables saving and updates the custom transaction button.
		if (getSelectedTransactionType() != null) {
			if (getCurrentTransactionPanelFormController() != null) {
				ICarinaWidget[] widgets = getCurrentTransactionPanelFormController().getFormWidgets();
				for (ICarinaWidget widget : widgets) {
					if (widget != null && widget.getFieldUsage() != null) {
						if (!widget.getMetafieldId().equals(RoadGuiMetafield.TRAN_CUSTOM_ACTION)){
							// fields configured as view only stay disabled
							if (widget.getFieldUsage().getDisplayMode() != DisplayMode.VIEW_ONLY) {
								widget.setEnabled(true);
							}
						}
					}
				}
				getSaveTransactionButton().setEnabled(true);
				addCustomTransactionActionButton();
			}
		}
	}

	/**
	 * Disables the panel of the given type, except view-only hazard and reefer widgets, and locks
	 * saving and the dropdown; null does nothing.
	 */
	protected void disableFormWidgets(TranSubTypeEnum inSubType) {

		if (inSubType != null) {
			FormController tranPanelFormController = getTranSubTypeFormController(inSubType);

			if (tranPanelFormController != null) {
				ICarinaWidget[] widgets = tranPanelFormController.getFormWidgets();

				for (ICarinaWidget widget : widgets) {
					if (disableWidget(widget)) {
						widget.setEnabled(false);
					}
				}
			}

			getSaveTransactionButton().setEnabled(false);
			if (getTransactionTypeDropdown() != null) {
				getTransactionTypeDropdown().setEnabled(false);
			}
		}
	}

	/**
	 * A field in the always view only metafields list that is also configured as view only is not disabled.
	 */
	private boolean disableWidget(ICarinaWidget inWidget) {
		// E.g. a view-only reefer widget is left enabled, while an editable one is disabled.
		if (VIEW_ONLY_METAFIELDS.contains(inWidget.getMetafieldId()) && DisplayMode.VIEW_ONLY.equals(getDisplayMode(inWidget))) {
			return false;
		}
		return true;
	}


	public ValueHolder[] getBundleDamagesValueHolder() {
		ValueHolder[] mergedValueHolder = null;
		int mergedIndex = 0;
		// Form damages come first: each is tagged with its bundle number when not already tagged.
		if (_bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty()) {
			int valueHolderCount = 0;
			for (Map.Entry<String, ValueHolder[]> stringEntry : _bundleDamagesValueHolder.entrySet()) {
				ValueHolder[] bundleDamages = stringEntry.getValue();
				valueHolderCount += bundleDamages.length;
			}

			mergedValueHolder = new ValueHolder[valueHolderCount];
			for (Map.Entry<String, ValueHolder[]> stringEntry : _bundleDamagesValueHolder.entrySet()) {
				String bundleNbr = stringEntry.getKey();
				ValueHolder[] bundleDamages = stringEntry.getValue();
				for (int damageIndex = 0; damageIndex < bundleDamages.length; damageIndex++) {
					ValueObject bundleObject = (ValueObject) bundleDamages[damageIndex];
					bundleObject.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR, bundleNbr);
					mergedValueHolder[mergedIndex] = bundleObject;
					mergedIndex++;
				}
			}
		}
		// Inspection damages are appended only for bundles with no form damages. E.g. form {B1: 2}
		// and inspection {B1: 1, B2: 3} give 2 entries, then 3 more for B2, 5 in all; B1's
		// inspection damage is left out.
		if (_inspBundleDamagesValueHolder != null && !_inspBundleDamagesValueHolder.isEmpty()) {
			int valueHolderCount = 0;
			for (Map.Entry<String, ValueHolder[]> stringEntry : _inspBundleDamagesValueHolder.entrySet()) {
				ValueHolder[] bundleDamages = stringEntry.getValue();
				valueHolderCount += bundleDamages.length;
			}

			if (mergedValueHolder == null) {
				mergedValueHolder = new ValueHolder[0];
			}

			for (Map.Entry<String, ValueHolder[]> stringEntry : _inspBundleDamagesValueHolder.entrySet()) {
				String bundleNbr = stringEntry.getKey();
				if(_bundleDamagesValueHolder == null || !_bundleDamagesValueHolder.containsKey(bundleNbr)) {
					ValueHolder[] bundleDamages = stringEntry.getValue();
					mergedValueHolder = expandValueHolder(mergedValueHolder, bundleDamages.length);
					for (int damageIndex = 0; damageIndex < bundleDamages.length; damageIndex++) {
						ValueObject bundleObject = (ValueObject) bundleDamages[damageIndex];
						bundleObject.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR, bundleNbr);
						mergedValueHolder[mergedIndex] = bundleObject;
						mergedIndex++;
					}
				}
			}
		}
		// Null when neither map holds damages.
		return mergedValueHolder;
	}

	private ValueHolder[] expandValueHolder(ValueHolder[] inValueHolderArray, int inLength) {
		// The copy keeps the old entries at the front and leaves inLength null slots at the end
		// for the caller to fill.
		int newSize = inValueHolderArray.length + inLength;
		ValueHolder[] expandedArray = new ValueHolder[newSize];
		System.arraycopy(inValueHolderArray, 0, expandedArray, 0, inValueHolderArray.length);
		return expandedArray;
	}

	public Map<String, ValueHolder[]> getInspBundleDamagesValueHolder() {
		return _inspBundleDamagesValueHolder;
	}

	public ConfigurableGateFormController getTruckPanelFormController() {
		return _truckPanelFormController;
	}

	public void showTransactionPane() {
		// The dropdown's value is the sub type key, or EMPTY_PANEL_KEY for the select entry.
		String selectedTranSubTypeId = (String) getTransactionTypeDropdown().getValue();
		showTransactionPane(selectedTranSubTypeId);
	}

	/**
	 * Empty here; a subclass switches the visible transaction panel.
	 */
	protected void showTransactionPane(String inSelectedTranSubTypeId) {

	}

	protected void addListenerForTransactionTypeDropDown() {

		getTransactionTypeDropdown().addFormValueListener(new AbstractCarinaFormValueListener() {
			public void safeValueChanged(CarinaFormValueEvent inEvent) {
				// Changes made while fillTransactionTypeDropdown rebuilds the list are ignored.
				if (isTransactionTypeListenerEnabled()) {
					getTransactionTypeDropdown().requestFocus();
					// Switching panels comes first, so the controller checks below see the newly
					// selected panel.
					showTransactionPane();

					ValueObject vObj = new ValueObject(RoadField.TRUCKRK_VISIT_DTLS.getFieldId());
					vObj.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, getTranGkey());
					if (getCurrentTransactionPanelFormController() != null) {
						ICarinaWidget iWidget = getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_CTR_NBR);
						if (getMidPanelFormController() != null && getMidPanelFormController().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER) != null) {
							String ctr = (String) getMidPanelFormController().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER).getValue();
							// A container number already in the mid panel is copied into an empty
							// container field of the new panel.
							if (ctr != null && iWidget != null && iWidget.getValue() == null) {
								iWidget.setValue(ctr);
								iWidget.fireEvent("onChange");
							}
						}
					}

					// For a UK transaction that was not already filled through the type chooser,
					// the chosen sub type is used to fill the panel from the scan.
					if (getTranGkey() !=null && getTransactionTypeDropdown().getAttributes().get("isPopulate") == null) {
						TranSubTypeEnum subTypeEnum = (TranSubTypeEnum) FrameworkPresentationUtils.getEntityFieldValue("TruckTransaction", getTranGkey(), RoadField.TRAN_SUB_TYPE);
						if (TranSubTypeEnum.UK.equals(subTypeEnum)) {
							vObj.setFieldValue(RoadField.TRAN_SUB_TYPE, getSelectedTransactionType());
							populateTransactionPanelfromScan(vObj);
						}
					}

					startPollingTimerForTransactionScaleWeightIfConfigured();

					// A fresh selection forgets earlier overrides and failed tasks.
					setOverrideTranErrors(false);
					_failedTasks.clear();
					getSelectedTransactionType();
					// The select entry has no panel, so its LOVs are not refreshed.
					if (!EMPTY_PANEL_KEY.equals(getTransactionTypeDropdown().getValue())) {
						refreshLovsForTransactionPanel();
					}

					addCustomTransactionActionButton();
					focusOnFirstFieldInCurrentTransactionPanel();
				}
			}
		});
	}

	public CarinaButton getClearTransactionButton() {
		return _clearTransactionButton;
	}

	public void refreshLovsForTruckPanel() {
		refreshPanel(getTruckPanelFormController());
	}

	public void refreshLovsForTransactionPanel() {
		if (getCurrentTransactionPanelFormController() != null) {
			LOGGER.debug("Refreshing panel for subType " + getSelectedTransactionType());
			refreshPanel(getCurrentTransactionPanelFormController());
		}
	}

	/**
	 * Returns the visit's transaction key. With a mid panel, the container is copied there and the
	 * selected sub type replaces the scanned one; a null sub type fills nothing.
	 */
	public Long populateTransactionPanelfromScan(ValueObject inTvdtlsVao) {
		Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
		String ctrNbr = (String) inTvdtlsVao.getFieldValue(RoadField.TRAN_CTR_NBR);
		String chsNbr = (String) inTvdtlsVao.getFieldValue(RoadField.TRAN_CHS_NBR);
		TranSubTypeEnum subType = (TranSubTypeEnum) inTvdtlsVao.getFieldValue(RoadField.TRAN_SUB_TYPE);

		if (getMidPanelFormController() != null) {
			populateMidPanel(inTvdtlsVao);
			subType = getSelectedTransactionType();
		}
		if (subType != null) {
			getRequiredFieldsFromScan(inTvdtlsVao, subType);
		}
		return tranGkey;
	}

	public void getRequiredFieldsFromScan(ValueObject inTvdtlsVao, TranSubTypeEnum inSubType) {
		getRequiredFieldsFromScan(inTvdtlsVao, inSubType, false);
	}

	/**
	 * Reads the transaction fields that the sub type's panel needs, always including the chassis
	 * and container numbers. It then fills the panel and selects the type when nothing is selected
	 * yet.
	 */
	public void getRequiredFieldsFromScan(ValueObject inTvdtlsVao, TranSubTypeEnum inSubType, boolean inIsPopulate) {
		FormController formController = getTranSubTypeFormController(inSubType);
		// With NULLIFY_FIELD_RECORD_SCAN_ATTRIBUTE_NULL set to "UPDATE_NULL", accessory numbers
		// that are empty in the scan clear the widgets; otherwise they are left alone.
		boolean clearWidget = RoadConfig.NULLIFY_FIELD_RECORD_SCAN_ATTRIBUTE_NULL.isSetTo("UPDATE_NULL",FrameworkPresentationUtils.getUserContext());
		if (formController != null) {
			MetafieldIdList fldList = getMetafieldIdListFromWidgets(formController.getFormWidgets());
			if (!fldList.contains(RoadField.TRAN_CHS_NBR)) {
				fldList.add(RoadField.TRAN_CHS_NBR);
			}
			if (!fldList.contains(RoadField.TRAN_CTR_NBR)) {
				fldList.add(RoadField.TRAN_CTR_NBR);
			}

			if (fldList.getSize() > 0) {
				Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
				ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
				// The read values are labelled with this stage and the given sub type before
				// filling.
				fieldVao.setFieldValue(RoadField.TRAN_STAGE_ID, getStageId());
				fieldVao.setFieldValue(RoadField.TRAN_SUB_TYPE, inSubType);

				ValueObject tvVao = inTvdtlsVao;
				populatePanel(inSubType, tvVao, fieldVao, tranGkey);
				// The marker tells the dropdown listener that the panel is already filled.
				if (inIsPopulate) {
					getTransactionTypeDropdown().setAttribute("isPopulate", true);
				}
				// UK is never selected in the dropdown.
				if (getSelectedTransactionType() == null && !TranSubTypeEnum.UK.equals(inSubType)) {
					setTransactionTypeLovSelection(inSubType);
				}

				// Accessory numbers are written even over existing values.
				if (formController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR) != null) {
					ICarinaWidget ctrWidget = formController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR);
					if (ctrWidget != null && fieldVao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR) != null) {
						ctrWidget.setValue(fieldVao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR), true);
					} else if (clearWidget && (fieldVao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR) == null || ((String) fieldVao
							.getFieldValue(RoadField.TRAN_CTR_ACC_NBR)).isEmpty())) {
						ctrWidget.setValue(null, true);
					}
				}
				if (formController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
					ICarinaWidget chsWidget = formController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR);
					if (chsWidget != null && fieldVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR) != null) {
						chsWidget.setValue(fieldVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR), true);
					} else if (clearWidget && (fieldVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR) == null || ((String) fieldVao
							.getFieldValue(RoadField.TRAN_CHS_ACC_NBR)).isEmpty())) {
						chsWidget.setValue(null, true);
					}
				}
			}
		}
	}

	/**
	 * Types without a form at this stage fall back to the empty entry; any message in the message
	 * label is cleared too.
	 */
	public void setTransactionTypeLovSelection(TranSubTypeEnum inTranType) {
		if (inTranType != null && getTranSubTypeEnumFormMap().get(inTranType) != null) {
			getTransactionTypeDropdown().setValue(inTranType.getKey());
		} else {
			getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
		}
		getMsgLabel().setValue(null);
	}

	/**
	 * True only when the sub type's panel exists and shows the field; asking builds the panel on
	 * first use.
	 */
	public boolean isFieldPresent(MetafieldId inMetafieldId, TranSubTypeEnum inTranSubTypeEnum) {
		if (inTranSubTypeEnum != null) {
			FormController formController = getTranSubTypeFormController(inTranSubTypeEnum);
			if (formController != null) {
				return formController.getFormWidget(inMetafieldId) != null;
			}
		}
		return false;
	}

	public void clearFieldValuesInTranPopulator() {
		if (getTransactionPopulators() != null) {
			Collection<GateFormTransactionPopulator> populators = getTransactionPopulators().values();
			for (GateFormTransactionPopulator populator : populators) {
				populator.clearFieldValues();
			}
		}
	}

	/**
	 * True when the stage processes no transaction type, only truck visits.
	 */
	public boolean isStageConfiguredOnlyForTruckVisit() {
		List<TranSubTypeEnum> tranTypes = getGateConfiguration().getTranSubTypesProcessedAtStage(getStageId());
		return tranTypes.isEmpty();
	}

	public boolean isTranNotMandatory(){
		return getGateConfiguration().isTranNotMandatory(getStageId());
	}

	/**
	 * With a single matching driver, the trucking company LOV lists that driver's companies;
	 * otherwise it lists all companies. The extra "none" entry is dropped either way.
	 */
	private void refreshTruckingCompanyLovForDriverCard(Serializable inDriverCardId) {
		Serializable driverCardId = inDriverCardId;
		ICarinaLovWidget trkcWidget = (ICarinaLovWidget) getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
		if(trkcWidget != null) {
			Serializable driverKey = getDriverKeyFromTruckCompanyDriver(driverCardId);
			if (driverKey != null) {
				ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.truckDriverCompany", driverKey);
				trkcWidget.setLovKey(lovKey);
			} else {
				trkcWidget.setLovKey(RoadLovFactory.TRUCK_COMPANIES);
			}
			trkcWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
		}
	}

	@Nullable
	protected Long getDriverKeyFromTruckCompanyDriver(Serializable inDriverCardId) {
		String driverCardId = (String) inDriverCardId;
		Long driverKey = null;
		if (driverCardId != null) {
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.DRIVER_CARD_ID.getFieldId(), driverCardId);
			BizResponse res = CrudDelegate.executeBizRequest(req, "rodGetTruckCompanyDriverForDriverCard");
			QueryResult result = res.getQueryResult();
			// A driver key is returned only when exactly one driver matches the card.
			if (result != null && result.getCurrentResultCount() == 1) {
				ValueObject truckDriver = res.getValueObject("TruckDriver");
				if (truckDriver != null) {
					driverKey = truckDriver.getFieldLong(RoadField.DRIVER_GKEY);
				}
			}
		}
		return driverKey;
	}

	private BizResponse createVisitAndTransactionsFromScans(Long inLaneGkey, String inStageId, String inTruckId, String inTruckLicNo,
															String inTruckBatNo, String inTruckTagId, String inDriverCarId) {
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
		req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
		// Only scan values the truck panel already holds are sent along with the stage and lane.
		if (inTruckId != null) {
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
		}
		if (inTruckLicNo != null) {
			req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), inTruckLicNo);
		}
		if (inTruckBatNo != null) {
			req.setParameter(RoadField.TVDTLS_BAT_NBR.getFieldId(), inTruckBatNo);
		}
		if (inTruckTagId != null) {
			req.setParameter(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId(), inTruckTagId);
		}
		if (inDriverCarId != null) {
			req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), inDriverCarId);
		}
		return CrudDelegate.executeBizRequest(req, "rodCreateVisitAndTransactionsFromScans");
	}

	private void showTimerLiveIndicator() {
		// The interval is in milliseconds, so 15000 shows a 15 second countdown.
		setTimeLiveIndicator((int) (_truckPollingInterval / 1000));
	}


	private void setTimeLiveIndicator(int inPollingInterval) {
		ArgoUserContext userContext = (ArgoUserContext)getUserContext();
		if (userContext.getConsoleGkey() != null) {
			// Counts down one second per tick from the interval, and at 0 starts over; e.g. 15
			// gives 15, 14, ..., 0, then 15. Without a console nothing changes.
			if (_timeToNextPoll == 0) {
				_timeToNextPoll = inPollingInterval;
			} else if (_timeToNextPoll <= inPollingInterval) {
				_timeToNextPoll--;
			}
			if (_timerLiveIndicatorLabel != null) {
				_timerLiveIndicatorLabel.setValue(Long.valueOf(_timeToNextPoll));
				_timerLiveIndicatorLabel.fireEvent("onChange");
			}
		}
	}

	//Reset the seconds until next poll.
	public void resetTimeLiveIndicator() {
		// A negative interval leaves the countdown as it was; the dots are reset either way.
		if (_truckPollingInterval >= 0) {
			_timeToNextPoll = (int)(_truckPollingInterval / 1000);
		}
		_numOfTimerDots = 0;
	}

	/**
	 * One "*" per counted dot; e.g. 3 gives "***".
	 */
	protected String constructTimerDots() {
		StringBuilder strDots = new StringBuilder();
		for (int i = 0; i < _numOfTimerDots; i++) {
			strDots.append("*");
		}
		return (strDots.toString());
	}

	protected void showMessage(String inMessage) {
		getGateUiProcessor().showMessage(inMessage);
	}

	protected void showWarnings(Object inParent, BizResponse inResponse) {
		Iterator msgItr = inResponse.getMessages(MessageLevel.WARNING).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		// With a parent the warning dialog opens over it, e.g. over the print dialog after a save.
		if (inParent != null) {
			MessageDialog.showMessageDialog(inParent, msCollector, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
		} else {
			MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
		}
	}
	/**
	 * Save the transaction to the database.
	 */
	protected void saveTransaction() {
		// Submits the selected sub type's transaction for the current truck visit. Failure paths
		// keep the transaction key for a retry; success clears the panel and may start the next
		// truck.
		boolean canSubmitTran = true;
		// Do not allow submission of breakbulk transactions at the yard stage
		if (_effectiveStageId.equals("yard") &&
			(TranSubTypeEnum.RB.equals(getSelectedTransactionType())
			|| TranSubTypeEnum.DB.equals(getSelectedTransactionType()))) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__BREAKBULK_TRAN_NOT_SUPPORTED_AT_GATE, null, null),
					null, RoadPropertyKeys.LABEL_CARGO_LOTS);
			return;
		}
		// The truck details are saved first; a visit that cannot be saved stops the transaction.
		if(_hasTruckDetailsPanel) {
			canSubmitTran = saveTruckDetails(true);
		}
		// Without a visit key nothing is submitted.
		if (_tvdtlsGkey != null && canSubmitTran) {
			LOGGER.info("saveTransaction: ");

			//Get the changes only from the applicable transaction comp. Note currentTranController can be null.
			BizRequest req = new BizRequest(getUserContext());
			FieldChanges tranChanges = getFieldChanges(req);
			// Null means no current panel or a failed validation; the message is already shown.
			if (tranChanges == null) {
				//This means the validation of the current tran comp failed.
				return;
			}
			FieldChanges nonTranChanges = new FieldChanges();

			//Add the mid-panel changes.
			if (_midPanelFormController != null) {
				FieldChanges midPanelChanges = null;
				try {
					midPanelChanges = _midPanelFormController.getFieldChanges(false);
				} catch (BizViolation violation) {
				}
				Iterator itr = midPanelChanges.getIterator();
				while (itr.hasNext()) {
					FieldChange change = (FieldChange)itr.next();
					nonTranChanges.setFieldChange(change);
				}
			}

			// The out bat number is sent with the transaction changes.
			if (_hasTruckDetailsPanel && getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR) != null) {
				tranChanges.setFieldChange(RoadField.TVDTLS_OUT_BAT_NBR, getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR).getValue());
			}

			//Add the transaction field changes.
			GateFormTransactionPopulator populator = getTransactionPopulator(_selectedTransactionType);
			// The populator's values are also sent as non-transaction changes. The chassis
			// operator goes with the transaction, and the chassis type prefers the widget's value.
			if (populator != null) {
				Iterator itr = populator.getFieldValues().getIterator();
				while (itr.hasNext()) {
					FieldChange change = (FieldChange)itr.next();
					nonTranChanges.setFieldChange(change);
				}

				FieldChange fieldChange = null;

				fieldChange = populator.getFieldValues().getFieldChange(RoadField.TRAN_CHS_OPERATOR);
				tranChanges.setFieldChange(fieldChange);

				fieldChange = populator.getFieldValues().getFieldChange(RoadField.TRAN_CHS_TYPE_ID);

				ICarinaWidget chsTypeWidget =
						((getCurrentTransactionPanelFormController() != null) ?
						 getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_CHS_TYPE_ID) : null);

				if (chsTypeWidget != null && chsTypeWidget.getValue() != null) {
					tranChanges.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, chsTypeWidget.getValue());
				} else {
					tranChanges.setFieldChange(fieldChange);
				}
			}

			// Cargo lots are converted into the CargoLot shape the server expects.
			if (tranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) != null) {
				ValueHolder[] lots = getBreakBulkValues(tranChanges);
				nonTranChanges.setFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, lots);
			}

			// Form and inspection bundle damages are merged and sent with the transaction.
			if (_bundleDamagesValueHolder != null) {
				tranChanges.setFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO, getBundleDamagesValueHolder());
			}

			// Safe here because getFieldChanges returned changes only with a current panel.
			ICarinaWidget eqGradeWidget = getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_EQ_GRADE);
			if(eqGradeWidget != null) {
				tranChanges.setFieldChange(RoadField.TRAN_EQ_GRADE, eqGradeWidget.getValue());
			}

			nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, isOverrideTranErrors());

			//Send the failed task list.
			nonTranChanges.setFieldChange(RoadBizMetafield.FAILED_TASKS, _failedTasks);

			// The non-transaction changes travel as a request parameter beside the create
			// operation.
			req.setParameter("nonTransactionChanges", nonTranChanges);
			//Create the crud and add it to the request.
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", tranChanges, null);
			req.addCrudOperation(crud);

			//Execute the request.
			BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");

			Object parent = null;

			ValueObject vao = (ValueObject)response.getValueObject("printRequestEntry");
			// Print commands are offered before the result is handled; the returned parent, if
			// any, hosts the warning dialog.
			parent = getGateUiProcessor().showSaveTransactionPrintCommandsIfNeeded(vao);

			// On error, the created key and number are kept so the retry updates the same
			// transaction. The failed tasks come back from the server, and the truck details are
			// editable again.
			if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
				showErrors(response);
				_tranGkey = (Long)response.getCreatedPrimaryKey();
				ValueObject vaoTran = response.getValueObject("TruckTransaction");
				if (vaoTran != null) {
					_tranNbr = (Long)vaoTran.getFieldValue(RoadField.TRAN_NBR);
				}
				FieldChange fc = (FieldChange)response.getAttribute(RoadBizMetafield.FAILED_TASKS.getFieldId());
				if (fc != null) {
					_failedTasks = (Map<CachedGateTask, Boolean>)fc.getNewValue();
				}
				//Enable truck details entry.
				enableTruckDetailsEntry(true);
			} else {
				//Only show warnings if there were no errors.
				if (response.getMessageCount(MessageLevel.WARNING) > 0) {
					// Warnings are shown only when there were no errors.
					showWarnings(parent, response);
				}

				//Update any time sensitive fields.
				Serializable[] createdKeys = new Serializable[]{(Serializable)response.getCreatedPrimaryKey()};
				if (response.getCreatedPrimaryKey() != null) {
					getGateUiProcessor().updateModels("TruckTransaction", createdKeys);
				}
				//Refresh the transaction list table.
				getGateUiProcessor().getGateTransactionsTableController().refresh();
				//Reset the form.
				clearTransactionFields();
				//Select null option in drop down.
				selectNullTransactionTypeInDropdown();
				// At a trouble stage with more stages to resolve, the same transaction is reloaded
				// instead of the panels being reset.
				if (isMoreTroubleStagesToResolve(_tranGkey, _stageId)) {
					readTruckVisit(null, null, null, _tranGkey, null, null, null);
				} else {
					//Refresh the appointment table.
					if (isAppointmentTabRequired()) {
						fetchAppointmentTableData(addTruckPanelFieldsToApptQueryFieldsMap());
					}
					//Disable truck details entry if truck visit updates are not allowed
					if (!isTruckVisitUpdateAllowed()) {
						enableTruckDetailsEntry(false);
					}
					//Clear search fields.
					clearSearchFields();
					//Null out the transaction gkey.
					_tranGkey = null;
					_tranNbr = null;
					//Set focus on the tt dropdown.
					getTransactionTypeDropdown().requestFocus();
					getProceedToTroubleButton().setEnabled(true);
					// The facade decides both buttons after the save.
					getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());

					getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
					CachedGateStage cachedGateStage = _config.getStage(getStageId());
					// A stage with "check if all done" starts the next truck on its own once the
					// visit can proceed and no dialog is open.
					if (cachedGateStage.getCheckIfAllDone()) {
						//Start a new truck automatically if the truck visit can proceed
						if (canProceedTruckVisitAutomatically()) {
							startNewTruckIfNoOpenDialogs();
						}
					}
					//Set focus on the first field in mid a panel.
					focusOnFirstFieldInMidPanel();
				}
			}
			// The chooser marker is cleared after any submit attempt.
			if (getTransactionTypeDropdown().getAttributes().containsKey("isPopulate")) {
				getTransactionTypeDropdown().setAttribute("isPopulate", null);
			}
		}
	}
	/**
	 * show Error Dialog on response if any
	 */
	protected void showErrors(final BizResponse inResponse) {
		// Shows the severe messages with the gate's buttons. TROUBLE saves a trouble transaction,
		// OVERRIDE lets the next submit ignore overridable errors, and any other choice clears the
		// override.
		Iterator msgItr = inResponse.getMessages(MessageLevel.SEVERE).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		ButtonTypes errorButtons = getMessageDialogButtons();

		MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
										RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
										errorButtons, new AbstractCarinaMessageCommand() {
			protected void safeExecute(ButtonType inOption) {

				if (GateButtonTypes.TROUBLE_BTN.equals(inOption)) {
					saveTroubleTransaction(inResponse);
				} else if (GateButtonTypes.OVERRIDE_BTN.equals(inOption)) {
					setOverrideTranErrors(true);
					focusOnFirstFieldInCurrentTransactionPanel();
				} else { //CANCEL_BTN
					setOverrideTranErrors(false);
					// Set focus first field in the comp.
					focusOnFirstFieldInCurrentTransactionPanel();
				}
			}
			protected boolean safeCloseOnExecute(ButtonType inOption) {
				return (true);
			}
		}
			);
	}

	private ButtonTypes getMessageDialogButtons() {
		// The override button is offered when overrides are allowed. Rail or vessel pre-advise
		// stages only get OK.
		ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
		String stageId = getStageId();
		CachedGateConfiguration gateConfig = getGateConfiguration();
		if (gateConfig == null || gateConfig.getStage(stageId) == null) {
			return errorButtons;
		}
		CachedGateStage stage = gateConfig.getStage(stageId);
		if (stage.isPreadviseStageForRail() || stage.isPreadviseStageForVessel()) {
			errorButtons = ButtonTypes.OK;
		}
		return errorButtons;
	}
	/**
	 * Save the current transaction as a trouble.
	 */
	protected void saveTroubleTransaction(BizResponse inOriginalErrorResponse) {
		//Get the changes only from the current tran comp.
		BizRequest req = new BizRequest(getUserContext());
		try {
			// Same field changes as a normal save; a failed validation ends here.
			FieldChanges fcs = getFieldChanges(req);
			if (fcs == null) {
				return;
			}
			//Create the crud and add it to the request.
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
			req.addCrudOperation(crud);
		} catch (Exception e) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION,
																		null, new String[]{e.getMessage()}), RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION,
											RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
			return;
		}
		List errorMsgs = inOriginalErrorResponse.getMessages();
		Map msgMap = new HashMap<>();
		// Each original message is passed under an indexed key; e.g. two messages become
		// TROUBLEMSG-0 and TROUBLEMSG-1.
		for (int i = 0; i < errorMsgs.size(); i++) {
			Object msgObj = errorMsgs.get(i);
			msgMap.put("TROUBLEMSG-" + i, msgObj);
		}
		req.addParameters(msgMap);
		//Execute the request.
		BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTroubleTransaction");
		//Display any errors from creating the trouble transaction.
		if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
			Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
			displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
		} else {
			ValueObject vao = (ValueObject)response.getValueObject("printRequestEntry");

			//Print truck ticket & other items as dictated by configuration.
			getGateUiProcessor().showSaveTransactionPrintCommandsIfNeeded(vao);
		}
		//Refresh the transaction list table.
		getGateUiProcessor().getGateTransactionsTableController().refresh();
		//Clear fields left from the previous transaction.
		clearTransactionFields();
		// The panel is cleared whatever the outcome of the trouble request.
		clearSearchFields();
		//Select null option in drop down.
		selectNullTransactionTypeInDropdown();
		//Null out the transaction gkey.
		_tranGkey = null;
		_tranNbr = null;
		//Set focus on the tt dropdown.
		getTransactionTypeDropdown().requestFocus();
		//Update the finish truck button.
		getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
		//Set focus on the first field in mid a panel.
		focusOnFirstFieldInMidPanel();
		getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
	}

	/**
	 * Validate the tran comp, retrieve the field changes.
	 */
	protected FieldChanges getFieldChanges(BizRequest inReq) {
		// Validates the current panel and returns its changes ready to submit, or null when there
		// is no panel or validation fails. Cleared fields get explicit nulls, the combined order
		// field is split, display-only fields are removed and the visit, type and stage are added.
		LOGGER.info("getFieldChanges: ");

		if (_currentTransactionPanelFormController == null) {
			//No tran comp, must have selected N/A.
			return (null);
		}

		//Validate the transaction panel.
		try {
			_currentTransactionPanelFormController.validate();
		} catch (BizViolation bv) {
			MessageDialog.showMessageDialog(
					new MetafieldUserMessageImp(bv), RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
					RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
			return (null);
		}

		//Set bizReq param if the slot field is present.
		ICarinaWidget slotWidget = getFormWidget(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID);
		// The slot flag is set when this truck panel form has a slot widget.
		if(slotWidget != null) {
		  inReq.setParameter("slotIsEntered", Boolean.TRUE);
		}
		FieldChanges fcs = new FieldChanges();
		try {
			fcs = _currentTransactionPanelFormController.getFieldChanges(false);
		} catch (BizViolation violation) {
		}


		// Widgets the clerk emptied are sent as explicit nulls, so the stored value is cleared
		// too.
		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_HAZ_VAO, _currentTransactionPanelFormController, fcs);

		checkForClearedWidget(RoadField.TRAN_CHS_NBR, _currentTransactionPanelFormController, fcs);

		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, _currentTransactionPanelFormController, fcs);
		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO, _currentTransactionPanelFormController, fcs);
		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_PLACARD_VAO, _currentTransactionPanelFormController, fcs);
		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO, _currentTransactionPanelFormController, fcs);

		checkForClearedWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT, _currentTransactionPanelFormController, fcs);

		checkForClearedWidget(RoadField.TRAN_SEAL_NBR1, _currentTransactionPanelFormController, fcs);
		checkForClearedWidget(RoadField.TRAN_SEAL_NBR2, _currentTransactionPanelFormController, fcs);
		checkForClearedWidget(RoadField.TRAN_SEAL_NBR3, _currentTransactionPanelFormController, fcs);
		checkForClearedWidget(RoadField.TRAN_SEAL_NBR4, _currentTransactionPanelFormController, fcs);

		//Split the combined equipment number/gkey value into separate transaction fields.
		FieldChange fc = fcs.getFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
		// The combined order widget is sent as separate order key and order number changes.
		if (fc != null && fc.getNewValue() != null) {
			ValueHolder vh = (ValueHolder)fc.getNewValue();
			fcs.setFieldChange(RoadField.TRAN_EQO, vh.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY));
			fcs.setFieldChange(RoadField.TRAN_EQO_NBR, vh.getFieldValue(RoadField.TRAN_EQO_NBR));

			// Lets remove RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY not required.
			fcs.removeFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
		}

		// Remove non-transactional fields.
		fcs.removeFieldChange(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);

		fcs.removeFieldChange(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
		fcs.removeFieldChange(RoadGuiMetafield.POS_NAME);

		if (LOGGER.isDebugEnabled()) {
			Iterator iterator = fcs.getIterator();
			while (iterator.hasNext()) {
				fc = (FieldChange)iterator.next();
				LOGGER.debug("saveTransaction: fc = " + fc);
			}
		}
		//Get the field changes.
		fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, getTvdtlsGkey());
		// The sub type goes as its key string, which getBreakBulkValues relies on.
		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, _selectedTransactionType.getKey());
		//If the transaction gkey is not null, set it so, and make this at least a 2nd attempt
		//at the transaction.
		if (_tranGkey != null) {
			// A known key or number marks a retry of an existing transaction.
			fcs.setFieldChange(RoadField.TRAN_GKEY, _tranGkey);
		}
		//If the transaction nbr is not null, set it so, and make this at least a 2nd attempt
		//at the transaction.
		if (_tranNbr != null) {
			fcs.setFieldChange(RoadField.TRAN_NBR, _tranNbr);
		}
		inReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _effectiveStageId);
		// Trouble stages send the gate key captured during loading; other stages send the gate id.
		if (CachedGateStage.isTrouble(_stageId)) {
			inReq.setParameter(RoadField.GATE_GKEY.getFieldId(), _gateGkey);
		} else {
			inReq.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
		}
		return (fcs);
	}

	/**
	 * Clear fields in search panel.
	 */
	public void clearSearchFields() {
		// Only clears when a search panel is in use.
		if (_hasTruckSearchPanel) {
			clearPanel(getSearchPanelFormController());
		}
	}

    public void clearTruckFields() {
        if (_hasTruckDetailsPanel) {
            clearPanel(this);
        }
        // Lane and trucking id LOVs are restored even when there is no details panel.
        refreshLaneLovs(this);
    }

    private void refreshLaneLovs(FormController inFormController) {
        if(inFormController == null) {
            return;
        }
        ICarinaLovWidget entryLaneWidget = (ICarinaLovWidget) inFormController.getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
        // Empty lane widgets get LOVs limited to this gate; the exit lane value is not set.
        if (entryLaneWidget != null && entryLaneWidget.getValue() == null) {
            Serializable gateId = _gateId;
            if (gateId != null) {
                ParentDependentLovKey lovKey = new ParentDependentLovKey("entryLaneId", gateId);
                entryLaneWidget.setLovKey(lovKey);
            }
        }

        setAndPopulateExitLaneWidget(inFormController, false, null);

        ICarinaLovWidget truckingIdWidget = (ICarinaLovWidget) inFormController.getFormWidget(RoadBizMetafield.TVDTLS_TRUCKING_ID);
        if(truckingIdWidget != null && truckingIdWidget.getValue() == null) {
            ParentDependentLovKey lovKey = new ParentDependentLovKey(RoadLovFactory.TRUCK_COMPANIES_TRUCK.getKey(), null);
            truckingIdWidget.setLovKey(lovKey);
        }
    }

    /**
     * Converts the cargo lots widget value into CargoLot value holders. For DB there is one per
     * selected lot with its move quantity. For RB there is a single lot on the truck carrying the
     * position and quantity moves. Null for any other type, a missing map or a truck lot that
     * cannot be found.
     */
    @Nullable
    private ValueHolder[] getBreakBulkValues(FieldChanges inTranChanges) {
        if (inTranChanges.hasFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO)
                && inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO).getNewValue() != null) {
            Map<Long, List<ValueObject>> valueMap = (Map<Long, List<ValueObject>>) inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO).getNewValue();
            if (valueMap != null && !valueMap.isEmpty()) {
                // Only the first entry of the map is used.
                Map.Entry<Long, List<ValueObject>> mapEntry = valueMap.entrySet().iterator().next();
                if (mapEntry != null && mapEntry.getValue() != null) {
                    List<ValueObject> values = mapEntry.getValue();
                    String subType = inTranChanges.hasFieldChange(RoadField.TRAN_SUB_TYPE) ?
                            (String) inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue() : null;
                    if (subType != null) {
                        if (TranSubTypeEnum.DB.getKey().equals(subType)) {
                            ValueHolder[] cargoLotValueHolder = new ValueHolder[values.size()];
                            for (int i = 0; i < values.size(); i++) {
                                ValueObject loadVao = values.get(i);
                                ValueObject cargoLotVao = new ValueObject("CargoLot");
                                cargoLotVao.setFieldValue(InventoryCargoField.LOT_GKEY, loadVao.getEntityPrimaryKey());
                                cargoLotVao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY,
                                        loadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
                                cargoLotValueHolder[i] = cargoLotVao;
                            }
                            return cargoLotValueHolder;
                        } else if (TranSubTypeEnum.RB.getKey().equals(subType)) {
                            ValueHolder[] cargoLotValueHolder = new ValueHolder[1];
                            ValueObject truckLotVao = getTruckCargoLot(inTranChanges);
                            if (truckLotVao != null) {
                                Long truckLotKey = (Long) truckLotVao.getFieldValue(InventoryCargoField.LOT_GKEY);
                                ValueHolder[] moveVaos = new ValueHolder[values.size()];
                                for (int i = 0; i < values.size(); i++) {
                                    ValueObject unloadVao = values.get(i);
                                    ValueObject posQtyValueObject = new ValueObject(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO.getFieldId());
                                    posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION,
                                            unloadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION));
                                    posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY,
                                            unloadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
                                    moveVaos[i] = posQtyValueObject;
                                }
                                ValueObject cargoLotVao = new ValueObject("CargoLot");
                                cargoLotVao.setFieldValue(InventoryCargoField.LOT_GKEY, truckLotKey);
                                cargoLotVao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO, moveVaos);
                                cargoLotValueHolder[0] = cargoLotVao;
                                return cargoLotValueHolder;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private ValueObject getTruckCargoLot(FieldChanges inTranChanges) {
        MetafieldIdList requiredFields = new MetafieldIdList();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        requiredFields.add(InventoryCargoField.LOT_GKEY);
        Map<MetafieldId, Object> queryFields = new HashMap<>();
        if (inTranChanges.hasFieldChange(RoadField.TRAN_BL_ITEM) && inTranChanges.hasFieldChange(RoadField.TRAN_TRUCK_VISIT)) {
            queryFields.put(RoadField.TRAN_BL_ITEM, inTranChanges.getFieldChange(RoadField.TRAN_BL_ITEM).getNewValue());
            queryFields.put(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RB);
            queryFields.put(RoadField.TRAN_TRUCK_VISIT, inTranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue());
            List<ValueObject> cargoLotsVaoList = roadBizFacade.getCargoLotsForBlItem(getUserContext(), mc, requiredFields, queryFields, null);
            if (cargoLotsVaoList != null && !cargoLotsVaoList.isEmpty()) {
                return cargoLotsVaoList.get(0);
            }
        }
        return null;
    }

    /**
     * Creates or updates the truck visit from the truck panel's changes. Returns false on
     * validation or server errors, or when nothing changed and no visit is loaded. No changes with
     * a loaded visit counts as success.
     */
    protected boolean saveTruckDetails(boolean inValidateForm) {

        boolean isOk = false;

        LOGGER.info("saveTruckDetails: ");

        FieldChanges fcs;
        try {
            if (inValidateForm) {
                validate();
            }
            // Collected without validating again; inValidateForm controls the only validation
            // step.
            fcs = getFieldChanges(false);
            if (LOGGER.isDebugEnabled()) {
                for (Iterator iterator = fcs.getIterator(); iterator.hasNext(); ) {
                    FieldChange fc = (FieldChange) iterator.next();
                    LOGGER.debug("saveTruckDetails: fc = " + fc);
                }
            }
        } catch (BizViolation bv) {
            MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
            return false;
        }
        if (fcs.getFieldChangeCount() > 0) {
            BizRequest req = new BizRequest(getUserContext());

            req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), _stageId);
            req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
            // A known visit is updated with CrudOperation type 2; otherwise one is created.
            if (_tvdtlsGkey != null) {
                req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
                req.addCrudOperation(new CrudOperation(null, 2, "TruckVisitDetails", fcs, null));

                BizResponse response = RoadDelegate.executeBizRequest(req, "rodUpdateTruckVisit");

                if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
                    Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
                    displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_UPDATING_TRUCK_VISIT);

                    return false;
                }
            } else {
                req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", fcs, null));

                BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

                // Create errors show their own dialogs; true means the visit was not created.
                Boolean tasksFailed = handleCreateTruckVisitResponse(response);

                if (tasksFailed) {
                    return false;
                }
                // The new visit's key comes back as the created primary key.
                _tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
            }
            if (getTvdtlsGkey() != null) {
                getGateUiProcessor().updateModels("TruckVisitDetails", new Serializable[]{getTvdtlsGkey()});
            }
            // The transaction table and the suspend label follow the saved visit.
            populateTransactionsListTable();
            _lblSuspendStage = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.SUSPEND_STAGE);
            _cancelTruckButton.setLabel(_lblSuspendStage);
        } else if (!isTruckVisitLoaded()) {
            // Without changes and without a visit, the clerk must enter truck and driver details
            // first.
            MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__REQUIRE_TRUCK_DRIVER_DETAILS, null, null),
                    null, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
            return false;
        }

        return true;
    }

    /**
     * Handles a create response in order: prerequisite errors, then validation errors (which offer
     * saving the visit in trouble), then plain messages. Returns true when the visit was not
     * created.
     */
    private Boolean handleCreateTruckVisitResponse(BizResponse inResponse) {
        Boolean tasksFailed = false;
        MessageCollector preReqMc = null;
        MessageCollector validationMc = null;

        if (inResponse.getAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId()) != null) {
            preReqMc = (MessageCollector) inResponse.getAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId());
        }
        if (inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId()) != null) {
            validationMc = (MessageCollector) inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId());
        }

        if (preReqMc != null && preReqMc.hasError()) {
            tasksFailed = true;
            MessageDialog.showMessageDialog(preReqMc,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    GateButtonTypes.tvFixCancel, new AbstractCarinaMessageCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            focusOnFirstFieldInCurrentTransactionPanel();
                        }

                        @Override
                        protected boolean safeCloseOnExecute(ButtonType inOption) {
                            return true;
                        }

                    });
        } else if (validationMc != null && validationMc.hasError()) {
            tasksFailed = true;
            ButtonTypes errorButtons = GateButtonTypes.tranBtn;
            MessageDialog.showMessageDialog(validationMc,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    errorButtons, new AbstractCarinaMessageCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            if (GateButtonTypes.TROUBLE_BTN.equals(inOption)) {
                                // Choosing trouble saves the visit in trouble and then retries the
                                // transaction save.
                                saveTroubleTruckVisit((MessageCollector) inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId()));
                                saveTransaction();
                            } else {
                                focusOnFirstFieldInCurrentTransactionPanel();
                            }
                        }

                        @Override
                        protected boolean safeCloseOnExecute(ButtonType inOption) {
                            return true;
                        }

                    });
        } else if (preReqMc == null && validationMc == null && inResponse.getMessageCount() > 0) {
            // Without the two collectors, errors fail the create; info and warnings are only
            // shown.
            if (inResponse.hasError()) {
                tasksFailed = true;
                MessageCollector mc = inResponse.getMessageCollector();
                displayMessages(mc.getMessages().iterator(), RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT);
            } else {
                MessageCollector mc = inResponse.getMessageCollector();
                displayMessages(mc.getMessages().iterator(), RoadPropertyKeys.GATE__TRUCK_VISIT_CREATED_INFO_WARNINGS);
            }
        }
        return tasksFailed;
    }

    protected void saveTroubleTruckVisit(MessageCollector inOriginalErrorResponse) {
        BizRequest req = new BizRequest(getUserContext());
        try {
            if (getTruckPanelFormController() != null) {
                // The truck panel's changes are validated; the original errors go along as indexed
                // parameters.
                FieldChanges fcs = getTruckPanelFormController().getFieldChanges(true);
                if(fcs == null)     {
                    return;
                }

                if (_tvdtlsGkey != null) {
                    fcs.setFieldChange(ArgoField.CVD_GKEY, _tvdtlsGkey);
                }
                CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
                req.addCrudOperation(crud);
            }
        } catch (Exception e) {
            MessageDialog.showMessageDialog(
                    new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, null, new String[]{e.getMessage()}),
                    RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
            return;
        }
        List errorMsgs = inOriginalErrorResponse.getMessages();
        // Kept for executeTruckVisitTroubleTasks, which passes them to the facade.
        _truckErrorMessages = errorMsgs;
        // pass each original error message to the request under an indexed key
        Map msgMap = new HashMap();
        for (int i = 0; i < errorMsgs.size(); i++) {
            Object msgObj = errorMsgs.get(i);
            msgMap.put("TROUBLEMSG-" + i, msgObj);
        }
        req.addParameters(msgMap);

        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), _stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);

        BizResponse response = RoadDelegate.executeBizRequest(req, "roadSubmitTroubleTruckVisit");

        if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
            Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
            displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
        } else {
            ValueObject vao = response.getValueObject("printRequestEntry");

            getGateUiProcessor().showSaveTroubleTruckVisitPrintCommandsIfNeeded(vao);

        }

        // The key is taken from the response even when it reported errors.
        _tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
        getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
    }

    /**
     * Clears every panel and populator, forgets failed tasks and focuses the current panel.
     */
    public void clearTransaction() {
        clearTransactionFields();
        clearFieldValuesInTranPopulator();
        _failedTasks.clear();
        focusOnFirstFieldInCurrentTransactionPanel();
    }

    public void focusOnFirstFieldInCurrentTransactionPanel() {
        if (getCurrentTransactionPanelFormController() != null) {
            focusOnFirstEditableField(getCurrentTransactionPanelFormController());
        }
    }

    public void focusOnFirstEditableField(FormController inFormController) {
        for (ICarinaWidget carinaWidget : inFormController.getFormWidgets()) {
            // Widgets without a field usage have no display mode and are skipped.
            DisplayMode displayMode = getDisplayMode(carinaWidget);
            if (DisplayMode.EDITABLE.equals(displayMode)) {
                carinaWidget.requestFocus();
                break;
            }
        }
    }

    public void setValueForWidget(FormController inFormController, MetafieldId inMetafieldId, ValueObject inVao) {
        // A null value object writes null to the widget.
        setValueForWidget(inFormController, inMetafieldId, inVao == null ? null : (Serializable) inVao.getFieldValue(inMetafieldId), false);
    }

    public void setValueForWidget(FormController inFormController, MetafieldId inMetafieldId, Serializable inValue, boolean inForceChangeEvent) {
        ICarinaWidget widget = null;
        if (inFormController != null) {
            widget = inFormController.getFormWidget(inMetafieldId);
        }
        if (widget != null) {
            widget.setValue(inValue);
            // The change event is fired only on request, after the value is set.
            if (inForceChangeEvent) {
                widget.fireEvent("onChange");
            }
        }
    }

    private void setAndPopulateExitLaneWidget(FormController inFormController, boolean inSetValue, Object inValue) {
        ICarinaLovWidget exitLaneWidget = (ICarinaLovWidget) inFormController.getFormWidget(RoadField.TVDTLS_EXIT_LANE);
        if (exitLaneWidget != null) {
            // An empty exit lane widget gets a LOV limited to this gate.
            if (exitLaneWidget.getValue() == null) {
                Serializable gateId = _gateId;
                if (gateId != null) {
                    ParentDependentLovKey lovKey = new ParentDependentLovKey("exitLaneId", gateId);
                    exitLaneWidget.setLovKey(lovKey);
                }
            }
            if (inSetValue) {
                // With inSetValue, a null value is replaced by the console's lane.
                if (inValue == null) {
                    inFormController.setWidgetValue(exitLaneWidget, getLaneKey());
                } else {
                    inFormController.setWidgetValue(exitLaneWidget, inValue);
                }
            }
        }
    }

	/**
	 * Translates the metafields of the given widgets into the transaction fields that have to be
	 * read to fill them. The transaction status is always included.
	 */
	public MetafieldIdList getMetafieldIdListFromWidgets(ICarinaWidget[] inFormWidgets)
	{
		// Composite widgets expand to the stored fields they are built from: OOG to five fields,
		// reefer to twelve, the bill of lading to two compound fields. Flex widgets map to the
		// transaction's copies, and any other widget maps to itself.
		MetafieldIdList list = new MetafieldIdList();
		for (int i = 0; i < inFormWidgets.length; i++)
		{
			ICarinaWidget formWidget = inFormWidgets[i];
			MetafieldId metafieldId = formWidget.getMetafieldId();
			if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CTR_DMG);
			}
			else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CHS_DMG);
			}
			else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_HAZ);
			}
			else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_PLACARDS);
			}
			else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CTR_ACC_DAMAGE);
			}
			else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_OOG_TOP);
				list.add(RoadField.TRAN_OOG_FRONT);
				list.add(RoadField.TRAN_OOG_BACK);
				list.add(RoadField.TRAN_OOG_LEFT);
				list.add(RoadField.TRAN_OOG_RIGHT);
			}
			else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_TEMP_REQUIRED);
				list.add(RoadField.TRAN_TEMP_OBSERVED);
				list.add(RoadField.TRAN_TEMP_SETTING);
				list.add(RoadField.TRAN_VENT_REQUIRED);
				list.add(RoadField.TRAN_VENT_UNIT);
				list.add(RoadField.TRAN_VENT_SETTING);
				list.add(RoadField.TRAN_HUMIDITY_REQUIRED);
				list.add(RoadField.TRAN_O2_REQUIRED);
				list.add(RoadField.TRAN_CO2_REQUIRED);
				list.add(RoadField.TRAN_REEFER_FAULT_CODE);
				list.add(RoadField.TRAN_REEFER_FUEL_LEVEL);
				list.add(RoadField.TRAN_REEFER_HOURS);
			}
			else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId))
			{
				// the bundle widget adds no transaction field
			}
			else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CHS_ACC_DAMAGE);
			}
			else if (RoadBizMetafield.T_TRAN_POSITION_SLOT_ID.equals(metafieldId))
			{
				list.add(RoadField.TRAN_CTR_POSITION);
			}
			else if (InventoryField.UNIT_FLEX_STRING01.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING01);
			}
			else if (InventoryField.UNIT_FLEX_STRING02.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING02);
			}
			else if (InventoryField.UNIT_FLEX_STRING03.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING03);
			}
			else if (InventoryField.UNIT_FLEX_STRING04.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING04);
			}
			else if (InventoryField.UNIT_FLEX_STRING05.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING05);
			}
			else if (InventoryField.UNIT_FLEX_STRING06.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING06);
			}
			else if (InventoryField.UNIT_FLEX_STRING07.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING07);
			}
			else if (InventoryField.UNIT_FLEX_STRING08.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING08);
			}
			else if (InventoryField.UNIT_FLEX_STRING09.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING09);
			}
			else if (InventoryField.UNIT_FLEX_STRING10.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING10);
			}
			else if (InventoryField.UNIT_FLEX_STRING11.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING11);
			}
			else if (InventoryField.UNIT_FLEX_STRING12.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING12);
			}
			else if (InventoryField.UNIT_FLEX_STRING13.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING13);
			}
			else if (InventoryField.UNIT_FLEX_STRING14.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING14);
			}
			else if (InventoryField.UNIT_FLEX_STRING15.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UNIT_FLEX_STRING15);
			}
			else if (InventoryField.UFV_FLEX_STRING01.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING01);
			}
			else if (InventoryField.UFV_FLEX_STRING02.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING02);
			}
			else if (InventoryField.UFV_FLEX_STRING03.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING03);
			}
			else if (InventoryField.UFV_FLEX_STRING04.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING04);
			}
			else if (InventoryField.UFV_FLEX_STRING05.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING05);
			}
			else if (InventoryField.UFV_FLEX_STRING06.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING06);
			}
			else if (InventoryField.UFV_FLEX_STRING07.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING07);
			}
			else if (InventoryField.UFV_FLEX_STRING08.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING08);
			}
			else if (InventoryField.UFV_FLEX_STRING09.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING09);
			}
			else if (InventoryField.UFV_FLEX_STRING10.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_STRING10);
			}
			else if (InventoryField.UFV_FLEX_DATE01.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_DATE01);
			}
			else if (InventoryField.UFV_FLEX_DATE02.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_DATE02);
			}
			else if (InventoryField.UFV_FLEX_DATE03.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_DATE03);
			}
			else if (InventoryField.UFV_FLEX_DATE04.equals(metafieldId))
			{
				list.add(RoadField.TRAN_UFV_FLEX_DATE04);
			}
			else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId))
			{
				list.add(RoadCompoundField.TRAN_UNIT_GOODS_BL);
				list.add(RoadCompoundField.TRAN_UFV);
			}
			else
			{
				list.add(metafieldId);
			}
		}
		// The status is read even when no widget shows it.
		list.add(RoadField.TRAN_STATUS);
		return list;
	}
	
	public Map<FormController, GateFormTransactionPopulator> getTransactionPopulators()
	{
		return _transactionPopulators;
	}

	public GateFormTransactionPopulator getTransactionPopulator(TranSubTypeEnum inTranType)
	{
		// Asking builds the panel if needed; the populator map must exist once a panel does.
		FormController transactionPanel = getTranSubTypeFormController(inTranType);
		return transactionPanel != null ? getTransactionPopulators().get(transactionPanel) : null;
	}

	public void addTransactionPopulators()
	{

	}

	public CarinaButton getTranHelpButton()
	{
		return _tranHelpButton;
	}

	public int getMinFieldWidth()
	{
		return _minFieldWidth;
	}

	@Nullable
	public CachedGateConfiguration getGateConfiguration()
	{
		// Reloaded only when null; resetGateId is what switches it to another gate.
		if (_config == null)
		{
			_config = RoadPresentationUtils.readGateConfiguration(getUserContext(), getGateId());
		}
		return _config;
	}

	public void createTranSubTypeEnumFormMap(String inStageId)
	{
		// A type whose form lookup fails gets the FORM_DOESNT_REQUIRE form, so every processed
		// type has a form.
		List<String> subTypes = getGateConfiguration().getTranTypesProcessedAtStage(inStageId);
		for(String subType : subTypes)
		{
			TranSubTypeEnum tranSubType = TranSubTypeEnum.getEnum(subType);
			Form form = null;
			try
			{
				form = findForm(tranSubType, getGateId(), inStageId);
			}
			catch (BizViolation inBizViolation)
			{
				form = findForm("FORM_DOESNT_REQUIRE");
			}
			_tranSubTypeEnumFormMap.put(tranSubType, form);
		}
	}

	private void resetGateId(String inGateId)
	{
		// Same gate, or null, keeps the current configuration.
		if (inGateId != null && !getGateId().equals(inGateId))
		{
			_gateId = inGateId;
			_config = RoadPresentationUtils.readGateConfiguration(getUserContext(), inGateId);
		}
	}

	public DisplayMode getDisplayMode(ICarinaWidget inFormWidget)
	{
		if (inFormWidget.getFieldUsage() != null)
		{
			return inFormWidget.getFieldUsage().getDisplayMode();
		}
		return null;
	}
	protected void addTransactionPopulator(FormController inFormController, TranSubTypeEnum inSubType)
	{
		
	}

	public boolean isTransactionTypeUnkown(ValueObject inVao)
	{
		// True only when the visit's transaction exists and its sub type is UK.
		if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS) != null)
		{
			Long tranGkey = (Long) inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
			MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE, RoadField.TRAN_STAGE_ID, RoadField.TRAN_NEXT_STAGE_ID});
			ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, list, false);
			TranSubTypeEnum subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);
			if (TranSubTypeEnum.UK.equals(subType))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the form controller of the transaction form for the given transaction type,
	 * creating, initializing and caching it on first use.
	 *
	 * @param inSelectedTransactionType Specifies the transaction type whose form controller is needed.
	 * @return The transaction form controller, or null if there is no form for the type.
	 */
	public FormController getTranSubTypeFormController(TranSubTypeEnum inSelectedTransactionType)
	{
		// Panels are cached per type; a type without a form returns null and nothing is cached.
		FormController tranSubTypeFormController = getTranSubTypeEnumFormControllerMap().get(inSelectedTransactionType);
		if (tranSubTypeFormController == null)
		{
			tranSubTypeFormController = new TranSubTypeFormController();
			Form tranSubTypeForm = getTranSubTypeEnumFormMap().get(inSelectedTransactionType);
			if (tranSubTypeForm != null)
			{
				LOGGER.info("Processing form " + tranSubTypeForm.getVariformId());
				// The setup order matters: attributes before the variform, initForm before the
				// listeners are added, and an empty value set before the panel is cached and its
				// populator added.
				tranSubTypeFormController.setAttribute("formAction", FormAction.CREATE);
				tranSubTypeFormController.setAttribute("displayButtons", false);
				tranSubTypeFormController.setVariform(tranSubTypeForm);
				tranSubTypeFormController.initForm();
				addTransactionalPanelFormListeners(tranSubTypeFormController);
				tranSubTypeFormController.setValues(null);
				
				_tranSubTypeEnumFormControllerMap.put(inSelectedTransactionType, tranSubTypeFormController);
				// Empty in this class, as is addTransactionalPanelFormListeners; a subclass fills
				// them in.
				addTransactionPopulator(tranSubTypeFormController, inSelectedTransactionType);
				
				return tranSubTypeFormController;
			}
			else return null;
		}
		else
		{
			return tranSubTypeFormController;
		}
	}

	@NotNull
	public List<FieldUsage> getFormFieldUsageList(Form inForm, FormAction inFormAction)
	{
		// Every CREATE field item of the form, in form order; an empty list for a null form.
		List<FieldUsage> fieldUsageList = new ArrayList<FieldUsage>();
		if (inForm != null && inForm.getFormContent(inFormAction).getItems() != null)
		{
			for (Iterator items = inForm.getFormContent(inFormAction).getItems().iterator(); items.hasNext(); )
			{
				FormFieldItem ffi = (FormFieldItem) items.next();
				fieldUsageList.add(ffi);
			}
		}
		return fieldUsageList;
	}

	protected void addTransactionalPanelFormListeners(FormController inTranSubTypeFormController)
	{
	}

	public void setWidgetValueIfUnset(ICarinaWidget inCarinaWidget, Object inValue)
	{
		// Writes only when the widget exists and is empty, without notifying listeners.
		if (inCarinaWidget != null && inCarinaWidget.getValue() == null)
		{
			inCarinaWidget.setValue(inValue);
		}
	}

	protected void createTruckButtonsAndLabels()
	{
	}

	/**
	 * View-only text widget built from a temporary metafield id, not from the variform.
	 */
	protected ICarinaWidget createLabelWidget(String inLabelTempField)
	{
		FieldUsageImp fieldUsage = new FieldUsageImp(MetafieldIdFactory.valueOf(inLabelTempField), PresentationContextUtils.getRequestContext());
		fieldUsage.setWidgetType(GuiWidgetType.TEXT);
		fieldUsage.setDisplayMode(DisplayMode.VIEW_ONLY);
		return createFormWidget(fieldUsage);
	}

	/**
	 * Clears every built transaction panel, not just the current one. The order item LOV is
	 * emptied first, and the default chassis owners flag is applied again. It also empties both
	 * bundle damage maps and the mid panel, and drops the chooser marker.
	 */
	protected void clearTransactionFields()
	{
		for (TranSubTypeEnum subType : (List<TranSubTypeEnum>) (TranSubTypeEnum.getEnumList()))
		{
			FormController  transactionPanelFormController = getTranSubTypeEnumFormControllerMap() == null ? null : getTranSubTypeEnumFormControllerMap().get(subType);
			if(transactionPanelFormController != null)
			{
				// reset the EQO item lookup to the empty list before clearing the panel
				if( transactionPanelFormController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null &&
						transactionPanelFormController.getFormWidget(RoadField.TRAN_EQO_ITEM) instanceof ICarinaLovWidget)
				{
					ICarinaLovWidget lovWidget = (ICarinaLovWidget) transactionPanelFormController.getFormWidget(RoadField.TRAN_EQO_ITEM);
					lovWidget.setLovKey(RoadLovFactory.EMPTY_LOV);

				}
				clearPanel(transactionPanelFormController);
				
				// Unlocks the dropdown that loading a transaction disabled.
				getTransactionTypeDropdown().setEnabled(true);
				ICarinaWidget tranChsIsOwners = transactionPanelFormController.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS);
				ICarinaWidget tranChsNbr = transactionPanelFormController.getFormWidget(RoadField.TRAN_CHS_NBR);
				if(tranChsIsOwners != null && tranChsNbr != null)
				{
					UserContext userContext = getUserContext();
					// The owners checkbox is set again only when the default setting is on, and
					// without notification.
					boolean defaultChsIsOwners  = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(userContext);
					if(defaultChsIsOwners)
					{
						tranChsIsOwners.setValue(defaultChsIsOwners,false);
					}
				}
			}
		}

		if(_bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty())
		{
			_bundleDamagesValueHolder.clear();
		}
		if(getInspBundleDamagesValueHolder() != null && !getInspBundleDamagesValueHolder().isEmpty())
		{
			getInspBundleDamagesValueHolder().clear();
		}
		if(getMidPanelFormController() != null)
		{
			clearPanel(getMidPanelFormController());
		}
		if(getTransactionTypeDropdown().getAttributes().containsKey("isPopulate"))
		{
			getTransactionTypeDropdown().setAttribute("isPopulate",null);
		}
	}

	/**
	 * Returns false in this class; readTruckVisit and getDetailedDiagnostics branch on it.
	 */
	public boolean isHasTruckSearchPanel()
	{
		return false;
	}
	/**
	 * Refreshes every LOV widget of the panel and the component and type LOVs inside the container
	 * damage dialog.
	 */
	public void refreshPanel(FormController inFormController)
	{
		if (inFormController != null)
		{
			ICarinaWidget formWidgets[] = inFormController.getFormWidgets();
			for(int i = 0; i < formWidgets.length; i++)
			{
				ICarinaWidget formWidget = formWidgets[i];
				if (formWidget instanceof ICarinaLovWidget)
				{
					refreshTransactionLovKeys((ICarinaLovWidget) formWidget, inFormController);
				}
				else if(formWidget.getMetafieldId().equals(RoadBizMetafield.T_TRAN_CTR_DMG_VAO) && formWidget instanceof IWrappingWidget)
				{
					IWrappingWidget dlgwdgt = (IWrappingWidget) formWidget;
					ICarinaWidget dmgwdgt = dlgwdgt.getWrappedWidget();
					if (dmgwdgt instanceof IValueHolderCollectorWidget)
					{
						FormController formController = ((IValueHolderCollectorWidget) dmgwdgt).getFormController();
						if (formController != null)
						{
							refreshLovsForDamages(formController.getFormWidget(InventoryField.DMGITEM_COMPONENT));
							refreshLovsForDamages(formController.getFormWidget(InventoryField.DMGITEM_TYPE));
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the order LOV for the sub type from the operator widget. A String value is taken as
	 * an id, anything else as a key. DC lists EDO orders, DM lists EDO, BOOK and RAIL, RE lists
	 * BOOK and RAIL, RM lists ERO and RAIL, and other types are not filtered. The previous
	 * selection is restored with notification.
	 */
	public void setEqoLovKey(ICarinaLovWidget inEqoWidget, ICarinaWidget inLineWidget, TranSubTypeEnum inTranSubType) {
		String lineId = null;
		Serializable lineGkey = null;
		if (inLineWidget != null) {
			Object lineValue = inLineWidget.getValue();
			if (lineValue instanceof String) {
				lineId = (String) lineValue;
			} else {
				lineGkey = (Serializable) lineValue;
			}
		}

		EqOrderLovKey lovKey;
		if (TranSubTypeEnum.DC.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.EDO});
		} else if (TranSubTypeEnum.DM.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.EDO, EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL});
		} else if (TranSubTypeEnum.RE.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL});
		} else if (TranSubTypeEnum.RM.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.ERO, EquipmentOrderSubTypeEnum.RAIL});
		} else {
			lovKey = new EqOrderLovKey(lineGkey, lineId, null);
		}


		Object eqoValue = inEqoWidget.getValue();
		inEqoWidget.setLovKey(lovKey);
		if (eqoValue != null) {
			inEqoWidget.setValue(eqoValue, true);
		}
	}

	public void refreshLovsForDamages(ICarinaWidget inCarinaWidget) {
		if (inCarinaWidget != null && inCarinaWidget instanceof ICarinaLovWidget) {
			ICarinaLovWidget lovWidget = (ICarinaLovWidget) inCarinaWidget;
			Object value = lovWidget.getValue();
			// Setting the same key again keeps the value that was read before.
			lovWidget.setLovKey(lovWidget.getLovKey());
			if (value != null) {
				lovWidget.setValue(value);
			}
		}
	}

	/**
	 * Reapplies a LOV's key while keeping its value. A BL widget also keeps its dependent BL item
	 * value, and order widgets on RE, DM, DC or RM panels get keys built from their operator
	 * widget.
	 */
	public void refreshTransactionLovKeys(ICarinaLovWidget inFormWidget, FormController inFormController) {

		Object value = inFormWidget.getValue();
		ICarinaLovWidget blItemLovWidget = null;
		Object dependentLovValue = null;

		if (RoadField.TRAN_BL.equals(inFormWidget.getMetafieldId())) {
			ICarinaWidget blItemWidget = inFormController.getFormWidget(RoadField.TRAN_BL_ITEM);
			if (blItemWidget != null && blItemWidget instanceof ICarinaLovWidget) {
				blItemLovWidget = (ICarinaLovWidget) blItemWidget;
				if (blItemLovWidget.getValue() != null) {
					dependentLovValue = blItemLovWidget.getValue();
				}
			}
		}

		Map<TranSubTypeEnum, FormController> tranSubTypeEnumFormControllerMap = getTranSubTypeEnumFormControllerMap();
		if (tranSubTypeEnumFormControllerMap != null && !tranSubTypeEnumFormControllerMap.isEmpty()) {
			if (tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.RE) != null) {
				FormController reFormController = tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.RE);
				if (inFormController.equals(reFormController)) {
					if (inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
						ICarinaWidget lineWidget = inFormController.getFormWidget(RoadField.TRAN_LINE_ID);
						setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RE);
					}
				}
			}

			if (tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.DM) != null) {
				FormController dmFormController = tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.DM);
				if (inFormController.equals(dmFormController)) {
					if (inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
						ICarinaWidget lineWidget = inFormController.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
						setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.DM);
					}
				}
			}
			if (tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.DC) != null) {
				FormController dcFormController = tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.DC);
				if (inFormController.equals(dcFormController)) {
					if (inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
						ICarinaWidget lineWidget = inFormController.getFormWidget(RoadField.TRAN_CHS_OPERATOR);
						setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.DC);
					}
				}
			}
			if (tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.RM) != null) {
				FormController rmFormController = tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.RM);
				if (inFormController.equals(rmFormController)) {
					if (inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
						ICarinaWidget lineWidget = inFormController.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
						setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RM);
					}
				}
			}
		}

		// The order item LOV is limited to the selected order before the key is reapplied.
		if (RoadField.TRAN_EQO_ITEM.equals(inFormWidget.getMetafieldId())) {
			addDqLovKeyToTranEqoi(inFormWidget, inFormController);
		}
		inFormWidget.setLovKey(inFormWidget.getLovKey());
		if (value != null) {
			inFormWidget.setValue(value);
		}

		// The BL item value is restored last, after the BL value it depends on.
		if (value != null && dependentLovValue != null) {
			blItemLovWidget.setValue(dependentLovValue);
		}
	}

	/**
	 * Restricts the equipment order item lookup to the items of the order selected on the form.
	 */
	public void addDqLovKeyToTranEqoi(ICarinaLovWidget inCarinaLovWidget, FormController inFormController) {
		// Only domain query LOVs are replaced, and only when the panel has an order selected.
		if (inCarinaLovWidget.getLovKey() instanceof IDomainQueryLovKey) {
			//Check if the eqo field is set on this transaction panel.
			ICarinaWidget tempWidget = inFormController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
			if (tempWidget != null && tempWidget.getValue() != null) {
				ValueObject vao = (ValueObject) tempWidget.getValue();
				Long eqoGkey = vao.getFieldLong(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
				inCarinaLovWidget.setLovKey(LovKeyFactory.valueOf(getEqoiDq(eqoGkey)));
			}
		}
	}

	/**
	 * Order items of one order, with their height and width group.
	 */
	private DomainQuery getEqoiDq(Long inEqoGkey) {
		return QueryUtils.createDomainQuery("EquipmentOrderItem")
				.addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
				.addDqField(InventoryField.EQBOI_GKEY)
				.addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey));
	}

	public UserContext getUserContext() {
		return FrameworkPresentationUtils.getUserContext();
	}

	public boolean isOverrideAllowed() {
		if (isOverrideTranErrors()) {
			return true;
		}
		// Users without an active override need the reject override privilege.
		GateRejectTaskPrivilegeLoader rejectPrivLoader = (GateRejectTaskPrivilegeLoader) Roastery.getBean("roadGateRejectTaskPrivilegeLoader");
		return rejectPrivLoader.isUserAllowedToOverrideRejectErrors(getUserContext());
	}

	public boolean isOverrideTranErrors() {
		return _overrideTranErrors;
	}

	public void setOverrideTranErrors(boolean inOverrideTranErrors) {
		_overrideTranErrors = inOverrideTranErrors;
	}

	/**
	 * Selects the empty entry; if it is already selected, the value is cleared first so listeners are notified.
	 */
	public void selectNullTransactionTypeInDropdown() {
		// Writing null first makes selecting the empty entry a real change, so listeners run even
		// when it was already selected.
		if (getTransactionTypeDropdown() != null) {
			if (EMPTY_PANEL_KEY.equals(getTransactionTypeDropdown().getValue())) {
				getTransactionTypeDropdown().setValue(null, true);
				getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
			} else {
				getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
			}
		}
	}

	public boolean isOverrideTvErrors() {
		return _overrideTvErrors;
	}

	protected void setOverrideTvErrors(boolean inOverrideTvErrors) {
		this._overrideTvErrors = inOverrideTvErrors;
	}

	/**
	 * Same check that configure uses for the clear button.
	 */
	public boolean clearButtonEnabled() {
		return FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.CLEAR, "GATE_DYNA_FORM");
	}

	protected void configureSearchPanel() {
		Form searchForm = findForm(getSearchFormId());
		_searchPanelFormController = new FormController();
		// The search panel is a query form with its own controller, started empty.
		_searchPanelFormController.setAttribute("formAction", FormAction.QUERY);
		_searchPanelFormController.setAttribute("displayButtons", false);
		_searchPanelFormController.setVariform(searchForm);
		_searchPanelFormController.initForm();
		_searchPanelFormController.setValues(null);
	}

	public FormController getSearchPanelFormController() {
		return _searchPanelFormController;
	}

	private Form findForm(String inFormId) {
		return FrameworkPresentationUtils.findForm(inFormId);
	}

	private Form findForm(TranSubTypeEnum inSubType, String inGateId, String inStageId) throws BizViolation {
		BizResponse response = RoadDelegate.getGateStageTranType(getUserContext(), inGateId, inStageId, inSubType);
		// Severe messages, or a missing form, raise GATE__INVALID_SUB_TYPE; the GateStageTranType
		// object is expected in any response without severe messages.
		if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
			LOGGER.error(response.getMessages(MessageLevel.SEVERE));
			throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
		}
		ValueObject vao = response.getValueObject("GateStageTranType");
		DynaForm dynaForm = (DynaForm) vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);
		if (dynaForm == null) {
			throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
		}
		return dynaForm;
	}

	public Map<String, VariformUiCommand> getTableVariformUiCommandMap() {
		return _tableVariformUiCommandMap;
	}


	/**
	 * Disposes the search and mid panels and the embedded tables, then drops the button listeners
	 * and the message label.
	 */
	public void disposeView() {
		disposeController(getSearchPanelFormController());
		disposeController(getMidPanelFormController());
		disposeChildTableCommands();
		clearComponents();
	}

	protected void clearComponents() {
		clearButtonListeners(getTranHelpButton());
		clearButtonListeners(getInfoButton());
		clearButtonListeners(getClearTransactionButton());
		_msgLabel = null;
	}

	protected void clearButtonListeners(CarinaButton inButton) {
		if (inButton != null && inButton.getListeners() != null) {
			List<ICarinaEventListener> listeners = inButton.getListeners();
			for (int i = 0; i < listeners.size(); i++) {
				ICarinaEventListener listener = listeners.get(i);
				inButton.removeListener(listener);
			}
		}
	}

	public void setWidgetValue(FormController inForm, ValueObject inVao, MetafieldId inFieldId) {
		Object value = inVao.getFieldValue(inFieldId);
		ICarinaWidget widget = inForm.getFormWidget(inFieldId);
		if (widget != null) {
			widget.setValue(value);
		}
	}


	public void setWidgetValue(FormController inForm, ValueObject inVao, MetafieldId inQueryField, MetafieldId inUiField) {
		Object value = inVao.getFieldValue(inQueryField);
		ICarinaWidget widget = inForm.getFormWidget(inUiField);
		if (widget != null) {
			widget.setValue(value);
		}
	}

	public void setWidgetValue(FormController inForm, MetafieldId inFieldId, Object inValue) {
		ICarinaWidget widget = inForm.getFormWidget(inFieldId);
		if (widget == null) {
			return;
		}
		widget.setValue(inValue);
	}

	public void setEqoWidgetIfUnset(Serializable inEqoGkey, boolean inNotify) {
		if (inEqoGkey != null) {
			// Looks up the order number before setting the combined widget.
			String eqoNbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EqBaseOrder", inEqoGkey, InventoryField.EQBO_NBR);
			setEqoWidgetIfUnset(inEqoGkey, eqoNbr, inNotify);
		}
	}

	public void setEqoWidgetIfUnset(Serializable inEqoGkey, String inEqoNbr, boolean inNotify) {
		if (inEqoGkey != null) {
			FormController form = getCurrentTransactionPanelFormController();
			if (form != null) {
				ICarinaWidget widget = form.getFormWidget(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
				if (widget != null) {
					ValueObject eqoVao = (ValueObject) widget.getValue();
					// The combined order widget is filled only when it holds no order yet.
					if (eqoVao == null || eqoVao.getFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY) == null) {
						eqoVao = new ValueObject(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY.getFieldId());
						eqoVao.setFieldValue(RoadField.TRAN_EQO_NBR, inEqoNbr);
						eqoVao.setFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY, inEqoGkey);
						widget.setValue(eqoVao, inNotify);
					}
				}
			}
		}
	}

	public void disposeController(FormController inFormController) {
		if (inFormController != null) {
			inFormController.dispose();
			inFormController = null;
		}
	}

	/**
	 * The command map is set to null afterwards, so the table commands cannot be used again.
	 */
	private void disposeChildTableCommands() {
		if (getTableVariformUiCommandMap() != null) {
			Collection<VariformUiCommand> variformUiCommands = getTableVariformUiCommandMap().values();
			for (VariformUiCommand variformUiCommand : variformUiCommands) {
				variformUiCommand.dispose();
			}
			getTableVariformUiCommandMap().clear();
		}
		_tableVariformUiCommandMap = null;
	}

	public void setNull(FormController inForm, MetafieldId inFieldId) {
		ConfigurableGateFormController.this.setWidgetValue(inForm, inFieldId, null);
	}

	public void fillTransactionTypeDropdown(String inStageId) {
		// Uses every type configured for the stage, then skips UK. E.g. three types, one of them
		// UK, give an index array of 4 with labels "1. " and "2. ", and slot 3 stays null.
		List<String> subTypesStartingAtStage = _config.getTranTypesForStage(inStageId);
		TranSubTypeEnum[] transactionTypeDropdownIndex = new TranSubTypeEnum[subTypesStartingAtStage.size() + 1];
		setTransactionTypeDropdownIndex(transactionTypeDropdownIndex);
		LinkedHashMap<String, String> transactionTypeDropdownMap = new LinkedHashMap<>();
		String selectLabel = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_SELECT);
		// A LinkedHashMap keeps the select entry first and the types in configuration order.
		transactionTypeDropdownMap.put(selectLabel, EMPTY_PANEL_KEY);
		int ttIdx = 0;
		for (String subTypeId : subTypesStartingAtStage) {
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum(subTypeId);
			if (!TranSubTypeEnum.UK.equals(subType)) {
				ttIdx++;
				String tranTypeLabel = ttIdx + ". " + FrameworkPresentationUtils.getTranslation(subType.getDescriptionPropertyKey());
				getTransactionTypeDropdownIndex()[ttIdx] = subType;
				transactionTypeDropdownMap.put(tranTypeLabel, subTypeId);
			}
		}
		// The listener is off while the LOV key is replaced, and back on for the final reset to
		// the empty entry.
		setTransactionTypeDropdownListening(false);
		getTransactionTypeDropdown().setLovKey(new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", transactionTypeDropdownMap));
		setTransactionTypeDropdownListening(true);
		// With no listed type the dropdown is hidden and disabled, and the UI processor is told to
		// change the default button.
		getTransactionTypeDropdown().setEnabled((ttIdx > 0));
		getTransactionTypeDropdown().setVisible((ttIdx > 0));
		getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
		getGateUiProcessor().setDefaultButton((ttIdx == 0));
	}

	/**
	 * Fills the transaction type dropdown for the current stage.
	 */
	protected void fillTransactionTypeDropdown() {
		fillTransactionTypeDropdown(getStageId());
	}

	@Override
	public void dispose() {
		// Listeners are removed before the base disposal.
		disposeListeners();
		super.dispose();
	}

	private void disposeListeners() {
		if (_uiListeners != null && !_uiListeners.isEmpty()) {
			for (ICarinaUIEventListener listener : _uiListeners) {
				FrameworkPresentationUtils.getCarinaUIEventManager().removeListener(listener);
				// Listeners are unregistered from the global manager and disposed when they
				// support it; the info listener is removed last.
				if (listener instanceof com.talbero.framework.presentation.IDisposable) {
					((IDisposable) listener).dispose();
				}
			}
			_uiListeners.clear();
			_uiListeners = null;
		}

		getGateUiProcessor().removeInfoListener();
	}

	public IGateUiProcessor getGateUiProcessor() {
		return _gateUiProcessor;
	}

	public void setGateUiProcessor(IGateUiProcessor inGateUiProcessor) {
		_gateUiProcessor = inGateUiProcessor;
	}

	public boolean isTransactionTypeDropdownListening() {
		return _transactionTypeDropdownListening;
	}

	public void setTransactionTypeDropdownListening(boolean inTransactionTypeDropdownListening) {
		_transactionTypeDropdownListening = inTransactionTypeDropdownListening;
	}


	public IGateStageFormEventHandler getHandler() {
    
		return _handler;
	}

	public void setHandler(IGateStageFormEventHandler inHandler) {
		_handler = inHandler;
	}

    ///////////////
    // HELPER METHODS
    ///////////////  
  
    
    public void dispatchNotificationIfNoOpenDialogs() {
        // Notifies the handler only when no dialog is open.
        if (getGateUiProcessor().noOpenDialogsPresent()) {        	
        	dispatchNotification();
        }
    }
    
    
    public void dispatchNotification() {
    	if (getHandler() != null) {
    		getHandler().handle();

    	} 
    }


  /**
   * Clears the details widget if no change has been recorded for it and it holds no vaos,
   * and records the cleared value in the field changes.
   * @param inFieldId
   * @param inFormController
   * @param inFcs
   */
  public void checkForClearedDetailWidget(MetafieldId inFieldId, FormController inFormController, FieldChanges inFcs) {
      ICarinaWidget vaoWidget = inFormController.getFormWidget(inFieldId);
      if(vaoWidget != null && !inFcs.hasFieldChange(inFieldId)) {
          // The widget must hold a ValueHolder array. An empty or null array with no recorded
          // change clears the widget and records a null change.
          ValueHolder ahvs[] = (ValueHolder[]) vaoWidget.getValue();
          if(ahvs == null || ahvs.length == 0) {
              vaoWidget.setValue(null);
              inFcs.setFieldChange(inFieldId,null);
          }
      }
  }

  /**
	 * checks to see if a widget should be cleared
	 * @param inFieldId fieldId
	 * @param inFormController form controller with widget
	 * @param inFcs field Changes associated with this update
	 */
	public void checkForClearedWidget(MetafieldId inFieldId, FormController inFormController, FieldChanges inFcs) {
		ICarinaWidget widget = inFormController.getFormWidget(inFieldId);
		if (widget != null && !inFcs.hasFieldChange(inFieldId)) {
			Object value = widget.getValue();
			// Only a widget with no value and no recorded change records a null change.
			if (value == null) {
				widget.setValue(null);
				inFcs.setFieldChange(inFieldId, null);
			}

		}
	}

	/**
	 * Display the given messages
	 *
	 * @param inMsgs
	 * @param inKey
	 */
	public void displayMessages(Iterator inMsgs, PropertyKey inKey) {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		while (inMsgs.hasNext()) {
			mc.appendMessage((MetafieldUserMessage) inMsgs.next());
		}
		MessageDialog.showMessageDialog(mc, null, inKey);
	}

	/**
	 * Shows an error message dialog build of the severe BizViolation from the
	 * given response
	 *
	 * @param inButton -
	 *            buttons of the dialog
	 * @param inResponse -
	 *            uses list of violations from this response
	 * @param inPropertyDesc -
	 *            description of the dialog
	 * @param inPropertyKeyTitle -
	 *            title of the dialog
	 */
	protected void showErrors(ButtonTypes inButton, BizResponse inResponse, PropertyKey inPropertyDesc, PropertyKey inPropertyKeyTitle) {
		Iterator msgItr = inResponse.getMessages(MessageLevel.SEVERE).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);

        //Close the dialog and FOCUS back to the first field  on this form
        MessageDialog.showMessageDialog(msCollector, inPropertyDesc, inPropertyKeyTitle, inButton , new AbstractCarinaMessageCommand() {
            protected void safeExecute(final ButtonType inOption) {
                focusOnFirstFieldInCurrentTransactionPanel();
            }
            protected boolean safeCloseOnExecute(final ButtonType inOption) {
                return true;
            }

        });

	}
	
	/**
	 * Shows a message dialog built of the messages of the given level from the
	 * given response
	 *
	 * @param inParent - parent window
     */

	protected void showMessages(Object inParent, MessageLevel inMsgLevel, BizResponse inResponse, PropertyKey inPropertyKeyDesc,
	        PropertyKey inPropertyKeyTitle) {
		Iterator msgItr = inResponse.getMessages(inMsgLevel).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		if (inParent != null) {
			MessageDialog.showMessageDialog(inParent, msCollector, inPropertyKeyDesc, inPropertyKeyTitle);
		}
        else {
            MessageDialog.showMessageDialog(msCollector, inPropertyKeyDesc, inPropertyKeyTitle);
        }
	}

    /**
     * Returns the transaction to select after a scan. In-stage and trouble stages use the truck
     * transaction of the truck visit; otherwise the server selects it.
     * @param inTvVao
     */
    protected Long autoSelectTranForAutoPopulationAtOutgate(ValueObject inTvVao){

            // In and trouble stages take the visit's own transaction. Other stages ask
            // rodAutoSelectTranForAutoPopulationAfterScan, whose TruckVisitDetails response is
            // required.
            Long tranGkey = null;
            Long tvdtlsGkey = (Long) inTvVao.getFieldValue(ArgoField.CVD_GKEY);

            String stageId = getStageId();
            CachedGateConfiguration gateConfig = getGateConfiguration();

            if (gateConfig != null) {
                CachedGateStage stage = gateConfig.getStage(stageId);
                if (stage.isInStage() || stage.isTrouble()) {
                tranGkey = (Long) inTvVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
                   return tranGkey;
                }
            }

            FieldChanges fcs = new FieldChanges();
            fcs.setFieldChange(ArgoField.CVD_GKEY, tvdtlsGkey);
            BizRequest request = new BizRequest(getUserContext());
            CrudOperation crud = new CrudOperation(null, 5, "TruckTransaction", fcs, null);
            request.setParameter(RoadField.TRAN_STAGE_ID.toString(), stageId);
            request.setParameter(RoadField.GATE_ID.toString(), getGateId());
            request.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(request, "rodAutoSelectTranForAutoPopulationAfterScan");
            ValueObject tvdtlsVao = response.getValueObject("TruckVisitDetails");
            tranGkey = tvdtlsVao.getFieldLong(RoadField.TVDTLS_TRUCK_TRANS);
            return  tranGkey;
    }

    /**
     * Process Appointment by invoking the groovy ProcessAppointmentGroovyImpl for the current truck visit.
     * @param inApptGkey Appointment GKEY
     */

    public boolean invokeAppointmentProcessGroovyHook(Serializable inApptGkey) {

         // Returns true when no visit is loaded or no script exists. A violation or failure from
         // the script returns false and shows its message.
         Boolean success = true;

         EntityId entityId = EntityIdFactory.valueOf("GateAppointment");
         List<Serializable> gKeys  = new ArrayList<Serializable>();
         String errorMessage = null;

         Map args = new HashMap();
         if(getTvdtlsGkey() != null){

            gKeys.add(inApptGkey);
            args.put("TruckVisitDetailsGkey",getTvdtlsGkey());

             try{

                RequestContext requestContext = PresentationContextUtils.getRequestContext();
                if (requestContext != null ){
                    UserContext userContext = requestContext.getUserContext();

                    String groovyClass = "ProcessAppointmentGroovyImpl";
                    String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                    if (groovy != null) {
                    CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{
                            EntityId.class, List.class, Map.class
                    }, new Object[]{
                            entityId, gKeys, args
                    }, groovyClass, "execute", userContext);

                    }
                    else {
                        LOGGER.info("Could not find groovy " + groovyClass);
                    }
                }

             }catch (BizViolation bizViolation) {
                  errorMessage = bizViolation.getMessage();
                  success = false;
             }catch(BizFailure bizFailure){
                  errorMessage = bizFailure.getMessage();
                  success = false;
             }
         }

        if(!success && errorMessage != null){
            OptionDialog.showMessage(errorMessage,"ProcessAppoinmentGroovy",ButtonTypes.OK,"warningMessage",null);
        }

        return success;

    }

    public Long getTvdtlsGkey() {
        return _tvdtlsGkey;
    }

	////////////////////
	// FORM WIDGET GETTERS
	////////////////////
	public CarinaButton getInfoButton() {
		return _infoButton;
	}

	public boolean isHasTruckDetailsPanel(){
		return _hasTruckDetailsPanel;
	}

	public boolean isTroubleBtnNeeded(){
		return _troubleBtnNeeded;
	}

	public CarinaButton getCustomActionButton() {
		return _customActionButton;
	}

	public CarinaButton getCustomTranActionButton() {
		return _customTranActionButton;
	}


	public ICarinaLovWidget getTransactionTypeDropdown() {
		return _transactionTypeDropdown;
	}

	public TranSubTypeEnum getSelectedTransactionType() {
		return _selectedTransactionType;
	}


	public CarinaButton getCancelTruckButton() {
		return _cancelTruckButton;
	}

	public CarinaButton getRefreshButton() {
		return _refreshButton;
	}


    public ICarinaWidget getConsoleLabel() {
		return _consoleLabel;
	}


	public ICarinaWidget getTimerLiveIndicatorLabel() {
		return _timerLiveIndicatorLabel;
	}

	public CarinaButton getFinishTruckButton() {
		return _finishTruckButton;
	}

	public CarinaButton getProceedToTroubleButton() {
		return _proceedToTroubleButton;

    }

    public CarinaButton getRestartButton() {
        return _restartButton;
    }

    public CarinaButton getStopPollingTimerButton() {
		return _stopPollingTimerButton;
	}

	public CarinaButton getTruckPanelHelpButton() {
		return _truckPanelHelpButton;
	}

	/**
	 * Side effect: when polling is on and an interval is set, that interval is stored for the
	 * truck timer.
	 */
	public boolean isPollForNextTruckAllowed() {
		//get from configuration..this determines if we will kick off this timer or not for auto next truck
		if (getGateConfiguration() != null ) {
			CachedGateStageBaseConfiguration tvStage = getGateConfiguration().getStageTruckVisitConfig(getStageId());

			if (tvStage != null && tvStage.getPollNextTruck() != null) {
				if (tvStage.getPollNextTruck() && tvStage.getPollTruckInterval() != null) {
					this._truckPollingInterval = tvStage.getPollTruckInterval();
				}
				return tvStage.getPollNextTruck();
			}
		}
		return false;
	}


	/**
	 * Creates the transactions of a truck visit appointment for this gate, stage and console, then
	 * fills the panels from the returned visit; errors end after a dialog.
	 */
	public void populateTruckTransactions(Long inTvApptNbr) {
		BizRequest req = new BizRequest(getUserContext());
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
		if(userContext.getConsoleGkey() != null) {
			req.setParameter(ArgoField.HW_GKEY.getFieldId(),userContext.getConsoleGkey());
		}

		req.setParameter(RoadField.GATE_ID.toString(), getGateId());
		req.setParameter(RoadField.STAGE_ID.toString(), getStageId());
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), inTvApptNbr);
        req.setParameter("TruckVisitDetailsGkey", getTvdtlsGkey());
        MetafieldId[] reqFields = getFormFields();
        req.setParameter("reqFields", reqFields);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		if (response.hasError()) {
			MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()), null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
			return;
		}

		//get the details vao
		ValueObject vao = response.getValueObject("TruckVisitDetails");
		//populate the transactions
		if (vao != null) {
			initializePanelFromTruckVisit(vao);
		}
	}

	/**
	 * Same as above without the visit key parameter; an error is also appended to the caller's
	 * collector.
	 */
	public void populateTruckTransactions(Long inTvApptNbr, final MessageCollector inMessageCollector) {
		BizRequest req = new BizRequest(getUserContext());
		ArgoUserContext userContext = (ArgoUserContext) getUserContext();
		if (userContext.getConsoleGkey() != null) {
			req.setParameter(ArgoField.HW_GKEY.getFieldId(), userContext.getConsoleGkey());
		}
		req.setParameter(RoadField.GATE_ID.toString(), getGateId());
		req.setParameter(RoadField.STAGE_ID.toString(), getStageId());
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), inTvApptNbr);
		MetafieldId[] reqFields = getFormFields();
		req.setParameter("reqFields", reqFields);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		if (response.hasError()) {
			MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()), null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
			inMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT, null, null);
			return;
		}

		//get the details vao
		ValueObject vao = response.getValueObject("TruckVisitDetails");
		//populate the transactions
		if (vao != null) {
			initializePanelFromTruckVisit(vao);
		}
	}


	public void populateTruckingCompany() {
	   ICarinaWidget tvFormWidget = null;
        if (getTruckPanelFormController() != null ) {
            tvFormWidget = getTruckPanelFormController().getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
        }
        ICarinaWidget ttFormWidget =  null;
        if (_currentTransactionPanelFormController != null) {
            ttFormWidget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY);
        }


        // Copies the truck panel's trucking company into the transaction panel when both widgets
        // exist.
        if (ttFormWidget != null && tvFormWidget != null) {
            ttFormWidget.setValue(tvFormWidget.getValue());
        }
	}


    public TranSubTypeEnum[] getTransactionTypeDropdownIndex() {
        return _transactionTypeDropdownIndex;
    }

    public void setTransactionTypeDropdownIndex(final TranSubTypeEnum[] inTransactionTypeDropdownIndex) {
        _transactionTypeDropdownIndex = inTransactionTypeDropdownIndex;
    }

    //////////////////////////////////////////////////////////////
    // DIAGNOSTICS METHOD
    //////////////////////////////////////////////////////////////
    @Override
    public String getDetailedDiagnostics() {
        // Collects diagnostics for the truck or search panel, the mid panel, each built
        // transaction panel and the tables. Any exception is written into the text instead of
        // being thrown.
        StringBuilder buf = new StringBuilder();
        try {
            //truck panel diagnostics ---use supers getDetailed
            String truckDetailsPanelDiagnostics = super.getDetailedDiagnostics();
            if (isHasTruckDetailsPanel()) {
                buf.append("\n\nTruck Details Panel ");
                buf.append("\n-----------------------------------------------------\n\n");
                buf.append(truckDetailsPanelDiagnostics);
            } else {
                //include scan panel diagnostics as that's what we display when there is no truck panel
                buf.append("\n\nTruck Search Panel ");
                buf.append("\n-----------------------------------------------------\n\n");
                buf.append(DiagnosticUtils.getDiagnosticDetails(getSearchPanelFormController(),false));
            }

            //middle panel diagnostics
            buf.append("\n\nMid Panel ");
            buf.append("\n-----------------------------------------------------\n\n");
            if (getMidPanelFormController() != null) {
                buf.append(DiagnosticUtils.getDiagnosticDetails(getMidPanelFormController(),false));
            } else {
                buf.append("Mid panel not configured for this Gate stage");
            }

            //all transaction diagnostics
            buf.append("\n\nTransaction Panels ");
            for (Map.Entry<TranSubTypeEnum, FormController> tranSubTypeEnumFormControllerEntry : getTranSubTypeEnumFormControllerMap().entrySet()) {
                buf.append("\n\n" + FrameworkPresentationUtils.getTranslation(tranSubTypeEnumFormControllerEntry.getKey().getDescriptionPropertyKey())+" Transaction Panel ");
                buf.append("\n-----------------------------------------------------\n\n");
                buf.append(DiagnosticUtils.getDiagnosticDetails(tranSubTypeEnumFormControllerEntry.getValue(),false));
            }
            //include all diagnostics for the tables
            buf.append("\n\n ");
            buf.append(getGateUiProcessor().getDetailedDiagnosticsForTables());

        } catch (Exception e) {
            buf.append("\n Error encountered while pulling diagnostics due to \n" + e);
        }
        return buf.toString();
    }


    /**
     * Kick off task to handle truck visits in trouble
     *
     */
    protected void executeTruckVisitTroubleTasks(){
        // Runs the facade's truck visit trouble tasks with the saved error messages, then offers
        // finish truck print commands.
        ValueObject vao = new ValueObject("printRequestEntry");
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        mc.setAttribute("truckVisitErrorMessages",_truckErrorMessages);
        roadBizFacade.executeTruckVisitTroubleTasks(getUserContext(), mc, _gateId, _tvdtlsGkey, _stageId, GateClientTypeEnum.CLERK,vao);
        //Show print options for the trouble visit if needed
        if(vao != null){
            Object parent = getGateUiProcessor().showFinishTruckPrintCommandsIfNeeded(vao);
        }
    }

    /**
     * Fills widgets that are still empty from the pre-advised unit; a null unit does nothing.
     */
    private void prepopulatePreAdvisedUnitInfo(ICarinaWidget[] inTranFormWidgets, ValueObject inUnitVao) {
        //Fill in empty widgets with values from the unit advise
        if (inUnitVao != null) {
            for (int i = 0; i < inTranFormWidgets.length; i++) {
                ICarinaWidget formWidget = inTranFormWidgets[i];
                MetafieldId metafieldId = formWidget.getMetafieldId();

                if (formWidget.getValue() == null) {
                    Object preAdvisedUnitValue;
                    if (RoadField.TRAN_SEAL_NBR1.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR1);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SEAL_NBR2.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR2);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SEAL_NBR3.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR3);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SEAL_NBR4.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR4);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_EQO_NBR.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_EQO_NBR);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_EQO_ITEM.equals(metafieldId)) {
                        // The order item LOV is narrowed to the unit's order before the item is
                        // set.
                        final Serializable eqoGkey = (Serializable) inUnitVao.getFieldValue(RoadField.TRAN_EQO);
                        setEqoiLov(eqoGkey);
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_EQO_ITEM);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CONSIGNEE.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SHIPPER.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_LINE_ID.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_LINE_OPERATOR);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CTR_GROSS_WEIGHT.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CTR_V_G_M_WEIGHT.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CTR_V_G_M_ENTITY.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_VGM_ENTITY);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_COMMODITY_CODE.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_CMDY_ID);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CTR_TYPE_ID.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
                        preAdvisedUnitValue = getUnitOogVao(inUnitVao);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_EQ_GRADE.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_EQ_GRADE);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SHAND_ID.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_SPECIAL_STOW);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SHAND_ID2.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SHAND_ID3.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
                        // Reefer requirements come from the unit goods' reefer settings.
                        ValueObject reefervao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
                        reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
                        reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED));
                        reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
                        reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
                        reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
                        reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
                        formWidget.setValue(reefervao, true);
                    }
                }
            }
        }
    }

    /**
     * TranSubTypeFormController is the form controller used for a Transaction SubType.
     * It hides hidden fields, leaves out cargo lot fields and collects the bundle damages.
     */
    private class TranSubTypeFormController extends FormController implements IConfigurableGateFormController, IConfigurableGateBundleFormController {
        /**
         * Sets the bundle damages, keyed by bundle number.
         *
         * @param inBundleDamagesVh the value holder for bundle damages
         */
        public void setBundleDamagesValueHolder(Map<String, ValueHolder[]> inBundleDamagesVh) {
            // Writes the outer controller's field, so saveTransaction sees these damages.
            _bundleDamagesValueHolder = inBundleDamagesVh;
        }

        protected void configure() {
            super.configure();
            // Lot fields are ignored by these panels.
            setFieldsToIgnore(RoadCompoundField.getLotFields());

        }

        protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
            ICarinaWidget carinaWidget = super.createFormWidget(inFieldUsage);
            if (carinaWidget != null) {
                DisplayMode displayMode = inFieldUsage.getDisplayMode();
                // Hidden fields still get a widget, only invisible.
                if (DisplayMode.HIDDEN.equals(displayMode)) {
                    carinaWidget.setVisible(false);
                }

            }
            return carinaWidget;
        }

        public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
            FieldChanges fcs = super.getFieldChanges(inValidate);
            if (fcs.hasFieldChange(RoadGuiMetafield.T_TRAN_BNDLE_VAO)) {
                FieldChange change = fcs.getFieldChange(RoadGuiMetafield.T_TRAN_BNDLE_VAO);
                Object newValue = change.getNewValue();
                // When a bundle carries damages, a new map replaces the outer field; later
                // duplicates of a bundle number overwrite earlier ones.
                if (newValue instanceof ValueHolder[]) {
                    ValueHolder[] bndlVh = (ValueHolder[]) newValue;
                    Map<String, ValueHolder[]> bundleDamages = null;
                    for (ValueHolder vh : bndlVh) {
                        String tranbundleNbr = (String) vh.getFieldValue(RoadGuiMetafield.TRANBUNDLE_NBR);
                        ValueHolder[] tranBundleDamageVao = (ValueHolder[]) vh.getFieldValue(RoadGuiMetafield.TRAN_BUNDLE_DAMAGE_VAO);
                        if (tranBundleDamageVao != null) {
                            if (bundleDamages == null) {
                                bundleDamages = new HashMap<String, ValueHolder[]>();
                                _bundleDamagesValueHolder = bundleDamages;
                            }
                            bundleDamages.put(tranbundleNbr, tranBundleDamageVao);
                        }
                    }
                }
            }
            return fcs;
        }

        protected boolean includeField(FieldUsage inFieldUsage) {
            MetafieldId metafieldId = inFieldUsage.getMetafieldId();
            DisplayMode displayMode = inFieldUsage.getDisplayMode();
            // Cargo lots, cargo damages and fields with display mode NONE are left out of these
            // panels.
            return !(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO.equals(metafieldId) || RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) && displayMode != DisplayMode.NONE;
        }

        /**
         * Changes in invisible widgets are still submitted.
         */
        protected boolean includeNonVisibleWidgetsInFieldChanges() {
            return true;
        }
    }
}
