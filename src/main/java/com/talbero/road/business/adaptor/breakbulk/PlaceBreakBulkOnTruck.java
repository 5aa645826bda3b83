/*
 * Sets the truck visit's carrier visit phase to arrived and then hands the same holder to the
 * placeUnitOnTruck gate task. A BizViolation from either step is added to the exception chain
 * through RoadBizUtil instead of being thrown, so execute returns normally and the error is
 * reported with the other gate messages.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * DEScription: This class is used to place break bulk on truck.
 */
public class PlaceBreakBulkOnTruck extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "PlaceBreakBulkOnTruck";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		try {

			// mark the truck visit as arrived
			CarrierVisit cv = inOutDao.getTv().getCvdCv();
			cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

			// delegate to the placeUnitOnTruck task
			IGateTaskAdaptor placeUnitOnTruck = (IGateTaskAdaptor)Roastery.getBean("placeUnitOnTruck");
			// The delegate works on the same holder, so any change it makes to the transaction or
			// visit is visible to tasks that run after this one.
			placeUnitOnTruck.execute(inOutDao);

		} catch (BizViolation bizViolation) {
			RoadBizUtil.appendExceptionChain(bizViolation);
		}
	}
}
