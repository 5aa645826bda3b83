/*
 * Drives a gate clerk's truck-visit form: configure() attaches listeners to the buttons, search
 * fields and truck-panel widgets, then calls startNewTruck() to reset the form for the first
 * truck. Search-field changes call searchForTTOrTV. The transaction dropdown leads to
 * showTransactionPane, which sets the current transaction panel. The save, finish, confirm-arrival
 * and proceed-to-trouble actions send BizRequests or IRoadBizFacade calls to the server and show
 * the returned messages in dialogs. Those actions share the inherited truck-visit key, transaction
 * key, stage and gate ids, and polling timers. Most successful paths end in startNewTruck, which
 * clears that shared state and restarts polling. Tab activation switches the user context and
 * gates the Ctrl hot key, and dispose stops every timer before the superclass disposes.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.navigation.INavigationManager;
import com.talbero.framework.presentation.navigation.NavigationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.IHotKeyHandler;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.extension.ui.GateFormFieldExtensionContext;
import com.talbero.road.extension.ui.GateFormFieldExtensionResponse;
import com.talbero.road.extension.ui.GateFormFieldInterceptionHandler;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.command.ConfigurableGateFormCommand;
import com.talbero.road.presentation.ui.message.GateButtonTypes;
import com.talbero.road.presentation.util.GateFormTransactionPopulator;
import com.talbero.road.presentation.util.GateFormTruckPopulator;
import com.talbero.road.presentation.util.GateFormUtil;
import com.talbero.road.presentation.util.RoadUiUtil;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Adds the clerk-facing button behaviour to ConfigurableGateFormController and implements
 * IHotKeyHandler, so onCtrlKeyPressed can trigger the same actions as the buttons.
 */
public class GateFormController extends ConfigurableGateFormController implements IHotKeyHandler {

  /**
   * True only between onTabActivation and onTabDeactivation; onCtrlKeyPressed ignores the hot key
   * while it is false, so a form on a tab the clerk is not looking at does not save or finish
   * anything.
   */
  private boolean _isTabActive;

	@Override
  public boolean isHasTruckSearchPanel() {
    return isTroubleStage();
  }

