/*
 * Gate task that adds a severe message when the transaction's observed temperature differs from
 * the temperature required by its booking item, giving the required and observed values to the
 * message.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Objects;

public class RejectCommodityNotMatchingBookingTemp  extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectCommodityNotmatchingBookingTemp";

    public void execute(TransactionAndVisitHolder inOutDao)
    {
        TruckTransaction tran = inOutDao.getTran();
        // Objects.equals treats two nulls as a match and a null against a value as a mismatch;
        // with no booking item there is nothing to compare.
        if ( (tran.getTranEqoItem() != null) &&  !Objects.equals(tran.getTranTempObserved(), tran.getTranEqoItem().getEqoiTempRequired()) ) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NOT_MATCHING_BOOKING_TEMP, null, tran.getTranEqoItem().getEqoiTempRequired(), tran.getTranTempObserved());
        }        
    }
}
