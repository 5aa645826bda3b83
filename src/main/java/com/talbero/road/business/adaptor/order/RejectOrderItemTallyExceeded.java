package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adaptor validates the empty dispatch of the transaction's order item
 * and appends any violation to the exception chain.
 */
public class RejectOrderItemTallyExceeded extends BaseGateTaskAdaptor {

	/**
	 * Name under which the adaptor is registered as a bean.
	 */
	public static final String BEAN_ID = "rejectOrderItemTallyExceeded";


	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		// A missing transaction or order item skips the check.
		if (tran != null) {
			EquipmentOrderItem eqoItem = tran.getTranEqoItem();
			if (eqoItem != null) {
				try {
					eqoItem.validateEmptyDispatch(true, false);
				} catch (BizViolation e) {
					// The violation is appended rather than thrown, so later gate tasks still run.
					RoadBizUtil.appendExceptionChain(e);
				}
			}
		}
	}

}
