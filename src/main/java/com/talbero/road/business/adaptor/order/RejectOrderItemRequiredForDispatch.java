/*
 * Gate check that adds a severe message when a dispatch transaction has no order item; a missing
 * transaction or any non-dispatch transaction passes.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Rejects a dispatch transaction if it does not have an associated order item.
 */
public class RejectOrderItemRequiredForDispatch extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectOrderItemRequiredForDelivery";

	@Override
	public void execute (TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();

		if (tran != null && tran.isDispatch()) {			
			EquipmentOrderItem eqoi = tran.getTranEqoItem();
			if (eqoi == null){
				// The key takes no parameters; the cast to Object[] passes null as the varargs
				// array itself rather than as a single null element.
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__ORDER_ITEM_REQUIRED,
						null, (Object[]) null);
			}
		}
	}
}
