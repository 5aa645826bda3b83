/*
 * Static helper that sets a driver on the visit details and fills in what is missing: the visit's
 * driver name when it is null, and the driver of each visit stats entry that has none.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStats;

import java.util.Iterator;

/**
 *  Shared helpers for the driver gate tasks.
 */
public class DriverAdaptorUtils {
	// -------------------------------------------------------------------------
	private DriverAdaptorUtils() {
	}

	/**
	 * A null driver changes nothing. An existing name or stats driver is kept, not overwritten.
	 */
	static void updateTruckVisitDriver(TruckVisitDetails inTvdtls, TruckDriver inDriver) {
		if(inDriver != null) {
			inTvdtls.setTvdtlsDriver(inDriver);
			if (inTvdtls.getTvdtlsDriverName() == null)
				inTvdtls.setTvdtlsDriverName(inDriver.getDriverName());

			if (inTvdtls.getTvdtlsStats() != null) {
				// Uses a raw iterator with a cast, so each entry must be a TruckVisitStats.
				for (Iterator itr = inTvdtls.getTvdtlsStats().iterator(); itr.hasNext();) {
					TruckVisitStats tvstats = (TruckVisitStats) itr.next();
					if (tvstats.getTvstatDriver() == null)
						tvstats.setTvstatDriver(inDriver);
				}
			}
		}
	}

}
