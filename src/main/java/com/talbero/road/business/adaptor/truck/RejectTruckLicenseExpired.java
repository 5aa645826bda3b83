/*
 * Appends a SEVERE gate message, with the license number and expiry date as arguments, when the
 * visit's truck has a license expiration that is before now and not on the current day.
 */
package com.talbero.road.business.adaptor.truck;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;
import java.util.TimeZone;

public class RejectTruckLicenseExpired extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectTruckLicenseExpired";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckVisitDetails tv = inDao.getTv();

		Truck truck = tv.getTvdtlsTruck();
		if (truck != null
				&& isTruckLicenseExpired(truck.getTruckLicenseExpiration())) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__TRUCK_LIC_EXPIRED, null,
					new Object[]{truck.getTruckLicenseNbr(),
					truck.getTruckLicenseExpiration()});
		}

	}

	/**
	 * Returns false for a null date. A date on today's calendar day counts as valid even after its
	 * time has passed: an expiry of today 08:00 checked at 15:00 is not expired, while yesterday
	 * 23:00 is.
	 */
	private boolean isTruckLicenseExpired(Date inTruckLicenseExp) {
		boolean isLicenseExpired = false;
		final TimeZone tz = ContextHelper.getThreadUserTimezone();
		if (inTruckLicenseExp != null) {
			// The thread user's time zone is passed both to today's date and to the same-day test.
			boolean isToday = DateUtil.isSameDay(inTruckLicenseExp,
					DateUtil.getTodaysDate(tz), tz);
			if (!isToday
					&& ArgoUtils.timeNowMillis() > inTruckLicenseExp.getTime()) {
				isLicenseExpired = true;
			}
		}
		return isLicenseExpired;
	}

}
