package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.api.EquipmentOrderManager;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/*
 * Increments the tally of the transaction's order item.
 */

public class IncrementOrderItemTally extends BaseGateTaskAdaptor {

	public static final String BEAN_ID ="IncrementOrderItemTally";

	@Override
	public void execute(TransactionAndVisitHolder inTransactionAndVisitHolder) {
		TruckTransaction tran = inTransactionAndVisitHolder.getTran();

		if (tran != null) {
			EquipmentOrderItem eqoItem = tran.getTranEqoItem();
			
			if (eqoItem != null) {
				LineOperator lineOperator = tran.getTranLine();
				// Recheck "orderItemNotUnique" flag in entity
				if(lineOperator != null && Boolean.TRUE.equals(lineOperator.getLineopOrderItemNotUnique())) {
					// This may replace the transaction's item with the unit's departure order
					// item, so the tally below must read the item from the transaction again.
					updateTranEqoItemDifferByUnitEqoItem(tran);
				}

				EquipmentOrderManager orderMgr = (EquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
				// Reads the item afresh rather than using eqoItem, which would tally the item that
				// was replaced.
				orderMgr.incrementTally(tran.getTranEqoItem());
			}
		}
	}

	/**
	 * Update Transaction equipment order item if it differs only by unit equipment order item
	 */
	private void updateTranEqoItemDifferByUnitEqoItem(TruckTransaction inTransaction) {
		EquipmentOrderItem eqoItem = inTransaction.getTranEqoItem();
		Unit unit = inTransaction.getTranUnit();
		EquipmentOrderItem eqoi = null;

		// Only deliveries with both an order item and a unit are switched; all other transactions
		// keep their item.
		if (inTransaction.isDelivery() && eqoItem != null && unit != null) {
			EqBaseOrderItem unitDepartureOrderItem = unit.getUnitDepartureOrderItem();
			if (unitDepartureOrderItem != null) {
				eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(unitDepartureOrderItem);
			}
			// Switch to the unit's order item only if it is a different item of the same order
			// with the same size, height and ISO group
			if (eqoi != null && inTransaction.getTranEqo().getEqboGkey().equals(eqoi.getEqboiOrder().getEqboGkey()) &&
					!eqoi.getEqboiGkey().equals(eqoItem.getEqboiGkey())
					&& eqoi.getEqoiEqSize().equals(eqoItem.getEqoiEqSize())
					&& eqoi.getEqoiEqHeight().equals(eqoItem.getEqoiEqHeight())
					&& eqoi.getEqoiEqIsoGroup().equals(eqoItem.getEqoiEqIsoGroup())) {
				inTransaction.setTranEqoItem(eqoi);
			}
		}
	}
}
