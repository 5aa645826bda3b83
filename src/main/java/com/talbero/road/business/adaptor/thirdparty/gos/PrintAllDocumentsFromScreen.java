/*
 * Passes the visit and gate console to the inherited printAllDocumentsToGos when the client type
 * is CLERK or not set. Any other client type, such as AUTOGATE, prints nothing.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class PrintAllDocumentsFromScreen extends GosPrintAdaptor {

    public static final String BEAN_ID = "printAllDocumentsFromScreen";

    @Override
    public void execute(final TransactionAndVisitHolder inOutDao) {
        TruckVisitDetails tvdtls = inOutDao.getTv();
        if (inOutDao.getGateClientType() == null || GateClientTypeEnum.CLERK.equals(inOutDao.getGateClientType())){
            printAllDocumentsToGos(tvdtls, inOutDao.getGateConsole());
        }
    }
}
