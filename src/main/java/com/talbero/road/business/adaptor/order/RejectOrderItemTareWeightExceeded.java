package com.talbero.road.business.adaptor.order;

import com.talbero.framework.metafields.DefaultMetafieldAwareNumber;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

/*
 *  This adaptor checks whether the container tare weight exceeds the maximum tare weight in order item.
 *  If the container tare weight does not exceed the order item tare weight, then the transaction passes.
 *  Otherwise, a severe message is recorded
 */
public class RejectOrderItemTareWeightExceeded extends BaseGateTaskAdaptor {

	/**
	 * Name under which the adaptor is registered as a bean.
	 */
	public static final String BEAN_ID = "rejectOrderItemTareWeightExceeded";

	/**
	 * {@inheritDoc}
	 */
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			double tareWt;
			double tareWtInOrderItem = 0;

			// A missing container tare weight counts as 0, so it passes any non-negative maximum.
			if (tran.getTranCtrTareWeight() != null) {
				tareWt = tran.getTranCtrTareWeight();
			} else {
				tareWt = 0;
			}

			EquipmentOrderItem eqoi = inDao.getTran().getTranEqoItem();
			// The check runs only when the order item sets a maximum; with none, any tare weight
			// passes.
			if (eqoi != null && eqoi.getEqoiTareWeightMax() != null) {
				tareWtInOrderItem = eqoi.getEqoiTareWeightMax();
				validateTareWeight(tareWt, tareWtInOrderItem);
			}
		}
	}

	/**
	 * validate the containers' tare weight with the tare weight in order item
	 * @param inTareWt
	 * @param inTareWtInOrderItem
	 */
	private void validateTareWeight(double inTareWt, double inTareWtInOrderItem) {
		// Equal passes and only strictly greater fails, e.g. 3800 against a maximum of 3800
		// passes, 3900 fails.
		if (inTareWt <= inTareWtInOrderItem) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("succesfully validated TareWeight of the container");
			}
		} else {
			// Both values are wrapped with their field metadata to serve as message parameters.
			DefaultMetafieldAwareNumber number = new DefaultMetafieldAwareNumber(RoadField.TRAN_CTR_TARE_WEIGHT, new Double(inTareWt));
			DefaultMetafieldAwareNumber number1 = new DefaultMetafieldAwareNumber(OrdersField.EQOI_TARE_WEIGHT_MAX, new Double(inTareWtInOrderItem));
			// A severe message is recorded instead of an exception, so execution continues after
			// it.
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_TARE_WEIGHT_EXCEEDS_ORDER_ITEM_TARE_WT, null, new Object[]{number,number1});
		}
	}

	private static final Logger LOGGER = Logger.getLogger(RejectOrderItemTareWeightExceeded.class);
}
