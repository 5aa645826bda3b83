/*
 * Rejects a transaction whose unit was preadvised against a different order from the one now given
 * at the gate. The preadvised order is read from the primary equipment's departure item for
 * booking orders, or from its arrival item for ERO orders. If the validateOrderDetails flag is set
 * and the equipment has neither kind of item, the unit is rejected as not preadvised against the
 * order. Transactions without a unit, without an order, or whose unit is not preadvised produce no
 * message.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

public class RejectOrderNotMatchingPreadvise extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectOrderNotMatchingPreadvise";

	/**
	 * Execute the adaptor.
	 * @param inOutDao TransactionAndVisitHolder
	 */
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
        // This flag only affects the last branch, which checks for a preadvised unit that has no
        // order item.
        boolean validateOrder = inOutDao.isTrue("validateOrderDetails");
        if (tran != null) {
			EquipmentOrder eqo = tran.getTranEqo();
			Unit unit = tran.getTranUnit();
			if (unit != null && unit.isUnitPreadvised()) {
				//Eq could be primary for preadvise and 
				//now order is secondary or vice versa
				UnitEquipment ue = unit.getUnitPrimaryUe();
				if (ue != null && eqo != null) {
					// A booking order is compared with the order behind the departure item. If the
					// departure item exists but the order is not a booking, control falls through
					// to the arrival check.
					if (ue.getUeDepartureOrderItem() != null && EquipmentOrderSubTypeEnum.BOOK.equals(eqo.getEqboSubType())) {
						EquipmentOrder preadviseEqo = EquipmentOrder.resolveEqoFromEqbo(ue.getUeDepartureOrderItem().getEqboiOrder());
						// This uses the order's own equality, so the same order reached through
						// its item passes. The message names the unit and the preadvised order's
						// number.
						if (!eqo.equals(preadviseEqo)) {
							RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNIT_PREADVISED_AGAINST_ORDER, null, new Object[]{unit.getUnitId(), preadviseEqo.getEqboNbr()});
						}
					} else if (ue.getUeArrivalOrderItem() != null && EquipmentOrderSubTypeEnum.ERO.equals(eqo.getEqboSubType())) {
						// An ERO is compared with the order behind the arrival item, in the same
						// way as the booking branch.
						EquipmentOrder preadviseEqo = EquipmentOrder.resolveEqoFromEqbo(ue.getUeArrivalOrderItem().getEqboiOrder());
						if (!eqo.equals(preadviseEqo)) {
							RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNIT_PREADVISED_AGAINST_ORDER, null, new Object[]{unit.getUnitId(), preadviseEqo.getEqboNbr()});
						}
					} else if(validateOrder && ue.getUeArrivalOrderItem() == null && ue.getUnitDepartureOrderItem() == null){
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED_AGAINST_ORDER, null, new Object[]{unit.getUnitId(), eqo.getEqboNbr()});
                    }
				}
			}
		}
	}

}
