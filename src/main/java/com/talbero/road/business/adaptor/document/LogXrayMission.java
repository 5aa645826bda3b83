/*
 * Records an INFO message carrying the container number when the current transaction requires an
 * X-ray, unless a SEVERE message has already been collected.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class LogXrayMission extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "LogXrayMission";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        //if there are any errors in the messages then return.
        if(RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0) {
           return;
        }

        TruckTransaction tran = inOutDao.getTran();
        // The container number is the single message argument. A transaction without the X-ray
        // flag adds nothing.
        if(tran != null && tran.getTranIsXrayRequired()) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO, RoadPropertyKeys.GATE__MISSION_XRAY_REQUIRED,
                    null, new Object[]{tran.getTranCtrNbr()});
        }
    }
}
