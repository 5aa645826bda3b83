/*
 * Rejects a gate transaction whose container has no verified gross mass weight by queuing a severe
 * message. The holder entry point delegates to execute(IUnitBean) only when the holder carries a
 * transaction.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectVGMWeightRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "rejectVGMWeightRequired";

    public RejectVGMWeightRequired() {

    }

    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran(); 
        if (tran != null) {
            execute(tran);
        }
    }

    public void execute(IUnitBean inTran) throws BizViolation {
        if (inTran != null) {
            Double ctrVGMWeight = inTran.getTranCtrVGMWeight();
            // Only a null weight counts as missing; a recorded weight of zero passes this check.
            if (ctrVGMWeight == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EMPTY_VGM_WEIGHT, null, null);
            }
        }
    }
}
