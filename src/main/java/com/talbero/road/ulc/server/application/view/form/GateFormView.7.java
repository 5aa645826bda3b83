package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.ulc.server.application.controller.form.GateFormUtil;

import java.io.Serializable;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class GateFormView extends AbstractLazyPanel {

    private IMetafieldFormView _truckPanel;
    private static final Logger LOGGER = Logger.getLogger(GateFormView.class.getName());

    /**
     * Copies appointment values into the transaction form's widgets, then fills the truck panel
     * from the same appointment. Without inOverride, only widgets that are null or FALSE are
     * written.
     */
    private void populatePanelFromAppointmentVao(IMetafieldFormView inFormView, ValueObject inApptVao, Long inTranGkey, Boolean inOverride) {

        // Each widget is matched by its metafield id. Transaction ids whose appointment field has
        // a different id are mapped one by one below.
        IFormWidget[] tranFormWidgets = inFormView.getForm().getFormWidgets();
        //populate the transaction panel from the appointment
        for (int i = 0; i < tranFormWidgets.length; i++) {
            // The try sits inside the loop, so one widget that fails a lookup or a cast is logged
            // and skipped while the rest are still filled.
            try {
                IFormWidget formWidget = tranFormWidgets[i];
                MetafieldId metafieldId = formWidget.getMetafieldId();
                getRequestContext().getUserContext();
                Object widgetValue;
                // The entered container number and the assigned one both take the appointment's
                // container id.
                if (RoadField.TRAN_CTR_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID);
                } else if (RoadField.TRAN_CTR_NBR_ASSIGNED.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID);
                } else if (RoadField.TRAN_CHS_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID);
                } else if (RoadField.TRAN_CHS_NBR_ASSIGNED.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID);
                } else if (RoadField.TRAN_CHS_IS_OWNERS.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHS_IS_OWNERS);
                } else if (RoadField.TRAN_CTR_FREIGHT_KIND.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_FREIGHT_KIND);
                } else if (RoadField.TRAN_EQO_NBR.equals(metafieldId)) {
                    //populate the order number as a string
                    Serializable eqoGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER);
                    if (eqoGkey != null) {
                        String eqoNbr = (String) ViewHelper.getEntityFieldValue("EqBaseOrder", eqoGkey, InventoryField.EQBO_NBR);
                        widgetValue = eqoNbr;
                    } else {
                        widgetValue = null;
                    }
                } else if (RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.equals(metafieldId)) {
                    // Unlike TRAN_EQO_NBR, this widget takes the raw order gkey without a lookup.
                    widgetValue = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER);

                } else if (RoadField.TRAN_EQO_ITEM.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER_ITEM);
                } else if (RoadField.TRAN_CARRIER_VISIT.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_VESSEL_VISIT);
                } else if (RoadField.TRAN_CTR_TYPE_ID.equals(metafieldId)) {
                    Serializable ctrEquipTypeGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE);
                    // The appointment holds the equipment type as a gkey, and the widget shows the
                    // EquipType id.
                    String tranCtrTypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", ctrEquipTypeGkey, ArgoRefField.EQTYP_ID);
                    widgetValue = tranCtrTypeId;
                } else if (RoadField.TRAN_CHS_TYPE_ID.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE);
                } else if (RoadField.TRAN_CTR_ACC_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ACCESSORY_ID);
                } else if (RoadField.TRAN_CHS_ACC_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID);
                } else if (RoadField.TRAN_LINE_ID.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR);
                } else if (RoadField.TRAN_LOAD_POINT.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_POL);
                } else if (RoadField.TRAN_DISCHARGE_POINT1.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1);
                } else if (RoadField.TRAN_DISCHARGE_POINT2.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_POD2);
                } else if (RoadField.TRAN_OPTIONAL_POD1.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1_OPTIONAL);
                } else if (RoadField.TRAN_ORIGIN.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_ORIGIN);
                } else if (RoadField.TRAN_DESTINATION.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_DESTINATION);
                } else if (RoadField.TRAN_SEAL_NBR1.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR1);
                } else if (RoadField.TRAN_SEAL_NBR2.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR2);
                } else if (RoadField.TRAN_SEAL_NBR3.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR3);
                } else if (RoadField.TRAN_SEAL_NBR4.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR4);
                } else if (RoadField.TRAN_CTR_TRUCK_POSITION.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_TRUCK_POSITION);
                } else if (RoadField.TRAN_CTR_DOOR_DIRECTION.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_DOOR_DIRECTION);
                } else if (RoadField.TRAN_IS_XRAY_REQUIRED.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_IS_XRAY_REQUIRED);
                } else if (RoadField.TRAN_SHIPPER.equals(metafieldId)) {
                    // Shipper and consignee are stored as gkeys and shown as the business unit id.
                    // A missing gkey clears the value rather than looking it up.
                    Serializable shipperGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_SHIPPER);
                    if (shipperGkey != null) {
                        String shipperId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", shipperGkey, ArgoRefField.BZU_ID);
                        widgetValue = shipperId;
                    } else {
                        widgetValue = null;
                    }
                } else if (RoadField.TRAN_CONSIGNEE.equals(metafieldId)) {
                    Serializable consigneeGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_CONSIGNEE);
                    if (consigneeGkey != null) {
                        String consigneeId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", consigneeGkey, ArgoRefField.BZU_ID);
                        widgetValue = consigneeId;
                    } else {
                        widgetValue = null;
                    }

                } else if (RoadField.TRAN_APPOINTMENT_NBR.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_NBR);
                } else if (RoadField.TRAN_CTR_GROSS_WEIGHT.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT);
                } else if (RoadField.TRAN_NOTES.equals(metafieldId)) {
                    widgetValue = inApptVao.getFieldValue(RoadApptsField.GAPPT_NOTES);
                } else {
                    // Any widget without an explicit mapping reads the appointment field with its
                    // own metafield id.
                    widgetValue = inApptVao.getFieldValue(metafieldId);
                }
                // A FALSE value counts as unset, so boolean widgets still receive the
                // appointment's value when override is off.
                if (inOverride || formWidget.getValue() == null || Boolean.FALSE.equals(formWidget.getValue())) {
                    formWidget.setValue(widgetValue, true);
                }
            } catch (Exception ex) {
                LOGGER.error(ExceptionUtils.getStackTrace(ex));
            }
        }
        //populate the truck panel from the appointment
        final IMetafieldForm truckForm = _truckPanel.getForm();
        final Serializable driverGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER);
        // The driver is looked up by gkey only when the appointment names one. Otherwise the card
        // id widget is left alone.
        if (driverGkey != null) {
            String driverCardId = (String) FrameworkPresentationUtils.getEntityFieldValue("TruckDriver", driverGkey, RoadField.DRIVER_CARD_ID);
            setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID), driverCardId);
        }
        setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR));
        // The trucking company is passed on as its gkey, not resolved to an id.
        final Long truckingCompany = (Long) inApptVao.getFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY);
        setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), truckingCompany);
        setWidgetValueIfUnset(truckForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID), inApptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_ID));
    }

    /**
     * Looks up an order by number and line operator through the rodAutoPopulate request. If one is
     * found, it loads the order item list of values on the current transaction panel.
     */
    private void setEqoiLovByBkgNbr(String inEqoNbr, String inBzuId) {
        UserContext userContext = getRequestContext().getUserContext();
        BizRequest req = new BizRequest(userContext);
        req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
        req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), inBzuId);
        req.setParameter("autoApiToCall", "findByBkgNbrAndLine");
        CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
        ValueObject vao = response.getValueObject("Booking");
        ValueObject edovao = response.getValueObject("EquipmentDeliveryOrder");
        ValueObject erovao = response.getValueObject("EquipmentReceiveOrder");
        ValueObject rovao = response.getValueObject("RailOrder");

        // When several order kinds come back, the first non-null one wins, in this order: booking,
        // delivery order, rail order, then receive order.
        Long eqoGkey = null;
        if (vao != null) {
            eqoGkey = (Long) vao.getFieldValue(InventoryField.EQBO_GKEY);
        } else if (edovao != null) {
            eqoGkey = (Long) edovao.getFieldValue(InventoryField.EQBO_GKEY);
        } else if (rovao != null) {
            eqoGkey = (Long) rovao.getFieldValue(InventoryField.EQBO_GKEY);
        } else if (erovao != null) {
            eqoGkey = (Long) erovao.getFieldValue(InventoryField.EQBO_GKEY);
        }
        // If no order is found, or no transaction panel is current, the item list is left
        // unchanged.
        if (eqoGkey != null) {
            IMetafieldFormView ttPanel = getCurrentTransactionPanel();
            if (ttPanel != null) {
                IMetafieldForm ttForm = ttPanel.getForm();
                GateFormUtil.setEqoiLov(userContext, ttForm, RoadField.TRAN_EQO_ITEM, eqoGkey);
            }
        }
    }

    /**
     * Returns the transaction's chassis number, or null when the chassis is the driver's own at
     * the out stage and POPULATE_OWN_CHASSIS_NBR_AT_OUTGATE is off.
     */
    @Nullable
    private Object getChassisNumber(ValueObject inTranVao) {

        //an own chassis number is left out at the out-gate unless configured otherwise
        Boolean chsIsOwn = false;
        Object widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CHS_NBR);
        // A missing owner flag stays false. This keeps the unboxing in the condition below from
        // failing on null.
        if ((inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS) != null ? true : false)) {
            chsIsOwn = (Boolean) inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS);
        }
        if (isOutStage() && chsIsOwn && !RoadConfig.POPULATE_OWN_CHASSIS_NBR_AT_OUTGATE.isOn(getRequestContext().getUserContext())) {
            widgetValue = null;
        }
        return widgetValue;
    }

}
