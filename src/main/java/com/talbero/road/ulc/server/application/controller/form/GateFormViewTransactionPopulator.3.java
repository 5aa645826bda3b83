package com.talbero.road.ulc.server.application.controller.form;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.ReleaseDocumentTypeEnum;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;

/**
 * This fills the gate transaction form from an appointment, a release document or a truck. Values
 * come from value objects and server lookups, and a field is touched only when the form has a
 * widget for it.
 */
public class GateFormViewTransactionPopulator {
    private IMetafieldForm _ttForm;

    private GateFormViewController _gateFormViewController;

	/**
	 * This parameter name carries one of the two finder names below and selects which lookup the
	 * auto-populate request runs.
	 */
	private static final String AUTO_API_TO_CALL = "autoApiToCall";
	private static final String FIND_BY_BKG_NBR = "findByBkgNbr";
	private static final String FIND_BY_BKG_NBR_AND_LINE = "findByBkgNbrAndLine";

	/**
	 * This entity name is used to resolve line, shipper and consignee gkeys to their business unit
	 * id.
	 */
	private static final String SCOPED_BIZ_UNIT = "ScopedBizUnit";

	/*
	* - Form widgets that are still unset are filled from the matching appointment fields
	* - Unit, inspection and order values are then populated for the appointment's transaction type
	* */
    public void populateFieldsFromApptResponse(ValueObject inApptVao) {
        // A null appointment leaves the whole form untouched, so no unit, inspection or order
        // population happens either.
        if (inApptVao == null)
            return;

        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), inApptVao.getFieldValue(RoadApptsField.GAPPT_FREIGHT_KIND));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID));
        // The same container id fills both the entered and the assigned container number.
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ACCESSORY_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR1), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR1));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR2), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR2));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR3), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR3));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR4), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR4));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE));

        // The appointment has a single line operator, which feeds both the container and the
        // chassis operator.
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_OPERATOR), inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_NBR_ASSIGNED), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID));
        // This uses setValueForWidget rather than setWidgetValueIfUnset, unlike the fields around
        // it.
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHS_IS_OWNERS));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_TYPE_ID), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE));


        // The raw line operator value goes to the operator widgets, but the line id widget needs
        // the business unit id. The gkey is therefore resolved through ScopedBizUnit, and the
        // lookup is skipped when the appointment has no line.
        Serializable lineGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR);
        if (lineGkey != null) {
            String lineId = (String) ViewHelper.getEntityFieldValue(SCOPED_BIZ_UNIT, lineGkey, ArgoRefField.BZU_ID);
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), lineId);
        }

        setEqoWidgetIfUnset((Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER), false);
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM), inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER_ITEM));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_APPOINTMENT_NBR), String.valueOf(inApptVao.getFieldValue(RoadApptsField.GAPPT_NBR)));

        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_IMPORT_RELEASE_NBR));
        // This also goes through setValueForWidget rather than the if-unset variant.
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IS_XRAY_REQUIRED), inApptVao.getFieldValue(RoadApptsField.GAPPT_IS_XRAY_REQUIRED));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_TRUCK_POSITION), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_TRUCK_POSITION));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_DOOR_DIRECTION), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_DOOR_DIRECTION));

        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT), inApptVao.getFieldValue(RoadApptsField.GAPPT_VESSEL_VISIT));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), inApptVao.getFieldValue(RoadApptsField.GAPPT_POL));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), inApptVao.getFieldValue(RoadApptsField.GAPPT_POD2));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1_OPTIONAL));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), inApptVao.getFieldValue(RoadApptsField.GAPPT_ORIGIN));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_DESTINATION), inApptVao.getFieldValue(RoadApptsField.GAPPT_DESTINATION));
        // Shipper and consignee are resolved from gkey to business unit id in the same way as the
        // line. Each is skipped when absent.
        Serializable shipperGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_SHIPPER);
        if (shipperGkey != null) {
            String shipperId = (String) ViewHelper.getEntityFieldValue(SCOPED_BIZ_UNIT, shipperGkey, ArgoRefField.BZU_ID);
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER), shipperId);
        }

        Serializable consigneeGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_CONSIGNEE);
        if (consigneeGkey != null) {
            String consigneeId = (String) ViewHelper.getEntityFieldValue(SCOPED_BIZ_UNIT, consigneeGkey, ArgoRefField.BZU_ID);
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CONSIGNEE), consigneeId);
        }
        // The overwrite flag is off for every flex field copied from the appointment.
        populateApptFlexFields(inApptVao, Boolean.FALSE);
        // The appointment must carry a trucker-friendly tran type. It is mapped to the internal
        // subtype that the unit, inspection and order steps below all key on.
        TruckerFriendlyTranSubTypeEnum trkTranType = (TruckerFriendlyTranSubTypeEnum) inApptVao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
        TranSubTypeEnum tranType = trkTranType.getInternalTranSubTypeEnum();
        // This runs only after the container widgets are filled above, because the container
        // number is read back from the form rather than from the appointment. A number already
        // typed by the user is kept and wins over the appointment's.
        populateValuesForUnit(getCtrNbrFromWidget(), tranType, true);
        // Inspection values are prefilled only when the gate view allows it. Unit and order
        // population run either way.
        if (_gateFormViewController.getGateFormView().isPrepopulateInspectionAllowed()) {
            populateFieldsFromCtrInspection(tranType);
            populateFieldsFromChsInspection(tranType);
        }
        populateOrderForCtrNbr(getCtrNbrFromWidget(), tranType);
    }

	/**
	 * This copies 15 unit flex strings, 10 visit flex strings and 2 visit flex dates into their
	 * form widgets. A null appointment leaves them untouched.
	 */
	private void populateApptFlexFields(ValueObject inApptVao, boolean inOverwrite) {
		if (inApptVao == null) {
			return;
		}
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING01), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING02), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING03), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING04), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING05), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING06), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING07), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING08), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING09), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING10), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING11), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING11), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING12), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING12), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING13), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING13), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING14), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING14), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING15), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING15), inOverwrite);

		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING01), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING02), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING03), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING04), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING05), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING06), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING07), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING08), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING09), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING10), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE01), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_DATE01), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE02), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_DATE02), inOverwrite);

	}

    /**
     * BL and GROUP documents fill only the import release number, and BOOK fills the export
     * release number and then looks up the order. Any other type, or null, changes nothing.
     */
    public void populateReleaseDocumentFields(ReleaseDocumentTypeEnum inReleaseDocumentType, String inReleaseNbr, TranSubTypeEnum inTranSubType) {
        if (ReleaseDocumentTypeEnum.BL.equals(inReleaseDocumentType) || ReleaseDocumentTypeEnum.GROUP.equals(inReleaseDocumentType)) {
            populateFieldIfPresent(RoadField.TRAN_IMPORT_RELEASE_NBR, inReleaseNbr);
        }
        else if (ReleaseDocumentTypeEnum.BOOK.equals(inReleaseDocumentType)) {
            populateFieldIfPresent(RoadField.TRAN_EXPORT_RELEASE_NBR, inReleaseNbr);
            Serializable lineGkey = null;
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TRAN_EQO.getFieldId(), inReleaseNbr);

            IFormWidget lineWidget = _ttForm.getFormWidget(RoadField.TRAN_LINE);
            if (lineWidget != null) {
                lineGkey = (Serializable) lineWidget.getValue();
            }
            // With no line on the form, the lookup uses the booking number alone. Otherwise the
            // line-qualified finder is requested.
            if (lineGkey == null) {
                req.setParameter(RoadField.TRAN_LINE.getFieldId(), lineGkey);
                req.setParameter(AUTO_API_TO_CALL, FIND_BY_BKG_NBR);
            } else {
                req.setParameter(AUTO_API_TO_CALL, FIND_BY_BKG_NBR_AND_LINE);
            }
            CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
            req.addCrudOperation(crud);
            // The response may hold a Booking, an EquipmentDeliveryOrder, both or neither. A
            // booking takes precedence, and when neither comes back the order widgets are left as
            // they were.
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
            ValueObject bkgVao = response.getValueObject("Booking");
            ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");

            if (bkgVao != null) {
                Serializable eqoGkey = (Serializable) bkgVao.getFieldValue(InventoryField.EQBO_GKEY);
                String eqoNbr = (String) bkgVao.getFieldValue(InventoryField.EQBO_NBR);
                setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);
                populateValuesFromBkgVao(bkgVao, false);
                // The order gkey is cast to Long here while read as Serializable above, so it must
                // be a Long for the item list to load.
                setEqoiLov((Long) bkgVao.getFieldValue(InventoryField.EQBO_GKEY));
            }
            else if (edoVao != null) {
                Serializable eqoGkey = (Serializable) edoVao.getFieldValue(InventoryField.EQBO_GKEY);
                String eqoNbr = (String) edoVao.getFieldValue(InventoryField.EQBO_NBR);
                setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);
                populateValuesFromEdoVao(edoVao, false);
                setEqoiLov((Long) edoVao.getFieldValue(InventoryField.EQBO_GKEY));
            }
        }
    }


    /**
     * A missing widget is ignored. Otherwise the value is set unconditionally, replacing whatever
     * the user entered.
     */
    public void populateFieldIfPresent(MetafieldId inFieldId, String inValue) {
        IFormWidget widget = _ttForm.getFormWidget(inFieldId);
        if (widget != null) {
            widget.setValue(inValue);
        }
    }

    /**
     * A form without a bill of lading widget is left unchanged. Otherwise the value replaces the
     * current one.
     */
    public void populateBillOfLadingWidget(Serializable inValue){
        IFormWidget widget = _ttForm.getFormWidget(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);
        if (widget == null) {
            return;
        }
       widget.setValue(inValue);
    }

    /**
     * This is the same as the String overload, but it passes a whole value object to the widget.
     */
    public void populateFieldIfPresent(MetafieldId inFieldId, ValueObject inValue) {
        IFormWidget widget = _ttForm.getFormWidget(inFieldId);
        if (widget != null) {
            widget.setValue(inValue);
        }
    }

	/**
	 * The truck must not be null. Only the tare and safe weights are copied.
	 */
	void populateValuesFromTruck(ValueObject inTruck) {
		setValueForWidget(_ttForm.getFormWidget(RoadGuiMetafield.TRAN_TRUCK_TARE_WEIGHT), inTruck.getFieldValue(RoadField.TRUCK_TARE_WEIGHT));
		setValueForWidget(_ttForm.getFormWidget(RoadGuiMetafield.TRAN_TRUCK_SAFE_WEIGHT), inTruck.getFieldValue(RoadField.TRUCK_SAFE_WEIGHT));
	}

	/**
	 * Order fields are filled only for DM transactions, and only when the form shows the combined
	 * order number and gkey widget. Existing values are not overwritten.
	 */
	private void populateFieldsForDM(TranSubTypeEnum inSubTypeEnum) {
        if (inSubTypeEnum.equals(TranSubTypeEnum.DM) && _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null) {
            populateFieldsForOrder(inSubTypeEnum, false);
        }
    }
}
