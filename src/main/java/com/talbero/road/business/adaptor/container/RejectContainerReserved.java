package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Checks that the container is not already reserved for another equipment order.
 */
public class RejectContainerReserved extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectContainerReserved";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		// A null transaction or unit leaves nothing to check, so no message is added.
		if (tran != null) {
			Unit unit = tran.getTranUnit();
			if (unit != null) {
				UnitEquipment ue = unit.getUnitPrimaryUe();
				EquipmentOrderItem eoi = tran.getTranEqoItem();
				try {
					validateEquipmentReserved(eoi, ue);
				} catch (BizViolation inBizViolation) {
					// The violation is appended to the message chain rather than rethrown, so this
					// execute always returns normally.
					RoadBizUtil.appendExceptionChain(inBizViolation);
				}
			}
		}
	}

	/**
	 * Check if equipment is already reserved for another order.
	 * 
	 * @param inEoi the transaction's equipment order item
	 * @param inUe the unit equipment
	 * @throws BizViolation if the equipment is reserved for a different order item
	 */
	private static void validateEquipmentReserved(EquipmentOrderItem inEoi, UnitEquipment inUe) throws BizViolation {
		if (inUe == null || inEoi == null) {
			return;
		}
		// Equipment with no departure order item passes, as does equipment reserved to this same
		// item. Only a different item throws.
		EqBaseOrderItem eoi = inUe.getUeDepartureOrderItem();
		if (eoi != null && !eoi.equals(inEoi)) {
			throw BizViolation.create(
					OrdersPropertyKeys.ERRKEY__TRYING_TO_RESERVE_EQ_ALREADY_RESERVED_FOR_ANOTHER_ORDER, null, inUe
							.getUeEquipment().getEqIdFull());
		}
	}
}
