/*
 * Compares the gate where the transaction is being processed with the gate named on its
 * appointment, and adds a SEVERE wrong-gate message when they differ. The holder's gate is used
 * first, with the gate on the transaction's truck visit as the fallback.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Verify if appointment lines up with the gate the transaction is processed in.
 *
 */
public class RejectAppointmentNotMatchingGate extends BaseGateTaskAdaptor
        implements IGateAppointmentTask {





    public static final String BEAN_ID = "rejectAppointmentNotMatchingGate";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran == null) {
            return;
        }
        // Reads the appointment through the holder's transaction, which is the same object as
        // tran.
        IAppointment appointment = inDao.getTran().getTranAppointment();
        //No appointment to compare to.
        if (appointment == null) {
            return;
        }
        // The visit's gate is read only when the holder has no gate.
        Gate tvGate = inDao.getGate() != null ? inDao.getGate() : tran.getTranTruckVisit().getTvdtlsGate();
        Gate apptGate = appointment.getGate();
        // An unknown processing gate is never reported. An appointment with no gate but a known
        // processing gate counts as a mismatch, because equals(null) is false.
        if (tvGate == null || tvGate.equals(apptGate)) {
            return;
        }
        //Gate mismatch to the original appointment.
        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                RoadPropertyKeys.GATE__APPT_WRONG_GATE, null,
                new String[]{tran.getTranAppointmentNbr(),
                        tvGate.getGateId(),
                        apptGate != null ? apptGate.getGateId() : null});
    }
}
