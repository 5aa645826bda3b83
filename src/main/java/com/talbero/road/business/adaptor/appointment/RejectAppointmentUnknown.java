/*
 * Adds a SEVERE unknown-appointment message when the holder carries an appointment number but the
 * transaction has no appointment for it.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Verify if identified Appointment is known and can be identified.
 */
public class RejectAppointmentUnknown extends BaseGateTaskAdaptor implements IGateAppointmentTask {





    public static final String BEAN_ID = "rejectAppointmentUnknown";

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("static-access")
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        String apptNbr = inDao.getAppointmentNbr();
        // Without a number there is nothing to look up, so the task ends here.
        if (apptNbr == null) {
            return;
        }
        // inDao.getTran() is used without a null check, so this task expects a transaction
        // whenever a number is present.
        IAppointment appt = inDao.getTran().getTranAppointment();
        if (appt == null) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__APPT_UNKNOWN, null, new String[]{apptNbr});
        }
    }


}
