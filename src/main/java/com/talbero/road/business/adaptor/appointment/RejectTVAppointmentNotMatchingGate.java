package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Rejects the truck if it arrives at the wrong gate for its appointment.
 * <br/>
 * If the specified TV has an appointment, and:
 * the gate where the truck has arrived is known, and
 * it is different than the appointment gate,
 * Then the truck has arrived at the wrong gate.
 *
 */
public class RejectTVAppointmentNotMatchingGate
    extends BaseGateTaskAdaptor
    implements IGateAppointmentTask
{
    public static final String BEAN_ID = "rejectTVAppointmentNotMatchingGate";

    @Override
    public void execute(TransactionAndVisitHolder inDao)
    {
        TruckVisitDetails tvdtls = inDao.getTv();
        if (tvdtls != null)
        {
            IAppointment appointment = inDao.getTruckVisitAppointment();
            if (appointment != null)
            {
                // The holder's gate takes precedence over the visit's gate. When neither is known,
                // the truck is not rejected.
                Gate tvGate = (inDao.getGate() != null)
                        ? inDao.getGate() : tvdtls.getTvdtlsGate();
                // Gates are compared with equals against the appointment's gate.
                if (tvGate != null && appointment.getGate() != null && !tvGate.equals(appointment.getGate()))
                {
                    // The appointment number is passed through String.valueOf, so a null number
                    // prints as "null" in the message.
                    RoadBizUtil.getMessageCollector().appendMessage(
                            MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__APPT_WRONG_GATE, null,
                            new String[]{
                                    String.valueOf(tvdtls.getTvdtlsTvAppointmentNbr()),
                                    tvGate.getGateId(),
                                    appointment.getGate().getGateId()});

                }
            }
        }
    }
}
