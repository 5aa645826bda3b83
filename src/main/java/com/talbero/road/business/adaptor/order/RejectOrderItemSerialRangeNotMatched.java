/*
 * Gate task that checks the transaction's equipment id against its order item's serial range. A
 * violation from the check is appended to the exception chain, not thrown.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adaptor checks whether the assigned equipment is within the order item serial range.
 * If not, the violation is appended to the exception chain.
 */
public class RejectOrderItemSerialRangeNotMatched extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectOrderItemSerialRangeNotMatched";

	/**
	 * Does nothing when the holder has no transaction.
	 */
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}


	/**
	 * Uses the chassis number for a bare chassis and the container number otherwise. Skips the
	 * check when there is no item or id.
	 */
	public void execute(IUnitBean inTran) {
		EquipmentOrderItem eqoItem = inTran.getTranEqoItem();
		String eqId;
		if (inTran.isBareChassis()) {
			eqId = inTran.getTranChsNbr();
		} else {
			eqId = inTran.getTranCtrNbr();
		}
		if (eqoItem != null && eqId != null) {
			try {
				eqoItem.validateSerialRange(eqId);
			} catch (BizViolation bv) {
				RoadBizUtil.appendExceptionChain(bv);
			}
		}
	}
}
