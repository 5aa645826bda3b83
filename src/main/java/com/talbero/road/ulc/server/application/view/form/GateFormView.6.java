package com.talbero.road.ulc.server.application.view.form;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.web.RoadGuiMetafield;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class GateFormView extends AbstractLazyPanel {

    /**
     * Selects the DB and RB special cases in populatePanel and is passed to the unit lookup by
     * container number.
     */
    private TranSubTypeEnum _selectedTransactionType;
    /**
     * One form view per transaction type. A type with no entry here is treated as having no panel.
     */
    private Map<TranSubTypeEnum,IMetafieldFormView> _transactionPanels = new HashMap<TranSubTypeEnum, IMetafieldFormView>();


    private static final Logger LOGGER = Logger.getLogger(GateFormView.class.getName());


    // Returns the appointment's transaction type, or null when no panel exists for it.
    private TranSubTypeEnum getTranTypeAfterMergingUKTranWithAppointment(Long inGateApptGkey){
        // Only the appointment's transaction type field is fetched.
        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{RoadApptsField.GAPPT_TRAN_TYPE});
        ValueObject value = ViewHelper.getEntityFieldValues("GateAppointment", inGateApptGkey, fields, false);

        // The appointment stores a trucker-friendly type, so it is converted first, because the
        // panel map is keyed by TranSubTypeEnum.
        TranSubTypeEnum subType = TransactionTypeUtil.getTranSubTypeEnum((TruckerFriendlyTranSubTypeEnum) value.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE));
        IMetafieldFormView formView = _transactionPanels.get(subType);
        if (formView == null) {
            subType = null;
        }
        return subType;
    }




    /**
     * Copies the container number into the mid panel only when the number is present, the mid
     * panel exists and it shows a container number widget.
     */
    private void populateMidPanel(ValueObject inVao) {
        String ctrNbr = (String) inVao.getFieldValue(RoadField.TRAN_CTR_NBR);
        IMetafieldFormView midPanel = getMidPanel();
        // The widget is looked up before the cast, so a mid panel without this field is skipped
        // rather than failing.
        if (ctrNbr != null && midPanel != null && midPanel.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER) != null) {
            AbstractFormWidget formWidget = (AbstractFormWidget) midPanel.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER);
            // A value already in the widget is kept, and no event is fired in that case.
            if (formWidget.getValue() == null) {
                formWidget.setValue(ctrNbr);
                // The event is fired only after a value is actually written.
                formWidget.fireEvent();
            }
        }
    }

    /**
     * Populates the widget value of the corresponding field.
     *
     * @param inFormView      FormView
     * @param inVao           ValueObject
     */

    private void populatePanel(IMetafieldFormView inFormView, ValueObject inVao, ValueObject inTranVao, Long inTranGkey, Boolean inOverride) {

        // Fills every widget of the form from the transaction value object. inVao supplies only
        // the trucking company fallback, and inTranGkey drives the bundle, placard, cargo damage
        // and truck quantity lookups.
        ValueObject inspCtrVao = null;
        ValueObject inspChsVao = null;
        IFormWidget[] tranFormWidgets = inFormView.getForm().getFormWidgets();

        Double tempRequired = null;
        Double ventRequired = null;
        VentUnitEnum ventUnit = null;
        Double hmdtyRequired = null;
        Double o2Required = null;
        Double co2Required = null;

        String containerId = null;

        ValueObject unitvao = null;

        // The container id comes from whichever container widget this form shows, with
        // TRAN_CTR_NBR preferred. If the form has neither widget, or the transaction holds no
        // number, unitvao stays null. Every fallback below that reads the unit then yields null.
        if (inFormView.getForm().getFormWidget(RoadField.TRAN_CTR_NBR) != null) {

            containerId = (String) inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR);
        } else if (inFormView.getForm().getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED) != null) {

            containerId = (String) inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
        }
        if (containerId != null) {
            // The id is trimmed before the unit lookup, so surrounding blanks do not stop a match.
            unitvao = RoadDelegate.populateUnitByCtrNbr(getRequestContext().getUserContext(), containerId.trim(), _selectedTransactionType);
        }

        // The transaction is loaded once, before the loop, and is used only to gate the inspection
        // lookups by its status.
        TruckTransaction tran = loadTruckTransaction(getRequestContext().getUserContext(),inTranGkey);
        for (int i = 0; i < tranFormWidgets.length; i++) {

            // Each widget is filled inside its own try, so an exception on one widget is logged
            // and the loop moves on to the rest. A widget that fails before the inspection checks
            // also skips its inspection lookup.
            try {
                IFormWidget formWidget = tranFormWidgets[i];
                MetafieldId metafieldId = formWidget.getMetafieldId();
                Object widgetValue;
                UserContext userContext = getRequestContext().getUserContext();
                if (RoadField.TRAN_TRUCKING_COMPANY.equals(metafieldId)) {

                    // The trucking company stored on the transaction wins. Otherwise the one from
                    // the other value object is used.
                    if (inTranVao.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY) != null) {

                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_TRUCKING_COMPANY);
                    } else {
                        widgetValue = inVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
                    }
                } else if (RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION.equals(metafieldId)) {

                    if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
                    } else {
                        widgetValue = null;
                    }
                } else if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {

                    widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CTR_DMG);

                } else if (RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {

                    // Cargo damages are fetched only for DB transactions; every other type shows
                    // none.
                    if (TranSubTypeEnum.DB.equals(_selectedTransactionType)) {
                        BizResponse res = getTransactionCargoDamages(userContext, inTranGkey);
                        // An empty result becomes null, so the widget gets no value rather than an
                        // empty list and counts as empty for later writes.
                        widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
                    } else {
                        widgetValue = null;
                    }
                } else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId)) {

                    widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CHS_DMG);
                } else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId)) {

                    widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CTR_ACC_DAMAGE);

                } else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId)) {

                    // The bill of lading number only decides whether a value is set; what the
                    // widget receives is the transaction's TRAN_UFV entry.
                    String blNbr = (String) inTranVao.getFieldValue(RoadCompoundField.TRAN_UNIT_GOODS_BL);
                    if (blNbr != null) {
                        widgetValue = inTranVao.getFieldValue(RoadCompoundField.TRAN_UFV);

                    } else {
                        widgetValue = null;
                    }
                } else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId)) {

                    widgetValue = getTransactionDamage(userContext, inTranVao, RoadField.TRAN_CHS_ACC_DAMAGE);
                } else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {

                    final BizResponse res = getTransactionBundles(userContext, inTranGkey);
                    widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
                } else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {

                    widgetValue = getTransactionPlacards(userContext, inTranGkey);
                } else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {

                    // The reefer requirements are captured here only so they can be passed to the
                    // inspection prefill after the loop. On a form without a reefer widget they
                    // all stay null.
                    widgetValue = getReeferVao(inTranVao, null, null, null, null, null, null, true);
                    tempRequired = (Double) (inTranVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) : null);
                    ventRequired = (Double) (inTranVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) : null);
                    ventUnit = (VentUnitEnum) (inTranVao.getFieldValue(RoadField.TRAN_VENT_UNIT) != null ? inTranVao.getFieldValue(RoadField.TRAN_VENT_UNIT) : null);
                    hmdtyRequired = (Double) (inTranVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) : null);
                    o2Required = (Double) (inTranVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) : null);
                    co2Required = (Double) (inTranVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) != null ? inTranVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) : null);


                } else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {

                    widgetValue = getOogVao(inTranVao, true);
                } else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId)) {

                    // Hazards are read through the id held in TRAN_HAZ on the transaction.
                    BizResponse res = getTransactionHazards(userContext, (Long) inTranVao.getFieldValue(RoadField.TRAN_HAZ));
                    widgetValue = res.getValueObjects().isEmpty() ? null : res.getValueObjects();
                } else if (RoadField.TRAN_CTR_OPERATOR.equals(metafieldId)) {

                    // Fallback order for this and the flex fields below: the transaction's own
                    // value first, then the unit's value, else null. A value already on the
                    // transaction is never replaced by the unit's.
                    if (inTranVao.getFieldValue(RoadField.TRAN_CTR_OPERATOR) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_OPERATOR);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(RoadField.TRAN_CTR_OPERATOR);
                    } else {
                        widgetValue = null;
                    }
                } else if (RoadField.TRAN_CTR_FREIGHT_KIND.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_CTR_FREIGHT_KIND) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_FREIGHT_KIND);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND);
                    } else {
                        widgetValue = null;
                    }
                }  else if (UnitField.UNIT_FLEX_STRING01.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING01) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING01);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING01);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING02.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING02) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING02);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING02);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING03.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING03) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING03);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING03);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING04.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING04) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING04);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING04);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING05.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING05) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING05);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING05);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING06.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING06) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING06);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING06);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING07.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING07) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING07);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING07);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING08.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING08) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING08);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING08);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING09.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING09) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING09);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING09);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING10.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING10) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING10);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING10);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING11.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING11) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING11);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING11);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING12.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING12) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING12);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING12);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING13.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING13) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING13);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING13);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING14.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING14) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING14);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING14);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UNIT_FLEX_STRING15.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING15) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UNIT_FLEX_STRING15);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(UnitField.UNIT_FLEX_STRING15);
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING01.equals(metafieldId)) {

                    // UFV flex fields fall back to the unit's active UFV, read through a compound
                    // id of UNIT_ACTIVE_UFV and the flex field.
                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING01) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING01);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING01));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING02.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING02) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING02);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING02));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING03.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING03) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING03);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING03));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING04.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING04) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING04);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING04));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING05.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING05) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING05);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING05));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING06.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING06) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING06);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING06));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING07.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING07) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING07);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING07));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING08.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING08) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING08);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING08));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING09.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING09) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING09);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING09));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_STRING10.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING10) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_STRING10);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_STRING10));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_DATE01.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE01) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE01);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE01));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_DATE02.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE02) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE02);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE02));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_DATE03.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE03) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE03);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE03));
                    } else {
                        widgetValue = null;
                    }
                }else if (UnitField.UFV_FLEX_DATE04.equals(metafieldId)) {

                    if (inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE04) != null) {
                        widgetValue = inTranVao.getFieldValue(RoadField.TRAN_UFV_FLEX_DATE04);
                    } else if (unitvao != null) {
                        widgetValue = unitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_ACTIVE_UFV, UnitField.UFV_FLEX_DATE04));
                    } else {
                        widgetValue = null;
                    }
                }
                else if (RoadField.TRAN_CTR_NBR_ASSIGNED.equals(metafieldId)) {

                    // When no container is assigned yet, the transaction's container number is
                    // shown instead.
                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) != null ? inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED) : inTranVao.getFieldValue(RoadField.TRAN_CTR_NBR);

                } else if (RoadField.TRAN_CHS_NBR_ASSIGNED.equals(metafieldId)) {

                    // The assigned chassis widget shows the transaction's chassis number.
                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CHS_NBR);

                } else if (RoadField.TRAN_EQO_ITEM.equals(metafieldId)) {
                    IMetafieldFormView ttPanel =getCurrentTransactionPanel();
                    boolean searchByBkgNbr = false;
                    // Without a current transaction panel searchByBkgNbr stays false and the plain
                    // EQO item list is used.
                    if (ttPanel != null){
                        IMetafieldForm ttForm = ttPanel.getForm();
                        IFormWidget eqoGkeyWidget = ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
                        IFormWidget eqoNbrWidget = ttForm.getFormWidget(RoadField.TRAN_EQO_NBR);

                        // The booking number alone triggers a search by booking. A value in the
                        // EQO gkey widget always takes precedence and switches back to the plain
                        // list, whatever the number widget holds.
                        if (eqoNbrWidget != null && eqoNbrWidget.getValue() != null) {
                            searchByBkgNbr = true;
                        }
                        if (eqoGkeyWidget != null && eqoGkeyWidget.getValue() != null) {
                            searchByBkgNbr = false;
                        }
                    }
                    if (searchByBkgNbr)
                    {
                        String eqoNbr = (String) inTranVao.getFieldValue(RoadField.TRAN_EQO_NBR);
                        String bzuid = (String) inTranVao.getFieldValue(RoadField.TRAN_LINE_ID);
                        //if we have Bkg no only, go query and find all eqo item
                        setEqoiLovByBkgNbr(eqoNbr,bzuid);
                    }
                    else{
                        setEqoiLov();
                    }

                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_EQO_ITEM);
                }
                else if (RoadField.TRAN_BL_ITEM.equals(metafieldId)) {
                    setBlItemLov();

                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_BL_ITEM);
                }
                else if (RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM.equals(metafieldId)) {
                    setDoItemLov();
                    widgetValue = inTranVao.getFieldValue(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
                }
                else if (RoadField.TRAN_CHS_NBR.equals(metafieldId)) {
                    widgetValue = getChassisNumber(inTranVao);
                }
                else if (RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO.equals(metafieldId)) {
                    // Cargo lots and BL item yard position are always hidden and given no value
                    // here.
                    widgetValue = null;
                    formWidget.setVisible(false);
                }
                else if (RoadBizMetafield.TRAN_BL_ITEM_YARD_POS.equals(metafieldId)) {
                    widgetValue = null;
                    formWidget.setVisible(false);
                }
                else if (RoadBizMetafield.T_TRAN_CRG_DMG_VAO.equals(metafieldId)) {
                    widgetValue = null;
                    formWidget.setVisible(false);
                }
                else if (RoadField.TRAN_BL_ITEM_QTY_MOVED.equals(metafieldId) && _selectedTransactionType != null && TranSubTypeEnum.RB.equals(_selectedTransactionType)) {
                    Double val = getTotalQuantityOnTruck(userContext ,inTranGkey);
                    widgetValue = val;
                    IFormWidget   moveQtyWidget = inFormView.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
                    if (moveQtyWidget != null) {
                        //get the truck quantity and place it inside of the move Qty widget attribute
                        moveQtyWidget.setAttribute("initialCargoMoveQty",val );
                    }
                }
                else {

                    // Any other widget takes the transaction value stored under its own metafield
                    // id.
                    widgetValue = inTranVao.getFieldValue(metafieldId);
                }
                // Write rule: with inOverride every computed value is written, null included, so a
                // field can be cleared. Without it a value is written only when the widget is
                // empty or holds Boolean.FALSE. A widget already showing "ABC" keeps it, while an
                // unticked FALSE is replaced.
                if (inOverride) {

                    formWidget.setValue(widgetValue, true);
                } else if (formWidget.getValue() == null)
                {
                    formWidget.setValue(widgetValue, true);
                } else if (Boolean.FALSE.equals(formWidget.getValue())) {
                    formWidget.setValue(widgetValue, true);
                }

                // The inspection lookup uses the computed widgetValue, even when the write rule
                // above left the widget's existing entry in place. It runs only when prepopulation
                // is allowed, the transaction loaded, and its status is not TROUBLE.
                if (metafieldId.equals(RoadField.TRAN_CTR_NBR) && this.isPrepopulateInspectionAllowed() && tran != null && !TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {
                    inspCtrVao = getInspectionByCtrId(userContext, (String) widgetValue);
                }

                if (metafieldId.equals(RoadField.TRAN_CHS_NBR) && this.isPrepopulateInspectionAllowed() && tran != null && !TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {
                    inspChsVao = getInspectionByChsId(userContext, (String) widgetValue);
                }
                // This runs for the cargo lots widget itself and seeds its initialCargoMoveQty
                // from TRAN_BL_ITEM_QTY_MOVED. For RB the quantity-moved branch also sets this
                // attribute, from the truck total, so whichever widget comes later in the form's
                // widget order wins.
                if (metafieldId.equals(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO)) {
                    formWidget.setAttribute("initialCargoMoveQty",inTranVao.getFieldValue(RoadField.TRAN_BL_ITEM_QTY_MOVED));
                }

            } catch (Exception e) {
                // Only the stack trace is logged; the exception is not rethrown, and the caller
                // sees the panel as populated.
                LOGGER.error(ExceptionUtils.getStackTrace(e));
            }
        }
        // These run after the loop, so they see every widget already filled. The container and
        // chassis inspections share the same reefer requirements. A null inspection value object
        // is passed through when its lookup did not run.
        prepopulatePreAdvisedUnitInfo(tranFormWidgets, unitvao);
        prepopulateInspectionInfo(tranFormWidgets, inspCtrVao, tempRequired, ventRequired, ventUnit, hmdtyRequired, o2Required, co2Required, false);
        prepopulateInspectionInfo(tranFormWidgets, inspChsVao, tempRequired, ventRequired, ventUnit, hmdtyRequired, o2Required, co2Required, true);

    }

}
