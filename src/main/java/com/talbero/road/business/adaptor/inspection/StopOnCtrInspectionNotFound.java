package com.talbero.road.business.adaptor.inspection;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 *  Inspectable task adaptor that stops the transaction when no container
 *  inspection has been found.
 */

public class StopOnCtrInspectionNotFound extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "stopOnCtrInspectionNotFound";

    public StopOnCtrInspectionNotFound() {
    }

    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {

        // Aborts the transaction rather than reporting a message, however the missing container
        // inspection came about.
        if (inDao.getCtrInspection() == null) {
            inDao.setAborted(true);
        }

    }
}
