package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager;
import com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.presentation.ui.IGateStageFormEventHandler;
import com.talbero.road.ulc.server.application.controller.table.AbstractGateFormTableViewController;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.ulcjava.base.application.ULCPollingTimer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gate stage form controller: holds the loaded truck visit and transaction keys, the timers, and
 * one transaction populator per transaction panel.
 */
public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts, IGateFormController {
  
  private ULCPollingTimer _truckTimer;
  private ULCPollingTimer _timer;
  private ULCPollingTimer _scaleWeightTransactionTimer;

  private final String _gateId;
  private final String _stageId;

  private GateFormView _view;

  private NodeNavigationListener _navigationListener;
  /**
   * One populator per transaction panel view.
   */
  private Map<IMetafieldFormView, GateFormViewTransactionPopulator> _transactionPopulators; //The key is View
  private GateFormViewTruckPopulator _truckPopulator;
  private Long _tvdtlsGkey;
  private Long _tranGkey;

  GateFormViewInfoCommand _infoButtonListener = null;

  private boolean _isTranPanelLoading = false;
  private List<ICarinaUIEventListener> _uiListeners;

  private IGateStageFormEventHandler _handler;
  private List _truckErrorMessages;


  /**
   * Uses the truck visit currently loaded; only SEVERE messages are shown, under the arm-failed
   * title.
   */
  private void openGateArm() {
    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    roadBizFacade.openGateArm(getUserContext(), mc, _tvdtlsGkey);

    ViewHelper.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ARM_FAILED_TO_OPEN, RoadPropertyKeys.GATE__ARM_FAILED_TO_OPEN);
  }

  /**
   * The truck error messages travel to the facade as a collector attribute, not as a parameter;
   * the call is made as the clerk client type.
   */
  private void executeTruckVisitTroubleTasks() {
    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    mc.setAttribute("truckVisitErrorMessages", _truckErrorMessages);
    roadBizFacade.executeTruckVisitTroubleTasks(getUserContext(), mc, _gateId, _tvdtlsGkey, _stageId,
            GateClientTypeEnum.CLERK);
  }

  private class GateTransactionTableViewController extends AbstractGateFormTableViewController {
    public GateTransactionTableViewController() {
      super("TABLE_TRUCK_TRANSACTION");
    }

    protected void configureTableView(final IMetafieldTableView inTableView) {
      super.configureTableView(inTableView);
      addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(),
              TableLocation.DOUBLE_CLICK, new AbstractEntityCommand() {
                // Only the first selected key is used, as a transaction gkey; a null first key
                // does nothing.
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
   * The form is re-enabled, the type dropdown reset and the old transaction cleared before
   * loading, so nothing from the previous transaction or a prior disable carries over.
   */
  private void loadTransactionToPanel(final Long inTranGkey) {

    enableFormWidgets();
    _view.getTransactionTypeDropdown().setSelectedIndex(0);
    clearTransaction();

    loadTruckVisitByTransactionGkey(inTranGkey);

    // Trouble stages skip the stage and status checks; with multi-stage trouble on, a dialog lists
    // the stages of this single transaction.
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

      // The message can call tranStatus.getKey() because this branch is reached only for CANCEL,
      // CLOSED or COMPLETE; a null status counts as in progress and skips it.
      if(!isCompletedTranEditAllowedAtThisStage(_stageId, tranStatus) && !isTranInProgress(tranStatus)){
        msgCannotProcess = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__TRANSACTION_CANNOT_CHANGE_STATUS, null, new String[]{tranStatus.getKey()} );
      }
     else if (tranNextStageId != null && _view.getStageId() != null &&
              !tranNextStageId.equals(_view.getStageId()) &&
               ! isBreakBulk(tranSubType) &&
              !isTransactionAllowedAtThisStage(_view.getStageId(), tranNextStageId)) {
        msgCannotProcess = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__TRANSACTION_TYPE_CANNOT_BE_PROCESSED_AT_STAGE, null, new String[]{tranSubType.getKey(), tranNextStageId, _view.getStageId()});
      }
      // A rejected transaction stays loaded but its widgets are disabled; the cargo lot widget is
      // refreshed whether or not it was rejected.
      if (msgCannotProcess != null) {
        MessageDialog.showMessageDialog(msgCannotProcess, null, RoadPropertyKeys.GATE__UNABLE_TO_PROCESS_TRANSACTION);
        disableFormWidgets(tranSubType);

      }
      refreshCargoLotWidget(tranSubType);
    }
  }

  /**
   * In progress means any status other than CANCEL, CLOSED or COMPLETE; null counts as in
   * progress.
   */
  private static boolean isTranInProgress(TranStatusEnum inTranStatusEnum) {
    return (!TranStatusEnum.CANCEL.equals(inTranStatusEnum) && !TranStatusEnum.CLOSED.equals(inTranStatusEnum) &&  !TranStatusEnum.COMPLETE.equals(inTranStatusEnum) );
  }

  /**
   * True only for the DB and RB sub types.
   */
  private static Boolean isBreakBulk(TranSubTypeEnum inTranSubType) {
    return  inTranSubType.equals(TranSubTypeEnum.DB) || inTranSubType.equals(TranSubTypeEnum.RB);
  }


  /**
   * Listeners must be removed before the view is disposed, because disposeListeners reads the info
   * button from _view and disposeView sets _view to null.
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

  /**
   * Populators are disposed first, then each keyed view's widgets, form and view; the map is
   * emptied but kept.
   */
  private void disposeTransactionPopulators() {
    if (_transactionPopulators != null) {
      // Populators are disposed first, before the views they are keyed by.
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
    _truckPopulator = null;

  }

  private void disposeListeners() {
    if (_uiListeners != null) {
      for (ICarinaUIEventListener listener : _uiListeners) {
        FrameworkPresentationUtils.getCarinaUIEventManager().removeListener(listener);
        listener = null;
      }
      _uiListeners.clear();
    }
    // This needs _view to still be set, so it runs before disposeView.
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

  /**
   * Stops the timer before dropping it; later calls do nothing.
   */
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


  /**
   * Disposes every widget on the form but not the form itself.
   */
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

  /**
   * Any non-null key or number marks the panel as loading; null clears the flag.
   */
  private void setIsTranPanelIsLoading(Serializable inTranGkeyOrNbr) {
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
   * Does nothing when the view has no message label.
   */
  private void showMessage(String inMessage) {
    if (_view.getMsgLabel() != null) {
      _view.getMsgLabel().setText(inMessage);
      }
    }

  /**
   * Read from configuration on every call, so a change applies without reopening the form.
   */
  public boolean isTruckVisitUpdateAllowed() {
    return RoadConfig.ALLOW_UPDATE_TRUCK_VISIT_FOR_SAVED_TRANSACTIONS.isOn(getRequestContext().getUserContext());
  }


  public boolean isTruckVisitLoaded() {
    return _tvdtlsGkey != null;
  }

  /**
   * False when no truck visit is loaded or the argument is null.
   */
  public boolean isTruckVisitLoaded(final Long inTvdtlsGkey) {
    return _tvdtlsGkey != null && _tvdtlsGkey.equals(inTvdtlsGkey);
  }


  /**
   * Clears values in every populator without disposing them; does nothing before any populator
   * exists.
   */
  private void clearFieldValuesInTranPopulator() {
    if(_transactionPopulators != null){
      Collection<GateFormViewTransactionPopulator> populators  = _transactionPopulators.values();
      for(GateFormViewTransactionPopulator populator : populators){
        populator.clearFieldValues();
      }
    }
  }

  /**
   * The console gkey is sent only when the user context has one; the form fields are sent so the
   * response carries their values.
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
    // On error only SEVERE messages are shown and the panel is left untouched.
    if (response.hasError()) {
      MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()), null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
      return;
    }
    ValueObject vao = response.getValueObject("TruckVisitDetails");
    // A response with no truck visit details leaves the panel as it is.
    if (vao != null) {
      initializePanelFromTruckVisit(vao);
    }
  }


  /**
   * A null appointment number returns null without a server call.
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
    ValueObject apptVao = response.getValueObject("GateAppointment");
    return apptVao;
  }

  public ValueObject populateAppointmentDetails(Long inApptNbr) {
    ValueObject apptVao = getAppointmentVao(inApptNbr);
    if (apptVao != null) {
      Long tranGkey = (Long) apptVao.getFieldLongValue(RoadField.TRAN_GKEY, 0L);

      // A missing transaction gkey defaults to 0, so 0 means the appointment has no transaction
      // yet and the form is filled from the appointment instead.
      if (tranGkey != null && tranGkey != 0) {
        readTruckVisit(null, null, null, tranGkey, null, null, null);
      } else {
        // The trucker-facing type is mapped to the internal sub type before looking up the
        // populator.
        TruckerFriendlyTranSubTypeEnum trkTranType = (TruckerFriendlyTranSubTypeEnum) apptVao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
        TranSubTypeEnum tranType = trkTranType.getInternalTranSubTypeEnum();
        GateFormViewTransactionPopulator tranPopulator = getTransactionPopulator(tranType);
        // The appointment's type must have a populator at this stage, otherwise the load fails
        // with a BizFailure naming the type and appointment number.
        if (tranPopulator == null) {
          //Transaction type from appointment is not handled in this stage.
          throw BizFailure.create(RoadPropertyKeys.GATE__APPT_TRAN_TYPE_NOT_HANDLED_AT_STAGE, null, tranType.getKey(), inApptNbr);
        } else {
          _view.setTransactionTypeLovSelection(tranType);
          tranPopulator.populateFieldsFromApptResponse(apptVao);

          // Truck fields are filled only where still empty, so values already typed by the clerk
          // are kept.
          IMetafieldForm truckForm = getGateFormView().getTruckPanel().getForm();
          setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID), apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER));
          setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR), apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR));

          Long truckingCompany = (Long) apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY);
           setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), truckingCompany);
          setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID), apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_ID));

        }
      }
      // The appointment and reference numbers are filled in both branches, but only when the mid
      // panel exists.
      if (getGateFormView() != null) {
        IMetafieldForm midForm = getGateFormView().getMidPanel() != null ? getGateFormView().getMidPanel().getForm() : null;
        if (midForm != null) {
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

  /**
   * True only when both the import release number and the assigned container number hold values; a
   * missing panel, form or widget gives false.
   */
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

    return tranImportRelNbrStr != null && tranCtrNbrAssignedStr != null ;
  }

  /**
   * Looks up the companies linked to the entered driver card; with no card id, or no rows, the
   * answer is false.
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
        // Matches on equals against the argument, so the argument must have the same type as the
        // stored company value.
        if (vao != null && vao.getFieldValue(RoadField.TRKCDRV_TRK_CO).equals(inTrkcCo)) {
          return true;
        }
      }
    }
    return false;
  }

}
