/*
 * Passes the visit and gate console to the inherited printAllDocumentsToGos, but only when the
 * workflow runs for a trouble clerk; otherwise it does nothing.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class PrintAllDocumentsAtTrouble extends GosPrintAdaptor {
    public static final String BEAN_ID = "printAllDocumentsAtTrouble";
    @Override
    public void execute(final TransactionAndVisitHolder inOutDao) {
        TruckVisitDetails tvdtls = inOutDao.getTv();
        if (inOutDao.isTroubleClerk()){
            printAllDocumentsToGos(tvdtls, inOutDao.getGateConsole());
        }
    }

}
