package com.talbero.road.presentation.util;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.query.common.api.QueryResult;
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
import com.talbero.road.presentation.controller.GateFormController;
import org.apache.log4j.Logger;

/**
 * Fills gate form widgets from container, chassis and appointment data, and records some of the
 * values in _fieldValues alongside the widgets.
 */
public class GateFormTransactionPopulator {

    private IFormController _ttFormControllerController;
    private FieldChanges _fieldValues;
    private GateFormController _gateFormController;

    private static final Logger LOGGER = Logger.getLogger(GateFormTransactionPopulator.class);

    /**
     * Looks up the container and populates the form fields from its equipment data.
     */
    public void populateFieldsForCtr(String inCtrNbr, TranSubTypeEnum inTranSubTypeEnum) {
        // If no container record is found, nothing on the form is changed or cleared.
        ValueObject vao = getCtrVao(inCtrNbr);
        if (vao != null) {
            Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
            Long eqOwnerGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER);
            String eqOwnerId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", eqOwnerGkey,
                    ArgoRefField.BZU_ID);
            Long eqTypeGkey = (Long) vao.getFieldValue(ArgoRefField.EQTYP_GKEY);
            Double eqTareWt = (Double) vao.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
            Double eqSafeWt = (Double) vao.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
            populateFieldsForCtr(inCtrNbr, eqOprGkey, eqTypeGkey, eqTareWt, eqSafeWt, eqOwnerId, inTranSubTypeEnum);
        }
    }

    /**
     * Looks up the assigned chassis and populates the chassis type and operator fields.
     */
    public void populateFieldsForChsNbrAssigned(String inChsNbrAssigned) {
        ValueObject chsVao = getChsNbrAssignedVao(inChsNbrAssigned);
        if (chsVao != null) {
            Long eqOprGkey = (Long) chsVao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
            Long eqTypeGkey= (Long) chsVao.getFieldValue(ArgoRefField.EQTYP_GKEY);
            String eqTypeId = null;
			// The chassis type widget is only touched when a type id resolves, so an earlier value
			// survives a chassis without a type.
			if (eqTypeGkey != null) {
				eqTypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey,
						ArgoRefField.EQTYP_ID);
				if (eqTypeId != null) {
					setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TYPE_ID),
							eqTypeId, true);
					_fieldValues.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, eqTypeId);
				}
			}
            // The operator is set by primary key, and only when the business unit query returns a
            // row.
            if (eqOprGkey != null) {
            	DomainQuery dq = QueryUtils
						.createDomainQuery("ScopedBizUnit").addDqField(ArgoRefField.BZU_ID).addDqPredicate(
								PredicateFactory.eq(ArgoRefField.BZU_GKEY, eqOprGkey));
				BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
				ValueHolder oprVao = res.getValueObject("ScopedBizUnit");
				if(oprVao !=null) {
					LOGGER.debug("setting tran_chs_operator in fieldValues "+oprVao.getEntityPrimaryKey());
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OPERATOR),
							oprVao.getEntityPrimaryKey());
					_fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, oprVao.getEntityPrimaryKey());
				}
			}
        }
    }
	
	/**
	 * Grab data from container and populate fields (operator, type, and owner).
	 */
	public void populateFieldsForCtr(String inCtrNbr, Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt,
			Double inSafeWt, String inEqOwnerId, TranSubTypeEnum inSubTypeEnum) {
		
        // Clear out the values if any previously populated
        clearCtrInspRelatedFieldsinReeferWidget();
        String eqtypeId = null;
        if (inEqTypeGkey != null) {
            eqtypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", inEqTypeGkey,
                    ArgoRefField.EQTYP_ID);
        }
        // The type widget is written even when eqtypeId is null, so a type left from an earlier
        // container is overwritten.
        setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), eqtypeId, true);
        
        populateFieldsFromCtrInspection(inSubTypeEnum);
		
		populateValuesForUnit(inCtrNbr, inSubTypeEnum, true);
        // Runs after populateValuesForUnit, so whatever clearFieldsForRI resets wins over the
        // values just filled for an RI transaction.
        if(TranSubTypeEnum.RI.equals(inSubTypeEnum)){
			clearFieldsForRI();
		}
        // Tare and safe weights are also written when null, replacing earlier values.
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT), inTareWt);
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT), inSafeWt);
        
		//for LineId
        String lineId = null;
        if (inEqOprGkey != null) {
        	DomainQuery dq = QueryUtils
					.createDomainQuery("ScopedBizUnit").addDqField(ArgoRefField.BZU_ID).addDqPredicate(
							PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOprGkey));
			BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
			ValueHolder vao = res.getValueObject("ScopedBizUnit");
			if(vao !=null) {
				LOGGER.debug("setting tran_ctr_operator in fieldValues "+vao.getEntityPrimaryKey());
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR),
						vao.getEntityPrimaryKey());
				_fieldValues.setFieldChange(RoadField.TRAN_CTR_OPERATOR, vao.getEntityPrimaryKey());
				// When an EQO is entered, keep an existing Line ID instead of overriding it
				if ((_ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null
						&& _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)
								.getValue() != null)
						|| (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR) != null
								&& _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR).getValue() != null)) {
					setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
							vao.getFieldValue(ArgoRefField.BZU_ID));
				} else {
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
							vao.getFieldValue(ArgoRefField.BZU_ID));
				}
				// lineId stays null when the operator query returns no business unit.
				lineId = (String) vao.getFieldValue(ArgoRefField.BZU_ID);
			}
            // Runs whether or not the operator was found.
            setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);
        }
        //for OwnerId
        if (inEqOwnerId != null) {
            setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OWNER_ID), inEqOwnerId);
        }
        // The order lookup runs last, after the operator and line fields are set.
        populateOrderForCtrNbr(inCtrNbr, inSubTypeEnum);
    }

	// Populates appointment fields when exactly one created appointment at this gate matches the container
	private void populateFieldForCtrAppt(String inCtrId, TranSubTypeEnum inSubType) {
		// Appointment discovery is a setting; when it is off, no appointment fields are filled.
		if (!RoadConfig.APPT_DISCOVERY.isOn(getUserContext())) {
			return;
		}
		if (inCtrId == null) {
			return;
		}
		TruckerFriendlyTranSubTypeEnum tranType = AbstractTruckerFriendlyTranSubTypeEnum
				.getTruckerFriendlyTranSubTypeEnum(inSubType);
		String gateId = _gateFormController.getGateId();
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment").addDqField(RoadApptsField.GAPPT_NBR)
				.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_APPT_GATE_ID, gateId))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inCtrId));
		// With no trucker-friendly type for this subtype, appointments of any transaction type
		// match.
		if (tranType != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRAN_TYPE, tranType));
		}
		BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);

		QueryResult result = res.getQueryResult();
		// Only a single match is used. With zero or several created appointments for this
		// container at this gate, the fields are left as they are rather than picking one.
		if (result != null && result.getCurrentResultCount() == 1) {
			ValueHolder vao = result.getValueHolder(0);
			Long apptNbr = (Long) vao.getFieldValue(RoadApptsField.GAPPT_NBR);
			populateFieldsForAppt(apptNbr);
		}
	}

}
