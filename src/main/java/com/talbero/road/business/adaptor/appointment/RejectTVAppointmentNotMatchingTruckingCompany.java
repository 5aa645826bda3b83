/*
 * Gate task that checks the trucking company on the truck visit's appointment against the company
 * on the truck visit. When the two differ, it appends a SEVERE message to the message collector
 * and never throws.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTVAppointmentNotMatchingTruckingCompany extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID = "rejectTVAppointmentNotMatchingTruckingCompany";

    public RejectTVAppointmentNotMatchingTruckingCompany() {
        super();
    }

    /**
     * Checking the Appointment trucking company against the truck visit
     *
     * @param inDao TransactionAndVisitHolder instance
     */
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tvdtls = inDao.getTv();
        if (tvdtls != null) {
            IAppointment appt = inDao.getTruckVisitAppointment();
            if (appt == null) {
                return;
            }
            TruckingCompany apptTruckingCompany = appt.getTruckingCompany();
            TruckingCompany tvdtlsTrkCompany = tvdtls.getTvdtlsTrkCompany();
            // Compares with TruckingCompany.equals and only when both sides have a company, so a
            // company missing on either the appointment or the visit is never reported here.
            if (apptTruckingCompany != null && tvdtlsTrkCompany != null &&
                    !apptTruckingCompany.equals(tvdtlsTrkCompany)) {
                // The message arguments are the appointment number, then getBzuId() of the
                // appointment's company, then getBzuId() of the visit's company, in that order.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_TRUCK_CO_DIFFERS_FROM_TRANS_TRUCK_CO, null,
                        new Object[]{appt.getApptNbr(),
                                apptTruckingCompany.getBzuId(),
                                tvdtlsTrkCompany.getBzuId()});
            }

        }
    }


}
