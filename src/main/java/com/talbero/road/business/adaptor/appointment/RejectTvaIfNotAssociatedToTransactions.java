/*
 * Gate task that flags a truck visit appointment holding no gate appointments by appending a
 * SEVERE message with no parameters to the message collector, instead of throwing.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Check whether the truck visit appointment is attached to the transactions or not.
 */
public class RejectTvaIfNotAssociatedToTransactions extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTvaIfNotAssociatedToTransactions";

    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckVisitAppointment tva = inDao.getTruckVisitAppointment();
        // A null gate appointment set is treated the same as an empty one, and when the holder has
        // no truck visit appointment the check is skipped entirely.
        if(tva != null && (tva.getTvapptGateApptSet() == null || tva.getTvapptGateApptSet().isEmpty())){
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TV_APPT_HAS_NO_TRANS, null, null);
        }
    }
}
