/*
 * Fills the transaction's five container weight fields, but only those that are still null, so
 * values set by earlier steps are kept. Each field gets its value from a protected reader hook
 * that subclasses can override. Only gross weight has a base lookup: it is taken from the
 * transaction's equipment order when exactly one order item matches the transaction's container
 * type.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.appointment.IGateAppointmentTask;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

public class ReadContainerAdvisedWeights extends BaseGateTaskAdaptor implements IGateAppointmentTask {

	public static final String BEAN_ID = "readContainerAdvisedWeights";

	@Override
	public final void execute(TransactionAndVisitHolder inTvHolder) {

		TruckTransaction tran = inTvHolder.getTran();

		if (tran.getTranCtrSafeWeight() == null) {
			tran.setTranCtrSafeWeight(readCtrSafeWeight(tran));
		}
		if (tran.getTranCtrTareWeight() == null) {
			tran.setTranCtrTareWeight(readCtrTareWeight(tran));
		}
		if (tran.getTranCtrNetWeight() == null) {
			tran.setTranCtrNetWeight(readCtrNetWeight(tran));
		}
		if (tran.getTranCtrGrossWeight() == null) {
			tran.setTranCtrGrossWeight(readCtrGrossWeight(tran));
		}
		if (tran.getTranCtrAccTareWeight() == null) {
			tran.setTranCtrAccTareWeight(readCtrAccTareWeight(tran));
		}
	}

	/**
	 * The base safe, tare, net and accumulated tare readers return null, so those fields stay
	 * unset unless a subclass supplies a value.
	 */
	protected Double readCtrSafeWeight(TruckTransaction inTran) {
		return null;
	}

	protected Double readCtrTareWeight(TruckTransaction inTran) {
		return null;
	}

	protected Double readCtrNetWeight(TruckTransaction inTran) {
		return null;
	}

	protected Double readCtrGrossWeight(TruckTransaction inTran) {
		Double grossWeight = null;
		EquipmentOrder eqo = inTran.getTranEqo();
		EquipType eqType = findEquipTypeFromId(inTran.getTranCtrTypeId());
		// Both the equipment order and a resolvable container type are needed, otherwise the
		// result is null.
		if (eqo != null && eqType != null) {
			OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
			List<EquipmentOrderItem> eqois = ordersFinder.findEqoItemsByEqType(eqo, eqType);
			// A type with no matching items, or with several, gives null. For example, two items
			// of the same type would give conflicting weights, so neither is picked.
			if (eqois.size() == 1) {
				grossWeight = eqois.get(0).getEqoiGrossWeight();
			}
		}
		return grossWeight;
	}

	protected Double readCtrAccTareWeight(TruckTransaction inTran) {
		return null;
	}

	
	private EquipType findEquipTypeFromId(String inEqTypeId) {
		// A null type id skips the lookup and counts as no type.
		if (inEqTypeId == null) {
			return null;
		}
		return EquipType.findEquipType(inEqTypeId);
	}
}
