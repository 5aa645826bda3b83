/*
 * Deprecated gate check that adds a severe message when an order item's count of preadvised plus
 * received units has hit its limit. It first looks up a preadvised unit visit for the
 * transaction's equipment at the thread's facility. The error is suppressed if that visit is
 * found, or if the transaction's unit is already preadvised for the item. Lines that flag bookings
 * as not validated skip the check. Errors are appended to the message collector, not thrown.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * RejectOrderItemQtyExceededPreadviceIncluded, Produces an error message when the units received for an order item exceed
 * the designated quantity.  Includes checks for preadvice.
 */
@Deprecated
public  class RejectOrderItemQtyExceededPreadviceIncluded	extends BaseGateTaskAdaptor
	implements IGateTaskUnitAdaptor { // class

	public static final String			BEAN_ID = "rejectOrderItemQtyExceededPreadviceIncluded";

	@SuppressWarnings("UnusedDeclaration")
	public RejectOrderItemQtyExceededPreadviceIncluded () {
	} // <init>

	public void execute (TransactionAndVisitHolder inDao) {

		final TruckTransaction tran = inDao.getTran();

	   	if (tran != null) {
				execute(tran);
		}
	} // execute

	public void execute (IUnitBean inTran) {

		LineOperator line = inTran.getTranLine();
	
		// A null line counts as validated, so the check still runs.
		Boolean validate = (line == null || !line.isLineopBkgNotValidated());
		EquipmentOrderItem eqoItem = inTran.getTranEqoItem();

        UnitFacilityVisit preAdvUfv = null;
        Facility fcy = ContextHelper.getThreadFacility();
        // The finder is fetched from the bean registry on every call.
        UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");

        Equipment eq = inTran.getTranEq();
        // With no equipment, no preadvised visit is looked up, so preAdvUfv stays null and cannot
        // suppress the error.
        if (eq != null) {
            // This finds the preadvised ufv by the ctr id.
            preAdvUfv = finder.findPreadvisedUnit(fcy, eq);
        }

        if ((eqoItem != null) && validate) {
        	Unit unit = inTran.getTranUnit();
            // All three must hold to reject. The unit is absent or not preadvised for this item,
            // no preadvised visit was found, and the item's limit counting preadvice is reached. A
            // unit already preadvised for this item, or equipment with a preadvised visit, passes
            // even when the limit is reached.
            if ((unit == null ||  !unit.isUnitPreadvisedForOrderItem(eqoItem))
            		&& preAdvUfv == null   // See if we pass back an advised UFV.
            		&& eqoItem.isPreadvisedAndReceiveLimitReached()) {
		    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED_PREADVICE_INCLUDED,
					null ,
					 inTran.getTranEqoNbr(), eqoItem.getEqoiEqSize(), eqoItem.getEqoiEqIsoGroup(), eqoItem.getEqoiEqHeight());
		} // if
	} // if
	} // execute

} // class RejectOrderItemQtyExceededPreadviceIncluded
