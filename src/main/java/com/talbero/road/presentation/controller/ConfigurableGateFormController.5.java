package com.talbero.road.presentation.controller;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.util.GateFormUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/**
 * Gate form controller that fills transaction widgets from inspection data and keeps dependent
 * item lists in step with their parent fields.
 */
public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts,IConfigurableGateFormController{
    /**
     * Bundle number to inspection damage value holders. It stays null until the first bundle
     * damages are stored.
     */
    protected Map<String, ValueHolder[]> _inspBundleDamagesValueHolder;
    /**
     * Panel whose widgets the list helpers read and update; when null, those helpers do nothing.
     */
    protected FormController _currentTransactionPanelFormController;

    @Nullable
    private Object getChassisNumber(ValueObject inTranVao) {
        Boolean chsIsOwn = false;
        Object widgetValue;
        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CHS_NBR);
        if (inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS) != null) {
            chsIsOwn = (Boolean) inTranVao.getFieldValue(RoadField.TRAN_CHS_IS_OWNERS);
        }
        // At the out stage an owner's chassis number is withheld from the form unless
        // POPULATE_OWN_CHASSIS_NBR_AT_OUTGATE is on. A missing owner flag counts as false, so the
        // number is then kept.
        if (isOutStage() && chsIsOwn && !(RoadConfig.POPULATE_OWN_CHASSIS_NBR_AT_OUTGATE.isOn(getUserContext()))) {
            widgetValue = null;
        }
        return widgetValue;
    }

    /**
     * Copies inspection values onto the matching transaction widgets, one metafield pair per
     * branch. Widgets with no branch here keep their values. A null inspection does nothing.
     */
    private void prepopulateInspectionInfo(ICarinaWidget[] inTranFormWidgets, ValueObject inInspVao,
                                              Double inTempRequired, Double inVentRequired,
                                              VentUnitEnum inVentUnit, Double inHmdtyRequired,
                                              Double inO2Required, Double inCo2Required) {
        // Each matched widget is overwritten, and a null inspection value clears it. Notes are the
        // only exception: they are appended, not replaced.
        if (inInspVao != null) {
            for (int i = 0; i < inTranFormWidgets.length; i++) {
                ICarinaWidget formWidget = inTranFormWidgets[i];
                MetafieldId metafieldId = formWidget.getMetafieldId();

                if (RoadField.TRAN_SEAL_NBR1.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR1);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_SEAL_NBR2.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR2);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_SEAL_NBR3.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR3);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_SEAL_NBR4.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SEAL_NBR4);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_EQ_GRADE.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQ_GRADE);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_CTR_MNR_STATUS.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_MNR_STATUS);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (metafieldId.equals(RoadField.TRAN_CSC_DATE)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_CSC_DATE);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_MATERIAL.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQ_MATERIAL);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_IS_PLACARDED.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_IS_PLACARDED);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_CTR_BUILD_DATE.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_CTR_ACC_NBR.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_GENSET_ID);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_CTR_ACC_TYPE_ID.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadField.TRAN_NOTES.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_NOTES);
                    appendInspectionNotes(inspWidgetValue, formWidget);
                } else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
                    Object inspWidgetValue = getOogVao(inInspVao, false);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
                    ValueObject[] vaoPc = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO);
                    Object inspWidgetValue = vaoPc;
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
                    // The required reefer settings passed in go into the reefer value object built
                    // from the inspection.
                    Object inspWidgetValue = getReeferVao(inInspVao, inTempRequired, inVentRequired
                            , inVentUnit, inHmdtyRequired, inO2Required, inCo2Required, false);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {
                    // Inspection bundles are turned into transaction bundles in place. Fields are
                    // copied only where the bundle lacks them, so values already set are kept.
                    ValueObject[] inspBundles = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
                    if (inspBundles != null && inspBundles.length > 0) {
                        // The form value may be an ArrayList or a ValueHolder[];
                        // getBundleGkeyFromFormVao handles both.
                        Object formBundles = formWidget.getValue() != null ? formWidget.getValue() : null;
                        for (ValueObject inspBundle : inspBundles) {
                            inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_EQUIP_TYPE, inspBundle.getFieldValue(RoadField.INSP_EQTYP_ID));
                            String inspBundleNbr = (String) inspBundle.getFieldValue(RoadField.BNDL_EQ_ID);
                            inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_NBR, inspBundleNbr);
                            inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_DMG, inspBundle.getFieldValue(RoadField.BNDL_DMG));
                            // A gkey is looked up only when the form already holds bundles and the
                            // bundle has a number. An unmatched number still stores 0L as the
                            // gkey.
                            if(formBundles != null && inspBundleNbr != null) {
                                Long formBundleGkey = getBundleGkeyFromFormVao(formBundles, inspBundleNbr);
                                inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_GKEY, formBundleGkey);
                            }
                        }
                    }
                    Object inspWidgetValue = inspBundles;
                    // The widget is set even when the inspection has no bundles, so a null or
                    // empty array replaces what the form held.
                    formWidget.setValue(inspBundles, true);
                } else if (UnitField.UNIT_FLEX_STRING01.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING02.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING03.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING04.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING05.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING06.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING07.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING08.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING09.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING10.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING11.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING12.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING13.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING14.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
                    formWidget.setValue(inspWidgetValue, true);
                } else if (UnitField.UNIT_FLEX_STRING15.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
                    formWidget.setValue(inspWidgetValue, true);
                }else if (RoadField.TRAN_CTR_TYPE_ID.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_EQTYP_ID);
                    formWidget.setValue(inspWidgetValue, true);
                }else if (RoadField.TRAN_CTR_SAFE_WEIGHT.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_SAFE_WT);
                    formWidget.setValue(inspWidgetValue, true);
                }else if (RoadField.TRAN_CTR_TARE_WEIGHT.equals(metafieldId)) {
                    Object inspWidgetValue = inInspVao.getFieldValue(RoadField.INSP_TARE_WT);
                    formWidget.setValue(inspWidgetValue, true);
                }
            }
        }
    }

    /**
     * Returns 0L, not null, when no form bundle carries the given number. It returns null only
     * when the matching bundle has no gkey. An input that is neither an ArrayList nor a
     * ValueHolder[] fails with a ClassCastException.
     */
    @Nullable
    private Long getBundleGkeyFromFormVao(Object inFormBundles, String inInspBundleNbr) {
        ValueObject bundleObject;
        String formBundleNbr;
        Long returnBundleKey = 0L;
        if(inFormBundles instanceof ArrayList) {
            ArrayList bundleList = (ArrayList)inFormBundles;
            Iterator bundleListItr = bundleList.iterator();
            int counter = 0;
            while (bundleListItr.hasNext()) {
                bundleObject = (ValueObject) bundleListItr.next();
                formBundleNbr = (String)bundleObject.getFieldValue(RoadField.TRANBUNDLE_NBR);
                if(formBundleNbr != null && formBundleNbr.equals(inInspBundleNbr)) {
                    returnBundleKey = (Long) bundleObject.getFieldValue(RoadField.TRANBUNDLE_GKEY);
                    break;
                }
            }
        } else {
            ValueHolder[] formBundles = (ValueHolder[])inFormBundles;
            for (int vaoIndex = 0; vaoIndex < formBundles.length; vaoIndex++) {
                bundleObject = (ValueObject)formBundles[vaoIndex];
                formBundleNbr = (String)bundleObject.getFieldValue(RoadField.TRANBUNDLE_NBR);
                if(formBundleNbr != null && formBundleNbr.equals(inInspBundleNbr)) {
                    returnBundleKey = (Long) bundleObject.getFieldValue(RoadField.TRANBUNDLE_GKEY);
                    break;
                }
            }
        }
        return returnBundleKey;
    }

    /**
     * Merges inspection notes into the transaction notes widget. Nothing happens when either
     * argument is null. For example, tran notes "gate ok", insp notes "dent" and tag T give "gate
     * ok:T:dent". Empty tran notes give "T:dent".
     */
    public void appendInspectionNotes(Object inInspNotes, ICarinaWidget inFormWidget) {
        if ((inInspNotes != null) && (inFormWidget != null)) {
            IMetafieldDictionary dictionary = Roastery.getMetafieldDictionary();

            MetafieldId tranNotesMetaFieldId = MetafieldIdFactory.valueOf("tranNotes");
            Metafield tranNotesMetaField = dictionary.findMetafield(tranNotesMetaFieldId);
            // The limit is the database size of the tranNotes metafield, so the value never
            // exceeds the column width.
            int maxLength = tranNotesMetaField.getDbSize();

            String inspNotes = (String) inInspNotes;
            String tranNotes = (inFormWidget.getValue() != null) ? (String) inFormWidget.getValue() : null;
            String finalValue = null;
            String inspNotesTag = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__INSP_NOTES_TAG);

            if (tranNotes == null) {
                finalValue = inspNotesTag + ":" + inspNotes;
            } else {
                // If the inspection text is already inside the notes, they are left as they are,
                // so repeated calls do not stack duplicates.
                if (!tranNotes.contains(inspNotes)) {
                    finalValue = tranNotes + ":" + inspNotesTag + ":" + inspNotes;
                } else {
                    finalValue = tranNotes;
                }
            }
            if (finalValue != null) {
                // too long for the notes column: keep only the trailing text
                if (finalValue.length() > maxLength) {
                    // The start is cut, not the end. For example, a 130-character value with a
                    // 100-character column drops its first 30 characters and keeps the newest
                    // text.
                    int diff = finalValue.length() - maxLength;
                    finalValue = finalValue.substring(diff);
                }
                if (finalValue != null) {
                    inFormWidget.setValue(finalValue, true);
                }
            }
        }
    }
    /**
     * Reads the EQO gkey from the transaction panel and refreshes the EQO item list. When the
     * widget or its value is missing, it is refreshed with a null gkey instead of being skipped.
     */
    private void setEqoiLov() {
        if (_currentTransactionPanelFormController != null) {
            Serializable eqoGkey = null;
            ICarinaWidget widget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
            if (widget != null) {
                ValueHolder eqoVao = (ValueHolder) widget.getValue();
                if (eqoVao != null) {
                    eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
                }
            }
            setEqoiLov(eqoGkey);
        }
    }
    /**
     * Does nothing until a transaction panel controller is set.
     */
    private void setEqoiLov(Serializable inEqoGkey) {
        if (_currentTransactionPanelFormController != null) {
            GateFormUtil.setEqoiLov(getUserContext(), _currentTransactionPanelFormController, RoadField.TRAN_EQO_ITEM, inEqoGkey);
        }
    }

    /**
     * Points the BL item list at the chosen BL's items, then lets the widget select its single
     * choice. If no BL is chosen, the item widget is left as it is.
     */
    private void setBlItemLov() {
        if (_currentTransactionPanelFormController != null) {
            ICarinaWidget widget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_BL);
            if (widget != null) {
                Serializable blGkey = (Serializable) widget.getValue();
                if (blGkey != null) {
                    ICarinaWidget blItemWidget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_BL_ITEM);
                    // Only an LOV widget can take a parent-dependent key.
                    if (blItemWidget != null && blItemWidget instanceof ICarinaLovWidget) {
                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.blItems", blGkey);
                        ((ICarinaLovWidget) blItemWidget).setLovKey(lovKey);
                        ((ICarinaLovWidget) blItemWidget).selectSingleChoiceElement();
                    }
                }
            }
        }
    }

    /**
     * Same as the BL item list, but keyed by the chosen cargo service order.
     */
    private void setDoItemLov() {
        if (_currentTransactionPanelFormController != null) {
            ICarinaWidget widget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
            if (widget != null) {
                Serializable doGkey = (Serializable) widget.getValue();
                if (doGkey != null) {
                    ICarinaWidget doItemWidget = _currentTransactionPanelFormController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
                    if (doItemWidget != null && doItemWidget instanceof ICarinaLovWidget) {
                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.doItems", doGkey);
                        ((ICarinaLovWidget) doItemWidget).setLovKey(lovKey);
                        ((ICarinaLovWidget) doItemWidget).selectSingleChoiceElement();
                    }
                }
            }
        }
    }
    /**
     * Keeps inspection damages per bundle number, creating the map on first use. A later call for
     * the same number replaces the earlier damages.
     */
    public void setBundleDamagesValueHolderFromInsp(String inBundleNbr, ValueHolder[] inBndlDmgVaos) {
        if (_inspBundleDamagesValueHolder == null) {
            _inspBundleDamagesValueHolder = new HashMap<String, ValueHolder[]>();
        }
        // Removing before putting has the same effect as a plain put on a HashMap.
        if (_inspBundleDamagesValueHolder.containsKey(inBundleNbr)) {
            _inspBundleDamagesValueHolder.remove(inBundleNbr);
        }
        _inspBundleDamagesValueHolder.put(inBundleNbr, inBndlDmgVaos);
    }

    /**
     * Asks the rodGetTransactionCargoDamages business task for the cargo damages of one
     * transaction. The gkey goes under the string form of TRAN_GKEY.
     */
    private BizResponse getTransactionCargoDamages(UserContext inUserContext, Serializable inTranGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkey);
        return CrudDelegate.executeBizRequest(request, "rodGetTransactionCargoDamages");
    }
}
