/*
 * Records an INFO mission message when the current transaction is flagged hazardous, choosing
 * between a generic message and one that quotes the transaction's hazard details.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class LogHazardMission extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "logHazardMission";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();

        if(tran != null && tran.getTranIsHazard()) {
          // A hazardous flag without a hazard record gives the argument-free hazard-cargo message.
          // Otherwise the record's toString text is the single argument.
          if(tran.getTranHaz() == null) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO,RoadPropertyKeys.GATE__MISSION_HAZARD_CARGO,
                    null,null);
          }  else {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO,RoadPropertyKeys.GATE__MISSION_HAZARD,
                    null, new Object[]{tran.getTranHaz().toString()});
          }
        }
    }
}
