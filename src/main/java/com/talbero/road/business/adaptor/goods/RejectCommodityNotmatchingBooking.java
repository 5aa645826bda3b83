/*
 * Gate check that adds a severe message when the transaction's commodity differs from the
 * commodity on its booking item; the holder-based execute passes its transaction to the unit-bean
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

public class RejectCommodityNotmatchingBooking  extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "rejectCommodityNotmatchingBooking";

    public void execute(TransactionAndVisitHolder inOutDao)
    {
        TruckTransaction tran = inOutDao.getTran();
        execute(tran);
    }

    public void execute(IUnitBean inTran)
   {
       // The check needs the transaction commodity, the booking item and the booking item's
       // commodity; if any one is missing, no message is added. The message names the
       // transaction's commodity id first, then the booking's.
       if (inTran.getTranCommodity() != null && inTran.getTranEqoItem() != null && inTran.getTranEqoItem().getEqoiCommodity() != null &&
               !(inTran.getTranCommodity().equals(inTran.getTranEqoItem().getEqoiCommodity()))) {
           RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NOT_MATCHING_BOOKING_COMMODITY, null, inTran.getTranCommodity().getCmdyId(), inTran.getTranEqoItem().getEqoiCommodity().getCmdyId());
       }
   }
}
