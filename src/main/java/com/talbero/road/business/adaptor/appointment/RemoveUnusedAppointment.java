/*
 * Gate task that looks up the truck visit appointment by the appointment number on the visit
 * details and asks it to detach the gate appointments it considers unused.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RemoveUnusedAppointment extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID = "removeUnusedAppointment";

    public RemoveUnusedAppointment() {
        super();
    }

    /**
     * Disassociates unused gate appointments from the truck visit appointment.
     *
     * @param inDao TransactionAndVisitHolder instance
     */
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckVisitDetails tvdtls = inDao.getTv();
        if (tvdtls != null) {
            // The appointment is looked up again by the number on the visit details rather than
            // taken from the holder; a null result, or an empty gate appointment set, leaves
            // everything unchanged.
            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvdtls.getTvdtlsTvAppointmentNbr());
            if (tva != null && !tva.getTvapptGateApptSet().isEmpty()) {
                tva.disassociateUnused();
            }
        }
    }
}
