package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

/**
 * Rule that uses the container equipment type of a receival to select the order item
 * from the already identified order.
 *
 * If the line allows non-unique order items and the transaction already has an order item,
 * that item is validated against the equipment type; otherwise the matching items are looked up
 * and the item is picked only if exactly one matches.
 */
public class SelectOrderItemForRcvCtr extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "selectOrderItemForRcvCtr";


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(final TransactionAndVisitHolder inOutDao) {
		// The transaction is assumed non-null here, unlike the delivery rules.
		TruckTransaction tran = inOutDao.getTran();
		EquipmentOrder eqo = tran.getTranEqo();
		if (eqo == null) {
			return;
		}
		// Verify there is an equip type on the tran
		EquipType ctrType = tran.getCtrType();
		if (ctrType == null) {
			return;
		}
		
		LineOperator line = tran.getTranLine();
		try {
			EquipmentOrderItem eqoItem = null;
			// An existing item is reused only on non-unique lines. A type mismatch throws, and
			// then nothing below runs, so the transaction and appointment keep their items.
			if (line != null && line.getLineopOrderItemNotUnique() != null
				&& tran.getTranEqoItem() != null
				&& line.getLineopOrderItemNotUnique()) {
	          eqoItem = tran.getTranEqoItem();
	          eqo.validateEqTypeForEqoiRcv(eqoItem, ctrType, false, false);
	        }

			if(eqoItem == null){
				// All candidates are published even when several match, but an item is chosen only
				// when exactly one matches.
				List<EquipmentOrderItem> eqois = eqo.findMatchingItemsRcv(ctrType, false);
	        	inOutDao.setOrderItems(eqois);
	        
	          // If only 1 but the equipmentOrderItem not populated, populate it
	          if (eqois.size() == 1) {
	            eqoItem = eqois.get(0);
	          }
			}

			// Zero or several matches leave eqoItem null, which clears the item on the transaction
			// and on the appointment.
			tran.setTranEqoItem(eqoItem);
			ReadOrderItem.populateTranFromEqoItem(tran, eqoItem);
			if (inOutDao.getAppt() != null) {
				GateAppointment appt = inOutDao.getAppt();
				appt.setGapptOrderItem(eqoItem);
	        }
		} catch (BizViolation bizViolation) {
			// On ad hoc booking lines a violation is dropped without a message.
			if (line == null || !line.getLineopBkgAdhoc()) {
				RoadBizUtil.appendExceptionChain(bizViolation);
			}
		}
	}
}
