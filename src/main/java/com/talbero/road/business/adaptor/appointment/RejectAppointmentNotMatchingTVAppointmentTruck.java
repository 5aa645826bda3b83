/*
 * Compares two truck identifiers between a transaction's gate appointment and the truck visit
 * appointment: the truck id and the license plate number. The visit appointment comes from the
 * holder or, as a fallback, from the gate appointment's link. Each pair is checked on its own,
 * skipped when either value is null, and adds its own SEVERE message when the values differ.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Verify if transaction appointment truck ID and truck license nbr match the visit appointment truck ID and truck license nbr.
 *
 */
public class RejectAppointmentNotMatchingTVAppointmentTruck extends BaseGateTaskAdaptor
    implements IGateAppointmentTask {


    public static final String BEAN_ID = "rejectAppointmentNotMatchingTVAppointmentTruck";


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran == null) {
            return;
        }
        // If GateTaskHelper finds no gate appointment, the null test below ends the task.
        GateAppointment appt = GateTaskHelper.extractGateAppointment(tran);

        TruckVisitAppointment tvAppt = inDao.getTvAppt();
        // Fall back to the visit appointment of the gate appointment.
        if (tvAppt == null && appt != null) {
            // Uses the visit appointment attached to the gate appointment when the holder supplies
            // none.
            tvAppt = appt.getGapptTruckVisitAppointment();
        }
        if (appt == null || tvAppt == null) {
            return;
        }

        //Check the Truck Nbr.

        String gapptTruckId = appt.getGapptTruckId();
        String tvApptTruckId = tvAppt.getTvapptTruckId();
        // Truck ids are compared with String.equals, so any difference in case or spacing counts
        // as a mismatch.
        if (gapptTruckId != null && tvApptTruckId != null) {
	        if(!gapptTruckId.equals(tvApptTruckId)){
		        // First argument is an inner array holding the appointment number, then the gate
		        // appointment truck id, then the visit appointment truck id.
		        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
		                RoadPropertyKeys.GATE__APPT_TRUCK_ID_DIFFERS_FROM_TVAPPT_TRUCK_ID, null,
		                new Object[]{new Object[]{appt.getGapptNbr()},
		                        gapptTruckId,
		                        tvApptTruckId});
	        }
        }

        //Check the License Plate.

        String gapptTruckLicense = appt.getGapptTruckLicenseNbr();
        String tvApptTruckLicense = tvAppt.getTvapptTruckLicenseNbr();
        // The license check runs whatever the truck id outcome was, so one transaction can receive
        // both messages.
        if (gapptTruckLicense != null && tvApptTruckLicense != null) {
        	if(!gapptTruckLicense.equals(tvApptTruckLicense)){
		        // Same argument layout as the truck id message, carrying the two license numbers
		        // instead.
		        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
		                RoadPropertyKeys.GATE__APPT_TRUCK_LICENSE_DIFFERS_FROM_TVAPPT_TRUCK_LICENSE, null,
		                new Object[]{new Object[]{appt.getGapptNbr()},
		                        gapptTruckLicense,
		                        tvApptTruckLicense});
			}
	    } 
    }

}
