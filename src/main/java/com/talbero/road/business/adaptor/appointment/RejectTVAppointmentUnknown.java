package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Appointment tasks for a truck visit by appt nbr should check the Appt exists.
 */
public class RejectTVAppointmentUnknown extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID = "rejectTVAppointmentUnknown";

    public RejectTVAppointmentUnknown() {
        super();
    }

    /**
     * If the user supplied an appointment number on the truck visit,
     * this forces a failure of the visit if there is no such appointment.
     *
     * @param inDao TransactionAndVisitHolder instance
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        String apptNbr = inDao.getTVAppointmentNbr();
        // The external reference is read only when a truck visit exists. Without one, only the
        // appointment number can trigger this check.
        String apptExternalRef = inDao.getTv() != null ? inDao.getTv().getTvdtlsTvAppointmentExternalRef() : null;
        // If neither reference was supplied, no appointment is expected and nothing is reported.
        if (apptNbr != null || apptExternalRef != null) {
            IAppointment tvappt = inDao.getTruckVisitAppointment();
            if (tvappt == null) {
                // The message names the appointment number when both were given, and falls back to
                // the external reference otherwise.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_UNKNOWN,
                        null,
                        new String[]{apptNbr != null ? apptNbr : apptExternalRef});
            }
        }
    }
}
