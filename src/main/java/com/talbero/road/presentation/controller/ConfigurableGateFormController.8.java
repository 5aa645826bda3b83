package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.presentation.IConfigurableGateFormController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Form controller for the configurable gate screen. It holds one form per transaction sub type,
 * the truck panel controller, the transaction panel that is currently shown and the action
 * buttons. The same class also serves as the truck panel's controller.
 */
public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts,
    IConfigurableGateFormController {

  private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

  /*
   * This map associates the transaction sub type (IMPORT, EXPORT,...) with the form to use to enter the transaction
   * data.
   */
  public Map<TranSubTypeEnum, Form> _tranSubTypeEnumFormMap = new HashMap<TranSubTypeEnum, Form>();

  public CachedGateConfiguration _config;
  protected String _effectiveStageId;
  protected CarinaButton _confirmArrivalButton;
  protected CarinaButton _saveTransactionButton;
  protected CarinaButton _finishTruckButton;

  protected ConfigurableGateFormController _truckPanelFormController;
  protected FormController _currentTransactionPanelFormController;
  protected String _gateId;
  protected String _stageId;
  protected boolean _hasTruckDetailsPanel;
  protected boolean _isTruckPanelEnabled = true;
  protected boolean _isErrorInScan;
  protected TranSubTypeEnum _selectedTransactionType;
  protected boolean _disposed;


  /**
   * Returns null when the user context has no console or no lane is linked to it. The user context
   * must be an ArgoUserContext, or the cast fails.
   */
  protected Long getLaneForConsole() {
    Serializable consoleGkey =
        ((ArgoUserContext) getUserContext()).getConsoleGkey();
    Long laneGkey = null;
    // Without a console there is no lane to look up.
    if (consoleGkey == null) {
      return laneGkey;
    }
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
    // A null lane or a disposed controller makes this a no-op.
    if (inLaneGkey == null || _disposed) return;
    //Get existing scan values from truck panel
    String truckId = null;
    String truckLicNo = null;
    String truckBatNo = null;
    String truckTagId = null;
    String driverCarId = null;
    // Defaults to true, so a response without TruckVisitDetails is not reported as a scan error.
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
    BizResponse rsp = createVisitAndTransactionsFromScans(inLaneGkey, _stageId, truckId, truckLicNo, truckBatNo, truckTagId, driverCarId);

    ValueObject tvdtlsVao = rsp.getValueObject("TruckVisitDetails");
    if (tvdtlsVao != null) {
      isValidScan = (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN);
    }
    // There are three outcomes: an invalid scan, a severe message, or a loaded visit. If
    // TruckVisitDetails is absent and there is no severe message, no branch runs and the polling
    // timers are left as they were.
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
      _isErrorInScan = true;
      LOGGER.error("Unable to get scanned values");
      switchPollingTimerForTruck(false);
      switchPollingTimerIndicator(false);

    } else if (tvdtlsVao != null) {
      _isErrorInScan = false;
      switchPollingTimerForTruck(false);
      switchPollingTimerIndicator(false);
      showMessage(null);
      populateTruckVisitDetailsFromCache(tvdtlsVao);
      if (rsp.containsMessageLevel(MessageLevel.WARNING)) {
        showWarnings(null, rsp);
      }

      // Cursor order: the truck panel if the licence or trucking company is missing. Next, the mid
      // panel if the container or appointment is missing and no transaction panel is open. Next,
      // the open transaction panel, and otherwise the truck panel.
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
   * True when either the licence number or the trucking company is null. Both must be present to
   * count as filled.
   */
  private boolean isAnyTruckPanelFieldIsEmpty(ValueObject inTvdtlsVao) {
    if (inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null
        && inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY) != null) {
      return false;
    }
    return true;
  }

  /**
   * True when either the container number or the appointment number is null.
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
    // A stage without a truck visit configuration leaves the button untouched. Otherwise the
    // button is always enabled, but it is visible only when ON_ARRIVAL tasks exist.
    CachedGateStageBaseConfiguration stageTvConfig = getGateConfiguration().getStageTruckVisitConfig(inStageId);
    if (stageTvConfig != null) {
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
    // This does nothing without a truck details panel, and _isTruckPanelEnabled is then not
    // updated. VIEW_ONLY widgets keep their current state.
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
   * Returns false whenever no visit is loaded, even if inTvdtlsGkey is null.
   */
  public boolean isTruckVisitLoaded(final Long inTvdtlsGkey) {
    return getTvdtlsGkey() != null && getTvdtlsGkey().equals(inTvdtlsGkey);
  }

  /**
   * Loads a truck visit and, if one is chosen, its transaction into the panels. Returns the
   * transaction gkey, or null when no transaction is chosen, the transaction belongs to another
   * gate, or its form cannot be found. The two early null returns skip the table refresh and leave
   * the finish button as it was, even though the mid panel has already been cleared.
   */
  public Long initializePanelFromTVAndTT(ValueObject inVao) {
    // clear the mid panel values
    clearPanel(getMidPanelFormController());

    Long tranGkey;
    ICarinaWidget[] tvFormWidgets = getFormWidgets();

    Long selectedTranForDisplayGkey = null;
    Long autoSelectedTranGkey = null;
    // A transaction already named on the truck visit always wins. Auto-selection happens only when
    // none is named and the setting is on. The setting counts as on when there is no request user
    // context.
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

    // Null values are skipped, so the widget keeps whatever it showed before. The entry lane is
    // never overwritten.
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
    // With no transaction, the fields and the type dropdown are cleared. The table query below is
    // still replaced.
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
      // A non-null effective stage replaces the stored TRAN_STAGE_ID in the stage comparison
      // below.
      String effectiveStageId = readTransactionStages(tranGkey, null);
      if (effectiveStageId != null) {
        stageId = effectiveStageId;
      }

      String nextStageId = (String) vao.getFieldValue(RoadField.TRAN_NEXT_STAGE_ID);
      if (TranSubTypeEnum.UK.equals(subType)) {
        // if transaction type is UK, show a dialog
        List<String> subTypesStartingAtStage = _config.getTranTypesStartingAtStage(_effectiveStageId);
        showTransactionTypeChooserDialog(subTypesStartingAtStage, inVao);
      } else if (stageId.equals(nextStageId)) {
        FormController trbFormController = null;
        if (getTranSubTypeFormController(subType) != null) {
          trbFormController = getTranSubTypeFormController(subType);
        } else {
          Form trbForm;
          try {
             // This also overwrites the controller's _gateId with the truck visit's gate as a side
             // effect.
             _gateId = (String) inVao.getFieldValue(RoadCompoundField.TVDTLS_GATE_ID);
            trbForm = findForm(subType, _gateId, stageId);
          } catch (Exception e) {
            // Any failure in findForm aborts with null and caches nothing, so the next call tries
            // again.
            return null;
          }
          _tranSubTypeEnumFormMap.put(subType, trbForm);
          trbFormController = getTranSubTypeFormController(subType);
        }
        ICarinaWidget[] trbFormWidgets = trbFormController.getFormWidgets();
        MetafieldIdList fldList = getMetafieldIdListFromWidgets(trbFormWidgets);
        fldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey,
            fldList, false);
        _selectedTransactionType = subType;
        _currentTransactionPanelFormController = trbFormController;
        _saveTransactionButton.setEnabled(true);
        getGateUiProcessor().setDefaultButton(_saveTransactionButton);
      } else if (getTranSubTypeEnumFormMap().get(subType) != null) {
        _selectedTransactionType = subType;
        _currentTransactionPanelFormController = getTranSubTypeFormController(subType);
        if (_currentTransactionPanelFormController != null) {
          // The panel receives the operators and the equipment type ids read above. The type ids
          // are translated through getEqTypeFieldValue.
          _currentTransactionPanelFormController.setAttribute("TRUCK_TRAN_FIELD_VALUE", getTranFieldValue(vao));
        }
        MetafieldIdList fldList = getMetafieldIdListFromWidgets(_currentTransactionPanelFormController.getFormWidgets());
        // A panel with no widgets reads nothing, and the save button is not enabled.
        if (fldList.getSize() > 0) {
          // lot fields are not read here
          fldList.removeAll(RoadCompoundField.getLotFields());
          fldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
          LocPosition position = null;
          // The container position is preferred over the chassis position. The slot is set only
          // when the read did not already supply one.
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
      getGateUiProcessor().redrawTransactionDetailsPane(subType.getKey());
      if (!TranSubTypeEnum.UK.equals(subType) && getCurrentTransactionPanelFormController() != null) {
        if (tranTypeLovHasSubType(subType)) {
          setTransactionTypeLovSelection(subType);
        }
        // Once a transaction is loaded the type cannot be changed. The dropdown selection is set
        // only if its list contains the sub type.
        getTransactionTypeDropdown().setEnabled(false);
        populatePanel(_selectedTransactionType, inVao, fldVao, tranGkey);
      }
    }
    // The transaction table is limited to this truck visit's transactions. This runs whether or
    // not a transaction was chosen.
    DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(
        PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, inVao.getEntityPrimaryKey()));
    getGateUiProcessor().replaceBaseQuery("TABLE_TRUCK_TRANSACTION", dq);
    refreshTableData();
    _finishTruckButton.setEnabled(true);
    return tranGkey;
  }

  /**
   * Returns an empty map for a null value object. A type id that getEqTypeFieldValue does not know
   * maps to a null value.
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
}
