package com.talbero.road.ulc.server.application.controller.form;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.IRoadBizFacade;

import java.io.Serializable;

/**
 * Fills transaction form widgets from server-side data for the gate form. _ttForm is the form
 * written to, and _gateFormViewController gives access to the view and to bundle damage handling.
 */
public class GateFormViewTransactionPopulator {
    private IMetafieldForm _ttForm;
    private GateFormViewController _gateFormViewController;

    /**
     * Copies data from the most recent inspection of the entered container into the transaction form widgets.
     */
    private void populateFieldsFromCtrInspection(TranSubTypeEnum inSubTypeEnum) {
        // Becomes true only for delivery subtypes and only when the view permits prepopulation.
        boolean isAllowPopulateInspection = false;
        if (_gateFormViewController.getGateFormView().isPrepopulateInspectionAllowed()) {
            if (TransactionTypeUtil.isDelivery(inSubTypeEnum)) {
                isAllowPopulateInspection = true;
            }
        }
        // RE, RI and RM always take inspection data. Delivery types take it only when the gate
        // form view allows prepopulating the inspection. Any other subtype leaves the form
        // untouched.
        if (TranSubTypeEnum.RE.equals(inSubTypeEnum) || TranSubTypeEnum.RI.equals(inSubTypeEnum) || TranSubTypeEnum.RM.equals(inSubTypeEnum) ||
                isAllowPopulateInspection) {
            // A missing container number widget, or one with no value, ends the method without
            // querying the server.
            String ctrId = null;
            if (_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR) != null) {
                ctrId = (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
            }

            if (ctrId != null) {

                BizRequest req = new BizRequest(getUserContext());
                req.setParameter(RoadField.INSP_EQ_ID.getFieldId(), ctrId);

                // The entity name given here must match the key read from the response below.
                // Otherwise the lookup returns null and nothing is copied.
                CrudOperation crud = new CrudOperation(null, 5,
                        "RoadInspection", null, null);
                req.addCrudOperation(crud);
                BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");
                ValueObject inspVao = response.getValueObject("RoadInspection");
                // No recent inspection for this equipment id means no widget is changed at all.
                if (inspVao != null) {
                    // The last known position is cleared whenever an inspection is found, before
                    // any inspection values are copied.
                    setValueForWidget(_ttForm.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), null, true);
                    // Seals and CSC date are passed even when the inspection value is null. Type,
                    // tare and safe weight below are set only when present, so absent values leave
                    // those widgets as they were.
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR1),
                            inspVao.getFieldValue(RoadField.INSP_SEAL_NBR1));
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR2),
                            inspVao.getFieldValue(RoadField.INSP_SEAL_NBR2));
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR3),
                            inspVao.getFieldValue(RoadField.INSP_SEAL_NBR3));
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR4),
                            inspVao.getFieldValue(RoadField.INSP_SEAL_NBR4));
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CSC_DATE),
                            inspVao.getFieldValue(RoadField.INSP_CSC_DATE));
                    if (inspVao.getFieldValue(RoadField.INSP_EQTYP_ID) != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID),
                                inspVao.getFieldValue(RoadField.INSP_EQTYP_ID));
                    }
                    if (inspVao.getFieldValue(RoadField.INSP_TARE_WT) != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT),
                                inspVao.getFieldValue(RoadField.INSP_TARE_WT));
                    }
                    if (inspVao.getFieldValue(RoadField.INSP_SAFE_WT) != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT),
                                inspVao.getFieldValue(RoadField.INSP_SAFE_WT));
                    }

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE),
                            inspVao.getFieldValue(RoadField.INSP_EQ_GRADE));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_FTR),
                            inspVao.getFieldValue(RoadField.INSP_EQ_FTR));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_TANK_RAILS),
                            inspVao.getFieldValue(RoadField.INSP_TANK_RAILS));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_MNR_STATUS),
                            inspVao.getFieldValue(RoadField.INSP_MNR_STATUS));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_MATERIAL),
                            inspVao.getFieldValue(RoadField.INSP_EQ_MATERIAL));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IS_PLACARDED),
                            inspVao.getFieldValue(RoadField.INSP_IS_PLACARDED));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_BUILD_DATE),
                            inspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE));

                    // The facade is looked up on every call rather than held in a field.
                    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");


                    // Each extraction gets its own new message collector. Messages it gathers are
                    // not examined by this method.
                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO),
                            roadBizFacade.extractContainerDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));


                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO),
                            roadBizFacade.extractAccessoryDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));


                    // The bundle widget is only populated when the inspection carries bundle data.
                    // Otherwise any bundles already on the form stay as they are.
                    if (inspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
                        setBundleWidgetFromInspection(inspVao);
                    }


                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_PLACARD_VAO),
                            inspVao.getFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO));

                    ValueObject oogvao = null;
                    // OOG values arrive as Double but the transaction fields take Long.
                    // longValue() drops the fraction toward zero, so 12.7 becomes 12 and -0.5
                    // becomes 0.
                    Double oogFront = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_FRONT);
                    Double oogBack = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_BACK);
                    Double oogLeft = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_LEFT);
                    Double oogRight = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_RIGHT);
                    Double oogTop = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_TOP);
                    // Only the dimensions present on the inspection are set on this holder.
                    // Missing sides are left unset rather than given zero.
                    oogvao = new ValueObject("TruckTransaction");

                    if (oogFront != null) {
                        oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, Long.valueOf(oogFront.longValue()));
                    }
                    if (oogBack != null) {
                        oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, Long.valueOf(oogBack.longValue()));
                    }
                    if (oogLeft != null) {
                        oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, Long.valueOf(oogLeft.longValue()));
                    }
                    if (oogRight != null) {
                        oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, Long.valueOf(oogRight.longValue()));
                    }
                    if (oogTop != null) {
                        oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, Long.valueOf(oogTop.longValue()));
                    }
                    // When no dimension was present, the OOG widget is not touched, so existing
                    // OOG data survives.
                    if (!isAllNull(oogvao)) {
                        setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO), oogvao);
                    }


                    // The reefer block runs only if observed temperature, temperature setting or
                    // vent setting is present. A vent unit on its own does not trigger it, though
                    // it is copied when the block runs.
                    if (inspVao.getFieldValue(RoadField.INSP_TEMP_OBSERVED) != null
                            || inspVao.getFieldValue(RoadField.INSP_TEMP_SETTING) != null
                            || inspVao.getFieldValue(RoadField.INSP_VENT_SETTING) != null) {
                        ValueObject reefervao = new ValueObject("TruckTransaction");

                        reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED,
                                inspVao.getFieldValue(RoadField.INSP_TEMP_OBSERVED));
                        reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING,
                                inspVao.getFieldValue(RoadField.INSP_TEMP_SETTING));
                        reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT,
                                inspVao.getFieldValue(RoadField.INSP_VENT_UNIT));
                        reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING,
                                inspVao.getFieldValue(RoadField.INSP_VENT_SETTING));

                        if (!isAllNull(reefervao)) {
                            populateFieldsForReefer(reefervao);
                        }

                    }
                    // Genset id and type are copied independently. Either may be set without the
                    // other.
                    String cccId = (String) inspVao.getFieldValue(RoadField.INSP_GENSET_ID);
                    if (cccId != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), cccId);
                    }

                    Serializable accTypeId = (Serializable) inspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
                    if (accTypeId != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_TYPE_ID), accTypeId);
                    }
                    // Each flex string overwrites its widget only when the inspection has a value.
                    // Null values never clear what the user already entered.
                    String inspUnitFlexStr1 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
                    if (inspUnitFlexStr1 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING01), inspUnitFlexStr1);
                    }
                    String inspUnitFlexStr2 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
                    if (inspUnitFlexStr2 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING02), inspUnitFlexStr2);
                    }
                    String inspUnitFlexStr3 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
                    if (inspUnitFlexStr3 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING03), inspUnitFlexStr3);
                    }
                    String inspUnitFlexStr4 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
                    if (inspUnitFlexStr4 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING04), inspUnitFlexStr4);
                    }
                    String inspUnitFlexStr5 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
                    if (inspUnitFlexStr5 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING05), inspUnitFlexStr5);
                    }
                    String inspUnitFlexStr6 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
                    if (inspUnitFlexStr6 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING06), inspUnitFlexStr6);
                    }
                    String inspUnitFlexStr7 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
                    if (inspUnitFlexStr7 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING07), inspUnitFlexStr7);
                    }
                    String inspUnitFlexStr8 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
                    if (inspUnitFlexStr8 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING08), inspUnitFlexStr8);
                    }
                    String inspUnitFlexStr9 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
                    if (inspUnitFlexStr9 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING09), inspUnitFlexStr9);
                    }
                    String inspUnitFlexStr10 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
                    if (inspUnitFlexStr10 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING10), inspUnitFlexStr10);
                    }
                    String inspUnitFlexStr11 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
                    if (inspUnitFlexStr11 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING11), inspUnitFlexStr11);
                    }
                    String inspUnitFlexStr12 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
                    if (inspUnitFlexStr12 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING12), inspUnitFlexStr12);
                    }
                    String inspUnitFlexStr13 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
                    if (inspUnitFlexStr13 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING13), inspUnitFlexStr13);
                    }
                    String inspUnitFlexStr14 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
                    if (inspUnitFlexStr14 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING14), inspUnitFlexStr14);
                    }
                    String inspUnitFlexStr15 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
                    if (inspUnitFlexStr15 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING15), inspUnitFlexStr15);
                    }
                    String inspNotes = (String) inspVao.getFieldValue(RoadField.INSP_NOTES);
                    if (inspNotes != null) {
                        // Inspection notes are appended to the notes widget rather than replacing
                        // it. Repeated population can therefore add the same text more than once.
                        _gateFormViewController.getGateFormView().appendInspectionNotes(inspNotes, _ttForm.getFormWidget(RoadField.TRAN_NOTES));
                    }

                }
            }
        }
    }

    /**
     * Maps each inspection bundle onto the transaction bundle fields in place, then hands the same
     * array to the bundle widget. The mapping must run before the widget is set, or the widget
     * gets bundles without the TRANBUNDLE fields.
     */
    private void setBundleWidgetFromInspection(ValueObject inInspVao) {

        ValueObject[] inspBundles = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
        if (inspBundles != null && inspBundles.length > 0) {

            for (ValueObject inspBundle : inspBundles) {

                // setFieldIfNotPresent keeps any transaction bundle value already on the object.
                // Only missing fields are filled from the inspection equivalents.
                inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_EQUIP_TYPE, inspBundle.getFieldValue(RoadField.INSP_EQTYP_ID));

                String bundleNbr = (String) inspBundle.getFieldValue(RoadField.BNDL_EQ_ID);
                inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_NBR, bundleNbr);
                ValueHolder[] inspBndlDmgs = (ValueHolder[]) inspBundle.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
                inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_DMG, inspBundle.getFieldValue(RoadField.BNDL_DMG));
                // Bundle damages are forwarded only when both the bundle number and its damage
                // holders exist, since the damages are keyed by that number.
                if(bundleNbr != null && inspBndlDmgs != null) {
                    _gateFormViewController.populateBundleDamagesVaosFromInsp(bundleNbr, inspBndlDmgs);
                }
            }
        }
        // Reached only when the bundle field is non-null. An empty array is still passed to the
        // widget; only the mapping loop is skipped.
        setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO),
                inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO));

    }

}
