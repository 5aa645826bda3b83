/*
 * Appends a SEVERE license-required message when visit details exist but the truck license number
 * is null, empty or only whitespace.
 */
package com.talbero.road.business.adaptor.truck;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/*
 * check required truck license number.
 *
 */
public class RejectTruckLicenseRequired extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectTruckLicenseRequired";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckVisitDetails tv = inDao.getTv();

		if (tv != null) {
			String licenseNbr = tv.getTvdtlsTruckLicenseNbr();

			// Null is tested first, so trim never runs on null; trim makes a value such as "   "
			// count as missing.
			if (licenseNbr == null || licenseNbr.trim().isEmpty()) {
				RoadBizUtil.appendMessage(MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__TRUCK_LICENSE_REQUIRED);
			}
		}

	}
}
