package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.api.AbstractTruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Fills gate transaction form widgets from entity lookups and mirrors the main values into
 * _fieldValues so they are saved along with what the user typed.
 */
public class GateFormViewTransactionPopulator {

    private IMetafieldForm      _ttForm;
    private FieldChanges        _fieldValues;
    private GateFormViewController   _gateFormViewController;

    private static final Logger LOGGER  = Logger.getLogger(GateFormViewTransactionPopulator.class);

    private void populateCommodityDescription(String inCmdyId) {
        // A null commodity ID clears the description. An ID that matches no Commodity leaves the
        // current description unchanged.
        if(inCmdyId == null){
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_COMMODITY_DESCRIPTION), null);
            return;
        }

        Serializable cmdygkey = ViewHelper.getEntityPrimaryKey("Commodity", inCmdyId, ArgoRefField.CMDY_ID);
        if(cmdygkey != null){
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_COMMODITY_DESCRIPTION),
                    ViewHelper.getEntityFieldValue("Commodity", cmdygkey, ArgoRefField.CMDY_DESCRIPTION));
        }
    }

    /**
     * If no EQO is set on the form and the selected trucking company has a default generic EDO,
     * the EQO and its item list are populated from that EDO.
     */
    private void populateEqoiWithItemsFromGenericEDO(){
        // The generic EDO is only a fallback. An EQO already on the form is never replaced.
        if(_ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY).getValue() == null){
            String inTrkcGkey = (String)_ttForm.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY).getValue();
            // Assumes the trucking company widget holds a numeric gkey string. A non-numeric or
            // null value makes new Long throw NumberFormatException.
            Long defaultEdo = (Long)ViewHelper.getEntityFieldValue("TruckingCompany", new Long(inTrkcGkey),
                    RoadField.TRKC_DEFAULT_EDO);

            if(defaultEdo == null) {
                //if this trucking company does not have any generic EDO defined, nothing to do.
                return;
            }

            // The EQO is set before the item list is loaded from the same EDO.
            setEqoWidgetIfUnset(defaultEdo,false);
            setEqoiLov(defaultEdo);
        }
    }

    /**
     * For an MTY, the gross weight is set to the tare weight of the container's equipment type.
     */
    private void populateTareWeightFromFreightKind(){
        // The freight kind widget may be absent on some forms. Then gross weight is left alone.
        if(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND) != null){
            FreightKindEnum fke = (FreightKindEnum)_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND).getValue();
            if(FreightKindEnum.MTY.equals(fke)){
                String eqType = _ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID) != null ?
                        (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue() : null;
                if(eqType!= null){
                    Serializable primaryKey = ViewHelper.getEntityPrimaryKey("EquipType", eqType,
                            ArgoRefField.EQTYP_ID);

                    if(primaryKey != null){
                        Double tareWeight = (Double)ViewHelper.getEntityFieldValue("EquipType", primaryKey,
                                ArgoRefField.EQTYP_TARE_WEIGHT_KG);
                        // Gross weight is overwritten, not filled only if empty. For an empty
                        // container it becomes the type's tare, which may be null.
                        _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT).setValue(tareWeight);
                    }
                }
            }
        }
    }

    private void populateFieldsForCtrType(String inCtrTypeId) {
        if (inCtrTypeId != null) {
            Serializable eqTypeGkey = ViewHelper.getEntityPrimaryKey("EquipType", inCtrTypeId, ArgoRefField.EQTYP_ID);
            if (eqTypeGkey != null) {
                IFormWidget ctrTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
                Double ctrTareWeight = (Double) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
                // Type-derived tare and safe weights only fill empty widgets, so a weight the user
                // typed is kept.
                setWidgetValueIfUnset(ctrTareWtWidget, ctrTareWeight);

                IFormWidget ctrSafeWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT);
                Double ctrSafeWeight = (Double) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
                setWidgetValueIfUnset(ctrSafeWtWidget, ctrSafeWeight);

            }
        }

    }

    private void populateFieldsForChsType(String inChsTypeId) {
        if (inChsTypeId != null) {
            Serializable eqTypeGkey = ViewHelper.getEntityPrimaryKey("EquipType", inChsTypeId, ArgoRefField.EQTYP_ID);
            if (eqTypeGkey != null) {
                IFormWidget chsTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
                // Chassis tare is filled only into an empty widget. The container gross weight is
                // recalculated only when that happens, because it depends on the chassis tare.
                if (chsTareWtWidget != null && chsTareWtWidget.getValue() == null) {
                    Double chsTareWeight = (Double) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
                    chsTareWtWidget.setValue(chsTareWeight);

                    //chassis tare weight changed, so recompute the container gross weight
                    recalcCtrGrossWt();
                }

                IFormWidget chsSafeWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT);
                Double chsSafeWeight = (Double) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
                setWidgetValueIfUnset(chsSafeWtWidget, chsSafeWeight);
            }
        }
    }

    protected final UserContext getUserContext() {
        UlcRequestContext requestContext = getRequestContext();
        return requestContext.getUserContext();
    }

    protected final UlcRequestContext getRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }
    
    /**
     * Passes a null subtype, so the RC line handling never applies and the chassis lookup gets no
     * subtype.
     */
    public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt) {
        populateFieldsForChs(inEqOprGkey,inEqTypeGkey,inTareWt, inSafeWt, null);
    }

    public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt,
            TranSubTypeEnum inSubType) {
        String eqtypeId = null;
        if (inEqTypeGkey != null) {
            eqtypeId = (String) ViewHelper.getEntityFieldValue("EquipType", inEqTypeGkey, ArgoRefField.EQTYP_ID);
        }
        // eqtypeId is null when no type gkey is given, which clears the chassis type widget.
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CHS_TYPE_ID), eqtypeId, true);
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT), inTareWt);
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT), inSafeWt);

        final ValueObject chsVao = RoadDelegate.populateDetailsByChsNbr(getUserContext(),
                (String) getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_NBR)),
                inSubType );
        // Damage and accessory values are copied only when the chassis lookup returns details and
        // the form has those widgets.
        if (null != chsVao) {
            if(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO) != null) {
                setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO),
                        chsVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO),
                        true);
            }
            if(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR),
                        chsVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR),
                        true);
            }
        }

        // Recorded even when null, so a cleared chassis type or weight is saved as a change.
        _fieldValues.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, eqtypeId);
        _fieldValues.setFieldChange(RoadField.TRAN_CHS_TARE_WEIGHT, inTareWt);
        _fieldValues.setFieldChange(RoadField.TRAN_CHS_SAFE_WEIGHT, inSafeWt);

        String lineId = null;
        if (inEqOprGkey != null) {
            DomainQuery dq = QueryUtils.createDomainQuery(
                    "ScopedBizUnit").addDqField(ArgoRefField.BZU_ID)
                    .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOprGkey));
            BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
            ValueHolder vao = res.getValueObject("ScopedBizUnit");
            if (vao != null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_OPERATOR), vao.getEntityPrimaryKey());
                lineId = (String) vao.getFieldValue(ArgoRefField.BZU_ID);
                _fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, vao.getEntityPrimaryKey());
            }
            // Only for RC is the line ID taken from the chassis operator. It is set to null when
            // the operator lookup found nothing.
            if (inSubType != null && TranSubTypeEnum.RC.equals(inSubType)) {
                setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);
            }
        }
    }


    /**
     * Returns null for a null number without calling the server. Otherwise it returns whatever the
     * response holds under "Container".
     */
    @Nullable
    private ValueObject getCtrVao(String inCtrNbr) {
        if (inCtrNbr == null) {
            return null;
        }


        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(),inCtrNbr);
        req.setParameter("autoApiToCall","findByCtrNbr");
        CrudOperation crud = new CrudOperation(null,5,"TruckDriver",null,null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req,"rodAutoPopulate");
        ValueObject vao = response.getValueObject("Container");

        return vao;
    }

    /**
     * Same request as getCtrVao, but by chassis number, returning the "Chassis" value object.
     */
    @Nullable
    private ValueObject getChsVao(String inChsNbr) {
        if (inChsNbr == null) {
            return null;
        }


        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_CHS_NBR.getFieldId(),inChsNbr);
        req.setParameter("autoApiToCall","findByChsNbr");
        CrudOperation crud = new CrudOperation(null,5,"TruckDriver",null,null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req,"rodAutoPopulate");
        ValueObject vao = response.getValueObject("Chassis");
        return vao;
    }

    @Nullable
    private ValueObject getChsNbrAssignedVao(String inChsNbr) {
        if (inChsNbr == null) {
            return null;
        }


        // Unlike the container and chassis lookups, no CrudOperation is added to this request.
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_CHS_NBR_ASSIGNED.getFieldId(),inChsNbr);
        req.setParameter("autoApiToCall","findByChsNbrAssigned");
        BizResponse response = CrudDelegate.executeBizRequest(req,"rodAutoPopulate");
        ValueObject vao = response.getValueObject("Chassis");
        return vao;
    }


    /**
     * Does nothing when the container lookup yields no value object. Otherwise it resolves the
     * owner ID and delegates to the full overload.
     */
    public void populateFieldsForCtr(String inCtrNbr, TranSubTypeEnum inTranSubTypeEnum) {
        final ValueObject vao = getCtrVao(inCtrNbr);
        if (vao != null) {
            Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
            
            Long eqOwnerGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER);
            String eqOwnerId = (String) ViewHelper.getEntityFieldValue("ScopedBizUnit", eqOwnerGkey, ArgoRefField.BZU_ID);

            Long eqTypeGkey = (Long) vao.getFieldValue(ArgoRefField.EQTYP_GKEY);
            
            Double eqTareWt = (Double) vao.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
            Double eqSafeWt = (Double) vao.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
            this.populateFieldsForCtr(inCtrNbr, eqOprGkey, eqTypeGkey, eqTareWt, eqSafeWt, eqOwnerId, inTranSubTypeEnum);
        }
    }

    public void populateFieldsForChsNbrAssigned(String inChsNbrAssigned) {
        final ValueObject chsVao = getChsNbrAssignedVao(inChsNbrAssigned);
        if (chsVao != null) {
            Long eqOprGkey = (Long) chsVao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
            Long eqTypeGkey = (Long) chsVao.getFieldValue(ArgoRefField.EQTYP_GKEY);
            String eqTypeId = null;
            // The chassis type is written only when it resolves to an ID. An unknown type leaves
            // the existing value in place instead of clearing it.
            if (eqTypeGkey !=null) {
                eqTypeId = (String) ViewHelper.getEntityFieldValue("EquipType",
                        eqTypeGkey, ArgoRefField.EQTYP_ID);
                if (eqTypeId != null) {
                    setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CHS_TYPE_ID), eqTypeId, true);
                    _fieldValues.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, eqTypeId);
                }
            }
            // Operator widget and field change are set only when the operator gkey resolves to a
            // ScopedBizUnit.
            if (eqOprGkey != null) {
                DomainQuery dq = QueryUtils.createDomainQuery(
                        "ScopedBizUnit").addDqField(ArgoRefField.BZU_ID)
                        .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, eqOprGkey));
                BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
                ValueHolder oprVao = res.getValueObject("ScopedBizUnit");
                if (oprVao != null) {
                    LOGGER.debug("setting tran_chs_operator in fieldValues " + oprVao.getEntityPrimaryKey());
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_OPERATOR), oprVao.getEntityPrimaryKey());
                    _fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, oprVao.getEntityPrimaryKey());
                }
            }
        }
    }

    public void populateFieldsForCtr(String inCtrNbr, Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt, String inEqOwnerId, TranSubTypeEnum inSubTypeEnum) {
        // Reefer inspection fields from a previous container are cleared first, so values for the
        // new container never mix with stale ones.
        clearCtrInspRelatedFieldsinReeferWidget();
        String eqtypeId = null;
        if (inEqTypeGkey !=null) {
            eqtypeId = (String) ViewHelper.getEntityFieldValue("EquipType",
                    inEqTypeGkey, ArgoRefField.EQTYP_ID);
        }
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), eqtypeId, true);
        populateFieldsFromCtrInspection(inSubTypeEnum);
        populateValuesForUnit(inCtrNbr, inSubTypeEnum, true);

        // Must run after populateValuesForUnit so that, for RI, the values it just filled are
        // cleared again.
        if(TranSubTypeEnum.RI.equals(inSubTypeEnum)){
            clearFieldsForRI();
        }
        // Tare and safe weight are applied after the inspection and unit values, so any weight
        // those steps already set takes precedence over the passed-in values.
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT), inTareWt);
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT), inSafeWt);
        String lineId = null;
        if (inEqOprGkey != null) {
            DomainQuery dq = QueryUtils.createDomainQuery(
                    "ScopedBizUnit").addDqField(ArgoRefField.BZU_ID)
                    .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOprGkey));
            BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
            ValueHolder vao = res.getValueObject("ScopedBizUnit");
            if (vao != null) {
                LOGGER.debug("setting tran_ctr_operator in fieldValues " + vao.getEntityPrimaryKey());
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), vao.getEntityPrimaryKey());
                _fieldValues.setFieldChange(RoadField.TRAN_CTR_OPERATOR, vao.getEntityPrimaryKey());

                // update line
                if( _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null &&
                        (_ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY).getValue() != null)
                        || (_ttForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null &&
                        _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR).getValue() != null)) {
                    // The condition reads as "EQO set in either widget", because && binds tighter
                    // than ||. With an EQO present, the line ID may already come from the order,
                    // so it is filled only when empty. Without one, the operator's ID always
                    // overwrites it.
                    setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
                            vao.getFieldValue(ArgoRefField.BZU_ID));
                }
                else{
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
                            vao.getFieldValue(ArgoRefField.BZU_ID));
                }
                lineId = (String)vao.getFieldValue(ArgoRefField.BZU_ID);
            }
            // Runs even when the operator was not found. lineId is then null, so an empty line ID
            // widget stays empty.
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);

        }
        if (inEqOwnerId != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_OWNER_ID), inEqOwnerId);
        }

        // Order lookup runs last, after type, operator, line and owner are on the form.
        populateOrderForCtrNbr(inCtrNbr, inSubTypeEnum);
    }
    
    private void populateFieldForCtrAppt(String inCtrId, TranSubTypeEnum inSubType) {
        // Appointment discovery is skipped entirely unless the APPT_DISCOVERY setting is on for
        // this user.
        if (!RoadConfig.APPT_DISCOVERY.isOn(getUserContext())) {
            return;
        }

        if (null == inCtrId) {
            return;
        }

        final TruckerFriendlyTranSubTypeEnum tranType =
            AbstractTruckerFriendlyTranSubTypeEnum.getTruckerFriendlyTranSubTypeEnum(inSubType);
        final String gateId = _gateFormViewController.getGateFormView().getGateId();

        final DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment");
        dq.addDqField(RoadApptsField.GAPPT_NBR)
            .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_APPT_GATE_ID, gateId))
            .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED))
            .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inCtrId));
        // With no trucker-friendly mapping for the subtype, the query is not filtered by
        // transaction type, so appointments of any type can match.
        if (null != tranType) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRAN_TYPE, tranType));
        }
        final BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
        final QueryResult result = res.getQueryResult();
        // An appointment is applied only when exactly one CREATED appointment matches this gate
        // and container. Zero or several matches leave the form untouched.
        if ((null != result) && (1 == result.getCurrentResultCount())) {
            final ValueHolder vao = result.getValueHolder(0);
            final Long apptNbr = (Long)vao.getFieldValue(RoadApptsField.GAPPT_NBR);
            populateFieldsForAppt(apptNbr);
        }
    }

}
