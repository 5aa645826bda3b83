/*
 * Gate check that adds a severe message when the commodity's vent percentage differs from the
 * transaction's required vent; the holder-based execute passes its transaction to the unit-bean
 * execute.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectCommodityVentIncorrect  extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "rejectCommodityVentIncorrect";

    public void execute(TransactionAndVisitHolder inOutDao)
    {
        TruckTransaction tran = inOutDao.getTran();
        execute(tran);
    }

    public void execute(IUnitBean inTran)
   {
       // If the commodity, its vent percentage or the required vent is missing, nothing is
       // compared and no message is added.
       if ( (inTran.getTranCommodity() != null) &&
               (inTran.getTranCommodity().getCmdyVentPct() != null) &&
               (inTran.getTranVentRequired() != null)) {
           inTran.getTranCommodity().getCmdyVentPct();
           Double tranvntrq = inTran.getTranVentRequired();
           // The values are compared with equals, so they must match exactly with no tolerance;
           // the message lists the commodity id, the commodity's vent and the required vent.
           if (!inTran.getTranCommodity().getCmdyVentPct().equals(tranvntrq)) {
               RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__COMMODITY_VENT_REQUIRED_WRONG, null, inTran.getTranCommodity().getCmdyId(), inTran.getTranCommodity().getCmdyVentPct(), inTran.getTranVentRequired());
           }
       }
   }
}
