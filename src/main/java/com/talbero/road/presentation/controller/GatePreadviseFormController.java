package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.UserArgoField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.metafields.LetterCase;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IHotKeyHandler;
import com.talbero.framework.presentation.ui.ILetterCaseAwareWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.orders.EquipmentOrderField;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersQueryUtils;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.util.GateFormUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class GatePreadviseFormController extends ConfigurableGateFormController implements IHotKeyHandler {

  /**
   * True only between onTabActivation and onTabDeactivation, so the Ctrl hot key saves only from
   * the tab the user is looking at.
   */
  private boolean _isTabActive;

  @Override
  public boolean initForm() {
    // The stage type is required: without it the form cannot tell vessel from rail preadvise, so
    // init stops with a programming failure before the parent init runs.
    _stageType = AttributeUtils.getAttributeAsString(getAttribute("stageType"));
    if (_stageType == null) {
      throw BizFailure.createProgrammingFailure("The attribute map does not contain 'stageType' attribute");
    }
    // When the stage is neither PREADVVES nor PREADVRAIL both flags stay false, and neither visit
    // query branch in the outbound visit LOV builders runs.
    _isPreadviseVessel = GateStageTypeEnum.PREADVVES.getKey().equals(_stageType);
    _isPreadviseRail = GateStageTypeEnum.PREADVRAIL.getKey().equals(_stageType);
    // The flags are set before delegating, and they are read later by the outbound visit LOV
    // builders each time a transaction panel gets its listeners.
    return super.initForm();
  }

  @Override
  public void onTabActivation(CarinaUIEvent inCarinaUIEvent) {
    // The parent handles activation first; the flag is raised only afterwards, so the hot key
    // stays inactive until activation has completed.
    super.onTabActivation(inCarinaUIEvent);
    _isTabActive = true;
  }

  @Override
  public void onTabDeactivation(CarinaUIEvent inCarinaUIEvent) {
    super.onTabDeactivation(inCarinaUIEvent);
    _isTabActive = false;
  }

  @Override
  public void onCtrlKeyPressed(int inEventKeyCode) {
    // A save needs all of: active tab, matching hot key code, no open modal dialog, and a save
    // button that exists and is enabled, so the hot key never saves when the button could not be
    // pressed.
    if (_isTabActive && (getHotKeyValue() == inEventKeyCode)) {
      if (!getGateUiProcessor().openModalDialogPresent() && (_saveTransactionButton != null) && _saveTransactionButton.isEnabled()) {
        saveTransaction();
      }
    }
  }

  @Override
  protected void configure() {
    super.configure();
    // Without a gate configuration none of the buttons below get listeners and the transaction
    // type dropdown is never wired.
    if (getGateConfiguration() == null) {
      return;
    }

    // Refresh reloads the LOVs first, then repopulates the transactions list table.
    final CarinaButton refreshButton = getRefreshButton();
    refreshButton.addListener(new AbstractCarinaEventListener() {
      public void safeActionPerformed(CarinaUIEvent inEvent) {
        refreshLovs();
        populateTransactionsListTable();
      }
    });

    CarinaButton saveTransactionBtn = getSaveTransactionButton();
    // Only the save button is checked for null; the refresh and clear buttons are used as
    // returned.
    if (saveTransactionBtn != null) {
      saveTransactionBtn.addListener(new AbstractCarinaEventListener() {
        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
          saveTransaction();
        }
      });
    }

    CarinaButton clearTransactionBtn = getClearTransactionButton();
    clearTransactionBtn.addListener(new AbstractCarinaEventListener() {
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        clearTransaction();
      }
    });

    // Changing the dropdown calls the no-argument showTransactionPane, which is not declared here
    // and so comes from the parent class.
    addListenerForTransactionTypeDropDown();

  }

  @Override
  protected boolean isConsoleSelectionAllowed() {
    // Console selection is turned off for this screen.
    return false;
  }

  public void addListenerForTransactionTypeDropDown() {
    getTransactionTypeDropdown().addFormValueListener(new AbstractCarinaFormValueListener() {
      public void safeValueChanged(CarinaFormValueEvent inEvent) {
        showTransactionPane();
      }
    });
  }

  @Override
  public void fillTransactionTypeDropdown(String inStageId) {

    // The sub types are fetched for getStageId() and kept in _subTypes, which the loop below reads
    // through getSubTypes().
    _subTypes = getGateConfiguration().getTranSubTypesProcessedAtStage(getStageId());
    // One slot larger than the sub type list so that index 0 stays free for the Select entry and
    // slot n holds the sub type labelled "n. ". Example: sub types [RE, UK, RI] give an array of
    // length 4 with RE at 1 as "1. …", RI at 2 as "2. …", and slots 0 and 3 left null.
    _transactionTypeDropdownIndex = new TranSubTypeEnum[getSubTypes().size() + 1];
    // A LinkedHashMap keeps insertion order, so the Select label comes first and the numbered
    // entries follow in sub type order; the map goes from label to sub type key.
    LinkedHashMap<String, String> transactionTypeDropdownMap = new LinkedHashMap<String, String>();
    String selectLabel = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_SELECT);
    transactionTypeDropdownMap.put(selectLabel, EMPTY_PANEL_KEY);
    int ttIdx = 0;
    for (TranSubTypeEnum subType : getSubTypes()) {
      // UK sub types get no number and no entry in the dropdown.
      if (!TranSubTypeEnum.UK.equals(subType)) {
        ttIdx++;
        String tranTypeLabel = ttIdx + ". " + FrameworkPresentationUtils.getTranslation(subType.getDescriptionPropertyKey());
        _transactionTypeDropdownIndex[ttIdx] = subType;
        transactionTypeDropdownMap.put(tranTypeLabel, subType.getKey());
      }
    }


    // Listening is paused while the LOV key is swapped so that rebuilding the list does not
    // trigger the pane change listener, and it is switched back on before the value is reset
    // below.
    setTransactionTypeDropdownListening(false);
    getTransactionTypeDropdown().setLovKey(new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", transactionTypeDropdownMap));
    setTransactionTypeDropdownListening(true);

    // ttIdx counts the listed sub types; with none the dropdown is disabled and hidden, and
    // setDefaultButton receives true.
    getTransactionTypeDropdown().setEnabled(ttIdx > 0);
    getTransactionTypeDropdown().setVisible(ttIdx > 0);
    getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
    getGateUiProcessor().setDefaultButton(ttIdx == 0);
  }


  protected void showTransactionPane(String inSelectedTranSubTypeId) {

    FormController tranSubTypeFormController;
    // EMPTY_PANEL_KEY, the value behind the Select entry, clears the selected type and the current
    // panel controller; any other key is turned into its TranSubTypeEnum and its panel controller.
    if (!EMPTY_PANEL_KEY.equals(inSelectedTranSubTypeId)) {
      _selectedTransactionType = TranSubTypeEnum.getEnum(inSelectedTranSubTypeId);
      tranSubTypeFormController = getTranSubTypeFormController(_selectedTransactionType);
      _currentTransactionPanelFormController = tranSubTypeFormController;
    } else {
      _selectedTransactionType = null;
      tranSubTypeFormController = null;
      _currentTransactionPanelFormController = null;
    }

    getGateUiProcessor().updateTranHelpButton();

    // The details pane is redrawn from the dropdown's current value rather than from the argument.
    getGateUiProcessor().redrawTransactionDetailsPane((String) getTransactionTypeDropdown().getValue());

    if (_currentTransactionPanelFormController != null) {
      ICarinaWidget[] carinaWidgets = _currentTransactionPanelFormController.getFormWidgets();
      // The cargo lot, yard position and cargo damage widgets are hidden whenever the panel has
      // them.
      final ICarinaWidget cargoLotWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
      if (cargoLotWidget != null) {
        cargoLotWidget.setVisible(false);
      }
      final ICarinaWidget yardPosWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
      if (yardPosWidget != null) {
        yardPosWidget.setVisible(false);
      }
      final ICarinaWidget crgDmgWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CRG_DMG_VAO);
      if (crgDmgWidget != null) {
        crgDmgWidget.setVisible(false);
      }

      // Links the save button to the panel's first widget in focus order; a panel with no widgets
      // is left as it is.
      if (carinaWidgets.length > 0) {
        getGateUiProcessor().setNextFocusableComponent(_saveTransactionButton, carinaWidgets[0]);
      }
    }

    // The trucking company is filled only when a transaction panel is shown.
    boolean canCompleteTruck = (_currentTransactionPanelFormController == null);
    if (!canCompleteTruck) {
      populateTruckingCompany();
    }
    // Listeners are attached each time a pane is shown, and every listener shares the single
    // _moreChanges instance that saveTransaction later reads.
    addFieldListeners(_moreChanges);
  }

  private void addFieldListeners(FieldChanges inMoreChanges) {
    if (getCurrentTransactionPanelFormController() != null) {
      // No panel means no listeners; the selected sub type is passed along so that order lookups
      // can depend on it.
      addListenersToForm(inMoreChanges, getCurrentTransactionPanelFormController(), _selectedTransactionType);
    }
  }

  private void addListenersToForm(FieldChanges inMoreChanges, FormController inForm, TranSubTypeEnum inTranSubType) {
    // Listeners are registered in this order; two of them watch the equipment ID, two the line
    // operator and two the outbound visit. The last two calls are not listeners: they configure
    // their widgets at once.
    unitIdListenerToPopulateEqDetails(inMoreChanges, inForm);
    eqTypeListener(inMoreChanges, inForm);
    unitIdListenerToPopulateAlreadyPreadviseInfo(inForm);
    lineListenerToPopulateVesOrTrainVisitLov(inForm);
    lineListenerToPopulateEqOrderLov(inForm, inTranSubType);
    cvModeListenerToSetDefaultToTruck(inForm);
    eqoNbrListenerToPopulateEqoUnitFields(inForm);
    eqoNbrListenerToPopulateUnitDetails(inForm, inTranSubType);
    eqoiListenerToPopulateEqoiUnitFields(inForm);
    obCvListenerToPopulatePolLov(inForm);
    obCvListenerToPopulatePod1Lov(inForm);
    freightKindListenerToSetTareWtIfEmpty(inForm);
    shipperConsigneeListenerToSetCaseSensitivity(inForm);
    carrierObDeclaredListenerToPopulateVesOrTrainVisits(inForm);
  }
  public void carrierObDeclaredListenerToPopulateVesOrTrainVisits(FormController inForm){
     // Runs when the panel is wired, not on a value change, and only when the outbound visit
     // widget exists and is editable.
     ICarinaLovWidget lovWidget = (ICarinaLovWidget) inForm.getFormWidget(UnitField.UNIT_DECLARED_OB_CV);
     if(lovWidget != null){
      if(!DisplayMode.VIEW_ONLY.equals(lovWidget.getFieldUsage().getDisplayMode())){
       // Visits in any of these three phases are left out of the list.
       CarrierVisitPhaseEnum[] disallowedPhases = {CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.CLOSED, CarrierVisitPhaseEnum.ARCHIVED};
       DomainQuery dq = null;
       // Vessel stages list vessel visits and rail stages list train visits, both sorted by CV_ID
       // ascending and shown as label one with label two in parentheses.
       if(_isPreadviseVessel) {
             dq = QueryUtils
             .createDomainQuery("CarrierVisit")
             .addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, LocTypeEnum.VESSEL))
             .addDqPredicate(PredicateFactory.not(PredicateFactory.in(ArgoField.CV_VISIT_PHASE, disallowedPhases)))
             .addDqField(ArgoBizMetafield.CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY)
             .addDqOrdering(Ordering.asc(ArgoField.CV_ID));
      }   else if(_isPreadviseRail){
             dq = QueryUtils
             .createDomainQuery("CarrierVisit")
             .addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, LocTypeEnum.TRAIN))
             .addDqPredicate(PredicateFactory.not(PredicateFactory.in(ArgoField.CV_VISIT_PHASE, disallowedPhases)))
             .addDqField(ArgoBizMetafield.CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY)
             .addDqOrdering(Ordering.asc(ArgoField.CV_ID));
      }
       IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
       lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
       lovWidget.setLovKey(lovKey);
      }
     }
  }

  public void shipperConsigneeListenerToSetCaseSensitivity(FormController inForm) {
    RequestContext context = PresentationContextUtils.getRequestContext();
    // With the SHIPPER_CONSIGNEE_USING_NAME setting on, shipper and consignee accept mixed case;
    // the casts require these LOV widgets to also implement ILetterCaseAwareWidget.
    if (ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME.isOn(context.getUserContext())) {
      ICarinaLovWidget shipperWidget = (ICarinaLovWidget) inForm.getFormWidget(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
      if (shipperWidget != null) {
        ((ILetterCaseAwareWidget)shipperWidget).setCaseSensitivity(LetterCase.MIXED);
      }
      ICarinaLovWidget consigneeWidget = (ICarinaLovWidget) inForm.getFormWidget(UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);
      if (consigneeWidget != null) {
        ((ILetterCaseAwareWidget)consigneeWidget).setCaseSensitivity(LetterCase.MIXED);
      }
    }
    // The shipper is asked to select its single choice whether or not the setting is on.
    ICarinaLovWidget shipperWidget = (ICarinaLovWidget) inForm.getFormWidget(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    if(shipperWidget !=null){
      (shipperWidget).selectSingleChoiceElement();
    }
  }


  private void obCvListenerToPopulatePod1Lov(final FormController inForm) {
    addFormValueListener(inForm, UnitField.UNIT_DECLARED_OB_CV, new AbstractCarinaFormValueListener() {
      public void safeValueChanged(CarinaFormValueEvent inEvent) {
        // Listens to the same outbound visit field as the POL listener; each one rebuilds its own
        // port list.
        refreshPod1Lov(inForm);
      }
    });
  }

  private void refreshPod1Lov(FormController inForm) {
    // Both values are read before the LOV key changes, because the chosen POD1 is written back
    // once the new itinerary list is set.
    Serializable cvGkey = (Serializable) getWidgetValue(inForm, UnitField.UNIT_DECLARED_OB_CV);
    Object disPort1 = getWidgetValue(inForm, UnitField.UNIT_RTG_POD1);
    ICarinaLovWidget inFormWidget = (ICarinaLovWidget) inForm.getFormWidget(UnitField.UNIT_RTG_POD1);
    if (inFormWidget != null) {
       // The list shows the OB_POD itinerary of the selected visit; the key is built even when no
       // visit is selected.
       inFormWidget.setLovKey(new ItineraryLovKey(cvGkey, "OB_POD"));
       }
    // Putting back the earlier POD1 keeps the user's choice across a visit change; a null earlier
    // value leaves whatever the new LOV gives.
    if (disPort1 != null) {
      setWidgetValue(inForm, UnitField.UNIT_RTG_POD1, disPort1);
    }
  }

  private void obCvListenerToPopulatePolLov(final FormController inForm) {

    addFormValueListener(inForm, UnitField.UNIT_DECLARED_OB_CV, new AbstractCarinaFormValueListener() {
      public void safeValueChanged(CarinaFormValueEvent inEvent) {
        refreshPolLov(inForm);
      }
    });
  }

  private void refreshPolLov(FormController inForm) {
    // Same pattern as refreshPod1Lov, using the OB_POL itinerary, with one more step that fills
    // the current port.
    Serializable cvGkey = (Serializable) getWidgetValue(inForm, UnitField.UNIT_DECLARED_OB_CV);
    ICarinaWidget rtgPolWidget = inForm.getFormWidget(UnitField.UNIT_RTG_POL);
    Object rtgPolWidgetValue = getWidgetValue(inForm, UnitField.UNIT_RTG_POL);
    if (rtgPolWidget != null) {
      ((ICarinaLovWidget)rtgPolWidget).setLovKey(new ItineraryLovKey(cvGkey, "OB_POL"));
      // With a visit chosen, POL is first set to that visit's facility routing point. An earlier
      // POL value is then written back and wins: earlier X with routing point Y ends as X; no
      // earlier value ends as Y.
      if (cvGkey != null) {
         setCurrentPort(inForm, cvGkey);
      }
      if (rtgPolWidgetValue != null) {
        setWidgetValue(inForm, UnitField.UNIT_RTG_POL, rtgPolWidgetValue);
      }
    }
  }

  private void setCurrentPort(FormController inForm, Serializable inCvGkey) {
    // Two lookups: the visit's facility gkey, cast to Long, then that facility's routing point; a
    // visit with no facility leaves POL unchanged.
    Object facility = FrameworkPresentationUtils.getEntityFieldValue("CarrierVisit", inCvGkey, ArgoField.CV_FACILITY);
    if (facility != null) {
      Object currentPort = FrameworkPresentationUtils.getEntityFieldValue("Facility", (Long) facility, ArgoField.FCY_ROUTING_POINT);
      setWidgetValue(inForm, UnitField.UNIT_RTG_POL, currentPort);
    }
  }

    private void eqoNbrListenerToPopulateUnitDetails(final FormController inForm, final TranSubTypeEnum inTranSubType) {

     // Reacts to typed order numbers; the combined number-and-gkey field has its own listener in
     // eqoNbrListenerToPopulateEqoUnitFields.
     final ICarinaWidget eqoNbrWidget = inForm.getFormWidget(RoadField.TRAN_EQO_NBR);
     if (eqoNbrWidget != null) {
       eqoNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
         protected void safeValueChanged(CarinaFormValueEvent inEvent) {
           // NO_NOTIFY is true and is passed on as the suppress-notification flag.
           populateFieldsForBkg(inForm, inTranSubType, NO_NOTIFY);
             
         }
       });
     }
     
  }

  private void populateFieldsForBkg(FormController inForm, TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {

    BizRequest req = new BizRequest(getUserContext());
    // Only RE and RM transactions fill fields from an order; every other sub type returns before
    // any widget is touched.
    if (!inSubTypeEnum.equals(TranSubTypeEnum.RE) && !inSubTypeEnum.equals(TranSubTypeEnum.RM)) {
      return;
    }

    if (inForm == null) {
      return;
    }
    // The order number comes from TRAN_EQO_NBR when that widget exists; otherwise it is derived
    // from the order gkey in TRAN_EQO.
    String eqonbr = null;
    if (inForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
      eqonbr = (String) getWidgetValue(inForm, RoadField.TRAN_EQO_NBR);
    }
    if (eqonbr == null) {
      if (inForm.getFormWidget(RoadField.TRAN_EQO) == null) {
        return;
      }
      // With an order gkey, the line operator is set from the order's line and the item list is
      // loaded before the number is resolved.
      Long eqogkey = (Long) getWidgetValue(inForm, RoadField.TRAN_EQO);
      if (eqogkey != null) {
        final Long linegkey = (Long) FrameworkPresentationUtils.getEntityFieldValue("EquipmentOrder", eqogkey, OrdersField.EQO_LINE);
        setValueForWidget(inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR), linegkey);
      }
      if (inForm.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM) != null) {
        if (eqogkey != null) {
          setEqoiLov(eqogkey,inForm);
        }
      }
      // The values are read again, so a missing or empty order or line operator widget ends the
      // lookup here.
      if (getWidgetValue(inForm, RoadField.TRAN_EQO) == null || getWidgetValue(inForm, InventoryGuiMetafield.UNIT_LINE_OPERATOR) == null) {
        return;
      }

      // Only the gkey path reaches this lookup; the order number is taken from the order's
      // EQBO_NBR.
      eqonbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipmentOrder", eqogkey, InventoryField.EQBO_NBR);
    }
    // The line operator's displayed text, not its gkey, is what gets passed on as the business
    // unit id.
    String bzuid = inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR) != null ? inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR).getUiValue() : null;
    req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), eqonbr);
    setTransactionValuesByBkgNbr(inForm, eqonbr, bzuid, inSuppressNotification);

  }

  private void setTransactionValuesByBkgNbr(final FormController inForm, String inEqoNbr, String inBzuId, boolean inSuppressNotification) {

    // The resolved number is written back so the number widget matches the order used.
    setValueForWidget(inForm.getFormWidget(RoadField.TRAN_EQO_NBR), inEqoNbr);

    // With no business unit id, the container operator gkey is tried first, then the line operator
    // gkey; whichever is found is turned into its ScopedBizUnit id.
    if (inBzuId == null) {
      Long ctrOperator = inForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null ?
        (Long) inForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR).getValue() : null;
      if (ctrOperator == null) {
        ctrOperator = inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR) != null ?
          (Long) inForm.getFormWidget(InventoryGuiMetafield.UNIT_LINE_OPERATOR).getValue() : null;
      }
      if (ctrOperator != null) {
        inBzuId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
      }
    }

    Serializable findBkgApi;
    // A business unit id of "--" counts as no line, the same as null.
    String strNull = "--";
    // The lookup is narrowed to the line when one is known: id present gives findByBkgNbrAndLine,
    // null or "--" gives findByBkgNbr.
    if (inBzuId != null && !inBzuId.equals(strNull)) {
      findBkgApi = "findByBkgNbrAndLine";
    } else {
      findBkgApi = "findByBkgNbr";
    }

    BizRequest req = new BizRequest(getUserContext());
    req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
    req.setParameter(InventoryGuiMetafield.UNIT_LINE_OPERATOR.getFieldId(), inBzuId);
    req.setParameter("autoApiToCall", findBkgApi);
    CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
    req.addCrudOperation(crud);
    // The rodAutoPopulate service is told which lookup to run through the autoApiToCall parameter
    // and returns value objects named by order kind.
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
    
    ValueObject vao = response.getValueObject("Booking");
    ValueObject rovao = response.getValueObject("RailOrder");
    ValueObject erovao = response.getValueObject("EquipmentReceiveOrder");
    // Priority is Booking, then RailOrder, then EquipmentReceiveOrder; only the first one present
    // fills the unit fields and item list, and with none the form is left as it is.
    if (vao != null) {
      populateUnitFieldsBasedOnEqoValues(inForm, vao, "Booking");
      setEqoiLov((Long) vao.getFieldValue(InventoryField.EQBO_GKEY),inForm);
    }
    else if(rovao != null) {
      populateUnitFieldsBasedOnEqoValues(inForm, rovao, "RailOrder");
      setEqoiLov((Long) rovao.getFieldValue(InventoryField.EQBO_GKEY),inForm);
    }
    else if(erovao != null) {
       populateUnitFieldsBasedOnEqoValues(inForm, erovao, "EquipmentReceiveOrder");
       setEqoiLov((Long) erovao.getFieldValue(InventoryField.EQBO_GKEY),inForm);
    }

  }

  /**
   * Does nothing when the widget is absent, so callers can pass widgets that a configured form may
   * lack.
   */
  private static void setValueForWidget(ICarinaWidget inFormWidget, Object inValue) {
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue);
    }
  }

  private void unitIdListenerToPopulateEqDetails(final FieldChanges inMoreChanges, final FormController inForm) {
    // When the equipment ID resolves, its type and operator go into the widgets, and operator,
    // owner and type are also recorded in _moreChanges so the save sends them even when the form
    // has no widget for them.
    addFormValueListener(inForm, UnitField.UNIT_PRIMARY_EQ_ID_FULL, new EquipmentIdListener(true, true) {
      public void populateAdditionalFields(ValueHolder inEquipmentValues) {
        setWidgetValue(inForm, UnitField.UNIT_PRIMARY_EQTYPE, inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
        setWidgetValue(inForm, UnitField.UNIT_LINE_OPERATOR, inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR));
        setWidgetValue(inForm, ArgoBizMetafield.EQUIPMENT_OPERATOR, inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR));
        inMoreChanges.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR, inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR));
        inMoreChanges.setFieldChange(ArgoBizMetafield.EQUIPMENT_OWNER, inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER));
        inMoreChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
      }
    });
  }

  private void lineListenerToPopulateEqOrderLov(final FormController inForm, final TranSubTypeEnum inTranSubType) {
    addFormValueListener(inForm, UnitField.UNIT_LINE_OPERATOR, new AbstractCarinaFormValueListener() {
      protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        // The current order selection is read before the list is rebuilt for the new line and sub
        // type, then written back.
        ICarinaLovWidget eqoNbrAndGkeyWidget = (ICarinaLovWidget) inForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        Object informWidgetValue = getWidgetValue(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        if (eqoNbrAndGkeyWidget != null) {
          ICarinaWidget lineWidget = inForm.getFormWidget(UnitField.UNIT_LINE_OPERATOR);
          setEqoLovKey(eqoNbrAndGkeyWidget, lineWidget, inTranSubType);
          setWidgetValue(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, informWidgetValue);
        }
      }
    });


  }

  private void populatePreadvisedUnitInfo(final FormController inForm) {
    // An empty equipment ID skips the lookup.
    String eqId = (String) getWidgetValue(inForm, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    if (eqId == null) {
      return;
    }
    // Searches for an existing preadvised unit with this equipment number, asking for
    // PREADVISE_FIELDS and the unit category matching the selected transaction type.
    BizResponse response = OrdersDelegate.findPreadvisedUnitByEquipmentNbr(getUserContext(), eqId, new MetafieldIdList(UnitField.PREADVISE_FIELDS), deriveUnitCategoryByTranType());
    // Any message in the response is shown at INFO level and the equipment ID, type and line
    // operator are cleared, so the entry has to be made again.
    if (response.containsMessage()) {
      FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.INFO, null, null);
      setEqFieldsToNull(inForm);
    } else {
      ValueObject unitVao = response.getValueObject("Unit");
      populateUnitPreadviseFields(inForm, unitVao);
    }

  }


  private void populateUnitPreadviseFields(FormController inForm, ValueObject inVao) {
    if (inVao == null) {
      return;
    }
    for (MetafieldId metafieldId : UnitField.PREADVISE_FIELDS) {
      // Each unit field goes to its form field from PREADVISE_FIELDS_FORM_FIELD_MAP, or to a
      // widget with the same id when the map has no entry.
      MetafieldId uiField = PREADVISE_FIELDS_FORM_FIELD_MAP.get(metafieldId) != null ? PREADVISE_FIELDS_FORM_FIELD_MAP.get(metafieldId) : metafieldId;
      setWidgetValue(inForm, inVao, metafieldId, uiField);
    }

    for (MetafieldId metafieldId : UnitField.UFV_CUSTOM_FIELDS) {
      setWidgetValue(inForm, inVao, metafieldId);
    }
    Object arrivalOrder = inVao.getFieldValue(UnitField.UNIT_ARRIVAL_ORDER_NBR);
    Object orderItem = null;

    // Arrival order values are written first; when a departure order is also present, its number,
    // order list and item below replace them.
    if (arrivalOrder != null) {
      setWidgetValue(inForm, RoadField.TRAN_EQO_NBR, arrivalOrder);
      setEqoiLov((Long) inVao.getFieldValue(UnitField.UNIT_ARRIVAL_ORDER),inForm);
      orderItem = inVao.getFieldValue(UnitField.UNIT_ARRIVAL_ORDER_ITEM);
    }
    Object departureOrder = inVao.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER);
    Object departureOrderNbr = inVao.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER_NBR);
    if (departureOrder != null) {
      // The number widget is preferred; the combined number-and-gkey widget receives the order
      // gkey only when the number widget is absent.
      if (inForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
        setWidgetValue(inForm, RoadField.TRAN_EQO_NBR, departureOrderNbr);
      }
      else if (inForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null) {
        setWidgetValue(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, departureOrder);
      }
      setEqoiLov((Long) inVao.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER),inForm);
      orderItem = inVao.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER_ITEM);
    }
    // The item is set after setEqoiLov has loaded the item list for the order.
    if (orderItem != null) {
      setWidgetValue(inForm, RoadBizMetafield.PREAD_EQO_ITEM, orderItem);
    }
    //OOG
    ValueObject oogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.getFieldId());
    oogVao.setFieldValue(RoadField.TRAN_OOG_BACK, inVao.getFieldValue(UnitField.UNIT_OOG_BACK_CM));
    oogVao.setFieldValue(RoadField.TRAN_OOG_FRONT, inVao.getFieldValue(UnitField.UNIT_OOG_FRONT_CM));
    oogVao.setFieldValue(RoadField.TRAN_OOG_RIGHT, inVao.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM));
    oogVao.setFieldValue(RoadField.TRAN_OOG_LEFT, inVao.getFieldValue(UnitField.UNIT_OOG_LEFT_CM));
    oogVao.setFieldValue(RoadField.TRAN_OOG_TOP, inVao.getFieldValue(UnitField.UNIT_OOG_TOP_CM));

    // The OOG value object is written only when at least one dimension is present, so a unit
    // without OOG data leaves the existing widget value alone.
    if (!isAllNull(oogVao)) {
      setWidgetValue(inForm, RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);
    }

    //REEFER
    ValueObject unitReeferVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
    unitReeferVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_REQUIRED_C));
    unitReeferVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED));
    unitReeferVao.setFieldValue(RoadField.TRAN_VENT_UNIT, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
    unitReeferVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
    unitReeferVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
    unitReeferVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
    // Same rule for reefer: all six requirements null means the reefer widget is not touched.
    if (!isAllNull(unitReeferVao)) {
      setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, unitReeferVao);
    }

  }

  private void setEqoiLov(Serializable inEqoGkey, FormController inForm) {
    // Loads the item list for the given order into PREAD_EQO_ITEM.
    GateFormUtil.setEqoiLov(getUserContext(), inForm, RoadBizMetafield.PREAD_EQO_ITEM, inEqoGkey);
  }

  private void unitIdListenerToPopulateAlreadyPreadviseInfo(final FormController inForm) {
    addFormValueListener(inForm, UnitField.UNIT_PRIMARY_EQ_ID_FULL, new AbstractCarinaFormValueListener() {
      protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        populatePreadvisedUnitInfo(inForm);
      }
    });

  }

  private UnitCategoryEnum deriveUnitCategoryByTranType() {

    // RE maps to EXPORT and RI to IMPORT; any other sub type, or none selected, maps to STORAGE.
    // It reads _selectedTransactionType when called, not the type the panel was wired for.
    if (TranSubTypeEnum.RE.equals(_selectedTransactionType)) {
      return UnitCategoryEnum.EXPORT;
    } else if (TranSubTypeEnum.RI.equals(_selectedTransactionType)) {
      return UnitCategoryEnum.IMPORT;
    }
    return UnitCategoryEnum.STORAGE;
  }

  private void setEqFieldsToNull(FormController inForm) {
    // Clears exactly the fields the equipment ID lookup fills, after a preadvise search came back
    // with messages.
    setNull(inForm, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    setNull(inForm, UnitField.UNIT_PRIMARY_EQTYPE);
    setNull(inForm, UnitField.UNIT_LINE_OPERATOR);
  }

  private void cvModeListenerToSetDefaultToTruck(final FormController inForm) {

    addFormValueListener(inForm, UnitField.UNIT_DECLARED_IB_CARRIER_MODE, new AbstractCarinaFormValueListener() {
      public void safeValueChanged(CarinaFormValueEvent inEvent) {
        ICarinaWidget cvModeWidget = inForm.getFormWidget(UnitField.UNIT_DECLARED_IB_CARRIER_MODE);
        // The listener is only attached when this widget exists, so the lookup cannot return null
        // here; clearing the mode puts TRUCK back as its value.
        LocTypeEnum locTypeEnum = (LocTypeEnum) cvModeWidget.getValue();
        if (locTypeEnum == null) {
          cvModeWidget.setValue(LocTypeEnum.TRUCK.getKey(), true);
        }
      }
    });
  }

  private void clearEqoiLov(FormController inForm) {
    ICarinaLovWidget eqoItemWidget = (ICarinaLovWidget) inForm.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM);
    if (eqoItemWidget != null) {
      // An empty LOV removes the previous order's items before any new lookup.
      eqoItemWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
    }


  }

  private void eqoNbrListenerToPopulateEqoUnitFields(final FormController inForm) {
    addFormValueListener(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, new AbstractCarinaFormValueListener() {
      protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        // Cleared first so that an order cleared from the field leaves no stale items even when
        // the method returns early.
        clearEqoiLov(inForm);
        Serializable eqoGkey = getEqoWidgetEqoGkey(inForm);
        if (eqoGkey == null) {
          return;
        }

        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_EQO.getFieldId(), eqoGkey);
        // Looks up by order gkey rather than by number; Booking wins over RailOrder, and other
        // order kinds fill nothing here.
        req.setParameter("autoApiToCall", "findByBkgGkey");
        CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
        ValueObject bkgVao = response.getValueObject("Booking");
        ValueObject roVao = response.getValueObject("RailOrder");

        if (bkgVao != null) {
          populateUnitFieldsBasedOnEqoValues(inForm, bkgVao, "Booking");
        }
        else if (roVao != null) {
            populateUnitFieldsBasedOnEqoValues(inForm, roVao, "RailOrder");
         }
        // Rebuilt for every found order gkey, whether or not a Booking or RailOrder came back; a
        // single item is picked automatically.
        refreshEqoiLov(inForm);
      }
    });
  }

  private void eqTypeListener(final FieldChanges inMoreChanges, final FormController inForm) {
    addFormValueListener(inForm, UnitField.UNIT_PRIMARY_EQTYPE, new AbstractCarinaFormValueListener() {
      protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        // Copies manual type edits into _moreChanges, replacing the type the equipment lookup
        // recorded, so the save sends what the user sees.
        inMoreChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, getWidgetValue(inForm, UnitField.UNIT_PRIMARY_EQTYPE));
      }
    });

  }


  private void lineListenerToPopulateVesOrTrainVisitLov(final FormController inForm) {
    addFormValueListener(inForm, UnitField.UNIT_LINE_OPERATOR, new AbstractCarinaFormValueListener() {
      protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        refreshVesOrTrainVisitLOV(inForm);
      }
    });


  }

  private void refreshVesOrTrainVisitLOV(FormController inForm) {
    ICarinaLovWidget inFormWidget = (ICarinaLovWidget) inForm.getFormWidget(UnitField.UNIT_DECLARED_OB_CV);
    // The current visit is read before the LOV is rebuilt so it can be put back afterwards.
    Object inFormWidgetValue = getWidgetValue(inForm, UnitField.UNIT_DECLARED_OB_CV);
    if (inFormWidget != null) {
      Serializable linekey = (Serializable) getWidgetValue(inForm, UnitField.UNIT_LINE_OPERATOR);

      // Without a line the visit list keeps its old key.
      if (linekey == null) {
        return;
      }
      DomainQuery dq = null;
      // Vessel stages list active vessel visits for the selected line; rail stages list active
      // rail visits, whose query is not given the line.
      if(_isPreadviseVessel ) {
             dq = OrdersQueryUtils.getDomainQueryOnActiveVesVisitForSelectedLine(linekey,new MetafieldId[]{ArgoBizMetafield.CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY}, PresentationContextUtils.getRequestContext(),true);
      }else if(_isPreadviseRail){
             dq = OrdersQueryUtils.getDomainQueryOnActiveRailVisit(new MetafieldId[]{ArgoBizMetafield.CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY}, PresentationContextUtils.getRequestContext());
      }
      IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
      lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
      inFormWidget.setLovKey(lovKey);
      // A visit chosen earlier is written back after the list changes.
      if (inFormWidgetValue != null) {
        setWidgetValue(inForm, UnitField.UNIT_DECLARED_OB_CV, inFormWidgetValue);
      }
    }
  }


  private void setBookingRelatedFieldsToNull(FormController inForm) {
    // Clears the order and all order-derived routing, goods, commodity, freight kind, reefer and
    // agent fields.
    setNull(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    setNull(inForm, UnitField.UNIT_DECLARED_OB_CV);
    setNull(inForm, UnitField.UNIT_RTG_POD1);
    setNull(inForm, UnitField.UNIT_RTG_POD2);
    setNull(inForm, UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    setNull(inForm, UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    setNull(inForm, UnitField.UNIT_GDS_ORIGIN);
    setNull(inForm, UnitField.UNIT_GDS_DESTINATION);
    setNull(inForm, UnitField.UNIT_CMDTY);
    setNull(inForm, UnitField.UNIT_FREIGHT_KIND);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_O2_PCT);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_CO2_PCT);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
    setNull(inForm, UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
    setNull(inForm, UnitField.UNIT_AGENT1);


  }

  private Boolean isAllNull(ValueObject inVao) {
    // An empty value object counts as all null; the first non-null field ends the scan with false.
    Iterator itr = inVao.getFields().iterator();
    while (itr.hasNext()) {
      MetafieldId rfrField = (MetafieldId) itr.next();
      if (inVao.getFieldValue(rfrField) != null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Populates the Unit Form based on the Equipment Order values
   *
   * @param inForm      Parent Form
   * @param inVao       value object of the equipment order
   * @param inEqOrderId EQ Order Type
   */
  private void populateUnitFieldsBasedOnEqoValues(final FormController inForm, ValueObject inVao, final String inEqOrderId) {

    // Vessel visits come from a Booking and train visits from a RailOrder; an
    // EquipmentReceiveOrder leaves the outbound visit unchanged.
    setWidgetValue(inForm, inVao, OrdersField.EQO_LINE, UnitField.UNIT_LINE_OPERATOR);
    if ("Booking".equals(inEqOrderId)) {
      setWidgetValue(inForm, inVao, OrdersField.EQO_VESSEL_VISIT, UnitField.UNIT_DECLARED_OB_CV);
    }
    else if ("RailOrder".equals(inEqOrderId)) {
      setWidgetValue(inForm, inVao, OrdersField.EQO_TRAIN_VISIT, UnitField.UNIT_DECLARED_OB_CV);
    }
    setWidgetValue(inForm, inVao, OrdersField.EQO_CATEGORY, UnitField.UNIT_CATEGORY);
    setWidgetValue(inForm, inVao, OrdersField.EQO_POL, UnitField.UNIT_RTG_POL);
    setWidgetValue(inForm, inVao, OrdersField.EQO_POD1, UnitField.UNIT_RTG_POD1);
    setWidgetValue(inForm, inVao, OrdersField.EQO_POD2, UnitField.UNIT_RTG_POD2);

    // Missing shipper and consignee are filled before the values are copied to the widgets.
    inVao = assignUserCompanyToShipperaAndConsigneeIfNull(inVao);

    setWidgetValue(inForm, inVao, OrdersBizMetafield.EQO_SHIPPER_AS_STRING, UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    setWidgetValue(inForm, inVao, OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING, UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);
    setWidgetValue(inForm, inVao, OrdersField.EQO_ORIGIN, UnitField.UNIT_GDS_ORIGIN);
    setWidgetValue(inForm, inVao, OrdersField.EQO_DESTINATION, UnitField.UNIT_GDS_DESTINATION);
    setWidgetValue(inForm, inVao, OrdersField.EQO_EQ_STATUS, UnitField.UNIT_FREIGHT_KIND);

    setWidgetValue(inForm, inVao, OrdersField.EQO_SPECIAL_STOW, UnitField.UNIT_SPECIAL_STOW);
    setWidgetValue(inForm, inVao, OrdersField.EQO_SPECIAL_STOW2, UnitField.UNIT_SPECIAL_STOW2);
    setWidgetValue(inForm, inVao, OrdersField.EQO_SPECIAL_STOW3, UnitField.UNIT_SPECIAL_STOW3);

    setWidgetValue(inForm, inVao, OrdersField.EQO_AGENT, UnitField.UNIT_AGENT1);

  }
  private ValueObject assignUserCompanyToShipperaAndConsigneeIfNull(ValueObject inVao){
     // Uses the company business unit of the logged-in user; a user without one leaves the value
     // object unchanged.
     Serializable userGkey = getUserContext().getUserGkey();
     Long bizUnitGkey = (Long) FrameworkPresentationUtils.getEntityFieldValue("ArgoUser",userGkey, UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT);
     if(bizUnitGkey !=null){
        String scopedbizUnitId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", bizUnitGkey, ArgoRefField.BZU_ID);
        BizRoleEnum shipperRoleEnum =(BizRoleEnum)FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", bizUnitGkey, ArgoRefField.BZU_ROLE);
        
           // Only a company whose role is SHIPPER is used, and it fills both a missing shipper and
           // a missing consignee. Example: role SHIPPER, shipper null, consignee set → only
           // shipper gets the company id. Values already present are kept.
           if(BizRoleEnum.SHIPPER.equals(shipperRoleEnum) && inVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING)==null){
              inVao.setFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING,scopedbizUnitId);
           }
           if(BizRoleEnum.SHIPPER.equals(shipperRoleEnum) && inVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING)==null){
              inVao.setFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING,scopedbizUnitId);
           }
     }
     // The same value object comes back, changed in place.
     return  inVao;
  }

  private void eqoiListenerToPopulateEqoiUnitFields(final FormController inForm) {
    addFormValueListener(inForm, RoadBizMetafield.PREAD_EQO_ITEM, new AbstractCarinaFormValueListener() {

      public void safeValueChanged(CarinaFormValueEvent inEvent) {
        // Hazards, OOG, reefer and commodity are cleared before repopulating, so a switch to an
        // item without such data leaves nothing from the previous item.
        setOogAndHazardsToNull(inForm);
        setReeferVaoToNull(inForm);
        setWidgetValue(inForm, InventoryCompoundField.UNIT_GOODS_CMDY, null);
        populateUnitFieldsBasedOnEqoiValues(inForm);
      }
    });
  }

  private void populateUnitFieldsBasedOnEqoiValues(FormController inForm) {
    Serializable eqoiGkey = (Serializable) getWidgetValue(inForm, RoadBizMetafield.PREAD_EQO_ITEM);
    Serializable eqOrderGkey = (Serializable) getWidgetValue(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    String eqOrder = (String) getWidgetValue(inForm, RoadField.TRAN_EQO_NBR);
      boolean isOrderNotFound = false;
    // An item without an order in either order widget is ignored.
    if(eqOrderGkey == null && eqOrder == null){
      isOrderNotFound = true;
    }
    if (eqoiGkey == null || isOrderNotFound) {
      return;
    }
    BizResponse response = OrdersDelegate.findEquipmentOrderItemByGkey(getUserContext(), eqoiGkey);
    QueryResult queryResult = response.getQueryResult();
    int result = queryResult.getTotalResultCount();
    // Zero or several matches leave the cleared fields empty.
    if (result != 1) {
      return;
    }
    ValueObject vao = response.getValueObject("EquipmentOrderItem");

    // Hazards are written even when the item has none, which keeps the cleared state.
    setWidgetValue(inForm, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, vao.getFieldValue(OrdersBizMetafield.EQOI_HAZARDS_HAZ_ITEMS_VAO));

    ValueObject reeferVao = extractReeferValue(vao);
    // Reefer and OOG values are written only when the item has at least one of them.
    if (!isAllNull(reeferVao)) {
      setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, reeferVao);
    }
    ValueObject oogVao = extractOogValue(vao);
    if (!isAllNull(oogVao)) {
      setWidgetValue(inForm, RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);
    }
    Object commodityCode = vao.getFieldValue(OrdersField.EQOI_COMMODITY);
    if (commodityCode != null) {
      setWidgetValue(inForm, vao, OrdersField.EQOI_COMMODITY, InventoryCompoundField.UNIT_GOODS_CMDY);
    }
  }

  private static ValueObject extractReeferValue(ValueObject inVao) {
    // Copies the item's reefer requirements into transaction fields in a value object with the
    // same id and shape as the unit-based one built in populateUnitPreadviseFields.
    ValueObject eqoiReeferVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
    eqoiReeferVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED));
    eqoiReeferVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED));
    eqoiReeferVao.setFieldValue(RoadField.TRAN_VENT_UNIT, inVao.getFieldValue(OrdersField.EQOI_VENT_UNIT));
    eqoiReeferVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED));
    eqoiReeferVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED));
    eqoiReeferVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED));
    return eqoiReeferVao;
  }

  private static ValueObject extractOogValue(ValueObject inVao) {
    // OOG counterpart of extractReeferValue: five item dimensions mapped to transaction fields.
    ValueObject eqoiOogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.getFieldId());
    eqoiOogVao.setFieldValue(RoadField.TRAN_OOG_BACK, inVao.getFieldValue(OrdersField.EQOI_OOG_BACK_CM));
    eqoiOogVao.setFieldValue(RoadField.TRAN_OOG_FRONT, inVao.getFieldValue(OrdersField.EQOI_OOG_FRONT_CM));
    eqoiOogVao.setFieldValue(RoadField.TRAN_OOG_RIGHT, inVao.getFieldValue(OrdersField.EQOI_OOG_RIGHT_CM));
    eqoiOogVao.setFieldValue(RoadField.TRAN_OOG_LEFT, inVao.getFieldValue(OrdersField.EQOI_OOG_LEFT_CM));
    eqoiOogVao.setFieldValue(RoadField.TRAN_OOG_TOP, inVao.getFieldValue(OrdersField.EQOI_OOG_TOP_CM));
    return eqoiOogVao;
  }

  private void setReeferVaoToNull(FormController inForm) {
    setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, null);

  }

  private void setOogAndHazardsToNull(FormController inForm) {
    // Clears the five unit OOG dimensions and the hazard items one by one.
    setNull(inForm, UnitField.UNIT_OOG_BACK_CM);
    setNull(inForm, UnitField.UNIT_OOG_RIGHT_CM);
    setNull(inForm, UnitField.UNIT_OOG_LEFT_CM);
    setNull(inForm, UnitField.UNIT_OOG_TOP_CM);
    setNull(inForm, UnitField.UNIT_OOG_FRONT_CM);
    setNull(inForm, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);

  }

  private void addFormValueListener(FormController inForm, MetafieldId inFieldId, AbstractCarinaFormValueListener inListener) {
    // Fields missing from the configured panel are skipped without error, which is what lets every
    // wiring helper above run on any panel.
    ICarinaWidget widget = inForm.getFormWidget(inFieldId);
    if (widget != null) {
      widget.addFormValueListener(inListener);
    }
  }

  private void freightKindListenerToSetTareWtIfEmpty(FormController inForm) {
    final FormController form = inForm;
    addFormValueListener(inForm, UnitField.UNIT_FREIGHT_KIND, new AbstractCarinaFormValueListener() {
      public void safeValueChanged(CarinaFormValueEvent inEvent) {
        FreightKindEnum freightKind = (FreightKindEnum) getWidgetValue(form, UnitField.UNIT_FREIGHT_KIND);
        if (freightKind != null) {
          // Only an empty freight kind with a known equipment type sets the weight, to that type's
          // tare weight; other freight kinds leave the weight as entered.
          if (FreightKindEnum.MTY.equals(freightKind)) {
            Serializable eqtypGkey = (Serializable) getWidgetValue(form, UnitField.UNIT_PRIMARY_EQTYPE);
            if (eqtypGkey != null) {
              Object tareWt = FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqtypGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
              setWidgetValue(form, UnitField.UNIT_GOODS_AND_CTR_WT_KG, tareWt);
            }

          }
        }
      }
    });
  }

  private static void setValueForWidgetIfNull(ICarinaWidget inFormWidget, Object inValue) {
    // Sets a value only when the widget exists and is still empty.
    if ((inFormWidget != null) && (inFormWidget.getValue() == null)) {
      inFormWidget.setValue(inValue);
    }
  }

  @Nullable
  private static Object getWidgetValue(FormController inForm, MetafieldId inFieldId) {
    ICarinaWidget widget = inForm.getFormWidget(inFieldId);
    // Null means either no widget or an empty widget; callers cannot tell the two apart.
    if (widget == null) {
      return null;
    }
    return widget.getValue();
  }

  private static void setWidgetValueIfNull(FormController inForm, MetafieldId inFieldId, Object inValue) {
    ICarinaWidget widget = inForm.getFormWidget(inFieldId);
    if (widget == null) {
      return;
    }
    // Same fill-only-if-empty rule as setValueForWidgetIfNull, found by field id.
    if (widget.getValue() == null) {
      widget.setValue(inValue);
    }
  }


  private void refreshEqoiLov(FormController inForm) {
    // The order gkey comes from whichever order widget the panel has; the item widget may be
    // absent, which the next method handles.
    Serializable eqoGkey = getEqoWidgetEqoGkey(inForm);
    populateEqoiLovBasedOnEqOrderAndLine(eqoGkey,(ICarinaLovWidget) inForm.getFormWidget(RoadBizMetafield.PREAD_EQO_ITEM),inForm);
  }

  private void populateEqoiLovBasedOnEqOrderAndLine(Serializable inEqOrderGkey, ICarinaLovWidget inWidget,FormController inForm) {

    if (inWidget == null) {
      return;
    }

    // The compound field follows an item to its order's sub type; only BOOK, ERO and RAIL orders
    // supply items.
    MetafieldId eqBoSubType = MetafieldIdFactory.getCompoundMetafieldId(EquipmentOrderField.EQOI_EQO_NBR, InventoryField.EQBO_SUB_TYPE);
    Serializable[] eqboSubTypes = {EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.ERO, EquipmentOrderSubTypeEnum.RAIL};

    // A null order gkey still builds the query, with an equality test against null.
    DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrderItem")
      .addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
      .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqOrderGkey))
      .addDqPredicate(PredicateFactory.in(eqBoSubType, eqboSubTypes));

    IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
    lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
    inWidget.setLovKey(lovKey);

    // a single matching item is selected automatically
    Collection collection = inWidget.getLov().getCollection(PresentationContextUtils.getRequestContext(), null);
    // Size one means the loop runs once and selects that item by its string value; with zero or
    // several items the user chooses.
    if (collection.size() == 1) {
      for (Iterator iter = collection.iterator(); iter.hasNext();) {
        LovValue lovVal = (LovValue) iter.next();
        String eqBoiGkey = lovVal.getValue();
        lovVal.getLabel(PresentationContextUtils.getRequestContext());
        setWidgetValue(inForm, RoadBizMetafield.PREAD_EQO_ITEM, eqBoiGkey);
      }
    }
  }

  private static Serializable getEqoWidgetEqoGkey(FormController inForm) {

    Serializable eqoGkey = null;
    ICarinaWidget widget = inForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    ICarinaWidget nbrWidget = inForm.getFormWidget(RoadField.TRAN_EQO_NBR);
    // The combined widget wins whenever it exists, even when empty; the number widget is used only
    // when the combined widget is absent.
    if (widget != null) {
      // Both branches read the widget value as a ValueHolder and take the gkey from a field with
      // the widget's own id.
      ValueHolder eqoVao = (ValueHolder) widget.getValue();
      if (eqoVao != null) {
        eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      }
    }
    else if (nbrWidget != null) {
      ValueHolder eqoVao = (ValueHolder) nbrWidget.getValue();
      if (eqoVao != null) {
        eqoGkey = (Serializable) eqoVao.getFieldValue(RoadField.TRAN_EQO_NBR);
      }
    }
    return eqoGkey;
  }
  
  @Override
  protected void saveTransaction() {
    LOGGER.warn("saveTransaction: ");
    BizRequest req = new BizRequest(getUserContext());
    // Stage and gate ids travel as request parameters, beside the field changes.
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId); 
    req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId); 
    FieldChanges fcs = getFieldChanges(req);
    
    // No field changes means nothing is submitted.
    if (fcs == null) { 
      return;
    }
    // The sub type change is replaced with the selected TranSubTypeEnum, so the request carries
    // the enum chosen in the dropdown.
    if (fcs.hasFieldChange(RoadField.TRAN_SUB_TYPE)) {
      fcs.removeFieldChange(RoadField.TRAN_SUB_TYPE);
      fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, _selectedTransactionType);
    }
    // When both sources hold an operator and the form's value differs or is null, _moreChanges
    // takes the form's value and the form's copy is dropped, so the merged changes hold one
    // operator. Example: lookup gave A, user picked B → sent B. Equal values stay in both and are
    // merged.
    if(_moreChanges.hasFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR) && fcs.hasFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR)){
      Object newOperatorValue = fcs.getFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR).getNewValue();
      if(newOperatorValue == null || !newOperatorValue.equals(_moreChanges.getFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR).getNewValue())){
        _moreChanges.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR, newOperatorValue);
        fcs.removeFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR);
      }
    }
    fcs.addFieldChanges(_moreChanges);
    // All changes go to the rodSubmitPreadvise service as one TruckTransaction operation.
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitPreadvise");
    
    // Severe messages stop here: the form and _moreChanges are kept, so the user can correct and
    // save again.
    if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
      showErrors(response);
    } else {
      if (response.getMessageCount(MessageLevel.WARNING) > 0) {
        showWarnings(null, response);
      }
      // After a save, the lookup-derived operator, owner and type are removed so the next unit
      // does not inherit them.
      for (MetafieldId id : new MetafieldId[]{ArgoBizMetafield.EQUIPMENT_OPERATOR, ArgoBizMetafield.EQUIPMENT_OWNER, UnitField.UNIT_PRIMARY_EQTYPE}) {
        if (_moreChanges.hasFieldChange(id)) {
          _moreChanges.removeFieldChange(id);
        }
      }
      clearFieldsAfterSave();
    }
    
  }

  public void clearFieldsAfterSave() {

    // Only per-unit fields are cleared: weights, VGM entity, equipment ID, the four seals and,
    // unless RETAIN_FLEX_FIELDS_AT_PREADVISE_GATE is on, the used custom flex fields; order, line,
    // visit and routing keep their values for the next entry.
    Set<MetafieldId> uniqueFIelds = new HashSet<MetafieldId>();
    uniqueFIelds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
    uniqueFIelds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
    uniqueFIelds.add(UnitField.UNIT_VGM_ENTITY);
    uniqueFIelds.add(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    uniqueFIelds.add(UnitField.UNIT_SEAL_NBR1);
    uniqueFIelds.add(UnitField.UNIT_SEAL_NBR2);
    uniqueFIelds.add(UnitField.UNIT_SEAL_NBR3);
    uniqueFIelds.add(UnitField.UNIT_SEAL_NBR4);
    List<MetafieldId> flexFields = getCustomedFlexFields().getFields();
    if (!RoadConfig.RETAIN_FLEX_FIELDS_AT_PREADVISE_GATE.isOn(getUserContext())) {
      uniqueFIelds.addAll(flexFields);
    }
    ICarinaWidget[] widgets = getCurrentTransactionPanelFormController().getFormWidgets();
    for (int i = 0; i < widgets.length; i++) {
      if (widgets[i] != null) {
        MetafieldId mfid = widgets[i].getMetafieldId();
        // A field is cleared only when its widget is on the current panel.
        if (uniqueFIelds.contains(mfid)) {
          setValueForWidget(getCurrentTransactionPanelFormController(), mfid, null);
        }
      }
    }
    FormController inForm = getCurrentTransactionPanelFormController();

    if (inForm != null) {
      Serializable eqOrderGkey = (Serializable) getWidgetValue(inForm, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      String eqOrder = (String) getWidgetValue(inForm, RoadField.TRAN_EQO_NBR);
      // Hazard, OOG and reefer values come from the order item when an order is set, so they are
      // cleared only when no order is selected.
      if (eqOrderGkey == null && eqOrder == null) {
        clearHazardOogReefer(inForm);
      }
    }

    // Focus returns to the equipment ID, the field the next unit starts from.
    focusOnField(getCurrentTransactionPanelFormController(), UnitField.UNIT_PRIMARY_EQ_ID_FULL);
  }

  private void clearHazardOogReefer(FormController inForm) {
    setWidgetValue(inForm, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, null);
    setWidgetValue(inForm, RoadBizMetafield.T_TRAN_OOG_VAO, null);
    setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, null);
  }

  private static void focusOnField(FormController inForm, MetafieldId inFieldId) {
    if (inForm != null) {
      ICarinaWidget formWidget = inForm.getFormWidget(inFieldId);
      if (formWidget != null) {
        formWidget.requestFocus();
      }
    }
  }

  private static MetafieldIdList getCustomedFlexFields() {
    MetafieldIdList mfList = new MetafieldIdList();
    RequestContext rc = PresentationContextUtils.getRequestContext();
    // Custom fields enabled for the unit category are included unless their importance is
    // NOT_USED.
    Set<Metafield> customFieldSet = rc.getIMetafieldDictionary().getEnabledCustomedMetafields(UNIT_CATEGORY);
    for (Metafield mf : customFieldSet) {
      if (!mf.getImportance().equals(FieldImportanceEnum.NOT_USED)) {
        mfList.add(mf.getMetafieldId());
      }
    }
    return mfList;
  }
  @Override
  public String getSearchFormId() {
    // No search form belongs to this controller.
    return null;
  }
  private static final ButtonTypes MSG_BUTTONS = new ButtonTypes("preadviseTranMessage",
    new ButtonType[]{ButtonType.OK});
  /**
   * Raw stageType attribute read in initForm.
   */
  private String _stageType;
  private boolean _isPreadviseVessel;
  private boolean _isPreadviseRail;
  /**
   * Maps a unit preadvise field to the form field that shows it; fields without an entry use the
   * same id.
   */
  private static final Map<MetafieldId, MetafieldId> PREADVISE_FIELDS_FORM_FIELD_MAP = new HashMap<MetafieldId, MetafieldId>();
  /**
   * Passed as the suppress-notification flag by the order number listener.
   */
  private static final boolean NO_NOTIFY = true;

  private static final String UNIT_CATEGORY = "unit";
  /**
   * Changes that do not come from widgets; shared by every listener and by saveTransaction, and
   * only the three lookup fields are removed after a successful save.
   */
  private FieldChanges _moreChanges = new FieldChanges();

  static {
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_DECLARED_IB_CARRIER_MODE, InventoryBizMetafield.PREADV_CARRIER_MODE);
    // Departure and arrival order fields map to the same three order widgets, so either order kind
    // shows in the same place.
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_DEPARTURE_ORDER, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_DEPARTURE_ORDER_NBR, RoadField.TRAN_EQO_NBR);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_DEPARTURE_ORDER_ITEM, RoadBizMetafield.PREAD_EQO_ITEM);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_ARRIVAL_ORDER, RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_ARRIVAL_ORDER_NBR, RoadField.TRAN_EQO_NBR);
    PREADVISE_FIELDS_FORM_FIELD_MAP.put(UnitField.UNIT_ARRIVAL_ORDER_ITEM, RoadBizMetafield.PREAD_EQO_ITEM);

  }

  /**
   * Logger for saveTransaction.
   */
  private static final Logger LOGGER = Logger.getLogger(GatePreadviseFormController.class);
  
}
