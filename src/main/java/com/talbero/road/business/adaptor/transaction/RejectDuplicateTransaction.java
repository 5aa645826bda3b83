package com.talbero.road.business.adaptor.transaction;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Checks the transaction for duplicates, handling break bulk transactions separately.
 */
public class RejectDuplicateTransaction extends BaseGateTaskAdaptor {

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		// Break-bulk transactions never defer the check. Only non-break-bulk deliveries in a
		// configured stage pass true.
		if (tran.isBreakBulk()) {
			if (tran.getTranUnitId() != null) {
				// the transaction contains a unit id... check duplicates without waiting on reporting
				tran.checkDuplicate(false);
			} else {
				//BB just check for duplicate BB with no unit id...
				tran.checkDuplicateBreakbulk();
			}
		} else {
			//Normal... check duplicates... if it is a normal delivery and we are in stage then wait otherwise fire right away.
			tran.checkDuplicate(tran.isDelivery() && inDao.getConfig().isInStage(tran.getTranStageId()));
		}
	}


}
