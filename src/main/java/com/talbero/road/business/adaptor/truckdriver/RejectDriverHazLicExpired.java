/*
 * For a transaction that carries hazard data, appends a SEVERE message with the hazard license
 * expiry and the driver name when the visit's driver has a hazard license expiration earlier than
 * now.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;

public class RejectDriverHazLicExpired extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectDriverHazLicExpired";

	// -------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.talbero.road.business.adaptor.BaseGateTaskAdaptor#execute(com.talbero.road.business.workflow.TransactionAndVisitHolder)
	 */
	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckVisitDetails tv = inDao.getTv();
		TruckTransaction tran = inDao.getTran();
		// The visit details must be non-null here; the transaction and the driver are checked
		// below.
		TruckDriver driver = tv.getTvdtlsDriver();

		// Applies only when the transaction has a non-null hazard entry; a transaction without one
		// is never checked.
		if (tran != null
				&& tran.getTranHaz() != null
				&& driver != null
				&& isHazardLicenseExpired(driver.getDriverHazLicenseExp())) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__DRIVER_HAZARD_LIC_ALREADY_EXPIRED,
					null, new Object[]{driver.getDriverHazLicenseExp(),
					driver.getDriverName()});
		}

	}

	/**
	 * Unlike the card check, there is no same-day allowance: an expiry at 08:00 today is already
	 * expired at 08:01. A null date counts as not expired, so a driver with no expiry date passes.
	 */
	private boolean isHazardLicenseExpired(Date inDriverHazLicenseExp) {
		boolean isHazardLicenseExpired = false;
		if (inDriverHazLicenseExp != null
				&& ArgoUtils.timeNowMillis() > inDriverHazLicenseExp.getTime()) {
			isHazardLicenseExpired = true;
		}
		return isHazardLicenseExpired;
	}

}
