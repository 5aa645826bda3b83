/*
 * When the visit details carry a truck identifier but no truck object was resolved, appends one
 * SEVERE unknown-truck message for each identifier that is set (truck id, AEI tag id, license
 * number), each with its own value as argument.
 */
package com.talbero.road.business.adaptor.truck;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/*
 * If had truck key but find no truck,  return with error.
 * 
 */
public class RejectTruckUnknown extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectTruckUnknown";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckVisitDetails tv = inDao.getTv();

		// The visit details must be non-null here.
		if (tv.hasTruckIdentifier()) {
			Truck truck = tv.getTvdtlsTruck();
			if (truck == null) {
				String licenseNbr = tv.getTvdtlsTruckLicenseNbr();
				String rfid = tv.getTvdtlsTruckAeiTagId();
				String truckId = tv.getTvdtlsTruckId();

				// The three checks are independent, so a visit with both an id and a license set
				// gets two messages.
				if (truckId != null) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__TRUCK_ID_UNKNOWN, truckId);
				}

				if (rfid != null) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__TRUCK_RFID_UNKNOWN, rfid);
				}

				if (licenseNbr != null) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN,
							licenseNbr);
				}
			}
		}
	}
}
