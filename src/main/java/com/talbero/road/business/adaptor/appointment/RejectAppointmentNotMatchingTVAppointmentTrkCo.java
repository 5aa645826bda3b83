/*
 * Checks that the trucking company on a transaction's gate appointment matches the trucking
 * company on the truck visit appointment. The visit appointment is taken from the holder, or from
 * the gate appointment's link when the holder has none. If either appointment or either company is
 * missing, the check is silent; otherwise differing companies produce a SEVERE message with both
 * business unit ids.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Verify if transaction appointment trucking company matches the visit appointment trucking company.
 *
 */
public class RejectAppointmentNotMatchingTVAppointmentTrkCo extends BaseGateTaskAdaptor
    implements IGateAppointmentTask {


    public static final String BEAN_ID = "rejectAppointmentNotMatchingTVAppointmentTrkCo";


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran == null) {
            return;
        }
        // A null gate appointment from GateTaskHelper ends the check just below.
        GateAppointment appt = GateTaskHelper.extractGateAppointment(tran);

        TruckVisitAppointment tvAppt = inDao.getTvAppt();
        // Fall back to the visit appointment of the gate appointment.
        if (tvAppt == null && appt != null) {
            // This fallback reads the visit appointment that the gate appointment itself points
            // to.
            tvAppt = appt.getGapptTruckVisitAppointment();
        }
        if (appt == null || tvAppt == null) {
            return;
        }

        TruckingCompany gapptTrkco = appt.getGapptTruckingCompany();
        TruckingCompany tvApptTrkco = tvAppt.getTruckingCompany();
        // A company missing on either side does not count as a difference.
        if (gapptTrkco != null && tvApptTrkco != null) {
        	if(!gapptTrkco.equals(tvApptTrkco)){
        		// Arguments: the appointment number wrapped in an inner Object array, then the
        		// gate appointment company's bzu id, then the visit appointment company's bzu id.
        		RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__APPT_TRUCKING_COMPANY_DIFFERS_FROM_TVAPPT_TRUCKING_COMPANY, null,
                    new Object[]{new Object[]{appt.getGapptNbr()},
                            gapptTrkco.getBzuId(),
                            tvApptTrkco.getBzuId()});
        	}
        }
    }

}
