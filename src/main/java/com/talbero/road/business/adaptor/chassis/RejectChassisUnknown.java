package com.talbero.road.business.adaptor.chassis;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject a chassis number if there is one in the transaction, but it cannot be "made known".
 * <p/>
 * The transaction may legitimately have a chassis number without an identified chassis. Our conventions
 * require this for specific kinds of chassis. Condition the behavior, or modify this class, if the customer
 * requires it. We do check transaction.isChsOwners() first though.
 */
public class RejectChassisUnknown extends BaseGateTaskAdaptor {
    /**
     * @param inOutDao the transaction DAO
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        if(tran != null) {
            // A null owner's-chassis flag counts as false, so only an explicit true exempts the
            // transaction.
            boolean ownerChs = tran.getTranChsIsOwners() == null ? false : tran.getTranChsIsOwners();
            // This is severe only when a number was entered but no chassis entity is linked. The
            // entered number is the message parameter.
            if (tran.getTranChsNbr() != null && tran.getTranChassis() == null && !ownerChs) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHS_UNKNOWN, null,
                        new String[]{tran.getTranChsNbr()});
            }
        }
    }
}
