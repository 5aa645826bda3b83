package com.talbero.road.presentation.util;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;

/**
 * Copies a unit's stored values onto the gate truck-transaction form. The inOverwrite flag is
 * handed through to each widget setter unless a step states otherwise.
 */
public class GateFormTransactionPopulator {
	private IFormController _ttFormControllerController;


	/*
	 * Populate the form widgets from the unit found for the entered container number
	 */
	private void populateValuesForUnit(String inCtrId, TranSubTypeEnum inSubType, boolean inOverwrite) {
		// A null container number leaves the form as it is. Nothing is cleared.
		if (inCtrId == null) {
			return;
		}
		// The number is trimmed, so surrounding blanks typed by the user do not stop the unit
		// lookup.
		ValueObject unitvao = RoadDelegate.populateUnitByCtrNbr(getUserContext(), inCtrId.trim(),inSubType);

		// When no unit is found, the form keeps its current values, because clearing below is
		// never reached.
		if(unitvao == null) {
			return;
		}

		// Clearing must come before the sets below. Done afterwards, it would wipe the values just
		// copied from the unit.
		clearNecessaryFieldsForTransaction(inOverwrite);
		if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR1), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1),inOverwrite);
		}
		if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR2), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2),inOverwrite);
		}
		if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR3), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3),inOverwrite);
		}
		if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR4), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4),inOverwrite);
		}
		if (unitvao.getFieldValue(RoadField.TRAN_TANK_RAILS) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_TANK_RAILS), unitvao.getFieldValue(RoadField.TRAN_TANK_RAILS),inOverwrite);
		}

		// Do not set gross weight on form when weight already set
		if(unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG) != null){
			// A gross weight already on the form is kept even when inOverwrite is true. The unit
			// value only fills an empty widget.
			if(getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT)) == null){
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG),inOverwrite);
			}
		}
		if(unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS) != null){
			// The same rule applies as for gross weight: a VGM weight already entered wins over
			// the unit's.
			if(getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT)) == null){
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS),inOverwrite);
			}
		}

		if(unitvao.getFieldValue(InventoryField.UNIT_VGM_ENTITY)!=null){
			// A VGM entity already on the form is never replaced.
			if(getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY)) == null){
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY), unitvao.getFieldValue(UnitField.UNIT_VGM_ENTITY),inOverwrite);
			}
		}

		if (unitvao.getFieldValue(InventoryField.UE_MNR_STATUS) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_MNR_STATUS), unitvao.getFieldValue(InventoryField.UE_MNR_STATUS),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR) != null) {
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR),inOverwrite);
		}
		if (unitvao.getFieldValue(ArgoRefField.EQTYP_ID) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), unitvao.getFieldValue(ArgoRefField.EQTYP_ID),inOverwrite);
		}
		if (unitvao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO), unitvao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO),inOverwrite);
		}
		if (unitvao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
			this.setBundleWidgetFromUnit(unitvao);
		}
		if (unitvao.getFieldValue(InventoryField.UE_CONDITION_I_D) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_CONDITION), unitvao.getFieldValue(InventoryField.UE_CONDITION_I_D),inOverwrite);
		}
		if (unitvao.getFieldValue(ArgoRefField.EQ_CSC_EXPIRATION) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CSC_DATE), unitvao.getFieldValue(ArgoRefField.EQ_CSC_EXPIRATION),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CONSIGNEE), unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER), unitvao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID2), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID3), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3),inOverwrite);
		}
		ValueObject oogvao = null;
		if (unitvao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM) != null
			|| unitvao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM) != null
			|| unitvao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM) != null
			|| unitvao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM) != null
			|| unitvao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM) != null) {
			// All five dimensions are copied once any one is present, so the missing ones go in as
			// null.
			oogvao = new ValueObject("TruckTransaction");
			
			oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, unitvao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM));
			oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, unitvao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM));
			oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, unitvao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM));
			oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, unitvao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM));
			oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, unitvao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM));
			this.setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_OOG), Boolean.TRUE, inOverwrite);
		}

		// This runs whether or not any OOG dimension exists, so the OOG widget gets null when the
		// unit has none. TRAN_IS_OOG is only ever set to true here, never back to false.
		this.setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO), oogvao,inOverwrite);

		if (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED) != null) {
			// Unlike OOG, the reefer widget is only written when some reefer value exists. A unit
			// with none leaves any earlier reefer data on the form.
			ValueObject reefervao = new ValueObject("TruckTransaction");
			reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
			reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED , unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
			reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
			reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
			reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
			if (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED) != null) {
				// The unit must hold this value as a Double, or the cast throws
				// ClassCastException. The transaction field takes its text form, so 12.5 becomes
				// "12.5".
				final Double vent = (Double) unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
				reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, vent.toString());
			}
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), reefervao,inOverwrite);
		}
		Object hazVao = unitvao.getFieldValue(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
		if (hazVao != null) {
			// The second argument is always true here, independent of inOverwrite.
			this.setHazardWidgetValue(hazVao, true);
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_HAZARD), true, inOverwrite);
		} else {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_HAZ_VAO), null, inOverwrite);
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_HAZ), null, inOverwrite);
		}

		// DE is tested before isDelivery, so DE takes the outbound visit even if isDelivery would
		// also accept it. Moving the DE test later would switch DE to the inbound visit.
		Serializable cvGkey;
		if (TranSubTypeEnum.DE.equals(inSubType)) {
			cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
		} else if (TransactionTypeUtil.isDelivery(inSubType) || TranSubTypeEnum.RI.equals(inSubType)) {
			cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_IB_CV);
		} else {
			cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
		}

		if (cvGkey != null) {
			String cvid = (String) FrameworkPresentationUtils.getEntityFieldValue("CarrierVisit", cvGkey, ArgoField.CV_ID);
			// A visit whose id is GEN_VESSEL is never put on the form. Any other id, including
			// null, is set.
			if (!"GEN_VESSEL".equals(cvid)) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT), cvGkey, inOverwrite);
			}
		}
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD1) != null) {
			// This runs only when the unit has a first POD, and before POD1 is set, so the POD
			// fields are prepared before they get values. POD2, POL and OPT1 do not trigger it.
			populateFieldsForPODs();
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), unitvao.getFieldValue(UnitField.UNIT_RTG_POD1),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD2) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), unitvao.getFieldValue(UnitField.UNIT_RTG_POD2),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_POL) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT), unitvao.getFieldValue(UnitField.UNIT_RTG_POL),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY) != null) {
			// Trucking company always passes false for overwrite, whatever inOverwrite is, so a
			// company already on the form is kept even on an overwriting pass.
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY), unitvao.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY),false);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_CMDY_ID) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_CODE), unitvao.getFieldValue(UnitField.UNIT_CMDY_ID),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.GDS_DESTINATION) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_DESTINATION), unitvao.getFieldValue(UnitField.GDS_DESTINATION),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.GDS_ORIGIN) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN), unitvao.getFieldValue(UnitField.GDS_ORIGIN),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_CATEGORY) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), unitvao.getFieldValue(UnitField.UNIT_CATEGORY),inOverwrite);
		}

		if (unitvao.getFieldValue(UnitField.UNIT_ACTIVE_UFV) != null) {
			// The active facility visit must come back as a Long for this cast.
			Long ufv = (Long) unitvao.getFieldValue(UnitField.UNIT_ACTIVE_UFV);
			populateBillOfLadingWidget(ufv);
		}

		if (unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR), unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR), inOverwrite);
		}

		if (unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE), unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE), inOverwrite);
		} else {
			// With no grade on the unit, this passes null with overwrite forced to true, so the
			// grade widget is set from the unit even when inOverwrite is false.
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE), unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE), true);
		}

		if (unitvao.getFieldValue(RoadField.TRAN_IDO_ID) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IDO_ID), unitvao.getFieldValue(RoadField.TRAN_IDO_ID), inOverwrite);
		}

		if(unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION) != null){
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION),inOverwrite);
		}

		// The widget test covers forms that lack this field. The unit value is passed even when
		// null, so it may clear the field, depending on inOverwrite.
		if(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR) != null){
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), unitvao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR),inOverwrite);
		}
		
		// If widget exists, copy the unit's value when the widget is unset
		if(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null){
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM), unitvao.getFieldValue(RoadField.TRAN_EQO_ITEM),inOverwrite);
		}
		// If Unit has remark, copy to transaction notes
		if (unitvao.getFieldValue(InventoryField.UNIT_REMARK) != null) {
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES), unitvao.getFieldValue(InventoryField.UNIT_REMARK), inOverwrite);
		}

		// Flex population runs last, so it sees, and can replace, every value set above.
		populateValuesForUnitWithFlex(unitvao, inOverwrite);

	}

}
