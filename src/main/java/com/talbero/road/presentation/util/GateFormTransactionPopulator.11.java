package com.talbero.road.presentation.util;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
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
import org.jetbrains.annotations.Nullable;

public class GateFormTransactionPopulator {

	private IFormController _ttFormControllerController;

	/**
	 * Fills form fields from a delivery order. Line ID, shipper and origin are overwritten,
	 * including with null. The line operator is set only if the widget is empty.
	 */
	private void populateValuesFromEdoVao(ValueObject inEdoVao, boolean inSuppressNotification) {
		// The line key from the order is what gets set as the container operator.
		Long eqoGkey = (Long) inEdoVao.getFieldValue(OrdersField.EQO_LINE);
		//Line ID
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
				inEdoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		//Line Operator
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), eqoGkey, inSuppressNotification);
		//Shipper
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER),
				inEdoVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
		//Origin
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN),
				inEdoVao.getFieldValue(OrdersField.EQO_ORIGIN), inSuppressNotification);
	}

	/**
	 * Fills form fields from a rail order. Most fields are overwritten, including with null. Notes
	 * and freight kind are kept if already set. Hazards and line operator change only when the
	 * order has them.
	 */
	private void populateValuesFromRoVao(ValueObject inRoVao, boolean inSuppressNotification) {
		//Line ID
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
				inRoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		//FD
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO),
				inRoVao.getFieldValue(InventoryField.EQBO_GKEY), inSuppressNotification);

		//LOAD POINT
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT),
				inRoVao.getFieldValue(OrdersField.EQO_POL), inSuppressNotification);
		//Consignee
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CONSIGNEE),
				inRoVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING), inSuppressNotification);
		//Shipper
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER),
				inRoVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
		//FD Notes To Gate - Don't Overwrite
		if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES),
					inRoVao.getFieldValue(OrdersField.EQO_NOTES), inSuppressNotification);
		}
		//Hazards
		if (inRoVao.getFieldValue(OrdersField.EQO_HAZARDS) != null) {
			// Hazards are skipped when the order has none, so hazards already on the form are not
			// cleared.
			setHazardWidgetValue(inRoVao.getFieldValue(OrdersField.EQO_HAZARDS), inSuppressNotification);
		}

		//CARRIER VISIT
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT),
				inRoVao.getFieldValue(OrdersField.EQO_TRAIN_VISIT), inSuppressNotification);

		populateFieldsForPODs();

		//POD1
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1),
				inRoVao.getFieldValue(OrdersField.EQO_POD1), inSuppressNotification);
		//POD2
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2),
				inRoVao.getFieldValue(OrdersField.EQO_POD2), inSuppressNotification);
		//Origin
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN),
				inRoVao.getFieldValue(OrdersField.EQO_ORIGIN), inSuppressNotification);
		//Destination
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DESTINATION),
				inRoVao.getFieldValue(OrdersField.EQO_DESTINATION), inSuppressNotification);

		//Set Freight Kind only if not already populated
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND),
				inRoVao.getFieldValue(OrdersField.EQO_EQ_STATUS), inSuppressNotification);

		//populate eqo based fields
		if (inRoVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			// Unlike the receive and delivery order paths, a rail order always overwrites the line
			// operator.
			Long eqoGkey = (Long) inRoVao.getFieldValue(OrdersField.EQO_LINE);
			//LINE - Set Line Operator
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), eqoGkey, inSuppressNotification);
		}

		//UNIT CATEGORY
		if (_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY) != null) {
			// Only the unit category is written behind a widget existence check.
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY),
					inRoVao.getFieldValue(OrdersField.EQO_CATEGORY), inSuppressNotification);
		}
        //Hazards from the order
        populateHazardsForBkg(inRoVao);

		// A null item falls back to the item key on the form inside populateValuesForEqoi.
		populateValuesForEqoi(getEqoiVaoForEqo(inRoVao));
	}

	/**
	 * Fills form fields from a receive order. Only line ID, order, notes and line operator are
	 * touched.
	 */
	private void populateValuesFromEroVao(ValueObject inRoVao, boolean inSuppressNotification) {
		//fields set from receive order
		//Line ID
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
				inRoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		//FD
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO),
				inRoVao.getFieldValue(InventoryField.EQBO_GKEY), inSuppressNotification);

		//FD Notes To Gate - Don't Overwrite
		if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES),
					inRoVao.getFieldValue(OrdersField.EQO_NOTES), inSuppressNotification);
		}
		//populate eqo based fields
		if (inRoVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			// A line operator already on the form is kept.
			Long eqoGkey = (Long) inRoVao.getFieldValue(OrdersField.EQO_LINE);
			//LINE - Set Line Operator only if not already populated
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), eqoGkey, inSuppressNotification);
		}
	}

	/**
	 * Copies order item details onto the form. If no item is passed, the item key already on the
	 * form is used to load one. Gross weight, grade, material, FTR and condition are filled only
	 * when their widgets are empty. The reefer value object and accessory type are always written,
	 * even when null.
	 */
	private void populateValuesForEqoi(ValueObject inEqoiVao) {
		if (inEqoiVao == null && _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null) {
			//try to see if there is an eqoigkey
			Long eqoigkey = (Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM).getValue();
			// With no item key on the form either, nothing below runs and the form is left
			// unchanged.
			if (eqoigkey != null) {
				inEqoiVao = FrameworkPresentationUtils.getEntityFieldValues("EquipmentOrderItem", eqoigkey, new MetafieldIdList(), false);
			}
		}
		if (inEqoiVao != null) {
			// Weight is copied only when the item has one and the form is still empty, so a weight
			// entered at the gate is kept.
			if (inEqoiVao.getFieldValue(OrdersField.EQOI_GROSS_WEIGHT) != null
					&& getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT)) == null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT),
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
			// Reefer values already on the form are read first. Order item values win field by
			// field, but form values survive where the item has none. Settings, hours, fault code,
			// fuel level and observed temperature come only from the form.
			if (_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO) != null) {
				tranReeferVao = (ValueObject) _ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO).getValue();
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
					// The value read from the fuel level field is carried under this name and
					// written back to the fuel level field below.
					tranReeferFaultLevel = tranReeferVao.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL);
				}
			}

			ValueObject reefervao = null;
			// With no value from either source, reefervao stays null and the write below clears
			// the reefer widget.
			if (inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED) != null
					|| tranTempObserved != null
					|| tranTempRequired != null
					|| tranCo2Required != null
					|| tranHumidityRequired != null
					|| tranO2Required != null
					|| tranVentRequired != null
					|| tranVentUnit != null
					|| tranTempSetting != null
					|| tranVentSetting != null
					|| tranReeferHours != null
					|| tranReeferFaultCode != null
					|| tranReeferFaultLevel!=null
					) {
				reefervao = new ValueObject("TruckTransaction");
				//Required Temperature
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED));
				} else if (tranTempRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, tranTempRequired);
				}

				//Required CO2
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED));
				} else if (tranCo2Required != null) {
					reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, tranCo2Required);
				}

				//Required Humidity
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED));
				} else if (tranHumidityRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, tranHumidityRequired);
				}

				//Required O2
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED));
				} else if (tranO2Required != null) {
					reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, tranO2Required);
				}

				//Required Vent
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED));
				} else if (tranVentRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, tranVentRequired);
				}

				//Vent Unit
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT) != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT));
				} else if (tranVentUnit != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, tranVentUnit);
				}

				//Temperature setting
				if (tranTempSetting != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, tranTempSetting);
				}

				//Vent setting
				if (tranVentSetting != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, tranVentSetting);
				}

				//Reefer Hours
				if (tranReeferHours != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_HOURS, tranReeferHours);
				}

				//reefer fault code
				if (tranReeferFaultCode != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, tranReeferFaultCode);
				}

				//reefer fuel level
				if (tranReeferFaultLevel != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, tranReeferFaultLevel);
				}

				//Actual Temperature
				if (tranTempObserved != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, tranTempObserved);
				}
			}
			// This runs even when reefervao is null, so a reefer value object left from an earlier
			// item is dropped.
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), reefervao);

			//CMDY
			Long cmdygkey = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_COMMODITY);
			// Commodity is changed only when the item names one. The stored key is turned into the
			// commodity ID shown on the form.
			if (cmdygkey != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_CODE),
						FrameworkPresentationUtils.getEntityFieldValue("Commodity",
								cmdygkey, ArgoRefField.CMDY_ID));
			}

			//GRADE
			if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE)) == null) {
				Long grade = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_EQ_GRADE);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE), grade);
			}

			//MATERIAL
			if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_MATERIAL)) == null) {
				EquipMaterialEnum equipMaterial = (EquipMaterialEnum) inEqoiVao.getFieldValue(OrdersField.EQOI_EQ_MATERIAL);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_MATERIAL), equipMaterial);
			}

			//FTR
			if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_FTR)) == null) {
				Long ftr = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_FTR);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_FTR), ftr);
			}

			//CONDITION
			if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_CONDITION)) == null) {
				Long containerCondition = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_EQ_CONDITION);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_CONDITION), containerCondition);
			}

			//ACCESSORY TYPE
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ACC_TYPE_ID),
					inEqoiVao.getFieldValue(OrdersField.EQOI_ACC_TYPE));

			//HAZARD
			Object hazItemObj = inEqoiVao.getFieldValue(OrdersBizMetafield.EQOI_HAZARDS_HAZ_ITEMS_VAO);
			if (hazItemObj != null) {
				// Item hazards are always set with notification suppressed, whatever the caller
				// passed.
				setHazardWidgetValue(hazItemObj, true);
			}
			
			//OOG Fields
			ValueObject oogvao = null;
			Long oogFront = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_FRONT_CM);
			Long oogBack = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_BACK_CM);
			Long oogLeft = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_LEFT_CM);
			Long oogRight = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_RIGHT_CM);
			Long oogTop = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_TOP_CM);
				
			// A fresh object is built every time, but it is written only when isAllNull reports a
			// value. An item with no OOG dimensions leaves the form's OOG values as they are.
			oogvao = new ValueObject("TruckTransaction");
			if(oogFront != null){
				oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront);
			}
			if(oogBack!= null){
				oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack);
			}
			if(oogLeft!= null){
				oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft);
			}
			if(oogRight!= null){
					oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight);
			}
			if(oogTop!= null){
					oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop);
			}
			if(!isAllNull(oogvao)){
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO),oogvao);
			}
		}
	}

	/**
	 * Finds the order for a container number. Precedence is booking, then rail order, then receive
	 * order, then delivery order. A null number returns null without sending a request.
	 */
	@Nullable
	private ValueObject getEqoGkeyByCtrNbr(String inCtrNbr, TranSubTypeEnum inSubTypeEnum) {
		Serializable eqoGkey = null;
		if (inCtrNbr != null) {
			BizRequest req = new BizRequest(getUserContext());

			// The number is trimmed so surrounding spaces typed into the form do not cause a
			// failed lookup.
			req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr.trim());
			req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inSubTypeEnum);
			req.setParameter("autoApiToCall", "findEqoByCtrNbr");

			CrudOperation crudopr = new CrudOperation(null, 5, "TruckDriver", null, null);
			req.addCrudOperation(crudopr);

			BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");

			ValueObject bkgvao = bizres.getValueObject("Booking");
			ValueObject rovao = bizres.getValueObject("RailOrder");
			ValueObject erovao = bizres.getValueObject("EquipmentReceiveOrder");
			ValueObject edovao = bizres.getValueObject("EquipmentDeliveryOrder");

			if (bkgvao != null) {
				return bkgvao;
			} else if (rovao != null) {
				return rovao;
			} else if (erovao != null) {
				//a receive order is only returned for Rail Matrix transactions
				if (!TranSubTypeEnum.RM.equals(inSubTypeEnum)){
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
	 * Clears damage, bundle and last known position so values from a previous transaction are not
	 * carried over. inOverwrite is passed through unchanged to each write.
	 */
	private void clearNecessaryFieldsForTransaction(boolean inOverwrite) {
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO), null, inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), null, inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), null, inOverwrite);
	}
}
