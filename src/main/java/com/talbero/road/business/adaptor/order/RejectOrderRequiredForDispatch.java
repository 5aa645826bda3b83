/*
 * Rejects a dispatch transaction that has no order number by appending a severe message that takes
 * no arguments. Transactions that are not dispatches, or that already carry an order number, pass
 * unchanged.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectOrderRequiredForDispatch extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectOrderRequiredForDelivery";

    
    /**
     * Rejects a dispatch transaction that has no order number.
     *
     * @param inDao
     */
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            // The check uses only the order number, not a resolved order, so a number whose order
            // was not found still passes here.
            if(tran.isDispatch() && tran.getTranEqoNbr() == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BKG_REQUIRED, null, null);
            }
        }
    }
}
