/*
 * Adds a severe message when the transaction has no usable chassis number. For a delivery in the
 * in-stage the assigned number is checked; otherwise the entered one is.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectChassisRequired extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectChassisRequired";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        String chsNbr = (tran.isDelivery() && inDao.getConfig().isInStage(tran.getTranStageId())) ? tran.getTranChsNbrAssigned() : tran.getTranChsNbr();
        // Blank text counts as missing: "  " trims to empty and is rejected just like null.
        if (chsNbr == null || chsNbr.trim().isEmpty()) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHS_REQUIRED, null, null);
        }
    }
}
