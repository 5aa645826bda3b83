/*
 * Gate check for receivals that arrive without an order item. It searches the transaction's order
 * for items matching the container type and adds one of two severe messages. Several matches mean
 * no single item can be picked, and the order number is reported; otherwise the generic
 * booking-item-required message is used. Transactions that already have an item, are not
 * receivals, or lack an order or container type get no message.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

/**
 * RejectOrderItemRequiredForRcv, Produces an error message when a vehicle is dropping off a container that does not 
 * have an associated booking item. 
 */
public  class RejectOrderItemRequiredForRcv	extends BaseGateTaskAdaptor
	implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectOrderItemRequiredForRcv";

	@SuppressWarnings("UnusedDeclaration")
	public RejectOrderItemRequiredForRcv () {
		} // <init>

	public void execute (TransactionAndVisitHolder inDao) throws BizViolation {
		final TruckTransaction tran = inDao.getTran();

	   	if (tran != null) {
				execute(tran);
		}
	}

	public void execute (IUnitBean inTran) throws BizViolation  {
		  if (inTran.isReceival()  && inTran.getTranEqoItem() == null) {

				List<EquipmentOrderItem> eqois = null;

				EquipmentOrder eqo = inTran.getTranEqo();
				EquipType eqTyp = inTran.getCtrType();
				// Both the order and the container type are needed for the search; if either is
				// null, nothing is appended.
				if (eqo != null && eqTyp != null) {
					eqois = eqo.findMatchingItemsRcv(eqTyp, false);
					// Example: two matching items give the not-unique message with the order
					// number, while a null list, zero matches or exactly one match fall through to
					// the else branch.
					if (eqois != null && eqois.size() > 1) {
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
								RoadPropertyKeys.GATE__ORDER_ITEM_NOT_UNIQUE,
								null, new String[]{eqo.getEqboNbr()});					
					} else {
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
								RoadPropertyKeys.GATE__BOOKING_ITEM_REQUIRED_DROPOFF,
								null, (Object[]) null);
                    }
				}
		    }
		  }

} // class RejectOrderItemRequiredForRcv
