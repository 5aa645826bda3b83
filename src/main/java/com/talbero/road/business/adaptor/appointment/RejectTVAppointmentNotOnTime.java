package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.api.IGateAppointmentManager;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTVAppointmentNotOnTime extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID = "rejectTVAppointmentNotOnTime";

    public RejectTVAppointmentNotOnTime() {
        super();
    }

    /**
     * Validate the appointment time on entry.
     *
     * @param inDao TransactionAndVisitHolder instance
     */
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tv = inDao.getTv();
        IAppointment appt = inDao.getTruckVisitAppointment();

        if (appt != null && tv != null) {
            GateLane lane = tv.getTvdtlsEntryLane();
            // This should ONLY be enforced if the lane is marked to need an appointment.
            if(lane == null || Boolean.TRUE.equals(lane.getGatelnNeedsAppointment())) {
                IGateAppointmentManager apptManager = (IGateAppointmentManager) Roastery.getBean("gateAppointmentManager");
                // A NumberFormatException adds no message, so the visit passes this check.
                try {
                    apptManager.validateAppointmentTime(appt);
                } catch (BizViolation inBizViolation) {
                    // The violation goes into the message collector instead of propagating, so
                    // later gate tasks still run.
                    RoadBizUtil.appendExceptionChain(inBizViolation);
                } catch (NumberFormatException e) {
                    // if there's no appointment time not marked as entering on time
                }
            }
        }
    }
}
