/*
 * Gate check that adds a severe message when the transaction's order item has reached its receive
 * limit. The holder entry point takes the truck transaction and passes it to the unit-bean entry
 * point, which does the work. That method skips units whose dray status is offsite or transfer,
 * and skips lines that flag bookings as not validated. A full item does not throw; the error goes
 * to the shared message collector.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * RejectOrderItemQtyExceeded, Produces an error message when the units received for an order item exceed
 * the designated quantity.
 */
public  class RejectOrderItemQtyExceeded	extends BaseGateTaskAdaptor
	implements IGateTaskUnitAdaptor { // class

	public static final String			BEAN_ID = "rejectOrderItemQtyExceeded";

	@SuppressWarnings("UnusedDeclaration")
	public RejectOrderItemQtyExceeded () {
	} // <init>

	public void execute (TransactionAndVisitHolder inDao) throws BizViolation {

		final TruckTransaction tran = inDao.getTran();

	   	if (tran != null) {
				execute(tran);
		}
	} // execute

	public void execute (IUnitBean inTran) throws BizViolation {

		LineOperator line = inTran.getTranLine();
	
		// Validation applies when there is no line, or when the line does not flag its bookings as
		// not validated.
		Boolean validate = (line == null || !line.isLineopBkgNotValidated());

		Unit unit = inTran.getTranUnit();
		DrayStatusEnum drayStatus = null;

		if(unit != null) {
		    drayStatus = unit.getUnitDrayStatus();	
        }
		// A null dray status, from a missing unit or an unset status, fails both equals checks, so
		// the check goes on.
		if(DrayStatusEnum.OFFSITE.equals(drayStatus) || DrayStatusEnum.TRANSFER.equals(drayStatus) ) {
		   //There is likely a pre-issue scenario. Or direct transfer delivery.
		   return;
        }

	    EquipmentOrderItem eqoItem = inTran.getTranEqoItem();

		// The message is parameterised with the order number and the item's size, ISO group and
		// height.
		if ((eqoItem != null) && validate && (eqoItem.isReceiveLimitReached())) {
		    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED,
					null ,
					 inTran.getTranEqoNbr(), eqoItem.getEqoiEqSize(), eqoItem.getEqoiEqIsoGroup(), eqoItem.getEqoiEqHeight());
		} // if
	} // execute

} // class RejectOrderItemQtyExceeded
