package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * RejectOrderItemEqtypMismatchForReceive
 *
 * Reject the transaction  if the order  item maps to a different type than the equipment type.
 *
 * Note: - Using this logic for Deliver  may not be appropriate since the type of the equipment coming out the supplied booking item may be different from what is actually delivered. So this logic is only for receive.
 */
public class RejectOrderItemEqtypMismatchForReceive extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectOrderItemEqtypMismatchForReceive";

	@Override
	public void execute (TransactionAndVisitHolder inDao) throws BizViolation {
		// Delegates to the IUnitBean form so one check serves both entry points.
		execute(inDao.getTran());
	}

	@Override
	public void execute (IUnitBean tran) throws BizViolation {
		
		EquipmentOrderItem eqoi = tran.getTranEqoItem();
		// A transaction with no order item or no equipment passes without any check.
		if (eqoi == null){
			return;
		}
		Equipment tranEq = tran.getTranEq();
		if (tranEq == null){
			return;
		}
		// Unlike the unit-mismatch tasks, a failed validateEqType is not caught here; the
		// BizViolation propagates to the caller.
		eqoi.validateEqType(tran.getTranEq(), EqTypeGroupKindEnum.RECEIVE);

	}

}
