/*
 * Gate check that adds a severe message when a transaction has neither a commodity nor a commodity
 * code, unless its container is empty; the holder-based execute passes its transaction to the
 * unit-bean execute.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectCommodityRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "rejectCommodityRequired";

    public void execute(TransactionAndVisitHolder inOutDao)
    {
        TruckTransaction tran = inOutDao.getTran();
        execute(tran);
    }

    public void execute(IUnitBean inTran)
    {
     if(inTran.getTranCommodity() == null && inTran.getTranCommodityCode() == null) {
            // A null freight kind is not MTY, so it still requires a commodity; only a container
            // marked empty skips the message.
            if(!FreightKindEnum.MTY.equals(inTran.getTranCtrFreightKind())){
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__COMMODITY_REQUIRED, null, null);
            }
        }
    }
}
