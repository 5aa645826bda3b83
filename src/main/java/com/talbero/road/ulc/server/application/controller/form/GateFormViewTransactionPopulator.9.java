package com.talbero.road.ulc.server.application.controller.form;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.ulc.server.application.view.component.TranFormWidget;

import java.io.Serializable;
import org.jetbrains.annotations.Nullable;

public class GateFormViewTransactionPopulator {

	private IMetafieldForm _ttForm;

	// --------------------------
	// private methods
	// --------------------------
	private void populateValuesFromEdoVao(ValueObject inEdoVao, boolean inSuppressNotification) {
		Serializable linegkey = (Long) inEdoVao.getFieldValue(OrdersField.EQO_LINE);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
				inEdoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		// Unlike the line id, the operator is filled only when the form has none, so an operator
		// already chosen is kept.
		setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);

		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER),
				inEdoVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), inEdoVao.getFieldValue(OrdersField.EQO_ORIGIN),
				inSuppressNotification);
	}


	/**
	 * Copies rail order fields onto the transaction form, then the item fields. Most fields
	 * overwrite the form; notes and operator are kept when already set.
	 */
	private void populateValuesFromRoVao(ValueObject inRoVao, boolean inSuppressNotification) {
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
				inRoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_EQO), inRoVao.getFieldValue(InventoryField.EQBO_GKEY),
				inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), inRoVao.getFieldValue(OrdersField.EQO_POL),
				inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CONSIGNEE),
				inRoVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING), inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER),
				inRoVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);

		// keep notes already entered on the form
		if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_NOTES), inRoVao.getFieldValue(OrdersField.EQO_NOTES),
					inSuppressNotification);
		}

		if (inRoVao.getFieldValue(OrdersField.EQO_HAZARDS) != null) {
			setHazardWidgetValue(inRoVao.getFieldValue(OrdersField.EQO_HAZARDS), inSuppressNotification);
		}

		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT),
				inRoVao.getFieldValue(OrdersField.EQO_TRAIN_VISIT), inSuppressNotification);

		populateFieldsForPODs();

		// POD1
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1),
				inRoVao.getFieldValue(OrdersField.EQO_POD1), inSuppressNotification);

		// POD2
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2),
				inRoVao.getFieldValue(OrdersField.EQO_POD2), inSuppressNotification);

		// Origin
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), inRoVao.getFieldValue(OrdersField.EQO_ORIGIN),
				inSuppressNotification);

		// Destination
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DESTINATION),
				inRoVao.getFieldValue(OrdersField.EQO_DESTINATION), inSuppressNotification);

		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND),
				inRoVao.getFieldValue(OrdersField.EQO_EQ_STATUS), inSuppressNotification);

		// The operator is left untouched when the order has no line.
		if (inRoVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			Serializable linegkey = (Long) inRoVao.getFieldValue(OrdersField.EQO_LINE);
			setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);
		}

		// the category widget may not be on the form
		if (_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY) != null) {
			setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY),
					inRoVao.getFieldValue(OrdersField.EQO_CATEGORY), inSuppressNotification);
		}

		populateHazardsForBkg(inRoVao);

		// Item fields are applied after the order fields. If no item is found for the order, the
		// item key already on the form is used.
		populateValuesForEqoi(getEqoiVaoForEqo(inRoVao));
	}

	/**
	 * A receive order fills only the line, the order, the notes and the operator.
	 */
	private void populateValuesFromEroVao(ValueObject inRoVao, boolean inSuppressNotification) {
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
				inRoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_EQO), inRoVao.getFieldValue(InventoryField.EQBO_GKEY),
				inSuppressNotification);

		// As with rail orders, notes already on the form are kept.
		if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_NOTES), inRoVao.getFieldValue(OrdersField.EQO_NOTES),
					inSuppressNotification);
		}

		if (inRoVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			Serializable linegkey = (Long) inRoVao.getFieldValue(OrdersField.EQO_LINE);
			setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);
		}
	}

	private void populateValuesForEqoi(ValueObject inEqoiVao) {
		// With no item passed in, the item key already on the form is used to load the item. With
		// neither, nothing below runs.
		if (inEqoiVao == null
				&& _ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM) != null) {
			Long eqoigkey = (Long) _ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM).getValue();
			if (eqoigkey != null) {
				inEqoiVao = ViewHelper.getEntityFieldValues("EquipmentOrderItem", eqoigkey, new MetafieldIdList(), false);
			}
		}
		if (inEqoiVao != null) {
			// Gross weight, grade, material and FTR are filled only when the form has no value, so
			// entries made on the form survive.
			if (inEqoiVao.getFieldValue(OrdersField.EQOI_GROSS_WEIGHT) != null
					&& getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT)) == null) {
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT),
						inEqoiVao.getFieldValue(OrdersField.EQOI_GROSS_WEIGHT));
			}

			Object tranTempObserved = null;
			Object tranTempRequired = null;
			Object tranCo2Required = null;
			Object tranHumidityRequired = null;
			Object tranO2Required = null;
			Object tranVentRequired = null;
			Object tranVentUnit = null;
			Object tranTempSetting = null;
			Object tranVentSetting = null;
			Object tranReeferHours = null;
			Object tranReeferFaultCode = null;
			Object tranReeferFaultLevel = null;

			ValueObject tranReeferVao = null;

			// Reefer values are read only when the form carries the reefer widget and it holds a
			// value.
			if (_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO) != null) {
				tranReeferVao = (ValueObject) _ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO).getValue();
				if (tranReeferVao != null) {
					tranTempObserved = tranReeferVao.getFieldValue(RoadField.TRAN_TEMP_OBSERVED);
					tranTempRequired = tranReeferVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED);
					tranCo2Required = tranReeferVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED);
					tranHumidityRequired = tranReeferVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED);
					tranO2Required = tranReeferVao.getFieldValue(RoadField.TRAN_O2_REQUIRED);
					tranVentRequired = tranReeferVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED);
					tranVentUnit = tranReeferVao.getFieldValue(RoadField.TRAN_VENT_UNIT);
					tranTempSetting = tranReeferVao.getFieldValue(RoadField.TRAN_TEMP_SETTING);
					tranVentSetting = tranReeferVao.getFieldValue(RoadField.TRAN_VENT_SETTING);
					tranReeferHours = tranReeferVao.getFieldValue(RoadField.TRAN_REEFER_HOURS);
					tranReeferFaultCode = tranReeferVao.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE);
					tranReeferFaultLevel = tranReeferVao.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL);
				}
			}
			ValueObject reefervao = null;
			// A reefer value is built only when the item or the current transaction reefer value
			// has at least one of these fields. Otherwise the reefer widget keeps whatever it
			// holds.
			if(inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT) != null 
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED) != null
					|| tranTempObserved != null || tranTempRequired != null || tranCo2Required != null
					|| tranHumidityRequired != null || tranO2Required != null || tranVentRequired != null
					|| tranVentUnit != null || tranTempSetting != null || tranVentSetting != null
					|| tranReeferHours != null || tranReeferFaultCode != null || tranReeferFaultLevel != null) {
				// This new value object replaces the widget's value below. Fields of the existing
				// reefer value other than the twelve read above are not carried over.
				reefervao = new ValueObject("TruckTransaction");

				// A requirement already on the transaction's reefer value wins over the order
				// item. The item only fills gaps: a transaction temperature of -18 and an item
				// temperature of -20 gives -18, while a null transaction temperature takes the
				// item's -20.
				if (tranTempRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, tranTempRequired);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED,
							inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED));
				}
				if (tranCo2Required != null) {
					reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, tranCo2Required);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED,
							inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED));
				}
				if (tranHumidityRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, tranHumidityRequired);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED,
							inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED));
				}
				if (tranO2Required != null) {
					reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, tranO2Required);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED));
				}

				if (tranVentRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, tranVentRequired);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED,
							inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED));
				}

				if (tranVentUnit != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, tranVentUnit);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT));
				}

				// The settings, hours, fault code, fuel level and observed temperature come only
				// from the transaction. A null here leaves the field unset in the new value.
				if (tranTempSetting != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, tranTempSetting);
				}
				if (tranVentSetting != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, tranVentSetting);
				}
				if (tranReeferHours != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_HOURS, tranReeferHours);
				}
				if (tranReeferFaultCode != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, tranReeferFaultCode);
				}
				if (tranReeferFaultLevel != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, tranReeferFaultLevel);
				}
				if (tranTempObserved != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, tranTempObserved);
				}
			}
			if (reefervao != null) {
				setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), reefervao);
			}

			Long cmdygkey = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_COMMODITY);
			// The commodity code is set only when the item names a commodity; otherwise the form
			// keeps its value.
			if (cmdygkey != null) {
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_COMMODITY_CODE), ViewHelper.getEntityFieldValue(
						"Commodity", cmdygkey, ArgoRefField.CMDY_ID));
			}

			if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE)) == null) {
				Long grade = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_EQ_GRADE);
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE), grade);
			}
			if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_MATERIAL)) == null) {
				EquipMaterialEnum equipMaterial = (EquipMaterialEnum) inEqoiVao
						.getFieldValue(OrdersField.EQOI_EQ_MATERIAL);
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_MATERIAL), equipMaterial);
			}
			if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_FTR)) == null) {
				Long ftr = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_FTR);
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_FTR), ftr);
			}
			// Unlike the fields above, the accessory type is always written, so an item without
			// one clears it on the form.
			setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQO_ACC_TYPE_ID),
					inEqoiVao.getFieldValue(OrdersField.EQOI_ACC_TYPE));

			if (inEqoiVao.getFieldValue(OrdersBizMetafield.EQOI_HAZARDS_HAZ_ITEMS_VAO) != null) {
				// Item hazards are always set with notification suppressed and mark the
				// transaction as hazardous, whatever suppression the caller asked for.
				setHazardWidgetValue(inEqoiVao.getFieldValue(OrdersBizMetafield.EQOI_HAZARDS_HAZ_ITEMS_VAO), true);
				setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_IS_HAZARD), Boolean.TRUE, true);
			}
		}
	}


	/**
	 * Returns the order value object found for the container, or null.
	 */
	@Nullable
	private ValueObject getEqoGkeyByCtrNbr(String inCtrNbr, TranSubTypeEnum inSubTypeEnum) {
		Serializable eqoGkey = null;

		// A null container number sends no request and yields null. Otherwise the number is
		// trimmed before the lookup.
		if (inCtrNbr != null) {
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr.trim());
			req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inSubTypeEnum);
			// The server-side lookup is chosen by name through this parameter.
			req.setParameter("autoApiToCall", "findEqoByCtrNbr");
			CrudOperation crudopr = new CrudOperation(null, 5, "TruckDriver", null, null);
			req.addCrudOperation(crudopr);
			BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");

			ValueObject bkgvao = bizres.getValueObject("Booking");
            ValueObject rovao = bizres.getValueObject("RailOrder");
			ValueObject erovao = bizres.getValueObject("EquipmentReceiveOrder");
			ValueObject edovao = bizres.getValueObject("EquipmentDeliveryOrder");

			// When the response holds several orders, the booking wins, then the rail order, then
			// the receive order, then the delivery order.
			if (bkgvao != null) {
				return bkgvao;
			} else if(rovao != null) {
                return rovao;
            } else if (erovao != null) {
				// A receive order is returned only for the RM sub type. For any other sub type the
				// method returns null here, and a delivery order in the same response is never
				// considered.
				if (!TranSubTypeEnum.RM.equals(inSubTypeEnum)) {
					erovao = null;
				}
				return erovao;
			} else if (edovao != null) {
				return edovao;
			}
		}

		return null;
	}

	/**
	 * Clears the bundle and the last known position, passing inOverwrite on to the setter.
	 */
	private void clearNecessaryFieldsForTransaction(boolean inOverwrite) {
		 setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), null, inOverwrite);
		 setValueForWidget(_ttForm.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), null, inOverwrite);
	 }

	/**
	 * Clears the booking-derived requirements and the temperature setting from the reefer value,
	 * keeping anything else in it.
	 */
	private void clearBkgRelatedFieldsinReeferWidget() {
        OpenInDialogFormWidget dialogFormWidget = (OpenInDialogFormWidget)_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
        if (dialogFormWidget != null) {
            TranFormWidget rfrWidget = (TranFormWidget) dialogFormWidget.getWrappedWidget();
            if (rfrWidget != null) {
                ValueObject existingRfrVao = (ValueObject) rfrWidget.getValue();
                existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, null);
                // A reefer value with nothing left is replaced by null rather than kept as an
                // empty object.
                if (isAllNull(existingRfrVao)) {
                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), null);
                } else {
                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
                }
            }
        }
    }

	// clears observed temperature and the temperature and vent settings in the reefer widget
	private void clearCtrInspRelatedFieldsinReeferWidget() {
		// The temperature setting is cleared both here and when booking fields are cleared.
		// Required values are left in place.
		OpenInDialogFormWidget dialogFormWidget = (OpenInDialogFormWidget)_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
		if (dialogFormWidget != null) {
			TranFormWidget rfrWidget = (TranFormWidget) dialogFormWidget.getWrappedWidget();
			if (rfrWidget != null) {
				ValueObject existingRfrVao = (ValueObject) rfrWidget.getValue();
				existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, null);
				existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, null);
				existingRfrVao.setFieldValue(RoadField.TRAN_VENT_SETTING, null);
				if (isAllNull(existingRfrVao)) {
					setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), null);
				} else {
					setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
				}
			}
		}
	}


}
