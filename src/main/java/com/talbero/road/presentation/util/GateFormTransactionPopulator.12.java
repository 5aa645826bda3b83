package com.talbero.road.presentation.util;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BookingRollEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersField;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.controller.GateFormController;

import java.io.Serializable;
import java.util.Iterator;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Fills gate-form widgets from orders, BLs, service orders and reefer or hazard data, mostly
 * without overwriting values the user has already entered.
 */
public class GateFormTransactionPopulator {

  private IFormController _ttFormControllerController;
  private FieldChanges _fieldValues;
  private GateFormController _gateFormController;

  /**
   * To set booking related reefer information as null
   */
  private void clearBkgRelatedFieldsinReeferWidget() {
    ICarinaWidget dialogFormWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
    if (dialogFormWidget == null) {
      return;
    }
    // The reefer widget's value must be a ValueObject or null.
    ValueObject existingRfrVao = (ValueObject) dialogFormWidget.getValue();
    if (existingRfrVao != null) {
      existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, null);
      existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, null);
      existingRfrVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, null);

      existingRfrVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, null);
      existingRfrVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, null);
      existingRfrVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, null);
    }
    // A null VAO also counts as all-null, so in that case the widget is set to null as well. A VAO
    // whose remaining fields are all null is replaced by null instead of being kept empty.
    if (isAllNull(existingRfrVao)) {
      setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), null);
    } else {
      setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
    }
  }

  /**
   * To set container inspection related fields in reefer widget as null
   */
  private void clearCtrInspRelatedFieldsinReeferWidget() {
    ICarinaWidget reeferWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
    if (reeferWidget != null) {
      ValueObject existingRfrVao = (ValueObject) reeferWidget.getValue();
      if (existingRfrVao != null) {
        existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, null);
        existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, null);
        existingRfrVao.setFieldValue(RoadField.TRAN_VENT_SETTING, null);
        // Unlike the booking variant, this only rewrites the widget when it already held a VAO.
        if (isAllNull(existingRfrVao)) {
          setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), null);
        } else {
          setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
        }
      }
    }
  }

  /**
   * Check if all value in the given VAO is null
   *
   * @param inVao the value object to check
   * @return bool
   */
  private Boolean isAllNull(ValueObject inVao) {
    if (inVao == null) {
      return true;
    }
    // Only fields present in the VAO are checked, so a VAO with no fields counts as all-null. A
    // field that is present with a null value does not stop the match.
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
   * Set the value for the widget
   *
   * @param inFormWidget the widget to set
   * @param inValue    the value to set
   * @param inOverwrite  whether to overwrite the value or not
   */
  private void setValueForWidget(ICarinaWidget inFormWidget, Object inValue, boolean inOverwrite) {
    // true always writes, even null over an existing value. false writes only into an empty
    // widget.
    if (inOverwrite) {
      setValueForWidget(inFormWidget, inValue);
    } else {
      setWidgetValueIfUnset(inFormWidget, inValue);
    }
  }

  /**
   * Set the value for the widget
   *
   * @param inFormWidget the widget
   * @param inValue    the value to set
   */
  private void setValueForWidget(ICarinaWidget inFormWidget, Object inValue) {
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue);
    }
  }

  private void setWidgetValueIfUnset(ICarinaWidget inFormWidget, Object inValue) {
    // A widget that already has a non-null value keeps it, whatever inValue is.
    if (inFormWidget != null && inFormWidget.getValue() == null) {
      inFormWidget.setValue(inValue);
    }
  }

  private static void setWidgetValueIfUnset(ICarinaWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    if (inFormWidget != null && inFormWidget.getValue() == null) {
      setWidgetValue(inFormWidget, inValue, inSuppressNotification);
    }
  }

  private static void setWidgetValue(ICarinaWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue, inSuppressNotification);
    }
  }


  /**
   * Passing hazard VAO with HZRDI_GKEY as null
   *
   * @param inValue array of hazard value holders
   */
  private void setHazardWidgetValue(Object inValue, final boolean inSuppressNotification) {
    // Strips HZRDI_GKEY from every hazard holder in the array itself, so the caller's objects
    // change too. Only ValueObject instances can be unset; other holders keep the field. A
    // non-null value that is not a ValueHolder[] throws ClassCastException.
    if (inValue != null) {
      for (ValueHolder hzrdiVao : (ValueHolder[]) inValue) {
        if (hzrdiVao.isFieldPresent(InventoryField.HZRDI_GKEY) && hzrdiVao instanceof ValueObject) {
          ((ValueObject) hzrdiVao).unsetFieldValue(InventoryField.HZRDI_GKEY);
        }
      }
    }
    // In the trouble stage the widget is left untouched, but the gkeys above have still been
    // removed from the caller's array.
    if (!_gateFormController.isTroubleStage()) {
      setWidgetValue(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_HAZ_VAO), inValue, inSuppressNotification);
    }
  }


  private void setSelectedValueAsToolTip(ICarinaWidget inWidget, MetafieldId inFieldId) {
    if (inWidget == null) {
      return;
    }
    // When the widget has no UI value, the field's help text is shown as the tooltip instead.
    String value = inWidget.getUiValue();
    if (value == null) {
      value = MetafieldPresentationUtils.getHelpText(inFieldId, getRequestContext());
    }
    inWidget.setToolTipText(value);
  }

  @Nullable
  private Object getValueForWidget(ICarinaWidget inFormWidget) {
    if (inFormWidget != null) {
      return inFormWidget.getValue();
    }
    return null;
  }

  @Nullable
  private ValueObject getEqoiVaoForEqo(ValueObject inEqoVao) {
    ValueObject vao = null;
    // Returns null when the type widget is missing or empty, or when the type id resolves to no
    // gkey. inEqoVao is dereferenced only after the type widget has a value.
    if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID) != null && _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue() != null) {
      String eqtypeid = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue();
      Long eqtypegkey = (Long) FrameworkPresentationUtils.getEntityPrimaryKey("EquipType", eqtypeid, ArgoRefField.EQTYP_ID);
      Long eqoLinekey = (Long) inEqoVao.getFieldValue(OrdersField.EQO_LINE);

      if (eqtypegkey != null) {
        String eqonbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EqBaseOrder", inEqoVao.getEntityPrimaryKey(), InventoryField.EQBO_NBR);
        final BizResponse response = OrdersDelegate.findEquipmentOrderItemByEquipType(getUserContext(), eqtypegkey, eqonbr, eqoLinekey);
        vao = response.getValueObject("EquipmentOrderItem");
      }
    }

    return vao;
  }

  @Nullable
  private ValueObject getEqoiVaoByGkey(Long inEqoiGkey) {
    final BizResponse bizResponse = OrdersDelegate.findEquipmentOrderItemByGkey(getUserContext(), inEqoiGkey);
    return bizResponse.getValueObject("EquipmentOrderItem");
  }

  @Nullable
  private Serializable getEqoWidgetEqoGkey() {
    Serializable eqoGkey = null;
    ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (widget != null) {
      ValueHolder eqoVao = (ValueHolder) widget.getValue();
      if (eqoVao != null) {
        // The widget holds a composite value whose gkey is stored under the same metafield as the
        // widget.
        eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      }
    }
    return eqoGkey;
  }

  private void setEqoWidgetIfUnset(Serializable inEqoGkey, boolean inNotify) {
    if (inEqoGkey == null) {
      return;
    }
    // Looks up the order number for the gkey before filling the widgets; a null gkey returns
    // before any lookup.
    String eqoNbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EqBaseOrder", inEqoGkey, InventoryField.EQBO_NBR);
    setEqoWidgetIfUnset(inEqoGkey, eqoNbr, inNotify);
  }

  private void setEqoWidgetIfUnset(Serializable inEqoGkey, String inEqoNbr, boolean inNotify) {
    if (inEqoGkey == null) {
      return;
    }
    ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (widget != null) {
      ValueObject eqoVao = (ValueObject) widget.getValue();
      // A composite value is replaced only if it is missing or holds no gkey. The new value
      // carries both the order number and the gkey under the composite metafield.
      if (eqoVao == null || eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) == null) {
        eqoVao = new ValueObject(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.getFieldId());
        eqoVao.setFieldValue(RoadField.TRAN_EQO_NBR, inEqoNbr);
        eqoVao.setFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, inEqoGkey);
        widget.setValue(eqoVao, inNotify);
      }
    }

    // The order-number widget is filled separately from the composite widget above, so either can
    // be set while the other is kept.
    ICarinaWidget eqoNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR);
    if (eqoNbrWidget != null) {
      String eqoNbrVao = (String) eqoNbrWidget.getValue();
      // setEqoiLov runs only when this number widget was empty. It does not run when only the
      // composite widget was filled.
      if (eqoNbrVao == null) {
        eqoNbrWidget.setValue(inEqoNbr, inNotify);
        setEqoiLov(inEqoGkey);
      }
    }
  }

  private void populateCargoServiceOrderForUnit(String inUnitId) {
    if (inUnitId == null) {
      return;
    }
    final ICarinaWidget serviceOrderWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
    if (serviceOrderWidget != null) {
      // The unit id is trimmed before the lookup; null returns early, before any trim.
      final BizResponse response = RoadDelegate.populateCargoServiceOrderForUnit(getUserContext(), inUnitId.trim());
      ValueObject serviceOrderItemVao = response.getValueObject("CargoServiceOrderItem");
      if (serviceOrderItemVao == null) {
        return;
      }
      // The order and the item are each set only when the lookup returned them. A null result
      // keeps the widget's current value instead of clearing it.
      if (serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER), serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER));
      }
      final ICarinaWidget orderItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
      if (orderItemWidget != null && serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_GKEY) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM), serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_GKEY));
      }
    }
  }

  /**
   * Populate the BL and BL item for the unit in the form
   * <p/>
   *
   * @param inUnitId the unit id
   */
  private void populateBillsOfLadingForUnit(String inUnitId) {
    if (inUnitId == null) {
      return;
    }
    final ICarinaWidget blWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL);
    if (blWidget != null) {
      final BizResponse response = RoadDelegate.populateBillsOfLadingForUnit(getUserContext(), inUnitId.trim());
      ValueObject blItemVao = response.getValueObject("BlItem");
      if (blItemVao == null) {
        return;
      }
      if (blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL));
      }
      final ICarinaWidget blItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM);
      if (blItemWidget != null && blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM), blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY));
      }
    }
  }

  /**
   * Populate the BL and BL item for the service order item in the form
   * <p/>
   *
   * @param inServiceOrderItemGkey - gkey of service order item
   */
  private void populateBillsOfLadingForOrderItem(Serializable inServiceOrderItemGkey) {
    if (inServiceOrderItemGkey == null) {
      return;
    }
    final ICarinaWidget blWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL);
    if (blWidget != null) {
      // The gkey must be a Long; any other Serializable throws ClassCastException.
      final BizResponse response = RoadDelegate.populateBillsOfLadingForOrderItem(getUserContext(), (Long) inServiceOrderItemGkey);
      ValueObject blItemVao = response.getValueObject("BlItem");
      if (blItemVao == null) {
        return;
      }
      if (blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL));
      }
      final ICarinaWidget blItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM);
      if (blItemWidget != null && blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM), blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY));
      }
    }
  }


  public FieldChanges getFieldValues() {
    return _fieldValues;
  }

  public void clearFieldValues() {
    // Replaces the holder instead of clearing it, so a FieldChanges returned earlier keeps its old
    // contents.
    _fieldValues = new FieldChanges();
  }

  /**
   * After dispose, any method that touches either controller throws NullPointerException. The
   * field values are kept.
   */
  public void dispose() {
    _ttFormControllerController = null;
    _gateFormController = null;
  }

  /**
   * Allowed pairs: RM with ERO; DM with BOOK or EDO; RE with BOOK or ERO; DC with EDO. Every other
   * pair is FALSE. Because && binds tighter than ||, the DC clause stands alone. A null argument
   * throws NullPointerException.
   */
  private Boolean isValidOrderSubType(TranSubTypeEnum inSubType, EquipmentOrderSubTypeEnum inOrderSubType) {
    if ((inSubType.equals(TranSubTypeEnum.RM) && inOrderSubType.equals(EquipmentOrderSubTypeEnum.ERO)) ||
        (inSubType.equals(TranSubTypeEnum.DM) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.BOOK) || inOrderSubType.equals(EquipmentOrderSubTypeEnum.EDO))) ||
        (inSubType.equals(TranSubTypeEnum.RE) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.BOOK) || inOrderSubType.equals(EquipmentOrderSubTypeEnum.ERO))
        || (inSubType.equals(TranSubTypeEnum.DC)) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.EDO)))) {
      return Boolean.TRUE;
    } else {
      return Boolean.FALSE;
    }

  }

  private void populateOrderForCtrNbr(String inCtrNbr, TranSubTypeEnum inSubTypeEnum) {
    // Only RE, RM, DM and DE look up an order. Other subtypes leave the order widgets unchanged.
    if (inSubTypeEnum.equals(TranSubTypeEnum.RE) || inSubTypeEnum.equals(TranSubTypeEnum.RM)
        || inSubTypeEnum.equals(TranSubTypeEnum.DM) || inSubTypeEnum.equals(TranSubTypeEnum.DE)) {
      final ValueObject eqoVao = getEqoGkeyByCtrNbr(inCtrNbr, inSubTypeEnum);
      if (eqoVao != null) {
        Serializable eqoGkey = (Serializable) eqoVao.getFieldValue(InventoryField.EQBO_GKEY);
        String eqoNbr = (String) eqoVao.getFieldValue(InventoryField.EQBO_NBR);
        Serializable lineGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("EquipmentOrder", eqoGkey, OrdersField.EQO_LINE);
        BookingRollEnum rollEnum = (BookingRollEnum) FrameworkPresentationUtils.getEntityFieldValue("LineOperator", lineGkey, ArgoRefField.LINEOP_BKG_ROLL);
        // The boolean reaches widget.setValue as its second argument. true is passed only when the
        // line's booking roll is NO; a null roll, for example when the order has no line, passes
        // false.
        if (BookingRollEnum.NO.equals(rollEnum)) {
          setEqoWidgetIfUnset(eqoGkey, eqoNbr, true);
        } else {
          setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);
        }
      }
    }
  }


  private void populateAccessoryForChs(String inChsId, TranSubTypeEnum inSubType) {
    if (inChsId != null) {
      ValueObject chsVao = RoadDelegate.populateDetailsByChsNbr(getUserContext(), inChsId, inSubType);
      // Overwrite is true, so a null accessory number from the lookup clears any value the widget
      // already had.
      if (chsVao != null && _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR), chsVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR), true);
      }
    }
  }

  private void setGroovyAttributeInRequestContext(final MetafieldId inMetafieldId) {
    // The first metafield set during a request wins; later calls never replace it.
    if (getRequestContext().getAttribute("groovyInvokeField") == null) {
      getRequestContext().setAttribute("groovyInvokeField", inMetafieldId);
    }
  }

  private static final Logger LOGGER = Logger.getLogger(GateFormTransactionPopulator.class);


  /**
   * A new list is built on every call: 10 string, 5 date, 10 double and 5 long flex fields, 30 in
   * all.
   */
  public MetafieldIdList getBlFields() {
    return new MetafieldIdList(new MetafieldId[] {
        InventoryCargoField.BL_FLEX_STRING01,
        InventoryCargoField.BL_FLEX_STRING02,
        InventoryCargoField.BL_FLEX_STRING03,
        InventoryCargoField.BL_FLEX_STRING04,
        InventoryCargoField.BL_FLEX_STRING05,
        InventoryCargoField.BL_FLEX_STRING06,
        InventoryCargoField.BL_FLEX_STRING07,
        InventoryCargoField.BL_FLEX_STRING08,
        InventoryCargoField.BL_FLEX_STRING09,
        InventoryCargoField.BL_FLEX_STRING10,
        InventoryCargoField.BL_FLEX_DATE01,
        InventoryCargoField.BL_FLEX_DATE02,
        InventoryCargoField.BL_FLEX_DATE03,
        InventoryCargoField.BL_FLEX_DATE04,
        InventoryCargoField.BL_FLEX_DATE05,
        InventoryCargoField.BL_FLEX_DOUBLE01,
        InventoryCargoField.BL_FLEX_DOUBLE02,
        InventoryCargoField.BL_FLEX_DOUBLE03,
        InventoryCargoField.BL_FLEX_DOUBLE04,
        InventoryCargoField.BL_FLEX_DOUBLE05,
        InventoryCargoField.BL_FLEX_DOUBLE06,
        InventoryCargoField.BL_FLEX_DOUBLE07,
        InventoryCargoField.BL_FLEX_DOUBLE08,
        InventoryCargoField.BL_FLEX_DOUBLE09,
        InventoryCargoField.BL_FLEX_DOUBLE10,
        InventoryCargoField.BL_FLEX_LONG01,
        InventoryCargoField.BL_FLEX_LONG02,
        InventoryCargoField.BL_FLEX_LONG03,
        InventoryCargoField.BL_FLEX_LONG04,
        InventoryCargoField.BL_FLEX_LONG05
    });
  }

  /**
   * Same layout as the BL list, for BL items: 30 flex fields.
   */
  public MetafieldIdList getBlItemFields() {
    return new MetafieldIdList(new MetafieldId[] {
        InventoryCargoField.BLITEM_FLEX_STRING01,
        InventoryCargoField.BLITEM_FLEX_STRING02,
        InventoryCargoField.BLITEM_FLEX_STRING03,
        InventoryCargoField.BLITEM_FLEX_STRING04,
        InventoryCargoField.BLITEM_FLEX_STRING05,
        InventoryCargoField.BLITEM_FLEX_STRING06,
        InventoryCargoField.BLITEM_FLEX_STRING07,
        InventoryCargoField.BLITEM_FLEX_STRING08,
        InventoryCargoField.BLITEM_FLEX_STRING09,
        InventoryCargoField.BLITEM_FLEX_STRING10,
        InventoryCargoField.BLITEM_FLEX_DATE01,
        InventoryCargoField.BLITEM_FLEX_DATE02,
        InventoryCargoField.BLITEM_FLEX_DATE03,
        InventoryCargoField.BLITEM_FLEX_DATE04,
        InventoryCargoField.BLITEM_FLEX_DATE05,
        InventoryCargoField.BLITEM_FLEX_DOUBLE01,
        InventoryCargoField.BLITEM_FLEX_DOUBLE02,
        InventoryCargoField.BLITEM_FLEX_DOUBLE03,
        InventoryCargoField.BLITEM_FLEX_DOUBLE04,
        InventoryCargoField.BLITEM_FLEX_DOUBLE05,
        InventoryCargoField.BLITEM_FLEX_DOUBLE06,
        InventoryCargoField.BLITEM_FLEX_DOUBLE07,
        InventoryCargoField.BLITEM_FLEX_DOUBLE08,
        InventoryCargoField.BLITEM_FLEX_DOUBLE09,
        InventoryCargoField.BLITEM_FLEX_DOUBLE10,
        InventoryCargoField.BLITEM_FLEX_LONG01,
        InventoryCargoField.BLITEM_FLEX_LONG02,
        InventoryCargoField.BLITEM_FLEX_LONG03,
        InventoryCargoField.BLITEM_FLEX_LONG04,
        InventoryCargoField.BLITEM_FLEX_LONG05
    });
  }


}
