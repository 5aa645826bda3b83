/*
 * Gate task that turns the transaction's commodity code into a commodity record and stores it on
 * the transaction, or adds a severe message naming the code when no commodity matches it.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ReadCommodity extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "readCommodity";

    public void execute(TransactionAndVisitHolder inOutDao)
    {
        TruckTransaction tran = inOutDao.getTran();
        // When there is no code, nothing is looked up and any commodity already on the transaction
        // stays as it is.
        if(tran.getTranCommodityCode() != null) {
            Commodity cmdy = Commodity.findCommodity(tran.getTranCommodityCode());
            if(cmdy == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__COMMODITY_UNKNOWN, null, new String[]{tran.getTranCommodityCode()});
            } else {
                tran.setTranCommodity(cmdy);
            }
        }
    }
}
