/*
 * Copies the truck id, license number, AEI tag id, trucking company and driver from the visit
 * details onto the visit's truck. Each value is copied only when it is non-null, so a null visit
 * field never clears what the truck already holds.
 */
package com.talbero.road.business.adaptor.truck;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/*
 * update truck with online data
 * 
 */
public class UpdateTruck extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "updateTruck";

	// -------------------------------------------------------------------------
	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		// The visit details must be present; when they hold no truck, nothing changes.
		if (inDao.getTv().getTvdtlsTruck() != null) {
			Truck truck = inDao.getTv().getTvdtlsTruck();
			if (inDao.getTv().getTvdtlsTruckId() != null) {
				truck.setTruckId(inDao.getTv().getTvdtlsTruckId());
			}

			if (inDao.getTv().getTvdtlsTruckLicenseNbr() != null) {
				truck.setTruckLicenseNbr(inDao.getTv()
						.getTvdtlsTruckLicenseNbr());
			}

			if (inDao.getTv().getTvdtlsTruckAeiTagId() != null) {
				truck.setTruckAeiTagId(inDao.getTv().getTvdtlsTruckAeiTagId());
			}

			if (inDao.getTv().getTvdtlsTrkCompany() != null) {
				truck.setTruckTrkCo(inDao.getTv().getTvdtlsTrkCompany());
			}

			if (inDao.getTv().getTvdtlsDriver() != null) {
				truck.setTruckDriver(inDao.getTv().getTvdtlsDriver());
			}
		}
	}

}
