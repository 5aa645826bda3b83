package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.springframework.util.StringUtils;

/**
 * A task to reject appointments if the appointment driver differs from the transaction driver
  *
 */

public class RejectAppointmentForDifferentDriver extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID  = "rejectAppointmentForDifferentDriver";

    /**
     * Set an error for the transaction if the driver id for the transaction differs from the
     * driver id on the appointment.
     * @param inDao --  holds the transaction
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            // The transaction's driver card id is taken from its truck visit, not from the
            // transaction itself.
            String tranDriverCardId = tran.getTranTruckVisit().getTvdtlsDriverCardId();
            IAppointment appt = inDao.getTran().getTranAppointment();
            if(appt == null){
                return;//If the appointment is null, this cannot be validated.
            }
            // A mismatch is reported only when the transaction has a card id and the appointment
            // driver has a non-empty one. An empty transaction card id against a non-empty
            // appointment id still counts as a mismatch.
            if (tranDriverCardId != null && appt.getTruckDriver() != null &&
                    StringUtils.hasLength(appt.getTruckDriver().getDriverCardId()) &&
                    !(appt.getTruckDriver().getDriverCardId().equals(tranDriverCardId))) {
                // The message arguments are the appointment number, the appointment card id and
                // the transaction card id.
                RoadBizUtil.getMessageCollector().
                        appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__APPT_DRIVER_CARD_MISMATCH, null,
                        new Object[]{appt.getApptNbr(), appt.getTruckDriver().getDriverCardId(), tranDriverCardId });
            }
        }
    }
}
