/*
 * Builds and runs the entry screen of one gate stage with ULC components: a truck visit panel or a
 * search panel, an optional middle panel made of transaction fields taken out of the truck form,
 * one transaction form per sub type behind a dropdown and a card pane, tables on tabs, and a row
 * of truck buttons. prepareComponent reads the gate configuration, has createSubFormViews build
 * every form view, and then lays the panes out, so the pane builders depend on that order. Loading
 * a truck visit goes through initializePanelFromTVAndTT, which fills the truck panel, chooses a
 * transaction and calls populatePanel to merge transaction, unit, inspection and appointment
 * values into the widgets. The selected sub type, the map of transaction panels and the gate
 * configuration are state that most methods share, and most public getters first call the
 * inherited initIfNeeded.
 */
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
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget;
import com.talbero.inventory.ulc.server.application.view.component.EqHazardFormWidget;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.ulc.server.application.view.component.TranBLFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranBundleFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranPlacardFormWidget;
import org.apache.log4j.Logger;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.model.table.IQueryTableModel;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.extension.ULCCarinaComboBox;
import com.talbero.framework.ulc.server.extension.ULCHelp;
import com.talbero.framework.util.BizFailure;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.table.ITableModel;
import com.ulcjava.base.application.util.Color;
import com.ulcjava.base.application.util.Font;
import com.canoo.ulc.community.lookup.application.ULCLookupTextField;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.CheckBoxFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.ulc.server.application.view.component.TransactionTypeChooserDialog;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.TransactionTypeUtil;
import org.apache.commons.lang.exception.ExceptionUtils;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.road.ulc.server.application.controller.form.GateFormUtil;
import java.io.Serializable;
import java.util.ArrayList;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ParentDependentLovKey;
import com.talbero.orders.presentation.EqOrderLovKey;
import com.ulcjava.base.application.event.IActionListener;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.portal.configuration.CachedGateStage;

/**
 * Gate form view: builds the truck, search, middle and transaction panels of a gate stage
 * and reads the stage configuration they rely on.
 */
public class GateFormView extends AbstractLazyPanel {

	/**
	 * One form view per transaction sub type processed at this stage. createTransactionTypePanels
	 * fills it, and initializePanelFromTVAndTT adds a view when a loaded transaction's sub type
	 * has none yet. Keys are enum values, so storing a second view for the same sub type replaces
	 * the first. getTransactionPanels hands out this same map object, so callers see and can
	 * change its contents.
	 */
	private Map<TranSubTypeEnum, IMetafieldFormView> _transactionPanels = new HashMap<TranSubTypeEnum, IMetafieldFormView>();
	/**
	 * Gate configuration, always reread in prepareComponent, read on demand by
	 * getGateConfiguration and replaced by resetGateId. createTransactionTypePanels,
	 * populateTransactionTypes, fillTransactionTypeDropdown and initializePanelFromTVAndTT use the
	 * field directly, so it must already be read when they run.
	 */
	private CachedGateConfiguration _config;
	/**
	 * Table controllers from the caller, looked up by the fixed keys TABLE_TRUCK_TRANSACTION,
	 * GATE_FORM_APPOINTMENT_TABLE and GATE_FORM_GROUPS_TABLE. The constructor stores the caller's
	 * map object itself, so dispose clears that map for the caller too and then sets this field to
	 * null, after which no table getter can be used.
	 */
	private Map<String, ITableViewController> _childTableViewControllers = new HashMap<String, ITableViewController>();
	/**
	 * Truck form id from the constructor. It is the fallback form when the gate defines no truck
	 * visit form for the stage, and the help context of the truck help button on every stage
	 * except trouble.
	 */
	private String _baseFormId;
	/**
	 * Truck visit details form view. createSubFormViews builds it from the stage form after the
	 * middle panel fields have been removed, and the custom action button is added to it by
	 * showCustomActionButton.
	 */
	private IMetafieldFormView _truckPanel;
	/**
	 * Query form view built from _searchFormId. createSubFormViews builds it only while this field
	 * is null, so one search panel lives as long as the view.
	 */
	private IMetafieldFormView _searchPanel;
	/**
	 * Null unless the truck form held fields that isMidPanelField accepts; those fields are shown
	 * here instead. createMiddlePane, clearTransactionFields and the appointment query helpers all
	 * test for null before using it.
	 */
	@Nullable
	private IMetafieldFormView _middlePanel;
	/**
	 * Set by createTruckDetailsPane. Once true, prepareComponent no longer builds the search card
	 * pane, which decides whether the search and truck details share one card pane.
	 */
	private boolean _hasTruckDetailsPanel;
	/**
	 * Variform id of the search form used for the search panel; it is read only in
	 * createSubFormViews.
	 */
	private String _searchFormId = "FORM_SEARCH_BY_TVANDTT";
	/**
	 * Gate whose configuration and forms are read. resetGateId changes it, and
	 * initializePanelFromTVAndTT overwrites it from the visit's gate when it must build a panel
	 * for a sub type that has none.
	 */
	private String _gateId;
	/**
	 * Starts true and is cleared when the search card pane is used, which leaves the
	 * proceed-to-trouble button out of the button row. createTruckButtonsPane reads it, so it has
	 * to be set before that call.
	 */
	private boolean _troubleBtnNeeded = true;
	/**
	 * Polling interval for the next truck; it stays 0 until isPollForNextTruckAllowed finds
	 * polling on with an interval and copies it here.
	 */
	private long _truckPollingInterval;
	/**
	 * Scale polling interval; 0 until isPollForTransactionScaleWeightConfigured or
	 * isPollForTruckScaleWeightConfigured finds a configured interval and stores it.
	 */
	private long _scalePollingInterval;

	/**
	 * Top card pane with the gate view card and the message view card; prepareComponent makes it
	 * the component of this lazy panel, and setSelectedCard switches between the two cards.
	 */
	private ULCCardPane _cardPane;
	private MessageView _messageView;    // this shows when the gate form is configured improperly.
	/**
	 * Card pane holding the search card and, once createTruckDetailsPane runs after it exists, the
	 * truck details card. It stays null when the truck details pane is placed directly, so
	 * showSearchPane and showTruckDetailsPane need the search branch of prepareComponent to have
	 * run.
	 */
	private ULCCardPane _searchAndTruckDetailsPane;
	/**
	 * Minimum field width taken from the GATE_FORM_FIELD_WIDTH setting. Every layout strategy in
	 * this class receives it, so createSubFormViews reads it before creating any factory.
	 */
	private int _minFieldWidth;
	/**
	 * Transaction card pane: one empty card keyed by EMPTY_PANEL_KEY plus one card per sub type
	 * keyed by the sub type key, which is what setSelectedName switches on.
	 */
	private ULCCardPane _transactionDetailsCardPane;

	/**
	 * Truck row buttons, created in createTruckButtonsPane and handed to the controller through
	 * getters that call initIfNeeded first; clearULCComponents strips their listeners on dispose.
	 */
	private ULCButton _confirmArrivalButton;
	private ULCButton _finishTruckButton;
	private ULCButton _cancelTruckButton;
	private ULCButton _proceedToTroubleButton;
	private ULCButton _refreshButton;
	private ULCButton _infoButton;
	/**
	 * Created in showCustomActionButton only when the stage's truck visit config has form fields,
	 * so it can stay null.
	 */
	private ULCButton _customActionButton;
	/**
	 * The restart and stop polling buttons are created only when the stage polls for the next
	 * truck; otherwise both fields stay null and their getters return null.
	 */
	private ULCButton _restartButton;
	private ULCButton _stopPollingTimerButton;
	/**
	 * Transaction help button; updateTranHelpButton points it at a help context built from the
	 * selected sub type and the stage, or disables it.
	 */
	private ULCButton _tranHelpButton;

	/**
	 * Dropdown of the transaction types that start at this stage; its selected row drives
	 * setCurrentTransactionPanelPerChooser.
	 */
	private ULCComboBox _transactionTypeDropdown;
	/**
	 * Maps a dropdown row to its sub type. Slot 0 belongs to the select prompt and stays null, so
	 * slot i holds the sub type labelled i. Example: with X, UK and Y starting at the stage the
	 * array has 4 slots, [null, X, Y, null], because UK is skipped but still counted in the size.
	 */
	private TranSubTypeEnum[] _transactionTypeDropdownIndex;
	/**
	 * Stage this view is built for; it selects every stage specific part of the gate configuration
	 * and is upper-cased in titles and help ids.
	 */
	private String _stageId;

	/**
	 * @param inTruckFormId - entry point form id ( truck form id)
	 * @param inStageId - current stage.
	 * @param inGateId - current gate being defined.
	 * @param inChildTableViewControllers - child table view controller.
	 */
	public GateFormView(String inTruckFormId, String inStageId, String inGateId, Map<String, ITableViewController> inChildTableViewControllers) {
		// The constructor only stores its arguments; the configuration is read and the components
		// are built later, in prepareComponent.
		_baseFormId = inTruckFormId;
		_stageId = inStageId;
		_gateId = inGateId;
		_childTableViewControllers = inChildTableViewControllers;
	}

