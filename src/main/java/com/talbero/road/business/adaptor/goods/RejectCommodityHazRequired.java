/*
 * Gate check for commodities flagged for hazard validation: the commodity must have a UN number,
 * and when it has one the transaction must carry hazard data. The holder-based execute passes its
 * transaction to the unit-bean execute.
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

public class RejectCommodityHazRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor
{
    public static final String BEAN_ID = "rejectCommodityHazRequired";

    public void execute(TransactionAndVisitHolder inOutDao)
    {
        TruckTransaction tran = inOutDao.getTran();
        execute(tran);
    }

    public void execute(IUnitBean inTran)
    {
        /* Check for an empty tran.  If there is no commodity, validation should never be called */
        if ( (inTran.getTranCommodity() != null) && Boolean.TRUE.equals(inTran.getTranCommodity().isHazValidated()))
        {
            // A null validation flag counts as off. With a UN number but no hazard on the
            // transaction, the hazard-required message is added; without a UN number, the
            // UN-number-required message is added whatever the hazards are. Either message names
            // the commodity id.
            if (inTran.getTranCommodity().getCmdyUnNbr() != null) {
                if (inTran.getTranHaz() == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__COMMODITY_HAZ_REQUIRED, null, inTran.getTranCommodity().getCmdyId());
                }
            } else {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__COMMODITY_HAZ_UN_NUMBER_REQUIRED, null, inTran.getTranCommodity().getCmdyId());
            }


        }
    }
}
