/*
 * Appends a SEVERE card-expired message, with the expiry date and the driver name, when the
 * visit's driver has a card expiration that is before now and falls on a different calendar day
 * from today.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Calendar;
import java.util.Date;

public class RejectDriverCardExpired extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectDriverCardExpired";

	// -------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.talbero.road.business.adaptor.BaseGateTaskAdaptor#execute(com.talbero.road.business.workflow.TransactionAndVisitHolder)
	 */
	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckVisitDetails tv = inDao.getTv();
		if (tv != null) {
			TruckDriver driver = tv.getTvdtlsDriver();
			if (driver != null && driver.getDriverCardExpiration() != null
					&& isDriverCardExpired(driver.getDriverCardExpiration())) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__DRIVER_CARD_EXPIRED, null,
						new Object[]{driver.getDriverCardExpiration(), driver.getDriverName()});
			}
		}

	}

	/**
	 * Returns true only for a non-null date that is earlier than now and not on today's date.
	 * Example: an expiry of today 06:00 checked at 14:00 gives false, and yesterday 23:59 gives
	 * true; a future date always gives false.
	 */
	private boolean isDriverCardExpired(Date inDriverCardExp) {
		boolean isDriverCardExpired = false;
		if (inDriverCardExp != null) {
			boolean isToday = isToday(inDriverCardExp);

			if (!isToday
					&& ArgoUtils.timeNowMillis() > inDriverCardExp.getTime()) {
				isDriverCardExpired = true;
			}
		}
		return isDriverCardExpired;
	}

	/**
	 * Compares year, month and day of month using Calendar.getInstance(), which uses the JVM
	 * default time zone and locale, not the thread user's time zone.
	 */
	private boolean isToday(Date inDate) {
		Calendar today = Calendar.getInstance();
		// new Date() reads the system clock directly, while the expiry test above takes now from
		// ArgoUtils.timeNowMillis().
		today.setTime(new Date());
		Calendar otherday = Calendar.getInstance();
		otherday.setTime(inDate);
		return (otherday.get(Calendar.YEAR) == today.get(Calendar.YEAR) && otherday
				.get(Calendar.MONTH) == today.get(Calendar.MONTH) && otherday
				.get(Calendar.DATE) == today.get(Calendar.DATE));
	}

}
