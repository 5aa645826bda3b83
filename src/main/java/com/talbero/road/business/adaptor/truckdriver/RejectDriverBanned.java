/*
 * Passes the visit's driver to its own ban check with the transaction subtype, or with null when
 * the holder has no transaction. Nothing is called when the visit details or the driver are
 * missing.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectDriverBanned extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectDriverBanned";

	// -------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talbero.road.business.adaptor.BaseGateTaskAdaptor#execute(com.talbero.
	 * road.business.workflow.TransactionAndVisitHolder)
	 */
	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckVisitDetails tv = inDao.getTv();

		if (tv != null) {
			TruckDriver driver = tv.getTvdtlsDriver();

			if (driver != null) {
				TruckTransaction tran = inDao.getTran();
				// Without a transaction the check still runs, with a null subtype, instead of
				// being skipped.
				if (tran != null)
					driver.isTruckDriverBanned(tran.getTranSubType());
				else
					driver.isTruckDriverBanned(null);
			}
		}

	}
}
