/*
 * Runs GateAppointment.checkDuplicate for the transaction's equipment number, subtype and gate,
 * passing along the holder's appointment. The equipment number is the entered container number, or
 * the assigned container number if none was entered.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

public class RejectDuplicateTranAppointment extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectDuplicateTranAppointment";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        String eqNbr = tran.getTranCtrNbr() != null ? tran.getTranCtrNbr() : tran.getTranCtrNbrAssigned();
        GateAppointment thisAppt = inOutDao.getAppt();
        // For a bare chassis the chassis number, entered or else assigned, replaces any container
        // number picked above.
        if (tran.isBareChassis()) {
            eqNbr = tran.getTranChsNbr() != null ? tran.getTranChsNbr() : tran.getTranChsNbrAssigned();
        }
        // When no number of the chosen kind exists, the duplicate check is skipped.
        if (eqNbr != null) {
            GateAppointment.checkDuplicate(eqNbr, tran.getTranSubType(), tran.getGate(), thisAppt);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(RejectDuplicateTranAppointment.class);
}
