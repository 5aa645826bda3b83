package com.talbero.road.business.adaptor.appointment;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class StopOnAppointmentFailure extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID = "stopOnAppointmentFailure";

    public StopOnAppointmentFailure() {
        super();
    }

    /**
     * Force a fail of the process if the appointment has a problem
     *
     * @param inDao TransactionAndVisitHolder instance
     */
    public void execute(TransactionAndVisitHolder inDao) {
        // This only ever sets the abort flag. It never clears an abort set earlier, so a run with
        // no appointment failure leaves the holder unchanged.
        if (inDao.hasAppointmentFailure()) {
            inDao.setAborted(true);
        }
    }

}
