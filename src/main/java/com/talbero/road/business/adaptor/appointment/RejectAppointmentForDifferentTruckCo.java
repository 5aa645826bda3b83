package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * A task to protect against mismatched trucking companies between the appointment and the transaction.
 *
 */
public class RejectAppointmentForDifferentTruckCo extends BaseGateTaskAdaptor
        implements IGateAppointmentTask
{
    public static final String BEAN_ID  = "rejectAppointmentForDifferentTruckCo";

    /**
     * Set a message for the transaction iff the trucking company for an appointment does not match the
     * trucking company for the transaction
     * @param inDao -- contains all of the objects related to the transaction
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            // The appointment comes from the transaction through GateTaskHelper, not from the
            // holder.
            IAppointment appt  = GateTaskHelper.extractGateAppointment(tran);
            if(appt == null){
                return;//If the appointment is null, this cannot be validated.
            }
            // see if the truckingCompanies match
            TruckingCompany apptTruckingCompany = appt.getTruckingCompany();
            TruckingCompany tranTruckingCompany = tran.getTranTruckingCompany();
            // No message is raised when either side has no trucking company. For example, an
            // appointment created with a null company is never rejected here.
            if( apptTruckingCompany != null && tranTruckingCompany != null ) {
                // Companies are compared with equals on the entities, and the message reports both
                // BZU ids along with the appointment number.
                if( !apptTruckingCompany.equals( tranTruckingCompany) ) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__APPT_TRUCK_CO_DIFFERS_FROM_TRANS_TRUCK_CO, null,
                            new Object[]{appt.getApptNbr(), apptTruckingCompany.getBzuId(),tranTruckingCompany.getBzuId() });
                }
            }
        }

    }
}
