package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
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
 * Copies data held on a unit into the fields of the gate transaction form held in _ttForm.
 */
public class GateFormViewTransactionPopulator {
    private IMetafieldForm _ttForm;

    /**
     * Fills the transaction form from the unit found by container number. A null id, or an id that
     * matches no unit, returns before anything on the form is cleared or set. Most fields follow
     * inOverwrite, but some always overwrite and some never do, as noted below.
     */
    private void populateValuesForUnit(String inCtrId, TranSubTypeEnum inSubType, boolean inOverwrite) {
        if (inCtrId == null) {
            return;
        }
        // The id is trimmed before the lookup, so surrounding spaces typed at the gate do not stop
        // the unit from being found.
        final ValueObject unitvao = RoadDelegate.populateUnitByCtrNbr(getUserContext(), inCtrId.trim(), inSubType);
        if (unitvao == null) {
            return;
        }
        // Clearing runs only after a unit has been found, so a failed lookup leaves the form
        // exactly as it was.
        clearNecessaryFieldsForTransaction(inOverwrite);
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR1), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR2), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR3), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR4), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadField.TRAN_TANK_RAILS) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_TANK_RAILS), unitvao.getFieldValue(RoadField.TRAN_TANK_RAILS), inOverwrite);
        }

        // Weights and the VGM entity are filled only while the form widget is still empty. A
        // weight already entered is kept even when inOverwrite is true.
        if (unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG) != null) {
            if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT)) == null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG), inOverwrite);
            }
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS) != null) {
            if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT)) == null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS), inOverwrite);
            }
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_VGM_ENTITY) != null) {
            if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY)) == null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY), unitvao.getFieldValue(UnitField.UNIT_VGM_ENTITY), inOverwrite);
            }
        }
        if (unitvao.getFieldValue(InventoryField.UE_MNR_STATUS) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_MNR_STATUS), unitvao.getFieldValue(InventoryField.UE_MNR_STATUS), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR) != null) {
            // inSubType must not be null once the unit has a line operator, because equals is
            // called on it here.
            if (inSubType.equals(TranSubTypeEnum.DE) || inSubType.equals(TranSubTypeEnum.DI) || inSubType.equals(TranSubTypeEnum.RI) || inSubType.equals(TranSubTypeEnum.DB)) {
                // For these sub-types the transaction line is set to the unit's line
                setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR), inOverwrite);
            } else {
                // For all other sub-types an operator already chosen on the form is kept.
                setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR));
            }
        }
        if (unitvao.getFieldValue(ArgoRefField.EQTYP_ID) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), unitvao.getFieldValue(ArgoRefField.EQTYP_ID), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO), unitvao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
            // Bundle data always overwrites, whatever inOverwrite says.
            setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), unitvao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO), true);
        }
        if (unitvao.getFieldValue(InventoryField.UE_CONDITION_I_D) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_CONDITION), unitvao.getFieldValue(InventoryField.UE_CONDITION_I_D), inOverwrite);
        }
        if (unitvao.getFieldValue(ArgoRefField.EQ_CSC_EXPIRATION) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CSC_DATE), unitvao.getFieldValue(ArgoRefField.EQ_CSC_EXPIRATION), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CONSIGNEE), unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER), unitvao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID2), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID3), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3), inOverwrite);
        }

        // oogvao stays null when the unit has none of the five OOG dimensions. That null is still
        // passed to the OOG widget below, so the widget is set even for a unit that is not OOG.
        ValueObject oogvao = null;
        if ((unitvao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM) != null) || (unitvao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM) != null) || (unitvao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM) != null) || (unitvao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM) != null) || (unitvao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM) != null)) {
            oogvao = new ValueObject("TruckTransaction");
            oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, unitvao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM));
            oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, unitvao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM));
            oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, unitvao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM));
            oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, unitvao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM));
            oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, unitvao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM));
            // The OOG flag is only ever set to true here and is never reset to false.
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IS_OOG), Boolean.TRUE, inOverwrite);
        }
        setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO), oogvao, inOverwrite);


        // Unlike OOG, the reefer widget is left untouched when the unit has no reefer requirement
        // at all.
        if ((unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED) != null)) {
            final ValueObject reefervao = new ValueObject("TruckTransaction");
            reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
            reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
            reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
            reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
            reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
            if (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED) != null) {
                // The vent value must be a Double, or the cast throws. It is stored as text, so
                // 25.0 becomes "25.0".
                final Double vent = (Double) unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
                reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, vent.toString());
            }
            setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), reefervao, inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO) != null) {
            // Hazard items always overwrite, whatever inOverwrite says.
            setHazardWidgetValue(unitvao.getFieldValue(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO), true);
        }
        final Serializable cvGkey;
        // DE is tested before isDelivery, so DE always takes the outbound visit even if isDelivery
        // counts it as a delivery. Other deliveries take the inbound visit, and every remaining
        // sub-type takes the outbound visit.
        if (TranSubTypeEnum.DE.equals(inSubType)) {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
        } else if (TransactionTypeUtil.isDelivery(inSubType)) {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_IB_CV);
        } else {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
        }
        if (cvGkey != null) {
            final String cvid = (String) ViewHelper.getEntityFieldValue("CarrierVisit", cvGkey, ArgoField.CV_ID);
            // The generic vessel visit is not copied to the transaction
            if (!"GEN_VESSEL".equals(cvid)) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT), cvGkey, inOverwrite);
            }
        }

        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD1) != null) {
            // POD fields are prepared only when the unit has a first POD, and this runs before
            // that POD is written.
            populateFieldsForPODs();
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), unitvao.getFieldValue(UnitField.UNIT_RTG_POD1), inOverwrite);
        }
        // The second POD, POL and optional POD are written even when the first POD is absent,
        // without the preparation step above.
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD2) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), unitvao.getFieldValue(UnitField.UNIT_RTG_POD2), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POL) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), unitvao.getFieldValue(UnitField.UNIT_RTG_POL), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY) != null) {
            // Passing false means the trucking company never overwrites a value already on the
            // form.
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY), unitvao.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY), false);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_CMDY_ID) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_COMMODITY_CODE), unitvao.getFieldValue(UnitField.UNIT_CMDY_ID), inOverwrite);
        }

        if (unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND), inOverwrite);
        }

        if (unitvao.getFieldValue(UnitField.GDS_DESTINATION) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_DESTINATION), unitvao.getFieldValue(UnitField.GDS_DESTINATION), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.GDS_ORIGIN) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), unitvao.getFieldValue(UnitField.GDS_ORIGIN), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_CATEGORY) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), unitvao.getFieldValue(UnitField.UNIT_CATEGORY), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_ACTIVE_UFV) != null) {
            // The active UFV key must be a Long, or the cast throws.
            final Long ufv = (Long) unitvao.getFieldValue(UnitField.UNIT_ACTIVE_UFV);
            populateBillOfLadingWidget(ufv);
        }
        if (unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR), unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR), inOverwrite);
        }
        // Both branches pass the same value and differ only in the overwrite flag. When the unit
        // has no grade, null is written with overwrite true.
        if (unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE), unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE), inOverwrite);
        } else {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE), unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE), true);
        }
        if (unitvao.getFieldValue(RoadField.TRAN_IDO_ID) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IDO_ID), unitvao.getFieldValue(RoadField.TRAN_IDO_ID), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), inOverwrite);
        }
        // This runs only when the form has this widget. The unit's value is passed even if it is
        // null.
        if(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), unitvao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR), inOverwrite);
        }
        // Flex fields are populated last, after every standard field has been set.
        populateValuesForUnitWithFlex(unitvao, inOverwrite);
    }

}
