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

/**
 * Controller for the gate form screen; it builds its panel lazily and runs the screen under the
 * user context of its own gate.
 */
public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts, IGateFormController {

	private final String _gateId;
	private final String _stageId;
    private String       _effectiveStageId;
	private final String _baseFormId;

    private GateFormView 							 _view;
	private Map<IMetafieldFormView, GateFormViewTransactionPopulator> _transactionPopulators;
    private GateFormViewTruckPopulator _truckPopulator;

    private static final Logger LOGGER = Logger.getLogger(GateFormViewController.class.getName());

    GateFormViewInfoCommand _infoButtonListener = null;

    private GateScopeChangeHandler _scopeChangeHandler;

    private ULCPollingTimer _truckTimer;
    private ULCPollingTimer _timer;
    private ULCPollingTimer _scaleWeightTransactionTimer;
    private ULCPollingTimer _scaleWeightTruckTimer;

	/**
	 * The effective stage starts out equal to the configured stage.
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
            // A scope coordinate shallower than two levels is below the POS/gate level; the user
            // gets a validation message and an empty panel, and no view, timers or listeners are
            // set up.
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

		attachNodeListener();

		// and make our panel the view.
		_panel = _view;
	}

	private void createView() {
		// Each child table controller is put into the map handed to GateFormView under its table
		// id and is also added as a child of this controller.
		Map<String, ITableViewController> childTableViewControllers = new HashMap<String, ITableViewController>();

		// Instantiate child panel controller to be used by the gate form.
        GateTransactionTableViewController gateTransactionTableViewController = new GateTransactionTableViewController();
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
        // Console selection is started only when no console is chosen yet, the console window has
        // not been shown, and consoles are available. The listener is added before the console
        // lookup starts.
        if (userContext.getConsoleGkey() == null && userContext.isConsoleWindowShown() == false && consoles != null) {
            Serializable[] gateId = {_gateId};
            FrameworkPresentationUtils.getCarinaUIEventManager().addListener(createConsoleSelectionListener());
            GateConsoleProvider.getConsole(null, null, _gateId);
        }
        // The next-truck poll timer is created here but left switched off.
        if (_view.isPollForNextTruckAllowed()) {
            preparePollingTimerForTruck();
            switchPollingTimerForTruck(false);
        }
	}

	/**
	 * Consolidates all of the configuration of the view
	 */
	private void configureView() {
		IMetafieldForm truckForm = _view.getTruckPanel().getForm();
        final IFormWidget driverCardIdWidget = truckForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
        if (driverCardIdWidget != null) {
            // When the driver card changes, the trucking company LOV is narrowed to the driver's
            // companies, or shows all truck companies if no driver key is found for the card.
            driverCardIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(final FormValueEvent inEvent) {
                    final Serializable  driverCardId = (Serializable) driverCardIdWidget.getValue();
                    final IFormWidget trkcWidget = truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
                    if (trkcWidget != null) {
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
                            // Assumes the trucking company widget is an AbstractLovFormWidget; any
                            // other widget type makes this cast throw.
                            AbstractLovFormWidget lovFormWidget = (AbstractLovFormWidget) trkcWidget;
                            lovFormWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
                        }
                        else if (truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() != null) {
                            // The chosen company is saved before the LOV key changes and set back
                            // afterwards, so the user's pick is kept.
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
				clearTransaction();
                _view.refreshLovsForTransactionPanel();
                enableFormWidgets();
			}
		});

		// Order matters here: trouble tasks run first, then the gate arm opens, a new truck starts
		// only if the truck may proceed, and the notification is sent last.
		ULCButton proceedtoTrbleButton = _view.getProceedToTroubleButton();
		proceedtoTrbleButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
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
                // Finishing is skipped when the truck may not proceed.
                if (canTruckProceed()) {
				    finishTruck();
                }
			}
		});

        ULCButton confirmArrivalButton = _view.getConfirmArrivalButton();
		confirmArrivalButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
				confirmArrival(false);
			}
		});

        if (_view.getCustomActionButton() != null) {
            ULCButton customActionButton = _view.getCustomActionButton();
            customActionButton.addActionListener(new AbstractCarinaActionListener() {
                @Override
                public void safeActionPerformed(ActionEvent inEvent) {
                    executeCustomAction();
                }
            });
        }

        ULCButton cancelTruckButton = _view.getCancelTruckButton();
		cancelTruckButton.addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
                // The suspend custom code runs before the visit is cleared, while the visit is
                // still loaded.
                callSuspendButtonCustomCode(inEvent.getActionCommand());
                clearTruckVisit(true);
			}
		});

        final ULCButton restartButton;
        if ((restartButton = _view.getRestartButton()) != null) {
            restartButton.addActionListener(new AbstractCarinaActionListener() {

                @Override
                public void safeActionPerformed(ActionEvent inEvent) {
                    // Restart clears the visit with false, whereas cancel uses true.
                    clearTruckVisit(false);
                }
            });

            // Restart is only allowed while every transaction is still of unknown sub type
            ITableModel tableModel = _view.getTransactionsTableModel();
            tableModel.addTableModelListener(new ITableModelListener() {
                @Override
                public void tableChanged(TableModelEvent inEvent) {
                    // With an empty table the button stays enabled. A row whose sub type is null
                    // or anything other than UK disables it.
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
                    LOGGER.info("Polling timer is stopped for gate " + _gateId + " at stage " + _stageId +
                            " by user : " + getUserContext().getUserId());
                    // Stopping the poll timer also enables restart, whatever the transaction sub
                    // types are.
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
                _view.refreshLovs();
                populateTransactionsListTable();
			}
		});

		ULCButton infoButton = _view.getInfoButton();
		_infoButtonListener = new GateFormViewInfoCommand(this);
		infoButton.addActionListener(_infoButtonListener);

		if (_view.hasSearchPanel()) {
        	// Tabbing onto the cancel button starts a new truck and moves focus back to the
        	// license field. This requires the search form to contain the truck license widget.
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
                        // A license search runs only for a non-null value. The other search fields
                        // below search on every change, including when they are cleared.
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
        // Unlike the next-truck timer, the scale weight timer is switched on as soon as it is
        // prepared.
        if (_view.isPollForTruckScaleWeightConfigured()) {
            preparePollingTimerForTruckScaleWeight();
            switchPollingTimerForTruckScaleWeight(true);
        }
        addListenerForTransactionTypeDropDown();
        addActionElementForAppointmentTable();
        addActionElementForGroupsTable();
		// The map must exist before addTransactionPopulators fills it.
		_transactionPopulators = new HashMap<IMetafieldFormView, GateFormViewTransactionPopulator>();
		addTransactionPopulators();


        ULCAndEnabler transactionChooserEnabler = new ULCAndEnabler();

        IMetafieldForm form = _view.getTruckPanel().getForm();
        IFormWidget[] formWidgets = form.getFormWidgets();
        // Only truck form components that are themselves IEnablers are added to the AND enabler;
        // all other components are skipped.
        for (int i = 0; i < formWidgets.length; i++) {
            IFormWidget formWidget = formWidgets[i];
            ULCComponent formComponent = formWidget.getComponent();
            if (formComponent instanceof IEnabler) {
                transactionChooserEnabler.add((IEnabler)formComponent);
            }
        }
		IFormWidget entryLaneWidget = form.getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
		// The lane LOV is narrowed to this gate only when no lane is set yet. With a null gate id
		// the LOV key is left unchanged.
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
   		// Tabbing out of the transactions table goes to the transaction type dropdown.
   		tableComponent.setNextFocusableComponent(_view.getTransactionTypeDropdown());

        addListenersToTruckAndMidPanel();
		// startNewTruck runs last, so every button, search and populator listener is already
		// attached when the first truck is set up.
		startNewTruck();
	}

    private void addListenersToTruckAndMidPanel() {
        // The truck populator is created once and reused if this method runs again.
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
                    Serializable driverKey = getDriverKeyFromTruckCompanyDriver(driverCardId);
                    if (driverKey != null) {
                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.truckDriverCompany", driverKey);
                        inTarget.setLovKey(lovKey);
                    } else {
                        inTarget.setLovKey(RoadLovFactory.TRUCK_COMPANIES);
                    }
                }
            });
            // Assumes the trucking company widget is an AbstractLovFormWidget; any other widget
            // type makes this cast throw.
            AbstractLovFormWidget lovFormWidget = (AbstractLovFormWidget) trkcWidget;
            lovFormWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
        }
    }
}
