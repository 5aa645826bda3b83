/*
 * Looks up a driver by the visit's driver card id or license number and, when one is found, sets
 * it on the visit details through DriverAdaptorUtils.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ReadDriver extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "readDriver";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckDriver driver = null;

		TruckVisitDetails tv = inOutDao.getTv();
		if (tv != null) {
			String cardId = tv.getTvdtlsDriverCardId();
			String licNbr = tv.getTvdtlsDriverLicenseNbr();

			// A null result is still passed on; updateTruckVisitDriver ignores null, so a driver
			// already on the visit stays.
			driver = TruckDriver.findDriverByCardIdOrLicenseNbr(cardId, licNbr);

			//if exist driver found then update at visitDetails
			DriverAdaptorUtils.updateTruckVisitDriver(tv, driver);

		}
	}
}
