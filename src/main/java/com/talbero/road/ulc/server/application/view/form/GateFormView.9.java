package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Gate form view. Builds reefer value objects, shows and clears the transaction detail panels,
 * and loads related transaction data through business requests.
 */
public class GateFormView extends AbstractLazyPanel {


  private ULCCardPane _transactionDetailsCardPane;
  private TranSubTypeEnum _selectedTransactionType;
  private ULCButton _saveTransactionButton;
  private IMetafieldFormView _middlePanel;

  private static final String EMPTY_PANEL_KEY = ViewHelper.getTranslation( RoadPropertyKeys.LABEL_EMPTY);
  private static final Logger LOGGER = Logger.getLogger(GateFormView.class.getName());

 /**
  * Builds a reefer value object with TRAN_* field ids, or returns null when the input is null or
  * no reefer value is present. For a transaction value object, the fields are copied as they are.
  * Otherwise the input is read as an inspection: observed and setting values come from its INSP_*
  * fields, and the required values come from the parameters.
  */
 @Nullable
 private ValueObject getReeferVao(ValueObject inValueObject, Double inTempRequired, Double inVentRequired,
                                  VentUnitEnum inVentUnit, Double inHmdtyRequired, Double inO2Required, Double inCo2Required,
                                  boolean inIsTranVao) {
   if (inValueObject == null) {
     return null;
   }
   ValueObject reefervao = null;
   // A transaction value object that has only a vent unit set yields null here, because the vent
   // unit is copied below but is not among the fields checked.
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
     // The vent unit is written twice, first from the inspection and then from inVentUnit on a
     // later line; keep this order in mind when changing either write.
     reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inValueObject.getFieldValue(RoadField.INSP_VENT_UNIT));
     reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, inValueObject.getFieldValue(RoadField.INSP_VENT_SETTING));
     reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inTempRequired);
     reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inVentRequired);
     reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inVentUnit);
     reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inHmdtyRequired);
     reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inO2Required);
     reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inCo2Required);
   }

   return reefervao;
 }

 public void clearTransactionPanelBeforeSelectionByGroup() {

   // The middle panel is cleared before the card switch, so no values from the earlier selection
   // remain when the empty card is shown.
   clearPanel(_middlePanel);
   _selectedTransactionType = null;
   String panelKey = EMPTY_PANEL_KEY;
   _transactionDetailsCardPane.setSelectedName(panelKey);
   IMetafieldFormView tranPanel = getCurrentTransactionPanel();
   if (tranPanel != null) {
     IFormWidget[] formWidgets = tranPanel.getForm().getFormWidgets();
     if (formWidgets.length > 0) {
       ULCComponent first = formWidgets[0].getComponent();
       // Tabbing from the save button moves to the first widget of the panel now shown.
       _saveTransactionButton.setNextFocusableComponent(first);
     }
   }
 }

 public void showTransactionPanelAfterSelectionByGroup(ValueObject inVao) {

   clearPanel(_middlePanel);
   // inVao must carry a sub type; a null value fails at getKey() on the next line.
   _selectedTransactionType = (TranSubTypeEnum) inVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
   // The card pane is switched by the sub type's key, so the card for each sub type must use that
   // same key as its name.
   String panelKey = _selectedTransactionType.getKey();
   _transactionDetailsCardPane.setSelectedName(panelKey);
   IMetafieldFormView tranPanel = getCurrentTransactionPanel();
   if (tranPanel != null) {
     populateTranPanelAfterEqSelection(tranPanel, inVao);
     IFormWidget[] formWidgets = tranPanel.getForm().getFormWidgets();
     if (formWidgets.length > 0) {
       // The save button becomes the default button and is enabled only when the shown panel has
       // widgets.
       getComponent().getRootPane().setDefaultButton(_saveTransactionButton);
       _saveTransactionButton.setEnabled(true);
     }
   }
 }


 private void populateTranPanelAfterEqSelection(IMetafieldFormView inFormView, ValueObject inVao) {
   IFormWidget[] tranFormWidgets = inFormView.getForm().getFormWidgets();
   for (int i = 0; i < tranFormWidgets.length; i++) {
     try {
       IFormWidget formWidget = tranFormWidgets[i];
       MetafieldId metafieldId = formWidget.getMetafieldId();
       Object widgetValue;

       if ((RoadField.TRAN_CTR_NBR_ASSIGNED).equals(metafieldId)) {
         widgetValue = inVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
       } else if ((RoadGuiMetafield.TRAN_IMPORT_RELEASE_NBR).equals(metafieldId)) {
         // The import release number widget is filled from the transaction group id, not from a
         // release number field.
         widgetValue = inVao.getFieldValue(RoadField.TRAN_GROUP_ID);
       } else if ((RoadGuiMetafield.TRAN_CTR_TYPE_ID).equals(metafieldId)) {
         widgetValue = inVao.getFieldValue(RoadField.TRAN_CTR_TYPE_ID);
       } else if ((RoadGuiMetafield.POS_NAME).equals(metafieldId)) {
         widgetValue = inVao.getFieldValue(RoadField.POS_NAME);
       } else {
         // Widgets not matched above get null, so one that holds Boolean.FALSE is set to null by
         // the write below.
         widgetValue = null;
       }
       // Only widgets that are empty or hold Boolean.FALSE are written, so values already entered
       // by the user are kept.
       if (formWidget.getValue() == null || Boolean.FALSE.equals(formWidget.getValue())) {
         // Only fill widgets that do not hold a value yet.
         formWidget.setValue(widgetValue, true);
       }
     } catch (Exception exception) {
       // Each widget is handled on its own, so a failure is logged and the remaining widgets are
       // still filled.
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
   // With no damage gkey, no request is sent and null is returned.
   Serializable damageGkey = (Serializable) inBaseValues.getFieldValue(inFieldId);
   if (damageGkey == null) {
     return null;
   }
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(InventoryField.DMGS_GKEY.toString(), damageGkey);
   BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTransactionEqDamage");
   List damages = response.getValueObjects();
   // Only the first damage value object is used; any others are ignored.
   if (damages != null && !damages.isEmpty()) {
     return damages.get(0);
   } else {
     return null;
   }
 }

 @Nullable
 private Map<Long, List<ValueObject>> getTransactionCargoLots(ValueHolder inBaseValues, MetafieldId inFieldId) {
   // Sends no request. The result maps the transaction gkey to an empty list, or is null when the
   // gkey field is unset.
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
   IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
   // A new collector is made on each call, and its messages are not read here.
   MessageCollector mc = MessageCollectorFactory.createMessageCollector();

   return roadBizFacade.getCargoLotQuantityOnTruck(inUserContext, mc, inTranGkey);
 }

 private BizResponse getTransactionBundles(UserContext inUserContext, Serializable inTranGkey) {
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
   return CrudDelegate.executeBizRequest(request, "rodGetTransactionBundledEquipment");
 }

 private Object getTransactionPlacards(UserContext inUserContext, Serializable inTranGkey) {
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
   BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetTransactionPlacards");
   List placards = response.getValueObjects();
   // Only the first placard value object is returned.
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
   // The response must hold a "TruckTransaction" value object; if it does not, the next line
   // throws a NullPointerException.
   ValueObject tvVao = response.getValueObject("TruckTransaction");
   TruckTransaction truckTransaction = (TruckTransaction) tvVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
   return truckTransaction;
 }

 /**
  * Return the most recent inspection ValueObject for a container
  *
  * @param inCtrId - container id
  * @return ValueObject - Inspection ValueObject
  */
 private ValueObject getInspectionByCtrId(UserContext inUserContext, String inCtrId) {
   // A null container id returns null without sending a request.
   if (inCtrId == null) {
     return null;
   }
   BizRequest request = new BizRequest(inUserContext);
   request.setParameter(RoadField.INSP_EQ_ID.getFieldId(), inCtrId);
   // This request is the same as the chassis lookup. Both query by INSP_EQ_ID, so the two must be
   // changed together.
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
   // A null chassis id returns null without sending a request.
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

}
