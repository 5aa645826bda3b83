package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * RejectOrderItemDispatchUnitMismatch, Produces an error message when the unit specified for dispatch does not match
 * the Unit Equipment designated by the Order Item on the tran.
 */
public class RejectOrderItemDispatchUnitMismatch extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "RejectOrderItemDispatchUnitMismatch";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {

		TruckTransaction tran = inOutDao.getTran();

		if (tran != null) {
			EquipmentOrderItem item = tran.getTranEqoItem();
			Unit unit = tran.getTranUnit();

			// Skips the check, adding no message, when either the order item or the unit is
			// absent.
			if (item != null && unit != null) {
				try {
					item.validateUnitEquipmentConformsToOrderItem(unit.getUnitPrimaryUe(), EqTypeGroupKindEnum.DISPATCH);
				} catch (BizViolation bizViolation) {
					// The violation is recorded in the message chain instead of leaving execute as
					// an exception.
					RoadBizUtil.appendExceptionChain(bizViolation);
				}
			}
		}
	}
}
