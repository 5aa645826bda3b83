/*
 * Rejects a truck at the gate when no open appointment exists for it. The truck id is used as the
 * lookup key, falling back to the license number when the truck id is null. If the appointment
 * finder returns an empty list, a severe message naming that key is appended to the message
 * collector.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

/**
 * Rejects the truck if no open appointment exists for its truck id, or its license number if it has no truck id.
 */
public class RejectNoAppointmentForTruck
    extends BaseGateTaskAdaptor
    implements IGateAppointmentTask
{
    public static final String BEAN_ID = "rejectNoAppointmentForTruck";

    @Override
    public void execute(TransactionAndVisitHolder inDao)
    {
        String truckId = inDao.getTv().getTvdtlsTruckId();
        // An empty but non-null truck id is still used; only null falls back to the license
        // number.
        String truckIdOrLicense = (truckId != null) ? truckId : inDao.getTv().getTvdtlsTruckLicenseNbr();

        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");

        List appointments = af.findOpenAppointmentsForTruck(truckIdOrLicense);

        // Any number of open appointments, one or more, lets the truck pass; a severe message
        // naming the lookup key is added only for an empty list.
        if (appointments.isEmpty())
        {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                            RoadPropertyKeys.GATE__APPT_NONE_FOR_TRUCK,
                                                            null, new Object[] { truckIdOrLicense } );
        }
    }
}
