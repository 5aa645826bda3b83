/*
 * Delivery gate task that sets the transaction's order item to the dispatch item matching the
 * chassis equipment type. It returns without change when there is no transaction, order or
 * chassis.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class SelectOrderItemForDlvChs extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "selectOrderItemForDlvChs";

	@Override
	public void execute(final TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran == null) return;

		EquipmentOrder eqo = tran.getTranEqo();
		Chassis chs = tran.getTranChassis();
		if (eqo == null || chs == null) return;

		try {
			EquipmentOrderItem eqoItem =
					eqo.findMatchingItemDsp(chs.getEqEquipType(), true, false);
			tran.setTranEqoItem(eqoItem);

		} catch (BizViolation bizViolation) {
			// A BizViolation skips the assignment above, so the previous item stays and the
			// violation joins the message chain.
			RoadBizUtil.appendExceptionChain(bizViolation);
		}
	}
}
