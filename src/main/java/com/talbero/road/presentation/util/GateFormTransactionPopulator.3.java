package com.talbero.road.presentation.util;

import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;

import java.io.Serializable;
import org.jetbrains.annotations.NotNull;

/**
 * Fills and recalculates gate transaction form widgets from the scale weights, bill of lading, BL
 * item and gate appointment data.
 */
public class GateFormTransactionPopulator {

  /**
   * Every method reads its widgets from this controller, so it must be set before any of them
   * runs, or they throw NullPointerException.
   */
  private IFormController _ttFormControllerController;

  /**
   * Recomputes the container gross weight as the scale weight minus all known tare weights.
   */
  private void recalcCtrGrossWt() {
    ICarinaWidget scaleWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_SCALE_WEIGHT);
    ICarinaWidget grossWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
    // Without a scale reading there is nothing to subtract from, so the gross widget keeps its
    // current value rather than being set to a negative total of tares.
    if (scaleWtWidget == null || scaleWtWidget.getValue() == null || grossWtWidget == null) {
      return;
    }
    // Each tare widget that is absent or empty counts as 0, so a partly filled form still gives a
    // gross weight.
    double scaleWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_SCALE_WEIGHT), 0.0);
    double trkTareWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT), 0.0);
    double chsTareWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT), 0.0);
    double ctrAccTareWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_TARE_WEIGHT), 0.0);
    double chsAccTareWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT), 0.0);

    // Example: scale 30000, truck tare 9000, chassis tare 3000, both accessory tares empty gives
    // 30000 - (9000 + 3000 + 0 + 0) = 18000. The result can be negative if the tares exceed the
    // scale weight; it is not clamped.
    double grossWt = scaleWt - (trkTareWt + chsTareWt + ctrAccTareWt + chsAccTareWt);
    // Setting the value alone does not fire the widget's change handling, so the event below is
    // raised by hand.
    grossWtWidget.setValue(new Double(grossWt));
    // Lets listeners on the gross weight widget react as if the user had edited it.
    grossWtWidget.fireEvent("onChange");
  }

  /**
   * Returns the widget's value as a double, or inDefault when the widget is missing or holds null.
   * The value must be a Double; any other type throws ClassCastException.
   */
  private double defaultIfNull(ICarinaWidget inWidget, double inDefault) {
    double result = inDefault;
    if (inWidget != null) {
      Double value = (Double) inWidget.getValue();
      if (value != null) {
        result = value.doubleValue();
      }
    }
    return result;
  }

  /**
   * Loads the bill of lading's fields by gkey and copies its flex fields onto the form. When the
   * lookup gives no value object, the form is left unchanged.
   */
  private void populateFieldsForBillOfLading(@NotNull Serializable inBlGkey) {
    ValueObject blVao = FrameworkPresentationUtils.getEntityFieldValues(
        "BillOfLading", inBlGkey, getBlFields(), true);
    if (blVao != null) {
      populateFlexFieldsFromBlVao(blVao);
    }
  }

  /**
   * Loads the BL item's fields by gkey and copies its flex fields onto the form. When the lookup
   * gives no value object, the form is left unchanged.
   */
  private void populateFieldsForBlItem(@NotNull Serializable inBlItemGkey) {
    ValueObject blItemVao = FrameworkPresentationUtils.getEntityFieldValues(
        "BlItem", inBlItemGkey, getBlItemFields(), true);
    if (blItemVao != null) {
      populateFlexFieldsFromBlItemVao(blItemVao);
    }
  }

  /**
   * Copies the ten string, ten double, five date and five long BL flex fields into the transaction
   * widgets with the same suffix. The value object must not be null. A new flex field needs both a
   * source field and a target widget added here as a pair.
   */
  public void populateFlexFieldsFromBlVao(ValueObject inBlVao) {
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING01),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING02),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING03),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING04),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING05),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING06),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING06), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING07),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING07), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING08),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING08), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING09),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING09), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING10),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING10), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE01),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE02),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE03),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE04),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE05),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE06),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE06), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE07),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE07), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE08),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE08), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE09),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE09), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE10),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE10), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE01),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE02),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE03),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE04),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE05),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG01),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG02),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG03),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG04),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG05),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG05), false);
  }

  /**
   * Same mapping as for the bill of lading, for the BL item flex fields: ten string, ten double,
   * five date and five long, each into the transaction widget with the same suffix. The value
   * object must not be null.
   */
  public void populateFlexFieldsFromBlItemVao(ValueObject inBlItemVao) {
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING01),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING02),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING03),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING04),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING05),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING06),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING06), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING07),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING07), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING08),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING08), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING09),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING09), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING10),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING10), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE01),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE02),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE03),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE04),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE05),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE06),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE06), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE07),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE07), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE08),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE08), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE09),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE09), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE10),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE10), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE01),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE02),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE03),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE04),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE05),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG01),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG02),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG03),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG04),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG05),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG05), false);
  }

  /**
   * Looks up the gate appointment by number and fills the form from it. A null number returns at
   * once, without a server request.
   */
  private void populateFieldsForAppt(Long inApptNbr) {
    if (inApptNbr == null) {
      return;
    }
    BizRequest req = new BizRequest(getUserContext());
    // The appointment number is passed under the transaction's appointment number field id, the
    // key the request is read by.
    req.setParameter(RoadField.TRAN_APPOINTMENT_NBR.getFieldId(), inApptNbr);
    CrudOperation crud = new CrudOperation(
        null,
        5,
        "GateAppointment",
        null,
        null);
    req.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindApptDetails");

    // The form is filled only when a response came back and it carries a GateAppointment value
    // object; otherwise the form stays as it was.
    if (response != null && response.getValueObject("GateAppointment") != null) {
      populateFieldsFromApptResponse(response.getValueObject("GateAppointment"));
    }
  }
}
