package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BookingRollEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersField;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.Iterator;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Class meant to populate transaction related metafield values into the transaction type form.
 */
public class GateFormViewTransactionPopulator {

  private IMetafieldForm _ttForm;
  private FieldChanges _fieldValues;

  private GateFormViewController _gateFormViewController;


  /**
   * An object with no fields counts as all null and gives true.
   */
  private Boolean isAllNull(ValueObject inVao) {
    Iterator itr = inVao.getFields().iterator();

    while (itr.hasNext()) {
      MetafieldId rfrField = (MetafieldId) itr.next();

      if (inVao.getFieldValue(rfrField) != null) {
        return false;
      }
    }

    return true;
  }

  /*
   * Set a widget value.
   * <p/>
   *
   * @param inFormWidget Widget to update with new value.
   * @param inValue      Value to store into the widget.
   * @param inOverwrite  Determines if the value should be overwritten or not.
   */
  private void setValueForWidget(IFormWidget inFormWidget, Object inValue, boolean inOverwrite) {
    // With inOverwrite false, a widget that already holds a non-null value is left alone.
    if (inOverwrite) {
      setValueForWidget(inFormWidget, inValue);
    } else {
      setWidgetValueIfUnset(inFormWidget, inValue);
    }
  }

  /**
   * Set a widget value.  Handle null references.
   *
   *
   * @param inFormWidget
   * @param inValue
   *
   */
  private void setValueForWidget(IFormWidget inFormWidget, Object inValue) {
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue);
    }
  }

  /*
   * Set a widget value only if it's not already set.
   * <p/>
   *
   * @param inFormWidget
   * @param inValue
   *
   */
  private void setWidgetValueIfUnset(IFormWidget inFormWidget, Object inValue) {
    // A null widget is ignored rather than treated as an error.
    if ((inFormWidget != null) && (inFormWidget.getValue() == null)) {
      inFormWidget.setValue(inValue);
    }
  }

  /*
   * Set a widget value only if it's not already set.
   * <p/>
   *
   * @param inFormWidget
   * @param inValue
   *
   */
  private static void setWidgetValueIfUnset(IFormWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    // Unlike the two-argument form, this passes the suppress flag through to the widget.
    if ((inFormWidget != null) && (inFormWidget.getValue() == null)) {
      setWidgetValue(inFormWidget, inValue, inSuppressNotification);
    }
  }

  /**
   * Set a widget value.  Handle null references.
   * <p/>
   *
   * @param inFormWidget
   * @param inValue
   *
   */
  private static void setWidgetValue(IFormWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue, inSuppressNotification);
    }
  }

  /*
   * Set the value of the hzrd widget.
   * Checks for the presence of HZRDI_GKEY in the passed in hzrdiVaos[] and unset it.
   *
   * @param inValue
   * @param inSuppressNotification
   */
  private void setHazardWidgetValue(Object inValue, boolean inSuppressNotification) {
    if (inValue != null) {
      // inValue must be a ValueHolder array. Each element's HZRDI_GKEY is unset in place, and only
      // ValueObject elements are changed. Other holders keep their gkey.
      for (ValueHolder hzrdiVao : (ValueHolder[]) inValue) {
        if (hzrdiVao.isFieldPresent(InventoryField.HZRDI_GKEY) && hzrdiVao instanceof ValueObject) {
          ((ValueObject) hzrdiVao).unsetFieldValue(InventoryField.HZRDI_GKEY);
        }
      }
    }
    // The gkeys are stripped even in the trouble stage, where the hazard widget itself is left
    // untouched.
    if (!_gateFormViewController.isTroubleStage()) {
      setWidgetValue(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_HAZ_VAO), inValue, inSuppressNotification);
    }
  }

  /*
   * Set the selected value as the tooltip
   * if uivalue is unset, use helptext
   */
  private void setSelectedValueAsToolTip(IFormWidget inWidget, MetafieldId inFieldId) {
    if (inWidget == null) {
      return;
    }
    String value = inWidget.getUiValue();
    // Without a displayed value the tooltip falls back to the field's help text.
    if (value == null) {
      value = MetafieldPresentationUtils.getHelpText(inFieldId, getRequestContext());
    }
    inWidget.getComponent().setToolTipText(value);
  }

  /**
   * Get the value of a widget.  Handle null references.
   * <p/>
   *
   * @param inFormWidget
   * @return
   */
  @Nullable
  private Object getValueForWidget(IFormWidget inFormWidget) {
    if (inFormWidget != null) {
      return inFormWidget.getValue();
    }

    return null;
  }


  /**
   * Pull out the eqoi vao given an eqo vao and equipment type
   *
   * @param inEqoVao
   * @return
   */
  @Nullable
  private ValueObject getEqoiVaoForEqo(ValueObject inEqoVao) {

    ValueObject vao = null;

    // Returns null when the type widget is absent or empty, or when the type id has no EquipType
    // key.
    if ((_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID) != null)
            && (_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue() != null)) {
      String eqtypeid = (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue();
      Long eqtypegkey = (Long) ViewHelper.getEntityPrimaryKey("EquipType", eqtypeid, ArgoRefField.EQTYP_ID);
      // Item lookup is narrowed by equipment type, order number and the order's line.
      Long eqoLinekey = (Long) inEqoVao.getFieldValue(OrdersField.EQO_LINE);

      if (eqtypegkey != null) {
        String eqonbr = (String) ViewHelper.getEntityFieldValue("EqBaseOrder", inEqoVao.getEntityPrimaryKey(), InventoryField.EQBO_NBR);
        BizResponse response = OrdersDelegate.findEquipmentOrderItemByEquipType(getUserContext(), eqtypegkey, eqonbr, eqoLinekey);
        vao = (ValueObject) response.getValueObject("EquipmentOrderItem");
      }

    }
    return vao;
  }


  /**
   * Pull out the eqoi vao given an eqoi gkey
   *
   * @param inEqoiGkey
   * @return
   */
  @Nullable
  private ValueObject getEqoiVaoByGkey(Long inEqoiGkey) {

    BizResponse response = OrdersDelegate.findEquipmentOrderItemByGkey(getUserContext(), inEqoiGkey);
    ValueObject vao = (ValueObject) response.getValueObject("EquipmentOrderItem");
    return vao;
  }

  /**
   * Getting eqo gkey from eqo widget.
   *
   * @return eqo gkey
   */
  @Nullable
  private Serializable getEqoWidgetEqoGkey() {
    Serializable eqoGkey = null;
    IFormWidget widget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (widget != null) {
      ValueHolder eqoVao = (ValueHolder) widget.getValue();
      if (eqoVao != null) {
        // The gkey is stored under the same field id as the widget itself.
        eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      }
    }
    return eqoGkey;
  }

  /**
   * Set the equipment order widget if the equipment order widget doesn't already have a value.
   *
   * @params inEqoGkey:  The equipment order gkey.
   * @param inNotify: Whether or not to notify the observers.
   */
  private void setEqoWidgetIfUnset(Serializable inEqoGkey, boolean inNotify) {
    // The order number is read from the EqBaseOrder entity so the two-argument form can fill both
    // widgets.
    if (inEqoGkey != null) {
      String eqoNbr = (String) ViewHelper.getEntityFieldValue("EqBaseOrder", inEqoGkey, InventoryField.EQBO_NBR);
      setEqoWidgetIfUnset(inEqoGkey, eqoNbr, inNotify);
    }
  }

  /**
   * Set the equipment order widget if the equipment order widget doesn't already have a value.
   *
   * @params inEqoGkey:  The equipment order gkey.
   * @params inEqoNbr:   The equipment order number.
   * @param inNotify: Whether or not to notify the observers.
   */
  private void setEqoWidgetIfUnset(Serializable inEqoGkey, String inEqoNbr, boolean inNotify) {
    if (inEqoGkey != null) {
      // If the equipment order widget doesn't already have a value, then set one.
      IFormWidget widget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      if (widget != null) {
        ValueObject eqoVao = (ValueObject) widget.getValue();
        // The widget keeps an existing order only while it carries a gkey; an empty value or one
        // whose gkey field is null is replaced by a new ValueObject holding both number and gkey.
        if (eqoVao == null || eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) == null) {
          eqoVao = new ValueObject(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.getFieldId());
          eqoVao.setFieldValue(RoadField.TRAN_EQO_NBR, inEqoNbr);
          eqoVao.setFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, inEqoGkey);
          widget.setValue(eqoVao, inNotify);
        }
      }
      // The number widget is checked on its own, so it can be filled even when the order widget
      // already had a value, and the reverse.
      IFormWidget eqoNbrWidget = _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR);
      if (eqoNbrWidget != null) {
        String eqoNbrVao = (String) eqoNbrWidget.getValue();
        // The item list is refreshed only when the number widget was empty, so it follows the
        // first order written here.
        if (eqoNbrVao == null) {
          eqoNbrWidget.setValue(inEqoNbr, inNotify);
          setEqoiLov((Serializable)inEqoGkey);
        }
      }
    }
  }

  /**
   * Retrieve cargo order reference based on the unit id
   * @param inUnitId Valid unitId
   */
  private void populateCargoServiceOrderForUnit(String inUnitId) {

    if (inUnitId == null) {
      return;
    }

    IFormWidget serviceOrderWidget = _ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
    if(serviceOrderWidget != null) {
      // The unit id is trimmed before lookup; a null id returns without any server call.
      BizResponse response = RoadDelegate.populateCargoServiceOrderForUnit(getUserContext(), inUnitId.trim());
      ValueObject serviceOrderItemVao = (ValueObject) response.getValueObject("CargoServiceOrderItem");
      // With no matching item, both widgets keep their current values.
      if(serviceOrderItemVao == null) {
        return;
      }
      // Order and item are written independently, each only when the item carries it, and each
      // overwrites what the user entered.
      if(serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER), serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER));
      }
      IFormWidget orderItemWidget = _ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
      if(orderItemWidget != null && serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_GKEY) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM),serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_GKEY));
      }
    }
  }

  /**
   * Retrieve bill of lading reference based on the unit id
   * @param inUnitId Valid unitId
   */
  private void populateBillsOfLadingForUnit(String inUnitId) {

    if (inUnitId == null) {
      return;
    }

    IFormWidget blWidget = _ttForm.getFormWidget(RoadField.TRAN_BL);
    if(blWidget != null) {
      // With no BL item found, both widgets keep their current values.
      BizResponse response = RoadDelegate.populateBillsOfLadingForUnit(getUserContext(), inUnitId.trim());
      ValueObject blItemVao = (ValueObject) response.getValueObject("BlItem");
      if(blItemVao == null) {
        return;
      }
      if(blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_BL), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL));
      }
      IFormWidget blItemWidget = _ttForm.getFormWidget(RoadField.TRAN_BL_ITEM);
      if(blItemWidget != null && blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_BL_ITEM),blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY));
      }
    }
  }

  /**
   * Retrieve bill of lading reference based on the cargo order item id
   * @param inServiceOrderItemGkey Cargo service order item gkey
   */
  private void populateBillsOfLadingForOrderItem(Serializable inServiceOrderItemGkey) {

    if (inServiceOrderItemGkey == null) {
      return;
    }

    IFormWidget blWidget = _ttForm.getFormWidget(RoadField.TRAN_BL);
    if(blWidget != null) {
      // The gkey must be a Long, or this cast throws ClassCastException.
      BizResponse response = RoadDelegate.populateBillsOfLadingForOrderItem(getUserContext(), (Long)inServiceOrderItemGkey);
      ValueObject blItemVao = (ValueObject) response.getValueObject("BlItem");
      if(blItemVao == null) {
        return;
      }
      if(blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_BL), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL));
      }
      IFormWidget blItemWidget = _ttForm.getFormWidget(RoadField.TRAN_BL_ITEM);
      if(blItemWidget != null && blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_BL_ITEM),blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY));
      }
    }
  }

  /**
   * Getter for the field values map.
   *
   * @return
   */
  public FieldChanges getFieldValues() {
    return _fieldValues;
  }

  /**
   * Reset the fieldValues map
   */
  public void clearFieldValues() {
    // A new instance is made, so a FieldChanges obtained earlier from getFieldValues keeps its old
    // contents.
    _fieldValues = new FieldChanges();
  }

  /**
   * Disposal method.
   */
  public void dispose() {
    // After this, methods that reach the form or controller throw NullPointerException. The field
    // values are not cleared.
    _ttForm = null;
    _gateFormViewController = null;
  }

  private Boolean isValidOrderSubType(TranSubTypeEnum inSubType, EquipmentOrderSubTypeEnum inOrderSubType) {
    // && binds tighter than ||, so the first clause reads as (RM and ERO). Valid pairs: RM with
    // ERO, DM with BOOK or EDO, RE with BOOK or ERO. Every other pair is false. Both arguments
    // must be non-null.
    if (inSubType.equals(TranSubTypeEnum.RM) && inOrderSubType.equals(EquipmentOrderSubTypeEnum.ERO)
      || (inSubType.equals(TranSubTypeEnum.DM) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.BOOK) || inOrderSubType.equals(EquipmentOrderSubTypeEnum.EDO)))
      || (inSubType.equals(TranSubTypeEnum.RE) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.BOOK) || inOrderSubType.equals(EquipmentOrderSubTypeEnum.ERO)))) {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  /**
   * Retrieve an equipment order based on the container number and set the equipment order widget
   *
   * @param inCtrNbr      Valid unitId
   * @param inSubTypeEnum transaction subtype
   */
  private void populateOrderForCtrNbr(String inCtrNbr, TranSubTypeEnum inSubTypeEnum) {
    // Only RE, RM, DM and DE look up an order; other subtypes leave the form unchanged.
    // inSubTypeEnum must be non-null.
    if (inSubTypeEnum.equals(TranSubTypeEnum.RE) ||
      inSubTypeEnum.equals(TranSubTypeEnum.RM) ||
      inSubTypeEnum.equals(TranSubTypeEnum.DM) ||
      inSubTypeEnum.equals(TranSubTypeEnum.DE)) {

      ValueObject eqoVao = getEqoGkeyByCtrNbr(inCtrNbr, inSubTypeEnum);

      if (eqoVao != null) {

        Serializable eqoGkey = (Serializable) eqoVao.getFieldValue(InventoryField.EQBO_GKEY);
        String eqoNbr = (String) eqoVao.getFieldValue(InventoryField.EQBO_NBR);
        Serializable lineGkey = (Serializable) ViewHelper.getEntityFieldValue("EquipmentOrder", eqoGkey, OrdersField.EQO_LINE);
        BookingRollEnum rollEnum = (BookingRollEnum) ViewHelper.getEntityFieldValue("LineOperator", lineGkey, ArgoRefField.LINEOP_BKG_ROLL);

        // The line operator's booking-roll setting decides notification: only NO notifies
        // observers; any other value, including null, sets the order silently.
        if (BookingRollEnum.NO.equals(rollEnum)) {
          setEqoWidgetIfUnset(eqoGkey, eqoNbr, true);
        } else {
          setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);
        }
      }
    }
  }

  /**
   * Populate the chassis accessory number based on the chassis id
   *
   * @param inChsId  Valid Chassis unitId
   * @param inSubType transaction subtype
   */
  private void populateAccessoryForChs(String inChsId, TranSubTypeEnum inSubType) {
    if (inChsId != null) {

      ValueObject chsVao = RoadDelegate.populateDetailsByChsNbr(getUserContext(), inChsId, inSubType);
      // The accessory number is overwritten even when already set, including with null when the
      // lookup carries none.
      if (chsVao != null && _ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR),chsVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR), true);
      }
    }
  }






  /**
   * The logger.
   */
  private static final Logger LOGGER = Logger.getLogger(GateFormViewTransactionPopulator.class);
}
