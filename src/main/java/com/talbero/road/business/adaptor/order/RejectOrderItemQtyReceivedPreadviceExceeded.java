/*
 * Gate check that adds a severe message when a unit is preadvised against an order item whose
 * preadvised plus received quantity is already at its limit. It looks up a preadvised unit visit
 * for the transaction's equipment at the thread's facility. It raises nothing if that visit exists
 * or if the transaction's unit is already preadvised for the item. Lines that flag bookings as not
 * validated skip the check, and the error goes to the message collector.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * RejectOrderItemQtyReceivedPreadviceExceeded
 * Produces an error message when an attempt is made to preadvise a unit where the eqoi's qty complete preadvice plus receive is already exceeded.
 */

public  class RejectOrderItemQtyReceivedPreadviceExceeded	extends BaseGateTaskAdaptor
	implements IGateTaskUnitAdaptor { // class

	public static final String			BEAN_ID = "rejectOrderItemQtyReceivedPreadviceExceeded";

	@SuppressWarnings("UnusedDeclaration")
	public RejectOrderItemQtyReceivedPreadviceExceeded () {
	} // <init>

	public void execute (TransactionAndVisitHolder inDao) throws BizViolation {

		final TruckTransaction tran = inDao.getTran();

	   	if (tran != null) {
				execute(tran);
		}
	} // execute

	public void execute (IUnitBean inTran) throws BizViolation {

		LineOperator line = inTran.getTranLine();
	
		// A null line means validation applies; otherwise the line's not-validated flag turns the
		// check off.
		Boolean validate = (line == null || !line.getLineopBkgIsNotValidated());
		EquipmentOrderItem eqoItem = inTran.getTranEqoItem();

        UnitFacilityVisit preAdvUfv = null;
        Facility fcy = ContextHelper.getThreadFacility();
        // The finder is fetched from the bean registry on every call.
        UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");

        Equipment eq = inTran.getTranEq();
        // Without equipment the lookup is skipped, and preAdvUfv stays null.
        if (eq != null) {
            // This finds the preadvised ufv by the ctr id.
            preAdvUfv = finder.findPreadvisedUnit(fcy, eq);
        }

        if ((eqoItem != null) && validate) {
        	Unit unit = inTran.getTranUnit();
            // The rejection needs all three conditions: the unit is missing or not preadvised for
            // this item, no preadvised visit was found for the equipment, and the item's limit
            // including preadvice is reached.
            if ((unit == null ||  !unit.isUnitPreadvisedForOrderItem(eqoItem))
            		&& preAdvUfv == null   // See if we pass back an advised UFV.
            		&& eqoItem.isPreadvisedAndReceiveLimitReached()) {
		    // This key is appended with no message parameters, unlike the receive-limit checks.
		    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
					OrdersPropertyKeys.ERRKEY__TRYING_TO_PREADVISE_WITH_EXCEEDED_QTY,
					null );
		} // if
	} // if
	} // execute

} // class RejectOrderItemQtyReceivedPreadviceExceeded
