/*
 * Records an INFO out-of-gauge mission message when the current transaction is flagged OOG.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class LogOverDimensionMission extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "logOverDimensionMission";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {
        TruckTransaction tran =  inDao.getTran();
        if(tran != null && tran.getTranIsOog()) {
            // Arguments go in the order front, back, left, right, top, and the message's
            // positional placeholders follow that order. Individual dimensions are passed as they
            // are, including null.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO,RoadPropertyKeys.GATE__MISSION_OOG,
                    null, new Object[]{tran.getTranOogFront(),tran.getTranOogBack(),tran.getTranOogLeft(),
                            tran.getTranOogRight(),tran.getTranOogTop()});
        }
    }


}
