/*
 * Records the visit's trucking company on the visit's driver through updateLastTrkcDrivern, but
 * only when the visit details, the driver and the trucking company are all present.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/*
 * assign current trkc as last trkc of truck driver
 * 
 */
public class AssignTrkcToDriver extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "assignTrkcToDriver";

	// -------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talbero.road.business.adaptor.BaseGateTaskAdaptor#execute(com.talbero.
	 * road.business.workflow.TransactionAndVisitHolder)
	 */
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckVisitDetails tv = inOutDao.getTv();
		// Returns early with no visit details, so the getters below never see null.
		if (tv == null) {
			return;
		}
		TruckDriver driver = tv.getTvdtlsDriver();
		TruckingCompany trkc = tv.getTvdtlsTrkCompany();
		// Both must be set: a visit with a driver but no trucking company makes no call.
		if (driver != null && trkc != null) {
			driver.updateLastTrkcDrivern(trkc);
		}

	}

}
