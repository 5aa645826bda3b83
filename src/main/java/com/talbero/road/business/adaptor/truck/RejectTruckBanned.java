/*
 * Passes the visit's truck to its own ban check with the transaction subtype, or with null when
 * the holder has no transaction. Nothing is called when the visit details or the truck are
 * missing.
 */
package com.talbero.road.business.adaptor.truck;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTruckBanned extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectTruckBanned";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckVisitDetails tv = inDao.getTv();

		if (tv != null) {
			Truck truck = tv.getTvdtlsTruck();

			if (truck != null) {
				TruckTransaction tran = inDao.getTran();
				// Without a transaction the check still runs, with a null subtype, rather than
				// being skipped.
				if (tran != null)
					truck.isTruckBanned(tran.getTranSubType());
				else
					truck.isTruckBanned(null);
			}
		}

	}
}
