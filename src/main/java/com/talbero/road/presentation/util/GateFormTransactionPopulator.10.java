package com.talbero.road.presentation.util;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Fills gate transaction form widgets from unit, order and reefer value objects, using the form
 * controller to look up each widget by its field id.
 */
public class GateFormTransactionPopulator {
	private IFormController _ttFormControllerController;
	/**
	 * Collects field changes. The order lookup by gkey writes the chosen order's gkey here as
	 * TRAN_EQO.
	 */
	private FieldChanges _fieldValues;

	/**
	 * Copies the unit flex fields and the active ufv flex fields of the input value object to the tran widgets.
	 * The ufv flex fields are read through compound metafield ids on the unit active ufv.
	 * @param inUnitvao
	 */
	@SuppressWarnings({"deprecation", "SameParameterValue"})
	private void populateValuesForUnitWithFlex(ValueObject inUnitvao, boolean inOverwrite) {
		// A null unit leaves every widget unchanged.
		if (inUnitvao == null) {
			return;
		}
		// Unit flex strings 01 to 15 are read straight from the unit value object. Each copy
		// passes inOverwrite through to the widget setter.
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING01), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING02), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING03), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING04), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING05), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING06), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING07), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING08), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING09), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING10), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING11), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING11), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING12), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING12), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING13), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING13), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING14), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING14), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING15), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING15), inOverwrite);
		// The widget is keyed by the plain UFV field id, but the value is read through the unit's
		// active UFV compound id. The value object must therefore carry the compound path, not the
		// plain UFV field.
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING01), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING01)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING02), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING02)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING03), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING03)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING04), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING04)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING05), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING05)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING06), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING06)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING07), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING07)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING08), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING08)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING09), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING09)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING10), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING10)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE01), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE01)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE02), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE02)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE03), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE03)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE04), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE04)), inOverwrite);
	}

	/**
	 * Populate hazards for the bkg
	 *
	 * @param inUnitVao
	 */
	private void populateHazardsForBkg(ValueObject inUnitVao) {
		// Nothing is done when the unit or its hazard items object is null, so existing hazard
		// widgets stay as they are.
		if (inUnitVao != null && inUnitVao.getFieldValue(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO) != null) {
			setHazardWidgetValue(inUnitVao.getFieldValue(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO), true);
		}
	}

	/**
	 * For booking/Order
	 *
	 * @param inRfrVao
	 */
	@SuppressWarnings("unchecked")
	private void populateFieldsForReefer(ValueObject inRfrVao) {
		if (inRfrVao == null) {
			return;
		}
		ICarinaWidget dialogFormWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
		// If the form has no reefer widget, the reefer data is dropped.
		if (dialogFormWidget != null) {
			ValueObject existingRfrVao = (ValueObject) dialogFormWidget.getValue();
			if (existingRfrVao != null) {
				Iterator itr = inRfrVao.getFields().iterator();
				while (itr.hasNext()) {
					MetafieldId rfrField = (MetafieldId) itr.next();
					// Only empty reefer fields take the order's value; a field already set on the
					// form is kept. For example, a temperature already typed in stays, while a
					// blank vent setting is filled from the order.
					if (existingRfrVao.getFieldValue(rfrField) == null) {
						existingRfrVao.setFieldValue(rfrField, inRfrVao.getFieldValue(rfrField));
					}
				}
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
			} else {
				// With no reefer value on the form yet, the order's reefer object is set as a
				// whole instead of being merged.
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), inRfrVao);

			}
		}
	}

	private void populateFieldsForOrder(TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {
		// Return back if not one of the order based subtypes
		if (!inSubTypeEnum.equals(TranSubTypeEnum.RE) && !inSubTypeEnum.equals(TranSubTypeEnum.RI) &&
				!inSubTypeEnum.equals(TranSubTypeEnum.DM) &&
				!inSubTypeEnum.equals(TranSubTypeEnum.DC) &&
				!inSubTypeEnum.equals(TranSubTypeEnum.TC) &&
				!inSubTypeEnum.equals(TranSubTypeEnum.RM)) {
			return;
		}
		// Without a form controller there are no widgets to fill, so no request is sent.
		if (_ttFormControllerController == null) {
			return;
		}

		Serializable eqoGkey = getEqoWidgetEqoGkey();

		// With no order selected on the form, nothing is looked up and the reefer widget is not
		// cleared.
		if (eqoGkey == null) {
			return;
		}
		// This clear runs before the lookup because the reefer merge later fills only empty
		// fields. Any reefer value left in the widget at this point wins over the new order's
		// value.
		clearBkgRelatedFieldsinReeferWidget();
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_EQO.getFieldId(), eqoGkey);
		req.setParameter("autoApiToCall", "findByBkgGkey");
		ICarinaWidget ctrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR);
		if (ctrWidget != null) {
			// The container number is sent only when the form has that widget. Its value may still
			// be null.
			req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), (Serializable) ctrWidget.getValue());
		}


		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject bkgVao = response.getValueObject("Booking");
		ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");
		ValueObject roVao = response.getValueObject("RailOrder");
		ValueObject eroVao = response.getValueObject("EquipmentReceiveOrder");
		// Only the first non-null order type is applied, in this order: booking, equipment
		// delivery order, rail order, equipment receive order. If none comes back, the form is
		// left as it is after the reefer clear.
		if (bkgVao != null) {
			populateValuesFromBkgVao(bkgVao, inSuppressNotification);
			// EQBO_GKEY must be a Long here, or the cast throws ClassCastException.
			setEqoiLov((Long) bkgVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (edoVao != null) {
			populateValuesFromEdoVao(edoVao, inSuppressNotification);
			setEqoiLov((Long) edoVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (roVao != null) {
			populateValuesFromRoVao(roVao, inSuppressNotification);
			setEqoiLov((Long) roVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (eroVao != null) {
			populateValuesFromEroVao(eroVao, inSuppressNotification);
			setEqoiLov((Long) eroVao.getFieldValue(InventoryField.EQBO_GKEY));
		}
	}

	/**
	 * Populates the form from the order with the given gkey and records it as the tran order.
	 */
	private void populateFieldsForOrderByGkey(Serializable inEqoGkey, boolean inSuppressNotification) {
		if (_ttFormControllerController == null) {
			return;
		}

		clearBkgRelatedFieldsinReeferWidget();
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_EQO.getFieldId(), inEqoGkey);
		req.setParameter("autoApiToCall", "findByBkgGkey");
		ICarinaWidget ctrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR);
		if (ctrWidget != null) {
			req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), (Serializable) ctrWidget.getValue());
		}


		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject bkgVao = response.getValueObject("Booking");
		ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");
		ValueObject roVao = response.getValueObject("RailOrder");
		ValueObject eroVao = response.getValueObject("EquipmentReceiveOrder");
		if (bkgVao != null) {
			populateValuesFromBkgVao(bkgVao, inSuppressNotification);
			setEqoiLov((Long) bkgVao.getFieldValue(InventoryField.EQBO_GKEY));
			// Unlike populateFieldsForOrder, this method also records the resolved order gkey as
			// the TRAN_EQO change. The recorded value is the gkey in the response, not the gkey
			// that was passed in.
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, bkgVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (edoVao != null) {
			populateValuesFromEdoVao(edoVao, inSuppressNotification);
			setEqoiLov((Long) edoVao.getFieldValue(InventoryField.EQBO_GKEY));
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, edoVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (roVao != null) {
			populateValuesFromRoVao(roVao, inSuppressNotification);
			setEqoiLov((Long) roVao.getFieldValue(InventoryField.EQBO_GKEY));
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, roVao.getFieldValue(InventoryField.EQBO_GKEY));

		} else if (eroVao != null) {
			populateValuesFromEroVao(eroVao, inSuppressNotification);
			setEqoiLov((Long) eroVao.getFieldValue(InventoryField.EQBO_GKEY));
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, eroVao.getFieldValue(InventoryField.EQBO_GKEY));
		}

	}

	private void populateValuesFromBkgVao(ValueObject inBkgVao, boolean inSuppressNotification) {
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), inBkgVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO), inBkgVao.getFieldValue(InventoryField.EQBO_GKEY), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT), inBkgVao.getFieldValue(OrdersField.EQO_POL), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CONSIGNEE), inBkgVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER), inBkgVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
		// Notes already on the form are never replaced by the order's notes.
		if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES), inBkgVao.getFieldValue(OrdersField.EQO_NOTES), inSuppressNotification);
		}
		if (inBkgVao.getFieldValue(OrdersField.EQO_HAZARDS) != null) {
			setHazardWidgetValue(inBkgVao.getFieldValue(OrdersField.EQO_HAZARDS), inSuppressNotification);
		}
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT), inBkgVao.getFieldValue(OrdersField.EQO_VESSEL_VISIT), inSuppressNotification);
		populateFieldsForPODs();
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), inBkgVao.getFieldValue(OrdersField.EQO_POD1), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), inBkgVao.getFieldValue(OrdersField.EQO_POD2), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), inBkgVao.getFieldValue(OrdersField.EQO_POD_OPTIONAL), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN), inBkgVao.getFieldValue(OrdersField.EQO_ORIGIN), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DESTINATION), inBkgVao.getFieldValue(OrdersField.EQO_DESTINATION), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID2), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW2), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID3), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW3), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), inBkgVao.getFieldValue(OrdersField.EQO_EQ_STATUS), inSuppressNotification);

		//  Setting Category Details
		if (_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY) != null) {
			if (inBkgVao.getFieldValue(OrdersField.EQO_CATEGORY) != null) {
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), inBkgVao.getFieldValue(OrdersField.EQO_CATEGORY), inSuppressNotification);
			} else {
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), UnitCategoryEnum.EXPORT, inSuppressNotification);
			}
		}
		// Default the container operator to the order's line
		if (inBkgVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			// The line key must be a Long, otherwise the cast throws ClassCastException. The
			// operator is filled only when the form has none yet.
			Serializable linegkey = (Long) inBkgVao.getFieldValue(OrdersField.EQO_LINE);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);
		}
		// This fills hazards a second time, from the hazard items object rather than from
		// EQO_HAZARDS. It always passes true as the flag, unlike the earlier hazard call, which
		// passes the caller's flag.
		populateHazardsForBkg(inBkgVao);

		ValueObject rfrVao = (ValueObject) inBkgVao.getFieldValue(RoadBizMetafield.T_TRAN_REEFER_VAO);
		// The reefer merge is skipped when the order's reefer object holds no non-null field, so
		// empty order data cannot reach the reefer widget.
		if (rfrVao != null && !isAllNull(rfrVao)) {
			populateFieldsForReefer(rfrVao);
		}
		populateValuesForEqoi(getEqoiVaoForEqo(inBkgVao));

	}

}
