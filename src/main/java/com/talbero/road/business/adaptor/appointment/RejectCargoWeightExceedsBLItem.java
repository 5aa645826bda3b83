/*
 * Gate appointment task that delegates to the appointment's own check of its container gross
 * weight against the BL item. The check runs only when the holder, its transaction and the
 * transaction's appointment all exist; a null at any step skips it silently.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectCargoWeightExceedsBLItem extends BaseGateTaskAdaptor implements IGateAppointmentTask {

    public static final String BEAN_ID = "rejectCargoWeightExceedsBlItem";

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        if (inDao != null && inDao.getTran() != null && inDao.getTran().getTranAppointment() != null) {
            inDao.getTran().getTranAppointment().validateAppointmentCtrGrossWeightForBlItem();
        }
    }
}
