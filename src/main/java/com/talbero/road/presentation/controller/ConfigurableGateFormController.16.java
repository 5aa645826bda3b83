package com.talbero.road.presentation.controller;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.presentation.IConfigurableGateBundleFormController;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts,
        IConfigurableGateFormController {

    //this holds the bundle number and tran bundle damage vao
    protected Map<String, ValueHolder[]> _bundleDamagesValueHolder = null;

    /**
     * Fills only widgets that are still empty, so values already on the form are never
     * overwritten. Widgets whose field is not listed below are left alone, and nothing happens
     * when the unit value object is null. The unit value object is read with both RoadField and
     * UnitField ids, so it must carry both kinds of keys.
     */
    private void prepopulatePreAdvisedUnitInfo(ICarinaWidget[] inTranFormWidgets, ValueObject inUnitVao) {
        //Fill in empty widgets with values from the unit advise
        if (inUnitVao != null) {
            for (int i = 0; i < inTranFormWidgets.length; i++) {
                ICarinaWidget formWidget = inTranFormWidgets[i];
                MetafieldId metafieldId = formWidget.getMetafieldId();

                if (formWidget.getValue() == null) {
                    Object preAdvisedUnitValue;
                    if (RoadField.TRAN_SEAL_NBR1.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR1);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SEAL_NBR2.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR2);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SEAL_NBR3.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR3);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SEAL_NBR4.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_SEAL_NBR4);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_EQO_NBR.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_EQO_NBR);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_EQO_ITEM.equals(metafieldId)) {
                        // The order gkey is passed to setEqoiLov before the item value is set, so
                        // the item is placed after the order-based setup has run.
                        final Serializable eqoGkey = (Serializable) inUnitVao.getFieldValue(RoadField.TRAN_EQO);
                        setEqoiLov(eqoGkey);
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_EQO_ITEM);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CONSIGNEE.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SHIPPER.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_LINE_ID.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_LINE_OPERATOR);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CTR_GROSS_WEIGHT.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CTR_V_G_M_WEIGHT.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CTR_V_G_M_ENTITY.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_VGM_ENTITY);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_COMMODITY_CODE.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_CMDY_ID);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_CTR_TYPE_ID.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
                        preAdvisedUnitValue = getUnitOogVao(inUnitVao);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_EQ_GRADE.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(RoadField.TRAN_EQ_GRADE);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SHAND_ID.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_SPECIAL_STOW);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SHAND_ID2.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadField.TRAN_SHAND_ID3.equals(metafieldId)) {
                        preAdvisedUnitValue = inUnitVao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3);
                        formWidget.setValue(preAdvisedUnitValue, true);
                    } else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
                        // The unit's reefer requirements are copied into a new transaction reefer
                        // value object under the transaction field ids. The object is set even
                        // when every copied value is null.
                        ValueObject reefervao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
                        reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
                        reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED));
                        reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
                        reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
                        reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
                        reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inUnitVao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
                        formWidget.setValue(reefervao, true);
                    }
                }
            }
        }
    }

    /**
     * TranSubTypeFormController is the form controller used for a Transaction SubType.
     * It hides hidden fields, leaves out cargo lot fields and collects the bundle damages.
     */
    private class TranSubTypeFormController extends FormController implements IConfigurableGateFormController, IConfigurableGateBundleFormController {
        /**
         * Sets the bundle damages, keyed by bundle number.
         *
         * @param inBundleDamagesVh the value holder for bundle damages
         */
        public void setBundleDamagesValueHolder(Map<String, ValueHolder[]> inBundleDamagesVh) {
            // This writes the outer controller's field, so the outer controller and this sub-form
            // share one map.
            _bundleDamagesValueHolder = inBundleDamagesVh;
        }

        protected void configure() {
            super.configure();
            // Runs after super.configure() so the lot fields are added on top of the base setup.
            setFieldsToIgnore(RoadCompoundField.getLotFields());

        }

        protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
            ICarinaWidget carinaWidget = super.createFormWidget(inFieldUsage);
            if (carinaWidget != null) {
                DisplayMode displayMode = inFieldUsage.getDisplayMode();
                // HIDDEN fields still get a widget, only an invisible one. Because
                // includeNonVisibleWidgetsInFieldChanges returns true, their values still appear
                // in the field changes.
                if (DisplayMode.HIDDEN.equals(displayMode)) {
                    carinaWidget.setVisible(false);
                }

            }
            return carinaWidget;
        }

        public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
            FieldChanges fcs = super.getFieldChanges(inValidate);
            if (fcs.hasFieldChange(RoadGuiMetafield.T_TRAN_BNDLE_VAO)) {
                FieldChange change = fcs.getFieldChange(RoadGuiMetafield.T_TRAN_BNDLE_VAO);
                Object newValue = change.getNewValue();
                if (newValue instanceof ValueHolder[]) {
                    ValueHolder[] bndlVh = (ValueHolder[]) newValue;
                    // The map is created only when at least one bundle has damages. If none do,
                    // the outer field keeps whatever map it held before.
                    Map<String, ValueHolder[]> bundleDamages = null;
                    for (ValueHolder vh : bndlVh) {
                        String tranbundleNbr = (String) vh.getFieldValue(RoadGuiMetafield.TRANBUNDLE_NBR);
                        ValueHolder[] tranBundleDamageVao = (ValueHolder[]) vh.getFieldValue(RoadGuiMetafield.TRAN_BUNDLE_DAMAGE_VAO);
                        if (tranBundleDamageVao != null) {
                            if (bundleDamages == null) {
                                bundleDamages = new HashMap<String, ValueHolder[]>();
                                // The new map is published to the outer field before it is filled.
                                // Entries added below become visible through that field as they
                                // are put.
                                _bundleDamagesValueHolder = bundleDamages;
                            }
                            // A repeated bundle number overwrites the earlier entry, so the last
                            // bundle with that number wins. A null bundle number is accepted as a
                            // HashMap key.
                            bundleDamages.put(tranbundleNbr, tranBundleDamageVao);
                        }
                    }
                }
            }
            return fcs;
        }

        protected boolean includeField(FieldUsage inFieldUsage) {
            MetafieldId metafieldId = inFieldUsage.getMetafieldId();
            DisplayMode displayMode = inFieldUsage.getDisplayMode();
            // Cargo lot and cargo damage fields are always left off this form. Fields with
            // DisplayMode.NONE get no widget at all, unlike HIDDEN fields, which get an invisible
            // one.
            return !(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO.equals(metafieldId) || RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) && displayMode != DisplayMode.NONE;
        }

        protected boolean includeNonVisibleWidgetsInFieldChanges() {
            // Keeps the hidden widgets created in createFormWidget in the field changes returned
            // by getFieldChanges.
            return true;
        }
    }


}
