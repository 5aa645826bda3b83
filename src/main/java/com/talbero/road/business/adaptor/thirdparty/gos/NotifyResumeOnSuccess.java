/*
 * Runs the same notify-resume step as its parent, but the holder-based entry passes
 * SEND_ON_SUCCESS. The message is then sent whenever GOS is enabled and no severe error is
 * recorded, whatever the client type or wait status.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class NotifyResumeOnSuccess extends NotifyResume {

    public static final String BEAN_ID = "notifyResumeOnSuccess";

    @Override
    public void execute(final TransactionAndVisitHolder inOutDao) throws BizViolation {
        execute(inOutDao.getGate(), inOutDao.getStage().getId(), inOutDao.getLane(), inOutDao.getTv(), false, inOutDao.getAppointmentDate(), SEND_ON_SUCCESS, inOutDao.getErrorMessages(), inOutDao.getGateClientType());
    }
}
