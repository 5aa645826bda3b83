package com.talbero.road.business.adaptor.accessory;

import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

/**
 * If the line on the transaction cannot use the container accessory on the transaction,
 * then reject the transaction.
 */
public class RejectContainerAccessoryCannotBeUsedByLine extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectContainerAccessoryCannotBeUsedByLine";

    public RejectContainerAccessoryCannotBeUsedByLine() {
    }

    /**
     * Rejects the truck transaction when its container accessory cannot be used by the line.
     *
     * @param inDao
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();

        // With no transaction, nothing is checked.
        if (tran != null) {
            Accessory inCtrAcc = tran.getTranCtrAccessory();
            ScopedBizUnit inLine = tran.getTranLine();
            TruckingCompany inTrkc = tran.getTranTruckingCompany();
            // This is the container half of RejectAccessoryCannotBeUsedByLine. The accessory is
            // passed even when null, which leaves that case to rejectCannotBeUsedByLine.
            RoadBizUtil.rejectCannotBeUsedByLine(inLine, inTrkc, inCtrAcc);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(RejectContainerAccessoryCannotBeUsedByLine.class);
}
