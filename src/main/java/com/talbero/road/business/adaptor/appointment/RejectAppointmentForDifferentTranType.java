package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Used to test the transaction sub type for equality between the appointment and transaction
 *
 */
public class RejectAppointmentForDifferentTranType extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID  = "rejectAppointmentForDifferentTranType";

    /**
     * Set a message for the transaction iff the transaction sub type for an appointment does not match the
     * transaction sub type for the transaction
     * @param inDao -- contains all of the objects related to the transaction
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            // The helper yields the concrete GateAppointment, whose getGapptNbr is used in the
            // message.
            GateAppointment appt  = GateTaskHelper.extractGateAppointment(tran);
            if( appt != null ) {
                // String.valueOf turns a null sub type into the text "null", so the null checks
                // below always pass. A missing sub type on one side is compared as that text.
                String apptTranType = String.valueOf(appt.getTranSubTypeEnum());
                String gateTranType = String.valueOf(tran.getTranSubType());

                // Sub types are compared by their string form, not by enum identity.
                if( apptTranType!=null && gateTranType!=null && !apptTranType.equals(gateTranType) ) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__APPT_SUB_TYPE_DIFFERS_FROM_TRANS_SUB_TYPE, null,
                            new Object[]{appt.getGapptNbr(), apptTranType,gateTranType });
                }

            }
        }
    }
}
