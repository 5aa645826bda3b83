/*
 * When the visit details hold no truck, builds a new truck from the visit's truck id, license
 * number, trucking company, AEI tag id and driver, adds tare and safe weights from the
 * transaction, and stores it on the visit. The license number falls back to the truck id, so a
 * truck is created only when at least one of the two is set. If the task parameter
 * isUpdateMasterTruckDetails is NO and the TRUCK_ID_IS_UNIQUE setting is on for the thread's user
 * context, the new truck is left without a driver and trucking company.
 */
package com.talbero.road.business.adaptor.truck;

import com.talbero.argo.ContextHelper;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/*
 *
 * If truck is not found, then create a new truck.
 *
 */
public class CreateNewTruck extends BaseGateTaskAdaptor
		implements GateConfigurationParameterConstants {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "createNewTruck";

	/**
	 * Compared ignoring case, so "no" or "No" in the task parameter also counts.
	 */
	private static final String NO = "NO";

	// -------------------------------------------------------------------------
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckVisitDetails tv = inOutDao.getTv();

		if (tv != null) {
			Truck truck = tv.getTvdtlsTruck();

			if (truck == null) {
				String trkId = tv.getTvdtlsTruckId();
				String licNbr = tv.getTvdtlsTruckLicenseNbr();
				// Example: with a null license and truck id T1, the truck is created with license
				// T1.
				if (licNbr == null) {
					licNbr = trkId;
				}
				TruckDriver driver = tv.getTvdtlsDriver();
				TruckingCompany trkc = tv.getTvdtlsTrkCompany();
				String tagId = tv.getTvdtlsTruckAeiTagId();
		TruckTransaction tran = inOutDao.getTran();
		// Both weights stay null when the holder carries no transaction.
		Double tareWt = null;
		Double safeWt = null;
		if(tran != null){
			tareWt = tran.getTranTruckTareWeight();
			safeWt = tran.getTranTruckSafeWeight();
		}
				if (licNbr != null) {
					truck = Truck.create(licNbr, trkId, trkc, tagId, false);
							truck.setTruckTareWeight(tareWt);
							truck.setTruckSafeWeight(safeWt);
					truck.setTruckDriver(driver);
				}

				// The truck is still null here only when both the license number and the truck id
				// were null.
				if (truck != null
						&& Boolean.FALSE
								.equals(canUpdateMasterTruckDetails(inOutDao))
						&& RoadConfig.TRUCK_ID_IS_UNIQUE
								.isOn(ContextHelper.getThreadUserContext())) {
					truck.setTruckDriver(null);
					truck.setTruckTrkCo(null);
				}

				tv.setTvdtlsTruck(truck);
			}

		}

	}

	/**
	 * Returns FALSE only when the value stored under isUpdateMasterTruckDetails equals NO,
	 * ignoring case; a missing (null) value gives TRUE. The value must be a String or null, or the
	 * cast throws ClassCastException.
	 */
	private static Boolean canUpdateMasterTruckDetails(IBizTaskParm inTaskParm) {
		String value = (String) inTaskParm
				.get("isUpdateMasterTruckDetails");
		return !(NO.equalsIgnoreCase(value));
	}

}
