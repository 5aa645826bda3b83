/*
 * Gate task that updates the truck's carrier visit phase and then runs a second task, looked up by
 * bean name, on the same holder.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Place a bare chassis on the truck: marks the truck visit arrived and runs the placeUnitOnTruck task.
 */
public class PlaceBareChassisOnTruck extends BaseGateTaskAdaptor {

	public static final String  BEAN_ID = "PlaceBareChassisOnTruck";

	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		try {
			CarrierVisit cv = inOutDao.getTv().getCvdCv();
			// The phase is set first, so placeUnitOnTruck sees an arrived carrier visit.
			cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			IGateTaskAdaptor placeUnitOnTruck = (IGateTaskAdaptor)Roastery.getBean("placeUnitOnTruck");
			placeUnitOnTruck.execute(inOutDao);
		} catch(BizViolation bizViolation) {
			RoadBizUtil.appendExceptionChain(bizViolation);
		}
	}
}
