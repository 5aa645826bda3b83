package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Create a new driver record if not found exist record.
 */
public class CreateNewDriver extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "createNewDriver";

	// -------------------------------------------------------------------------
	/**
	 * If the visit has no driver object, get the driver info from TV.
	 * driver key is: cardId or licNbr
	 */
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckVisitDetails tv = inOutDao.getTv();
		if (tv != null) {
			TruckDriver driver = tv.getTvdtlsDriver();

			if (driver == null) {
				String licNbr = tv.getTvdtlsDriverLicenseNbr();
				String name = tv.getTvdtlsDriverName();
				String cardId = tv.getTvdtlsDriverCardId();
				TruckingCompany trkc = tv.getTvdtlsTrkCompany();
				Truck truck = tv.getTvdtlsTruck();

				// The card ID or the license number is the driver key. A name alone is not enough
				// to create a driver.
				if (licNbr != null || cardId != null) {
					createTruckDriver(tv, name, licNbr, cardId, trkc, truck);
				}
			}
		}

	}

	private void createTruckDriver(TruckVisitDetails inTv, String inName, String inLicNbr, String inCardId,
								   TruckingCompany inTrkc, Truck inTruck) {

		// A record found here is set active and reused instead of creating a second driver with
		// the same card ID or license number. This visit's name, trucking company and truck are
		// not applied to it.
		TruckDriver tDriver = TruckDriver.findObsDriverByCardIdOrLicNbr(inCardId, inLicNbr);
		if (tDriver != null) {
			//if inactive driver exist then reuse it by activation
			tDriver.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
			HibernateApi.getInstance().saveOrUpdate(tDriver);
			DriverAdaptorUtils.updateTruckVisitDriver(inTv, tDriver);
		} else {
			//create new driver for validate LicNbr/CardId
			TruckDriver driver = TruckDriver.createTruckDriver(inName, inLicNbr, inCardId, inTrkc, inTruck, null);
			DriverAdaptorUtils.updateTruckVisitDriver(inTv, driver);
		}
	}

}
