/*
 * Runs the gate-clerk screen for one gate and stage. It builds a GateFormView with three child
 * tables, wires the buttons and form fields, and moves a truck visit through its steps: load or
 * scan, save each transaction, then finish, suspend or send to trouble. Each step is a business
 * request through RoadDelegate or the road facade bean. _tvdtlsGkey, _tranGkey, _tranNbr and
 * _effectiveStageId are shared by most methods, and startNewTruck resets them. preparePanel must
 * run before anything else, since it switches the user scope and creates and configures the view.
 * Polling timers fill in lane scans and scale weights, and internalDispose stops them and releases
 * the view.
 */
package com.talbero.road.ulc.server.application.controller.form;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ParentDependentLovKey;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFocusListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.model.table.IQueryTableModel;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.panel.EmptyPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.GateConsoleProvider;
import com.talbero.road.presentation.GateScopeChangeHandler;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.ulc.server.application.controller.table.GateFormAppointmentsTableViewController;
import com.talbero.road.ulc.server.application.controller.table.GateFormGroupsTableViewController;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCPollingTimer;
import com.ulcjava.base.application.enabler.IEnabler;
import com.ulcjava.base.application.enabler.ULCAndEnabler;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.FocusEvent;
import com.ulcjava.base.application.event.ITableModelListener;
import com.ulcjava.base.application.event.TableModelEvent;
import com.ulcjava.base.application.table.ITableModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.Logger;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.message.MessageType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.ui.IGateStageFormEventHandler;
import com.ulcjava.base.application.ULCDialog;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.presentation.ui.message.GateButtonTypes;
import com.ulcjava.base.application.event.WindowEvent;
import org.apache.commons.lang.StringUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaPollingTimerActionListener;
import org.jetbrains.annotations.Nullable;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import java.util.Collections;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.ulc.server.application.event.EntityUiEvent;
import com.talbero.road.business.security.GateRejectTaskPrivilegeLoader;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager;
import com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.web.RoadGuiMetafield;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.ulc.server.application.controller.table.AbstractGateFormTableViewController;
import java.util.Collection;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ui.event.listener.ConsoleSelectionUIEventListener;
import com.talbero.argo.ulc.server.application.controller.form.IInspectorPanel;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.security.ISecurablePanel;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.ulc.server.application.view.component.TranCargoLotsFormWidget;
import com.talbero.road.ulc.server.application.view.component.TranStagesForTroublePanel;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;
import com.ulcjava.base.application.ULCBoxPane;

/**
 * Panel controller for one gate stage; it also implements IGateFormController, so other code can
 * load visits, appointments and trouble transactions into it and register a stage event handler.
 */
