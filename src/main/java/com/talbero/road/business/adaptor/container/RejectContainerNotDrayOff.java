package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Passes if the unit, its booking, or its carrier visit is marked dray off. They are tried in that
 * order, and the first true stops the lookups.
 */
public class RejectContainerNotDrayOff extends BaseGateTaskAdaptor {

	public final static String BEAN_ID = "rejectContainerNotDrayOff";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {

		TruckTransaction tran = inDao.getTran();
		if (tran == null) {
			return;
		}
		Unit unit = tran.getTranUnit();
		if (unit == null) {
			return;
		}

		//Check first for the status
		Booking bkg = null;
		CarrierVisit cv = null;
		// When the unit flag is already set, neither booking nor visit is looked up and no message
		// is raised.
		boolean drayOff = unit.isDrayOff();
			
		if (!drayOff)
		{
		//Check if the corresponding booking (EQO) is marked as not Dray off
			bkg = Booking.resolveBkgFromEqo(tran.getTranEqo());
			// no booking from the transaction EQO, so try the unit's departure order
			if (bkg == null && unit.getUnitPrimaryUe() != null && unit.getUnitPrimaryUe().getUeDepartureOrderItem() != null) {
				EqBaseOrder eqbo = unit.getUnitPrimaryUe().getUeDepartureOrderItem().getEqboiOrder();
				bkg = (Booking) HibernateApi.getInstance().downcast(eqbo, Booking.class);
			}
			if(bkg != null)
			{
				// The booking's flag is used only when a booking was found.
				drayOff = bkg.isDrayOff();
			}
		}
		
		if (!drayOff)
		{
			//Check whether the carrier visit is marked as draying off
			cv = tran.getTranCarrierVisit();
			// fall back to the unit's intended outbound visit
			if (cv == null && unit.getUnitActiveUfvNowActive() != null) {
				cv = unit.getUnitActiveUfvNowActive().getUfvIntendedObCv();
			}
			if (cv != null)
			{
			  // A null flag on the visit leaves drayOff unchanged.
			  Boolean isDrayOff = cv.isCarrierVisitDrayingOff();
			  if (isDrayOff != null) {
			    drayOff = isDrayOff;
			  }
			}
		}

		//If the above checks fail, we reject the transaction
		if (!drayOff) {
			// The message names only the booking and visit that were actually found. The visit is
			// looked up only after the booking flag proved false.
			if(bkg != null && cv != null)
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_BKG_VSL_NOT_DRAYOFF, unit.getUnitId(),
						bkg.getEqboNbr(),cv.getCvId());
			else if(bkg != null)
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_BKG_NOT_DRAYOFF, unit.getUnitId(),
						bkg.getEqboNbr());
			else if(cv != null)
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_VSL_NOT_DRAYOFF, unit.getUnitId(),
						cv.getCvId());
			else
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_NOT_DRAYOFF, unit.getUnitId());

		}

	}

}
