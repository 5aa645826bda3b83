package com.talbero.road.ulc.server.application.controller.form;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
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
import java.util.Iterator;

/**
 * Fills gate transaction form widgets from an order or unit looked up on the server. Every
 * populate step reads widgets through _ttForm, so each public path has to make sure it is set
 * first.
 */
public class GateFormViewTransactionPopulator {

    private IMetafieldForm _ttForm;
    private FieldChanges _fieldValues;
    private void populateFieldsForOrder(TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {

        // Only the subtypes RE, RI, DM, DC, TC and RM load an order. Any other subtype leaves the
        // form as it is.
        if (!inSubTypeEnum.equals(TranSubTypeEnum.RE) && !inSubTypeEnum.equals(TranSubTypeEnum.RI) &&
                !inSubTypeEnum.equals(TranSubTypeEnum.DM) && !inSubTypeEnum.equals(TranSubTypeEnum.DC) &&
                !inSubTypeEnum.equals(TranSubTypeEnum.TC) && !inSubTypeEnum.equals(TranSubTypeEnum.RM)) {
            return;
        }

        if (null == _ttForm) {
            return;
        }

        Serializable eqoGkey = getEqoWidgetEqoGkey();
        if (eqoGkey == null) {
            return;
        }

        // This runs before the lookup, so the reefer widget is cleared even when the server finds
        // no order.
        clearBkgRelatedFieldsinReeferWidget();

        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_EQO.getFieldId(), eqoGkey);
        req.setParameter("autoApiToCall", "findByBkgGkey");

        IFormWidget ctrWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR);

