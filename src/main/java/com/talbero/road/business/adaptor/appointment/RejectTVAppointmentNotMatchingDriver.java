package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.springframework.util.StringUtils;

/**
 * Rejects the truck if it does not match the driver assigned to the appointment.
 * <br/>
 * If the specified TV has an appointment, and:
 * The appointment has a specified driver card id, and
 * the driver card id specified during check in does not match the driver card id specified in the appointment,
 * Then the truck is rejected.
 *
 */
public class RejectTVAppointmentNotMatchingDriver extends BaseGateTaskAdaptor implements IGateAppointmentTask {

    public static final String BEAN_ID = "rejectTVAppointmentNotMatchingDriver";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tvdtls = inDao.getTv();
        // Without a truck visit or a truck visit appointment, nothing is checked.
        if (tvdtls != null) {
            // Get the driver card id specified during check in
            String driverCardId = tvdtls.getTvdtlsDriverCardId();

            // Get the truck visit appointment
            TruckVisitAppointment appt = inDao.getTruckVisitAppointment();
            if (appt == null) {
                return;
            }

            // Check if the appointment has set the driver card id and that it does not match the driver card id entered by the trucker during check in
            if (StringUtils.hasLength(appt.getTvapptDriverCardId())
                    && !appt.getTvapptDriverCardId().equals(driverCardId)) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_DRIVER_CARD_MISMATCH,
                        null, new Object[]{appt.getApptNbr(),appt.getTvapptDriverCardId(),
                                    driverCardId});
            }
        }
    }
}
