/*
 * Adds a severe message naming both numbers when the entered chassis number differs from the
 * assigned one.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectChassisSubstitution extends BaseGateTaskAdaptor {
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        // The numbers are compared only when both are present, so a transaction missing either one
        // never gets this message. The comparison is case-sensitive, so "abc1" and "ABC1" count as
        // a mismatch.
        if (tran.getTranChsNbr() != null && tran.getTranChsNbrAssigned() != null &&
                !tran.getTranChsNbr().equals(tran.getTranChsNbrAssigned())) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHS_UNMATCHED,
                    null,
                    new String[]{tran.getTranChsNbr(), tran.getTranChsNbrAssigned()});
        }
    }
}
