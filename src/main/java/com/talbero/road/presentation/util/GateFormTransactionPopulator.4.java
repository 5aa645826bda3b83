package com.talbero.road.presentation.util;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.presentation.controller.GateFormController;

import java.io.Serializable;

/**
 * Fills the transaction form widgets of a gate form from an appointment value object. Most fields
 * go through setWidgetValueIfUnset, and a few go through setValueForWidget or setWidgetValue.
 */
@SuppressWarnings("rawtypes")
public class GateFormTransactionPopulator {
	/**
	 * Form controller whose widgets are looked up by field and filled. Every populate step depends
	 * on it being set.
	 */
	private IFormController _ttFormControllerController;
	/**
	 * Gate form controller, consulted only for whether inspection values may be prepopulated.
	 */
	private GateFormController _gateFormController;

	/**
	 * Copies appointment values into the form, then resolves entity keys to ids and runs the unit,
	 * inspection and order lookups. A null value object leaves the form unchanged.
	 */
	public void populateFieldsFromApptResponse(ValueObject inApptVao) {
		if (inApptVao == null) {
			return;
		}
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_APPOINTMENT_NBR),
						String.valueOf(inApptVao.getFieldValue(RoadApptsField.GAPPT_NBR)));
		// The order goes through setEqoWidgetIfUnset with false, not through a widget lookup. The
		// order item follows as a separate field.
		setEqoWidgetIfUnset((Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER), false);

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER_ITEM));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_FREIGHT_KIND));

		// One appointment container id feeds both the container number and the assigned container
		// number widgets.
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS),
										inApptVao.getFieldValue(RoadApptsField.GAPPT_CHS_IS_OWNERS));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ACCESSORY_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR1),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR1));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR2),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR2));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR3),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR3));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR4),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR4));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OPERATOR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR));

		// One appointment chassis id feeds both the chassis number and the assigned chassis number
		// widgets.
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR_ASSIGNED),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TYPE_ID),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE));

		ICarinaWidget chsTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
		ICarinaWidget chsSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT);

		// The chassis weight lookup runs only when at least one weight widget exists and is still
		// empty. If both widgets are absent or both already hold values, it is skipped.
		if ((chsTareWtWidget != null && chsTareWtWidget.getValue() == null)
						|| (chsSafeWtWidget != null && chsSafeWtWidget.getValue() == null)) {
			populateWeightsFromChassis();
		}

		// The line operator value is reused here as a ScopedBizUnit key and resolved to its id.
		// The same raw value also went to the container and chassis operator widgets above.
		Serializable lineGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR);
		Serializable bkg = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER);
		// Only the presence of an order decides whether the resolved line id overwrites the line
		// widget. Its contents do not matter.
		boolean bkgIsPresent = (bkg != null);
		// With no line operator on the appointment, the line widget is left untouched in both the
		// booking and no-booking cases.
		if (lineGkey != null) {
			String lineId;
			lineId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", lineGkey,
							ArgoRefField.BZU_ID);

			// with a booking the appointment's line replaces any line already entered
			if (bkgIsPresent) {
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);
			} else {
				setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
								lineId);
			}
		}

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_IMPORT_RELEASE_NBR));

		// X-ray required goes through setValueForWidget, not setWidgetValueIfUnset. The hazard
		// flag further down is handled the same way.
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_XRAY_REQUIRED),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_IS_XRAY_REQUIRED));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TRUCK_POSITION),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_TRUCK_POSITION));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_DOOR_DIRECTION),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_DOOR_DIRECTION));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_VESSEL_VISIT));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_POL));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_POD2));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_OPTIONAL_POD1),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1_OPTIONAL));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_ORIGIN));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_DESTINATION),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_DESTINATION));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_NOTES));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_V_G_M_WEIGHT));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_V_G_M_ENTITY));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_CATEGORY));

		// Shipper, consignee, import delivery order and unit arrive as entity keys. Each is
		// resolved to its display id first, and a null key leaves its widget untouched.
		Serializable shipperGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_SHIPPER);
		if (shipperGkey != null) {
			String shipperId;
			shipperId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", shipperGkey,
							ArgoRefField.BZU_ID);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER), shipperId);
		}

		Serializable consigneeGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_CONSIGNEE);
		if (consigneeGkey != null) {
			String consigneeId;
			consigneeId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", consigneeGkey,
							ArgoRefField.BZU_ID);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CONSIGNEE), consigneeId);
		}

		Serializable idoGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_IMPORT_DELIVERY_ORDER);
		if (idoGkey != null) {
			String idoId;
			// This lookup reads ImportDeliveryOrder with InventoryField.IDO_ID. The party lookups
			// above and below read ScopedBizUnit with ArgoRefField.BZU_ID.
			idoId = (String) FrameworkPresentationUtils.getEntityFieldValue("ImportDeliveryOrder", idoGkey,
							InventoryField.IDO_ID);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_IDO_ID), idoId);
		}

		// Flex fields go in with inOverwrite false, the same flag this method passes for every
		// unit and UFV flex widget.
		populateApptFlexFields(inApptVao, Boolean.FALSE);

		TruckerFriendlyTranSubTypeEnum trkTranType = (TruckerFriendlyTranSubTypeEnum) inApptVao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
		// The appointment must carry a tran type. If GAPPT_TRAN_TYPE is null, this line throws
		// NullPointerException, and the unit, inspection and order steps below never run.
		TranSubTypeEnum tranType = trkTranType.getInternalTranSubTypeEnum();
		// Reads the container number back from the form, not from the appointment. It must stay
		// after the container number fill above, so that a number first supplied by the
		// appointment reaches the unit lookup.
		populateValuesForUnit(getCtrNbrFromWidget(), tranType, true);
		// Container and chassis inspection values are copied only when the gate form controller
		// allows prepopulation. Otherwise the form keeps whatever it has.
		if (_gateFormController.isPrepopulateInspectionAllowed()) {
			populateFieldsFromCtrInspection(tranType);
			populateFieldsFromChsInspection(tranType);
		}

		// Uses the same widget read as the unit step, so it sees the same container number. The
		// order lookup runs after the unit and inspection steps.
		populateOrderForCtrNbr(getCtrNbrFromWidget(), tranType);

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_BL));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_BL_ITEM));

		Serializable tranUnitGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT);
		if (tranUnitGkey != null) {
			String tranUnitId;
			tranUnitId = (String) FrameworkPresentationUtils.getEntityFieldValue("Unit", tranUnitGkey,
							UnitField.UNIT_ID);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_ID), tranUnitId);
		}

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER_ITEM));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM_QTY),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_QTY));

		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_HAZARD),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_IS_HAZ));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_TOTAL_VOLUME_CM3),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_TOTAL_VOLUME_CM3));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_COMMODITY));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_PACKAGE_TYPE),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_PACKAGE_TYPE));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_BLITEM_BULK_UNIT_ENUM),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_BLITEM_BULK_UNIT_ENUM));
	}

	// Copies the unit and UFV flex fields of the appointment into the form
	@SuppressWarnings("unchecked")
	private void populateApptFlexFields(ValueObject inApptVao, boolean inOverwrite) {
		// A null value object leaves every flex widget unchanged.
		if (inApptVao == null) {
			return;
		}

		// Set Unit Flex fields
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING01),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING02),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING03),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING04),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING05),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING06),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING07),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING08),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING09),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING10),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING11),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING11), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING12),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING12), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING13),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING13), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING14),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING14), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING15),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING15), inOverwrite);

		// Set Ufv Flex fields
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING01),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING02),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING03),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING04),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING05),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING06),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING07),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING08),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING09),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING10),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE01),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_DATE01), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE02),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_DATE02), inOverwrite);

	}
}
