/*
 * Rejects a truck visit whose chassis carries more TEU than its truck visit appointment allows, by
 * adding a SEVERE message instead of throwing. The appointment's explicit chassis total TEU is
 * used as the limit when it is set. Otherwise the total TEU of the appointment's chassis profile
 * is used.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectChassisProfileAppointmentTeuExceeded extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectChassisProfileAppointmentTeuExceeded";
    
    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckVisitAppointment appt = inDao.getTruckVisitAppointment();
        Integer chassisTeu = inDao.getTv().getChassisTeu();
        // Nothing is checked when there is no truck visit appointment or when the visit has no
        // chassis TEU recorded.
        if (appt != null && chassisTeu != null) {
            Integer apptTeu = null;
            
            // For example, an appointment total of 2 with a profile total of 4 gives a limit of 2.
            // With neither value set, the limit stays null and the check is skipped.
            if (appt.getTvapptChassisTotalTeu() != null) {
                apptTeu = appt.getTvapptChassisTotalTeu();
            } else if (appt.getTvapptChassisProfile() != null) {
                apptTeu = appt.getTvapptChassisProfile() != null ?
                        Integer.valueOf(appt.getTvapptChassisProfile().getTotalTeu()) :
                        null;
            }
            
            // The test is strictly greater than, so chassis TEU 4 against a limit of 4 passes and
            // 5 is rejected.
            if (apptTeu != null && chassisTeu > apptTeu) {
                ChassisProfile chpro = inDao.getTv().getTvdtlsChassisProfile();
                // When the visit has a chassis profile, a different message is used that also
                // names the profile id.
                if (chpro != null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__CHASSIS_PROFILE_APPOINTMENT_TEU_EXCEEDED, null,
                            new Object[]{chpro.getChproId(), String.valueOf(chassisTeu), String.valueOf(apptTeu)});
                } else {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__CHASSIS_APPOINTMENT_TEU_EXCEEDED, null,
                            new Object[]{String.valueOf(chassisTeu), String.valueOf(apptTeu)});
                }
            }
        }
    }
}
