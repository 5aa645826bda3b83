package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 *  Inspectable task adaptor that stops the transaction when no chassis
 *  inspection has been found.
 */

public class StopOnChsInspectionNotFound extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "stopOnChsInspectionNotFound";

    public StopOnChsInspectionNotFound() {
    }

    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {

        // Aborts the transaction rather than reporting a message, however the missing chassis
        // inspection came about.
        if (inDao.getChsInspection() == null) {
            inDao.setAborted(true);
        }

    }
}
