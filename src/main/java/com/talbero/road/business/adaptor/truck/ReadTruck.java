package com.talbero.road.business.adaptor.truck;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/*
 *  Look up the truck from license number, id, trucking company, tag id and BAT number;
 *  an active match becomes the visit's truck.
 */

public class ReadTruck extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "readTruck";

	/**
	 * Only an active match becomes the visit's truck. An inactive match or no match leaves any
	 * truck already on the visit unchanged.
	 */
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckVisitDetails tv = inOutDao.getTv();

		if (tv != null) {
			Truck truck = Truck.findTruck(tv.getTvdtlsTruckLicenseNbr(),
					tv.getTvdtlsTruckId(), tv.getTvdtlsTrkCompany(),
					tv.getTvdtlsTruckAeiTagId(), tv.getTvdtlsBatNbr());

			if (truck != null) {
				// use matched truck as the final truck
				if (LifeCycleStateEnum.ACTIVE.equals(truck.getLifeCycleState())) {
					tv.setTvdtlsTruck(truck);
				}
			}
		}

	}
}
