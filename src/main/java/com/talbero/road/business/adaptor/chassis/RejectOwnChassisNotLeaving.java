/*
 * For own-chassis transactions, compares the chassis number taken with the number assigned and
 * adds a severe mismatch message when they differ. Transactions without the flag are skipped.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject an own-chassis transaction when the chassis taken differs from the chassis assigned.
 *
 */
public class RejectOwnChassisNotLeaving extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectOwnChassisNotLeaving";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran.getTranChsIsOwners()) {
            String chsNbrAssigned = tran.getTranChsNbrAssigned();
            String chsNbrTaken = tran.getTranChsNbr();
            // If both numbers are null, there is no mismatch. If only the assigned number is null,
            // it is a mismatch. If an assigned number exists, any other taken value, including
            // null, is a mismatch, and the comparison is exact.
            boolean mismatch = false;
            if (chsNbrAssigned == null && chsNbrTaken != null) {
                mismatch = true;
            } else if (chsNbrAssigned != null) {
                mismatch = !chsNbrAssigned.equals(chsNbrTaken);
            }
            if (mismatch) {
                // The message parameters are the taken number first, then the assigned one.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__OWN_CHS_MISMATCH, null,
                        new String[]{chsNbrTaken, chsNbrAssigned});
            }
        }
    }
}