public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts, IGateFormController {

	private final String _gateId;
	private final String _stageId;
    /**
     * Starts equal to _stageId, but in a trouble stage it is replaced by the stage being resolved;
     * transaction requests, button visibility and truck validation use this value instead of
     * _stageId.
     */
    private String       _effectiveStageId;
	private final String _baseFormId;

    /**
     * Null before createView runs, after disposeView, and when the login scope check in
     * preparePanel fails, in which case an EmptyPanel is shown instead.
     */
    private GateFormView 							 _view;
	/**
	 * One populator per transaction form view, keyed by that view; created in configureView,
	 * cleared and rebuilt when a trouble stage reloads its sub forms, and set to null on dispose.
	 */
	private Map<IMetafieldFormView, GateFormViewTransactionPopulator> _transactionPopulators;
    /**
     * Built lazily by addListenersToTruckAndMidPanel; disposeTruckPopulator drops it so the next
     * call builds a fresh one for rebuilt panels.
     */
    private GateFormViewTruckPopulator _truckPopulator;

    private static final Logger LOGGER = Logger.getLogger(GateFormViewController.class.getName());

    /**
     * Kept in a field so disposeListeners can detach it from the info button and dispose it.
     */
    GateFormViewInfoCommand _infoButtonListener = null;

    /**
     * Switches the request user context to this gate's scope and back again when the navigation
     * node is left.
     */
    private GateScopeChangeHandler _scopeChangeHandler;

    /**
     * Four timers: _truckTimer polls the lane for scanned truck data, _timer ticks once a second
     * for the live indicator, and the two scale timers read the truck scale for the transaction
     * panel and for the truck panel.
     */
    private ULCPollingTimer _truckTimer;
    private ULCPollingTimer _timer;
    private ULCPollingTimer _scaleWeightTransactionTimer;
    private ULCPollingTimer _scaleWeightTruckTimer;

	/**
	 * Note the argument order: base form id, then stage id, then gate id.
	 */
	public GateFormViewController(String inBaseFormId, String inStageId, String inGateId) {
		_stageId = inStageId;
        _effectiveStageId = _stageId;
        _baseFormId = inBaseFormId;
		_gateId = inGateId;
        _scopeChangeHandler = new GateScopeChangeHandler();
	}
	@Override
	protected void preparePanel() {
        //Check that current user is logged in at the POS/gate level
        if(UlcRequestContextFactory.getUlcRequestContextFactory().
                getUlcRequestContext().getUserContext().getScopeCoordinate().getDepth() < 2) {
            // A scope depth below 2 means the user is above gate level; the error is shown and an
            // EmptyPanel is installed, and the early return skips the scope switch, view creation
            // and navigation listener, so _view stays null.
            BizViolation bv = BizViolation.create(RoadPropertyKeys.WRONG_LOGIN_SCOPE_FOR_GATE_SCREEN, null);
            MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
            _panel = new EmptyPanel();
            return;
        }

		// Switch the user context to the scope of this gate
        _scopeChangeHandler.switchToGateUserContext(_gateId);

		// we always construct the view
		createView();

		// Configure the view
		configureView();

		// Attached after configuration so that each time this node is activated again the gate
		// user context is restored and the gate card selected, and leaving the node switches back
		// to the original context.
		attachNodeListener();

		// and make our panel the view.
		_panel = _view;
	}

	/**
	 * Creates the three child table controllers, registers them as children, and hands them to
	 * GateFormView keyed by the table ids it expects; console selection and the truck polling
	 * timer are then set up.
	 */
	private void createView() {
		Map<String, ITableViewController> childTableViewControllers = new HashMap<String, ITableViewController>();

		// Instantiate child panel controller to be used by the gate form.
        GateTransactionTableViewController gateTransactionTableViewController = new GateTransactionTableViewController();
		// The same key is used as the table id passed to the controller's constructor, so the view
		// can find each child controller by its table id.
		childTableViewControllers.put("TABLE_TRUCK_TRANSACTION", gateTransactionTableViewController);
        addChild(gateTransactionTableViewController);

        GateFormAppointmentsTableViewController gateApptTableViewController = new GateFormAppointmentsTableViewController("GATE_FORM_APPOINTMENT_TABLE");
        childTableViewControllers.put("GATE_FORM_APPOINTMENT_TABLE", gateApptTableViewController);
        addChild(gateApptTableViewController);

        GateFormGroupsTableViewController gateGroupsTableViewController = new GateFormGroupsTableViewController("GATE_FORM_GROUPS_TABLE");
        childTableViewControllers.put("GATE_FORM_GROUPS_TABLE", gateGroupsTableViewController);
        addChild(gateGroupsTableViewController);



		_view = new GateFormView(_baseFormId, _stageId, _gateId, childTableViewControllers);
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
        ValueHolder consoles = RoadDelegate.getConsoles(getUserContext());
        // A console chooser is only opened when the user has no console yet, the console window
        // has not been shown, and consoles exist; the listener is tracked in _uiListeners so
        // disposeListeners can remove it.
        if (userContext.getConsoleGkey() == null && !userContext.isConsoleWindowShown() && consoles != null) {
            Serializable[] gateId = {_gateId};
            FrameworkPresentationUtils.getCarinaUIEventManager().addListener(createConsoleSelectionListener());
            GateConsoleProvider.getConsole(null, null, _gateId);
        }
        // The timer is prepared but left stopped here; configureView ends with startNewTruck,
        // which rebuilds and starts it.
        if (_view.isPollForNextTruckAllowed()) {
            preparePollingTimerForTruck();
            switchPollingTimerForTruck(false);
        }
	}

	/**
	 * Consolidates all of the configuration of the view
	 */
	private void configureView() {
		// Wires every button and field of the view; the order matters because
		// addTransactionPopulators needs the map created just before it, and the final
		// startNewTruck needs all listeners in place.
		IMetafieldForm truckForm = _view.getTruckPanel().getForm();
        final IFormWidget driverCardIdWidget = truckForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
        if (driverCardIdWidget != null) {
            // When the driver card changes, the trucking company LOV is narrowed to that driver's
            // companies, or widened to all companies when the card does not resolve to exactly one
            // driver.
            driverCardIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(final FormValueEvent inEvent) {
                    final Serializable  driverCardId = (Serializable) driverCardIdWidget.getValue();
                    final IFormWidget trkcWidget = truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
                    if (trkcWidget != null) {
                        // With no company chosen yet only the LOV key is swapped; with a company
                        // chosen the branch below swaps the key and then writes the earlier
                        // company back into the widget.
                        if (truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() == null) {
                            trkcWidget.accept(new AbstractFormWidgetVisitor() {
                                public void visit(AbstractLovFormWidget inTarget) {
                                    Serializable driverKey = getDriverKeyFromTruckCompanyDriver(driverCardId);
                                    if (driverKey != null) {
                                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.truckDriverCompany", driverKey);
                                        inTarget.setLovKey(lovKey);
                                    } else {
                                        inTarget.setLovKey(RoadLovFactory.TRUCK_COMPANIES);
                                    }
                                }
                            });
                            // The cast assumes the trucking company widget is an LOV widget, as
                            // the visitor above also expects; EXTRA_ENTRY_NONE removes the extra
                            // LOV entry.
                            AbstractLovFormWidget lovFormWidget = (AbstractLovFormWidget) trkcWidget;
                            lovFormWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
                        }
                        else if (truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() != null) {
                            // Read before the LOV key change so it can be restored as the widget
                            // value afterwards.
                            final Object trkCo = truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue();

                            if (trkcCompanyBelongsToDriver(trkCo)) {

                            }
                            trkcWidget.accept(new AbstractFormWidgetVisitor() {
                                public void visit(AbstractLovFormWidget inTarget) {
                                    Serializable driverKey = getDriverKeyFromTruckCompanyDriver(driverCardId);
                                    if (driverKey != null) {
                                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.truckDriverCompany", driverKey);
                                        inTarget.setLovKey(lovKey);
                                    } else {
                                        inTarget.setLovKey(RoadLovFactory.TRUCK_COMPANIES);
                                    }
                                }
                            });
                            AbstractLovFormWidget lovFormWidget = (AbstractLovFormWidget) trkcWidget;
                            lovFormWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
                            // Writes back the company read before the LOV key was changed.
                            truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).setValue(trkCo);
                        }
                    }
                }
            });
        }
        ULCButton saveTransactionButton = _view.getSaveTransactionButton();
		saveTransactionButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
				saveTransaction();
			}
		});

		ULCButton clearTransactionButton = _view.getClearTransactionButton();
		clearTransactionButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
				// The transaction fields and populator values are cleared, then LOVs are refreshed
				// and widgets re-enabled, because loadTransactionToPanel may have disabled them
				// for a transaction that cannot be processed here.
				clearTransaction();
                _view.refreshLovsForTransactionPanel();
                enableFormWidgets();
			}
		});

		ULCButton proceedtoTrbleButton = _view.getProceedToTroubleButton();
		proceedtoTrbleButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
				// Trouble tasks run first, then the gate arm is opened; a new truck is only
				// started when the facade says the truck can proceed, and the stage handler is
				// only notified once no print dialog is still open.
				executeTruckVisitTroubleTasks();
				openGateArm();
                if (canTruckProceed()) {
					startNewTruck();
                }
                dispatchNotificationIfNoOpenDialogs();
			}
		});

        ULCButton finishTruckButton = _view.getFinishTruckButton();
		finishTruckButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
                // canTruckProceed shows any severe messages itself, so a refused truck just leaves
                // the screen as it is.
                if (canTruckProceed()) {
				    finishTruck();
                }
			}
		});

        ULCButton confirmArrivalButton = _view.getConfirmArrivalButton();
		confirmArrivalButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
				// The first attempt never overrides errors; the override is offered in the dialog
				// inside confirmArrival.
				confirmArrival(false);
			}
		});

        if (_view.getCustomActionButton() != null) {
            ULCButton customActionButton = _view.getCustomActionButton();
            customActionButton.addActionListener(new AbstractCarinaActionListener() {
                @Override
                public void safeActionPerformed(ActionEvent inEvent) {
                    // The button only exists when the view defines it.
                    executeCustomAction();
                }
            });
        }

        ULCButton cancelTruckButton = _view.getCancelTruckButton();
		cancelTruckButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
                // The suspend hook gets the button's action command and the current visit key
                // before the screen is cleared; clearTruckVisit(true) asks for confirmation when a
                // visit is loaded and also clears the lane scan cache.
                callSuspendButtonCustomCode(inEvent.getActionCommand());
                clearTruckVisit(true);
			}
		});

        final ULCButton restartButton;
        if ((restartButton = _view.getRestartButton()) != null) {
            restartButton.addActionListener(new AbstractCarinaActionListener() {

                @Override
                public void safeActionPerformed(ActionEvent inEvent) {
                    // Restart clears the screen but keeps the lane scan cache, so the scan can be
                    // picked up again.
                    clearTruckVisit(false);
                }
            });

            // Restart is only allowed while every transaction is still of unknown sub type
            ITableModel tableModel = _view.getTransactionsTableModel();
            // Runs on every table change: with no rows the button stays enabled, and any row whose
            // sub type is not UK, including a null sub type, disables it. Rows UK, UK give
            // enabled; UK and any other type give disabled.
            tableModel.addTableModelListener(new ITableModelListener() {
                @Override
                public void tableChanged(TableModelEvent inEvent) {
                    boolean enabled = true;
                    IQueryTableModel tableModel = (IQueryTableModel)inEvent.getSource();
                    for (int i = 0; i < tableModel.getRowCount(); i++) {
                        ValueHolder rowValues = tableModel.getValues(i);
                        TranSubTypeEnum subType = (TranSubTypeEnum) rowValues.getFieldValue(RoadField.TRAN_SUB_TYPE);
                        if (!TranSubTypeEnum.UK.equals(subType) ) {
                            enabled = false;
                            break;
                        }
                    }
                    restartButton.setEnabled(enabled);
                }
            });

        }

        final ULCButton stopPollingTimerButton;
        if ((stopPollingTimerButton = _view.getStopPollingTimerButton()) != null) {
            stopPollingTimerButton.addActionListener(new AbstractCarinaActionListener() {
                @Override
                public void safeActionPerformed(ActionEvent inEvent) {
                    // Stopping the poll puts the live indicator into manual mode and re-enables
                    // the restart button regardless of the transaction sub types.
                    LOGGER.info("Polling timer is stopped for gate " + _gateId + " at stage " + _stageId +
                            " by user : " + getUserContext().getUserId());
                    switchPollingTimerForTruck(false);
                    _view.setTimeLiveIndicatorToManual();
                    if (restartButton != null) {
                        restartButton.setEnabled(true);
                    }
                }
            });
        }

		ULCButton refreshButton = _view.getRefreshButton();
		refreshButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
                // LOVs are refreshed and the transactions table is queried again for the current
                // visit, or emptied when no visit is loaded.
                _view.refreshLovs();
                populateTransactionsListTable();
			}
		});

		ULCButton infoButton = _view.getInfoButton();
		_infoButtonListener = new GateFormViewInfoCommand(this);
		// Kept in _infoButtonListener so that dispose can detach it.
		infoButton.addActionListener(_infoButtonListener);

		if (_view.hasSearchPanel()) {
        	// With a search panel present, focus reaching the cancel button starts a new truck and
        	// moves focus to the truck licence search field.
        	cancelTruckButton.addFocusListener(new AbstractCarinaFocusListener() {
            	public void safeFocusGained(FocusEvent inEvent) {
                	startNewTruck();
                	_view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getComponent().requestFocus();
            	}
            	public void safeFocusLost(FocusEvent inEvent) {
            	}
        	});

            IMetafieldForm searchForm = _view.getSearchPanel().getForm();
            IFormWidget tvWidget = searchForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
            if (tvWidget != null) {
                tvWidget.addFormValueListener( new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged( final FormValueEvent e ) {
                        // The licence field only triggers a search for a non-null value, while the
                        // other search fields search on every change; searchForTTOrTV reads all
                        // five fields and readTruckVisit ignores calls where they are all empty.
                        if (_view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue() != null) {
                            searchForTTOrTV();
                        }
                    }
                } );
            }
            IFormWidget ttWidget = searchForm.getFormWidget(RoadField.TRAN_NBR);
            if (ttWidget != null) {
                ttWidget.addFormValueListener( new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged( final FormValueEvent e ) {
                        searchForTTOrTV();
                    }
                } );
            }
            IFormWidget drvLicNbrWidget = searchForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
            if (drvLicNbrWidget != null) {
                drvLicNbrWidget.addFormValueListener( new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged( final FormValueEvent e ) {
                        searchForTTOrTV();
                    }
                } );
            }
            IFormWidget gosTvKeyWidget = searchForm.getFormWidget(RoadField.TVDTLS_GOS_TV_KEY);
            if (gosTvKeyWidget != null) {
                gosTvKeyWidget.addFormValueListener( new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged( final FormValueEvent e ) {
                        searchForTTOrTV();
                    }
                } );
            }
            IFormWidget drvCardIdWidget = searchForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
            if (drvCardIdWidget != null) {
                drvCardIdWidget.addFormValueListener( new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged( final FormValueEvent e ) {
                        searchForTTOrTV();
                    }
                } );
            }
		}
        // The truck scale timer runs from the start when configured; each tick only reads the
        // scale while the truck scale weight field is empty.
        if (_view.isPollForTruckScaleWeightConfigured()) {
            preparePollingTimerForTruckScaleWeight();
            switchPollingTimerForTruckScaleWeight(true);
        }
        addListenerForTransactionTypeDropDown();
        addActionElementForAppointmentTable();
        addActionElementForGroupsTable();
		// Must exist before addTransactionPopulators fills it.
		_transactionPopulators = new HashMap<IMetafieldFormView, GateFormViewTransactionPopulator>();
		addTransactionPopulators();


        ULCAndEnabler transactionChooserEnabler = new ULCAndEnabler();

        IMetafieldForm form = _view.getTruckPanel().getForm();
        IFormWidget[] formWidgets = form.getFormWidgets();
        for (int i = 0; i < formWidgets.length; i++) {
            IFormWidget formWidget = formWidgets[i];
            ULCComponent formComponent = formWidget.getComponent();
            if (formComponent instanceof IEnabler) {
                transactionChooserEnabler.add((IEnabler)formComponent);
            }
        }
		// Only when no entry lane is chosen yet is the lane LOV narrowed to the lanes of this
		// gate; the exit lane below follows the same rule.
		IFormWidget entryLaneWidget = form.getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
		if(entryLaneWidget != null && entryLaneWidget.getValue() == null) {
			entryLaneWidget.accept(new AbstractFormWidgetVisitor() {
				@Override
				public void visit(AbstractLovFormWidget inTarget) {
					Serializable gateId = _gateId;
					if (gateId != null) {
						ParentDependentLovKey lovKey = new ParentDependentLovKey("entryLaneId", gateId);
						inTarget.setLovKey(lovKey);
					}
				}
			});
		}
		IFormWidget exitLaneWidget = form.getFormWidget(RoadField.TVDTLS_EXIT_LANE);
		if(exitLaneWidget != null&& exitLaneWidget.getValue() == null) {
			exitLaneWidget.accept(new AbstractFormWidgetVisitor() {
				@Override
				public void visit(AbstractLovFormWidget inTarget) {
					Serializable gateId = _gateId;
					if (gateId != null) {
						ParentDependentLovKey lovKey = new ParentDependentLovKey("exitLaneId", gateId);
						inTarget.setLovKey(lovKey);
					}
				}
			});
		}

   		ULCComponent tableComponent = _view.getTransactionsTable().getComponent();
   		// Sets the tab order from the transactions table to the transaction type dropdown.
   		tableComponent.setNextFocusableComponent(_view.getTransactionTypeDropdown());

        addListenersToTruckAndMidPanel();
		// Resets all visit and transaction state and starts truck polling when allowed.
		startNewTruck();
	}

    /**
     * Reuses the populator if one exists, but adds the listeners and initialises the LOVs on every
     * call; after a trouble reload the populator has been dropped, so a new one serves the rebuilt
     * panels.
     */
    private void addListenersToTruckAndMidPanel() {
        if (_truckPopulator == null) {
            _truckPopulator = new GateFormViewTruckPopulator(this);
        }
        _truckPopulator.addListenersToTruckPanel();
        _truckPopulator.addListenersToMidPanel();
        _truckPopulator.initializeTruckMidPanelLovs();
    }


    /**
     * Limits the trucking company LOV to the companies of the driver with the given card,
     * or shows all truck companies when no driver is found for the card.
     */
    private void refreshTruckingCompanyLovForDriverCard(final Serializable inDriverCardId, IMetafieldForm inTruckForm) {
        final Serializable  driverCardId = inDriverCardId;
        final IFormWidget trkcWidget = inTruckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
        if (trkcWidget != null) {
            trkcWidget.accept(new AbstractFormWidgetVisitor() {
                public void visit(AbstractLovFormWidget inTarget) {
                    // Asks the server for the driver; null comes back for a null card or when the
                    // lookup does not give exactly one driver.
                    Serializable driverKey = getDriverKeyFromTruckCompanyDriver(driverCardId);
                    if (driverKey != null) {
                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.truckDriverCompany", driverKey);
                        inTarget.setLovKey(lovKey);
                    } else {
                        inTarget.setLovKey(RoadLovFactory.TRUCK_COMPANIES);
                    }
                }
            });
            AbstractLovFormWidget lovFormWidget = (AbstractLovFormWidget) trkcWidget;
            lovFormWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
        }
    }

	/**
	 * Key of the loaded truck visit; null means no visit is loaded, which isTruckVisitLoaded
	 * reports and several requests check before running.
	 */
	private Long _tvdtlsGkey;
    /**
     * Current transaction key and number; getFieldChanges sends them so a second save updates the
     * same transaction, and clearTransaction and startNewTruck reset them.
     */
    private Long _tranGkey, _tranNbr;

	/**
	 * Set when the user picks override in showErrors and sent as IGNORE_OVERRIDABLE_ERRORS on the
	 * next save; reset on a type change and on a new truck.
	 */
	private boolean _overrideTranErrors = false;
    /**
     * Print dialogs opened by finishTruck that are still showing; a new truck and the stage
     * notification wait until this set is empty.
     */
    private Set<ULCDialog> _openPrintDialogs = new HashSet<ULCDialog>();
	/**
	 * Optional callback set through setGateStageFormHandler and called by dispatchNotification.
	 */
	private IGateStageFormEventHandler _handler;

	/**
	 * Runs the suspend hook script, when one is found, with the visit key (null when no visit is
	 * loaded) and the action command; a missing script is only logged, and a BizViolation from the
	 * script is shown as an error.
	 */
	private void callSuspendButtonCustomCode(String inActionCommand) {
		try {
			String groovyClass = "SuspendTruckVisitGroovyImpl";
			String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
			Long visitGkey = _tvdtlsGkey;
			if (groovy != null) {
				CustomGroovyInvoker.invokeCustomGroovy(
						groovy
						, new Class[]{Long.class,String.class}
						, new Object[]{visitGkey,inActionCommand}
						, groovyClass, "execute");
			}
			else {
				LOGGER.info("Could not find groovy " + groovyClass);
			}
		} catch (BizViolation bv) {
			MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__ERROR_CUSTOM_CODE_ON_SUSPEND);
		}
	}


	private void addListenerForTransactionTypeDropDown() {
		// Does nothing unless the view enables the type listener, so programmatic selections can
		// change the dropdown without reloading the panel.
		_view.getTransactionTypeDropdown().addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
				if (_view.isTransactionTypeListenerEnabled()) {
					//after the clear transaction button on click, the focus should be set to the transaction type drop down
					getGateFormView().getTransactionTypeDropdown().requestFocus();
					showTransactionPane();

					// Value object used to fill the transaction panel as if from a scan, pointing
					// at the current transaction.
					ValueObject vObj = new ValueObject(RoadField.TRUCKRK_VISIT_DTLS.getFieldId());
					vObj.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, _tranGkey);

					if(_view.getCurrentTransactionPanel() != null) {
						IFormWidget iWidget = _view.getCurrentTransactionPanel().getForm().getFormWidget(RoadField.TRAN_CTR_NBR);
						if (_view.getMidPanel() != null && _view.getMidPanel().getForm().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER) != null) {
							String ctr = (String) _view.getMidPanel().getForm().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER).getValue();
							// Copies the container number from the mid panel into the
							// transaction's container field only when that field is empty, and
							// fires onChange so the panel's listeners react as to user input.
							if (ctr != null && iWidget != null && iWidget.getValue() == null) {
								iWidget.setValue(ctr);
								((ICarinaWidget)iWidget).fireEvent("onChange");
							}
						}
					}
					if(_tranGkey != null) {
						TranSubTypeEnum subTypeEnum = (TranSubTypeEnum)ViewHelper.getEntityFieldValue("TruckTransaction", _tranGkey, RoadField.TRAN_SUB_TYPE);
						// A transaction of unknown sub type UK takes the type just chosen, and the
						// panel is filled for it.
						if(TranSubTypeEnum.UK.equals(subTypeEnum)) {
							vObj.setFieldValue(RoadField.TRAN_SUB_TYPE, _view.getSelectedTransactionType());
							getGateFormView().populateTransactionPanelfromScan(vObj);
						}
					}

					// Restarts the transaction scale timer for the newly shown panel.
					startPollingTimerForTransactionScaleWeightIfConfigured();
					_overrideTranErrors = false;

					TranSubTypeEnum subType = _view.getSelectedTransactionType();
					refreshCargoLotWidget(subType);

					// The first entry is the one every reset selects, so LOVs are only refreshed
					// for a later entry.
					if (getGateFormView().getTransactionTypeDropdown().getSelectedIndex() > 0)
						_view.refreshLovsForTransactionPanel();
				}

			}
		});
	}

	private void addActionElementForAppointmentTable() {
		ITableViewController appointmentTableViewController = _view.getApptChildTableViewController();
		if (appointmentTableViewController == null) {
			return;
		}
		DisplayModeEnum displayMode = _view.getAppointmentTabDisplayMode();
		// Only an editable appointment tab gets the double-click action.
		if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
			appointmentTableViewController.addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(), TableLocation.DOUBLE_CLICK, new AbstractEntityCommand() {
				@Override
				public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
					Serializable apptGkey = inPrimaryKeys[0];

					// The hook can refuse the appointment, in which case nothing on the screen
					// changes.
					boolean success = invokeAppointmentProcessGroovyHook(apptGkey);

					if (success) {
						Long apptNbr = (Long) ViewHelper.getEntityFieldValue("GateAppointment", apptGkey, RoadApptsField.GAPPT_NBR);
						clearTransaction();
                        //after clear transaction, to ensure trip doesn't load when user selects a appointment from the table
                        _view.setTransactionTypeLovSelection(null);
						populateAppointmentDetails(apptNbr);
					}
				}

				@Override
				public int getPrimaryKeySupport() {
					return 2;
				}
			});

		}
	}

	private void addActionElementForGroupsTable() {
		ITableViewController groupTableViewController = _view.getGroupsChildTableViewController();
		if (groupTableViewController == null) {
			return;
		}
		DisplayModeEnum displayMode = _view.getGroupsTabDisplayMode();
		if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
			groupTableViewController.addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(), TableLocation.DOUBLE_CLICK, new AbstractEntityCommand() {
				@Override
				public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
					Serializable grpGkey = inPrimaryKeys[0];
					String groupId = (String) ViewHelper.getEntityFieldValue("Group", grpGkey, ArgoRefField.GRP_ID);
					// A panel that already holds both an import release number and an assigned
					// container gets a message instead of a new selection.
					if (checkIfGroupAlreadyInTransPanel(groupId)) {
						displayCtrAlreadySelectedForGroupMsg();
					} else {
						clearTransaction();
						// The transaction panel is cleared before the group selection fills it
						// with the chosen equipment.
						_view.clearTransactionPanelBeforeSelectionByGroup();
						selectEquipmentFromXpsByGroup(groupId);
					}
				}

				@Override
				public int getPrimaryKeySupport() {
					return 2;
				}
			});

		}
	}

	/**
	 * Returns true when no visit is loaded (the hook is skipped), when there is no request
	 * context, or when no script is found; only a BizViolation or BizFailure from the script gives
	 * false, and its message is shown as a warning.
	 */
	private boolean invokeAppointmentProcessGroovyHook(Serializable inApptGkey) {
		Boolean success = true;
		EntityId entityId = EntityIdFactory.valueOf("GateAppointment");
		List<Serializable> gKeys = new ArrayList<>();
		String errorMessage = null;
		Map args = new HashMap();
		if(_tvdtlsGkey != null) {
			// The appointment key is only added when a visit is loaded, together with the visit
			// key in the argument map.
			gKeys.add(inApptGkey);
			args.put("TruckVisitDetailsGkey", _tvdtlsGkey);
			try {
				UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
				if (requestContext != null) {
					UserContext userContext = requestContext.getUserContext();
					//Call the Groovy hook
					String groovyClass = "ProcessAppointmentGroovyImpl";
					String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
					if (groovy != null) {
						CustomGroovyInvoker.invokeCustomGroovy(
								groovy
								, new Class[]{EntityId.class,List.class,Map.class}
								, new Object[]{entityId,gKeys,args}
								, groovyClass, "execute", userContext);
					}
					else {
						LOGGER.info("Could not find groovy " + groovyClass);
					}
				}
				} catch (BizViolation bizViolation) {
				errorMessage = bizViolation.getMessage();
				success = false;
			} catch (BizFailure bizFailure) {
				errorMessage = bizFailure.getMessage();
				success  = false;
			}
		}

		if (!success && errorMessage != null) {
			OptionDialog.showMessage(errorMessage, "ProcessAppoinmentGroovy", ButtonTypes.OK, MessageType.WARNING_MESSAGE, null);
		}

		return success;
	}

	/**
	 * With a visit loaded the user must confirm; without one the screen is reset at once. In both
	 * cases the stage handler is notified after the reset.
	 */
	private void clearTruckVisit(final boolean inClearScanCache) {
		if(_tvdtlsGkey != null) {
			OptionDialog.showQuestion(
					RoadPropertyKeys.GATE__CONFIRM_CANCEL,
					RoadPropertyKeys.GATE__CONFIRM_CANCEL,
					ButtonTypes.YES_NO,

					new AbstractCarinaOptionCommand() {
						@Override
						protected void safeExecute(ButtonType inOption) {

							if (ButtonType.YES.equals(inOption)) {
								startNewTruck(inClearScanCache);
								dispatchNotification();
							}
						}
					}
			);
		} else {
			startNewTruck(inClearScanCache);
			dispatchNotification();
		}
	}

	private void dispatchNotification()
	{
		if(_handler != null)
		{
			_handler.handle();
		}
	}

	/**
	 * Keeps the notification back while print dialogs from finishTruck are open; the dialog close
	 * listener sends it when the last one closes.
	 */
	private void dispatchNotificationIfNoOpenDialogs() {
		if (_openPrintDialogs.isEmpty()) {
			dispatchNotification();
		}
	}


	/**
	 * The gate configuration lists sub types as key strings, each turned into an enum; sub types
	 * with no panel are skipped and already registered panels are not given a second populator, so
	 * repeated calls are harmless.
	 */
	private void addTransactionPopulators() {
		if (_view.getTransactionPanels() != null) {
			CachedGateConfiguration gateConfig = _view.getGateConfiguration();
			Iterator itr = gateConfig.getSubTypes().iterator();
			while(itr.hasNext()) {
				TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) itr.next());
				IMetafieldFormView formView = _view.getTransactionPanels().get(subType);
				addTransactionPopulator(formView, subType);
			}
		}
	}

	/**
	 * False when there is no gate configuration; otherwise the stage's configuration decides
	 * whether a transaction whose next stage is inTranNextStage may be worked here.
	 */
	private boolean isTransactionAllowedAtThisStage(final String inStageId, String inTranNextStage) {
		boolean allowed = false;
		CachedGateConfiguration gateConfig = _view.getGateConfiguration();
		if (gateConfig != null) {
			CachedGateStage stage = gateConfig.getStage(inStageId);
			allowed = stage.allowsStage(inTranNextStage);
		}
		return allowed;
	}

	/**
	 * Only a COMPLETE transaction can qualify, and then only if the stage allows editing of
	 * completed transactions.
	 */
	private boolean isCompletedTranEditAllowedAtThisStage(String inStageId, TranStatusEnum inTranStatusEnum){
		boolean allowed = false;

		if (TranStatusEnum.COMPLETE.equals(inTranStatusEnum)) {
			CachedGateConfiguration gateConfig = _view.getGateConfiguration();
			if (gateConfig != null) {
				CachedGateStage stage = gateConfig.getStage(inStageId);
				allowed = stage.isTransactionEditAllowed();
			}
		}
		return allowed;
	}

	private void addTransactionPopulator(IMetafieldFormView inFormView, TranSubTypeEnum inSubType) {
		if (inFormView != null && _transactionPopulators.get(inFormView) == null) {

			GateFormViewTransactionPopulator transactionPopulator = new GateFormViewTransactionPopulator(this, inFormView.getForm());

			transactionPopulator.addEventsToTranForms(inSubType, _view.isOutStage());

			_transactionPopulators.put(inFormView, transactionPopulator);
		}
	}

	public void showTransactionPane() {
		_view.setCurrentTransactionPanelPerChooser();

		// No panel for the chosen type means the truck can be finished: finish is enabled, save
		// disabled and the default button follows.
		final boolean canCompleteTruck = _view.getCurrentTransactionPanel() == null;
		if (!canCompleteTruck) {
			_view.populateTruckingCompany();
		}

		_view.getFinishTruckButton().setEnabled(canCompleteTruck);
		enableSaveTransactionButton(!canCompleteTruck);
		_view.setDefaultButton(canCompleteTruck);
	}

	/**
	 * Also sets the tab order: from clear to save when saving is possible, otherwise back to the
	 * type dropdown.
	 */
	private void enableSaveTransactionButton(boolean inEnable) {
		_view.getSaveTransactionButton().setEnabled(inEnable);
		if (inEnable){
			_view.getClearTransactionButton().setNextFocusableComponent(_view.getSaveTransactionButton());
		} else {
			_view.getClearTransactionButton().setNextFocusableComponent(_view.getTransactionTypeDropdown());
		}

	}

	private void searchForTTOrTV() {

		// A validation failure is only logged and the search still runs with whatever values the
		// fields hold.
		try {
			_view.getSearchPanel().getForm().validate();
		} catch (BizViolation bizViolation) {
			LOGGER.error(CarinaUtils.getStackTrace(bizViolation));
		}

		String tvLicValue = (String) _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue();
		Long tranNbrValue = (Long) _view.getSearchPanel().getForm().getFormWidget(RoadField.TRAN_NBR).getValue();
		String drvLicNbr = (String) _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getValue();
		Long gosTvKey = (Long) _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_GOS_TV_KEY).getValue();
		String drvCardId =  (String) _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();

		readTruckVisit(tvLicValue, tranNbrValue, drvLicNbr, null, gosTvKey, null, drvCardId);
	}

	/**
	 * The public loaders all end in the eight-argument readTruckVisit; they differ only in which
	 * key they pass.
	 */
	public void loadTruckVisitByTransactionGkey(Long inTranGkey) {
		readTruckVisit(null, null, null, inTranGkey, null, null, null);
	}

	public void loadTruckVisitByTransactionNbr(Long inTranNbr){
		loadTruckVisit(null, inTranNbr, null, null, null);
	}

	@Override
	public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId) {
		loadTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, inTruckId, inDriverCardId, null);
	}

	public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId, String inbatNbr) {
		readTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, null, null, inTruckId, inDriverCardId, inbatNbr);
	}

    /**
     * Polling is stopped and the dropdown reset first, so neither a scan nor the type listener
     * changes the panel while the trouble transaction loads.
     */
    public void loadTroubleTransaction(Long inTranGkey) {
	    //make sure that the polling for truck and weight scale is off before we load the truck visit details
	    switchPollingTimerForTruck(false);
	    switchPollingTimerForTruckScaleWeight(false);
		_view.getTransactionTypeDropdown().setSelectedIndex(0);
        readTruckVisit(null, null, null, inTranGkey, null, null, null);
    }

	private void readTruckVisit(final String inTvLicValue, final Long inTranNbrValue, final String inDrvLicNbr, final Long inTranGkey, final Long inGosTvKey, String inTruckId, String inDriverCardId) {
		readTruckVisit(inTvLicValue, inTranNbrValue, inDrvLicNbr, inTranGkey, inGosTvKey, inTruckId, inDriverCardId, null);
	}
    /**
     * Gate key of the loaded visit; trouble-stage transaction saves send it instead of the gate
     * id.
     */
    private Long _gateGkey;
    /**
     * Translated suspend label, looked up once and reused.
     */
    private String _lblSuspendStage;
    /**
     * Set when a lane scan was invalid; createSkeletalTVAndTranFromScan and the reload in
     * initializePanelFromTruckVisit use it to try the scan again.
     */
    private boolean _isErrorInScan = false;
    /**
     * Chooses the button set of the finish-visit error dialog; startNewTruck resets it.
     */
    private boolean _overrideTvErrors = false;



    private void readTruckVisit(String inTvLicValue,
                                Long inTranNbrValue,
                                String inDrvLicNbr,
                                Long inTranGkey,
                                Long inGosTvKey, String inTruckId, String inDriverCardId, String inBatNbr) {


        // A call with every key null or empty does nothing. For example an empty licence and all
        // other keys null sends no request.
        if (!StringUtils.isEmpty(inDrvLicNbr) || !StringUtils.isEmpty(inTvLicValue) || inTranNbrValue != null || inTranGkey != null || inGosTvKey != null
                || !StringUtils.isEmpty(inTruckId) || !StringUtils.isEmpty(inDriverCardId) || !StringUtils.isEmpty(inBatNbr)) {

            BizRequest req = new BizRequest(getUserContext());

            FieldChanges fcs = new FieldChanges();
            // Every key is sent, null or not, together with the stage and gate, and the tvdtls
            // fields of the truck form as reqFields so the response carries those values.
            fcs.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTvLicValue);
            fcs.setFieldChange(RoadField.TRAN_NBR, inTranNbrValue);
            fcs.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);
            fcs.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDrvLicNbr);
            fcs.setFieldChange(RoadField.TVDTLS_GOS_TV_KEY, inGosTvKey);
            fcs.setFieldChange(RoadField.TVDTLS_TRUCK_ID, inTruckId);
            fcs.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCardId);
            fcs.setFieldChange(RoadField.TVDTLS_BAT_NBR, inBatNbr);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
            req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
            MetafieldId[] reqFields = getFormFields();
            fcs.setFieldChange(MetafieldIdFactory.valueOf("reqFields"), reqFields);
            CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
            req.addCrudOperation(crud);

            BizResponse response = RoadDelegate.executeBizRequest(req, "rodLoadTruckVisit");

            ValueObject vaoTv = response.getValueObject("TruckVisitDetails");

            if (vaoTv != null) {
                // A lookup by transaction number or key first clears the transaction panel, so the
                // loaded transaction does not mix with fields left from an earlier one.
                if (inTranNbrValue != null|| inTranGkey != null) {
                    clearTransaction();
                }

                loadTruckVisitAndTransaction(inTranGkey, vaoTv, inTranNbrValue);

                // In trouble, a load by visit shows every trouble message found, while a load by
                // transaction with multi-stage trouble shows only the messages of the stage being
                // resolved.
                if (CachedGateStage.isTrouble(_stageId)) {
                    //Trouble against truck visit should show found trouble messages if any. These could have been created before.
                    if (inTranGkey == null) {
                        ViewHelper.displayMessagesIfNeeded(response, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_TROUBLE_MESSAGES);
                    }
                    //Trouble against truck transaction shows only the messages of its stage.
                    else if (isMultiStageTroubleEnabled()) {
                        BizResponse stageMsgResponse = readStageTroubleMessages(inTranGkey, _effectiveStageId);
                        ViewHelper.displayMessagesIfNeeded(stageMsgResponse, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_TROUBLE_MESSAGES);
                    }
                }
                //Enable the Confirm Arrival Button only when the valid TruckVisitDetails found.
                _view.getConfirmArrivalButton().setEnabled(true);
            } else {
                // No visit came back: server errors are shown, otherwise a no-visit message; the
                // screen then restarts if transactions start at this stage, or focus returns to
                // the licence search field.
                if (response.hasError()) {
                    MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()), null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
                } else {
                    MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__MESSAGE_NO_TV_EXIST, null, null), null, RoadPropertyKeys.GATE__MESSAGE_NO_TV_EXIST);
                }
                if (_view.transactionsStartAtStage(_stageId)) {
                    startNewTruck();
                } else {
                    _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getComponent().requestFocus();
                }
            }
        }
    }

    /**
     * In a trouble stage the view is rebuilt for the stage actually being resolved before the
     * visit values are applied; at other stages the visit is applied directly.
     */
    private void loadTruckVisitAndTransaction(Long inTranGkeyValue, ValueObject inVao, Long inTranNbrValue) {
        if (CachedGateStage.isTrouble(_stageId)) {
            // With multi-stage trouble and a transaction key or number, the first stage still in
            // trouble becomes the effective stage and is shown on the save button, e.g. with stage
            // yard the text is the property key followed by " (yard)".
            if (isMultiStageTroubleEnabled() && (inTranGkeyValue != null || inTranNbrValue != null)) {
                String firstStageInTrouble = _view.readTransactionStages(inTranGkeyValue, inTranNbrValue);
                if (firstStageInTrouble != null) {
                    _effectiveStageId = firstStageInTrouble;
                    String saveButtonText = RoadPropertyKeys.SAVE_TRANSACTION.getKey() + " (" + _effectiveStageId + ")";
                    _view.getSaveTransactionButton().setText(saveButtonText);
                }
            } else {
                // Otherwise the visit's next stage is used.
                _effectiveStageId = inVao.getFieldString(RoadField.TVDTLS_NEXT_STAGE_ID);
            }
            // Old transaction panels, populators and the truck pane are disposed before the sub
            // forms are created for the new effective stage.
            if (_transactionPopulators != null) {

                _view.disposeTransactionDetailsPane();
                disposeTransactionPopulators();
                disposeTruckPopulator();
                _view.removeTruckDetailsPane();
                _view.getTransactionPanels().clear();
            }
            String gateId = inVao.getFieldString(RoadCompoundField.TVDTLS_GATE_ID);
            _view.resetGateId(gateId);
            _view.createSubFormViews(_effectiveStageId);
            _view.createTruckDetailsPane();
            _view.showTruckDetailsPane();
            _view.populateTransactionTypes(_effectiveStageId);
            addListenersToTruckAndMidPanel();

            // Rebuilt panels may show fields the first load did not request, so their values are
            // fetched and appended to the visit values.
            MetafieldIdList fields = new MetafieldIdList(getFormFields());
            ValueObject addFields = ViewHelper.getEntityFieldValues("TruckVisitDetails", inVao.getFieldLong(ArgoField.CVD_GKEY), fields, false);
            inVao.appendValueObject(addFields);
        }
        _gateGkey = inVao.getFieldLong(RoadField.TVDTLS_GATE);
        // The loading flag is true while the panel fills for a given transaction key or number,
        // and is cleared after the LOV refresh; isTranPanelLoading exposes it.
        setIsTranPanelIsLoading(inTranGkeyValue != null ? inTranGkeyValue : inTranNbrValue);
        initializePanelFromTruckVisit(inVao);
        _view.refreshLovs();
        clearIsTranPanelIsLoading();

    }


    public void initializePanelFromTruckVisit(ValueObject inVao) {
        // The view returns the transaction key it selected; _tranGkey ends up equal to it,
        // including null.
        Long tranGkey = _view.initializePanelFromTVAndTT(inVao);
        if (_tranGkey == null || !_tranGkey.equals(tranGkey)) {
            _tranGkey = tranGkey;
        }

        // Populators are added for any transaction panels the view created, which a trouble
        // rebuild needs.
        addTransactionPopulators();

        _tvdtlsGkey = (Long) inVao.getEntityPrimaryKey();
        TranStatusEnum status = null;
        if (tranGkey != null) {
            MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_STATUS});
            ValueObject vao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, list, false);
            status = (TranStatusEnum) vao.getFieldValue(RoadField.TRAN_STATUS);

        }

        // Truck details stay editable for an INCOMPLETE transaction, or always when the
        // configuration allows updating visits with saved transactions.
        if (TranStatusEnum.INCOMPLETE.equals(status) || isTruckVisitUpdateAllowed()) {
            // Allow entry of truck details
            _view.enableTruckDetailsEntry(true);
        }

        ULCComponent tableComponent = _view.getTransactionsTable().getComponent();
        tableComponent.requestFocus();

        if (_lblSuspendStage == null) {
            _lblSuspendStage = getRequestContext().getMessageTranslator().getMessage(RoadPropertyKeys.SUSPEND_STAGE);
        }
        // While a visit is loaded the cancel button acts as suspend; startNewTruck sets the cancel
        // label back.
        _view.getCancelTruckButton().setText(_lblSuspendStage);

        _view.showTruckButtonsForStage(_effectiveStageId);

        startPollingTimerForTransactionScaleWeightIfConfigured();

        if (_view.isPollForNextTruckAllowed()) {
            // A visit loaded after a failed scan and without a transaction triggers one more lane
            // poll.
            if (_isErrorInScan && _tranGkey == null) {
                pollForScannedAttributes();
            }
        }

        _view.getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
        _view.getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());

    }

    /**
     * The timer is stopped first so that a repeated call does not leave a running timer; it is
     * created once and only restarted when configured.
     */
    private void startPollingTimerForTransactionScaleWeightIfConfigured() {
        switchPollingTimerForTransactionScaleWeight(false); //stop timer before start it

        if (_view.isPollForTransactionScaleWeightConfigured()) {

            if (_scaleWeightTransactionTimer == null) {
                preparePollingTimerForTransactionScaleWeight();
            }

            switchPollingTimerForTransactionScaleWeight(true); //start it
        }

    }


    /**
     * Keeps the truck form widgets whose field id starts with "tvdtls" and always adds the gate
     * id, so the result is never empty; a widget for a transaction field is left out.
     */
    private MetafieldId[] getFormFields() {
        IFormWidget[] tvWidgets = _view.getTruckPanel().getForm().getFormWidgets();
        List<MetafieldId> metafields = new ArrayList<MetafieldId>();
        for (int i = 0; i < tvWidgets.length; i++) {
            if (tvWidgets[i].getMetafieldId().getFieldId().startsWith("tvdtls")) {
                metafields.add(tvWidgets[i].getMetafieldId());
            }
        }
        metafields.add(RoadCompoundField.TVDTLS_GATE_ID);
        MetafieldId[] formMf = new MetafieldId[metafields.size()];
        formMf = metafields.toArray(formMf);
        return formMf;
    }

    /**
     * Saves truck details first, when the panel exists, and validates the visit; either failure
     * stops before the submit request.
     */
    private void finishTruck() {
        LOGGER.info("finishTruck: ");
        boolean canFinishTruck = true;
        if (_view.getHasTruckDetailsPanel()) {
            canFinishTruck = saveTruckDetails(true);
        }
        if (canFinishTruck) {
            canFinishTruck = validateTruckVisit();
        }

        if (!canFinishTruck) {
            return;
        }

        BizRequest req = new BizRequest(getUserContext());

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(ArgoField.CVD_GKEY, _tvdtlsGkey);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
        req.addCrudOperation(crud);

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
        ULCDialog parent = null;

        // Print entries with a printer and no popup print at once, on the server or client
        // depending on the ticket printing mode; the others open dialogs, each parented on the one
        // before, and are tracked so a new truck waits until all are closed.
        ValueObject vao = response.getValueObject("printRequestEntry");
        if (vao != null) {
            ArrayList beans = (ArrayList) vao.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
            RoadPrintCommand command = null;
            if (beans != null) {
                for (int i = 0; i < beans.size(); i++) {
                    PrintRequestEntry bean = (PrintRequestEntry) beans.get(i);
                    if (bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
                        command = new RoadPrintCommand(bean);
                        if ("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(getUserContext()))) {
                            command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), getUserContext());

                        } else {

                            command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
                        }
                        if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(getUserContext())) {
                            command.printToGos(bean, bean.getPrinterGkey(), getUserContext());
                        }

                    } else {
                        command = new RoadPrintCommand(bean, parent);
                        command.show();
                        ULCDialog printDialog = command.getComponent();
                        printDialog.addWindowListener(new AbstractCarinaWindowListener() {

                            @Override
                            protected void safeWindowClosing(WindowEvent inEvent) {
                                // Do nothing.

                            }

                            @Override
                            protected void safeWindowClosed(WindowEvent inEvent) {
                                // Closing the last tracked print dialog starts the new truck and
                                // sends the notification that finishTruck held back.
                                ULCDialog dialog = (ULCDialog) inEvent.getSource();
                                _openPrintDialogs.remove(dialog);
                                GateFormViewController.this.startNewTruckIfNoOpenDialogs();
                                GateFormViewController.this.dispatchNotificationIfNoOpenDialogs();
                            }
                        });
                        _openPrintDialogs.add(command.getComponent());
                        parent = printDialog;
                    }
                }

            }
        }

        Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
        // Four known severe messages are only displayed; any other severe error opens a dialog
        // whose proceed and override buttons force the visit forward, override also ignoring
        // overridable errors.
        if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
            MessageCollector msgcltr = ArgoUtils.createMessageCollector(msgItr);
            if (!msgcltr.containsMessage(RoadPropertyKeys.GATE__TRANS_NONE_TO_GO_FORWARD) && !msgcltr.containsMessage(RoadPropertyKeys.GATE__TRUCK_VISIT_HAS_INCOMPLETE_TRANSACTIONS)
                    && !msgcltr.containsMessage(RoadPropertyKeys.GATE__EXCHANGE_LANE_UNAVAILABLE)
                    && !msgcltr.containsMessage(RoadPropertyKeys.GATE__ERROR_PROCESS_ALL_TRANSACTIONS)) {
                MessageCollector msCollector = ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator());

                // Once visit errors have been overridden the dialog no longer offers override.
                ButtonTypes tvErrorBtn = _overrideTvErrors ? GateButtonTypes.tvBtn : GateButtonTypes.tvWithOverrideBtn;
                MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT,
                        RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, tvErrorBtn, new AbstractCarinaMessageCommand() {
                            @Override
                            protected void safeExecute(ButtonType inOption) {
                                boolean overrideErrors = GateButtonTypes.overrideBtn.equals(inOption);
                                boolean proceedNextStage = GateButtonTypes.proceedBtn.equals(inOption) || GateButtonTypes.overrideBtn.equals(inOption);
                                if (proceedNextStage) {
                                    forceTruckVisit(overrideErrors);
                                }


                            }

                            protected boolean safeCloseOnExecute(ButtonType inOption) {
                                return true;
                            }
                        });
            } else {
                displayMessages(response.getMessages(MessageLevel.SEVERE).iterator(), RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);

            }
        } else {
            if (response.getMessageCount(MessageLevel.WARNING) > 0) {
                // Warnings are shown over the last print dialog when there is one.
                showWarnings(parent, response);
            }
            startNewTruckIfNoOpenDialogs();
            dispatchNotificationIfNoOpenDialogs();
        }
    }

    /**
     * In trouble the view's gate id and the effective stage are validated instead of this screen's
     * own; the result is returned at once, and the dialog buttons act later to save a trouble
     * visit, force the visit, or return focus.
     */
    private boolean validateTruckVisit() {

        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        String stageId = _stageId;
        String gateId = _gateId;
        if (CachedGateStage.isTrouble(_stageId)) {
            gateId = _view.getGateId();
            stageId = _effectiveStageId;
        }
        boolean valid = roadBizFacade.validateTruckVisit(getUserContext(), mc, _tvdtlsGkey, gateId, stageId, GateClientTypeEnum.CLERK);

        if (mc.hasError()) {
            // The override button is offered only to users allowed to override; the trouble stage
            // uses its fix or cancel set instead.
            ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
            if (CachedGateStage.isTrouble(_stageId)) { //Trouble stage uses its own button set.
                errorButtons = GateButtonTypes.tvFixCancel;
            }
            MessageDialog.showMessageDialog(mc, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, errorButtons,
                    new AbstractCarinaMessageCommand() {

                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            if (GateButtonTypes.trbBtn.equals(inOption)) {
                                saveTroubleTruckVisit(mc);
                            } else if (GateButtonTypes.overrideBtn.equals(inOption)) {
                                forceTruckVisit(true);
                            } else {
                                focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
                            }
                        }

                        @Override
                        protected boolean safeCloseOnExecute(ButtonType inOption) {
                            return true;
                        }

                    });
        }

        return valid;
    }

    private void startNewTruckIfNoOpenDialogs() {
        if (_openPrintDialogs.isEmpty()) {
            startNewTruck();
        }
    }

    /**
     * A reply with no messages gets an arrival-confirmed info message so the user always sees a
     * dialog; a new truck starts only when there are no errors.
     */
    private void confirmArrival(boolean inOverrideErrors) {
        MessageCollector mc = invokeConfirmArrival(inOverrideErrors);
        if (mc.getMessageCount() == 0) {
            mc.appendMessage(MessageLevel.INFO, RoadPropertyKeys.GATE__TRUCK_ARRIVAL_CONFIRMED, null, new String[0]);
        }
        //show the message dialog now
        if (isOverrideAllowed() && mc.hasError()) {
            ButtonTypes overrideButton = GateButtonTypes.tvFixAndOverrideBtn;
            // With override rights and errors, the override button repeats the request ignoring
            // overridable errors, and only its success starts a new truck.
            MessageDialog.showMessageDialog(mc, RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL, RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL, overrideButton, new AbstractCarinaMessageCommand() {

                @Override
                protected void safeExecute(ButtonType inOption) {
                    if (GateButtonTypes.overrideBtn.equals(inOption)) {
                        MessageCollector messageCollector = invokeConfirmArrival(true);
                        if (messageCollector.hasError()) {
                            MessageDialog.showMessageDialog(messageCollector, null, RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL);
                        } else {
                            startNewTruck();
                        }
                    }
                }

                @Override
                protected boolean safeCloseOnExecute(ButtonType inOption) {
                    return true;
                }

            });
        }

        else {
            ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
            MessageDialog.showMessageDialog(mc, null, RoadPropertyKeys.GATE__INFO);
        }

        if (!mc.hasError()) {
            startNewTruck();
        }
    }

    /**
     * Default intervals in milliseconds; the view's settings, given in seconds, replace them when
     * set and non-zero.
     */
    private int _truckPollingInterval = 15000;
    private int _scalePollingInterval = 5000;

    /**
     * Sends the mid panel changes with the visit key, and returns every message of the response,
     * whatever its level.
     */
    private MessageCollector invokeConfirmArrival(boolean inOverrideErrors) {
        BizRequest req = new BizRequest(getUserContext());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(ArgoField.CVD_GKEY, _tvdtlsGkey);
        if (_view.getMidPanel() != null) {
            fcs.addFieldChanges(_view.getMidPanel().getForm().getFieldChanges());
        }

        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
        req.setParameter(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId(), inOverrideErrors);
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
        req.addCrudOperation(crud);
        BizResponse response = RoadDelegate.executeBizRequest(req,"rodConfirmArrival");
        return ArgoUtils.createMessageCollector(response.getMessages().iterator());
    }

    /**
     * The hook script gets stage, lane, visit key, transaction key and truck panel changes, and
     * may return a map of field ids to values.
     */
    private void executeCustomAction() {
        Boolean success = true;
        String errorMessage = null;
        String stageId = _stageId;
        Long gateLaneGkey = getLaneKey();
        try {
            UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
            if (requestContext != null) {
                UserContext userContext = requestContext.getUserContext();
                String groovyClass = "GateCustomActionGroovyImpl";
                String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                FieldChanges changes = new FieldChanges();
                if (_view.getTruckPanel() != null) {
                    changes = _view.getTruckPanel().getForm().getFieldChanges();
                }

                if (groovy != null) {
                    Object groovyResult = CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{String.class, Long.class, Long.class, Long.class, FieldChanges.class},
                            new Object[]{stageId, gateLaneGkey, _tvdtlsGkey, _tranGkey, changes}, groovyClass, "execute", userContext);

                    if (groovyResult != null && groovyResult instanceof Map) {
                        try {
                            Map<MetafieldId, Object> metafieldMap = (Map) groovyResult;
                            // A RELOAD_TRUCK_VISIT flag of true starts a new truck and loads the
                            // visit by the identifiers in the map; the other entries are then
                            // written to the truck panel.
                            if (metafieldMap.get(RoadBizMetafield.RELOAD_TRUCK_VISIT) != null) {
                                Boolean reloadTruckVisit = (Boolean) metafieldMap.get(RoadBizMetafield.RELOAD_TRUCK_VISIT);
                                if (reloadTruckVisit) {
                                    String truckLicenseNbr = (String) metafieldMap.get(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
                                    String truckId = (String) metafieldMap.get(RoadField.TVDTLS_TRUCK_ID);
                                    String driverLicNbr = (String) metafieldMap.get(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
                                    String driverCardId = (String) metafieldMap.get(RoadField.TVDTLS_DRIVER_CARD_ID);
                                    Long tranNbr = (Long) metafieldMap.get(RoadField.TRAN_NBR);
                                    startNewTruck();
                                    loadTruckVisit(truckLicenseNbr, tranNbr, driverLicNbr, truckId, driverCardId);

                                }
                            }

                            // Each entry with a non-null key and value whose field is on the truck
                            // panel is written to that widget; other entries are ignored.
                            for (Map.Entry<MetafieldId, Object> entry : metafieldMap.entrySet()) {
                                MetafieldId fieldId = entry.getKey();
                                Object value = entry.getValue();
                                //Ignore null values
                                if (fieldId == null || value == null) {
                                    continue;
                                }

                                IFormWidget widget = _view.getTruckPanel().getForm().getFormWidget(fieldId);
                                if (widget != null) {
                                    widget.setValue(value);
                                }
                            }
                        } catch (ClassCastException e) {
                            //not Map<MetafieldId, Object>
                            errorMessage = "GateCustomActionGroovyImpl should return Map<MetafieldId,Object>";
                            success = false;
                        }
                    }
                } else {
                    LOGGER.info("Could not find groovy " + groovyClass);
                }
            }
        } catch (BizViolation bizViolation) {
            errorMessage = bizViolation.getMessage();
            success = false;
        } catch (BizFailure bizFailure) {
            errorMessage = bizFailure.getMessage();
            success = false;
        }

        if (!success && errorMessage != null) {
            OptionDialog.showMessage(errorMessage, "GateCustomActionGroovyImpl", ButtonTypes.OK, MessageType.WARNING_MESSAGE, null);
        }
    }

    /**
     * Clears the truck from the lane of the current console and dispatches a notification.
     */
    private void clearTruckFromConsoleLane() {
        // Only a console user on a screen that polls for trucks clears the lane; the notification
        // is sent even when clearing failed.
        if (_view != null && _view.isPollForNextTruckAllowed()) {
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
        Serializable conGkey = userContext.getConsoleGkey();
        if (conGkey != null) {
            BizResponse rsp = RoadDelegate.clearTruckFromConsoleLane(userContext);
            if (rsp.getMessageCount(MessageLevel.SEVERE) > 0) {
                LOGGER.error("Unable to clear lane scan set key");
                Iterator msgIterator = rsp.getMessages(MessageLevel.SEVERE).iterator();
                MessageCollector msgCollector = ArgoUtils.createMessageCollector(msgIterator);
                MessageDialog.showMessageDialog(msgCollector, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
            }
            dispatchNotification();
        }
        }

    }

    private void preparePollingTimerForTransactionScaleWeight(){
        // The configured interval is in seconds: 3 becomes 3000 ms; null or 0 keeps the current
        // value, 5000 ms by default.
        if(_view.getScalePollingInterval()!=null && _view.getScalePollingInterval().longValue()!= 0L) {
            _scalePollingInterval = _view.getScalePollingInterval().intValue() * 1000;
        }

        _scaleWeightTransactionTimer = new ULCPollingTimer(_scalePollingInterval, new AbstractCarinaPollingTimerActionListener() {
            public void safePollingTimerActionPerformed(ActionEvent inEvent) {
                Serializable scaleWeight = readScaleWeight();
                // The transaction timer stops after the first weight it reads and fires the change
                // event so the panel reacts.
                if(scaleWeight != null) {
                    setValueForWidget(getGateFormView().getCurrentTransactionPanel(), RoadField.TRAN_SCALE_WEIGHT, scaleWeight, true);
                    switchPollingTimerForTransactionScaleWeight(false);
                }
            }
        });
        _scaleWeightTransactionTimer.setRepeats(true);
    }

    private void preparePollingTimerForTruckScaleWeight(){
        if(_view.getScalePollingInterval()!=null && _view.getScalePollingInterval().longValue()!= 0L) {
            _scalePollingInterval = _view.getScalePollingInterval().intValue() * 1000;
        }

        _scaleWeightTruckTimer = new ULCPollingTimer(_scalePollingInterval, new AbstractCarinaPollingTimerActionListener() {
            public void safePollingTimerActionPerformed(ActionEvent inEvent) {
                // Each tick reads the scale only while the truck scale weight field is empty, and
                // the timer keeps running after filling it.
                if(_view != null && _view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_SCALE_WEIGHT).getValue() == null){
                Serializable scaleWeight = readScaleWeight();
                if(scaleWeight != null) {
                    setValueForWidget(_view.getTruckPanel(), RoadField.TVDTLS_SCALE_WEIGHT, scaleWeight, true);
                }
                }
            }
        });
        _scaleWeightTruckTimer.setRepeats(true);
    }

    private void preparePollingTimerForTruck() {
        // Same seconds-to-milliseconds rule as the scale timers, with 15000 ms as the default.
        if(_view.getTruckPollingInterval()!=null && _view.getTruckPollingInterval().longValue()!= 0L) {
            _truckPollingInterval = _view.getTruckPollingInterval().intValue() * 1000;
        }

        _truckTimer = new ULCPollingTimer(_truckPollingInterval, new AbstractCarinaPollingTimerActionListener() {
            @Override
            public void safePollingTimerActionPerformed(ActionEvent ae) {
                pollForScannedAttributes();
            }
        });
        _truckTimer.setRepeats(true);

        // Ticks every second to refresh the countdown indicator while truck polling runs.
        _timer = new ULCPollingTimer( 1000, new AbstractCarinaPollingTimerActionListener() {
            @Override
            public void safePollingTimerActionPerformed(ActionEvent ae) {
                showTimerLiveIndicator();
            }
        });
        _timer.setRepeats(true);
    }

    public void switchPollingTimerForTruck(boolean inStart) {
        if (_truckTimer != null) {
            if(inStart) {
                _truckTimer.restart();
            }else{
                _truckTimer.stop();
            }
        }
        // The indicator timer is switched together with the truck timer.
        switchPollingTimerIndicator(inStart);
    }

    private void switchPollingTimerIndicator(boolean inStart) {
        if (_timer != null) {
            if(inStart) {
                _view.resetTimeLiveIndicator();
                _timer.restart();
                ArgoUserContext context = (ArgoUserContext) getUlcRequestContext().getUserContext();
                // The stop button is enabled only when a console is selected.
                if(context.getConsoleGkey() != null && _view.getStopPollingTimerButton() != null){
                    _view.getStopPollingTimerButton().setEnabled(true);
                }
            }else{
                _timer.stop();
                if (_view.getStopPollingTimerButton() != null) {
                    _view.getStopPollingTimerButton().setEnabled(false);
                }
            }
        }
    }

    public void switchPollingTimerForTransactionScaleWeight(boolean inStart){
        if(_scaleWeightTransactionTimer != null){
            if(inStart){
                _scaleWeightTransactionTimer.restart();
            }else{
                _scaleWeightTransactionTimer.stop();
            }
        }
    }

    public void switchPollingTimerForTruckScaleWeight(boolean inStart){
        if(_scaleWeightTruckTimer != null){
            if(inStart){
                _scaleWeightTruckTimer.restart();
            }else{
                _scaleWeightTruckTimer.stop();
            }
        }
    }

    @Override
    public void populateScansFromLane(Long inLaneGkey) {
        if (_view == null || inLaneGkey == null) {
            return;
        }
        switchPollingTimerForTruck(false);

        String truckId = null;
        // Treated as valid when no visit came back, so the empty case falls through to the restart
        // of polling.
        Boolean isValidScan = true;
        if (_view.getTruckPanel() != null && _view.getTruckPanel().getForm() != null &&
                _view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
            truckId = (String) _view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue();
        }

        BizResponse rsp = createVisitAndTransactionsFromScans(inLaneGkey, _stageId, truckId);
        ValueObject tvdtlsVao = rsp.getValueObject("TruckVisitDetails");
        if (tvdtlsVao != null) {
            isValidScan = (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN);
        }

        if (!isValidScan) {
            _isErrorInScan = true;
             String message =  ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_FETCHING_SCAN_VALUES);
             showMessage(message);
             focusOnFirstFieldInPanel(_view.getTruckPanel());
        } else if (rsp.getMessageCount(MessageLevel.SEVERE) > 0) {
            LOGGER.error("Unable to get scanned values");
            Iterator msgItr = rsp.getMessages(MessageLevel.SEVERE).iterator();
            MessageCollector msgCollector = ArgoUtils.createMessageCollector(msgItr);
            MessageDialog.showMessageDialog(msgCollector, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);

        } else if (tvdtlsVao != null) {
            _isErrorInScan = false;
            showMessage(null);
            // Fills the truck panel from the scan, then focuses the mid panel, or the truck panel
            // when there is no mid panel.
            populateTruckVisitDetailsFromCache(tvdtlsVao);

            if (rsp.containsMessageLevel(MessageLevel.WARNING)) {
                showWarnings(null, rsp);
            }
            if (_view.getMidPanel() != null) {
                focusOnFirstFieldInPanel(_view.getMidPanel());
            } else {
                focusOnFirstFieldInPanel(_view.getTruckPanel());
            }
            _view.getComponent().requestFocus();
        } else {
            switchPollingTimerForTruck(true);
        }
    }

    /**
     * Retrieve Scanned value(s) from cache and populate truck panel
     */
    private void pollForScannedAttributes() {
        // Each poll looks up the console's lane again, and a null lane makes populateScansFromLane
        // return without touching the timer.
        Long laneGkey = getLaneKey();
        populateScansFromLane(laneGkey);
    }


    private BizResponse createVisitAndTransactionsFromScans(Long inLaneGkey, String inStageId, String inTruckId) {
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
        if (inTruckId != null) {
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
        }
        return RoadDelegate.executeBizRequest(req, "rodCreateVisitAndTransactionsFromScans");
    }

    private void showTimerLiveIndicator() {
        // The indicator shows the interval in seconds: 15000 ms gives 15.
        int time = _truckPollingInterval / 1000;
        _view.setTimeLiveIndicator(time);
    }

    /**
     * Null when the user has no console or the server returns no lane for it.
     */
    private Long getLaneForConsole() {
        Serializable consoleGkey = ((ArgoUserContext) getUserContext()).getConsoleGkey();
        Long laneGkey = null;
        if (consoleGkey == null) {
            return laneGkey;
        }
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), consoleGkey);
        BizResponse res = RoadDelegate.executeBizRequest(req, "rodGetLaneByConsoleGkey");
        ValueObject laneDetail = res.getValueObject("GateLane");
        if (laneDetail != null) {
            laneGkey = (Long) laneDetail.getFieldValue(ArgoField.LANE_GKEY);
        }
        return laneGkey;
    }

    @Nullable
    private Long getDriverKeyFromTruckCompanyDriver(Serializable inDriverCardId) {
        String driverCardId = (String) inDriverCardId;
        Long driverKey = null;
        if (driverCardId == null) {
            return driverKey;
        }
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.DRIVER_CARD_ID.getFieldId(), driverCardId);
        BizResponse res = RoadDelegate.executeBizRequest(req,"rodGetTruckCompanyDriverForDriverCard");
        QueryResult result = res.getQueryResult();
        // Exactly one match is required; no match or several give null, so an ambiguous card
        // leaves the full company LOV.
        if (result == null || result.getCurrentResultCount() != 1) {
            return driverKey;
        }
        ValueObject truckDriver = res.getValueObject("TruckDriver");
        if (truckDriver != null) {
            driverKey = truckDriver.getFieldLong(RoadField.DRIVER_GKEY);
        }
        return driverKey;
    }


    /**
     * Looks up the console's lane on each call, which means a server request per polling tick.
     */
    private Long getLaneKey(){
        return getLaneForConsole();
    }

    private Serializable readScaleWeight() {
        Serializable scaleWeight = null;
        ArgoUserContext userContext = (ArgoUserContext) getUserContext();
        if (getLaneKey() != null) {
            // Any severe message stops both scale timers before the error is shown, so a broken
            // scale does not raise a dialog on every tick.
            BizResponse rsp = RoadDelegate.getTruckScaleWeight(userContext);
            if (rsp.getMessageCount(MessageLevel.SEVERE) > 0) {
                LOGGER.error("Unable to get scale Weight");
                switchPollingTimerForTransactionScaleWeight(false);
                switchPollingTimerForTruckScaleWeight(false);
                Iterator msgItr = rsp.getMessages(MessageLevel.SEVERE).iterator();
                MessageCollector msgCollector = ArgoUtils.createMessageCollector(msgItr);
                MessageDialog.showMessageDialog(msgCollector, RoadPropertyKeys.GATE__ERROR_READING_SCALE_WEIGHT, RoadPropertyKeys.GATE__ERROR_READING_SCALE_WEIGHT);
            } else {
                ValueObject tvdtlsVao = rsp.getValueObject("TruckVisitDetails");
                if (tvdtlsVao != null) {
                    scaleWeight = (Serializable) tvdtlsVao.getFieldValue(RoadField.TVDTLS_SCALE_WEIGHT);
                }
            }
        }
        return scaleWeight;
    }
    /**
     * Messages saved by saveTroubleTruckVisit and passed on by executeTruckVisitTroubleTasks;
     * reset to null in startNewTruck.
     */
    private List _truckErrorMessages;

    /**
     * Copies the scanned truck fields into the truck panel without firing change events, takes the
     * visit key from the scan, then loads the transaction: one of unknown type UK fills the panel
     * as from a scan, any other is loaded by key.
     */
    private void populateTruckVisitDetailsFromCache(ValueObject inTvdtlsVao) {
        IMetafieldFormView trkPanel = getGateFormView().getTruckPanel();
        if (trkPanel != null) {
            IMetafieldForm form = trkPanel.getForm();
            if (form != null && inTvdtlsVao != null) {
                setValueForWidget(form, RoadField.TVDTLS_DRIVER_LICENSE_NBR, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_DRIVER_NAME, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_DRIVER_CARD_ID, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRUCK_ID, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRUCK_AEI_TAG_ID, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_BAT_NBR, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRK_COMPANY, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_ENTRY_LANE, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_EXIT_LANE, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_SCALE_WEIGHT, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRUCKING_CO_ID, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_TRK_COMPANY, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_FLEX_STRING01, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_FLEX_STRING02, inTvdtlsVao);
                setValueForWidget(form, RoadField.TVDTLS_FLEX_STRING03, inTvdtlsVao);
                _tvdtlsGkey = (Long) inTvdtlsVao.getFieldValue(ArgoField.CVD_GKEY);
                //refresh trucking company LOV.
                Serializable driverCardId = (Serializable)inTvdtlsVao.getFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID);
                Serializable truckingCo = (Serializable)inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
                // Only a scan without a trucking company narrows the company LOV to the driver's
                // companies.
                if(truckingCo == null) {
                    IMetafieldForm truckForm = _view.getTruckPanel().getForm();
                    if (driverCardId != null && truckForm != null) {
                        refreshTruckingCompanyLovForDriverCard(driverCardId, truckForm);
                    }
                }

                _view.fetchAppointmentTableData(_view.addTruckPanelFieldsToApptQueryFieldsMap());
            }
        }
        Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
        TranSubTypeEnum subType = (TranSubTypeEnum) inTvdtlsVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
        if (TranSubTypeEnum.UK.equals(subType)) {
            _tranGkey = getGateFormView().populateTransactionPanelfromScan(inTvdtlsVao);
        } else if (tranGkey != null) {
            loadTransactionToPanel(tranGkey);
        }
        populateTransactionsListTable();
        _view.getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
        _view.getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
    }

    /**
     * With no visit loaded the table gets a query returning no rows; otherwise it lists the
     * transactions of the loaded visit.
     */
    private void populateTransactionsListTable() {
        if (_tvdtlsGkey == null) {
            _view.getTransactionsTableModel().replaceBaseQuery(NullDataQuery.create());
        } else {
            DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                    .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, _tvdtlsGkey));
            _view.getTransactionsTableModel().replaceBaseQuery(dq);
        }
    }

    private static void setValueForWidget(IMetafieldForm inMetafieldForm, MetafieldId inMetafieldId, ValueObject inVao) {
        setValueForWidget(inMetafieldForm, inMetafieldId, (Serializable) inVao.getFieldValue(inMetafieldId), false);
    }

    private static void setValueForWidget(IMetafieldFormView inMetafieldFormView, MetafieldId inMetafieldId,
                                          Serializable inValue, boolean inForceChangeEvent) {
        if (inMetafieldFormView != null) {
            setValueForWidget(inMetafieldFormView.getForm(), inMetafieldId, inValue, inForceChangeEvent);
        }
    }

    /**
     * Null forms and missing widgets are ignored; the change event fires only when forced, which
     * the polling timers use so listeners see the new value.
     */
    private static void setValueForWidget(IMetafieldForm inMetafieldForm, MetafieldId inMetafieldId,
                                          Serializable inValue, boolean inForceChangeEvent) {
        if (inMetafieldForm != null) {
            IFormWidget widget = inMetafieldForm.getFormWidget(inMetafieldId);
            if (widget != null) {
                widget.setValue(inValue);
                if (inForceChangeEvent && widget != null) {
                    ((AbstractFormWidget) widget).fireEvent();
                }
            }
        }
    }

    /**
     * Writes only into an empty widget, so values already entered or scanned win over appointment
     * data.
     */
    private void setWidgetValueIfUnset(IFormWidget inFormWidget, Object inValue) {
        if (inFormWidget != null && (inFormWidget.getValue() == null)) {
            inFormWidget.setValue(inValue);
        }
    }

    private void startNewTruck() {
        startNewTruck(true);
    }

    /**
     * Clears all visit and transaction state and returns every panel, table, button and timer to
     * its starting state; false keeps the lane scan cache, as restart needs.
     */
    private void startNewTruck(boolean inClearScanCache) {
        LOGGER.info("startNewTruck: ");
        if (inClearScanCache) {
            clearTruckFromConsoleLane();
        }
        _tvdtlsGkey = null;
        _tranGkey = null;
        _tranNbr = null;
        enableFormWidgets();
        if (_view != null) {
            _view.clearTransactionFields();
            _view.getTransactionTypeDropdown().setSelectedIndex(0);
            // Finish starts enabled only at a stage configured for truck visits alone, where no
            // transaction is needed.
            _view.getFinishTruckButton().setEnabled(_view.isStageConfiguredOnlyForTruckVisit());
            _view.getConfirmArrivalButton().setEnabled(false);
            _view.getProceedToTroubleButton().setEnabled(false);
            String lblCancel = getRequestContext().getMessageTranslator().getMessage(FrameworkPropertyKeys.LABEL_ACTION_CANCEL);
            _view.getCancelTruckButton().setText(lblCancel);
            _view.clearTruckFields();
            _view.clearSearchFields();
            // A trouble stage begins from the search pane.
            if (CachedGateStage.isTrouble(_stageId)) {
                _view.showSearchPane();
            }
            _view.enableTruckDetailsEntry(true);
            // Where transactions do not start at this stage the type dropdown is disabled, so work
            // only continues on loaded visits.
            if (!_view.transactionsStartAtThisStage()) {
                _view.getTransactionTypeDropdown().setEnabled(false);
            }
            populateTransactionsListTable();
            QueryResultTableModel apptTableModel = _view.getAppointmentsTableModel();
            if (apptTableModel != null) {
                apptTableModel.replaceQueryResult(new QueryResultImpl(Collections.emptyList()));
            }
            QueryResultTableModel groupTableModel = _view.getGroupsTableModel();
            if (groupTableModel != null) {
                groupTableModel.replaceQueryResult(new QueryResultImpl(Collections.emptyList()));
            }
            if (_view.isPollForNextTruckAllowed()) {
                _isErrorInScan = false;
                // The truck timers are replaced with new ones and started, which also applies a
                // changed polling interval.
                clearTruckTimer();
                clearTimerIndicator();
                preparePollingTimerForTruck();
                switchPollingTimerForTruck(true);
            }
            clearFieldValuesInTranPopulator();
            focusOnFirstFieldInPanel(_view.getTruckPanel());
            _overrideTranErrors = false;
            _overrideTvErrors = false;
            _truckErrorMessages = null;
        }
    }

    /**
     * Returns true when the visit was created or updated, or when nothing changed and a visit is
     * already loaded; nothing changed and no visit gives a message and false.
     */
    private boolean saveTruckDetails(boolean inValidateForm) {
        boolean isOk = false;
        LOGGER.info("saveTruckDetails: ");
        FieldChanges fcs;
        try {
            IMetafieldForm form = _view.getTruckPanel().getForm();
            if (inValidateForm) {
                form.validate();
            }
            fcs = form.getFieldChanges();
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
            if (_tvdtlsGkey != null) {
                req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
                // operation 2: update the existing truck visit
                req.addCrudOperation(new CrudOperation(null, 2, "TruckVisitDetails", fcs, null));
                BizResponse response = RoadDelegate.executeBizRequest(req, "rodUpdateTruckVisit");
                if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
                    Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
                    displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_UPDATING_TRUCK_VISIT);
                    return false;
                }
            } else {
                // operation 1: create a new truck visit
                req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", fcs, null));
                BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");
                Boolean tasksFailed = handleCreateTruckVisitResponse(response);
                if (tasksFailed) return false;
                _tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
            }
            if (_tvdtlsGkey != null) {
                // Other screens are told the visit changed through an update event.
                updateModels("TruckVisitDetails", new Serializable[]{_tvdtlsGkey});
            }
            populateTransactionsListTable();
            _lblSuspendStage = getRequestContext().getMessageTranslator().getMessage(RoadPropertyKeys.SUSPEND_STAGE);
            _view.getCancelTruckButton().setText(_lblSuspendStage);
        } else if (!isTruckVisitLoaded()) {
            MessageDialog.showMessageDialog((new MetafieldUserMessageImp(
                            RoadPropertyKeys.GATE__REQUIRE_TRUCK_DRIVER_DETAILS, null, null)), null,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
            return false;
        }
        return true;
    }

    /**
     * Prerequisite errors take precedence over validation errors; the general messages are only
     * looked at when neither collector is present, and then errors fail the call while other
     * messages are shown as information.
     */
    private Boolean handleCreateTruckVisitResponse(final BizResponse inResponse) {
        Boolean tasksFailed =false;
        MessageCollector preReqMc = null ,validationMc = null;
        if (inResponse.getAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId()) != null) {
            preReqMc = (MessageCollector) inResponse.getAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId());
        }
        if (inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId()) != null) {
            validationMc = (MessageCollector) inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId());
        }
        if (preReqMc != null && preReqMc.hasError()) {
            tasksFailed = true;
            MessageDialog.showMessageDialog(preReqMc, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    GateButtonTypes.tvFixCancel, new AbstractCarinaMessageCommand() {
                protected void safeExecute(final ButtonType inOption) {
                    focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
                }
                protected boolean safeCloseOnExecute(final ButtonType inOption) {
                    return true;
                }
            });
        } else if (validationMc != null && validationMc.hasError()) {
            tasksFailed = true;
            ButtonTypes errorButtons = GateButtonTypes.tranBtn;
            MessageDialog.showMessageDialog(validationMc, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    errorButtons, new AbstractCarinaMessageCommand() {
                protected void safeExecute(final ButtonType inOption) {
                    // The trouble button stores the visit as a trouble visit and then saves the
                    // transaction again.
                    if (GateButtonTypes.trbBtn.equals(inOption)) {
                        saveTroubleTruckVisit((MessageCollector) inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId()));
                        saveTransaction();
                    } else {
                        focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
                    }
                }
                protected boolean safeCloseOnExecute(final ButtonType inOption) {
                    return true;
                }
            });
        } else if (preReqMc == null && validationMc == null && inResponse.getMessageCount() > 0) {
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


	private void saveTransaction() {
		boolean canSubmitTran = true;
		// Breakbulk transactions (RB and DB) are refused when the effective stage is yard.
		if (_effectiveStageId.equals("yard") && (TranSubTypeEnum.RB.equals(_view.getSelectedTransactionType())
				|| TranSubTypeEnum.DB.equals(_view.getSelectedTransactionType()))) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__BREAKBULK_TRAN_NOT_SUPPORTED_AT_GATE, null, null),
											null, RoadPropertyKeys.LABEL_CARGO_LOTS);
			return;
		}

		if (_view.getHasTruckDetailsPanel()) {
			canSubmitTran = saveTruckDetails(true);
		}
		// Nothing is submitted unless truck details saved and a visit exists.
		if (_tvdtlsGkey != null && canSubmitTran) {// make sure the truck details is saved

			LOGGER.info("saveTransaction: ");
			BizRequest req = new BizRequest(getUserContext());

			// Null means no transaction panel or failed validation, and getFieldChanges has
			// already shown the message.
			FieldChanges tranChanges = getFieldChanges(req);
			if (tranChanges == null) {
				return;
			}
			FieldChanges nonTranChanges = new FieldChanges();
			if (CachedGateStage.isTrouble(_stageId)) {
				// Tells the server whether the save comes from the trouble clerk.
				nonTranChanges.setFieldChange(RoadBizMetafield.IS_TROUBLE_CLERK, true);
			} else {
				nonTranChanges.setFieldChange(RoadBizMetafield.IS_TROUBLE_CLERK, false);
			}


			//*** mid panel fields
			if (_view.getMidPanel() != null) {
				IMetafieldForm form = _view.getMidPanel().getForm();
				FieldChanges midPanelChanges = form.getFieldChanges();

				for (Iterator itr = midPanelChanges.getIterator(); itr.hasNext(); ) {
					FieldChange change = (FieldChange)itr.next();
					// Mid panel changes travel in the separate non-transaction changes parameter.
					nonTranChanges.setFieldChange(change);
				}
			}
			if (_view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR) != null) {
				tranChanges.setFieldChange(RoadField.TVDTLS_OUT_BAT_NBR, _view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR).getValue());
			}
			//*** add transaction panel fields from populator
			GateFormViewTransactionPopulator populator = getTransactionPopulator(_view.getSelectedTransactionType());
			if (populator != null) {
				for (Iterator itr = populator.getFieldValues().getIterator(); itr.hasNext(); ) {
					FieldChange change = (FieldChange)itr.next();
					nonTranChanges.setFieldChange(change);
				}

				// The chassis operator and chassis type are also copied into the transaction changes
				FieldChange fieldChange = null;
				// The chassis operator and type are copied into the transaction changes as well as
				// the non-transaction ones.
				fieldChange = populator.getFieldValues().getFieldChange(RoadField.TRAN_CHS_OPERATOR);
				tranChanges.setFieldChange(fieldChange);

				fieldChange = populator.getFieldValues().getFieldChange(RoadField.TRAN_CHS_TYPE_ID);
				tranChanges.setFieldChange(fieldChange);
			}

			//*** add Breakbulk qty changes fields on lot panel fields
			if (tranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) != null) {
				// Breakbulk lots are reshaped into CargoLot values; getBreakBulkValues may return
				// null, which is then sent.
				final ValueHolder[] lots = getBreakBulkValues(tranChanges);
				nonTranChanges.setFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, lots);
			}

			if (_view.getBundleDamagesValueHolder() != null) {
				tranChanges.setFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO, _view.getBundleDamagesValueHolder());
			}

			IFormWidget eqGradeWidget = getGateFormView().getCurrentTransactionPanel().getForm().getFormWidget(RoadField.TRAN_EQ_GRADE);
			if (eqGradeWidget != null) {
				tranChanges.setFieldChange(RoadField.TRAN_EQ_GRADE, eqGradeWidget.getValue());
			}
			nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, _overrideTranErrors);


			req.setParameter("nonTransactionChanges", nonTranChanges);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", tranChanges, null);
			req.addCrudOperation(crud);

			BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
			ULCDialog parent = null;
			RoadPrintCommand command = null;
			// Same print handling as finishTruck, except that popup dialogs here are chained
			// through parent but not recorded in _openPrintDialogs.
			ValueObject vao = response.getValueObject("printRequestEntry");
			if (vao != null) {
				ArrayList beans = (ArrayList)vao.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
				if (beans != null) {
					for (int i = 0; i < beans.size(); i++) {
						PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
						if (bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
							command = new RoadPrintCommand(bean);
							if ("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(getUserContext()))) {
								command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), getUserContext());
							} else {
								command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
							}
							if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(getUserContext())) {
								command.printToGos(bean, bean.getPrinterGkey(), getUserContext());
							}
						} else {
							command = new RoadPrintCommand(bean, parent);
							command.show();
							parent = command.getComponent();
						}
					}
				}
			}

			if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
				// Show errors, with option to save a trouble transaction.
				showErrors(response);

				// After an error the created key and number are kept, so a later save or override
				// sends them and works on the same transaction.
				_tranGkey = (Long)response.getCreatedPrimaryKey();
				ValueObject vaoTran = response.getValueObject("TruckTransaction");
				if (vaoTran != null) {
					_tranNbr = (Long)vaoTran.getFieldValue(RoadField.TRAN_NBR);
				}
				_view.enableTruckDetailsEntry(true);
			} else {
				if (response.getMessageCount(MessageLevel.WARNING) > 0) {
					showWarnings(parent, response);
				}

				Serializable[] createdKeys = {response.getCreatedPrimaryKey()};
				if (response.getCreatedPrimaryKey() != null) {
					updateModels("TruckTransaction", createdKeys);    // Update the transaction
				}
				_view.getTransactionsTableModel().created(createdKeys);
				_view.clearTransactionFields();
				_view.getTransactionTypeDropdown().setSelectedIndex(0);
				// In trouble, if other stages of this transaction are still in trouble the visit
				// is reloaded for the next one; otherwise the transaction state is cleared for the
				// next entry.
				if (isMoreTroubleStagesToResolve(_tranGkey, _stageId)) {
					readTruckVisit(null, null, null, _tranGkey, null, null, null);
				} else {
					if (_view.isAppointmentTabRequired()) {
						_view.fetchAppointmentTableData(_view.addTruckPanelFieldsToApptQueryFieldsMap());
					}
					// Truck details are locked after a save unless the configuration allows
					// updating the visit.
					if (!isTruckVisitUpdateAllowed()) {
						_view.enableTruckDetailsEntry(false);
					}
					_view.clearSearchFields();

					_tranGkey = null;
					_tranNbr = null;

					_view.getTransactionTypeDropdown().requestFocus();
					_view.getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
					_view.getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
				}
			}
		}
	}

	@Nullable
	private ValueHolder[] getBreakBulkValues(final FieldChanges inTranChanges) {
		if (inTranChanges.hasFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) &&
				inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO).getNewValue() != null) {
			final Map<Long, List<ValueObject>> valueMap = (Map<Long, List<ValueObject>>)inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO).getNewValue();
			if (valueMap != null && valueMap.entrySet() != null) {
				final Map.Entry<Long, List<ValueObject>> mapEntry = valueMap.entrySet().iterator().next();
				if (mapEntry != null && mapEntry.getValue() != null) {
					final List<ValueObject> values = mapEntry.getValue();
					// The sub type is a key string here because getFieldChanges puts
					// transactionType.getKey() into the changes.
					final String subType = inTranChanges.hasFieldChange(RoadField.TRAN_SUB_TYPE) ? (String)inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue() : null;
					if (subType != null) {
						if (TranSubTypeEnum.DB.getKey().equals(subType)) {
							final ValueHolder[] cargoLotValueHolder = new ValueHolder[values.size()];
							for (int i = 0; i < values.size(); i++) {
								final ValueObject loadVao = values.get(i);
								ValueObject cargoLotVao = new ValueObject("CargoLot");
								cargoLotVao.setFieldValue(InventoryCargoField.LOT_GKEY, loadVao.getEntityPrimaryKey());
								cargoLotVao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, loadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
								cargoLotValueHolder[i] = cargoLotVao;
							}
							return cargoLotValueHolder;
						} else if (TranSubTypeEnum.RB.getKey().equals(subType)) {
							final ValueHolder[] cargoLotValueHolder = new ValueHolder[1];
							final ValueObject truckLotVao = getTruckCargoLot(inTranChanges);
							if (truckLotVao != null) {
								final Long truckLotKey = (Long)truckLotVao.getFieldValue(InventoryCargoField.LOT_GKEY);
								final ValueHolder[] moveVaos = new ValueHolder[values.size()];
								for (int i = 0; i < values.size(); i++) {
									final ValueObject unloadVao = values.get(i);
									final ValueObject posQtyValueObject = new ValueObject(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO.getFieldId());
									posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION, unloadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION));
									posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, unloadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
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
	private ValueObject getTruckCargoLot(final FieldChanges inTranChanges) {
		MetafieldIdList requiredFields = new MetafieldIdList();
		final IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		requiredFields.add(InventoryCargoField.LOT_GKEY);
		Map<MetafieldId, Object> queryFields = new HashMap<>();
		if (inTranChanges.hasFieldChange(RoadField.TRAN_BL_ITEM) && inTranChanges.hasFieldChange(RoadField.TRAN_TRUCK_VISIT)) {
			queryFields.put(RoadField.TRAN_BL_ITEM, inTranChanges.getFieldChange(RoadField.TRAN_BL_ITEM).getNewValue());
			queryFields.put(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RB);
			queryFields.put(RoadField.TRAN_TRUCK_VISIT, inTranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue());
			final List<ValueObject> cargoLotsVaoList = roadBizFacade.getCargoLotsForBlItem(getRequestContext().getUserContext(), mc, requiredFields, queryFields, null);
			if (cargoLotsVaoList != null && !cargoLotsVaoList.isEmpty()) {
				return cargoLotsVaoList.get(0);
			}
		}
		return null;
	}

	/**
	 * Publishes an update event so other views showing these entities refresh.
	 */
	private void updateModels(String inEntity, Serializable[] inGkeys) {
		UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
		EntityUiEvent entityEvent = new EntityUiEvent(this, FrameworkUserActions.UPDATE, inEntity, inGkeys);
		ulcRequestContext.getUiEventManager().publishEvent(entityEvent);
	}

	private void showErrors(final BizResponse inResponse) {
		Iterator msgItr = inResponse.getMessages(MessageLevel.SEVERE).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		// Override is offered when already overriding or when the user has the reject override
		// privilege.
		ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
		MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
				errorButtons, new AbstractCarinaMessageCommand() {
					@Override
					protected void safeExecute(final ButtonType inOption) {
						if (GateButtonTypes.trbBtn.equals(inOption)) {
							// The trouble button stores the transaction as a trouble transaction
							// with these errors attached.
							saveTroubleTransaction(inResponse);
						} else if (GateButtonTypes.overrideBtn.equals(inOption)) {
							// Override only sets the flag; the user saves again and the next
							// request ignores overridable errors.
							_overrideTranErrors = true;
							focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
						} else {
							focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
						}
					}

					@Override
					protected boolean safeCloseOnExecute(final ButtonType inOption) {
						return true;
					}
				});
	}

	/**
	 * True while an override is in effect, otherwise the reject-task privilege decides.
	 */
	private boolean isOverrideAllowed() {
		if (_overrideTranErrors) {
			return true;
		}

		final GateRejectTaskPrivilegeLoader rejectPrivLoader = (GateRejectTaskPrivilegeLoader)Roastery.getBean("roadGateRejectTaskPrivilegeLoader");
		return rejectPrivLoader.isUserAllowedToOverrideRejectErrors(getUserContext());
	}

	private void showWarnings(ULCDialog inParent, final BizResponse inResponse) {
		Iterator msgItr = inResponse.getMessages(MessageLevel.WARNING).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		// Warnings are shown over the last print dialog when given, so they are not hidden behind
		// it.
		if (inParent != null) {
			MessageDialog.showMessageDialog(inParent, msCollector,
					RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION,
					RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
		} else {
			MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION,
					RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
		}
	}

	/**
	 * Focuses the first widget that the view shows as editable; a null panel or one without
	 * editable widgets leaves focus unchanged.
	 */
	private void focusOnFirstFieldInPanel(IMetafieldFormView inView) {
		if (inView != null) {
			IFormWidget[] formWidgets = inView.getForm().getFormWidgets();
			for (int j = 0; j < formWidgets.length; j++) {
				AbstractFormWidget formWidget = (AbstractFormWidget)formWidgets[j];
				DisplayMode mode = _view.getDisplayMode(formWidget);
				if (DisplayMode.EDITABLE.equals(mode)) {
					ULCComponent first = formWidget.getComponent();
					first.requestFocus();
					break;
				}
			}
		}
	}

	/**
	 * Disables every widget of that sub type's panel together with save and the type dropdown; a
	 * null sub type does nothing.
	 */
	private void disableFormWidgets(final TranSubTypeEnum inSubType) {
		if (inSubType != null) {
			IMetafieldFormView tranPanel = _view.getTransactionPanel(inSubType);
			if (tranPanel != null) {
				IMetafieldForm tranForm = tranPanel.getForm();
				if (tranForm != null) {
					IFormWidget[] widgets = tranForm.getFormWidgets();
					for (IFormWidget widget : widgets) {
						widget.setEnabled(false);
					}
				}
			}
			_view.getSaveTransactionButton().setEnabled(false);
			if (_view.getTransactionTypeDropdown() != null) {
				_view.getTransactionTypeDropdown().setEnabled(false);
			}
		}
	}

	/**
	 * Re-enables the selected type's widgets except view-only ones and those without field usage,
	 * and enables save; no selected type does nothing.
	 */
	private void enableFormWidgets() {
		if (_view != null && _view.getSelectedTransactionType() != null) {
			IFormWidget[] widgets = _view.getTransactionPanel(_view.getSelectedTransactionType()).getForm().getFormWidgets();

			for (IFormWidget widget : widgets) {
				AbstractFormWidget formWidget = (AbstractFormWidget)widget;
				if (formWidget != null && formWidget.getFieldUsage() != null && formWidget.getFieldUsage().getDisplayMode() != DisplayMode.VIEW_ONLY) {
					widget.setEnabled(true);
				}
			}
			_view.getSaveTransactionButton().setEnabled(true);
		}
	}

	/**
	 * Clears the fields and populator values and forgets the transaction key and number, so the
	 * next save creates a new transaction.
	 */
	private void clearTransaction() {
		_view.clearTransactionFields();
		IMetafieldFormView panel = _view.getCurrentTransactionPanel();
		if (panel != null) {
			ViewHelper.selectFirstEmptyFieldInForm(panel.getForm());
		}
		clearFieldValuesInTranPopulator();
		focusOnFirstFieldInPanel(panel);
		_tranGkey = null;
		_tranNbr = null;
	}
	private NodeNavigationListener _navigationListener;

	/**
	 * Builds the transaction changes as a normal save would, then adds the original errors as
	 * numbered parameters: TROUBLEMSG-0, TROUBLEMSG-1 and so on.
	 */
	private void saveTroubleTransaction(MessageCollector inOriginalErrorResponse) {
		BizRequest req = new BizRequest(this.getUserContext());

		try {
			FieldChanges fcs = this.getFieldChanges(req);
			if(fcs == null) {
				return;
			}

			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
			req.addCrudOperation(crud);
		} catch (Exception e) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, null, new String[]{e.getMessage()}), RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
			return;
		}

		// the original errors travel as numbered request parameters
		List errorMsgs = inOriginalErrorResponse.getMessages();
		HashMap msgMap = new HashMap();

		for(int i = 0; i < errorMsgs.size(); ++i) {
			Object msgObj = errorMsgs.get(i);
			msgMap.put("TROUBLEMSG-" + i, msgObj);
		}

		req.addParameters(msgMap);
		BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTroubleTransaction");
		if(response.getMessageCount(MessageLevel.SEVERE) > 0) {
			Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
			displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
		} else {
			ValueObject vao = response.getValueObject("printRequestEntry");
			if(vao != null) {
				ArrayList beans = (ArrayList)vao.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
				RoadPrintCommand command = null;
				if(beans != null) {
					for(int i = 0; i < beans.size(); ++i) {
						PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
						if(bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
							command = new RoadPrintCommand(bean);
							if("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(this.getUserContext()))) {
								command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), this.getUserContext());
							} else {
								command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
							}

							if(RoadConfig.GOS_OUTBOUND_ENABLED.isOn(this.getUserContext())) {
								command.printToGos(bean, bean.getPrinterGkey(), this.getUserContext());
							}
						} else {
							command = new RoadPrintCommand(bean);
							command.show();
						}
					}
				}
			}
		}

		// The panel is reset and the table told about the created key whether or not the request
		// reported errors.
		Serializable[] createdKeys = new Serializable[]{response.getCreatedPrimaryKey()};
		this._view.getTransactionsTableModel().created(createdKeys);
		this._view.clearTransactionFields();
		this._view.clearSearchFields();
		this._view.getTransactionTypeDropdown().setSelectedIndex(0);
		this._tranGkey = null;
		this._tranNbr = null;
		this._view.getTransactionTypeDropdown().requestFocus();
		// Proceed to trouble is first enabled and then set by the facade's answer.
		this._view.getProceedToTroubleButton().setEnabled(true);
		this._view.getFinishTruckButton().setEnabled(this.canEnableProceedToNextStageButton());
		this._view.getProceedToTroubleButton().setEnabled(this.canEnableProceedToTroubleButton());
	}

	/**
	 * Submits the truck panel changes, with the visit key when one exists, as a trouble visit with
	 * the original errors attached as numbered parameters; the errors are also kept in
	 * _truckErrorMessages for the trouble tasks.
	 */
	private void saveTroubleTruckVisit(MessageCollector inOriginalErrorResponse) {
		BizRequest req = new BizRequest(this.getUserContext());

		try {
			if(this._view.getTruckPanel() != null) {
				FieldChanges fcs = this._view.getTruckPanel().getForm().getFieldChanges();
				if(fcs == null) {
					return;
				}

				if(this._tvdtlsGkey != null) {
					fcs.setFieldChange(ArgoField.CVD_GKEY, this._tvdtlsGkey);
				}

				CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
				req.addCrudOperation(crud);
			}
		} catch (Exception e) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, null, new String[]{e.getMessage()}), RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
			return;
		}

		List errorMsgs = inOriginalErrorResponse.getMessages();
		this._truckErrorMessages = errorMsgs;
		HashMap msgMap = new HashMap();

		for(int i = 0; i < errorMsgs.size(); ++i) {
			Object msgObj = errorMsgs.get(i);
			msgMap.put("TROUBLEMSG-" + i, msgObj);
		}

		req.addParameters(msgMap);
		req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), this._stageId);
		req.setParameter(RoadField.GATE_ID.getFieldId(), this._gateId);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), this._stageId);
		BizResponse response = RoadDelegate.executeBizRequest(req, "roadSubmitTroubleTruckVisit");
		if(response.getMessageCount(MessageLevel.SEVERE) > 0) {
			Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
			displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
		} else {
			ValueObject vao = response.getValueObject("printRequestEntry");
			if(vao != null) {
				ArrayList beans = (ArrayList)vao.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
				RoadPrintCommand command = null;
				if(beans != null) {
					for(int i = 0; i < beans.size(); ++i) {
						PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
						if(bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
							command = new RoadPrintCommand(bean);
							if("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(this.getUserContext()))) {
								command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), this.getUserContext());
							} else {
								command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
							}

							if(RoadConfig.GOS_OUTBOUND_ENABLED.isOn(this.getUserContext())) {
								command.printToGos(bean, bean.getPrinterGkey(), this.getUserContext());
							}
						} else {
							command = new RoadPrintCommand(bean);
							command.show();
						}
					}
				}
			}
		}
		// Whatever key the response reports as created becomes the loaded visit.
		this._tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
		this._view.getFinishTruckButton().setEnabled(this.canEnableProceedToNextStageButton());
		this._view.getProceedToTroubleButton().setEnabled(this.canEnableProceedToTroubleButton());
	}

	/**
	 * Resubmits the visit with forceStageFlag set; severe messages or warnings stop it before a
	 * new truck starts, and any exception is shown as a finish error.
	 */
	private void forceTruckVisit(boolean inOverrideErrors) {
		BizRequest req = new BizRequest(this.getUserContext());

		try {
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(ArgoField.CVD_GKEY, this._tvdtlsGkey);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), this._stageId);
			req.setParameter(RoadField.GATE_ID.getFieldId(), this._gateId);
			req.setParameter("forceStageFlag", "true");
			req.setParameter(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId(), inOverrideErrors);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
			req.addCrudOperation(crud);
			BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
			if(response.getMessageCount(MessageLevel.SEVERE) > 0) {
				Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
				displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
				return;
			}

			if(response.getMessageCount(MessageLevel.WARNING) > 0) {
				Iterator msgItr = response.getMessages(MessageLevel.WARNING).iterator();
				displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
				return;
			}
		} catch (Exception e) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, null, new String[]{e.getMessage()}), RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
			return;
		}

		this.startNewTruck();
	}

	/**
	 * Returns null after a failed validation (shown to the user) or when no transaction panel is
	 * current; otherwise the form changes with the visit, sub type key, known transaction key and
	 * number, effective stage, and gate id or, in trouble, gate key.
	 */
	private FieldChanges getFieldChanges(BizRequest inReq) {
		LOGGER.info("getFieldChanges: ");
		TranSubTypeEnum transactionType = this._view.getSelectedTransactionType();
		IMetafieldFormView transactionPanel = this._view.getCurrentTransactionPanel();
		if(transactionPanel == null) {
			return null;
		} else {
			IMetafieldForm form = transactionPanel.getForm();

			try {
				form.validate();
			} catch (BizViolation bv) {
				MessageDialog.showMessageDialog(new MetafieldUserMessageImp(bv), RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
				return null;
			}

			IFormWidget slotWidget = form.getFormWidget(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID);
			if(slotWidget != null) {
				// A slot widget on the form tells the server that a slot was entered.
				inReq.setParameter("slotIsEntered", Boolean.TRUE);
			}

			FieldChanges fcs = form.getFieldChanges();
			// Emptied detail lists and a cleared chassis number are sent as explicit nulls even
			// when the form did not report a change.
			this.checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_HAZ_VAO, form, fcs);
			this.checkForClearedWidget(RoadField.TRAN_CHS_NBR, form, fcs);
			this.checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, form, fcs);
			this.checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO, form, fcs);
			this.checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_PLACARD_VAO, form, fcs);
			// split the combined order widget value into the order key and number
			FieldChange fc = fcs.getFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
			if(fc != null && fc.getNewValue() != null) {
				// The combined order widget holds both parts; they are split into the order and
				// order number fields and the combined field is dropped.
				ValueHolder vh = (ValueHolder)fc.getNewValue();
				fcs.setFieldChange(RoadField.TRAN_EQO, vh.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY));
				fcs.setFieldChange(RoadField.TRAN_EQO_NBR, vh.getFieldValue(RoadField.TRAN_EQO_NBR));
				fcs.removeFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
			}

			// These three fields are left out of the request.
			fcs.removeFieldChange(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);
			fcs.removeFieldChange(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
			fcs.removeFieldChange(RoadGuiMetafield.POS_NAME);
			Iterator iterator;
			if(LOGGER.isDebugEnabled()) {
				iterator = fcs.getIterator();

				while(iterator.hasNext()) {
					fc = (FieldChange)iterator.next();
					LOGGER.debug("saveTransaction: fc = " + fc);
				}
			}

			fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, this._tvdtlsGkey);
			fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, transactionType.getKey());
			if(this._tranGkey != null) {
				fcs.setFieldChange(RoadField.TRAN_GKEY, this._tranGkey);
			}

			if(this._tranNbr != null) {
				fcs.setFieldChange(RoadField.TRAN_NBR, this._tranNbr);
			}
			inReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), this._effectiveStageId);

			if(CachedGateStage.isTrouble(this._stageId)) {
				inReq.setParameter(RoadField.GATE_GKEY.getFieldId(), this._gateGkey);
			} else {
				inReq.setParameter(RoadField.GATE_ID.getFieldId(), this._gateId);
			}

			return fcs;
		}
	}

	// records an explicit null change when a detail widget was emptied but not reported as changed
	private void checkForClearedDetailWidget(MetafieldId inFieldId, IMetafieldForm inForm, FieldChanges inFcs) {
		IFormWidget vaoWidget = inForm.getFormWidget(inFieldId);
		if(vaoWidget != null && !inFcs.hasFieldChange(inFieldId)) {
			ValueHolder[] vaos = (ValueHolder[])vaoWidget.getValue();
			// An empty array counts as cleared: the widget is set to null and a null change is
			// recorded.
			if(vaos == null || vaos.length == 0) {
				vaoWidget.setValue(null);
				inFcs.setFieldChange(inFieldId, null);
			}

		}
	}

	/**
	 * Records an explicit null change for a widget that holds null but was not reported as
	 * changed.
	 */
	private void checkForClearedWidget(MetafieldId inFieldId, IMetafieldForm inForm, FieldChanges inFcs) {
		IFormWidget widget = inForm.getFormWidget(inFieldId);
		if(widget != null && !inFcs.hasFieldChange(inFieldId)) {
			Object value = widget.getValue();
			if(value == null) {
				widget.setValue(null);
				inFcs.setFieldChange(inFieldId, null);
			}

		}
	}

	public GateFormViewTransactionPopulator getTransactionPopulator(TranSubTypeEnum inTranType) {
		IMetafieldFormView transactionPanel = this._view.getTransactionPanel(inTranType);
		// Null when this stage has no panel for the type, or no populator was registered for it.
		return transactionPanel != null ? this._transactionPopulators.get(transactionPanel) : null;
	}

	private void selectMatchingCardPane() {
		// Shows the gate card of the view; called when the navigation node is activated again.
		this._view.setSelectedCard("gateView");
	}

	private void attachNodeListener() {
		this._navigationListener = new NodeNavigationListener(this) {
			protected void handleNavigationNodeActivated(INavigation inNavigation) {
				GateFormViewController.this._scopeChangeHandler.switchToGateUserContext(GateFormViewController.this._gateId);
				GateFormViewController.this.selectMatchingCardPane();
			}

			protected void handleNavigationNodeDeactivated(INavigation inNavigation) {
				GateFormViewController.this._scopeChangeHandler.switchToOriginalContext();
			}
		};
		INavigationListenerManager manager = ControllerHelper.getNavigationListenerManager();
		manager.addNavigationListener(this._navigationListener);
	}

	/**
	 * Read from the current request context on each call.
	 */
	protected final UserContext getUserContext() {
		UlcRequestContext requestContext = this.getRequestContext();
		return requestContext.getUserContext();
	}

	public GateFormView getGateFormView() {
		return this._view;
	}

	protected final UlcRequestContext getRequestContext() {
		return UlcRequestContextFactory.currentUlcRequestContext();
	}

	/**
	 * Collects the messages into a new collector and shows them under the given title; each
	 * element must be a MetafieldUserMessage.
	 */
	public static void displayMessages(Iterator inMsgs, PropertyKey inKey) {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();

		while(inMsgs.hasNext()) {
			mc.appendMessage((MetafieldUserMessage)inMsgs.next());
		}

		MessageDialog.showMessageDialog(mc, null, inKey);
	}

	/**
	 * Only after a failed scan with no visit yet: with a truck id and either a company or a
	 * unique-truck-id setting, the truck details are saved without form validation and the lane is
	 * polled again for the new visit.
	 */
	public void createSkeletalTVAndTranFromScan() {
		if(this._isErrorInScan && this._tvdtlsGkey == null) {
			IMetafieldForm form = this._view.getTruckPanel().getForm();
			String truckId = null;
			Long truckCmpGkey = null;
			if(form.getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
				truckId = (String)this._view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue();
			}
			if(form.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null) {
				truckCmpGkey = (Long)this._view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue();
			}
			if(truckId != null && (truckCmpGkey != null || RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(this.getUserContext()))) {
				boolean canStartPolling = this.saveTruckDetails(false);
				if(this._tvdtlsGkey != null && canStartPolling) {
					this.pollForScannedAttributes();
				}
			}
		}
	}

	private boolean canTruckProceed() {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// Decides for the effective stage, and any severe messages are shown before the result is
		// returned.
		boolean canProceed = roadBizFacade.canTruckProceed(this.getUserContext(), mc, this._tvdtlsGkey, this._effectiveStageId);
		ViewHelper.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
		return canProceed;
	}

	private boolean canEnableProceedToNextStageButton() {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// Messages collected here are not shown; only the result sets the button.
		return roadBizFacade.canEnableProceedToNextStageButton(this.getUserContext(), mc, this._tvdtlsGkey);
	}

	private boolean canEnableProceedToTroubleButton() {
        IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        return roadBizFacade.canEnableProceedToTroubleButton(this.getUserContext(), mc, this._tvdtlsGkey);
    }

  /**
   * True while a panel fills for a given transaction; read through isTranPanelLoading.
   */
  private boolean _isTranPanelLoading = false;
  private List<ICarinaUIEventListener> _uiListeners;


  private void openGateArm() {
    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    // Failure messages for the gate arm are shown; the caller carries on either way.
    roadBizFacade.openGateArm(getUserContext(), mc, _tvdtlsGkey);

    ViewHelper.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ARM_FAILED_TO_OPEN, RoadPropertyKeys.GATE__ARM_FAILED_TO_OPEN);
  }

  private void executeTruckVisitTroubleTasks() {
    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    // Errors saved with the trouble visit go along as an attribute so the trouble tasks can use
    // them.
    mc.setAttribute("truckVisitErrorMessages", _truckErrorMessages);
    roadBizFacade.executeTruckVisitTroubleTasks(getUserContext(), mc, _gateId, _tvdtlsGkey, _stageId,
            GateClientTypeEnum.CLERK);
  }

  /**
   * Transactions table of the visit: a double click loads the row's transaction, and the context
   * menu offers the registered cancel transaction action.
   */
  private class GateTransactionTableViewController extends AbstractGateFormTableViewController {
    public GateTransactionTableViewController() {
      super("TABLE_TRUCK_TRANSACTION");
    }

    protected void configureTableView(final IMetafieldTableView inTableView) {
      super.configureTableView(inTableView);
      addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(),
              TableLocation.DOUBLE_CLICK, new AbstractEntityCommand() {
                public void execute(String inEntityName, java.io.Serializable[] inPrimaryKeys) {
                  if (inPrimaryKeys[0] != null) {
                    loadTransactionToPanel((Long) inPrimaryKeys[0]);
                  }
                }
                public int getPrimaryKeySupport() {
                  return 2;
                }
              }
      );
      final TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
      tableLocations.add(TableLocation.CONTEXT_MENU);
      addRegisteredActionElement(ArgoUserActions.ROD_CANCEL_TRANSACTION, tableLocations);
    }
  }


  /**
   * Resets the panel, then reloads the visit through the transaction key; in trouble with
   * multi-stage enabled the transaction's stages open in a dialog, otherwise the transaction is
   * checked against this stage.
   */
  private void loadTransactionToPanel(final Long inTranGkey) {

    enableFormWidgets();
    _view.getTransactionTypeDropdown().setSelectedIndex(0);
    clearTransaction();

    loadTruckVisitByTransactionGkey(inTranGkey);

    if (CachedGateStage.isTrouble(_stageId)) {
      if (isMultiStageTroubleEnabled()) {
        VariformUiCommand vuc = new VariformUiCommand("TABLE_TROUBLE_TRAN_STAGES");
        List<Serializable> trangkeys = new ArrayList<Serializable>();
        trangkeys.add(inTranGkey);
        vuc.setSource(trangkeys);
        vuc.setDestination(DestinationEnum.DIALOG);
        vuc.execute();
      }
    } else {
      // in transaction stage check if passed transactionGkey falls in current stage or not.
      final MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE, RoadField.TRAN_NEXT_STAGE_ID, RoadField.TRAN_STATUS});
      ValueObject tranVao = ViewHelper.getEntityFieldValues("TruckTransaction", inTranGkey, list, false);

      TranSubTypeEnum tranSubType = (TranSubTypeEnum) tranVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
      String tranNextStageId = (String) tranVao.getFieldValue(RoadField.TRAN_NEXT_STAGE_ID);
      TranStatusEnum tranStatus = (TranStatusEnum) tranVao.getFieldValue(RoadField.TRAN_STATUS);
      UserMessage msgCannotProcess = null;

      // Not editable means neither in progress nor a completed transaction this stage may edit;
      // the message names the status key.
      if(!isCompletedTranEditAllowedAtThisStage(_stageId, tranStatus) && !isTranInProgress(tranStatus)){
        msgCannotProcess = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__TRANSACTION_CANNOT_CHANGE_STATUS, null, new String[]{tranStatus.getKey()} );
      }
     else if (tranNextStageId != null && _view.getStageId() != null &&
              !tranNextStageId.equals(_view.getStageId()) &&
               ! isBreakBulk(tranSubType) &&
              !isTransactionAllowedAtThisStage(_view.getStageId(), tranNextStageId)) {
        msgCannotProcess = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__TRANSACTION_TYPE_CANNOT_BE_PROCESSED_AT_STAGE, null, new String[]{tranSubType.getKey(), tranNextStageId, _view.getStageId()});
      }
      if (msgCannotProcess != null) {
        MessageDialog.showMessageDialog(msgCannotProcess, null, RoadPropertyKeys.GATE__UNABLE_TO_PROCESS_TRANSACTION);
        // A refused transaction stays visible but read-only.
        disableFormWidgets(tranSubType);

      }
      refreshCargoLotWidget(tranSubType);
    }
  }

  /**
   * Every status except CANCEL, CLOSED and COMPLETE counts as in progress, null included.
   */
  private static boolean isTranInProgress(TranStatusEnum inTranStatusEnum) {
    return (!TranStatusEnum.CANCEL.equals(inTranStatusEnum) && !TranStatusEnum.CLOSED.equals(inTranStatusEnum) &&  !TranStatusEnum.COMPLETE.equals(inTranStatusEnum) );
  }

  private static Boolean isBreakBulk(TranSubTypeEnum inTranSubType) {
    return  inTranSubType.equals(TranSubTypeEnum.DB) || inTranSubType.equals(TranSubTypeEnum.RB);
  }


  /**
   * Listeners go first because removing the info button listener needs the view; the notification
   * goes out before the handler is dropped so it still receives it.
   */
  protected void internalDispose() {
    disposeListeners();
    disposeView();
    disposeTransactionPopulators();
    disposeTruckPopulator();
    _transactionPopulators = null;
    clearTruckTimer();
    clearScaleWeightTimer();
    clearTimerIndicator();
    dispatchNotification();
    clearCallBackHandler();
    super.internalDispose();
  }

  private void disposeView() {
    if (_view != null) {
      _view.dispose();
      _view = null;
    }
  }

  private void disposeTransactionPopulators() {
    if (_transactionPopulators != null) {
      // Each populator is disposed, then the widgets, form and view of its panel, and finally the
      // map is emptied.
      for (Map.Entry<IMetafieldFormView, GateFormViewTransactionPopulator> entry : _transactionPopulators.entrySet()) {
        GateFormViewTransactionPopulator  formViewTransactionPopulator = entry.getValue();
        formViewTransactionPopulator.dispose();
        formViewTransactionPopulator = null;
      }
      for (IMetafieldFormView formView : _transactionPopulators.keySet()) {
        disposeWidgets(formView);
        formView.getForm().dispose();
        formView.dispose();
        formView = null;
      }
      _transactionPopulators.clear();
    }
  }

  private void disposeTruckPopulator() {
    // Only drops the reference, so the next addListenersToTruckAndMidPanel builds a new populator.
    _truckPopulator = null;

  }

  private void disposeListeners() {
    if (_uiListeners != null) {
      // Removes the console listeners from the UI event manager, detaches the info listener and
      // unregisters the navigation listener.
      for (ICarinaUIEventListener listener : _uiListeners) {
        FrameworkPresentationUtils.getCarinaUIEventManager().removeListener(listener);
        listener = null;
      }
      _uiListeners.clear();
    }
    if (_infoButtonListener != null) {
      _view.getInfoButton()
              .removeActionListener(_infoButtonListener);
      _infoButtonListener.dispose();
      _infoButtonListener = null;
    }
    INavigationListenerManager manager = ControllerHelper.getNavigationListenerManager();
    manager.removeNavigationListener(_navigationListener);
    _navigationListener = null;
  }

  private void clearScaleWeightTimer() {
    if (_scaleWeightTransactionTimer != null) {
      _scaleWeightTransactionTimer.stop();
      _scaleWeightTransactionTimer = null;
    }
  }

  private void clearTruckTimer() {
    if (_truckTimer != null) {
      _truckTimer.stop();
      _truckTimer = null;
    }
  }

  private void clearTimerIndicator() {
    if (_timer != null) {
      _timer.stop();
      _timer = null;
    }
  }

  private void clearCallBackHandler() {
    _handler = null;
  }


  protected void disposeWidgets(IMetafieldFormView inFormView) {
    IFormWidget[] formWidgets = inFormView.getForm().getFormWidgets();
    for (IFormWidget formWidget : formWidgets) {
      formWidget.dispose();
      formWidget = null;
    }

  }

  public Serializable getTranGkey() {
    return _tranGkey;
  }

  private void setIsTranPanelIsLoading(Serializable inTranGkeyOrNbr) {
    // True when a transaction key or number is given, false otherwise.
    if (inTranGkeyOrNbr != null) {
      _isTranPanelLoading = true;
    } else {
      _isTranPanelLoading = false;
    }
  }
  private void clearIsTranPanelIsLoading() {
      _isTranPanelLoading = false;
    }

  public boolean isTranPanelLoading() {
    return _isTranPanelLoading;
  }

  /**
   * Null clears the label; a view without a message label is left alone.
   */
  private void showMessage(String inMessage) {
    if (_view.getMsgLabel() != null) {
      _view.getMsgLabel().setText(inMessage);
      }
    }

  /**
   * Reads the setting that keeps truck details editable after transactions are saved.
   */
  public boolean isTruckVisitUpdateAllowed() {
    return RoadConfig.ALLOW_UPDATE_TRUCK_VISIT_FOR_SAVED_TRANSACTIONS.isOn(getRequestContext().getUserContext());
  }


  public boolean isTruckVisitLoaded() {
    return _tvdtlsGkey != null;
  }

  /**
   * True only when a visit is loaded and its key equals the argument.
   */
  public boolean isTruckVisitLoaded(final Long inTvdtlsGkey) {
    return _tvdtlsGkey != null && _tvdtlsGkey.equals(inTvdtlsGkey);
  }


  private void clearFieldValuesInTranPopulator() {
    if(_transactionPopulators != null){
      Collection<GateFormViewTransactionPopulator> populators  = _transactionPopulators.values();
      for(GateFormViewTransactionPopulator populator : populators){
        populator.clearFieldValues();
      }
    }
  }

  /**
   * Asks the server to create the transactions of a truck visit appointment for this gate and
   * stage, with the console key when one is chosen; errors are shown and stop, otherwise the
   * returned visit is loaded into the panel.
   */
  public void populateTruckTransactions(Long inTvApptNbr) {
    BizRequest req = new BizRequest(getUserContext());
    ArgoUserContext userContext = (ArgoUserContext) getUserContext();
    if (userContext.getConsoleGkey() != null) {
      req.setParameter(ArgoField.HW_GKEY.getFieldId(), userContext.getConsoleGkey());
    }
    req.setParameter(RoadField.GATE_ID.toString(), _gateId);
    req.setParameter(RoadField.STAGE_ID.toString(), _stageId);
    req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), inTvApptNbr);

    MetafieldId[] reqFields = getFormFields();
    req.setParameter("reqFields", reqFields);

    BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
    if (response.hasError()) {
      MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()), null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
      return;
    }
    ValueObject vao = response.getValueObject("TruckVisitDetails");
    if (vao != null) {
      initializePanelFromTruckVisit(vao);
    }
  }


  /**
   * Null for a null number, otherwise whatever appointment the server finds.
   */
  private ValueObject getAppointmentVao(Long inApptNbr) {
    if (inApptNbr == null) {
      return null;
    }
    BizRequest req = new BizRequest(getUserContext());
    req.setParameter(RoadField.TRAN_APPOINTMENT_NBR.getFieldId(), inApptNbr);
    CrudOperation crud = new CrudOperation(null, 5, "GateAppointment", null, null);
    req.addCrudOperation(crud);
    BizResponse response = RoadDelegate.executeBizRequest(req, "rodFindApptDetails");
    return response.getValueObject("GateAppointment");
  }

  public ValueObject populateAppointmentDetails(Long inApptNbr) {
    ValueObject apptVao = getAppointmentVao(inApptNbr);
    if (apptVao != null) {
      // A missing transaction key reads as 0, so 0 and null both mean the appointment has no
      // transaction yet.
      Long tranGkey = (Long) apptVao.getFieldLongValue(RoadField.TRAN_GKEY, 0L);

      if (tranGkey != null && tranGkey != 0) {
        // An appointment tied to a transaction reloads the visit through that transaction.
        readTruckVisit(null, null, null, tranGkey, null, null, null);
      } else {
        TruckerFriendlyTranSubTypeEnum trkTranType = (TruckerFriendlyTranSubTypeEnum) apptVao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
        // The appointment's trucker-facing type is mapped to the internal sub type before looking
        // up a populator.
        TranSubTypeEnum tranType = trkTranType.getInternalTranSubTypeEnum();
        GateFormViewTransactionPopulator tranPopulator = getTransactionPopulator(tranType);
        // A type with no populator at this stage throws a BizFailure naming the type and
        // appointment number.
        if (tranPopulator == null) {
          //Transaction type from appointment is not handled in this stage.
          throw BizFailure.create(RoadPropertyKeys.GATE__APPT_TRAN_TYPE_NOT_HANDLED_AT_STAGE, null, tranType.getKey(), inApptNbr);
        } else {
          _view.setTransactionTypeLovSelection(tranType);
          tranPopulator.populateFieldsFromApptResponse(apptVao);

          IMetafieldForm truckForm = getGateFormView().getTruckPanel().getForm();
          // Appointment truck data fills only empty truck fields.
          setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID), apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER));
          setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR), apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR));

          Long truckingCompany = (Long) apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY);
           setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), truckingCompany);
          setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID), apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_ID));

        }
      }
      if (getGateFormView() != null) {
        IMetafieldForm midForm = getGateFormView().getMidPanel() != null ? getGateFormView().getMidPanel().getForm() : null;
        if (midForm != null) {
          // The appointment and reference numbers also go into empty mid panel fields.
          setWidgetValueIfUnset(midForm.getFormWidget(RoadBizMetafield.T_TRAN_APPT_NUMBER), apptVao.getFieldValue(RoadApptsField.GAPPT_NBR));
          setWidgetValueIfUnset(midForm.getFormWidget(RoadBizMetafield.T_TRAN_APPT_REF_NUMBER), apptVao.getFieldValue(RoadApptsField.GAPPT_REFERENCE_NBR));
        }
      }
    }
    return apptVao;
  }

  private void displayCtrAlreadySelectedForGroupMsg() {
    BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__GROUP_ALREADY_HAS_A_SELECTED_CTR, null);
    MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__GROUP_ALREADY_HAS_A_SELECTED_CTR);
  }

  private Boolean checkIfGroupAlreadyInTransPanel(String inGrpId) {
    IMetafieldFormView tranPanel = _view.getCurrentTransactionPanel();
    if (tranPanel == null) {
      return false;
    }
    IMetafieldForm tranForm = tranPanel.getForm();
    if (tranForm == null) {
      return false;
    }
    String tranImportRelNbrStr = null;
    IFormWidget tranImportRelNbrWidget = tranForm.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR);
    if (tranImportRelNbrWidget != null) {
      tranImportRelNbrStr = (String) tranImportRelNbrWidget.getValue();
    }
    String tranCtrNbrAssignedStr = null;
    IFormWidget tranCtrNbrAssignedWidget = tranForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
    if (tranCtrNbrAssignedWidget != null) {
      tranCtrNbrAssignedStr = (String) tranCtrNbrAssignedWidget.getValue();
    }

    // True only when the current panel has both an import release number and an assigned container
    // number.
    return tranImportRelNbrStr != null && tranCtrNbrAssignedStr != null ;
  }

  /**
   * True when any truck company driver record for the card in the truck form has this company;
   * false without a card or without records.
   */
  private Boolean trkcCompanyBelongsToDriver(Object inTrkcCo) {
    IMetafieldForm truckForm = _view.getTruckPanel().getForm();
    String drvCardId = (String) truckForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();
    if (drvCardId != null) {
      BizRequest req = new BizRequest(getUserContext());
      req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), drvCardId);
      CrudOperation crud = new CrudOperation(null, 5, "TruckCompanyDriver", null, null);
      req.addCrudOperation(crud);
      BizResponse response = RoadDelegate.executeBizRequest(req, "rodPopulateTruckCompanyDriver");
      QueryResult queryResult = response.getQueryResult();
      if (queryResult.getTotalResultCount() == 0) {
        return false;
      }
      Iterator queryResultItr = queryResult.getIterator();
      while (queryResultItr.hasNext()) {
        ValueHolder vao = (ValueHolder) queryResultItr.next();
        if (vao != null && vao.getFieldValue(RoadField.TRKCDRV_TRK_CO).equals(inTrkcCo)) {
          return true;
        }
      }
    }
    return false;
  }




    /**
     * When a visit is loaded a validation script may refuse the group, and its error stops the
     * selection; then the equipment type and truck licence go with the group and gate to the
     * equipment selection request.
     */
    private void selectEquipmentFromXpsByGroup(String inGrpId) {
        String truckLicenseNbr = null;
        String eqTypeId = null;

        EntityId entityId = EntityIdFactory.valueOf("Group");
        List<Serializable> gKeys = new ArrayList<Serializable>();
        Map args = new HashMap();

        if (_tvdtlsGkey != null) {
            // only original scan will have tv dtls gkey , driver scan may not have
            args.put("TruckVisitDetailsGkey", _tvdtlsGkey);
            args.put("DeliveryGroupId", inGrpId);
            try {

                UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
                if (requestContext != null) {
                    UserContext userContext = requestContext.getUserContext();
                    String groovyClass = "ValidateDelGroupGroovyImpl";
                    String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                    if (groovy != null) {
                        CustomGroovyInvoker.invokeCustomGroovy(groovy,
                                new Class[]{EntityId.class, List.class, Map.class},
                                new Object[]{entityId, gKeys, args}, groovyClass, "execute", userContext);

                    } else {
                        LOGGER.info("Could not find groovy " + groovyClass);
                    }
                }

            } catch (BizViolation bizViolation) {
                MessageDialog.showMessageDialog(bizViolation, bizViolation.getMessageKey(), bizViolation.getMessageKey());
                return;
            } catch (BizFailure bizFailure) {
                MessageDialog.showMessageDialog(bizFailure, bizFailure.getMessageKey(), bizFailure.getMessageKey());
                return;
            }
        }
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");

        MessageCollector mc1 = MessageCollectorFactory.createMessageCollector();
        eqTypeId = roadBizFacade.getTranEqTypeId(getUserContext(), mc1, _tvdtlsGkey);
        IMetafieldForm truckForm = _view.getTruckPanel().getForm();
        IFormWidget truckLicNbrWidget = truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        if (truckLicNbrWidget != null) {
            truckLicenseNbr = (String) truckLicNbrWidget.getValue();
        }
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_GROUP_ID.getFieldId(), inGrpId);
        req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), truckLicenseNbr);
        req.setParameter(ArgoRefField.EQTYP_ID.getFieldId(), eqTypeId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
        BizResponse response = RoadDelegate.executeBizRequest(req, "rodSelectEqByGrpId");
        MessageCollector mc2 = ArgoUtils.createMessageCollector(response.getMessages().iterator());
        // Three error cases get different dialog titles, and each stops before the panel is
        // filled.
        if (mc2.hasError()) {
            if (mc2.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)) {
                MessageDialog.showMessageDialog(mc2, ArgoPropertyKeys.XPS_TPC_ERROR, ArgoPropertyKeys.XPS_TPC_ERROR);
                return;
            } else if (mc2.containsMessage(RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS)) {
                MessageDialog.showMessageDialog(mc2, RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS,
                        RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS);
                return;

            } else {
                MessageDialog.showMessageDialog(mc2, RoadPropertyKeys.GATE__XPS_GENERIC_ERROR,
                        RoadPropertyKeys.GATE__XPS_GENERIC_ERROR);
                return;
            }
        }
        ValueObject inVao = response.getValueObject(TruckTransaction.class.getName());
        if (inVao != null) {
            // A returned transaction value fills the transaction panel.
            _view.showTransactionPanelAfterSelectionByGroup(inVao);
        }

    }

    /**
     * At any stage other than an IN stage, including one with no configuration, the view picks a
     * transaction for the scanned visit and the visit is reloaded through it; the chosen key, or
     * null, is returned.
     */
    private Long autoPopulateTransactionAfterScan(final ValueObject inTvdtlsVao) {

        Long tranGkey = null;
        String stageId = _stageId;
        GateStageTypeEnum gateStageType = null;
        String gateStageTypeId = null;
        CachedGateConfiguration gateConfig = _view.getGateConfiguration();
        if (gateConfig != null) {
            CachedGateStage stage = gateConfig.getStage(stageId);
            gateStageType = stage.getStageType();
            gateStageTypeId = gateStageType.getKey();
        }
        if (!GateStageTypeEnum.IN.equals(gateStageType)) {

            tranGkey = _view.autoSelectTranForAutoPopulationAtOutgate(inTvdtlsVao);
            readTruckVisit(null, null, null, tranGkey, null, null, null);
        }
        return tranGkey;

    }

    /**
     * On console selection the view shows the console id and the stop-polling button is enabled
     * once the user has a console; the listener is tracked for removal on dispose.
     */
    private ICarinaUIEventListener createConsoleSelectionListener() {
        ICarinaUIEventListener listener = new ConsoleSelectionUIEventListener() {
            public void onEvent() {
                _view.setConsoleId();
                //If a console has been selected (and polling timer is running) enable the stop polling timer button.
                if (_view.getStopPollingTimerButton() != null && ((ArgoUserContext) FrameworkPresentationUtils.getUserContext()).getConsoleGkey() != null) {
                    _view.getStopPollingTimerButton().setEnabled(true);
                }
            }
        };
        if (_uiListeners == null) {
            _uiListeners = new ArrayList<ICarinaUIEventListener>();
        }
        _uiListeners.add(listener);
        return listener;
    }


    /**
     * Builds the trouble stages dialog, which the OK button hides again, and shows it.
     */
    private void showTroubleTransactionStagesDialog(Long inTranGkey) {
        createTroubleTransactionStagesDialog(inTranGkey);
        _dialog.setVisible(true);
    }

    private void createTroubleTransactionStagesDialog(Long inTranGkey) {
        ULCBoxPane pane = new ULCBoxPane(true);
        _dialog = ViewHelper.createDialog(pane, "Trouble Transaction Stages", true);
        ULCButton okButton = ViewHelper.createButton(FrameworkLabelPropertyKeys.LABEL_ACTION_OK, FrameworkIcons.OK_16x16_NORMAL);
        okButton.addActionListener(new AbstractCarinaActionListener() {
            @Override
            protected void safeActionPerformed(ActionEvent inEvent) {
                _dialog.setVisible(false);
            }
        });
        ULCBoxPane buttonPane = new ULCBoxPane(2, 2);
        buttonPane.set(1, 1, ULCBoxPane.BOX_RIGHT_CENTER, okButton);
        addTranStagesPanel(pane, new TranStagesForTroublePanel(inTranGkey));
        pane.add(ULCBoxPane.BOX_CENTER_CENTER, buttonPane);
    }

    /**
     * A securable panel whose secured object the user may not access is left out; a panel without
     * a secured object is always added.
     */
    private void addTranStagesPanel(final ULCBoxPane boxPane, final IInspectorPanel inSubPanel) {
        if (inSubPanel instanceof ISecurablePanel) {
            ISecurableObject securedObject = ((ISecurablePanel) inSubPanel).getSecuredObject();
            if (securedObject != null) {// securedObject == null means its like a blank panel, always display
                UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
                IDecisionManager accessDecisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
                boolean isAllowed = accessDecisionManager.isAllowed(ulcRequestContext.getUserContext(), securedObject);

                if (!isAllowed) {
                    LOGGER.debug("addSubPanel: " + inSubPanel + " skipped since user does not have privilege");
                    return;
                }
            }
        }
        boxPane.add(inSubPanel.getComponent());
    }

    /**
     * False when there is no gate configuration.
     */
    private boolean isMultiStageTroubleEnabled() {
        Boolean enabled = false;
        CachedGateConfiguration gateConfig = _view.getGateConfiguration();
        if (gateConfig != null) {
            enabled = gateConfig.isMultiStageTroubleEnabled();
        }
        return enabled;
    }


    /**
     * Adjust the BL lookup and tran cargo lots dialog widget to the transaction subtype; for subtypes other than
     * DB and RB the cargo lots button is disabled.
     */
    private void refreshCargoLotWidget(TranSubTypeEnum inSubType) {
        if (inSubType != null) {
            if (inSubType.equals(TranSubTypeEnum.DB) || inSubType.equals(TranSubTypeEnum.RB)) {
                IFormWidget tranCargoLotsWidget = _view.getTransactionPanel(inSubType).getForm().getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
                ICarinaLovWidget tranBlWidget = (ICarinaLovWidget) _view.getTransactionPanel(inSubType).getForm().getFormWidget(RoadGuiMetafield.TRAN_BL);

                if (tranBlWidget != null) {
                    UnitCategoryEnum blCategory = null;
                    // The BL LOV lists the complex's bills of lading; RB leaves out category
                    // IMPORT and DB leaves out EXPORT.
                    if (inSubType.equals(TranSubTypeEnum.RB)) {
                        blCategory = UnitCategoryEnum.IMPORT;
                    } else if (inSubType.equals(TranSubTypeEnum.DB)) {
                        blCategory = UnitCategoryEnum.EXPORT;
                    }

                    MetafieldId lineId = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.BL_LINE_OPERATOR, ArgoRefField.BZU_ID);
                    MetafieldId carrierVisitId = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.BL_CARRIER_VISIT, ArgoField.CV_ID);
                    DomainQuery dq = QueryUtils.createDomainQuery("BillOfLading")
                            .addDqField(InventoryCargoField.BL_NBR)
                            .addDqField(lineId)
                            .addDqField(carrierVisitId)
                            .addDqPredicate(PredicateFactory.eq(InventoryCargoField.BL_COMPLEX, ContextHelper.getComplexKey(PresentationContextUtils.getRequestContext())));
                    if (blCategory != null) {
                        dq.addDqPredicate(PredicateFactory.ne(InventoryCargoField.BL_CATEGORY, blCategory));
                    }
                    IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);

                    // The LOV key is only replaced when it differs, so an unchanged query keeps
                    // the current LOV.
                    if (tranBlWidget.getLovKey() == null || !tranBlWidget.getLovKey().equals(lovKey)) {
                        tranBlWidget.setLovKey(lovKey);
                    }
                }


                if (tranCargoLotsWidget != null && tranCargoLotsWidget instanceof OpenInDialogFormWidget) {

                    OpenInDialogFormWidget cargoLotsDialogWidget = (OpenInDialogFormWidget) tranCargoLotsWidget;
                    if (cargoLotsDialogWidget.getWrappedWidget() != null && cargoLotsDialogWidget.getWrappedWidget() instanceof TranCargoLotsFormWidget) {
                        TranCargoLotsFormWidget cargoLotsWidget = (TranCargoLotsFormWidget) cargoLotsDialogWidget.getWrappedWidget();
                        cargoLotsWidget.updateLayoutForTranSubtype(inSubType);

                    }

                    // DB labels the cargo lots button for loading, RB for unloading, for both the
                    // empty and filled state.
                    if (inSubType.equals(TranSubTypeEnum.DB)) {
                        cargoLotsDialogWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_LOAD_CARGO_LOTS);
                        cargoLotsDialogWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_LOAD_CARGO_LOTS);
                        String label = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_LOAD_CARGO_LOTS);
                        cargoLotsDialogWidget.getOpenButton().setText(label);
                    } else if (inSubType.equals(TranSubTypeEnum.RB)) {
                        cargoLotsDialogWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS);
                        cargoLotsDialogWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS);
                        String label = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS);
                        cargoLotsDialogWidget.getOpenButton().setText(label);
                    }
                }

                
            } else {
                // Other sub types only disable the cargo lots button, when their panel has one.
                if (_view.getTransactionPanel(inSubType) != null && _view.getTransactionPanel(inSubType).getForm() != null) {
                    IFormWidget tranCargoLotsWidget = _view.getTransactionPanel(inSubType).getForm().getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
                    if (tranCargoLotsWidget != null && tranCargoLotsWidget instanceof OpenInDialogFormWidget) {

                        OpenInDialogFormWidget cargoLotsDialogWidget = (OpenInDialogFormWidget) tranCargoLotsWidget;
                        cargoLotsDialogWidget.getOpenButton().setEnabled(false);

                    }
                }

            }
        }
    }


    /**
     * Read all stage trouble messages associated with the tran gkey
     *
     * @param inTranGkey
     * @return the message strings in the context
     */
    private BizResponse readStageTroubleMessages(Long inTranGkey, String inStageId) {
        // Fetches the trouble messages of one stage of the transaction.
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_GKEY.getFieldId(), inTranGkey);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
        return RoadDelegate.executeBizRequest(req, "rodLoadTranStageTroubleMessages");
    }

    /**
     * Outside trouble stages this is false; in trouble it is true while the view finds another
     * stage of the transaction still in trouble.
     */
    private boolean isMoreTroubleStagesToResolve(Long inTranGkey, String inStageId) {
        Boolean returnValue = false;
        //if stage is trouble compute next stage to resolve  if any
        if(CachedGateStage.isTrouble(inStageId)){
            String nextTroubleStageId = _view.readTransactionStages(inTranGkey, null);
            returnValue = nextTroubleStageId != null;
        }
        return  returnValue;
    }

    /**
     * False without a loaded visit; otherwise the visit's has-visit-trouble field.
     */
    private boolean hasVisitTrouble() {
        Boolean hasVisitTrouble = false;
        if (_tvdtlsGkey != null) {
            hasVisitTrouble = (Boolean) ViewHelper.getEntityFieldValue("TruckVisitDetails", _tvdtlsGkey, RoadField.TVDTLS_HAS_VISIT_TROUBLE);

        }

        return hasVisitTrouble;

    }

    public void populateBundleDamagesVaosFromInsp(String inBundleNbr, ValueHolder[] inDmgsVaos) {
        _view.setBundleDamagesValueHolderFromInsp(inBundleNbr, inDmgsVaos);
    }

    public boolean isTruckIdUnique() {
        return RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(getUserContext());
    }

    @Override
    public void setGateStageFormHandler(IGateStageFormEventHandler inHandler) {
        // The handler is called on each dispatchNotification, after truck resets and on dispose.
        _handler = inHandler;
    }

    public boolean isTroubleStage(){
        return CachedGateStage.isTrouble(_stageId);
    }
    private boolean _isManualOprDlgVisible = false;
    /**
     * Dialog built by createTroubleTransactionStagesDialog and shown by
     * showTroubleTransactionStagesDialog.
     */
    private ULCDialog _dialog;
}
