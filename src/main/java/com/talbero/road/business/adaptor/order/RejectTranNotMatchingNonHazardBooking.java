/*
 * Mirror of the hazardous-booking check. When neither the booking nor its order item carries
 * hazards but the transaction is flagged hazardous, it appends a SEVERE message with the booking
 * number. Line operators that skip booking validation bypass the check, and the holder-based
 * execute just delegates to the IUnitBean overload.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.orders.business.eqorders.AbstractBooking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTranNotMatchingNonHazardBooking extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectTranNotMatchingNonHazardBooking";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {

		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) {

		LineOperator line = inTran.getTranLine();

		// Do the hazard check unless the line operator skips booking validation
		Boolean validate = ((line == null) || (!line.isLineopBkgNotValidated()));

		// No resolved booking means no check.
		AbstractBooking bkg = AbstractBooking.resolveAbstractBookingFromEqo(inTran.getTranEqo());
		if (bkg != null && validate) {

			EquipmentOrderItem eqoi = inTran.getTranEqoItem();
			Hazards eqoiHazards = null;
			if (eqoi != null) {
				eqoiHazards = eqoi.getEqoiHazards();
			}
			// Both sources must be empty. A hazard on either the booking or the item makes the
			// booking hazardous and leaves this task silent.
			if (bkg.getEqoHazards() == null && eqoiHazards == null) {
				// Only an explicit TRUE flag triggers the message; a null flag passes.
				if (inTran.getTranIsHazard() != null && inTran.getTranIsHazard().equals(Boolean.TRUE)) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__NON_HAZARD_BOOKING, null, new String[]{bkg.getEqboNbr()});
				}
			}
		}
	}
}