        if (ctrWidget != null) {
            // The container number is sent only if the form has that widget. The value sent may
            // still be null.
            req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), (Serializable) ctrWidget.getValue());
        }

        // Built the same way as in populateFieldsForOrderByGkey, so both paths send an identical
        // request.
        CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);

        req.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");

        // The response is checked in a fixed order: Booking, then EquipmentDeliveryOrder,
        // RailOrder and EquipmentReceiveOrder. Only the first one present is applied. If none is
        // present, nothing more changes.
        ValueObject bkgVao = response.getValueObject("Booking");
        ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");
        ValueObject roVao = response.getValueObject("RailOrder");
        ValueObject eroVao = response.getValueObject("EquipmentReceiveOrder");
        if (bkgVao != null) {
            populateValuesFromBkgVao(bkgVao, inSuppressNotification);
            // EQBO_GKEY is cast to Long. Any other type in the response throws ClassCastException.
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
     * Unlike populateFieldsForOrder, this has no subtype filter and no null check on the gkey. The
     * caller supplies the gkey instead of it being read from the order widget.
     */
    private void populateFieldsForOrderByGkey(Serializable inEqoGkey, boolean inSuppressNotification) {
        if (null == _ttForm) {
            return;
        }

        clearBkgRelatedFieldsinReeferWidget();

        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_EQO.getFieldId(), inEqoGkey);
        req.setParameter("autoApiToCall", "findByBkgGkey");

        IFormWidget ctrWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR);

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
            // Records the gkey from the returned order, not inEqoGkey, as the TRAN_EQO change.
            // _fieldValues must be non-null whenever an order comes back.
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

    /**
     * Copies booking values into the widgets. The notes, unit category, operator and reefer
     * widgets each have their own rule.
     */
    private void populateValuesFromBkgVao(ValueObject inBkgVao, boolean inSuppressNotification) {

        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), inBkgVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_EQO), inBkgVao.getFieldValue(InventoryField.EQBO_GKEY), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), inBkgVao.getFieldValue(OrdersField.EQO_POL), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CONSIGNEE), inBkgVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER), inBkgVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
        // Notes already in the form are kept. The booking's notes fill the widget only when it is
        // empty.
        if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_NOTES)) == null) {
            setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_NOTES), inBkgVao.getFieldValue(OrdersField.EQO_NOTES), inSuppressNotification);
        }
        // The hazard flag is only ever set to true here. A booking without hazards leaves the
        // current flag as it is.
        if (inBkgVao.getFieldValue(OrdersField.EQO_HAZARDS) != null) {
            setHazardWidgetValue(inBkgVao.getFieldValue(OrdersField.EQO_HAZARDS), inSuppressNotification);
            setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_IS_HAZARD), true, inSuppressNotification);
        }
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT), inBkgVao.getFieldValue(OrdersField.EQO_VESSEL_VISIT), inSuppressNotification);
        populateFieldsForPODs();
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), inBkgVao.getFieldValue(OrdersField.EQO_POD1), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), inBkgVao.getFieldValue(OrdersField.EQO_POD2), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), inBkgVao.getFieldValue(OrdersField.EQO_POD_OPTIONAL), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), inBkgVao.getFieldValue(OrdersField.EQO_ORIGIN), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DESTINATION), inBkgVao.getFieldValue(OrdersField.EQO_DESTINATION), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID2), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW2), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID3), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW3), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), inBkgVao.getFieldValue(OrdersField.EQO_EQ_STATUS), inSuppressNotification);
        // When the booking has no category, the category falls back to EXPORT. Neither branch runs
        // if the form has no category widget.
        if (_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY) != null) {
            if (inBkgVao.getFieldValue(OrdersField.EQO_CATEGORY) != null) {
                setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), inBkgVao.getFieldValue(OrdersField.EQO_CATEGORY), inSuppressNotification);
            } else {
                setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), UnitCategoryEnum.EXPORT, inSuppressNotification);
            }
        }
        if (inBkgVao.getFieldValue(OrdersField.EQO_LINE) != null) {
            Serializable linegkey = (Long) inBkgVao.getFieldValue(OrdersField.EQO_LINE);
            // Sets the operator only when the widget has no value, so an operator already chosen
            // wins over the booking line.
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);
        }

        // This runs after the EQO_HAZARDS step above. When both hazard values are present, the
        // items value is written last.
        populateHazardsForBkg(inBkgVao);

        ValueObject rfrVao = (ValueObject) inBkgVao.getFieldValue(RoadBizMetafield.T_TRAN_REEFER_VAO);
        if (rfrVao != null) {
            // A reefer value object whose fields are all null is skipped, so it cannot trigger a
            // reefer merge.
            if (!isAllNull(rfrVao)) {
                populateFieldsForReefer(rfrVao);
            }
        }
        // Order items are filled last, after all booking-level fields are in place.
        populateValuesForEqoi(getEqoiVaoForEqo(inBkgVao));


    }

    /**
     * Copies 15 unit flex strings, 10 unit-facility-visit flex strings and 4 unit-facility-visit
     * flex dates. The facility-visit values are read through UNIT_ACTIVE_UFV, so only the active
     * visit's values are used. inOverwrite is passed unchanged to every widget.
     */
    private void populateValuesForUnitWithFlex(ValueObject inUnitvao, boolean inOverwrite) {
        if (null == inUnitvao) {
            return;
        }
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING01),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING01), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING02),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING02), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING03),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING03), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING04),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING04), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING05),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING05), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING06),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING06), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING07),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING07), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING08),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING08), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING09),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING09), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING10),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING10), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING11),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING11), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING12),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING12), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING13),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING13), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING14),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING14), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING15),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING15), inOverwrite);

        // A compound id pairs UNIT_ACTIVE_UFV with each flex field to reach the active visit's
        // value inside the unit value object.
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING01), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING01)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING02), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING02)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING03), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING03)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING04), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING04)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING05), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING05)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING06), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING06)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING07), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING07)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING08), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING08)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING09), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING09)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING10), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING10)), inOverwrite);

        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE01), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE01)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE02), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE02)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE03), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE03)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE04), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE04)), inOverwrite);

    }

    /**
     * The parameter is a booking value object despite its name. Hazard items are applied with
     * notification always suppressed, whatever the caller passed.
     */
    private void populateHazardsForBkg(ValueObject inUnitVao) {
        if (null != inUnitVao) {
            if (null != inUnitVao.getFieldValue(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO)) {
                setHazardWidgetValue(inUnitVao.getFieldValue(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO), true);
            }
        }
    }

    /**
     * Merges into the reefer value object already held by the dialog widget and does not replace
     * it. A cast fails if the widget under T_TRAN_REEFER_VAO is not an OpenInDialogFormWidget
     * wrapping a TranFormWidget.
     */
    private void populateFieldsForReefer(ValueObject inRfrVao) {

        if (inRfrVao != null) {

            OpenInDialogFormWidget dialogFormWidget = (OpenInDialogFormWidget) _ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
            if (dialogFormWidget != null) {
                TranFormWidget rfrWidget = (TranFormWidget) dialogFormWidget.getWrappedWidget();
                if (rfrWidget != null) {
                    ValueObject existingRfrVao = (ValueObject) rfrWidget.getValue();

                    // Only the fields the existing object already has are visited. A field that
                    // exists only in inRfrVao is never copied.
                    Iterator itr = existingRfrVao.getFields().iterator();

                    // only fill the reefer fields that are still empty
                    while (itr.hasNext()) {
                        MetafieldId rfrField = (MetafieldId) itr.next();

                        if (existingRfrVao.getFieldValue(rfrField) == null) {
                            // A null from inRfrVao leaves that field null. A non-null existing
                            // value is never overwritten.
                            existingRfrVao.setFieldValue(rfrField, inRfrVao.getFieldValue(rfrField));
                        }
                    }

                    // The merged object is set back on the widget so the form picks up the changes
                    // made to it in place.
                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
                }
            }
        }
    }
}
