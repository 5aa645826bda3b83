/*
 * Gate task that checks a transaction against a booking whose order or order item carries hazards.
 * It appends a SEVERE message when the transaction is not declared hazardous, and another when its
 * declared hazard has an unknown IMDG class. The holder-based execute only unwraps the transaction
 * and delegates to the IUnitBean overload, where all checks run.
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

public class RejectTranNotMatchingHazardBooking extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectTranNotMatchingHazardBooking";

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
		
		//Do the hazard check unless the line operator skips booking validation
		Boolean validate = ((line == null) || (!line.isLineopBkgNotValidated()));
		
		// When no booking can be resolved from the order, nothing is checked.
		AbstractBooking bkg = AbstractBooking.resolveAbstractBookingFromEqo(inTran.getTranEqo());
		if (bkg != null && validate) {

			EquipmentOrderItem eqoi = inTran.getTranEqoItem();
			Hazards eqoiHazards = null;
			if (eqoi != null) {
				eqoiHazards = eqoi.getEqoiHazards();
			}

			// Hazards on either the booking or the order item make the booking hazardous. A null
			// item counts as having no item hazards.
			if (bkg.getEqoHazards() != null || eqoiHazards != null) {
				// A null hazard flag is treated the same as FALSE.
				if (inTran.getTranIsHazard() == null || inTran.getTranIsHazard().equals(Boolean.FALSE)) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__HAZARD_BOOKING, null, new String[]{bkg.getEqboNbr()});
				}
				// This runs independently of the flag check above, so both messages can be
				// appended for one transaction.
				if (inTran.getTranHaz() != null && inTran.getTranHaz().isIMDGClassUnknown()) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__HAZARD_IMDG_CLASS_UNKNOWN,
							inTran.getTranHaz());
				}
			}
		}
	}
}
