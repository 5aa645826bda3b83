/*
 * Checks that the container equipment type of a transaction agrees with the type on its gate
 * appointment. When the validateTranISOType flag is set, the transaction type comes from the
 * container type; otherwise it comes from the sample type of the transaction's order item. A
 * differing type is accepted only if the ordersFinder bean reports a substitution for the line
 * operator and the dispatch or receive group kind; with no line operator, any difference is
 * reported.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Verify that Appointment to Transaction equipment types match.
 */
public class RejectAppointmentUpdateEquipmentTypeMismatch extends BaseGateTaskAdaptor
        implements IGateAppointmentTask {


    public static final String BEAN_ID = "rejectAppointmentUpdateEquipmentTypeMismatch";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran == null) {
            return;
        }
        EquipType tranEquipType = null;
        // Only an explicit TRUE from the holder makes the container type the source of the
        // transaction type.
        Boolean validateAppEqType = inDao.isTrue("validateTranISOType");
        // Deliveries look for substitutions in the DISPATCH group, and every other transaction
        // uses RECEIVE.
        EqTypeGroupKindEnum groupKind = tran.isDelivery() ? EqTypeGroupKindEnum.DISPATCH : EqTypeGroupKindEnum.RECEIVE;

        GateAppointment appt = GateTaskHelper.extractGateAppointment(tran);
        //If only if we need to validate the ISO type against the one on the appointment, do we check for 
        //the tran isoType.
        if(Boolean.TRUE.equals(validateAppEqType)){
	        tranEquipType = tran.getCtrType();
        }
        // The order item's sample type also serves as the fallback when the flag is set but the
        // container has no type.
        if (tran.getTranEqoItem() != null && tranEquipType == null) {
            tranEquipType = tran.getTranEqoItem().getEqoiSampleEquipType();
        }
        
        if (appt == null || tranEquipType == null) {
            return;
        }
        EquipType apptEquipType = appt.getGapptCtrEquipType();
        // An appointment without a type accepts any transaction type.
        if (tranEquipType.equals(apptEquipType) || apptEquipType == null) {
            return;
        }
        ScopedBizUnit lineOperator = appt.getGapptLineOperator();
        if (lineOperator == null) {
            // The appointment's line operator is preferred, with the transaction's line as the
            // fallback.
            lineOperator = tran.getTranLine();
        }
        if (lineOperator == null) {
        	//Without a line operator no substitutions can be checked, so a differing type is an error.
        	if(!tranEquipType.equals(apptEquipType)){
	            // Arguments are the transaction type first, then the appointment type, both as
	            // toString values.
	            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
	                    RoadPropertyKeys.GATE__EQTYPE_DIFF_FROM_APPT_EQTYPE, null,
	                    new String[]{tranEquipType.toString(), apptEquipType.toString()});
        	}
        } else {
            OrdersFinder orderFndr = (OrdersFinder) Roastery.getBean("ordersFinder");
            // hasSubstitutions takes, in order, the line operator, the appointment type, the
            // transaction type and the group kind; a false result reports both types, transaction
            // type first.
            boolean typeMatchInEquivelent = orderFndr.hasSubstitutions(lineOperator, apptEquipType, tranEquipType, groupKind);
            if (!typeMatchInEquivelent) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__EQTYPE_DIFF_FROM_APPT_EQTYPE, null,
                        new String[]{tranEquipType.toString(), apptEquipType.toString()});
            }

        }
    }
}
