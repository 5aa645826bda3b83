package com.talbero.road.business.adaptor.accessory;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

/**
 * If the line on the transaction cannot use the chassis or container accessory on the transaction,
 * then reject the transaction.
 */
public class RejectAccessoryCannotBeUsedByLine extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectAccessoryCannotBeUsedByLine";

    public RejectAccessoryCannotBeUsedByLine() {
    }

    /**
     * Rejects the truck transaction when an accessory on it cannot be used by the line.
     *
     * @param inDao
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();

        // Both checks use the same line and trucking company. A null accessory is passed to
        // rejectCannotBeUsedByLine as it is. The chassis-only and container-only tasks each run
        // one of these two checks.
        if (tran != null) {
            tran.getTranLine();

            // Perform the Chassis reject
            RoadBizUtil.rejectCannotBeUsedByLine(tran.getTranLine(), tran.getTranTruckingCompany(), tran.getTranChsAccessory());

            // Perform the Container reject
            RoadBizUtil.rejectCannotBeUsedByLine(tran.getTranLine(), tran.getTranTruckingCompany(), tran.getTranCtrAccessory());
        }
    }

    private static final Logger LOGGER = Logger.getLogger(RejectAccessoryCannotBeUsedByLine.class);
}
