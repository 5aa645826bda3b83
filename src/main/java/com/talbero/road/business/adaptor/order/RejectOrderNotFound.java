/*
 * Reports a severe message when a transaction names an order number but no order has been resolved
 * for it. The holder entry point takes the transaction out of the holder and passes it to the
 * unit-level check; a holder without a transaction produces no message. The message includes the
 * line id when one is set.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectOrderNotFound extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	
	public static final String BEAN_ID = "rejectOrderNotFound";

	public void execute(TransactionAndVisitHolder inDao) {
		
		TruckTransaction tran = inDao.getTran();
		if(tran != null) {
			
			execute(tran);
		}
	}
    
    public void execute(IUnitBean inTran) {
        
        String eqoNbr = inTran.getTranEqoNbr();
        String lineId = inTran.getTranLineId();
         
        // A transaction with no order number is never reported, even if it has no order. A number
        // with no order object means the lookup found nothing.
        if (eqoNbr != null && inTran.getTranEqo() == null) {
            // When a line is known, the message names both the order and the line, for example
            // order E1 not found for line L1.
            if (lineId != null) {
                RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE,
                    null, new Object[] {eqoNbr, lineId});
            }
            else {
                RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__ORDER_NOT_FOUND,
                    null, new Object[] {eqoNbr});
            }
        }
    }

}
