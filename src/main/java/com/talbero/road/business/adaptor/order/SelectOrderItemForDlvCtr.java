package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.Container;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Selects the dispatch order item matching the transaction's container type.
 */
public class SelectOrderItemForDlvCtr extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "selectOrderItemForDlvCtr";

	@Override
		public void execute(final TransactionAndVisitHolder inDao) {
			TruckTransaction tran = inDao.getTran();
			if (tran == null) return;
			EquipmentOrder eqo = tran.getTranEqo();
			Container ctr = tran.getTranContainer();
			if (eqo == null || ctr == null) return;
			// Does nothing without a transaction, order or container.
			try {
				EquipmentOrderItem eqoItem = eqo.findMatchingItemDsp(ctr.getEqEquipType(), true, false);
				// On a BizViolation this line is skipped, so the previous item stays and the
				// violation goes into the message chain, as in the chassis variant.
				tran.setTranEqoItem(eqoItem);
			} catch (BizViolation violation) {
				RoadBizUtil.appendExceptionChain(violation);
			}
		}
	}
