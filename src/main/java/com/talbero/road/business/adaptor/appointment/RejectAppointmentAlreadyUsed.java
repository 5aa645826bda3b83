/*
 * Checks the gate appointment of the holder's current transaction and records severe messages in
 * the shared message collector instead of throwing. A used appointment is compared against the
 * active or complete transactions found for its number. An unused appointment is only checked for
 * the canceled and expired states. Nothing on the transaction or the appointment is changed.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

/**
 * Determines if the appt has already been used by a different tran or unit, or is canceled or expired,
 * and records the matching error messages
 *
 */
public class RejectAppointmentAlreadyUsed extends BaseGateTaskAdaptor implements IGateAppointmentTask {

    public static final String BEAN_ID = "rejectAppointmentAlreadyUsed";

    public void execute(TransactionAndVisitHolder inDao) {
        // Assumes the holder's transaction is not null; a null transaction throws here before any
        // check runs.
        IAppointment appt = inDao.getTran().getTranAppointment();
        if (appt != null) {
            AppointmentStateEnum state =  appt.getApptState();
            Long apptNbr = appt.getApptNbr();
            if (appt.isUsed()) {
                boolean isUsedByDifferentTran = false;
                StringBuilder tranNbrs = null;
                String currTranContainerNbr = null;

                // The appointment number is matched as a string against transactions in the active
                // and complete statuses.
                List<TruckTransaction> transactions = TruckTransaction.findTransactionsByAppointmentNbr(String.valueOf(apptNbr), TruckTransaction.ACTIVE_COMPLETE_STATUSES);
                if (inDao.getTran() != null) {
                    currTranContainerNbr = inDao.getTran().getTranCtrNbr();
                }
                // An appointment marked used with no matching transaction is still treated as used
                // by another transaction, and "?" stands in for the transaction numbers in the
                // message.
                if (transactions.isEmpty()) {
                    tranNbrs = new StringBuilder("?");
                    isUsedByDifferentTran = true;
                } else {
                    for (TruckTransaction tran : transactions) {
                        // Any found transaction with a different primary key flags the appointment
                        // as used elsewhere.
                        if(!tran.getPrimaryKey().equals(inDao.getTran().getPrimaryKey())){
                            isUsedByDifferentTran = true;
                        }

                        String tranUnitId = null;
                        if(tran.getTranUnit() != null && tran.getTranUnit().getUnitId() != null){
                            tranUnitId = tran.getTranUnit().getUnitId();
                        }

                        // A unit id that differs from the current container number also flags it.
                        // A missing unit id or a missing container number skips this comparison
                        // rather than flagging it.
                        if (tranUnitId != null) {
                            if (currTranContainerNbr != null) {
                                if (!currTranContainerNbr.equals(tranUnitId)) {
                                    isUsedByDifferentTran = true;
                                }
                            }
                        }

                        // Every found transaction number is listed, comma separated, including the
                        // current transaction's own. Example: transactions 12 and 15 give "12,
                        // 15".
                        if (tranNbrs == null) {
                            tranNbrs = new StringBuilder(String.valueOf(tran.getTranNbr()));
                        } else {
                            tranNbrs.append(", ").append(String.valueOf(tran.getTranNbr()));
                        }
                    }
                }
                // When the only found transaction is the current one with a matching unit, no
                // message is recorded.
                if (isUsedByDifferentTran) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__APPT_ALREADY_USED_BY_TRANSACTION, null, new Object[]{apptNbr, tranNbrs.toString()});
                }
            } else {
                // Unused appointments in any state other than canceled or expired record nothing.
                if(AppointmentStateEnum.CANCEL.equals(state)) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__APPT_ALREADY_CANCELED, null, new Object[]{apptNbr});
                } else if (AppointmentStateEnum.EXPIRED.equals(state)) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__APPT_ALREADY_EXPIRED, null, new Object[]{apptNbr});
                }
            }

        }
    }

}
