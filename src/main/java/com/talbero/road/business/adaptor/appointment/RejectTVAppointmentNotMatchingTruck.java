/*
 * Gate task that compares the truck license number and truck id on the truck visit's appointment
 * with those recorded on the truck visit. It appends a SEVERE message to the shared message
 * collector for each mismatch rather than throwing. It does nothing when the holder has no truck
 * visit details or no appointment.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.springframework.util.StringUtils;

public class RejectTVAppointmentNotMatchingTruck extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID = "rejectTVAppointmentNotMatchingTruck";

    public RejectTVAppointmentNotMatchingTruck() {
        super();
    }

    /**
     * Checking the Appointment license Nbr and truck id against the truck visit
     *
     * @param inDao TransactionAndVisitHolder instance
     */
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tvdtls = inDao.getTv();
        if (tvdtls != null) {
            // Read before the appointment null check; a null value here still counts as a mismatch
            // below whenever the appointment carries a value.
            String tvdtlsTruckLicenseNbr = tvdtls.getTvdtlsTruckLicenseNbr();
            String tvdtlsTruckId = tvdtls.getTvdtlsTruckId();
            IAppointment appt = inDao.getTruckVisitAppointment();

            if (appt == null) {
                return;
            }
            // the license must match if present on the appointment
            if (StringUtils.hasLength(appt.getTruckLicenseNbr()) &&
                    !appt.getTruckLicenseNbr().equals(tvdtlsTruckLicenseNbr)) {
                // String equals is case-sensitive, so an appointment license "ABC1" against a
                // visit license "abc1" is reported, while a null or empty license on the
                // appointment skips the check.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_TRUCK_LICENSE_NBR_MISMATCH, null, new Object[]
                                {appt.getApptNbr(),
                                        appt.getTruckLicenseNbr(),
                                        tvdtlsTruckLicenseNbr});
            }
            // the truck id must match if present on the appointment
            if (StringUtils.hasLength(appt.getTruckId()) && !appt.getTruckId().equals(tvdtlsTruckId)) {
                // Runs independently of the license check, so one visit can collect both messages;
                // the arguments are the appointment number, the appointment's truck id, then the
                // visit's truck id.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_TRUCK_ID_MISMATCH, null, new Object[]
                                {appt.getApptNbr(), appt.getTruckId(), tvdtlsTruckId});
            }
        }
    }

}