  /**
   * Answers whether a truck visit may be started at the current stage by looking up the stage's
   * truck-visit configuration; a missing configuration blocks a normal stage but not the trouble
   * stage.
   */
  protected boolean canInitializeTruckVisitForStage() {
    // Find the GateStg config line for the truck indicated by the LPN
    CachedGateStageBaseConfiguration tvStage = _config.getStageTruckVisitConfig(getStageId());
    // Fail gracefully if entry gate based on LPN and none configured
    if (tvStage == null && !isTroubleStage()) {
      // The message is filled with _stageId, so the clerk sees which stage lacks a truck-visit
      // line; the caller gets false and should not go on to create the visit.
      MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID, null, new String[]{_stageId}),
                                      RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID, RoadPropertyKeys.GATE__NO_TRUCK_VISIT_STAGE_FOR_ID);
      return false;
    }
    return true;
  }

  protected boolean hasTruckVisitStage() {
    // This controller always reports a truck visit stage, so any check on it in the superclass
    // passes.
    return true;
  } //End of method hasTruckVisitStage


  /**
   * Handles TAB activation
   *
   * @param inCarinaUIEvent a CarinaUIEvent
   */
  public void onTabActivation(CarinaUIEvent inCarinaUIEvent) {
    // The superclass handles activation first; then the scope handler switches to the gate's user
    // context, so later business calls from this tab run under the gate's scope.
    super.onTabActivation(inCarinaUIEvent);
    _scopeChangeHandler.switchToGateUserContext(_gateId);
    _isTabActive = true;
  } //End of method onTabActivation

  public void onTabDeactivation(CarinaUIEvent inCarinaUIEvent) {
    super.onTabDeactivation(inCarinaUIEvent);
    // Restores the context that was active before the tab was shown, the inverse of
    // onTabActivation; the flag is cleared so the hot key stops acting on this form.
    _scopeChangeHandler.switchToOriginalContext();
    _isTabActive = false;
  }

  public void onCtrlKeyPressed(int inEventKeyCode) {
    // The key is acted on only when it matches the configured hot key, this tab is active and no
    // modal dialog is open, so a key press cannot trigger an action behind a question the clerk
    // must still answer.
    if(getHotKeyValue() == inEventKeyCode && _isTabActive && !getGateUiProcessor().openModalDialogPresent()) {
      // Save has priority: whenever the save button exists and is enabled, the hot key saves the
      // transaction, whatever the finish and trouble buttons show.
      if((_saveTransactionButton != null && _saveTransactionButton.isEnabled()) || (_saveTransactionButton != null && _saveTransactionButton.isEnabled() &&
                                                                                    _proceedToTroubleButton != null && _proceedToTroubleButton.isEnabled())) {
        saveTransaction();
      } else if(_saveTransactionButton != null && !_saveTransactionButton.isEnabled() && getFinishTruckButton() != null && getFinishTruckButton().isEnabled()) {
        if(canTruckProceed()) {
          finishTruck();
        }
      } else if(_saveTransactionButton != null && !_saveTransactionButton.isEnabled() && getFinishTruckButton() != null && !getFinishTruckButton().isEnabled() &&
                _proceedToTroubleButton != null && _proceedToTroubleButton.isEnabled()) {
        // Same order as the proceed-to-trouble button: run trouble tasks, open the gate arm, then
        // reset for a new truck only if the server lets this truck proceed.
        executeTruckVisitTroubleTasks();
        openGateArm();
        if(canTruckProceed()) {
          startNewTruck();
        }

        dispatchNotificationIfNoOpenDialogs();
      } else if(_saveTransactionButton != null && !_saveTransactionButton.isEnabled() && getFinishTruckButton() != null && getFinishTruckButton().isEnabled() &&
                _proceedToTroubleButton != null && _proceedToTroubleButton.isEnabled()) {
        if(canTruckProceed()) {
          finishTruck();
        }
      }
    }
  }

  //overriding in GateFormController to handle the additional truck fields added specifically
  @SuppressWarnings("serial")
  protected void configure() {
    // The superclass builds the panels and widgets that the listeners below are attached to, so it
    // must run first.
    super.configure();
    // Without a gate configuration nothing below is wired: no button listeners, no polling and no
    // startNewTruck.
    if (getGateConfiguration() == null) {
      return;
    }

    // The truck-company, visibility and driver-card handling applies only when the form has a
    // truck details panel.
    if (_hasTruckDetailsPanel) {

      //This filters the truck lov based on the selection of truck company.

      final ICarinaWidget trkcomWdgt = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
      final ICarinaWidget trkWdgt = _truckPanelFormController.getFormWidget(RoadBizMetafield.TVDTLS_TRUCKING_ID);

      if (trkcomWdgt != null) {
        // When the trucking company changes, the truck LOV is narrowed to that company's trucks;
        // for example, a company key of 42 gives a ParentDependentLovKey built from the
        // company-trucks LOV key and 42.
        trkcomWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {

          @SuppressWarnings({"rawtypes", "unchecked"})
          @Override
          protected void safeValueChanged(CarinaFormValueEvent inEvent) {

            Serializable trkcomGkey = (Serializable) trkcomWdgt.getValue();

            ParentDependentLovKey lovKey = new ParentDependentLovKey(RoadLovFactory.TRUCK_COMPANIES_TRUCK.getKey(), trkcomGkey);

            if(trkWdgt != null){
              Serializable trkGkey = (Serializable) trkWdgt.getValue();

              // The truck LOV is replaced only while no truck is chosen, so a truck the clerk
              // already picked is not disturbed by a later company change.
              if(trkGkey == null) {
                ((ICarinaLovWidget) trkWdgt).setLovKey(lovKey);
              }
            }
          }
        });
      }

      // Loop over the driver and trucking company groups and hide fields configured as invisible (or "none"  in
      //older parlance)
      ICarinaWidget[] formWidgets = _truckPanelFormController.getFormWidgets();
      // Every truck-panel widget whose field usage is HIDDEN or NONE is made invisible; null slots
      // in the widget array are skipped.
      for (int i = 0; i < formWidgets.length; i++) {
        ICarinaWidget formWidget = formWidgets[i];
        if (formWidget != null) {
          if (DisplayMode.HIDDEN.equals(formWidget.getFieldUsage().getDisplayMode())
            || DisplayMode.NONE.equals(formWidget.getFieldUsage().getDisplayMode())) {
            formWidget.setVisible(false);
          }
        }
      }

      final ICarinaWidget driverCardIdWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
      if (driverCardIdWidget != null) {
        // When the driver card changes, the trucking company LOV is limited to the companies
        // linked to that driver, or falls back to all companies when no driver key is found.
        driverCardIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

          @SuppressWarnings("rawtypes")
          @Override
          protected void safeValueChanged(CarinaFormValueEvent inEvent) {

            Serializable driverCardId = (Serializable) driverCardIdWidget.getValue();
            ICarinaWidget trkcWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
            if (trkcWidget != null) {
              // The company's current value is read through this controller's widget, while the
              // LOV change below goes to the truck panel's widget.
              if (getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() == null) {
                if (trkcWidget instanceof ICarinaLovWidget) {

                  Serializable driverKey = getDriverKeyFromTruckCompanyDriver(driverCardId);
                  if (driverKey != null) {
                    // The driver key from getDriverKeyFromTruckCompanyDriver is the parent key, so
                    // the list shows only companies tied to that driver.
                    ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.truckDriverCompany", driverKey);
                    ((ICarinaLovWidget) trkcWidget).setLovKey(lovKey);
                  } else {
                    ((ICarinaLovWidget) trkcWidget).setLovKey(RoadLovFactory.TRUCK_COMPANIES);
                  }
                  ((ICarinaLovWidget) trkcWidget).setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
                }
              } else if (getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() != null) {
                // The company already chosen is kept so it can be put back once the LOV has been
                // switched.
                Object trkCo = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue();
                if (trkcCompanyBelongsToDriver(trkCo)) {
                }
                if (trkcWidget instanceof ICarinaLovWidget) {

                  Serializable driverKey = getDriverKeyFromTruckCompanyDriver(driverCardId);
                  if (driverKey != null) {
                    ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.truckDriverCompany", driverKey);
                    ((ICarinaLovWidget) trkcWidget).setLovKey(lovKey);
                  } else {
                    ((ICarinaLovWidget) trkcWidget).setLovKey(RoadLovFactory.TRUCK_COMPANIES);
                  }
                  ((ICarinaLovWidget) trkcWidget).setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
                }
                // Writes back the company captured before the LOV key was replaced, so the clerk's
                // selection is kept after the list changes.
                getFormWidget(RoadField.TVDTLS_TRK_COMPANY).setValue(trkCo);
              }
            }
          }
        });
      }
    }
    // Save works both from a click and from the Enter key, and both paths go through the same
    // saveTransaction.
    _saveTransactionButton.addListener(new AbstractCarinaEventListener() {
      public void safeActionPerformed(CarinaUIEvent inEvent) {
        saveTransaction();
      }
    });

    _saveTransactionButton.addEnterKeyListener(new AbstractCarinaEventListener() {
      @Override
      public void safeActionPerformed(CarinaUIEvent inEvent) {
        saveTransaction();

      }
    });

    // After the transaction is cleared, its LOVs are refreshed and the widgets re-enabled, so the
    // panel is ready for new input.
    CarinaButton clearTransactionButton = getClearTransactionButton();
    clearTransactionButton.addListener(new AbstractCarinaEventListener() {
      public void safeActionPerformed(CarinaUIEvent inEvent) {
        clearTransaction();
        refreshLovsForTransactionPanel();
        enableFormWidgets();
      }
    });

    // Proceeding to trouble runs the trouble tasks and opens the arm before any reset; the form is
    // reset only when the server lets the truck proceed, and notifications go out only when no
    // dialog is still open.
    CarinaButton proceedtoTrbleButton = getProceedToTroubleButton();
    proceedtoTrbleButton.addListener(new AbstractCarinaEventListener() {
      public void safeActionPerformed(CarinaUIEvent inEvent) {
      	executeTruckVisitTroubleTasks();
      	openGateArm();
        if(canTruckProceed()) {
          startNewTruck();
        }
        dispatchNotificationIfNoOpenDialogs();
      }
    });

    // Finishing is checked first with canTruckProceed; finishTruck then does its own validation
    // and submission.
    CarinaButton finishTruckButton = getFinishTruckButton();
    finishTruckButton.addListener(new AbstractCarinaEventListener() {
      public void safeActionPerformed(CarinaUIEvent inEvent) {
        if(canTruckProceed()) {
          finishTruck();
        }
      }
    });

    getConfirmArrivalButton().addListener(new AbstractCarinaEventListener() {
      public void safeActionPerformed(CarinaUIEvent inEvent) {
        // The first attempt never overrides errors; confirmArrival offers an override in its error
        // dialog when overrides are allowed.
        confirmArrival(false);
      }
    });

    // The custom action buttons are optional, so each is wired only when the form created it.
    if (getCustomActionButton() != null) {
      getCustomActionButton().addListener(
          new AbstractCarinaEventListener() {
            public void safeActionPerformed(
                CarinaUIEvent inEvent) {
              executeCustomAction();
            }
          });
    }

    // Custom Action button to handle Transactional Group
    if (getCustomTranActionButton() != null) {
      getCustomTranActionButton().addListener(
          new AbstractCarinaEventListener() {
            public void safeActionPerformed(
                CarinaUIEvent inEvent) {
              // A null metafield makes executeGateFormFieldExtension skip its request-context
              // guard, so this button always runs the extension for the selected transaction type.
              executeGateFormFieldExtension(null, getSelectedTransactionType());
            }
          });
    }
    
    // Cancel first passes the event data to the suspend custom code, then clears the visit and the
    // scan cache, asking for confirmation first if a visit is loaded, and finally puts focus on
    // the license search field.
    CarinaButton cancelTruckButton = getCancelTruckButton();
    cancelTruckButton.addListener(new AbstractCarinaEventListener() {
      public void safeActionPerformed(CarinaUIEvent inEvent) {
      	
      	//call the custom action if suspend button is pressed.
      	callSuspendButtonCustomCode ((String) inEvent.getData());
        clearTruckVisit(true);
        FormController searchPanelFormController = getSearchPanelFormController();
        if (searchPanelFormController != null) {
          ICarinaWidget truckLicenseWidget = searchPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
          if (truckLicenseWidget != null) {
            truckLicenseWidget.requestFocus();
          }
        }
      }
    });

   // The restart button exists only when polling for the next truck is enabled; it clears the
   // visit but keeps the console lane's scan cache.
   CarinaButton restartButton = getRestartButton();
    if(null != restartButton) {
      restartButton.addListener(new AbstractCarinaEventListener() {
        public void safeActionPerformed(CarinaUIEvent inEvent) {
          clearTruckVisit(false);
        }
      });
      // The transaction table listener is added only together with the restart button, that is,
      // only in polling mode.
      getGateUiProcessor().addTransactionTableModelListener();
    }

    // Stopping the poll halts the truck polling timer and its indicator, shows the live indicator
    // as manual, and enables Restart so the clerk can resume.
    CarinaButton stopPollingTimerButton = getStopPollingTimerButton();
    if(null != stopPollingTimerButton) {
      stopPollingTimerButton.addListener(new AbstractCarinaEventListener() {
        public void safeActionPerformed(CarinaUIEvent inEvent) {
        	LOGGER.info("Polling timer is stopped for gate " + _gateId + " at stage " + _stageId + " by user : " + getUserContext().getUserId());
          switchPollingTimerForTruck(false);
          switchPollingTimerIndicator(false);
          setTimeLiveIndicatorToManual();

          if(null != restartButton) {
            restartButton.setEnabled(true);
          }
        }
      });
    }

    // Refresh reloads every LOV and rebuilds the transactions list table, without resetting the
    // truck.
    CarinaButton refreshButton = getRefreshButton();
    refreshButton.addListener(new AbstractCarinaEventListener() {
      public void safeActionPerformed(CarinaUIEvent inEvent) {
        refreshLovs();
        populateTransactionsListTable();
      }
    });

    final FormController searchPanelFormController = getSearchPanelFormController();
    // The search listeners are added only when the form has a truck details panel or is at the
    // trouble stage.
    if (searchPanelFormController != null && (isHasTruckDetailsPanel() || isTroubleStage())) {
      ICarinaWidget tvWidget = searchPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
      if (tvWidget != null) {
        tvWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          @Override
          protected void safeValueChanged(CarinaFormValueEvent inEvent) {
            // The license field searches only when it has a value, whereas the other search fields
            // below search on any change, including being cleared.
            if (searchPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue() != null) {
              searchForTTOrTV();
            }
          }
        });
      }

      ICarinaWidget ttWidget = searchPanelFormController.getFormWidget(RoadField.TRAN_NBR);
      if (ttWidget != null) {
        ttWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          @Override
          protected void safeValueChanged(CarinaFormValueEvent inEvent) {
            searchForTTOrTV();
          }
        });
      }

      ICarinaWidget drvLicNbrWidget = searchPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
      if (drvLicNbrWidget != null) {
        drvLicNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          @Override
          protected void safeValueChanged(CarinaFormValueEvent inEvent) {
            searchForTTOrTV();
          }

        });
      }

      ICarinaWidget gosTvKeyWidget = searchPanelFormController.getFormWidget(RoadField.TVDTLS_GOS_TV_KEY);
      if (gosTvKeyWidget != null) {
        gosTvKeyWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          @Override
          protected void safeValueChanged(CarinaFormValueEvent inEvent) {
            searchForTTOrTV();
          }

        });
      }

      ICarinaWidget drvCardIdWidget = searchPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
      if (drvCardIdWidget != null) {
        drvCardIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          @Override
          protected void safeValueChanged(CarinaFormValueEvent inEvent) {
            searchForTTOrTV();
          }

        });
      }
    }

    // When polling for the scale weight is configured, its timer is prepared and switched on as
    // part of configuration.
    if (isPollForTruckScaleWeightConfigured()) {
      preparePollingTimerForTruckScaleWeight();
      switchPollingTimerForTruckScaleWeight(true);
    }
    // Dropdown changes lead to showTransactionPane, and the appointment and groups tables get
    // their action elements here.
    addListenerForTransactionTypeDropDown();
    getGateUiProcessor().addActionElementForAppointmentTable();
    getGateUiProcessor().addActionElementForGroupsTable();
    // addTransactionPopulator puts into this map, so the map must exist before any transaction
    // panel gets a populator; dispose sets it back to null.
    _transactionPopulators = new HashMap<FormController, GateFormTransactionPopulator>();

    // The lane widgets are cast to LOV widgets; entry and exit lane lists are filtered by the gate
    // id, but only while no lane is chosen and a gate id is known.
    ICarinaLovWidget entryLaneWidget = searchPanelFormController == null ? null : (ICarinaLovWidget)searchPanelFormController.getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
    if (entryLaneWidget != null && entryLaneWidget.getValue() == null && _gateId != null) {
      ParentDependentLovKey lovKey = new ParentDependentLovKey("entryLaneId", _gateId);
      entryLaneWidget.setLovKey(lovKey);
    }

    ICarinaLovWidget exitLaneWidget = searchPanelFormController == null ? null : (ICarinaLovWidget)searchPanelFormController.getFormWidget(RoadField.TVDTLS_EXIT_LANE);
    if (exitLaneWidget != null && exitLaneWidget.getValue() == null && _gateId != null) {
      ParentDependentLovKey lovKey = new ParentDependentLovKey("exitLaneId", _gateId);
      exitLaneWidget.setLovKey(lovKey);
    }

    // The populator fills the truck mid-panel LOVs now, so they have content before the first
    // truck.
    GateFormTruckPopulator truckPopulator = new GateFormTruckPopulator(this);
    truckPopulator.initializeTruckMidPanelLovs();

    // Called last so that the reset, and any polling it starts, runs with every listener and
    // button already in place.
    startNewTruck();

  }

  /**
   * Keeps one populator per transaction form controller; a second call for the same controller is
   * ignored, so its events are not registered twice. isOutStage tells the populator which
   * direction the stage handles.
   */
  protected void addTransactionPopulator(FormController inFormController, TranSubTypeEnum inSubType) {
    if (inFormController != null && getTransactionPopulators().get(inFormController) == null) {

      GateFormTransactionPopulator transactionPopulator = new GateFormTransactionPopulator(this, inFormController);
      transactionPopulator.addEventsToTranForms(inSubType, isOutStage());
      _transactionPopulators.put(inFormController, transactionPopulator);
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private Boolean trkcCompanyBelongsToDriver(Object inTrkcCo) {
    if(getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) == null) {
      return false;
    }
    String drvCardId = (String) getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();
    if (drvCardId != null) {
      BizRequest req = new BizRequest(getUserContext());
      req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), drvCardId);

      CrudOperation crud = new CrudOperation(null,   // UniversalField
          5,   // crud action
          "TruckCompanyDriver", // beanId
          null, // FieldChanges
          null); // MetafieldIdList
      req.addCrudOperation(crud);

      // Runs the rodPopulateTruckCompanyDriver request synchronously; only its query result is
      // used, not its messages.
      BizResponse response = CrudDelegate.executeBizRequest(
          req, "rodPopulateTruckCompanyDriver");
      QueryResult queryResult = response.getQueryResult();
      if (queryResult.getTotalResultCount() == 0) {
        return false;
      } else {
        Iterator queryResultItr = queryResult.getIterator();
        while (queryResultItr.hasNext()) {
          ValueHolder vao = (ValueHolder) queryResultItr.next();
          if (vao != null) {
            // The stored company value is compared with equals against the value passed in, so
            // both must be of the same type to match.
            if (vao.getFieldValue(RoadField.TRKCDRV_TRK_CO).equals(inTrkcCo)) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  @SuppressWarnings("serial")
  protected void createTruckButtonsAndLabels() {
    // The superclass creates its buttons first; the buttons created here replace or add to them
    // before showTruckButtonsForStage decides which are shown.
    super.createTruckButtonsAndLabels();
    _cancelTruckButton = PresentationViewHelper.createCancelButton();
    _cancelTruckButton.setVisible(isCancelButtonVisible());
    _truckPanelHelpButton = PresentationViewHelper.createButton(null,
        FrameworkIcons.HELP_NEW_LNF_16x16_NORMAL);
    // The help button stays visible but cannot be used unless security grants the HELP action on
    // GATE_DYNA_FORM.
    boolean helpGranted = FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.HELP, "GATE_DYNA_FORM");
    _truckPanelHelpButton.setInoperable(!helpGranted);

    _consoleLabel = createLabelWidget("gateConsoleLabelTempField");
    // GateFormUtil receives the console label so it can show the console id.
    GateFormUtil.setConsoleId(_consoleLabel);

    _timerLiveIndicatorLabel = createLabelWidget("gateTimerLiveIndicatorLabelTempField");

    getGateUiProcessor().setGateFormHelp(_stageId);

    _confirmArrivalButton = PresentationViewHelper.createButton(RoadPropertyKeys.CONFIRM_ARRIVAL, FrameworkIcons.OK_NEW_LNF_16x16_NORMAL);
    _finishTruckButton = PresentationViewHelper.createButton(RoadPropertyKeys.PROCEED_TO_NEXT_STAGE, FrameworkIcons.OK_NEW_LNF_16x16_NORMAL);
    _proceedToTroubleButton = PresentationViewHelper.createButton(RoadPropertyKeys.PROCEED_TO_TROUBLE_STAGE, FrameworkIcons.OK_NEW_LNF_16x16_NORMAL);
    // Restart and Stop Polling are created only when polling for the next truck is enabled;
    // otherwise they stay null, and configure and clearComponents check for that.
    _restartButton = isPollNextTruckEnabled() ? PresentationViewHelper.createButton(RoadPropertyKeys.RESTART, FrameworkIcons.CANCEL_NEW_LNF_16x16_NORMAL) : null;
    _stopPollingTimerButton = isPollNextTruckEnabled() ? PresentationViewHelper.createButton(RoadPropertyKeys.STOP_POLLING_TIMER, FrameworkIcons.CANCEL_NEW_LNF_16x16_NORMAL): null;

    if(_stopPollingTimerButton != null) {
      // Stop Polling starts disabled; in this class it is changed only through its own listener
      // and the stop-polling path.
      _stopPollingTimerButton.setEnabled(false);
    }

    // Runs after every button exists, so the stage-specific visibility can cover all of them.
    showTruckButtonsForStage(getStageId());
  }

  @SuppressWarnings("serial")
  protected void showTransactionPane(String inSelectedTranSubTypeId) {

    //If the message panel is displayed, redraw it to show the actual transaction form.
    if (!EMPTY_PANEL_KEY.equals(inSelectedTranSubTypeId)) {
      // The chosen sub-type and its form controller become the shared current transaction state
      // that save and field extensions read.
      _selectedTransactionType = TranSubTypeEnum.getEnum(inSelectedTranSubTypeId);
      FormController tranSubTypeFormController = getTranSubTypeFormController(_selectedTransactionType);
      _currentTransactionPanelFormController = tranSubTypeFormController;
    } else {
      _selectedTransactionType = null;
      _currentTransactionPanelFormController = null;
    }

    getGateUiProcessor().updateTranHelpButton();
    // The pane is redrawn from the dropdown's current value, not from the argument.
    getGateUiProcessor().redrawTransactionDetailsPane((String) getTransactionTypeDropdown().getValue());
    if (_currentTransactionPanelFormController != null) {

      _currentTransactionPanelFormController.getFormWidgets();
      // The cargo lots, BL item yard position and cargo damage widgets are hidden whenever a
      // transaction panel is shown.
      ICarinaWidget cargoLotWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
      if (cargoLotWidget != null) {
        cargoLotWidget.setVisible(false);
      }
      ICarinaWidget yardPosWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
      if (yardPosWidget != null) {
        yardPosWidget.setVisible(false);
      }
      ICarinaWidget crgDmgWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CRG_DMG_VAO);
      if (crgDmgWidget != null) {
        crgDmgWidget.setVisible(false);
      }
    }
    // The truck can be completed only when no transaction panel is shown; otherwise the trucking
    // company is populated for the transaction.
    boolean canCompleteTruck = (_currentTransactionPanelFormController == null);
    if (!canCompleteTruck) {
      populateTruckingCompany();
    }
    // Finish depends only on whether a transaction is mandatory, independent of which pane is
    // shown.
    getFinishTruckButton().setEnabled(isTranNotMandatory());

    // Save is enabled exactly when a transaction panel is shown, and the default button follows
    // the same choice.
    enableSaveTransactionButton(!canCompleteTruck);
    getGateUiProcessor().setDefaultButton(canCompleteTruck);
  }

  private void enableSaveTransactionButton(boolean inEnable) {
    CarinaButton carinaButton = getSaveTransactionButton();
    carinaButton.setEnabled(inEnable);
  }

  protected void addTransactionalPanelFormListeners(FormController inTranSubTypeFormController) {
    // Each change to the cargo lots table recomputes the moved quantity, adding the widget's
    // initialCargoMoveQty attribute.
    final ICarinaWidget tranCargoLotsWidget = inTranSubTypeFormController.getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
    if (tranCargoLotsWidget != null) {
      tranCargoLotsWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(CarinaFormValueEvent inEvent) {
          if(tranCargoLotsWidget.getValue() != null) {
            Double qty = (Double) tranCargoLotsWidget.getAttribute("initialCargoMoveQty");
            moveCargolotQuantity((Map) tranCargoLotsWidget.getValue(), qty);
          }
        }
      });
    }

    // When the BL lov filter is on, filter the BL lov by the selected transaction type.
    boolean isBlLovFilterOn = RoadConfig.CARGO_BL_LOV_FILTER.isOn(PresentationContextUtils.getRequestContext().getUserContext());
    if(isBlLovFilterOn){
      TranSubTypeEnum tranSubType = getSelectedTransactionType();
      // Only the DB and RB sub-types get a filtered BL list, and only when the BL widget exists
      // and is visible.
      if (tranSubType != null && (TranSubTypeEnum.DB.equals(tranSubType) || TranSubTypeEnum.RB.equals(tranSubType))){
        ICarinaWidget tranBlWidget = inTranSubTypeFormController.getFormWidget(RoadGuiMetafield.TRAN_BL);
        //set the dynamic lov if exists to show the filtered list
        if(tranBlWidget != null && tranBlWidget.isVisible()) {
          // The domain query is scoped by the complex key from the request context; a null query
          // leaves the LOV unchanged.
          Serializable complexGkey = ContextHelper.getComplexKey(PresentationContextUtils.getRequestContext());
          DomainQuery dq = RoadUiUtil.getDqForBlLov(tranSubType, complexGkey);
          if (dq != null) {
            IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
            ((ICarinaLovWidget) tranBlWidget).setLovKey(lovKey);
          }
        }
      }
    }

  }

  /**
   * Iterate the Cargo Lot (BL Item) List Table's VAO elements and compute the total moved quantity of cargo and populate the same
   *
   * @param inCargoLotWidgetValue
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void moveCargolotQuantity(Map inCargoLotWidgetValue, Double inQty) {

    // Sums the move quantities of the cargo lots and writes the total into the moved-quantity
    // field. For example, lots of 3.0 and 2.5 with an initial quantity of 1.0 give 6.5.
    Map<Long, List<ValueObject>> valueMap = inCargoLotWidgetValue;

    if(valueMap != null && !valueMap.isEmpty()){

      // Only the first map entry is read; any further entries do not add to the total.
      Map.Entry<Long, List<ValueObject>> mapEntry = valueMap.entrySet().iterator().next();

      if(mapEntry != null) {

        List<ValueObject> values = mapEntry.getValue();
        int i = 0;
        Double totalMovedQty = 0.0;
        if (values != null && !values.isEmpty()) {
          for(; i < values.size(); i++) {
            ValueObject lotVao = values.get(i);
            // A lot adds to the total only when its move-quantity field is present and non-null;
            // other lots count as zero.
            if(lotVao.isFieldPresent(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY)
              && lotVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY) != null) {
              Double lotMoveQty = (Double) lotVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
              if(lotMoveQty != null) {
                totalMovedQty += lotMoveQty;
              }
            }
          }
        }

        FormController formController = getCurrentTransactionPanelFormController();
        // Nothing is written when the lots sum to zero or less, even if inQty is positive, so a
        // total of 0.0 plus an initial quantity of 2.0 leaves the field unchanged.
        if(formController != null && totalMovedQty > 0) {
          ICarinaWidget qtyMovedWidget = formController.getFormWidget(RoadField.TRAN_BL_ITEM_QTY_MOVED);
          if(qtyMovedWidget != null) {
            //Add the qty for any other, for ex: attachments and set the same to moved qty field.
            if(inQty != null && inQty > 0.0) {
              totalMovedQty += inQty;
            }
            qtyMovedWidget.setValue(totalMovedQty);
          }
        }
      }
    }
  }

  private boolean canTruckProceed() {
    // The server decides using the current visit key and the effective stage; any severe messages
    // are displayed whatever the answer, and the boolean is returned to the caller.
    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    boolean canProceed = roadBizFacade.canTruckProceed(getUserContext(), mc, _tvdtlsGkey, _effectiveStageId);
    FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
    return canProceed;
  }

  private void openGateArm() {
    // Asks the server to open the arm for the current visit; a failure is reported through severe
    // messages only and does not stop the caller's next steps.
    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    roadBizFacade.openGateArm(getUserContext(), mc, getTvdtlsGkey());
    FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ARM_FAILED_TO_OPEN, RoadPropertyKeys.GATE__ARM_FAILED_TO_OPEN);
  }

  private void clearTruckVisit(final boolean inClearScanCache) {
    // With a visit loaded, the reset happens only if the clerk answers YES in the dialog callback;
    // with no visit, the form is reset at once.
    if (getTvdtlsGkey() != null) {
      OptionDialog.showQuestion(RoadPropertyKeys.GATE__CONFIRM_CANCEL,
                                RoadPropertyKeys.GATE__CONFIRM_CANCEL,
                                ButtonTypes.YES_NO,
                                new AbstractCarinaOptionCommand() {
        protected void safeExecute(ButtonType inOption) {
          if (ButtonType.YES.equals(inOption)) {
            startNewTruck(inClearScanCache);
            dispatchNotification();
          }
        }
      });
    } else {
      startNewTruck(inClearScanCache);
      dispatchNotification();
    }
  }

  @SuppressWarnings("rawtypes")
  private void forceTruckVisit(boolean inOverrideErrors) {

    BizRequest req = new BizRequest(getUserContext());

    try {
      FieldChanges fcs = new FieldChanges();
      fcs.setFieldChange(ArgoField.CVD_GKEY, getTvdtlsGkey());

      // Set the stage in case the user changed it.
      // Also set the gate ID for gate-dependent validations.
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
      req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);

      req.setParameter("forceStageFlag", "true");
      // The override choice travels as the IGNORE_OVERRIDABLE_ERRORS parameter, so the same
      // request serves both the Proceed and the Override buttons.
      req.setParameter(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId(), inOverrideErrors);

      CrudOperation crud = new CrudOperation(null,   // UniversalField
          1,   // crud action
          "TruckTransaction", // beanId
          fcs,   // FieldChanges
          null); // MetafieldIdList
      req.addCrudOperation(crud);

      BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
      if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
        Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
        displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
        return;
      } else if (response.getMessageCount(MessageLevel.WARNING) > 0) {
        Iterator msgItr = response.getMessages(MessageLevel.WARNING).iterator();
        displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
        return;
      }

    } catch (Exception e) {
      MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, null, new String[]{e.getMessage()}),
                                      RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT,
                                      RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
      return;
    }
    startNewTruck();
  }

  @SuppressWarnings("rawtypes")
  private void finishTruck() {
    LOGGER.info("finishTruck: ");
    boolean canFinishTruck = true;

    //Save the truck details before finishing the truck
    if (_hasTruckDetailsPanel) {
      // Saving comes before validation so the server validates the details the clerk just entered;
      // a failed save ends the finish here.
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
    fcs.setFieldChange(ArgoField.CVD_GKEY, getTvdtlsGkey());

    // Set the stage in case the user changed it.
    // Also set the gate ID for gate-dependent validations.
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);

    CrudOperation crud = new CrudOperation(null,   // UniversalField
        1,   // crud action
        "TruckTransaction", // beanId
        fcs,   // FieldChanges
        null); // MetafieldIdList
    req.addCrudOperation(crud);
    BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");

    Object parent = null;
    ValueObject vao = response.getValueObject("printRequestEntry");
    // The print-command dialog, if one is shown, becomes the parent for any warnings shown further
    // down.
    parent = getGateUiProcessor().showFinishTruckPrintCommandsIfNeeded(vao);

    //Only the error notification is handled here.
    Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
    if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
      MessageCollector msgcltr = ArgoUtils.createMessageCollector(msgItr);
      // Severe errors other than the four listed keys get a dialog that can force the visit on; if
      // any listed key is present, the messages are only displayed and nothing can be forced.
      if(!msgcltr.containsMessage(RoadPropertyKeys.GATE__TRANS_NONE_TO_GO_FORWARD)
         && !msgcltr.containsMessage(RoadPropertyKeys.GATE__TRUCK_VISIT_HAS_INCOMPLETE_TRANSACTIONS)
         && !msgcltr.containsMessage(RoadPropertyKeys.GATE__EXCHANGE_LANE_UNAVAILABLE)
         && !msgcltr.containsMessage(RoadPropertyKeys.GATE__ERROR_PROCESS_ALL_TRANSACTIONS)) {
        MessageCollector msCollector = ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator());
        // When the override flag is already set, the dialog offers tvBtn, otherwise
        // tvWithOverrideBtn.
        ButtonTypes tvErrorBtn = isOverrideTvErrors() ? GateButtonTypes.tvBtn : GateButtonTypes.tvWithOverrideBtn;
        MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, tvErrorBtn, new AbstractCarinaMessageCommand() {
          @Override
          protected void safeExecute(ButtonType inOption) {
            // PROCEED forces the visit without overriding errors and OVERRIDE forces it with them;
            // any other button only closes the dialog and leaves the truck loaded.
            boolean overrideErrors = GateButtonTypes.OVERRIDE_BTN.equals(inOption);
            boolean proceedNextStage = GateButtonTypes.PROCEED_BTN.equals(inOption) || GateButtonTypes.OVERRIDE_BTN.equals(inOption);

            if (proceedNextStage) {
              forceTruckVisit(overrideErrors);
            }
          }

          @Override
          protected boolean safeCloseOnExecute(ButtonType inButtonType) {
            return true;
          }
        });
        return;
      } else {
        displayMessages(response.getMessages(MessageLevel.SEVERE).iterator(), RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
        return;
      }
    } else if (response.getMessageCount(MessageLevel.WARNING) > 0) {
      showWarnings(parent, response);
    }

    // Start the new truck only if no dialog is open.
    startNewTruckIfNoOpenDialogs();
    dispatchNotificationIfNoOpenDialogs();
  }

  private boolean validateTruckVisit() {
    // Asks the server to validate the visit as a clerk client and returns its answer right away;
    // when errors exist, the clerk's later choice in the error dialog decides what happens next.
    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    String stageId = _stageId;
    String gateId = _gateId;

    // At the trouble stage, validation uses the truck panel's gate and the effective stage instead
    // of the form's own gate and stage.
    if (CachedGateStage.isTrouble(_stageId)) {
      gateId = getTruckPanelFormController().getGateId();
      stageId = _effectiveStageId;
    }

    boolean valid = roadBizFacade.validateTruckVisit(getUserContext(), mc, _tvdtlsGkey, gateId, stageId, GateClientTypeEnum.CLERK);
    if (mc.hasError()) {
      // Buttons offer an override only when overrides are allowed; the trouble stage always gets
      // the fix/cancel set instead.
      ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
      if (CachedGateStage.isTrouble(_stageId)) {
        errorButtons = GateButtonTypes.tvFixCancel;
      }
      MessageDialog.showMessageDialog(mc, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT,
                                      RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT,
                                      errorButtons,
                                      new AbstractCarinaMessageCommand() {
        @Override
        protected void safeExecute(ButtonType inOption) {
          // TROUBLE saves the visit as a trouble visit with these messages, OVERRIDE forces it
          // through, and any other button returns focus to the transaction panel for a fix.
          if (GateButtonTypes.TROUBLE_BTN.equals(inOption)) {
            saveTroubleTruckVisit(mc);
          } else if (GateButtonTypes.OVERRIDE_BTN.equals(inOption)) {
            forceTruckVisit(true);
          } else {
            focusOnFirstFieldInCurrentTransactionPanel();
          }
        }
        @Override
        protected boolean safeCloseOnExecute(ButtonType inButtonType) {
          return true;
        }
      });
    }
    return valid;
  }

  private void confirmArrival(boolean inOverrideErrors) {
    // Confirms arrival for the current visit; an empty message list is turned into an INFO
    // confirmation so the clerk always gets a dialog.
    MessageCollector mc = invokeConfirmArrival(inOverrideErrors);
    if (mc.getMessageCount() == 0) {
      mc.appendMessage(MessageLevel.INFO, RoadPropertyKeys.GATE__TRUCK_ARRIVAL_CONFIRMED, null, new String[0]);
    }
    // Errors open an override dialog only when overrides are allowed; otherwise every message,
    // errors included, is shown in the plain info dialog.
    if (isOverrideAllowed() && mc.hasError()) {
      ButtonTypes overrideButton = GateButtonTypes.tvFixAndOverrideBtn;
      MessageDialog.showMessageDialog(mc,
                                      RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL,
                                      RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL,
                                      overrideButton,
                                      new AbstractCarinaMessageCommand() {
        @Override
        protected void safeExecute(ButtonType inOption) {
          if (GateButtonTypes.OVERRIDE_BTN.equals(inOption)) {
            // The override retry sends the same request with errors ignored; a new truck is
            // started only if the retry returns no error.
            MessageCollector messageCollector = invokeConfirmArrival(true);
            if (messageCollector.hasError()) {
              MessageDialog.showMessageDialog(messageCollector, null, RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL);
            } else {
              startNewTruck();
            }
          }
        }
        @Override
        protected boolean safeCloseOnExecute(ButtonType inButtonType) {
          return true;
        }
      });
    } else {
      ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
      MessageDialog.showMessageDialog(mc, null, RoadPropertyKeys.GATE__INFO);
    }
    // With errors the truck stays loaded so the clerk can correct it; without errors the form is
    // reset for the next truck.
    if (!mc.hasError()) {
      startNewTruck();
    }
  }

  @SuppressWarnings("rawtypes")
  private MessageCollector invokeConfirmArrival(boolean inOverrideErrors) {
    BizRequest req = new BizRequest(getUserContext());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, getTvdtlsGkey());
    if (_midPanelFormController != null) {
      try {
        // A BizViolation while reading mid-panel changes is only logged, and the request goes
        // ahead without those changes.
        fcs.addFieldChanges(_midPanelFormController.getFieldChanges(false));
      } catch (BizViolation inBizViolation) {
        LOGGER.info("confirmArrival:BizViolation " + inBizViolation);
      }
    }
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
    req.setParameter(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId(), inOverrideErrors);

    CrudOperation crud = new CrudOperation(null,   // UniversalField
        1,   // crud action
        "TruckVisitDetails", // beanId
        fcs,   // FieldChanges
        null); // MetafieldIdList
    req.addCrudOperation(crud);
    BizResponse response = RoadDelegate.executeBizRequest(req, "rodConfirmArrival");
    return ArgoUtils.createMessageCollector(response.getMessages().iterator());
  }

  @SuppressWarnings("unchecked")
  private void executeCustomAction() {

    Boolean success = true;
    String errorMessage = null;
    String stageId = _stageId;
    Long gateLaneGkey = getLaneKey();
    try {
      RequestContext requestContext = PresentationContextUtils.getRequestContext();
      if (requestContext != null) {
        UserContext userContext = requestContext.getUserContext();
        String groovyClass = "GateCustomActionGroovyImpl";
        String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
        FieldChanges changes = new FieldChanges();

        if (getTruckPanelFormController() != null) {
          // Truck panel changes are read with true here, unlike the false used by the field
          // extension and confirm arrival.
          changes = getTruckPanelFormController().getFieldChanges(true);
        }

        if (groovy != null) {
          Object groovyResult = CustomGroovyInvoker.invokeCustomGroovy(
              groovy,
              new Class[]{String.class,Long.class,Long.class,Long.class, FieldChanges.class},
              new Object[]{stageId, gateLaneGkey,_tvdtlsGkey,_tranGkey, changes},
              groovyClass,
              "execute",
              userContext);

          // Only a Map result is used; a null or non-map result is ignored without any message.
          if ((groovyResult != null) && groovyResult instanceof Map) {
            try {
              Map<MetafieldId, Object> metafieldMap = (Map<MetafieldId, Object>) groovyResult;
              // When RELOAD_TRUCK_VISIT is true, the form is reset and the visit reloaded from the
              // license, transaction number, driver license, truck id and driver card id in the
              // map.
              if(metafieldMap.get(RoadBizMetafield.RELOAD_TRUCK_VISIT) != null) {
            	  Boolean reloadTruckVisit = (Boolean)metafieldMap.get(RoadBizMetafield.RELOAD_TRUCK_VISIT);
	              if(reloadTruckVisit) {
	                String truckLicenseNbr = (String)metafieldMap.get(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
	                String truckId = (String)metafieldMap.get(RoadField.TVDTLS_TRUCK_ID);
	                String driverLicNbr = (String)metafieldMap.get(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
	                String driverCardId = (String)metafieldMap.get(RoadField.TVDTLS_DRIVER_CARD_ID);
	                Long tranNbr = (Long)metafieldMap.get(RoadField.TRAN_NBR);

	                startNewTruck();
	                loadTruckVisit(truckLicenseNbr, tranNbr, driverLicNbr, truckId, driverCardId);
	              }

              }
              // Every non-null entry whose key matches a truck panel widget sets that widget's
              // value, after any reload, so the script can fill fields on the reloaded visit.
              for(Map.Entry<MetafieldId, Object> entry : metafieldMap.entrySet()) {
                MetafieldId fieldId = entry.getKey();
                Object value = entry.getValue();
                if(fieldId != null && value != null) {
                  ICarinaWidget widget = getTruckPanelFormController().getFormWidget(fieldId);
                  if(widget != null) {
                    widget.setValue(value);
                  }
                }
              }
            } catch (ClassCastException e) {
              errorMessage = "GateCustomActionGroovyImpl should return Map<MetafieldId,Object>";
              success = false;
            }
          }
        } else {
          // A missing script is only logged, and the clerk sees nothing.
          LOGGER.info("Could not find groovy " + groovyClass);
        }
      }
    } catch (BizViolation e) {
      errorMessage = e.getMessage();
      success = false;
    } catch (BizFailure e) {
      errorMessage = e.getMessage();
      success = false;
    }
    // A dialog appears only for a failure that carries a message, so a BizViolation with a null
    // message stays silent.
    if (!success && errorMessage != null) {
      OptionDialog.showMessage(
          errorMessage,
          "GateCustomActionGroovyImpl",
          ButtonTypes.OK,
          "warningMessage", null);

    }
  }

  public void clearTransaction() {
    // Besides the superclass clearing, the transaction key and number are dropped, so the next
    // save cannot refer to the cleared transaction.
    super.clearTransaction();
    _tranGkey = null;
    _tranNbr = null;
  }

  protected void startNewTruck() {
    // The plain reset also clears the console lane's scan cache; only restart and some dialog
    // paths pass false.
    startNewTruck(true);
  }

  /**
   * Resets the form for the next truck: clears the lane scan when asked, drops the visit and
   * transaction keys and failed tasks, clears fields and resets the buttons, then restarts polling
   * and the override flags.
   */
  protected void startNewTruck(boolean inClearScanCache) {
    LOGGER.info("startNewTruck: ");
    if (inClearScanCache) {
      clearTruckFromConsoleLane();
    }
    _tvdtlsGkey = null;
    _tranGkey = null;
    _tranNbr = null;
    _failedTasks.clear();

    enableFormWidgets();
    clearTransactionFields();
    selectNullTransactionTypeInDropdown();
    // Finish starts enabled only when the stage handles truck visits alone or a transaction is not
    // mandatory.
    getFinishTruckButton().setEnabled(isStageConfiguredOnlyForTruckVisit() || isTranNotMandatory());
    getConfirmArrivalButton().setEnabled(false);
    getProceedToTroubleButton().setEnabled(false);
    String lblCancel = FrameworkPresentationUtils.getTranslation(FrameworkPropertyKeys.LABEL_ACTION_CANCEL);
    getCancelTruckButton().setLabel(lblCancel);
    clearTruckFields();
    clearSearchFields();

    //In the trouble stage without a search panel, close the open trouble node and reopen it.
    if (TranStatusEnum.TROUBLE.getKey().equals(getAttribute("stageId")) && !_hasTruckSearchPanel) {
      INavigationManager navigationManager = (INavigationManager) FrameworkPresentationUtils.getSessionLocalBean("navigationManager");
      INavigation[] openNodes = navigationManager.getOpenNodes();
      String trouble = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.TROUBLE);
      // The menu id is built from the translated trouble label, so it matches the node id only if
      // that id used the same translation.
      String stageMenuId = "GateStage_XX_" + trouble;
      NavigationId navigationId = NavigationId.getInstance(stageMenuId);
      INavigation gateNode = NavigationUtils.getNode(navigationId);
      if(gateNode != null) {
      for(INavigation node : openNodes) {
          if(node != null && node.getText().equals(gateNode.getText())) {
        navigationManager.closeNode(node);
            ConfigurableGateFormCommand gateCmd = (ConfigurableGateFormCommand)(getRequestContext().getListableBeanFactory().getBean("gateFormCommand", 
                new Object[] { "FORM_TRUCK_VISIT", _gateId, TranStatusEnum.TROUBLE.getKey(), gateNode.getText(), null, null, null, null, null }));
            gateCmd.setAttribute("nodeNavigationId", gateNode.getText());
        gateCmd.execute();
        return;
      }
        }
      }
      return;
    } else {
      enableTruckDetailsEntry(true);
    }

    // When transactions cannot start at this stage, the transaction dropdown is disabled for the
    // new truck.
    if (!transactionsStartAtThisStage()) {
      getTransactionTypeDropdown().setEnabled(false);
    }

    populateTransactionsListTable();

    // The appointment and groups tables are emptied only when their models exist.
    Object apptTableModel = getGateUiProcessor().getTableModel("GATE_FORM_APPOINTMENT_TABLE");
    if (apptTableModel != null) {
      getGateUiProcessor().replaceTableModel("GATE_FORM_APPOINTMENT_TABLE", Collections.emptyList());
    }

    Object groupTableModel = getGateUiProcessor().getTableModel("GATE_FORM_GROUPS_TABLE");
    if (groupTableModel != null) {
      getGateUiProcessor().replaceTableModel("GATE_FORM_GROUPS_TABLE", Collections.emptyList());
    }
    // In polling mode the scan-error flag is cleared, the old timers are stopped, and fresh
    // polling starts with its indicator.
    if (isPollForNextTruckAllowed()) {
      _isErrorInScan = false;
      clearTruckTimer();
      clearTimerIndicator();
      preparePollingTimerForTruck();
      switchPollingTimerForTruck(true);
      switchPollingTimerIndicator(true);
    }
    clearFieldValuesInTranPopulator();
    focusOnFirstFieldInTruckPanel();
    //Default the override errors to false for every new truck initiation.
    setOverrideTranErrors(false);
    setOverrideTvErrors(false);
    _truckErrorMessages = null;

  }

  /**
   * At any stage that is not an IN stage, picks a transaction for auto-population and reads the
   * truck visit with that key; returns the key, or null at an IN stage. With no gate configuration
   * the stage type stays null, which is treated as not IN.
   */
  private Long autoPopulateTransactionAfterScan(ValueObject inTvdtlsVao) {
    Long tranGkey = null;
    String stageId = _stageId;
    GateStageTypeEnum gateStageType = null;
    String gateStageTypeId = null;
    CachedGateConfiguration gateConfig = getGateConfiguration();
    if(gateConfig != null) {
      CachedGateStage stage = gateConfig.getStage(stageId);
      gateStageType = stage.getStageType();
      gateStageTypeId = gateStageType.getKey();
    }
    if (!GateStageTypeEnum.IN.equals(gateStageType)) {
      tranGkey = autoSelectTranForAutoPopulationAtOutgate(inTvdtlsVao);
      readTruckVisit(null, null, null, tranGkey, null, null, null);
    }
    return tranGkey;
  }

  private void clearTruckTimer() {

    // The timer field is nulled after stopping, so a repeated call does nothing.
    if (_truckTimer != null) {
      _truckTimer.stop();
      _truckTimer = null;
    }
  }

  private void clearTimerIndicator() {

    // Same pattern as clearTruckTimer: stop, then drop, so repeated calls are harmless.
    if (_timer != null) {
      _timer.stop();
      _timer = null;
    }

  }

  public void dispose() {
    // The disposed flag is set first; the view, populators and all three timers are released
    // before notifications are dispatched and the superclass disposes.
    _disposed = true;
    disposeView();
    disposeTransactionPopulators();
    _transactionPopulators = null;
    clearTruckTimer();
    clearScaleWeightTimer();
    clearTimerIndicator();
    dispatchNotification();

    clearCallBackHandler();

    super.dispose();
  }

  protected void clearComponents() {
    // Listeners are removed from every button, including the ones that may be null when polling or
    // custom actions are off, before the dropdown and transaction pane are disposed.
    clearButtonListeners(_cancelTruckButton);
    clearButtonListeners(_confirmArrivalButton);
    clearButtonListeners(_finishTruckButton);
    clearButtonListeners(_proceedToTroubleButton);
    clearButtonListeners(_refreshButton);
    clearButtonListeners(_restartButton);
    clearButtonListeners(getSaveTransactionButton());
    clearButtonListeners(_stopPollingTimerButton);
    clearButtonListeners(getTranHelpButton());
    clearButtonListeners(getInfoButton());
    clearButtonListeners(getClearTransactionButton());
    clearButtonListeners(_customActionButton);
    clearButtonListeners(_customTranActionButton);
    _transactionTypeDropdown.dispose();
    _consoleLabel = null;
    _timerLiveIndicatorLabel = null;
    disposeTransactionDetailsPane();
  }

  public void clearTransactionFields() {
    super.clearTransactionFields();
    // The message label is cleared along with the transaction fields, so an old message does not
    // stay with the next transaction.
    getMsgLabel().setValue(null);
  }

  private void clearScaleWeightTimer() {
    if (_scaleWeightTransactionTimer != null) {
      // Stops the scale-weight timer started in configure; the field is nulled, so a repeated call
      // does nothing.
      _scaleWeightTransactionTimer.stop();
      _scaleWeightTransactionTimer = null;
    }
  }

  private void clearCallBackHandler() {
    _handler = null;
  }

  private void clearTruckFromConsoleLane() {
    // Only in polling mode with a console set: asks the server to clear this console's lane scan.
    // A severe reply is logged and shown, and a notification is dispatched whether or not it
    // failed.
    if(isPollForNextTruckAllowed()){
      ArgoUserContext userContext = (ArgoUserContext)getUserContext();
      Serializable conGkey = userContext.getConsoleGkey();
      if(conGkey != null) {
        BizResponse rsp = RoadDelegate.clearTruckFromConsoleLane(userContext);
        if(rsp.getMessageCount(MessageLevel.SEVERE) > 0) {

          LOGGER.error("Unable to clear lane scan set key");
          Iterator msgIterator = rsp.getMessages(MessageLevel.SEVERE).iterator();
          MessageCollector msgCollector = ArgoUtils.createMessageCollector(msgIterator);
          MessageDialog.showMessageDialog(msgCollector, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
        }
        dispatchNotification();
      }
    }
  }

  /**
   * Nothing needs preparing before rendering in this controller.
   */
  public void beforeRender() {
  }

  /**
   * Transaction sub-type form that leaves out the cargo lots and cargo damage fields and lets the
   * superclass decide for every other field.
   */
  private class TranSubTypeFormController extends FormController {

    //Cargo Dmg is a changing list table and hence is being handled separately.
    @Override
    protected boolean includeField(FieldUsage inFieldUsage) {
      MetafieldId metafieldId = inFieldUsage.getMetafieldId();
      //Filtering out CargoLots and Damages fields
      if (RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO.equals(metafieldId) ||
          RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {
        return false;
      }

      return super.includeField(inFieldUsage);
    }
  }
  @Override
  public String getSearchFormId() {
    // Names the form used for searching by truck visit and truck transaction.
    return "FORM_SEARCH_BY_TVANDTT";
  }

  public boolean isTroubleStage() {
    return super.isTroubleStage();
  }

  /**
   * Runs the gate form field extension. It runs either for the field recorded in the request
   * context as the one that invoked it, or unconditionally when inMetafieldId is null. The truck
   * and transaction panel changes are passed in, and the returned values are written back into
   * matching widgets.
   */
  public void executeGateFormFieldExtension(MetafieldId inMetafieldId, TranSubTypeEnum inTranSubTypeEnum){
    // Run only for the field that invoked the groovy (stored in the request context), so the extension is not invoked twice.
    MetafieldId groovyInvokedField = (MetafieldId) getRequestContext().getAttribute("groovyInvokeField");
    if (inMetafieldId == null || inMetafieldId.equals(groovyInvokedField)) {
      FieldChanges trkPanelFormFieldChanges = null;
      FieldChanges tranPanelFieldChanges = null;
      FieldChanges fieldChanges = new FieldChanges();
      IFormController truckPanelFormController = getTruckPanelFormController();
      IFormController tranPanelFormController = getCurrentTransactionPanelFormController();
      try {
        if (truckPanelFormController != null) {
          // Changes are read with false from both panels and merged into one FieldChanges passed
          // to the extension.
          trkPanelFormFieldChanges = truckPanelFormController.getFieldChanges(false);
          fieldChanges.addFieldChanges(trkPanelFormFieldChanges);
        }
        if (tranPanelFormController != null) {
          tranPanelFieldChanges = tranPanelFormController.getFieldChanges(false);
          fieldChanges.addFieldChanges(tranPanelFieldChanges);
        }
      } catch (BizViolation inBizViolation) {
        //In case BizViolation encountered, show the message dialog and return.
        OptionDialog.showMessage(
            inBizViolation.getMessage(),
            "GateFormFieldExtension: Error getting gate form field changes",
            ButtonTypes.OK,
            "warningMessage", null);
        // On a BizViolation the extension is not invoked and the recorded field is not cleared.
        return;
      }
      GateFormFieldExtensionContext extCtx = GateFormFieldExtensionContext.createExtensionContext(
          FrameworkPresentationUtils.getUserContext(), inMetafieldId,
          getGateId(), getStageId(),
          inTranSubTypeEnum,
          fieldChanges);

      GateFormFieldExtensionResponse response = GateFormFieldInterceptionHandler.getHandler().invoke(extCtx);
      Map<MetafieldId, Object> metafieldIdObjectMap = response.getMetafieldIdObjectMap();
      if (metafieldIdObjectMap != null) {
        for (Map.Entry<MetafieldId, Object> metafieldIdObjectEntry : metafieldIdObjectMap.entrySet()) {

          // When both panels have a widget for a returned field, the transaction panel's widget
          // wins and the truck panel is not touched.
          if(tranPanelFormController != null && tranPanelFormController.getFormWidget(metafieldIdObjectEntry.getKey()) != null) {
            // Values are set with notification suppression passed as true.
            setWidgetValue(tranPanelFormController.getFormWidget(metafieldIdObjectEntry.getKey()), metafieldIdObjectEntry.getValue(), true);
            continue;
          }
          else if (truckPanelFormController != null && truckPanelFormController.getFormWidget(metafieldIdObjectEntry.getKey()) != null) {
            setWidgetValue(truckPanelFormController.getFormWidget(metafieldIdObjectEntry.getKey()), metafieldIdObjectEntry.getValue(), true);
          }
        }
      }
      // Cleared after each run, so the next invoking field is recorded fresh.
      getRequestContext().setAttribute("groovyInvokeField", null); //Set to null as need to fetch a new field
    }
  }

  private void setWidgetValue(ICarinaWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    // Null-tolerant helper, so a field the extension returns but no panel shows is simply skipped.
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue, inSuppressNotification);
    }
  }

  protected boolean includeNonVisibleWidgetsInFieldChanges() {
    // Answers true, so widgets that are not visible, including those hidden in configure, are
    // included in field changes.
    return true;
  }

  public static final String GATE_INFO_FORM_VARIFORM_ID
      = "GATE_INFO_FORM";

  private static final Logger LOGGER = Logger.getLogger(GateFormController.class);

}