	/**
	 * Builds the whole view for the stage. If the gate configuration cannot be read nothing is
	 * built; if the stage has no truck visit config and is not the trouble stage an error dialog
	 * appears instead. In both cases _component is left unset.
	 */
	@Override
	protected void prepareComponent() {
		// Always rereads the configuration, unlike getGateConfiguration, which reads only while
		// the field is null.
		_config = RoadPresentationUtils.readGateConfiguration(getRequestContext().getUserContext(), _gateId);
		if (_config != null) {
			CachedGateStageBaseConfiguration tvStage = _config.getStageTruckVisitConfig(_stageId);
			// The trouble stage is built even without a truck visit config; any other stage
			// without one goes to the error dialog.
			if (tvStage != null || isTroubleStage()) {
				// Has to run before any pane builder below, because they use _truckPanel,
				// _searchPanel, _middlePanel and _transactionPanels that this call creates.
				createSubFormViews(_stageId);
				boolean tvHasFormFields = false;
				if (tvStage != null) {
					// A truck visit config with a null or empty field list counts as having no
					// truck form fields, which leads to the search pane instead.
					if (tvStage.getUIFields() != null && tvStage.getUIFields().size() > 0) {
						tvHasFormFields = true;
					}
				}

				// Box pane with one column and four rows; the truck or search area, the optional
				// middle pane and the transaction entry are added in order, while the tab pane and
				// the button row are placed at positions 2 and 3.
				ULCBoxPane content = new ULCBoxPane(1, 4);
				if (tvHasFormFields) {		// TV has form fields, show truck details panel
					content.add(ULCBoxPane.BOX_EXPAND_TOP, createTruckDetailsPane());
					// Needs _truckPanel, since the custom action button is added to that panel's
					// button area.
					showCustomActionButton();
				}

				// The search card is used when no truck details pane exists yet and the stage is
				// trouble or has no truck fields. Example: a trouble stage whose truck visit
				// config lists fields already built the details pane above, so
				// _hasTruckDetailsPanel is true and this block is skipped.
				if (!_hasTruckDetailsPanel && (isTroubleStage() || !tvHasFormFields)) {
					_searchAndTruckDetailsPane = new ULCCardPane();
					_searchAndTruckDetailsPane.add(createTruckSearchPane(), "searchFormView");
					// Because the card pane already exists at this point, createTruckDetailsPane
					// adds its result as the truckDetailsView card behind the search card; the
					// returned pane itself is not placed anywhere else.
					if(isTroubleStage()){
						//do not want to add troubleform to the container here
						createTruckDetailsPane(); //do want to create the truck detail form
					}
					// With the search card in use there is no proceed-to-trouble button; this must
					// be set before createTruckButtonsPane reads it further down.
					_troubleBtnNeeded = false;
					content.add(ULCBoxPane.BOX_EXPAND_TOP, _searchAndTruckDetailsPane);
				}

				// Null when createSubFormViews found no middle panel fields.
				if (_middlePanel != null) {
					content.add(ULCBoxPane.BOX_EXPAND_TOP, createMiddlePane());
				}

				// The transaction card pane is created in this call and must exist before
				// populateTransactionTypes adds cards to it, so the two calls cannot swap.
				ULCComponent transactionDetailsPanel = createTransactionDetailsPane();
				populateTransactionTypes(_stageId);

				content.add(ULCBoxPane.BOX_EXPAND_TOP, transactionDetailsPanel);

				TabLayoutPanel tabPane = new TabLayoutPanel();

				// When the appointment tab is required a controller of this class must be
				// registered under GATE_FORM_APPOINTMENT_TABLE; the cast and setFilterId rely on
				// it.
				if (isAppointmentTabRequired()) {
					GateFormAppointmentsTableViewController controller = (GateFormAppointmentsTableViewController) _childTableViewControllers.get("GATE_FORM_APPOINTMENT_TABLE");
					controller.setFilterId(getAppointmentsTabFilterId());
					tabPane.addTab(createAppointmentsTablePane());
				}

				if (isGroupsTabRequired()) {
					tabPane.addTab(createGroupsTablePane());
				}
				// The transactions tab is always added, after the optional appointment and group
				// tabs, and needs the TABLE_TRUCK_TRANSACTION controller.
				tabPane.addTab(createTransactionTablePane());
				content.add(2, ULCBoxPane.BOX_EXPAND_EXPAND, tabPane.getComponent());

				content.add(3, ULCBoxPane.BOX_EXPAND_TOP, createTruckButtonsPane());

				ULCBorderLayoutPane centeredContent = new ULCBorderLayoutPane();
				centeredContent.add(content, ULCBorderLayoutPane.CENTER);

				ULCContainer gateViewPane = ViewHelper.createTitledBorderPane(centeredContent, RoadPropertyKeys.CENTERED_CONTENT_LABEL);
				// Message card for an invalid gate definition; it is built now and brought to the
				// front with setSelectedCard(CARD_MESSAGE_VIEW).
				_messageView = new MessageView(RoadPropertyKeys.GATE__INVALID_GATE_DEFINITION);
				ULCBoxPane messageViewPane = new ULCBoxPane();
				messageViewPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, _messageView.getComponent());

				_cardPane = new ULCCardPane();

				_cardPane.addCard("gateView", gateViewPane);
				_cardPane.addCard("messageView", messageViewPane);
				// The gate view card is shown first.
				_cardPane.setSelectedName("gateView");

				// _component is inherited from the lazy panel; only this branch sets it.
				_component = _cardPane;
			} else {
				// Shows an error with the stage id as its message argument; no component is built
				// in this branch.
				MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID, null, new String[]{_stageId}), RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID, RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID);
			}
		}
	}

	/**
	 * Adds the custom action button to the truck panel and sets its state from the display mode of
	 * the TVDTLS_CUSTOM_ACTION entry in the stage's truck visit fields. The form factory in
	 * createSubFormViews keeps that field out of the form, so the button stands in for it. Without
	 * such an entry the button is hidden; EDITABLE enables it, VIEW_ONLY disables it, HIDDEN hides
	 * it, and any other mode leaves it visible with its enabled state as created.
	 */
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
                        // Only the first matching entry is used.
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
	 * True when the stage id equals the key of the TROUBLE tran status; prepareComponent, the help
	 * buttons and the layout choices branch on it.
	 */
	private boolean isTroubleStage() {
		return _stageId.equals(TranStatusEnum.TROUBLE.getKey());
	}

	/**
	 * Keeps only the middle panel fields in the given form.
	 */
	private void removeTruckVisitFldsFromMiddleForm(Form inMiddlePanelForm) {
		// Uses the iterator's remove so items are dropped from the form content list in place
		// while it is walked; a null item list is left alone.
		if(inMiddlePanelForm.getFormContent(FormAction.CREATE).getItems() != null) {
			for (Iterator iterator = inMiddlePanelForm.getFormContent(FormAction.CREATE).getItems().iterator(); iterator.hasNext(); ) {
				FormFieldItem ffi = (FormFieldItem) iterator.next();
				if (!isMidPanelField(ffi.getFieldId())) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * This and the config getters below delegate to the gate configuration for this stage, reading
	 * it through getGateConfiguration on first use.
	 */
	public boolean isAutoStage() {
		return getGateConfiguration().isAutoStage(_stageId);
	}

	/**
	 * True when no transaction sub types are processed at the stage, so the stage deals only with
	 * the truck visit.
	 */
	public boolean isStageConfiguredOnlyForTruckVisit() {
		List<TranSubTypeEnum> tranTypes = getGateConfiguration().getTranSubTypesProcessedAtStage(_stageId);
		return tranTypes.isEmpty();
	}

	/**
	 * Decides in prepareComponent whether the appointment tab is built, and in
	 * fetchAppointmentTableData whether appointments are fetched.
	 */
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

	/**
	 * Filter id applied to the appointment controller in prepareComponent and passed to the
	 * appointment query in fetchAppointmentTableData.
	 */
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
		// Reads the stage entry itself, unlike isPollForNextTruckAllowed, which reads the stage's
		// truck visit config; createTruckButtonsPane and isCancelButtonVisible use this one.
		return getGateConfiguration().getStage(_stageId).isPollNextTruckEnabled();
	}

	@Nullable
	public CachedGateConfiguration getGateConfiguration() {
		// Reads once and caches; a null result is not cached, so the read is repeated on each call
		// until it returns a configuration.
		if (_config == null) {
			_config = RoadPresentationUtils.readGateConfiguration(getRequestContext().getUserContext(), _gateId);
		}
		return _config;
	}

	/**
	 * Returns the poll-next-truck flag of the stage's truck visit config, and false when the
	 * configuration, that config or the flag is missing. As a side effect it copies the interval
	 * into _truckPollingInterval when polling is on and an interval is set, so
	 * getTruckPollingInterval only has a meaningful value after this call.
	 */
	public boolean isPollForNextTruckAllowed() {
		if (getGateConfiguration() != null) {
			CachedGateStageBaseConfiguration tvStage = getGateConfiguration().getStageTruckVisitConfig(_stageId);
			if (tvStage != null && tvStage.getPollNextTruck() != null) {
				if (tvStage.getPollNextTruck() && tvStage.getPollTruckInterval() != null) {
					_truckPollingInterval = tvStage.getPollTruckInterval();
				}
				return tvStage.getPollNextTruck();
			}
		}
		return false;
	}

	/**
	 * True only when the selected sub type's stage config has pollScale TRUE and the current
	 * transaction panel shows the transaction scale weight field. With no selected sub type both
	 * lookups give null and the answer is false. A configured interval is stored in
	 * _scalePollingInterval as a side effect.
	 */
	public boolean isPollForTransactionScaleWeightConfigured() {
		boolean isConfigured = false;
		CachedGateStageTranTypeConfiguration ttConfig = getTransactionTypeConfiguration(getSelectedTransactionType());
		if (ttConfig != null && Boolean.TRUE.equals(ttConfig.getPollScale()) && isFieldPresent(RoadField.TRAN_SCALE_WEIGHT, getCurrentTransactionPanel())) {
			isConfigured = true;
			if (ttConfig.getPollScaleInterval() != null) {
				_scalePollingInterval = ttConfig.getPollScaleInterval();
			}
		}
		return isConfigured;
	}

	/**
	 * True when the truck or middle panel shows the truck scale weight field and some sub type of
	 * the stage polls the scale. The loop stops at the first such sub type, and that sub type's
	 * interval, when set, becomes _scalePollingInterval.
	 */
	public boolean isPollForTruckScaleWeightConfigured() {
		boolean isConfigured = false;
		if (isTruckFieldPresent(RoadField.TVDTLS_SCALE_WEIGHT) && getGateConfiguration() != null) {
			List<CachedGateStageTranTypeConfiguration> stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
			if (stageSubTypes != null) {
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

	/**
	 * Linear search of the stage's sub type configs for the one whose sub type equals inSubType;
	 * returns the first match, or null when there is none or no configuration. A null inSubType
	 * never matches.
	 */
	private CachedGateStageTranTypeConfiguration getTransactionTypeConfiguration(TranSubTypeEnum inSubType) {
		CachedGateStageTranTypeConfiguration tranTypeConfigRequested = null;
		if (getGateConfiguration() != null) {
			List<CachedGateStageTranTypeConfiguration> stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
			if (stageSubTypes != null) {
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

	/**
	 * True only when a sub type is selected and the stage config for that sub type has
	 * prepopulateInspInfo set. Each loop turn calls getSelectedTransactionType, which also calls
	 * initIfNeeded. populatePanel asks this before looking up container and chassis inspections.
	 */
	public boolean isPrepopulateInspectionAllowed() {
		if (getGateConfiguration() != null) {
			List stageSubTypes = getGateConfiguration().getStageSubTypes(_stageId);
			if (stageSubTypes != null && stageSubTypes.size() > 0) {
				for (int stypes = 0; stypes < stageSubTypes.size(); stypes++) {
					CachedGateStageTranTypeConfiguration tranTypeConfig = (CachedGateStageTranTypeConfiguration) stageSubTypes.get(stypes);
					if (getSelectedTransactionType() != null && tranTypeConfig.isPrepopulateInspInfo() && getSelectedTransactionType().equals(tranTypeConfig.getSubType())) {
						return tranTypeConfig.isPrepopulateInspInfo();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Boxes the long field; the value is 0 until one of the scale polling checks stores an
	 * interval.
	 */
	public Long getScalePollingInterval() {
		return _scalePollingInterval;
	}

	/**
	 * Boxes the long field; 0 until isPollForNextTruckAllowed stores an interval.
	 */
	public Long getTruckPollingInterval() {
		return _truckPollingInterval;
	}

	/**
	 * Builds the truck, middle, search and transaction form views for a stage. The stage's own
	 * truck visit form is used when the gate defines one, else the base truck form. Fields meant
	 * for the middle panel are removed from the truck form and, when any were found, the form is
	 * fetched again and cut down to just those fields. The search panel is built only on the first
	 * call; the transaction panels are rebuilt for the stage on every call.
	 */
	public void createSubFormViews(String inStageId) {
		Form form = findTVForm(inStageId);
		if (form == null) {
			form = ViewHelper.findForm(_baseFormId);
		}

		// Read before any factory is created, because every layout strategy below takes
		// _minFieldWidth.
		_minFieldWidth =
				(int) RoadConfig.GATE_FORM_FIELD_WIDTH.getValue(
						UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext());

		// Remove the middle panel fields (tTran fields and exchange lane) from the truck form
		boolean midPanelRequired = false;
		// Removing items from the CREATE content changes what the factory below shows;
		// midPanelRequired records whether any field was moved out.
		if(form.getFormContent(FormAction.CREATE).getItems() != null) {
			for (Iterator iterator = form.getFormContent(FormAction.CREATE).getItems().iterator(); iterator.hasNext(); ) {
				FormFieldItem ffi = (FormFieldItem) iterator.next();
				if (isMidPanelField(ffi.getFieldId())) {
					iterator.remove();
					midPanelRequired = true;
				}
			}
		}

		// Two-column layout for the truck panel. The custom action field is left out because
		// showCustomActionButton represents it as a button instead.
		IMetafieldFormViewFactory factory = new DefaultHiddenMetafieldFormViewFactory(form, FormAction.CREATE) {
			protected ILayoutStrategy createLayout() {
				return new MultiColumnLayoutStrategy(2, _minFieldWidth);
			}

			@Override
			protected boolean includeField(FieldUsage inField) {
				if (inField.getMetafieldId().equals(RoadGuiMetafield.TVDTLS_CUSTOM_ACTION)) {
					return false;
				}
				return super.includeField(inField);
			}
		};
		// The generated form's own buttons are removed and its values start empty.
		_truckPanel = factory.createFormView();
		_truckPanel.removeAllButtons();
		_truckPanel.getForm().setValues(null);

		if (midPanelRequired) {
			// Fetched with the same fallback as the truck form, then filtered down to the middle
			// panel fields only.
			Form middlePanelForm = findTVForm(inStageId);
			if (middlePanelForm == null) {
				middlePanelForm = ViewHelper.findForm(_baseFormId);
			}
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
			// Clears any middle panel from an earlier call, so a stage without middle fields shows
			// none.
			_middlePanel = null;
		}

		Form searchForm = findForm(_searchFormId);
		// The search form is built in QUERY mode with a one-column layout, which is replaced by a
		// two-column layout right after creation.
		IMetafieldFormViewFactory searchFactory = new DefaultHiddenMetafieldFormViewFactory(searchForm, FormAction.QUERY) {
			protected ILayoutStrategy createLayout() {
				return new MultiColumnLayoutStrategy(1, _minFieldWidth);
			}
		};
		// Only the first call builds it; later calls keep the existing search panel with its
		// values.
		if (_searchPanel == null) {
			_searchPanel = searchFactory.createFormView();
			ILayoutStrategy layout = new MultiColumnLayoutStrategy(2, _minFieldWidth);
			_searchPanel.getForm().setLayout(layout);
			_searchPanel.removeAllButtons();
			_searchPanel.getForm().setValues(null);
		}
		// Reads _config directly, so the gate configuration must have been read before this method
		// is called.
		createTransactionTypePanels(inStageId);
	}

	/**
	 * Removes the truck details card when the search card pane exists; otherwise nothing happens.
	 */
	public void removeTruckDetailsPane() {
		if (_searchAndTruckDetailsPane != null)   {
			_searchAndTruckDetailsPane.removeCard("truckDetailsView");
		}
	}


	/**
	 * Example: any field id starting with tTran goes to the middle panel, as does the exchange
	 * lane field; every other id stays on the truck panel. The prefix test is case sensitive.
	 */
	private boolean isMidPanelField(String inFieldId) {
		return inFieldId.startsWith("tTran") || inFieldId.equals(RoadField.TVDTLS_EXCHANGE_LANE.getFieldId());
	}

	/**
	 * Builds and stores one form view per sub type processed at the stage. A sub type whose form
	 * lookup fails gets the FORM_DOESNT_REQUIRE form in QUERY mode so that it still has a panel.
	 * Dialog widgets are enabled explicitly after the values are cleared.
	 */
	public void createTransactionTypePanels(String inStageId) {
		// The list holds sub type keys as strings; each is turned into its enum value below.
		List subTypes = _config.getTranTypesProcessedAtStage(inStageId);

		for (Iterator iterator = subTypes.iterator(); iterator.hasNext();) {
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) iterator.next());

			IMetafieldFormView formView;
			Form form;
			IMetafieldFormViewFactory formViewFactory;
			// findForm throws a BizViolation on a severe response or when the stage defines no
			// form; any exception here leads to the fallback form.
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
			// A form without widgets is stored as it is, without clearing values.
			if(formView.getForm().getFormWidgets().length > 0) {
				formView.getForm().setValues(null);
				IFormWidget[] formWidgets = formView.getForm().getFormWidgets();
				for (IFormWidget formWidget : formWidgets) {
					// Only OpenInDialogFormWidget instances are enabled; other widgets keep the
					// state the factory gave them.
					if (formWidget instanceof OpenInDialogFormWidget) {
						formWidget.setEnabled(true);
					}
				}
			}
			storeTransactionPanel(subType, formView);
		}
	}

	private void storeTransactionPanel(TranSubTypeEnum inSubType, IMetafieldFormView inFormView) {
		// Replaces any view stored earlier for the same sub type.
		_transactionPanels.put(inSubType, inFormView);
	}
  /**
   * Set by createTruckSearchPane; clearSearchFields and hasSearchPanel depend on it.
   */
  private boolean _hasTruckSearchPanel;
  private static final Logger LOGGER = Logger.getLogger(GateFormView.class.getName());
  /**
   * Bundle damages keyed by bundle number, copied from the bundle widget when its launch button is
   * configured with a value. getBundleDamagesValueHolder merges them with inspection damages, and
   * clearTransactionFields empties the map.
   */
  private Map<String, ValueHolder[]> _bundleDamagesValueHolder = null;

  /**
   * Creates a view factory for the given form, using a single-column layout strategy and
   * dialog widgets for the transaction detail fields.
   *
   * @param inForm The form to create the MetafieldFormView for.
   * @return IMetafieldFormViewFactory
   */
  private IMetafieldFormViewFactory createViewFactory(Form inForm) {
    return new DefaultHiddenMetafieldFormViewFactory(inForm, FormAction.CREATE) {
      @Override
      protected IMetafieldFormView createView() {
        // The extra widget factory maps each composite transaction field to a dialog widget; for
        // every other field id it returns null.
        IMetafieldFormView view = super.createView();
        // Brute force: can't see anyway to use generic to specific field id mapping. Unless we did something funky like register our own
        // widget factory with extra meta data...
        view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
          @Override
          public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
            MetafieldId metafieldId = inFieldUsage.getMetafieldId();

            // All damage fields share createDamageWidget and differ only in label keys and
            // equipment class; both accessory damage fields use ACCESSORY.
            if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {
              return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CTR_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CTR_DAMAGES,
                                        RoadPropertyKeys.LABEL_VIEW_CTR_DAMAGES, EquipClassEnum.CONTAINER);

            } else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
              return createReeferWidget(inFieldUsage);

            } else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
              return createOogWidget(inFieldUsage);

            } else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId)) {
              return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CHS_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CHS_DAMAGES,
                                        RoadPropertyKeys.LABEL_VIEW_CHS_DAMAGES, EquipClassEnum.CHASSIS);

            } else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId)) {
              return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CTR_ACC_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CTR_ACC_DAMAGES,
                                        RoadPropertyKeys.LABEL_VIEW_CTR_ACC_DAMAGES, EquipClassEnum.ACCESSORY);

            } else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId)) {
              return createDamageWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_CHS_ACC_DAMAGES, RoadPropertyKeys.LABEL_EDIT_CHS_ACC_DAMAGES,
                                        RoadPropertyKeys.LABEL_VIEW_CHS_ACC_DAMAGES, EquipClassEnum.ACCESSORY);

            } else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {
              return createBundleWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_BUNDLE, RoadPropertyKeys.LABEL_EDIT_BUNDLE,
                                      RoadPropertyKeys.LABEL_VIEW_BUNDLE);

            } else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId)) {
              return createHazardWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_HAZARD, RoadPropertyKeys.LABEL_EDIT_HAZARD,
                      RoadPropertyKeys.LABEL_VIEW_HAZARD);

            } else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
                return createPlacardWidget(inFieldUsage, RoadPropertyKeys.LABEL_ADD_PLACARDS, RoadPropertyKeys.LABEL_EDIT_PLACARDS,
                        RoadPropertyKeys.LABEL_VIEW_PLACARDS);

            } else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId)) {
                // The bill of lading widget gets one view key for both the empty and the filled
                // state.
                return createBillOfLadingWidget(inFieldUsage, RoadPropertyKeys.VIEW_BILL_OF_LADING, RoadPropertyKeys.VIEW_BILL_OF_LADING);
            }

            return null;
          }
        });

        return view;
      }

      // Transaction panels use one column, against two columns for the truck, middle and search
      // panels.
      protected ILayoutStrategy createLayout() {
        return new MultiColumnLayoutStrategy(1, _minFieldWidth);
      }

    };
  }


  /**
   * Wraps a TranFormWidget over the five OOG dimension fields in a dialog launcher. When the
   * launch button is configured with no value, or with a value whose fields are all empty, the
   * inner widget is cleared so no old dimensions show. View-only fields get the view label in both
   * states; otherwise the label reads add when empty and edit when filled.
   */
  private IFormWidget createOogWidget(final FieldUsage inField) {
    MetafieldIdList oogFields = new MetafieldIdList();

    oogFields.add(RoadField.TRAN_OOG_TOP);
    oogFields.add(RoadField.TRAN_OOG_FRONT);
    oogFields.add(RoadField.TRAN_OOG_BACK);
    oogFields.add(RoadField.TRAN_OOG_LEFT);
    oogFields.add(RoadField.TRAN_OOG_RIGHT);

    final TranFormWidget formWidget = new TranFormWidget(inField, oogFields, RoadPropertyKeys.LABEL_OOG_DETAILS);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

        // Runs after the default button setup, so the dialog opens empty for a missing or blank
        // value.
        if (inCurrentWidgetValue == null || formWidget.isAllEmpty()) {
          formWidget.clearWidgetValues();
        }
      }
    });

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_VIEW_OOG);
      wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_VIEW_OOG);
    } else {
      wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_OOG);
      wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_OOG);
    }
    wrappingWidget.setHelpContext("ROD063");
    return wrappingWidget;
  }

  /**
   * Same pattern as createOogWidget over the twelve reefer fields: a null or all-empty value
   * clears the inner widget when the launch button is configured, and the labels follow the
   * view-only, add and edit choice.
   */
  private IFormWidget createReeferWidget(final FieldUsage inField) {
    MetafieldIdList reeferFields = new MetafieldIdList();

    reeferFields.add(RoadField.TRAN_TEMP_REQUIRED);
    reeferFields.add(RoadField.TRAN_TEMP_OBSERVED);
    reeferFields.add(RoadField.TRAN_TEMP_SETTING);
    reeferFields.add(RoadField.TRAN_REEFER_HOURS);
    reeferFields.add(RoadField.TRAN_VENT_REQUIRED);
    reeferFields.add(RoadField.TRAN_VENT_SETTING);
    reeferFields.add(RoadField.TRAN_VENT_UNIT);
    reeferFields.add(RoadField.TRAN_HUMIDITY_REQUIRED);
    reeferFields.add(RoadField.TRAN_O2_REQUIRED);
    reeferFields.add(RoadField.TRAN_CO2_REQUIRED);
    reeferFields.add(RoadField.TRAN_REEFER_FAULT_CODE);
    reeferFields.add(RoadField.TRAN_REEFER_FUEL_LEVEL);

    final TranFormWidget formWidget = new TranFormWidget(inField, reeferFields, RoadPropertyKeys.LABEL_REEFER_DETAILS);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

        if (inCurrentWidgetValue == null || formWidget.isAllEmpty()) {
          formWidget.clearWidgetValues();
        }
      }
    });

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_VIEW_REEFER);
      wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_VIEW_REEFER);
    } else {
      wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_REEFER);
      wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_REEFER);
    }
    wrappingWidget.setHelpContext("ROD064");
    return wrappingWidget;
  }

  /**
   * Wraps an EqHazardFormWidget without a callback, so no special handling of empty values happens
   * here; only the label choice depends on the display mode.
   */
  private IFormWidget createHazardWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                         PropertyKey inKeyIfNotNull, PropertyKey inKeyViewOnly) {
    final EqHazardFormWidget hzrdWidget = new EqHazardFormWidget(inField, true);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(hzrdWidget);

    if (hzrdWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
      wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
    }else {
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    }
    wrappingWidget.setHelpContext("ROD065");
    return wrappingWidget;
  }

  /**
   * The anonymous subclass fixes the equipment class that the damage widget reports, which lets
   * one method serve container, chassis and accessory damages.
   */
  private IFormWidget createDamageWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                         PropertyKey inKeyIfNotNull, PropertyKey inKeyViewOnly,
                                         final EquipClassEnum inEquipClassEnum) {
    final EqDamageFormWidget formWidget = new EqDamageFormWidget(inField, true) {
      @Override
      protected EquipClassEnum getEqClass() {
        return inEquipClassEnum;
      }
    };
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        // Foul: the Va comes in as a reference to a zero-lengthed array, which evaluates as no current value. So strip that off
        if (inCurrentWidgetValue != null && inCurrentWidgetValue instanceof ValueHolder[] && ((ValueHolder[]) inCurrentWidgetValue).length == 0) {
          // Example: a value of new ValueHolder[0] becomes null, so the button shows the
          // null-value label (add) instead of the edit label.
          inCurrentWidgetValue = null;
        }
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

      }
    });

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
      wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
    }else {
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    }
    wrappingWidget.setHelpContext("ROD066");
    return wrappingWidget;
  }

  // Bundle is rather different to any of the other: it has to pass in quite a lot of data.
  private IFormWidget createBundleWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                         PropertyKey inKeyIfNotNull, PropertyKey inKeyViewOnly) {
    // The bundle widget has no extra label logic of its own; the callback below is where it
    // differs.
    final TranBundleFormWidget bndleWidget = new TranBundleFormWidget(inField);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(bndleWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

        // After the default setup, a non-null value makes the callback copy the wrapped widget's
        // bundle damage map into _bundleDamagesValueHolder, so this view holds the damages last
        // entered through the dialog.
        if (inCurrentWidgetValue != null) {
          TranBundleFormWidget bndleWidget = (TranBundleFormWidget) inWidget.getWrappedWidget();
          _bundleDamagesValueHolder = bndleWidget.getBundleDamageValueHolder();
        }
      }
    });

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
      wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
    }else {
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    }
    wrappingWidget.setHelpContext("ROD067");
    return wrappingWidget;
  }

  /**
   * Plain dialog wrapper around the placard widget, with the usual view-only, add and edit label
   * choice.
   */
  private IFormWidget createPlacardWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                         PropertyKey inKeyIfNotNull, PropertyKey inKeyViewOnly) {
    final TranPlacardFormWidget placardWidget = new TranPlacardFormWidget(inField);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(placardWidget);

    if (wrappingWidget.getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
      wrappingWidget.setNullValueButtonLabel(inKeyViewOnly);
      wrappingWidget.setNonNullValueButtonLabel(inKeyViewOnly);
    }else {
      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    }
    wrappingWidget.setHelpContext("ROD082");
    return wrappingWidget;
  }

  /**
   * View-only launcher for the bill of lading. The button is disabled when there is no value; with
   * a value it is enabled only when the user holds the VIEW right on INV129, and otherwise keeps
   * whatever state the default setup gave it.
   */
  private IFormWidget createBillOfLadingWidget(FieldUsage inField, PropertyKey inKeyIfNull,
                                               PropertyKey inKeyIfNotNull) {
    final TranBLFormWidget blWidget = new TranBLFormWidget(inField);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(blWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
    @Override
    public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
      super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);

      if (inCurrentWidgetValue == null) {
        inOpenButton.setEnabled(false);
      }
      else {
        boolean canEnable = ControllerHelper.isGrantedBySecurity(FrameworkUserActions.VIEW, "INV129");
        if (canEnable) {
          inOpenButton.setEnabled(true);
        }
      }
    }
    });

      wrappingWidget.setNullValueButtonLabel(inKeyIfNull);
      wrappingWidget.setNonNullValueButtonLabel(inKeyIfNotNull);
    wrappingWidget.setHelpContext("ROD092");
    return wrappingWidget;
  }


  /**
   * Asks the server for the stage's truck visit type and returns its STAGE_TRANSACTIONS form, or
   * null when the response carries a severe message or no value object; callers then fall back to
   * the base form.
   */
  public Form findTVForm(String inStageId) {
    DynaForm form = null;
    BizResponse response = RoadDelegate.getGateStageTVType(getRequestContext().getUserContext(), _gateId, inStageId);
    if (response.getMessageCount(MessageLevel.SEVERE) == 0) {
      ValueObject vao = response.getValueObject("GateStageTruckVisitType");
      if (vao != null) {
        form = (DynaForm)vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);
      }
    }
    return form;
  }

  private Form findForm(final String inFormId) {
    return ViewHelper.findForm(inFormId);
  }


  /**
   * Package-visible lookup of a sub type's form at a gate stage. A severe response is logged and,
   * like a missing form, reported as a GATE__INVALID_SUB_TYPE violation, which
   * createTransactionTypePanels and initializePanelFromTVAndTT catch.
   */
  Form findForm(TranSubTypeEnum inSubType, String inGateId, String inStageId) throws BizViolation {
    BizResponse response = RoadDelegate.getGateStageTranType(getRequestContext().getUserContext(), inGateId, inStageId, inSubType);
    if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
      LOGGER.error(response.getMessages(MessageLevel.SEVERE));
      throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
    } else {
      ValueObject vao = response.getValueObject("GateStageTranType");
      DynaForm dynaForm = (DynaForm) vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);

      if (dynaForm == null) {
        throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
      } else {
        return dynaForm;
      }
    }
  }

  /**
   * Current request context from the factory; server calls here take their user context from it.
   */
  private UlcRequestContext getRequestContext() {
    return UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext();
  }


   /**
    * Null when the widget has no field usage; enableTruckDetailsEntry then treats the widget like
    * any editable one.
    */
   public DisplayMode getDisplayMode(AbstractFormWidget inFormWidget) {
    if(inFormWidget.getFieldUsage() != null) {
      return inFormWidget.getFieldUsage().getDisplayMode();
    }
    return null;
  }

  /**
   * Wraps the truck panel in a titled pane and marks the view as having one. When the search card
   * pane already exists the result is also added there as the truckDetailsView card;
   * prepareComponent relies on that for the trouble stage, where the returned pane is not placed
   * anywhere else.
   */
  public ULCContainer createTruckDetailsPane() {
    ULCContainer truckDetailsPane = null;

    _hasTruckDetailsPanel = true;

    ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
    pane.add(_truckPanel.getComponent(), ULCBorderLayoutPane.NORTH );

    truckDetailsPane = ViewHelper.createTitledBorderPane( pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_TRUCK_DETAILS) );
    if(_searchAndTruckDetailsPane != null)
      _searchAndTruckDetailsPane.add(truckDetailsPane, "truckDetailsView");
    return truckDetailsPane;
  }

  /**
   * Sets _hasTruckSearchPanel, so clearSearchFields clears the search form from now on.
   */
  private ULCContainer createTruckSearchPane() {
    _hasTruckSearchPanel = true;
    ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
    pane.add(_searchPanel.getComponent(), ULCBorderLayoutPane.NORTH );

    return ViewHelper.createTitledBorderPane(pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SEARCH_FOR_TV_TT) );
  }
	/**
	 * Sub type whose card is shown; null means the empty card. It is set from the dropdown, from a
	 * loaded transaction or from a group selection, and getCurrentTransactionPanel looks it up in
	 * _transactionPanels.
	 */
	private TranSubTypeEnum _selectedTransactionType;
	private ULCButton _saveTransactionButton;
	private ULCButton _clearTransactionButton;
	/**
	 * Last value passed to enableTruckDetailsEntry; starts true.
	 */
	private boolean _isTruckPanelEnabled = true;
	private ULCLabel _msgLabel;
	private ULCLabel _consoleLabel;


	/**
	 * Live indicator label that shows polling dots or MANUAL.
	 */
	private ULCLabel _timerLiveIndicatorLabel;

  /**
   * Card name of the empty transaction card. It is a translated label computed once when the class
   * is initialised, so every view of this class uses the same name.
   */
  private static final String EMPTY_PANEL_KEY = ViewHelper.getTranslation( RoadPropertyKeys.LABEL_EMPTY);

	/**
	 * Needs a non-null _middlePanel; prepareComponent checks that before calling.
	 */
	private ULCContainer createMiddlePane() {
		ULCBoxPane pane = new ULCBoxPane();
		pane.add(ULCBoxPane.BOX_EXPAND_TOP, _middlePanel.getComponent());
		return ViewHelper.createTitledBorderPane(pane, ViewHelper.getTranslation(RoadPropertyKeys.LABEL_PRE_SELECTION));
	}

	/**
	 * Both card switches need the search card pane, which exists only when prepareComponent took
	 * the search branch.
	 */
	public void showSearchPane() {
		_searchAndTruckDetailsPane.setSelectedName("searchFormView");
	}

	public void showTruckDetailsPane() {
		_searchAndTruckDetailsPane.setSelectedName("truckDetailsView");
	}
	/**
	 * Adds the empty card first, then one card per sub type processed at the stage, each named by
	 * its sub type key so setSelectedName can switch to it, and finally refills the dropdown. It
	 * needs createTransactionDetailsPane and createTransactionTypePanels to have run, since it
	 * uses the card pane and the stored form views.
	 */
	public void populateTransactionTypes(String inStageId) {
		ULCBoxPane emptyPane = new ULCBoxPane();
		emptyPane.add(new ULCFiller());
		_transactionDetailsCardPane.addCard(EMPTY_PANEL_KEY, emptyPane);
		List subTypes = _config.getTranTypesProcessedAtStage(inStageId);
		Iterator iterator = subTypes.iterator();
		while (iterator.hasNext()) {
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) iterator.next());
			ULCBoxPane pane = new ULCBoxPane();
			IMetafieldFormView formView = _transactionPanels.get(subType);
			// createTransactionTypePanels stores a view for each sub type of this same list,
			// falling back to a placeholder form when needed.
			pane.add(ULCBoxPane.BOX_EXPAND_TOP, formView.getComponent());
			String subTypeKey = subType.getKey();
			pane.setName(subTypeKey);
			_transactionDetailsCardPane.addCard(ULCBoxPane.BOX_EXPAND_TOP, subTypeKey, pane);
		}
		fillTransactionTypeDropdown(inStageId);
	}

	/**
	 * Builds the dropdown, the empty card pane and the save and clear buttons, and returns them
	 * under a title made of the upper-cased stage id and the translated entry label. The clear
	 * button is enabled only with the CLEAR right on GATE_DYNA_FORM. The card pane stays empty
	 * here; populateTransactionTypes fills it.
	 */
	public ULCContainer createTransactionDetailsPane() {
		_transactionTypeDropdown = new ULCCarinaComboBox();
		_transactionTypeDropdown.setName("transactionTypeDropdown");
		// Up to 12 rows show before the list scrolls.
		_transactionTypeDropdown.setMaximumRowCount(12);

		_transactionDetailsCardPane = new ULCCardPane();
		_saveTransactionButton = ViewHelper.createButton(RoadPropertyKeys.SAVE_TRANSACTION, FrameworkIcons.OK_16x16_NORMAL);
		_clearTransactionButton = ViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_CLEAR, FrameworkIcons.CLOSE_16x16_NORMAL);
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
		outerPane.add(ULCBoxPane.BOX_EXPAND_TOP, ViewHelper.createTitledBorderPane(pane, _stageId.toUpperCase() + " " + ViewHelper.getTranslation(RoadPropertyKeys.TRAN_ENTRY)));
		outerPane.add(ULCBoxPane.BOX_RIGHT_TOP, buttonPane);

		return outerPane;
	}

	/**
	 * Lists the sub types that start at the stage, numbered from 1, after a select prompt at row
	 * 0, and records each row's sub type in _transactionTypeDropdownIndex. Items are added with
	 * the listening flag off, so a listener that checks isTransactionTypeListenerEnabled can skip
	 * the events they cause. Example: sub types A and B give the rows prompt, "1. A", "2. B", with
	 * translated descriptions.
	 */
	public void fillTransactionTypeDropdown(String inStageId) {
		clearTransactionTypes();
		List<String> subTypesStartingAtStage = _config.getTranTypesStartingAtStage(inStageId);
		_transactionTypeDropdownIndex = new TranSubTypeEnum[subTypesStartingAtStage.size() + 1];
		addTransactionTypeItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SELECT));
		int ttIdx = 0;
		for (String subTypeId : subTypesStartingAtStage) {
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum(subTypeId);
			// Skip the unknown transaction type
			if (!TranSubTypeEnum.UK.equals(subType)) {
				ttIdx++;
				String tranTypeLabel = ttIdx + ". " + ViewHelper.getTranslation(subType.getDescriptionPropertyKey());
				_transactionTypeDropdownIndex[ttIdx] = subType;
				addTransactionTypeItem(tranTypeLabel);
			}
		}
		// Disable and hide the dropdown if there are no transactions
		_transactionTypeDropdown.setEnabled(ttIdx > 0);
		_transactionTypeDropdown.setVisible(ttIdx > 0);
		// With no rows to choose, finish truck becomes the default button; otherwise save
		// transaction.
		setDefaultButton(ttIdx == 0);
	}

	/**
	 * Unlike the dropdown, these checks count the UK sub type too.
	 */
	public boolean transactionsStartAtThisStage() {
		return _config.getTranTypesStartingAtStage(_stageId).size() > 0;
	}

	public boolean transactionsStartAtStage(String inStageId) {
		return _config.getTranTypesStartingAtStage(inStageId).size() > 0;
	}

	/**
	 * Needs a controller under TABLE_TRUCK_TRANSACTION, since getTransactionsTable reads its table
	 * view without a null check.
	 */
	private TabPanel createTransactionTablePane() {
		TabPanel transactionsTab = new TabPanel(RoadPropertyKeys.LABEL_ALL_TRANSACTIONS);
		transactionsTab.setContent(getTransactionsTable().getComponent());
		return transactionsTab;
	}

	/**
	 * The appointment and group panes are built only when their tabs are required, and each needs
	 * its controller registered.
	 */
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

	/**
	 * Builds the bottom row: refresh, help and info buttons and the console and timer labels on
	 * the left, the message label in the centre, and the stage buttons on the right. The
	 * proceed-to-trouble button is left out when _troubleBtnNeeded was cleared; stop polling and
	 * restart exist only when the stage polls for the next truck, and stop polling starts
	 * disabled. It ends by setting confirm arrival visibility from the stage's arrival tasks.
	 */
	private ULCContainer createTruckButtonsPane() {
		_cancelTruckButton = ViewHelper.createCancelButton();
		// Hidden only when HIDE_CANCEL_SUSPEND_STAGE_BUTTON is on and the stage polls for the next
		// truck.
		_cancelTruckButton.setVisible(isCancelButtonVisible());
		ULCButton truckPanelHelpButton = ViewHelper.createButton(null, FrameworkIcons.LIFEBELT_16x16_NORMAL);
		_refreshButton = ViewHelper.createButton(null, FrameworkIcons.REFRESH_16x16_NORMAL);
		_refreshButton.setToolTipText(ViewHelper.getTranslation(RoadPropertyKeys.REFRESH_LOVS));
		_msgLabel = new ULCLabel();
		_msgLabel.setFont(_msgLabel.getFont().deriveFont(1));
		_msgLabel.setForeground(Color.blue);
		_consoleLabel = new ULCLabel();
		Font currentFont = _consoleLabel.getFont();
		// The console label font is one point larger than the default label font.
		_consoleLabel.setFont(currentFont.deriveFont(currentFont.getSize() + 1f).deriveFont(1));
		// Needs _consoleLabel created just above, because setConsoleId writes into it.
		setConsoleId();

		_timerLiveIndicatorLabel = new ULCLabel();
		_timerLiveIndicatorLabel.setFont(currentFont.deriveFont(currentFont.getSize() + 1f).deriveFont(1));
		_timerLiveIndicatorLabel.setForeground(Color.blue);
		ULCHelp ulcHelp = HelpManager.getHelp();
		// The trouble stage uses a fixed help context; every other stage uses the truck form id.
		if (TranStatusEnum.TROUBLE.getKey().equals(_stageId)) {
			ulcHelp.enableHelpOnButton(truckPanelHelpButton, "ROD058");
		} else {
			ulcHelp.enableHelpOnButton(truckPanelHelpButton, _baseFormId);
		}
		_infoButton = ViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_INFO, FrameworkIcons.INFO_16x16_NORMAL);
		// Icon only: the text given at creation is cleared.
		_infoButton.setText(null);
		// Enabled only with the INFO right on GATE_INFO_FORM.
		boolean infoButtonEnabled = ControllerHelper.isGrantedBySecurity(FrameworkUserActions.INFO, "GATE_INFO_FORM");
		_infoButton.setEnabled(infoButtonEnabled);
		_confirmArrivalButton = ViewHelper.createButton(RoadPropertyKeys.CONFIRM_ARRIVAL, FrameworkIcons.OK_16x16_NORMAL);
		_finishTruckButton = ViewHelper.createButton(RoadPropertyKeys.PROCEED_TO_NEXT_STAGE, FrameworkIcons.OK_16x16_NORMAL);
		_proceedToTroubleButton = ViewHelper.createButton(RoadPropertyKeys.PROCEED_TO_TROUBLE_STAGE, FrameworkIcons.OK_16x16_NORMAL);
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
		if (_troubleBtnNeeded) {
			pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _proceedToTroubleButton);
		}
		pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _finishTruckButton);
		if (_stopPollingTimerButton != null) {
			pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _stopPollingTimerButton);
			_stopPollingTimerButton.setEnabled(false);
		}
		if (_restartButton != null) {
			pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _restartButton);
		}
		pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _cancelTruckButton);
		showTruckButtonsForStage(_stageId);

		return pane;
	}

	/**
	 * Confirm arrival is visible only when the stage's truck visit config has ON_ARRIVAL tasks;
	 * without a config the button keeps its current visibility.
	 */
	public void showTruckButtonsForStage(String inStageId) {
		CachedGateStageBaseConfiguration stageTvConfig = getGateConfiguration().getStageTruckVisitConfig(inStageId);
		if (stageTvConfig != null) {
			boolean isConfirmArrivalEnabled = !stageTvConfig.getTasks(GateTaskTimingEnum.ON_ARRIVAL).isEmpty();
			_confirmArrivalButton.setVisible(isConfirmArrivalEnabled);
		}
	}

	private boolean isCancelButtonVisible(){
        if(RoadConfig.HIDE_CANCEL_SUSPEND_STAGE_BUTTON.isOn(getRequestContext().getUserContext()) && isPollNextTruckEnabled()){
        	return false;
        }
        return true;
	}

	/**
	 * Each button getter calls initIfNeeded first so the button exists when returned; the custom
	 * action, restart and stop polling buttons can still be null.
	 */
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

	/**
	 * Enables or disables the component of every truck widget except view-only ones, which keep
	 * their state, and remembers the choice. The cast requires each truck widget to extend
	 * AbstractFormWidget.
	 */
	public void enableTruckDetailsEntry(boolean inEnable) {
		initIfNeeded();
		IMetafieldForm form = getTruckPanel().getForm();
		IFormWidget[] formWidgets = form.getFormWidgets();
		for (int i = 0; i < formWidgets.length; i++) {
			IFormWidget formWidget = formWidgets[i];
			DisplayMode mode = getDisplayMode((AbstractFormWidget) formWidget);
			if (!DisplayMode.VIEW_ONLY.equals(mode)) {
				ULCComponent formComponent = formWidget.getComponent();
				formComponent.setEnabled(inEnable);
			}
		}
		_isTruckPanelEnabled = inEnable;
	}

	/**
	 * Does not call initIfNeeded, so it returns null before the view is prepared.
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

	/**
	 * Returns the transactions table model when it is a query table model; any other model class
	 * raises a programming failure whose message names that class.
	 */
	public IQueryTableModel getTransactionsTableModel() {
		initIfNeeded();
		ITableModel model = getTransactionsTable().getTable().getModel();
		if (model instanceof IQueryTableModel) {
			return (IQueryTableModel) model;
		}

		throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + model.getClass().getName() + '>');
	}

	/**
	 * Null when no appointment controller is registered; a model of another class fails as in
	 * getTransactionsTableModel.
	 */
	@Nullable
	public QueryResultTableModel getAppointmentsTableModel() {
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
		if (getGroupsTable() == null) {
			return null;
		}
		ITableModel model = getGroupsTable().getTable().getModel();
		if (model instanceof QueryResultTableModel) {
			return (QueryResultTableModel) model;
		}

		throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + model.getClass().getName() + '>');
	}


	/**
	 * Lookups by fixed keys return null for a key the caller did not register; they need the map,
	 * which dispose sets to null.
	 */
	public ITableViewController getTranChildTableViewController() {
		return _childTableViewControllers.get("TABLE_TRUCK_TRANSACTION");
	}
	public ITableViewController getApptChildTableViewController() {
		return _childTableViewControllers.get("GATE_FORM_APPOINTMENT_TABLE");
	}

	public ITableViewController getGroupsChildTableViewController() {
		return _childTableViewControllers.get("GATE_FORM_GROUPS_TABLE");
	}



	/**
	 * Requires the transaction controller; unlike the appointment and group variants there is no
	 * null check here.
	 */
	public IMetafieldTableView getTransactionsTable() {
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

	/**
	 * Returns the live map, not a copy, so changes made by callers affect this view.
	 */
	public Map<TranSubTypeEnum, IMetafieldFormView> getTransactionPanels(){
		initIfNeeded();
		return _transactionPanels;
	}
	/**
	 * Skips initIfNeeded, so before the view is prepared the map is empty and every sub type gives
	 * null.
	 */
	public IMetafieldFormView getTransactionPanel(TranSubTypeEnum inTranSubType){
		return _transactionPanels != null ? _transactionPanels.get(inTranSubType) : null;
	}

	/**
	 * Stops at the first panel holding a widget for the field; with no panels the answer is false.
	 */
	public boolean isFieldPresentOnAnyTrasnactionPanel(MetafieldId inMetafieldId) {
		boolean isFieldPresent = false;
		for (Iterator<IMetafieldFormView> itr = _transactionPanels.values().iterator(); itr.hasNext() && !isFieldPresent; ) {
			IMetafieldFormView transactionPanel = itr.next();
			isFieldPresent = isFieldPresent(inMetafieldId, transactionPanel);
		}
		return isFieldPresent;
	}

	/**
	 * A view counts when its form has a widget for the id; a null view never does.
	 */
	public boolean isFieldPresent(MetafieldId inMetafieldId, IMetafieldFormView inView) {
		return inView != null && inView.getForm().getFormWidget(inMetafieldId) != null;
	}

	/**
	 * Checks the truck panel and then the middle panel; a null middle panel just gives false.
	 */
	public boolean isTruckFieldPresent(MetafieldId inMetafieldId) {
		return isFieldPresent(inMetafieldId,_truckPanel) || isFieldPresent(inMetafieldId, _middlePanel);
	}

	/**
	 * Inspection bundle damages keyed by bundle number, set through
	 * setBundleDamagesValueHolderFromInsp; they are used only for bundles with no damages entered
	 * in the bundle dialog.
	 */
	private Map<String, ValueHolder[]> _inspBundleDamagesValueHolder = null;



	/**
	 * Reads the dropdown row, sets the selected sub type from _transactionTypeDropdownIndex and
	 * shows its card. Row 0, or no selection, clears the selection and shows the empty card. The
	 * help button is updated before the card switch, and on the shown panel the tab order after
	 * the save button is pointed at the first widget.
	 */
	public void setCurrentTransactionPanelPerChooser() {
		initIfNeeded();
		String panelKey;
		int index = _transactionTypeDropdown.getSelectedIndex();
		// Example: choosing row 2 picks _transactionTypeDropdownIndex[2], the second listed sub
		// type.
		if (index > 0) {
			_selectedTransactionType = _transactionTypeDropdownIndex[index];
			panelKey = _selectedTransactionType.getKey();
		} else {
			_selectedTransactionType = null;
			panelKey = EMPTY_PANEL_KEY;
		}

		updateTranHelpButton();
		_transactionDetailsCardPane.setSelectedName(panelKey);

		IMetafieldFormView tranPanel = getCurrentTransactionPanel();
		if (tranPanel != null) {

			// Cargo lot, yard position and cargo damage widgets start hidden
			IFormWidget cargoLotWidget = tranPanel.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
			if(cargoLotWidget != null) {
				cargoLotWidget.setVisible(false);
			}

			IFormWidget yardPosWidget = tranPanel.getForm().getFormWidget(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
			if (yardPosWidget != null) {
				yardPosWidget.setVisible(false);
			}

			IFormWidget crgDmgWidget = tranPanel.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CRG_DMG_VAO);
			if (crgDmgWidget != null) {
				crgDmgWidget.setVisible(false);
			}

			IFormWidget[] formWidgets = tranPanel.getForm().getFormWidgets();
			if (formWidgets.length > 0) {
				ULCComponent first = formWidgets[0].getComponent();
				// Tab order: after save, focus moves to the panel's first widget.
				_saveTransactionButton.setNextFocusableComponent(first);
			}
		}
	}

	public IMetafieldFormView getCurrentTransactionPanel() {
		initIfNeeded();

		// Null whenever no sub type is selected, even if panels exist.
		return _selectedTransactionType == null ? null : _transactionPanels.get(_selectedTransactionType);
	}


	/**
	 * The trouble stage always uses a fixed help context. Otherwise the help id is
	 * FORM_TRUCK_TRANSACTION_ plus the sub type key, an underscore and the upper-cased stage, and
	 * with no sub type the button is disabled. Example: sub type key X at stage ingate gives
	 * FORM_TRUCK_TRANSACTION_X_INGATE.
	 */
	private void updateTranHelpButton() {
		_tranHelpButton.setEnabled(true);
		if (TranStatusEnum.TROUBLE.getKey().equals(_stageId)) {
			HelpManager.getHelp().enableHelpOnButton(_tranHelpButton, "ROD058");
		} else if (_selectedTransactionType != null && _stageId != null) {
			String formId =
					"FORM_TRUCK_TRANSACTION_" + _selectedTransactionType.getKey() + "_" + _stageId.toUpperCase();

			HelpManager.getHelp().enableHelpOnButton(_tranHelpButton, formId);
		} else {
			_tranHelpButton.setEnabled(false);
		}
	}



	public void clearTruckFields() {
		initIfNeeded();
		clearPanel(_truckPanel);
	}

	/**
	 * Clears every stored transaction panel, walking all sub type enum values. The equipment order
	 * item list is first set to the empty LOV so no old items stay selectable, the dropdown is
	 * enabled again, and the chassis-is-owners check box is set to the DEFAULT_CHS_IS_OWNERS
	 * setting with its event fired. Then both bundle damage maps, the bundle widgets and the
	 * middle panel are cleared and the message label emptied.
	 */
	public void clearTransactionFields() {
		initIfNeeded();
		List<TranSubTypeEnum> subTypeEnums = TranSubTypeEnum.getEnumList();
		for (TranSubTypeEnum subType : subTypeEnums) {
			IMetafieldFormView transactionPanel = _transactionPanels.get(subType);
			if (transactionPanel != null && transactionPanel.getForm() != null) {
				IMetafieldForm form = transactionPanel.getForm();

				if (form.getFormWidget(RoadField.TRAN_EQO_ITEM) != null && form.getFormWidget(RoadField.TRAN_EQO_ITEM) instanceof AbstractLovFormWidget) {
					AbstractLovFormWidget lovWidget = (AbstractLovFormWidget) form.getFormWidget(RoadField.TRAN_EQO_ITEM);
					lovWidget.setLovKey(RoadLovFactory.EMPTY_LOV);
				}

				clearPanel(transactionPanel);
				// Enabled again for each cleared panel; initializePanelFromTVAndTT disables the
				// dropdown while a transaction is loaded.
				getTransactionTypeDropdown().setEnabled(true);
				CheckBoxFormWidget tranChsIsOwners = (CheckBoxFormWidget) form.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS);
				if (tranChsIsOwners != null) {
					UserContext userContext = getRequestContext().getUserContext();
					boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(userContext);
					// The value is set first and listeners are then notified through fireEvent.
					tranChsIsOwners.setValue(defaultChsIsOwners, true);
					tranChsIsOwners.fireEvent();
				}
			}
		}
		if (_bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty()) {
			_bundleDamagesValueHolder.clear();
		}
		if (_inspBundleDamagesValueHolder != null && !_inspBundleDamagesValueHolder.isEmpty()) {
			_inspBundleDamagesValueHolder.clear();
		}
		clearBundleDamageWidget();
		if (_middlePanel != null) {
			clearPanel(_middlePanel);
		}
		// Needs the truck button row, where _msgLabel is created; clearULCComponents sets it to
		// null.
		_msgLabel.setText(null);
	}

	/**
	 * Resets the bundle damage holder inside the bundle dialog widget of every panel whose sub
	 * type is in the gate configuration. The casts rely on the bundle field carrying the dialog
	 * wrapper built by createBundleWidget.
	 */
	private void clearBundleDamageWidget() {
		if (getTransactionPanels() != null && !getTransactionPanels().isEmpty()) {
			CachedGateConfiguration gateConfig = getGateConfiguration();
			if (gateConfig != null && gateConfig.getSubTypes() != null && !gateConfig.getSubTypes().isEmpty()) {
				for (Iterator iterator = gateConfig.getSubTypes().iterator(); iterator.hasNext(); ) {
					TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) iterator.next());
					IMetafieldFormView formView = getTransactionPanels().get(subType);
					if (formView != null && formView.getForm() != null) {
						OpenInDialogFormWidget bundleWidget = (OpenInDialogFormWidget) formView.getForm().getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO);
						if (bundleWidget != null) {
							TranBundleFormWidget tranBundleWidget = (TranBundleFormWidget) bundleWidget.getWrappedWidget();
							if (tranBundleWidget != null) {
								tranBundleWidget.resetBundleDamageValueHolder();
							}
						}
					}
				}
			}
		}
	}

	public void clearSearchFields() {
		initIfNeeded();
		// Only clears when a search pane was built.
		if (_hasTruckSearchPanel) {
			clearPanel(_searchPanel);
		}
	}

	/**
	 * Reloads a LOV widget by setting its own key again and then restores the value it held, so a
	 * reload keeps the selection; only the AbstractLovFormWidget visit is overridden here.
	 */
	private void refreshLovsForDamages(IFormWidget inFormWidget) {
		if (inFormWidget != null) {
			inFormWidget.accept(new AbstractFormWidgetVisitor() {
				@Override
				public void visit(AbstractLovFormWidget inWidget) {
					Object value = inWidget.getValue();
					inWidget.setLovKey(inWidget.getLovKey());
					if (value != null) {
						inWidget.setValue(value);
					}
				}
			});

		}
	}

	/**
	 * Refreshes the truck panel lists, then those of the current transaction panel, then the
	 * appointment and group tables.
	 */
	public void refreshLovs() {
		initIfNeeded();

		refreshLovsForTruckPanel();
		refreshLovsForTransactionPanel();
		refreshTableData();
	}

	/**
	 * Appointments are filtered by the truck panel's values and groups by its driver card.
	 */
	public void refreshTableData() {
		initIfNeeded();
		fetchAppointmentTableData(addTruckPanelFieldsToApptQueryFieldsMap());
		findDeliveryGroupsForDriver();
	}

	private void refreshLovsForTruckPanel() {
		refreshPanel(_truckPanel);
	}

	/**
	 * Does nothing when no sub type is selected.
	 */
	public void refreshLovsForTransactionPanel() {
		IMetafieldFormView tranPanel = getCurrentTransactionPanel();
		if (tranPanel != null) {
			LOGGER.debug("Refreshing panel for subType " + getSelectedTransactionType());
			refreshPanel(tranPanel);
		}
	}

	/**
	 * Clear the maskedfields and lov drop down values
	 */
	public void clearPanel(IMetafieldFormView inPanel) {
		// Accepts null so callers can pass the optional middle panel; otherwise every widget is
		// set to null.
		if (inPanel == null) {
			return;
		}
		IMetafieldForm form = inPanel.getForm();
		IFormWidget[] formWidgets = form.getFormWidgets();
		for (int i = 0; i < formWidgets.length; i++) {
			IFormWidget formWidget = formWidgets[i];
			formWidget.setValue(null, true);
		}
	}

	/**
	 * Reloads every list widget of a panel, keeping its value. On the RE, DM, DC or RM panel the
	 * equipment order widget first gets a key rebuilt from the panel's line or operator widget
	 * through setEqoLovKey, and the order item widget gets a query for the chosen order. Container
	 * damage dialogs have the component and type lists inside the wrapped widget refreshed.
	 */
	private void refreshPanel(IMetafieldFormView inPanel) {
		if (inPanel != null) {
			IMetafieldForm form = inPanel.getForm();
			IFormWidget[] formWidgets = form.getFormWidgets();

			AbstractFormWidgetVisitor widgetVisitor = new AbstractFormWidgetVisitor() {
				@Override
				public void visit(LookupTwoFieldFormWidget inFormWidget) {
					// Lookup two-field widgets take the same path as other LOV widgets.
					visit((AbstractLovFormWidget) inFormWidget);
				}

				@Override
				public void visit(AbstractLovFormWidget inFormWidget) {
					Object value = inFormWidget.getValue();

					if (_transactionPanels.get(TranSubTypeEnum.RE) != null) {
						IMetafieldFormView formView = _transactionPanels.get(TranSubTypeEnum.RE);
						if (form.equals(formView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
							// RE reads the line id widget, DM and RM the container operator, and
							// DC the chassis operator as the line input of the order list.
							IFormWidget lineWidget = form.getFormWidget(RoadField.TRAN_LINE_ID);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RE);
						}
					}
					if (_transactionPanels.get(TranSubTypeEnum.DM) != null) {
						IMetafieldFormView formDMView = _transactionPanels.get(TranSubTypeEnum.DM);
						if (form.equals(formDMView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
							IFormWidget lineWidget = form.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.DM);
						}
					}
					if (_transactionPanels.get(TranSubTypeEnum.DC) != null) {
						IMetafieldFormView formDCView = _transactionPanels.get(TranSubTypeEnum.DC);
						if (form.equals(formDCView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
							IFormWidget lineWidget = form.getFormWidget(RoadField.TRAN_CHS_OPERATOR);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.DC);
						}
					}
					if (_transactionPanels.get(TranSubTypeEnum.RM) != null) {
						IMetafieldFormView formRMView = _transactionPanels.get(TranSubTypeEnum.RM);
						if (form.equals(formRMView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
							IFormWidget lineWidget = form.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RM);
						}
					}

					if (RoadField.TRAN_EQO_ITEM.equals(inFormWidget.getMetafieldId())) {
						addDqLovKeyToTranEqoi(inFormWidget, form);
					}

					// Reapplies the key the widget now holds, which may be the one set just above,
					// and puts the saved value back when there was one.
					inFormWidget.setLovKey(inFormWidget.getLovKey());
					if (value != null) {
						inFormWidget.setValue(value);
					}
				}


			};
			for (int i = 0; i < formWidgets.length; i++) {
				IFormWidget formWidget = formWidgets[i];
				// Combo and lookup components are visited even when the widget class is not a LOV
				// widget.
				if (formWidget instanceof AbstractLovFormWidget || formWidget.getComponent() instanceof ULCComboBox || formWidget.getComponent() instanceof ULCLookupTextField) {
					formWidget.accept(widgetVisitor);
				} else if (formWidget.getMetafieldId().equals(RoadBizMetafield.T_TRAN_CTR_DMG_VAO)) {
					OpenInDialogFormWidget dlgwdgt = (OpenInDialogFormWidget) formWidget;
					EqDamageFormWidget dmgwdgt = (EqDamageFormWidget) dlgwdgt.getWrappedWidget();
					refreshLovsForDamages(dmgwdgt.getFormWidget(InventoryField.DMGITEM_COMPONENT));
					refreshLovsForDamages(dmgwdgt.getFormWidget(InventoryField.DMGITEM_TYPE));
				}
			}
		}
	}

	private void addDqLovKeyToTranEqoi(AbstractLovFormWidget inFormWidget, IMetafieldForm inForm) {
		// Only a domain query key is replaced, and only once an order is chosen; the order gkey is
		// read from the chosen value object.
		if (inFormWidget.getLovKey() instanceof IDomainQueryLovKey) {
			IFormWidget tempWidget = inForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
			if (tempWidget != null && tempWidget.getValue() != null) {
				ValueObject vao = (ValueObject) tempWidget.getValue();
				Long eqoGkey = vao.getFieldLong(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
				//Setting the Domain Query from EQO to TRAN_EQOI's LOV
				inFormWidget.setLovKey(LovKeyFactory.valueOf(getEqoiDq(eqoGkey)));
			}
		}
	}

	private DomainQuery getEqoiDq(Long inEqoGkey) {
		// Query on EquipmentOrderItem returning the height-width group and gkey of each item whose
		// order equals the given gkey.
		DomainQuery eqoiDq =
				QueryUtils.createDomainQuery("EquipmentOrderItem")
				.addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
				.addDqField(InventoryField.EQBOI_GKEY)
				.addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey));

		return eqoiDq;
	}

	private boolean isTransactionTypeUnkown(ValueObject inVao) {
		// True only when the visit refers to a transaction and that transaction's stored sub type
		// is UK.
		if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS) != null) {
			Long tranGkey = (Long) inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
			MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE,
					RoadField.TRAN_STAGE_ID,
					RoadField.TRAN_NEXT_STAGE_ID
			});

			ValueObject vao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, list, false);

			TranSubTypeEnum subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);

			if (TranSubTypeEnum.UK.equals(subType)) {
				return true;
			}
		}
		return false;
	}
    /**
     * False while this class itself adds or removes dropdown items; exposed through
     * isTransactionTypeListenerEnabled.
     */
    private boolean _transactionTypeDropdownListening = true;

    /**
     * Initialize transactions table with data relevant for the selected truck visit as well as
     * data relevant to the truck transaction.
     *
     * @param inVao truck visit details
     * @return tranGKey of transaction that was opened (if any)
     */
    public Long initializePanelFromTVAndTT(ValueObject inVao) {
        initIfNeeded();
        // Middle panel values left from an earlier visit are dropped first.
        clearPanel(_middlePanel);
        IMetafieldForm tvForm = _truckPanel.getForm();
        IFormWidget[] tvFormWidgets = tvForm.getFormWidgets();
        Long selectedTranForDisplayGkey = null;
        Long autoSelectedTranGkey = null;
        // The transaction the visit already refers to, set before this call.
        Long userOrAutoSelectedTranGkey = (Long) inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
        // Auto-population counts as on when there is no user context.
        boolean isAutoTranPopulateSettingOn = true;
        UserContext userContext = PresentationContextUtils.getRequestContext().getUserContext();
        if (userContext != null) {
            isAutoTranPopulateSettingOn = RoadConfig.AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM.isOn(userContext);
        }
        // A transaction is picked automatically only when the visit names none and auto-population
        // is on.
        if (userOrAutoSelectedTranGkey == null && isAutoTranPopulateSettingOn) {
            autoSelectedTranGkey = autoSelectTranForAutoPopulationAtOutgate(inVao);
            selectedTranForDisplayGkey = autoSelectedTranGkey;
        } else {
            selectedTranForDisplayGkey = userOrAutoSelectedTranGkey;
        }
        Long tranGkey = selectedTranForDisplayGkey;
        // Truck fields are copied from the visit unless its transaction has the UK sub type; null
        // visit values and the entry lane never overwrite widgets.
        if (!isTransactionTypeUnkown(inVao)) {
            for (int i = 0; i < tvFormWidgets.length; i++) {
                IFormWidget tvFormWidget = tvFormWidgets[i];
                //The entry lane is not populated from the visit
                if (!tvFormWidget.getMetafieldId().equals(RoadField.TVDTLS_ENTRY_LANE)) {
                    if (inVao.getFieldValue(tvFormWidget.getMetafieldId()) != null) {
                        tvFormWidget.setValue(inVao.getFieldValue(tvFormWidget.getMetafieldId()), true);
                    }
                }
            }
        }
        if (tranGkey == null) {
            // there is no transaction to display
        	clearTransactionFields();
        	// Back to the prompt row, which setCurrentTransactionPanelPerChooser maps to the empty
        	// card.
        	getTransactionTypeDropdown().setSelectedIndex(0);
        } else {
            // The next gate is a compound field of the transaction; a transaction bound for
            // another gate is refused with a dialog and null is returned before the transaction
            // panel is filled, though truck fields were already copied.
            MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE, RoadCompoundField.TRAN_NEXT_GATE_ID,
                    RoadField.TRAN_STAGE_ID, RoadField.TRAN_NEXT_STAGE_ID});
            ValueObject vao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, list, false);
            String tranNextGateId = vao.getFieldString(RoadCompoundField.TRAN_NEXT_GATE_ID);
            if (tranNextGateId != null && !getGateId().equals(tranNextGateId)) {
                MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__CANNOT_PROCESS_TRANSACTION_DIFFERENT_GATE,
                        null, new Object[]{tranNextGateId, getGateId()}), null, RoadPropertyKeys.GATE__UNABLE_TO_PROCESS_TRANSACTION);
                return null;
            }
            TranSubTypeEnum subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);
            String stageId = (String) vao.getFieldValue(RoadField.TRAN_STAGE_ID);
            // A stage id returned by readTransactionStages replaces the transaction's own stage
            // id.
            String effectiveStageId = readTransactionStages(tranGkey, null);
            if (effectiveStageId != null) {
                stageId = effectiveStageId;
            }
            String nextStageId = (String) vao.getFieldValue(RoadField.TRAN_NEXT_STAGE_ID);
            ValueObject fldVao = null;
            Long gateApptToBeMergedGkey = null;
            // A UK transaction is merged with a gate appointment found by appointment or container
            // numbers; when the appointment's type has a panel, that type is selected and the
            // transaction's fields are fetched for it. Without an appointment the user picks a
            // type in a chooser dialog, whose callback fills the panel through
            // getRequiredFieldsFromScan.
            if (TranSubTypeEnum.UK.equals(subType)) {
                MetafieldIdList apptPredicatesFldlist = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_APPOINTMENT_NBR,RoadField.TRAN_CTR_NBR,RoadField.TRAN_CTR_NBR_ASSIGNED});
                ValueObject tranGapptPredicateVao =ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, apptPredicatesFldlist, false);
                String tranGateApptNbr = (String) tranGapptPredicateVao.getFieldValue(RoadField.TRAN_APPOINTMENT_NBR);
                String tranCtrNbr = (String) tranGapptPredicateVao.getFieldValue(RoadField.TRAN_CTR_NBR);
                String tranCtrNbrAssigned = (String) tranGapptPredicateVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
                gateApptToBeMergedGkey = readGateAppointmentForTransaction(tranGateApptNbr, tranCtrNbr, tranCtrNbrAssigned);
                if (gateApptToBeMergedGkey != null) {
                    ValueObject tvVao = inVao;
                    TranSubTypeEnum subTypeFromAppt = getTranTypeAfterMergingUKTranWithAppointment(gateApptToBeMergedGkey);
                    if (subTypeFromAppt != null && !subTypeFromAppt.equals(TranSubTypeEnum.UK)) {
                        subType = subTypeFromAppt;
                        IMetafieldFormView formView = _transactionPanels.get(subType);
                        MetafieldIdList fldList = getMetafieldIdListFromWidgets(formView.getForm().getFormWidgets());
                        fldVao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
                        _selectedTransactionType = subType;
                    }
                } else {
                    // User needs to choose transaction type
                    List<String> subTypesStartingAtStage = _config.getTranTypesStartingAtStage(stageId);
                    // UK is taken out so the chooser does not offer it.
                    subTypesStartingAtStage.remove(TranSubTypeEnum.UK.getKey());
                    TransactionTypeChooserDialog tranTypeChooserDlg = new TransactionTypeChooserDialog(subTypesStartingAtStage,
                            RoadPropertyKeys.LABEL_SELECT_TRAN_TYPE, inVao) {
                        @Override
                        public void execute(ValueHolder inVao, TranSubTypeEnum inTranSubTypeEnum) {
                            if (inVao != null && inTranSubTypeEnum != null) {
                                ValueObject tvVao = (ValueObject) inVao;
                                GateFormView.this.getRequiredFieldsFromScan(tvVao, inTranSubTypeEnum);
                            }
                        }
                    };
                    tranTypeChooserDlg.show();
                }
            } else if (stageId.equals(nextStageId)) {
                // the transaction is at its next stage: show the panel for its sub type
            	IMetafieldFormView trbFormView = null;
            	// A sub type with no panel gets one built from its stage form. The gate id is
            	// taken from the visit before the lookup and stays changed; if the form lookup
            	// fails the method returns null without showing a panel.
            	if(_transactionPanels.get(subType)!=null){
            		trbFormView = _transactionPanels.get(subType);
            	}else{
            		Form trbForm;
                    try {
                	_gateId = (String) inVao.getFieldValue(RoadCompoundField.TVDTLS_GATE_ID);
                	trbForm = findForm(subType,_gateId,stageId);
                    } catch (Exception e) {
                	return null;
                    }
                    IMetafieldFormViewFactory factory = createViewFactory(trbForm);
                    trbFormView = factory.createFormView();
                    trbFormView.removeAllButtons();
                    trbFormView.getForm().setValues(null);
                }
                IFormWidget[] trbFormWidgets = trbFormView.getForm().getFormWidgets();
                MetafieldIdList fldList = getMetafieldIdListFromWidgets(trbFormWidgets);
                fldVao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
                _selectedTransactionType = subType;
                // The panel is stored and given a card named by the sub type key, so the card
                // switch further down can find it.
                storeTransactionPanel(subType, trbFormView);
                ULCBoxPane pane = new ULCBoxPane();
                pane.add(ULCBoxPane.BOX_EXPAND_TOP, trbFormView.getComponent());
                String name = subType.getKey();
                pane.setName(name);
                _transactionDetailsCardPane.addCard(name, pane);
                _saveTransactionButton.setEnabled(true);
                // Save becomes the root pane's default button.
                getComponent().getRootPane().setDefaultButton(_saveTransactionButton);
            } else {
                // the transaction is not at its next stage: process it in its current state
                if (_transactionPanels.get(subType) != null) {
                    _selectedTransactionType = subType;
                    IMetafieldFormView formView = _transactionPanels.get(subType);
                    MetafieldIdList fldList = getMetafieldIdListFromWidgets(formView.getForm().getFormWidgets());
                    // Fields are fetched only when the panel has any. The slot id is then derived
                    // from the container position, or from the chassis position when no container
                    // position is present, unless the fetched values already hold a slot id.
                    if (fldList.getSize() > 0) {
                        fldVao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
                        LocPosition position = null;
                        if (fldVao.isFieldPresent(RoadField.TRAN_CTR_POSITION)) {
                            position = (LocPosition) fldVao.getFieldValue(RoadField.TRAN_CTR_POSITION);
                        } else if (fldVao.isFieldPresent(RoadField.TRAN_CHS_POSITION)) {
                            position = (LocPosition) fldVao.getFieldValue(RoadField.TRAN_CHS_POSITION);
                        }
                        if (position != null) {
                            fldVao.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID, position.getPosSlot());
                        }
                        getComponent().getRootPane().setDefaultButton(_saveTransactionButton);
                        _saveTransactionButton.setEnabled(true);
                    }
                }
            }
            // Tab from clear goes to save.
            _clearTransactionButton.setNextFocusableComponent(_saveTransactionButton);
            updateTranHelpButton();
            // Shows the card named by the sub type key.
            _transactionDetailsCardPane.setSelectedName(subType.getKey());
            // For a non-UK type with a current panel, the dropdown is set to that type when listed
            // and locked, then populatePanel fills only empty or FALSE widgets; merged appointment
            // values are written over them afterwards with override on.
            if (!TranSubTypeEnum.UK.equals(subType)) {
                if (getCurrentTransactionPanel() != null) {
                    if(tranTypeLovHasSubType(subType)){
                        setTransactionTypeLovSelection(subType);
                    }
                    getTransactionTypeDropdown().setEnabled(false);
                    populatePanel(getCurrentTransactionPanel(), inVao, fldVao, tranGkey, false);
                    if (gateApptToBeMergedGkey != null) {
                        MetafieldIdList apptFieldList = getApptVaoMetafieldList();
                        ValueObject apptVao = ViewHelper.getEntityFieldValues("GateAppointment", gateApptToBeMergedGkey, apptFieldList, false);
                        populatePanelFromAppointmentVao(getCurrentTransactionPanel(), apptVao, tranGkey, true);
                    }
                }
            }
        }
        // Refresh the transaction table
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, inVao.getEntityPrimaryKey()));
        // The transactions table is re-queried for every transaction of this visit by its primary
        // key before the appointment and group tables are refreshed.
        getTransactionsTableModel().replaceBaseQuery(dq);
        refreshTableData();
        // Finish is enabled whenever a visit loads, whether or not a transaction was found.
        _finishTruckButton.setEnabled(true);
        // The gkey of the transaction shown, which may be an auto-selected one, or null.
        return tranGkey;
    }

    private Boolean tranTypeLovHasSubType(TranSubTypeEnum inSubType){
        // True when the sub type is in the dropdown index; a null argument gives false, and the
        // null slots never match a non-null sub type.
        if(inSubType==null){
            return false;
        }
        for(TranSubTypeEnum subType:_transactionTypeDropdownIndex){
            if(inSubType.equals(subType)){
                return true;
            }
        }
        return false;
    }

    /**
     * Use the data in the truck panel to help find an appointment.
     */
    public Map<MetafieldId, Object> addTruckPanelFieldsToApptQueryFieldsMap() {

        // Null before the truck panel exists; fetchAppointmentTableData then returns without
        // querying.
        if (_truckPanel == null) {
            return null;
        }
        // Each non-null truck value maps to its appointment field: driver card, truck visit
        // appointment number, truck id, licence number and trucking company; empty widgets add
        // nothing to the map.
        Map<MetafieldId, Object> queryFields = new HashMap<MetafieldId, Object>();


        IFormWidget[] truckPanelFormWidgets = _truckPanel.getForm().getFormWidgets();
        IFormWidget iWidget;

        // If available put Driver Card into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_DRIVER_CARD_ID);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID, iWidget.getValue());
        }
        // If available put TVA into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_TV_APPOINTMENT_NBR);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadCompoundField.GAPPT_APPT_TVA_NBR, iWidget.getValue());
        }
        // If available put TruckId into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_TRUCK_ID);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCK_ID, iWidget.getValue());
        }
        // If available put Truck License into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, iWidget.getValue());
        }
        // If available put Truck COMPANY into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_TRK_COMPANY);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCKING_COMPANY, iWidget.getValue());
        }
        return queryFields;
    }

    /**
     * Use the data in the truck transaction panel to help find an appointment
     *
     * @param inOutQueryFields query fields to add to, or null to start a new map
     * @return the query fields
     */
    public Map<MetafieldId, Object> addMidPanelFieldsToApptQueryFieldsMap(Map<MetafieldId, Object> inOutQueryFields) {
        // Returns the map unchanged, even when null, if there is no middle panel.
        if (_middlePanel == null) {
            return inOutQueryFields;
        }
        if (inOutQueryFields == null) {
            inOutQueryFields = new HashMap<MetafieldId, Object>();
        }
        IFormWidget[] widgets = _middlePanel.getForm().getFormWidgets();
        // Appointment and container numbers from the middle panel become appointment number and
        // container id filters.
        IFormWidget iWidget = getWidget(widgets, RoadBizMetafield.T_TRAN_APPT_NUMBER);
        if (iWidget != null && iWidget.getValue() != null) {
            inOutQueryFields.put(RoadApptsField.GAPPT_NBR, iWidget.getValue());
        }
        iWidget = getWidget(widgets, RoadBizMetafield.T_TRAN_CTR_NUMBER);
        if (iWidget != null && iWidget.getValue() != null) {
            inOutQueryFields.put(RoadApptsField.GAPPT_CTR_ID, iWidget.getValue());
        }
        return inOutQueryFields;
    }

    /**
     * Loads the appointments of this gate that match the given query fields and are within
     * the late tolerance into the appointments table.
     */
    public void fetchAppointmentTableData(Map<MetafieldId, Object> inQueryFields) {
        // The model is read before the tab check; a tab that is not required, a missing model or a
        // null query map each stop the fetch.
        QueryResultTableModel appointmentTableModel = getAppointmentsTableModel();
        if (!isAppointmentTabRequired()) {
            return;
        }
        if (appointmentTableModel == null || inQueryFields==null) {
            return;
        }
        // Adds the gate id into the caller's map, so the map passed in is changed.
        inQueryFields.put(RoadCompoundField.GATE_APPT_GATE_ID, _gateId);
        MetafieldIdList requiredFields = appointmentTableModel.getColumns();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The table's columns decide which fields come back, and the tab's filter id narrows the
        // appointments; the result replaces the table contents.
        List apptVaoList = roadBizFacade.getAppointmentsWithinLateTolerance(getRequestContext().getUserContext(), mc, requiredFields, inQueryFields, getAppointmentsTabFilterId());
        appointmentTableModel.replaceQueryResult(new QueryResultImpl(apptVaoList));
    }

    /**
     * Loads the delivery groups of the driver card entered in the truck panel into the
     * groups table.
     */
    public void findDeliveryGroupsForDriver() {
        QueryResultTableModel groupTableModel = getGroupsTableModel();
        if (!isGroupsTabRequired()) {
            return;
        }
        if (groupTableModel == null) {
            return;
        }
        MetafieldIdList requiredFields = groupTableModel.getColumns();
        IFormWidget[] truckPanelFormWidgets = _truckPanel.getForm().getFormWidgets();
        IFormWidget iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_DRIVER_CARD_ID);
        // Without a driver card widget there is no query; an empty widget still queries with a
        // null card id.
        if (iWidget == null) {
            return;
        }
        String driverCardId = (String) iWidget.getValue();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        List grpVaoList = roadBizFacade.findDeliveryGroupsByDriver(getRequestContext().getUserContext(), mc, requiredFields, driverCardId);
        groupTableModel.replaceQueryResult(new QueryResultImpl(grpVaoList));
    }

    private void addTransactionTypeItem(String inItem) {
        // The finally block turns the flag back on even when addItem throws, so listening is never
        // left off.
        try {
            _transactionTypeDropdownListening = false;
            _transactionTypeDropdown.addItem(inItem);
        }
        finally {
            _transactionTypeDropdownListening = true;
        }
    }

    private void clearTransactionTypes() {
        // Same guard as addTransactionTypeItem, around removing every item.
        try {
            _transactionTypeDropdownListening = false;
            _transactionTypeDropdown.removeAllItems();
        }
        finally {
            _transactionTypeDropdownListening = true;
        }
    }

    public boolean isTransactionTypeListenerEnabled() {
        return _transactionTypeDropdownListening;
    }

    /**
     * Fills the transaction panel from scan data held in truck visit details. With a middle panel,
     * its container number is filled first and the sub type becomes the one selected in the
     * dropdown, which may be null; without one, a UK sub type gives way to the dropdown selection
     * when there is one. When a sub type is known the panel is filled through
     * getRequiredFieldsFromScan. Returns the visit's transaction gkey.
     */
    public Long populateTransactionPanelfromScan(ValueObject inTvdtlsVao) {
        Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
        String ctrNbr = (String) inTvdtlsVao.getFieldValue(RoadField.TRAN_CTR_NBR);
        String chsNbr = (String) inTvdtlsVao.getFieldValue(RoadField.TRAN_CHS_NBR);

        TranSubTypeEnum subType = (TranSubTypeEnum) inTvdtlsVao.getFieldValue(RoadField.TRAN_SUB_TYPE);

        if (getMidPanel() != null) {
            populateMidPanel(inTvdtlsVao);
            subType = getSelectedTransactionType();
        } else if (TranSubTypeEnum.UK.equals(subType)) {
            if (getSelectedTransactionType() != null) {
                subType = getSelectedTransactionType();
            }
        }
        if (subType != null) {
            getRequiredFieldsFromScan(inTvdtlsVao, subType);
        }
        return tranGkey;
    }

    private void getRequiredFieldsFromScan(ValueObject inTvdtlsVao, final TranSubTypeEnum inSubType) {
        // Fetches the transaction's values for every panel field plus container and chassis
        // numbers, then sets the stage and sub type to this view's before filling the panel with
        // override on. Firing events on the container and chassis widgets lets their listeners run
        // as if the values were typed. A sub type without a panel is ignored.
        IMetafieldFormView formView = _transactionPanels.get(inSubType);
        if (formView!=null) {
            MetafieldIdList fldList = getMetafieldIdListFromWidgets(formView.getForm().getFormWidgets());
            if (!fldList.contains(RoadField.TRAN_CHS_NBR)) {
                fldList.add(RoadField.TRAN_CHS_NBR);
            }
            if (!fldList.contains(RoadField.TRAN_CTR_NBR)) {
                fldList.add(RoadField.TRAN_CTR_NBR);
            }
            // The two adds above leave at least one field in the list.
            if (fldList.getSize() > 0) {
                Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
                ValueObject fieldVao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
                fieldVao.setFieldValue(RoadField.TRAN_STAGE_ID, _stageId);
                fieldVao.setFieldValue(RoadField.TRAN_SUB_TYPE, inSubType);
                ValueObject tvVao = inTvdtlsVao;
                populatePanel(formView, tvVao, fieldVao, tranGkey, true);
                if (formView.getForm().getFormWidget(RoadField.TRAN_CTR_NBR) != null) {
                    AbstractFormWidget ctrWidget = (AbstractFormWidget) formView.getForm().getFormWidget(RoadField.TRAN_CTR_NBR);
                    if (ctrWidget != null) {
                        ctrWidget.fireEvent();
                    }
                }
                if (formView.getForm().getFormWidget(RoadField.TRAN_CHS_NBR) != null) {
                    AbstractFormWidget chsWidget = (AbstractFormWidget) formView.getForm().getFormWidget(RoadField.TRAN_CHS_NBR);
                    if (chsWidget != null) {
                        chsWidget.fireEvent();
                    }
                }
                // When nothing is selected yet the dropdown is moved to this sub type.
                if (getSelectedTransactionType() == null) {
                    setTransactionTypeLovSelection(inSubType);
                }
            }
        }
    }


    // Returns the appointment's transaction type, or null when no panel exists for it.
    private TranSubTypeEnum getTranTypeAfterMergingUKTranWithAppointment(Long inGateApptGkey){
        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{RoadApptsField.GAPPT_TRAN_TYPE});
        ValueObject value = ViewHelper.getEntityFieldValues("GateAppointment", inGateApptGkey, fields, false);

        // The appointment stores a trucker friendly type, which is converted to the tran sub type
        // enum.
        TranSubTypeEnum subType = TransactionTypeUtil.getTranSubTypeEnum((TruckerFriendlyTranSubTypeEnum) value.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE));
        IMetafieldFormView formView = _transactionPanels.get(subType);
        if (formView == null) {
            subType = null;
        }
        return subType;
    }




    private void populateMidPanel(ValueObject inVao) {
        // Copies the container number into the middle panel's container widget only when that
        // widget is empty, then fires its event.
        String ctrNbr = (String) inVao.getFieldValue(RoadField.TRAN_CTR_NBR);
        IMetafieldFormView midPanel = getMidPanel();
        if (ctrNbr != null && midPanel != null && midPanel.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER) != null) {
            AbstractFormWidget formWidget = (AbstractFormWidget) midPanel.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER);
            if (formWidget.getValue() == null) {
                formWidget.setValue(ctrNbr);
                formWidget.fireEvent();
            }
        }
    }

    /**
     * Populates the widget value of the corresponding field.
     *
     * @param inFormView      FormView
     * @param inVao           ValueObject
     */

    private void populatePanel(IMetafieldFormView inFormView, ValueObject inVao, ValueObject inTranVao, Long inTranGkey, Boolean inOverride) {

        // Inspection records found while walking the widgets; they are applied after the loop.
        ValueObject inspCtrVao = null;
        ValueObject inspChsVao = null;
        IFormWidget[] tranFormWidgets = inFormView.getForm().getFormWidgets();

        // Required reefer values kept from the transaction so prepopulateInspectionInfo can put
        // them into the reefer value it builds from an inspection.
        Double tempRequired = null;
        Double ventRequired = null;
        VentUnitEnum ventUnit = null;
        Double hmdtyRequired = null;
        Double o2Required = null;
        Double co2Required = null;

        String containerId = null;

        ValueObject unitvao = null;

        // The container id comes from the panel's container field, or else its assigned container
        // field, and is read from the transaction values rather than the widget.
        if (inFormView.getForm().getFormWidget(RoadField.TRAN_CTR_NBR) != null) {

            containerId = (String) inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR);
        } else if (inFormView.getForm().getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED) != null) {

            containerId = (String) inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
        }
        if (containerId != null) {
            // Unit data for the container, used as fallback for operator, freight kind, flex
            // fields and last known position, and afterwards by prepopulatePreAdvisedUnitInfo.
            unitvao = RoadDelegate.populateUnitByCtrNbr(getRequestContext().getUserContext(), containerId.trim(), _selectedTransactionType);
        }

        // Loaded once for the TROUBLE status checks in the loop.
        TruckTransaction tran = loadTruckTransaction(getRequestContext().getUserContext(),inTranGkey);
        for (int i = 0; i < tranFormWidgets.length; i++) {

            // Each widget has its own try, so one failing field is logged and the others are still
            // filled.
            try {
                IFormWidget formWidget = tranFormWidgets[i];
                MetafieldId metafieldId = formWidget.getMetafieldId();
                Object widgetValue;
                UserContext userContext = getRequestContext().getUserContext();
                // Trucking company: the transaction's value first, else the visit's.
                if (RoadField.TRAN_TRUCKING_COMPANY.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY) != null) {

                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY);
                    } else {
                        widgetValue = inVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
                    }
                } else if (RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION.equals(metafieldId)) {

                    if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
                    } else {
                        widgetValue = null;
                    }
                } else if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {

                    widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CTR_DMG);

                } else if (RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {

                    // Cargo damages are fetched only for the DB sub type; other types get null,
                    // and an empty list also becomes null.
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

                    // With a goods BL number the widget gets the TRAN_UFV value, else null.
                    String blNbr = (String) inTranVao.getFieldValue(RoadCompoundField.TRAN_UNIT_GOODS_BL);
                    if (blNbr != null) {
                        widgetValue = inTranVao.getFieldValue(RoadCompoundField.TRAN_UFV);

                    } else {
                        widgetValue = null;
                    }
                } else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId)) {

                    widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CHS_ACC_DAMAGE);
                } else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {

                    final BizResponse res = getTransactionBundles(userContext, inTranGkey);
                    widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
                } else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {

                    widgetValue = getTransactionPlacards(userContext, inTranGkey);
                } else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {

                    // The reefer value is built from the transaction, and the required values are
                    // also kept for the inspection step after the loop.
                    widgetValue = getReeferVao(inTranVao, null, null, null, null, null, null, true);
                    tempRequired = (Double) (inTranVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) : null);
                    ventRequired = (Double) (inTranVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) : null);
                    ventUnit = (VentUnitEnum) (inTranVao.getFieldValue(RoadField.TRAN_VENT_UNIT) != null ? inTranVao.getFieldValue(RoadField.TRAN_VENT_UNIT) : null);
                    hmdtyRequired = (Double) (inTranVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) : null);
                    o2Required = (Double) (inTranVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) : null);
                    co2Required = (Double) (inTranVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) : null);


                } else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {

                    widgetValue = getOogVao(inTranVao, true);
                } else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId)) {

                    BizResponse res = getTransactionHazards(userContext, (Long) inTranVao.getFieldValue(RoadField.TRAN_HAZ));
                    widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
                } else if (RoadField.TRAN_CTR_OPERATOR.equals(metafieldId)) {

                    // Operator and freight kind: the transaction's value first, then the unit's,
                    // else null.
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
                }  else if (UnitField.UNIT_FLEX_STRING01.equals(metafieldId)) {

                    // Unit flex fields: the transaction's copy wins, then the unit's own value,
                    // else null. The UFV flex fields below follow the same rule, reading the
                    // unit's active visit through a compound field id.
                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING01) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING01);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING01);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING02.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING02) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING02);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING02);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING03.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING03) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING03);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING03);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING04.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING04) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING04);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING04);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING05.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING05) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING05);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING05);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING06.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING06) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING06);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING06);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING07.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING07) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING07);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING07);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING08.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING08) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING08);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING08);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING09.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING09) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING09);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING09);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING10.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING10) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING10);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING10);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING11.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING11) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING11);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING11);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING12.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING12) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING12);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING12);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING13.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING13) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING13);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING13);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING14.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING14) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING14);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING14);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING15.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING15) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING15);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING15);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING01.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING01) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING01);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING01));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING02.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING02) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING02);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING02));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING03.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING03) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING03);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING03));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING04.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING04) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING04);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING04));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING05.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING05) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING05);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING05));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING06.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING06) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING06);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING06));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING07.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING07) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING07);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING07));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING08.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING08) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING08);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING08));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING09.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING09) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING09);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING09));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING10.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING10) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING10);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING10));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_DATE01.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE01) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE01);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE01));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_DATE02.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE02) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE02);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE02));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_DATE03.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE03) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE03);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE03));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_DATE04.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE04) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE04);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE04));
                    } else {
                        widgetValue = null;
                    }
                }
                else if (RoadField.TRAN_CTR_NBR_ASSIGNED.equals(metafieldId)) {

                    // The assigned container falls back to the container number.
                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) != null ? inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) : inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR);

                } else if (RoadField.TRAN_CHS_NBR_ASSIGNED.equals(metafieldId)) {

                    // The assigned chassis widget shows the chassis number.
                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CHS_NBR);

                } else if (RoadField.TRAN_EQO_ITEM.equals(metafieldId)) {
                    // Order item list: when an order number is entered but no order is picked, the
                    // list is found by booking number and line; otherwise it comes from the picked
                    // order. Example: order number filled and order gkey empty gives
                    // searchByBkgNbr true; both filled gives false.
                    IMetafieldFormView ttPanel =getCurrentTransactionPanel();
                    boolean searchByBkgNbr = false;
                    if (ttPanel != null){
                        IMetafieldForm ttForm = ttPanel.getForm();
                        IFormWidget eqoGkeyWidget = ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
                        IFormWidget eqoNbrWidget = ttForm.getFormWidget(RoadField.TRAN_EQO_NBR);

                        if (eqoNbrWidget != null && eqoNbrWidget.getValue() != null) {
                            searchByBkgNbr = true;
                        }
                        if (eqoGkeyWidget != null && eqoGkeyWidget.getValue() != null) {
                            searchByBkgNbr = false;
                        }
                    }
                    if (searchByBkgNbr)
                    {
                        String eqoNbr = (String) inTranVao.getFieldValue(RoadField.TRAN_EQO_NBR);
                        String bzuid = (String) inTranVao.getFieldValue(RoadField.TRAN_LINE_ID);
                        //if we have Bkg no only, go query and find all eqo item
                        setEqoiLovByBkgNbr(eqoNbr,bzuid);
                    }
                    else{
                        setEqoiLov();
                    }

                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_EQO_ITEM);
                }
                else if (RoadField.TRAN_BL_ITEM.equals(metafieldId)) {
                    // The BL and cargo service order item lists depend on their parent widget,
                    // which must already hold a value for the list to change.
                    setBlItemLov();

                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_BL_ITEM);
                }
                else if (RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM.equals(metafieldId)) {
                    setDoItemLov();
                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
                }
                else if (RoadField.TRAN_CHS_NBR.equals(metafieldId)) {
                    // getChassisNumber may leave an own chassis empty at an out stage.
                    widgetValue = getChassisNumber(inTranVao);
                }
                else if (RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO.equals(metafieldId)) {
                    widgetValue = null;
                    formWidget.setVisible(false);
                }
                else if (RoadBizMetafield.TRAN_BL_ITEM_YARD_POS.equals(metafieldId)) {
                    widgetValue = null;
                    formWidget.setVisible(false);
                }
                else if (RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {
                    widgetValue = null;
                    formWidget.setVisible(false);
                }
                else if (RoadField.TRAN_BL_ITEM_QTY_MOVED.equals(metafieldId) && _selectedTransactionType != null && TranSubTypeEnum.RB.equals(_selectedTransactionType)) {
                    Double val = getTotalQuantityOnTruck(userContext ,inTranGkey);
                    widgetValue = val;
                    IFormWidget   moveQtyWidget = inFormView.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
                    if (moveQtyWidget != null) {
                        //get the truck quantity and place it inside of the move Qty widget attribute
                        moveQtyWidget.setAttribute("initialCargoMoveQty",val );
                    }
                }
                else {

                    widgetValue = inTranVao.getFieldValue(metafieldId);
                }
                // Override writes every value; otherwise only widgets holding null or FALSE are
                // written, so an unticked check box counts as unset. Example: a widget holding 5
                // keeps 5 unless inOverride is true.
                if (inOverride) {

                    formWidget.setValue(widgetValue, true);
                } else if (formWidget.getValue() == null)
                {
                    formWidget.setValue(widgetValue, true);
                } else if (Boolean.FALSE.equals(formWidget.getValue())) {
                    formWidget.setValue(widgetValue, true);
                }

                // Inspection lookups run only when prepopulation is allowed for the selected sub
                // type and the transaction is not in TROUBLE status.
                if (metafieldId.equals(RoadField.TRAN_CTR_NBR) && this.isPrepopulateInspectionAllowed() && tran != null && !TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {
                    inspCtrVao = getInspectionByCtrId(userContext, (String) widgetValue);
                }

                if (metafieldId.equals(RoadField.TRAN_CHS_NBR) && this.isPrepopulateInspectionAllowed() && tran != null && !TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {
                    inspChsVao = getInspectionByChsId(userContext, (String) widgetValue);
                }
                // The cargo lot widget gets the transaction's moved quantity as its starting
                // value.
                if (metafieldId.equals(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO)) {
                    formWidget.setAttribute("initialCargoMoveQty",inTranVao.getFieldValue(RoadField.TRAN_BL_ITEM_QTY_MOVED));
                }

            } catch (Exception e) {
                // Failures are logged with their stack trace and the loop moves on.
                LOGGER.error(ExceptionUtils.getStackTrace(e));
            }
        }
        // Pre-advised unit values fill only still-empty widgets; then container and chassis
        // inspection values are written over the widgets, the chassis call last.
        prepopulatePreAdvisedUnitInfo(tranFormWidgets, unitvao);
        prepopulateInspectionInfo(tranFormWidgets, inspCtrVao, tempRequired, ventRequired, ventUnit, hmdtyRequired, o2Required, co2Required, false);
        prepopulateInspectionInfo(tranFormWidgets, inspChsVao, tempRequired, ventRequired, ventUnit, hmdtyRequired, o2Required, co2Required, true);

    }

    /**
     * Maps appointment fields onto transaction widgets, turning the gkeys of order, container
     * type, shipper and consignee into display ids, then fills the truck panel's driver card,
     * licence, trucking company and truck id only where empty. Widgets without a mapping read the
     * appointment under their own field id. Values are written under the same override rule as
     * populatePanel.
     */
    private void populatePanelFromAppointmentVao(IMetafieldFormView inFormView, ValueObject inApptVao, Long inTranGkey, Boolean inOverride) {

        IFormWidget[] tranFormWidgets = inFormView.getForm().getFormWidgets();
        //populate the transaction panel from the appointment
        for (int i = 0; i < tranFormWidgets.length; i++) {
            try {
                IFormWidget formWidget = tranFormWidgets[i];
                MetafieldId metafieldId = formWidget.getMetafieldId();
                getRequestContext().getUserContext();
                Object widgetValue;
                if (RoadField.TRAN_CTR_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID);
                } else if (RoadField.TRAN_CTR_NBR_ASSIGNED.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID);
                } else if (RoadField.TRAN_CHS_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID);
                } else if (RoadField.TRAN_CHS_NBR_ASSIGNED.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID);
                } else if (RoadField.TRAN_CHS_IS_OWNERS.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHS_IS_OWNERS);
                } else if (RoadField.TRAN_CTR_FREIGHT_KIND.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_FREIGHT_KIND);
                } else if (RoadField.TRAN_EQO_NBR.equals(metafieldId)) {
                    //populate the order number as a string
                    Serializable eqoGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER);
                    if (eqoGkey != null) {
                        String eqoNbr = (String) ViewHelper.getEntityFieldValue("EqBaseOrder", eqoGkey, InventoryField.EQBO_NBR);
                        widgetValue = eqoNbr;
                    } else {
                        widgetValue = null;
                    }
                } else if (RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.equals(metafieldId)) {
                    widgetValue = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER);

                } else if (RoadField.TRAN_EQO_ITEM.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER_ITEM);
                } else if (RoadField.TRAN_CARRIER_VISIT.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_VESSEL_VISIT);
                } else if (RoadField.TRAN_CTR_TYPE_ID.equals(metafieldId)) {
                    Serializable ctrEquipTypeGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE);
                    // The container type is turned from an equip type gkey into its id.
                    String tranCtrTypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", ctrEquipTypeGkey, ArgoRefField.EQTYP_ID);
                    widgetValue = tranCtrTypeId;
                } else if (RoadField.TRAN_CHS_TYPE_ID.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE);
                } else if (RoadField.TRAN_CTR_ACC_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ACCESSORY_ID);
                } else if (RoadField.TRAN_CHS_ACC_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID);
                } else if (RoadField.TRAN_LINE_ID.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR);
                } else if (RoadField.TRAN_LOAD_POINT.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_POL);
                } else if (RoadField.TRAN_DISCHARGE_POINT1.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1);
                } else if (RoadField.TRAN_DISCHARGE_POINT2.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_POD2);
                } else if (RoadField.TRAN_OPTIONAL_POD1.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1_OPTIONAL);
                } else if (RoadField.TRAN_ORIGIN.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_ORIGIN);
                } else if (RoadField.TRAN_DESTINATION.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_DESTINATION);
                } else if (RoadField.TRAN_SEAL_NBR1.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR1);
                } else if (RoadField.TRAN_SEAL_NBR2.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR2);
                } else if (RoadField.TRAN_SEAL_NBR3.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR3);
                } else if (RoadField.TRAN_SEAL_NBR4.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR4);
                } else if (RoadField.TRAN_CTR_TRUCK_POSITION.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_TRUCK_POSITION);
                } else if (RoadField.TRAN_CTR_DOOR_DIRECTION.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_DOOR_DIRECTION);
                } else if (RoadField.TRAN_IS_XRAY_REQUIRED.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_IS_XRAY_REQUIRED);
                } else if (RoadField.TRAN_SHIPPER.equals(metafieldId)) {
                    Serializable shipperGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_SHIPPER);
                    if (shipperGkey != null) {
                        String shipperId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", shipperGkey, ArgoRefField.BZU_ID);
                        widgetValue = shipperId;
                    } else {
                        widgetValue = null;
                    }
                } else if (RoadField.TRAN_CONSIGNEE.equals(metafieldId)) {
                    Serializable consigneeGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_CONSIGNEE);
                    if (consigneeGkey != null) {
                        String consigneeId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", consigneeGkey, ArgoRefField.BZU_ID);
                        widgetValue = consigneeId;
                    } else {
                        widgetValue = null;
                    }

                } else if (RoadField.TRAN_APPOINTMENT_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_NBR);
                } else if (RoadField.TRAN_CTR_GROSS_WEIGHT.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT);
                } else if (RoadField.TRAN_NOTES.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_NOTES);
                } else {
                    widgetValue = inApptVao.getFieldValue(metafieldId);
                }
                if (inOverride || formWidget.getValue() == null || Boolean.FALSE.equals(formWidget.getValue())) {
                    formWidget.setValue(widgetValue, true);
                }
            } catch (Exception ex) {
                LOGGER.error(ExceptionUtils.getStackTrace(ex));
            }
        }
        //populate the truck panel from the appointment
        final IMetafieldForm truckForm = _truckPanel.getForm();
        // The driver card id is read from the driver entity.
        final Serializable driverGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER);
        if (driverGkey != null) {
            String driverCardId = (String) FrameworkPresentationUtils.getEntityFieldValue("TruckDriver", driverGkey, RoadField.DRIVER_CARD_ID);
            setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID), driverCardId);
        }
        setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR));
        final Long truckingCompany = (Long) inApptVao.getFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY);
        setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), truckingCompany);
        setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID), inApptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_ID));
    }

    /**
     * Runs the rodAutoPopulate request with findByBkgNbrAndLine to find an order by booking number
     * and line. The first found of booking, delivery order, rail order and receive order, in that
     * order, gives the gkey for the item list of the current panel; when none is found the list is
     * left as it is.
     */
    private void setEqoiLovByBkgNbr(String inEqoNbr, String inBzuId) {
        UserContext userContext = getRequestContext().getUserContext();
        BizRequest req = new BizRequest(userContext);
        req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
        req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), inBzuId);
        req.setParameter("autoApiToCall", "findByBkgNbrAndLine");
        CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
        ValueObject vao = response.getValueObject("Booking");
        ValueObject edovao = response.getValueObject("EquipmentDeliveryOrder");
        ValueObject erovao = response.getValueObject("EquipmentReceiveOrder");
        ValueObject rovao = response.getValueObject("RailOrder");

        Long eqoGkey = null;
        if (vao != null) {
            eqoGkey = (Long) vao.getFieldValue(InventoryField.EQBO_GKEY);
        } else if (edovao != null) {
            eqoGkey = (Long) edovao.getFieldValue(InventoryField.EQBO_GKEY);
        } else if (rovao != null) {
            eqoGkey = (Long) rovao.getFieldValue(InventoryField.EQBO_GKEY);
        } else if (erovao != null) {
            eqoGkey = (Long) erovao.getFieldValue(InventoryField.EQBO_GKEY);
        }
        if (eqoGkey != null) {
            IMetafieldFormView ttPanel = getCurrentTransactionPanel();
            if (ttPanel != null) {
                IMetafieldForm ttForm = ttPanel.getForm();
                GateFormUtil.setEqoiLov(userContext, ttForm, RoadField.TRAN_EQO_ITEM, eqoGkey);
            }
        }
    }

    @Nullable
    private Object getChassisNumber(ValueObject inTranVao) {

        //an own chassis number is left out at the out-gate unless configured otherwise
        Boolean chsIsOwn = false;
        Object widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CHS_NBR);
        if (inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS) != null) {
            chsIsOwn = (Boolean) inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS);
        }
        // Example: at an out stage with chsIsOwn true and the setting off, the number is left out;
        // with the setting on it is kept.
        if (isOutStage() && chsIsOwn && !RoadConfig.POPULATE_OWN_CHASSIS_NBR_AT_OUTGATE.isOn(getRequestContext().getUserContext())) {
            widgetValue = null;
        }
        return widgetValue;
    }

	/**
	 * Writes inspection values over the matching transaction widgets without checking their
	 * current values. inForChs routes accessory, accessory type, damage and equipment type to the
	 * chassis or the container fields; seals, grade, notes and the other fields are written by
	 * both calls, so the chassis call, which runs second, overwrites them. Notes are appended
	 * instead of replaced, and bundles are mapped to transaction bundle fields.
	 */
	private void prepopulateInspectionInfo(IFormWidget[] inTranFormWidgets, ValueObject inInspVao,
											  Double inTempRequired, Double inVentRequired, VentUnitEnum inVentUnit,
									 Double inHmdtyRequired , Double inO2Required , Double inCo2Required, boolean inForChs) {
		if (inInspVao != null) {
			for (int i = 0; i < inTranFormWidgets.length; i++) {
				IFormWidget formWidget = inTranFormWidgets[i];
				final MetafieldId metafieldId = formWidget.getMetafieldId();

				if (RoadField.TRAN_SEAL_NBR1.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR1);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_SEAL_NBR2.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR2);
					formWidget.setValue(inspWidgetValue, true);
				}  else if (RoadField.TRAN_SEAL_NBR3.equals(metafieldId)) {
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
				} else if (RoadField.TRAN_TANK_RAILS.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_TANK_RAILS);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_IS_PLACARDED.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_IS_PLACARDED);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CTR_BUILD_DATE.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CTR_ACC_NBR.equals(metafieldId) && !inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_GENSET_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CHS_ACC_NBR.equals(metafieldId) && inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_GENSET_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CTR_ACC_TYPE_ID.equals(metafieldId) && !inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CHS_ACC_TYPE_ID.equals(metafieldId) && inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_NOTES.equals(metafieldId)) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_NOTES);
					appendInspectionNotes(inspWidgetValue, formWidget);
				} else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
					Object inspWidgetValue = getOogVao(inInspVao, false);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
					ValueObject[] vaoPc = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO);
					Object inspWidgetValue = vaoPc;
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId) && !inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId) && inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
					Object inspWidgetValue = getReeferVao(inInspVao, inTempRequired, inVentRequired, inVentUnit, inHmdtyRequired, inO2Required, inCo2Required, false);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {

					// setFieldIfNotPresent keeps any transaction bundle field the inspection
					// bundle already holds.
					ValueObject[] inspBundles = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
					if ( inspBundles != null && inspBundles.length > 0 ) {
						Object formBundles = ( formWidget.getValue() != null) ? formWidget.getValue():null;
						for ( ValueObject inspBundle : inspBundles ) {
							//Map fields from InspBundleVao to TranBundleVao fields
							inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_EQUIP_TYPE, inspBundle.getFieldValue(RoadField.INSP_EQTYP_ID));
							String inspBundleNbr = (String) inspBundle.getFieldValue(RoadField.BNDL_EQ_ID);
							inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_NBR, inspBundleNbr);
							inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_DMG, inspBundle.getFieldValue(RoadField.BNDL_DMG));
							if ( formBundles != null && inspBundleNbr != null ) {
								// The gkey of a form bundle with the same number links the
								// inspection bundle to it; getBundleGkeyFromFormVao gives 0 when
								// none matches.
								Long formBundleGkey = getBundleGkeyFromFormVao(formBundles, inspBundleNbr);
								inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_GKEY, formBundleGkey);
							}
						}
					}
					Object inspWidgetValue = inspBundles;
					formWidget.setValue(inspBundles, true);
				} else if ( UnitField.UNIT_FLEX_STRING01.equals(metafieldId) ) {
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
				} else if (RoadField.TRAN_CTR_TYPE_ID.equals(metafieldId)  && !inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQTYP_ID);
					formWidget.setValue(inspWidgetValue, true);
				} else if (RoadField.TRAN_CHS_TYPE_ID.equals(metafieldId)  && inForChs) {
					Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQTYP_ID);
					formWidget.setValue(inspWidgetValue, true);
				}

			}
		}
	}

	@Nullable
	private Long getBundleGkeyFromFormVao(Object inFormBundles, String inInspBundleNbr) {
		// Accepts the widget value as an ArrayList or as a ValueHolder array and returns the gkey
		// of the first bundle whose number equals the given one, or 0 when none matches.
		Long returnBundleKey =0L;
		if ( inFormBundles instanceof ArrayList ) {
			ArrayList bundleList = (ArrayList)inFormBundles;
			Iterator bundleListItr = bundleList.iterator();
			int counter = 0;
			while ( bundleListItr.hasNext() ) {
				ValueObject bundleObject =  (ValueObject) bundleListItr.next();
				String formBundleNbr = (String)bundleObject.getFieldValue(RoadField.TRANBUNDLE_NBR);
				if ( formBundleNbr != null && formBundleNbr.equals(inInspBundleNbr) ) {
					returnBundleKey = (Long)bundleObject.getFieldValue(RoadField.TRANBUNDLE_GKEY) ;
					break;
				}
			}
		}
 		else {
			ValueHolder[] formBundles =  (ValueHolder[]) inFormBundles;
			for ( int vaoIndex= 0; vaoIndex < formBundles.length ; vaoIndex++ ) {
				ValueObject bundleObject = (ValueObject)formBundles[vaoIndex] ;
				String formBundleNbr = (String)bundleObject.getFieldValue(RoadField.TRANBUNDLE_NBR);
				if ( formBundleNbr != null && formBundleNbr.equals(inInspBundleNbr) ) {
					returnBundleKey = (Long)bundleObject.getFieldValue(RoadField.TRANBUNDLE_GKEY) ;
					break;
				}
			}
		}

		return returnBundleKey;
	}

	@Nullable
	private ValueObject getOogVao(ValueObject inValueObject, boolean inIsTranVao) {
		// Builds a transaction OOG value from transaction fields (Long) or inspection fields
		// (Double, cut to whole longs), and returns null when the input is null or all five
		// dimensions are null. Example: an inspection front of 12.7 becomes 12.
		boolean allNull = true;
		if (inValueObject != null) {
			Number oogFront, oogBack, oogLeft, oogRight, oogTop;
			if (inIsTranVao) {
				oogFront = (Long) inValueObject.getFieldValue(RoadField.TRAN_OOG_FRONT);
				oogBack = (Long)inValueObject.getFieldValue(RoadField.TRAN_OOG_BACK);
				oogLeft = (Long)inValueObject.getFieldValue(RoadField.TRAN_OOG_LEFT);
				oogRight = (Long)inValueObject.getFieldValue(RoadField.TRAN_OOG_RIGHT);
				oogTop = (Long)inValueObject.getFieldValue(RoadField.TRAN_OOG_TOP);
			} else {
				oogFront = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_FRONT);
				oogBack = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_BACK);
				oogLeft = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_LEFT);
				oogRight = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_RIGHT);
				oogTop = (Double)inValueObject.getFieldValue(RoadField.INSP_OOG_TOP);
			}
		ValueObject oogvao = new ValueObject("TruckTransaction");
		if ( oogFront != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT,oogFront.longValue() );
			allNull = false;
		}

		if ( oogBack != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
			allNull = false;
		}

		if ( oogLeft != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
			allNull = false;
		}

		if ( oogRight != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
			allNull = false;
		}

		if ( oogTop != null ) {
			oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
			allNull = false;
		}

		if ( !allNull ) {
			return oogvao;
		}
		}
		return null;
	}

	@Nullable
	private ValueObject getUnitOogVao(ValueObject inValueObject) {
		// Same as getOogVao over the unit's centimetre OOG fields, mapped onto the transaction
		// field names.
		boolean allNull = true;
		if (inValueObject != null) {
			Number oogFront = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_FRONT_CM);
			Number oogBack = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_BACK_CM);
			Number oogLeft = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_LEFT_CM);
			Number oogRight = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM);
			Number oogTop = (Long)inValueObject.getFieldValue(UnitField.UNIT_OOG_TOP_CM);

			ValueObject oogvao = new ValueObject("TruckTransaction");
			if ( oogFront != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront.longValue());
				allNull = false;
			}

			if ( oogBack != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
				allNull = false;
			}

			if ( oogLeft != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
				allNull = false;
			}

			if ( oogRight != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
				allNull = false;
			}

			if ( oogTop != null ) {
				oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
				allNull = false;
			}

			if ( !allNull ) {
				return oogvao;
			}
		}
		return null;
	}

 @Nullable
 private ValueObject getReeferVao(ValueObject inValueObject, Double inTempRequired, Double inVentRequired,
                                  VentUnitEnum inVentUnit, Double inHmdtyRequired, Double inO2Required, Double inCo2Required,
                                  boolean inIsTranVao) {
   // For a transaction, all twelve reefer fields are copied when any of eleven is set; the vent
   // unit alone does not count. For an inspection, observed, setting and vent values come from it
   // and the required values from the arguments, built when any of those is set. Otherwise null.
   if (inValueObject == null) {
     return null;
   }
   ValueObject reefervao = null;
   if (inIsTranVao) {
     if (inValueObject.getFieldValue(RoadField.TRAN_TEMP_OBSERVED) != null
       || inValueObject.getFieldValue(RoadField.TRAN_TEMP_SETTING) != null
       || inValueObject.getFieldValue(RoadField.TRAN_VENT_SETTING) != null
       || inValueObject.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null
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
   } else if (inValueObject.getFieldValue(RoadField.INSP_TEMP_OBSERVED) != null
     || inValueObject.getFieldValue(RoadField.INSP_TEMP_SETTING) != null
     || inValueObject.getFieldValue(RoadField.INSP_VENT_SETTING) != null
     || inTempRequired != null
     || inVentRequired != null
     || inVentUnit != null
     || inHmdtyRequired != null
     || inO2Required != null
     || inCo2Required != null) {
     reefervao = new ValueObject("TruckTransaction");
     reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, inValueObject.getFieldValue(RoadField.INSP_TEMP_OBSERVED));
     reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, inValueObject.getFieldValue(RoadField.INSP_TEMP_SETTING));
     reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inValueObject.getFieldValue(RoadField.INSP_VENT_UNIT));
     reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, inValueObject.getFieldValue(RoadField.INSP_VENT_SETTING));
     reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inTempRequired);
     reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inVentRequired);
     // Replaces the inspection vent unit set a few lines above with the one passed in.
     reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inVentUnit);
     reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inHmdtyRequired);
     reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inO2Required);
     reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inCo2Required);
   }

   return reefervao;
 }

 public void clearTransactionPanelBeforeSelectionByGroup() {

   // Clears the middle panel and the selection and shows the empty card before a group choice is
   // made.
   clearPanel(_middlePanel);
   _selectedTransactionType = null;
   String panelKey = EMPTY_PANEL_KEY;
   _transactionDetailsCardPane.setSelectedName(panelKey);
   IMetafieldFormView tranPanel = getCurrentTransactionPanel();
   if (tranPanel != null) {
     IFormWidget[] formWidgets = tranPanel.getForm().getFormWidgets();
     if (formWidgets.length > 0) {
       ULCComponent first = formWidgets[0].getComponent();
       _saveTransactionButton.setNextFocusableComponent(first);
     }
   }
 }

 public void showTransactionPanelAfterSelectionByGroup(ValueObject inVao) {

   // Selects the sub type from the chosen group row, shows its card and fills empty widgets from
   // the row; save becomes the default and is enabled when the panel has widgets.
   clearPanel(_middlePanel);
   _selectedTransactionType = (TranSubTypeEnum) inVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
   String panelKey = _selectedTransactionType.getKey();
   _transactionDetailsCardPane.setSelectedName(panelKey);
   IMetafieldFormView tranPanel = getCurrentTransactionPanel();
   if (tranPanel != null) {
     populateTranPanelAfterEqSelection(tranPanel, inVao);
     IFormWidget[] formWidgets = tranPanel.getForm().getFormWidgets();
     if (formWidgets.length > 0) {
       getComponent().getRootPane().setDefaultButton(_saveTransactionButton);
       _saveTransactionButton.setEnabled(true);
     }
   }
 }


 private void populateTranPanelAfterEqSelection(IMetafieldFormView inFormView, ValueObject inVao) {
   // Maps four row fields: assigned container, group id into the import release number, container
   // type and position name; every other widget is offered null.
   IFormWidget[] tranFormWidgets = inFormView.getForm().getFormWidgets();
   for (int i = 0; i < tranFormWidgets.length; i++) {
     try {
       IFormWidget formWidget = tranFormWidgets[i];
       MetafieldId metafieldId = formWidget.getMetafieldId();
       Object widgetValue;

       if ((RoadField.TRAN_CTR_NBR_ASSIGNED).equals(metafieldId)) {
         widgetValue = inVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
       } else if ((RoadGuiMetafield.TRAN_IMPORT_RELEASE_NBR).equals(metafieldId)) {
         widgetValue = inVao.getFieldValue(RoadField.TRAN_GROUP_ID);
       } else if ((RoadGuiMetafield.TRAN_CTR_TYPE_ID).equals(metafieldId)) {
         widgetValue = inVao.getFieldValue(RoadField.TRAN_CTR_TYPE_ID);
       } else if ((RoadGuiMetafield.POS_NAME).equals(metafieldId)) {
         widgetValue = inVao.getFieldValue(RoadField.POS_NAME);
       } else {
         widgetValue = null;
       }
       if (formWidget.getValue() == null || Boolean.FALSE.equals(formWidget.getValue())) {
         // Only fill widgets that do not hold a value yet.
         formWidget.setValue(widgetValue, true);
       }
     } catch (Exception exception) {
       LOGGER.error(ExceptionUtils.getStackTrace(exception));
     }
   }
 }


 /**
  * Returns the response holding the expected hazards for the given hazards gkey.
  *
  * @return response of the expected hazards request
  */
 private BizResponse getTransactionHazards(UserContext inUserContext, Serializable inHzrdGkey) {
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(InventoryField.HZRD_GKEY.toString(), inHzrdGkey);
   return CrudDelegate.executeBizRequest(request, "rodGetTransactionExpectedHazards");
 }

 private Object getTransactionDamage(UserContext inUserContext, ValueHolder inBaseValues, MetafieldId inFieldId) {
   // Null when the transaction has no damage gkey in that field; otherwise the first damage value
   // returned, or null when none comes back.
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

 @Nullable
 private Map<Long, List<ValueObject>> getTransactionCargoLots(ValueHolder inBaseValues, MetafieldId inFieldId) {
   // Map from the transaction gkey to an empty lot list, or null when the gkey is missing.
   Map<Long, List<ValueObject>> valueMap = new HashMap<Long, List<ValueObject>>();
   Long tranGkey = (Long) inBaseValues.getFieldValue(inFieldId);
   if (tranGkey == null) {
     return null;
   }
   List<ValueObject> emptyVao = new ArrayList<ValueObject>();
   valueMap.put(tranGkey, emptyVao);
   return valueMap;
 }

 @Nullable
 private Double getTotalQuantityOnTruck(UserContext inUserContext, Serializable inTranGkey) {
   // Asks the road facade for the cargo lot quantity on the truck for this transaction.
   IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
   MessageCollector mc = MessageCollectorFactory.createMessageCollector();

   return roadBizFacade.getCargoLotQuantityOnTruck(inUserContext, mc, inTranGkey);
 }

 private BizResponse getTransactionBundles(UserContext inUserContext, Serializable inTranGkey) {
   // The returned response is read by populatePanel, which turns an empty list into null.
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
   return CrudDelegate.executeBizRequest(request, "rodGetTransactionBundledEquipment");
 }

 private Object getTransactionPlacards(UserContext inUserContext, Serializable inTranGkey) {
   // Returns the first placard value, or null when none comes back.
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
  * Returns the truck transaction held in the truck visit details for a given transaction
  *
  * @param inUserContext
  * @param inTranGkey    - identifier of the transaction being selected
  * @return TruckTransaction
  */
 private TruckTransaction loadTruckTransaction(UserContext inUserContext, Serializable inTranGkey) {
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
   BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTruckTransaction");
   ValueObject tvVao = response.getValueObject("TruckTransaction");
   // The entity sits under the TVDTLS_TRUCK_TRANS field of the returned TruckTransaction value
   // object.
   return (TruckTransaction) tvVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
 }

 /**
  * Return the most recent inspection ValueObject for a container
  *
  * @param inCtrId - container id
  * @return ValueObject - Inspection ValueObject
  */
 private ValueObject getInspectionByCtrId(UserContext inUserContext, String inCtrId) {
   // No request for a null id; the response's RoadInspection value object, possibly null, is
   // returned.
   if (inCtrId == null) {
     return null;
   }
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(RoadField.INSP_EQ_ID.getFieldId(), inCtrId);
   CrudOperation crud = new CrudOperation(null,
     5,
     "RoadInspection",
     null,
     null);
   request.addCrudOperation(crud);
   BizResponse response = CrudDelegate.executeBizRequest(request, "rodFindRecentInspectionByEqId");
   return response.getValueObject("RoadInspection");
 }

 /**
  * Return the most recent inspection ValueObject for a chassis
  *
  * @param inChsId - chassis id
  * @return ValueObject - Inspection ValueObject
  */
 private ValueObject getInspectionByChsId(UserContext inUserContext, String inChsId) {
   // Same request as the container lookup; only the id passed differs.
   if (inChsId == null) {
     return null;
   }
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(RoadField.INSP_EQ_ID.getFieldId(), inChsId);
   CrudOperation crud = new CrudOperation(null,
     5,
     "RoadInspection",
     null,
     null);
   request.addCrudOperation(crud);
   BizResponse response = CrudDelegate.executeBizRequest(request, "rodFindRecentInspectionByEqId");
   return response.getValueObject("RoadInspection");
 }
	/**
	 * Dot count of the live indicator; setTimeLiveIndicator advances it and resetTimeLiveIndicator
	 * sets it to 0.
	 */
	private int _numOfTimerDots = 0;

	/**
	 * Turns a panel's widgets into the transaction fields to fetch. Unit and visit flex fields map
	 * to the transaction's copies, the bill of lading widget needs the goods BL and TRAN_UFV
	 * fields, and the bundle widget adds nothing because bundles are fetched separately. Any other
	 * widget asks for its own id. Example: an OOG widget adds five ids and a reefer widget twelve.
	 */
	private MetafieldIdList getMetafieldIdListFromWidgets(IFormWidget[] inFormWidgets) {
		MetafieldIdList list = new MetafieldIdList();

		for (int i = 0; i < inFormWidgets.length; i++) {
			IFormWidget formWidget = inFormWidgets[i];
			// Composite widgets are expanded to the transaction fields they stand for
			MetafieldId metafieldId = formWidget.getMetafieldId();
			if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_CTR_DMG);
			}
			else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_CHS_DMG);
			}
			else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_HAZ);
			}
			else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_PLACARDS);
			}
			else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_CTR_ACC_DAMAGE);
			}
			else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_OOG_TOP);
				list.add(RoadField.TRAN_OOG_FRONT);
				list.add(RoadField.TRAN_OOG_BACK);
				list.add(RoadField.TRAN_OOG_LEFT);
				list.add(RoadField.TRAN_OOG_RIGHT);
			}
			else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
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
			else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {
				// bundle widget adds no fields
			}
			else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_CHS_ACC_DAMAGE);
			}
			else if (RoadBizMetafield.T_TRAN_POSITION_SLOT_ID.equals(metafieldId)) {
				// The slot widget is served by the container position, from which
				// initializePanelFromTVAndTT derives the slot id.
				list.add(RoadField.TRAN_CTR_POSITION);
			}
			else if (InventoryField.UNIT_FLEX_STRING01.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING01);
			}
			else if (InventoryField.UNIT_FLEX_STRING02.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING02);
			}
			else if (InventoryField.UNIT_FLEX_STRING03.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING03);
			}
			else if (InventoryField.UNIT_FLEX_STRING04.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING04);
			}
			else if (InventoryField.UNIT_FLEX_STRING05.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING05);
			}
			else if (InventoryField.UNIT_FLEX_STRING06.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING06);
			}
			else if (InventoryField.UNIT_FLEX_STRING07.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING07);
			}
			else if (InventoryField.UNIT_FLEX_STRING08.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING08);
			}
			else if (InventoryField.UNIT_FLEX_STRING09.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING09);
			}
			else if (InventoryField.UNIT_FLEX_STRING10.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING10);
			}
			else if (InventoryField.UNIT_FLEX_STRING11.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING11);
			}
			else if (InventoryField.UNIT_FLEX_STRING12.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING12);
			}
			else if (InventoryField.UNIT_FLEX_STRING13.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING13);
			}
			else if (InventoryField.UNIT_FLEX_STRING14.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING14);
			}
			else if (InventoryField.UNIT_FLEX_STRING15.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING15);
			}
			else if (InventoryField.UFV_FLEX_STRING01.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING01);
			}
			else if (InventoryField.UFV_FLEX_STRING02.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING02);
			}
			else if (InventoryField.UFV_FLEX_STRING03.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING03);
			}
			else if (InventoryField.UFV_FLEX_STRING04.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING04);
			}
			else if (InventoryField.UFV_FLEX_STRING05.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING05);
			}
			else if (InventoryField.UFV_FLEX_STRING06.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING06);
			}
			else if (InventoryField.UFV_FLEX_STRING07.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING07);
			}
			else if (InventoryField.UFV_FLEX_STRING08.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING08);
			}
			else if (InventoryField.UFV_FLEX_STRING09.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING09);
			}
			else if (InventoryField.UFV_FLEX_STRING10.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING10);
			}
			else if (InventoryField.UFV_FLEX_DATE01.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_DATE01);
			}
			else if (InventoryField.UFV_FLEX_DATE02.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_DATE02);
			}
			else if (InventoryField.UFV_FLEX_DATE03.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_DATE03);
			}
			else if (InventoryField.UFV_FLEX_DATE04.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_DATE04);
			} else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId)) {
				list.add(RoadCompoundField.TRAN_UNIT_GOODS_BL);
				list.add(RoadCompoundField.TRAN_UFV);
			}
			else {
				list.add(metafieldId);
			}
		}

		return list;
	}

	/*
	 * Copies the trucking company of the truck visit details panel into the
	 * trucking company of the current transaction panel.
	 */
	public void populateTruckingCompany() {
		// Needs a selected sub type, since with none ttPanel is null; nothing is copied when
		// either widget is missing.
		initIfNeeded();
		IMetafieldFormView ttPanel = getCurrentTransactionPanel();
		IMetafieldForm tvForm = _truckPanel.getForm();
		final IFormWidget tvFormWidget = tvForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
		IMetafieldForm ttForm = ttPanel.getForm();
		final IFormWidget ttFormWidget = ttForm.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY);
		if (ttFormWidget != null && tvFormWidget != null) {
			ttFormWidget.setValue(tvFormWidget.getValue());
		}
	}

	/**
	 * Switches between CARD_GATE_VIEW and CARD_MESSAGE_VIEW.
	 */
	public void setSelectedCard(String inCardName) {
		initIfNeeded();
		_cardPane.setSelectedName(inCardName);
	}

	@Override
	public void dispose() {
		disposePanel(_truckPanel);
		disposePanel(_searchPanel);
		disposePanel(_middlePanel);
		disposeChildTableViewControllers();
		clearULCComponents();
		super.dispose();
	}

	/**
	 * Clears the caller's map too, since the same map object was stored.
	 */
	private void disposeChildTableViewControllers() {
		if (_childTableViewControllers != null) {
			_childTableViewControllers.clear();
		}
		_childTableViewControllers = null;
	}

	/**
	 * Removes every action listener from each button and the dropdown, nulls the labels and
	 * empties the top and transaction card panes. After this, methods that write to the labels,
	 * such as clearTransactionFields, can no longer run.
	 */
	private void clearULCComponents() {
		clearButtonListeners(_cancelTruckButton);
		clearButtonListeners(_confirmArrivalButton);
		clearButtonListeners(_finishTruckButton);
		clearButtonListeners(_proceedToTroubleButton);
		clearButtonListeners(_refreshButton);
		clearButtonListeners(_restartButton);
		clearButtonListeners(_saveTransactionButton);
		clearButtonListeners(_stopPollingTimerButton);
		clearButtonListeners(_tranHelpButton);
		clearButtonListeners(_infoButton);
		clearButtonListeners(_clearTransactionButton);
		clearButtonListeners(_customActionButton);

		if (_transactionTypeDropdown != null && _transactionTypeDropdown.getActionListeners() != null) {
			IActionListener[] listeners = _transactionTypeDropdown.getActionListeners();
			// The listeners are fetched as an array first, so removing them does not disturb the
			// loop.
			for (int i = 0; i < listeners.length; i++) {
				IActionListener listener = listeners[i];
				_transactionTypeDropdown.removeActionListener(listener);
			}
		}

		_msgLabel = null;
		_consoleLabel = null;
		_timerLiveIndicatorLabel = null;

		_cardPane.removeAll();

		disposeTransactionDetailsPane();
	}

	private void clearButtonListeners(ULCButton inButton) {
		if (inButton != null && inButton.getActionListeners() != null) {
			IActionListener[] listeners = inButton.getActionListeners();
			for (int i = 0; i < listeners.length; i++) {
				IActionListener listener = listeners[i];
				inButton.removeActionListener(listener);
			}
		}
	}

	private void disposePanel(IMetafieldFormView inFormView) {
		// Widgets are disposed before the view itself.
		if (inFormView != null) {
			disposeWidgets(inFormView);
			inFormView.dispose();
			inFormView = null;
		}
	}

	protected void disposeWidgets(IMetafieldFormView inFormView) {
		IFormWidget[] formWidgets = inFormView.getForm().getFormWidgets();
		for (IFormWidget formWidget : formWidgets) {
			formWidget.dispose();
			formWidget = null;
		}
	}

	/**
	 * Selects the dropdown row of the given sub type, searching from row 1; a null or unlisted
	 * type selects row 0, the prompt. Example: a type stored at index 3 selects row 3.
	 */
	public void setTransactionTypeLovSelection(TranSubTypeEnum inTranType) {
		int idx = 0;

		if (inTranType != null) {
			for (int i = 1; i < _transactionTypeDropdownIndex.length && idx == 0; i++) {
				if (inTranType.equals(_transactionTypeDropdownIndex[i])) {
					idx = i;
				}
			}
		}

		_transactionTypeDropdown.setSelectedIndex(idx);
	}

	/**
	 * Builds the order list key from the line widget: a String value is taken as a line id, any
	 * other value as a line gkey. The sub type picks the order kinds: DC lists EDO, DM lists EDO,
	 * BOOK and RAIL, RE lists BOOK and RAIL, RM lists ERO, and any other passes null. The value
	 * held before the key change is put back afterwards.
	 */
	public static void setEqoLovKey(AbstractLovFormWidget inEqoWidget, IFormWidget inLineWidget, TranSubTypeEnum inTranSubType) {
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
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.EDO,
					EquipmentOrderSubTypeEnum.BOOK,
					EquipmentOrderSubTypeEnum.RAIL
			});
		} else if (TranSubTypeEnum.RE.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL});
		} else if (TranSubTypeEnum.RM.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.ERO});
		} else {
			lovKey = new EqOrderLovKey(lineGkey, lineId, null);
		}

		Object eqoValue = inEqoWidget.getValue();
		inEqoWidget.setLovKey(lovKey);
		if (eqoValue != null) {
			inEqoWidget.setValue(eqoValue, true);
		}
	}

	private void setEqoiLov() {
		// Reads the chosen order gkey from the order widget's value, which may be null, and has
		// GateFormUtil set the item list of TRAN_EQO_ITEM from it.
		UserContext userContext = getRequestContext().getUserContext();
		IMetafieldFormView ttPanel = getCurrentTransactionPanel();
		if (ttPanel != null) {
			IMetafieldForm ttForm = ttPanel.getForm();
			Serializable eqoGkey = null;
			IFormWidget widget = ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
			if (widget != null) {
				ValueHolder eqoVao = (ValueHolder) widget.getValue();
				if (eqoVao != null) {
					eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
				}
			}

			GateFormUtil.setEqoiLov(userContext, ttForm, RoadField.TRAN_EQO_ITEM, eqoGkey);
		}
	}

	private void setBlItemLov() {
		// When the panel's BL widget holds a gkey, the BL item list becomes dependent on it
		// through roadLov.blItems and selectSingleChoiceElement is called on the widget.
		IMetafieldFormView ttPanel = getCurrentTransactionPanel();
		if (ttPanel != null) {
			IMetafieldForm ttForm = ttPanel.getForm();
			if (ttForm != null) {
				IFormWidget widget = ttForm.getFormWidget(RoadField.TRAN_BL);
				if (widget != null) {
					final Serializable blGkey = (Serializable) widget.getValue();
					if (blGkey != null) {
						IFormWidget blItemWidget = ttForm.getFormWidget(RoadField.TRAN_BL_ITEM);
						if (blItemWidget != null) {
							blItemWidget.accept(new AbstractFormWidgetVisitor() {
								@Override
								public void visit(AbstractLovFormWidget inTarget) {
									ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.blItems", blGkey);
									inTarget.setLovKey(lovKey);
									inTarget.selectSingleChoiceElement();
								}
							});
						}
					}
				}
			}
		}
	}

	private void setDoItemLov() {
		// Same as setBlItemLov for the cargo service order and its items, using roadLov.doItems.
		IMetafieldFormView ttPanel = getCurrentTransactionPanel();
		if (ttPanel != null) {
			IMetafieldForm ttForm = ttPanel.getForm();
			if (ttForm != null) {
				IFormWidget widget = ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
				if (widget != null) {
					final Serializable doGkey = (Serializable) widget.getValue();
					if (doGkey != null) {
						IFormWidget doItemWidget = ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
						if (doItemWidget != null) {
							doItemWidget.accept(new AbstractFormWidgetVisitor() {
								@Override
								public void visit(AbstractLovFormWidget inTarget) {
									ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.doItems", doGkey);
									inTarget.setLovKey(lovKey);
									inTarget.selectSingleChoiceElement();
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Set the default button on the root pane: the finish truck button when the truck
	 * can be completed, otherwise the save transaction button.
	 * @param inCanCompleteTruck
	 */
	public void setDefaultButton(boolean inCanCompleteTruck) {
		// Does nothing before the view is built or while it is not inside a root pane.
		if (isInitialized() && getComponent().getRootPane() != null) {
			if (inCanCompleteTruck) {
				getComponent().getRootPane().setDefaultButton(getFinishTruckButton());
			} else {
				getComponent().getRootPane().setDefaultButton(getSaveTransactionButton());
			}
		}
	}


	/**
	 * get widget from array of {@link IFormWidget} by specific {@link MetafieldId}
	 *
	 * @param inFormWidgets formWidget
	 * @param inFieldId     metafieldId of widget
	 * @return formWidget if it is found or null if there is no such widget
	 */
	@Nullable
	private IFormWidget getWidget(IFormWidget[] inFormWidgets, MetafieldId inFieldId) {
		for (IFormWidget formWidget : inFormWidgets) {
			// Null slots are skipped; the first widget with the id wins.
			if (formWidget != null && formWidget.getMetafieldId().equals(inFieldId)) {
				return formWidget;
			}
		}
		return null;
	}

	/* Returns whether the truck panel has a search panel.
	 */
	public boolean hasSearchPanel() {
		return _hasTruckSearchPanel;
	}

	/* Returns the value of flag _isTruckPanelEnabled.
	 */
	public boolean isTruckPanelEnabled() {
		return _isTruckPanelEnabled;
	}

	public boolean getHasTruckDetailsPanel() {
		return _hasTruckDetailsPanel;
	}

	/* Shows the hardware id of the user's console, if there is one, in the console label.
	 */
	public void setConsoleId() {
		// The cast requires the user context to be an ArgoUserContext; with no console the label
		// stays as it is.
		ArgoUserContext context = (ArgoUserContext) getUlcRequestContext().getUserContext();
		Serializable consoleGkey = context.getConsoleGkey();

		if(consoleGkey == null) {
			return;
		}

		String consoleId = (String) ViewHelper.getEntityFieldValue("Console", consoleGkey, ArgoField.HW_ID);
		_consoleLabel.setText(consoleId);
	}

	/**
	 * Advances the dot count by one per call up to the polling interval, then wraps to one, and
	 * only for users with a console. Example: with interval 3 successive calls show 1, 2, 3 and
	 * then 1 dot again. A count above the interval is left unchanged.
	 */
	public void setTimeLiveIndicator(int inPollingInterval) {
		ArgoUserContext userContext = (ArgoUserContext) getRequestContext().getUserContext();
		if (userContext.getConsoleGkey() != null) {
			if (_numOfTimerDots >= 0 && _numOfTimerDots < inPollingInterval) {
				_numOfTimerDots++;
			} else if (_numOfTimerDots == inPollingInterval) {
				_numOfTimerDots = 1;
			}
			String dots = constructTimerDots();
			_timerLiveIndicatorLabel.setText(dots);
		}
	}

	public void setTimeLiveIndicatorToManual() {
		// Writes the same text as STOP_POLLING_INDICATOR in place of the dots.
		_timerLiveIndicatorLabel.setText("MANUAL");
	}

	@Override
	public String toString() {
		return super.toString()+" _stageId="+_stageId;
	}

	public void resetTimeLiveIndicator(){
		_numOfTimerDots = 0;
	}

	private String constructTimerDots(){
		// Repeats TIMER_DOT once per counted dot; a count of 0 gives an empty label.
		StringBuilder strDots = new StringBuilder();
		for (int i = 0; i < _numOfTimerDots; ++i){
			strDots.append(TIMER_DOT);
		}
		return strDots.toString();
	}

	public String readTransactionStages(Long inTranGkey, Long inTranNbrValue) {
		// Runs rodLoadFirstTruckTransactionStageInTrouble for the gkey and number and returns the
		// stage id it gives back, or null; initializePanelFromTVAndTT passes only the gkey.
		UserContext userContext = getRequestContext().getUserContext();
		String lastStageId = null;
		BizRequest req = new BizRequest(userContext);
		req.setParameter(RoadField.TRAN_GKEY.getFieldId(), inTranGkey);
		req.setParameter(RoadField.TRAN_NBR.getFieldId(), inTranNbrValue);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadFirstTruckTransactionStageInTrouble");
		ValueObject vao = (ValueObject) response.getValueObject("TruckTransactionStage");
		if (vao != null) {
			lastStageId = (String) vao.getFieldValue(RoadField.TTSTAGE_ID);
		}

		return lastStageId;
	}

	public Long readGateAppointmentForTransaction(String inGateApptNbr, String inCtrNbr, String inCtrNbrAssigned) {
		// Runs the appointment lookup by appointment number or container numbers and returns the
		// gkey of the appointment found, or null.
		UserContext userContext = getRequestContext().getUserContext();
		Long gateApptGkey = null;
		BizRequest req = new BizRequest(userContext);
		req.setParameter(RoadField.TRAN_APPOINTMENT_NBR.getFieldId(), inGateApptNbr);
		req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr);
		req.setParameter(RoadField.TRAN_CTR_NBR_ASSIGNED.getFieldId(), inCtrNbrAssigned);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadGateApptForTranApptNbrOrCtrNbr");
		ValueObject apptVao = (ValueObject) response.getValueObject("GateAppointment");
		if (apptVao != null) {
			gateApptGkey = (Long) apptVao.getFieldValue(RoadApptsField.GAPPT_GKEY);
		}
		return gateApptGkey;
	}

private MetafieldIdList getApptVaoMetafieldList() {
	// Appointment fields fetched before populatePanelFromAppointmentVao; a field missing from this
	// list reads as null there.
	return new MetafieldIdList(
		new MetafieldId[] {
			RoadApptsField.GAPPT_TRUCKING_COMPANY, RoadApptsField.GAPPT_TRUCK_DRIVER, RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, RoadApptsField.GAPPT_TRUCK_ID, RoadApptsField.GAPPT_NBR,
			RoadApptsField.GAPPT_CTR_ID, RoadApptsField.GAPPT_CHASSIS_ID, RoadApptsField.GAPPT_ORDER, RoadApptsField.GAPPT_ORDER_ITEM, RoadApptsField.GAPPT_TRAN_TYPE,
			RoadApptsField.GAPPT_CTR_EQUIP_TYPE, RoadApptsField.GAPPT_CTR_ACCESSORY_ID, RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID, RoadApptsField.GAPPT_CTR_GROSS_WEIGHT,
			RoadApptsField.GAPPT_CTR_SEAL_NBR1, RoadApptsField.GAPPT_CTR_SEAL_NBR2, RoadApptsField.GAPPT_CTR_SEAL_NBR3, RoadApptsField.GAPPT_CTR_SEAL_NBR4,
			RoadApptsField.GAPPT_CTR_TRUCK_POSITION, RoadApptsField.GAPPT_CTR_DOOR_DIRECTION, RoadApptsField.GAPPT_FREIGHT_KIND, RoadApptsField.GAPPT_CHS_IS_OWNERS,
			RoadApptsField.GAPPT_IS_XRAY_REQUIRED, RoadApptsField.GAPPT_IMPORT_RELEASE_NBR, RoadApptsField.GAPPT_LINE_OPERATOR, RoadApptsField.GAPPT_VESSEL_VISIT,
			RoadApptsField.GAPPT_POL, RoadApptsField.GAPPT_POD1, RoadApptsField.GAPPT_POD2, RoadApptsField.GAPPT_POD1_OPTIONAL, RoadApptsField.GAPPT_SHIPPER, RoadApptsField.GAPPT_CONSIGNEE, RoadApptsField.GAPPT_ORIGIN,
			RoadApptsField.GAPPT_DESTINATION, RoadApptsField.GAPPT_NOTES
		}
	);
}

private void setWidgetValueIfUnset( IFormWidget inFormWidget, Object inValue) {
	// Writes only into an existing widget that is still null; unlike populatePanel, FALSE counts
	// as a value here.
	if(inFormWidget != null && inFormWidget.getValue() == null) {
		inFormWidget.setValue(inValue);
	}
}

/**
 * Adds inspection notes to the notes widget behind a translated tag, unless the notes already
 * contain them, and trims the result to the tranNotes column size by keeping its end. Example:
 * with a limit of 10 and a 14-character result, the first 4 characters are dropped.
 */
public void appendInspectionNotes(Object inInspNotes, IFormWidget inFormWidget) {

	if(inInspNotes != null && inFormWidget!=null) {
		IMetafieldDictionary dictionary = Roastery.getMetafieldDictionary();
		MetafieldId tranNotesMetaFieldId = MetafieldIdFactory.valueOf("tranNotes");
		Metafield tranNotesMetaField = dictionary.findMetafield(tranNotesMetaFieldId);
		int maxLength = tranNotesMetaField.getDbSize();
		String inspNotes = (String)inInspNotes;
		String tranNotes = (inFormWidget.getValue() != null ) ? (String)inFormWidget.getValue() : null;
		String finalValue = null;

		String inspNotesTag =getRequestContext().getMessageTranslator().getMessage(RoadPropertyKeys.GATE__INSP_NOTES_TAG);

		if( tranNotes == null) {
			// Example: empty notes with tag T and inspection text X give T:X; existing notes N
			// give N:T:X.
			finalValue = inspNotesTag + ":" + inspNotes;
		} else if(!tranNotes.contains(inspNotes)) {
			finalValue = tranNotes + ":" + inspNotesTag + ":" + inspNotes;
		} else {
			finalValue = tranNotes;
		}

		if(finalValue != null) {
			// keep the trailing part so the value fits the column size
			if(finalValue.length() > maxLength ) {
				int diff = finalValue.length() - maxLength;
				finalValue = finalValue.substring( diff );
			}
			if(finalValue != null) {
				inFormWidget.setValue(finalValue, true);
			}
		}
	}
}

/**
 * Sums the move quantities of the lots in the map's first entry and, when the sum is positive,
 * adds inQty if it is positive and writes the total into the quantity moved widget of the current
 * panel. Example: lots of 2 and 3 with inQty 1 give 6.
 */
private void moveCargolotQuantity(Map inCargoLotWidgetValue, Double inQty){

	Map<Long,List<ValueObject>> valueMap = (Map<Long, List<ValueObject>>) inCargoLotWidgetValue;
	if(valueMap != null && valueMap.entrySet() != null && !valueMap.isEmpty()) {
		Map.Entry<Long,List<ValueObject>> mapEntry = valueMap.entrySet().iterator().next();
		if(mapEntry != null) {
			List<ValueObject> values = mapEntry.getValue();
			int i=0;
			Double totalMovedQty = 0.0;
			if(values != null && !values.isEmpty())	{
				for(;i<values.size();i++){
					ValueObject lotVao =  values.get(i);
					if (lotVao.isFieldPresent(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY) &&
									lotVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY) != null) {
						Double lotMoveQty = (Double) lotVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
						if (lotMoveQty != null){
							totalMovedQty = totalMovedQty + lotMoveQty;
						}
					}
				}
			}
			IMetafieldFormView transactionPanel = getCurrentTransactionPanel();
			if (transactionPanel != null && transactionPanel.getForm() != null) {
				IMetafieldForm form = transactionPanel.getForm();
				if (totalMovedQty > 0){
					IFormWidget qtyMovedWidget = form.getFormWidget(RoadField.TRAN_BL_ITEM_QTY_MOVED);
					if (qtyMovedWidget != null){
						if( inQty != null && inQty > 0){
							totalMovedQty = totalMovedQty + inQty;
						}
						qtyMovedWidget.setValue(totalMovedQty);
					}
				}
			}
		}
	}
}

	@Nullable
	public ValueHolder[] getBundleDamagesValueHolder() {
		ValueHolder[] mergedValueHolder = null;
		int mergedIndex = 0;

		if ( _bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty() ) {
			int valueHolderCount = 0;
			// The first pass only sizes the array.
			for (Object key : _bundleDamagesValueHolder.keySet()) {
				ValueHolder[] bundleDamages = _bundleDamagesValueHolder.get(key);
				valueHolderCount += bundleDamages.length;
			}
			mergedValueHolder = new ValueHolder[valueHolderCount];
			for (Object key : _bundleDamagesValueHolder.keySet()) {
				String bundleNbr = (String) key;
				ValueHolder[] bundleDamages = _bundleDamagesValueHolder.get(key);
				for (int damageIndex = 0; damageIndex < bundleDamages.length; damageIndex++, mergedIndex++) {
					ValueObject bundleObject = (ValueObject) bundleDamages[damageIndex];
					bundleObject.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR, bundleNbr);
					mergedValueHolder[mergedIndex]  = bundleObject;
				}
			}
		}

		if (_inspBundleDamagesValueHolder != null && !_inspBundleDamagesValueHolder.isEmpty()) {
			int valueHolderCount = 0;
			for (Object key : _inspBundleDamagesValueHolder.keySet()) {
				ValueHolder[] bundleDamages = _inspBundleDamagesValueHolder.get(key);
				valueHolderCount += bundleDamages.length;
			}

			if (mergedValueHolder == null){
				mergedValueHolder = new ValueHolder[0];
			}

			// inspection damages are added only for bundles without damages of their own
			for (Object key : _inspBundleDamagesValueHolder.keySet()) {
				String bundleNbr = (String) key;
				if (_bundleDamagesValueHolder == null || !_bundleDamagesValueHolder.containsKey(bundleNbr)) {
					ValueHolder[] bundleDamages = _inspBundleDamagesValueHolder.get(key);
					// The array grows by each added bundle's count, and mergedIndex keeps counting
					// on from the end of the entered damages.
					mergedValueHolder = expandValueHolder(mergedValueHolder, bundleDamages.length);
					for (int damageIndex = 0; damageIndex < bundleDamages.length; damageIndex++, mergedIndex++) {
						ValueObject bundleObject = (ValueObject) bundleDamages[damageIndex];
						bundleObject.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_EQ_NBR, bundleNbr);
						mergedValueHolder[mergedIndex] = bundleObject;
					}
				}
			}

		}

		return mergedValueHolder;
	}

	private ValueHolder[] expandValueHolder(ValueHolder[] inValueHolderArray, int inLength) {
		// Returns a copy with inLength empty slots appended at the end.
		int newSize = inValueHolderArray.length + inLength;
		ValueHolder[] expandedArray = new ValueHolder[newSize];
		System.arraycopy(inValueHolderArray, 0, expandedArray, 0, inValueHolderArray.length);
		return expandedArray;
	}

	public void resetGateId(String inGateId) {
		// A null or unchanged gate id does nothing; otherwise the configuration is reread, while
		// panels already built stay as they are.
		if(inGateId!=null && !_gateId.equals(inGateId)) {
			_gateId = inGateId;
			_config = RoadPresentationUtils.readGateConfiguration(getRequestContext().getUserContext(), inGateId);
		}
	}

	public void disposeTransactionDetailsPane(){
		// Needs the card pane from createTransactionDetailsPane.
		_transactionDetailsCardPane.removeAll();
	}


	public void setBundleDamagesValueHolderFromInsp(String inBundleNbr, ValueHolder[] inBndlDmgVaos) {
		// Creates the map on first use; a later call for the same bundle number replaces the
		// earlier damages.
		if(_inspBundleDamagesValueHolder == null){
			_inspBundleDamagesValueHolder = new HashMap<String, ValueHolder[]>();
		}
		if (_inspBundleDamagesValueHolder.containsKey(inBundleNbr)){
			_inspBundleDamagesValueHolder.remove(inBundleNbr);
		}
		_inspBundleDamagesValueHolder.put(inBundleNbr, inBndlDmgVaos);
	}

	private BizResponse getTransactionCargoDamages(UserContext inUserContext, Serializable inTranGkey){

		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
		return CrudDelegate.executeBizRequest(request,"rodGetTransactionCargoDamages");

	}

	/**
	 * At an in stage or the trouble stage the visit's own transaction is returned. At other stages
	 * the server picks a transaction for this stage and gate from the visit gkey, and the truck
	 * visit details in its answer supply the gkey. A stage entry must exist for the current stage
	 * id.
	 */
	public Long autoSelectTranForAutoPopulationAtOutgate(ValueObject inTvVao) {
		Long tranGkey = null;
		Long tvdtlsGkey = (Long) inTvVao.getFieldValue(ArgoField.CVD_GKEY);
		String stageId = _stageId;
		CachedGateStage stage =null;
		CachedGateConfiguration gateConfig = getGateConfiguration();
		if(gateConfig !=null) {
			stage = gateConfig.getStage(stageId);
		}

		if (stage.isInStage() || stage.isTrouble()) {
			tranGkey = (Long) inTvVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
		} else {
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(ArgoField.CVD_GKEY, tvdtlsGkey);

			BizRequest request = new BizRequest(getRequestContext().getUserContext());
			CrudOperation crud = new CrudOperation(null, 5, "TruckTransaction", fcs, null);
			request.setParameter(RoadField.TRAN_STAGE_ID.toString(), stageId);
			request.setParameter(RoadField.GATE_ID.toString(), this._gateId);
			request.addCrudOperation(crud);
			BizResponse response = CrudDelegate.executeBizRequest(request, "rodAutoSelectTranForAutoPopulationAfterScan");
			ValueObject tvdtlsVao = (ValueObject) response.getValueObject("TruckVisitDetails");
			tranGkey = tvdtlsVao.getFieldLong(RoadField.TVDTLS_TRUCK_TRANS);
		}

		return tranGkey;
	}

	/**
	 * Fills only empty widgets from the pre-advised unit: seals, order number, consignee and
	 * shipper as strings, line operator, gross weight in kilograms, commodity, primary type and
	 * OOG dimensions through getUnitOogVao.
	 */
	private void prepopulatePreAdvisedUnitInfo(IFormWidget[] inTranFormWidgets, ValueObject inUnitVao) {
		if (inUnitVao != null) {
			for (int i = 0; i < inTranFormWidgets.length; i++) {
				IFormWidget formWidget = inTranFormWidgets[i];
				MetafieldId metafieldId = formWidget.getMetafieldId();
				if (formWidget.getValue() == null) {
					if ((RoadField.TRAN_SEAL_NBR1).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR1);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_SEAL_NBR2).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR2);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_SEAL_NBR3).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR3);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_SEAL_NBR4).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR4);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_EQO_NBR).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_EQO_NBR);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_CONSIGNEE).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_SHIPPER).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_LINE_ID).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_LINE_OPERATOR);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_CTR_GROSS_WEIGHT).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_COMMODITY_CODE).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_CMDY_ID);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadField.TRAN_CTR_TYPE_ID).equals(metafieldId)) {
						Object preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID);
						formWidget.setValue(preAdvisedUnitValue, true);
					} else if ((RoadBizMetafield.T_TRAN_OOG_VAO).equals(metafieldId)) {
						Object preAdvisedUnitValue = getUnitOogVao(inUnitVao);
						formWidget.setValue(preAdvisedUnitValue, true);
					}
				}
			}
		}
	}

	/**
	 * Card names used by prepareComponent and the card pane methods, which write the same text as
	 * literals.
	 */
	public static final String CARD_GATE_VIEW = "gateView";

	public static final String CARD_MESSAGE_VIEW = "messageView";

	public static final String SEARCH_PANE = "searchFormView";

	public static final String TRUCK_DETAILS_PANE = "truckDetailsView";

	public static final String TRANSACTION_TYPE_DROPDOWN_NAME = "transactionTypeDropdown";

	/**
	 * Variform id whose CLEAR right gates the clear transaction button in
	 * createTransactionDetailsPane.
	 */
	public static final String GATE_DYNA_FORM_VARIFORM_ID = "GATE_DYNA_FORM";

	public static final String STOP_POLLING_INDICATOR = "MANUAL";

	/**
	 * One dot of the live indicator; constructTimerDots repeats it.
	 */
	public static final String TIMER_DOT = "*";
	public static final String CARGO_DIALOG_VARIFORM_ID = "ROD102";
	/**
	 * Variform id whose INFO right gates the info button in createTruckButtonsPane.
	 */
	public static final String GATE_INFO_FORM_VARIFORM_ID = "GATE_INFO_FORM";
}
