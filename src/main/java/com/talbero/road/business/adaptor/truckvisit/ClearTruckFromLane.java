/*
 * Clears the truck from the visit's entry and exit lanes through the road manager bean, but only
 * when there is no gate console or the console has no hardware lane selected. Each lane is cleared
 * on its own, so a failure on one does not stop the other.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/*
 * This class clears the truck from the truck visit's entry and exit lanes
 * when no hardware lane is selected on the gate console.
 */
public class ClearTruckFromLane extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "clearTruckFromLane";

	// -----------------------------------------------------------------------------
	/**
	 * @see BaseGateTaskAdaptor#execute(com.talbero.road.business.workflow.TransactionAndVisitHolder)
	 */
	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		Console gateConsole = inDao.getGateConsole();
		TruckVisitDetails tv = inDao.getTv();

		RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
		// Because of short-circuit evaluation, getHwLaneSelected is only called on a non-null
		// console. When a hardware lane is selected, the task changes nothing.
		if (gateConsole == null || gateConsole.getHwLaneSelected() == null) {
			GateLane entryLane = tv.getTvdtlsEntryLane();
			if (entryLane != null) {
				try {
					manager.clearTruckFromLane(entryLane.getLaneGkey());
				} catch (BizViolation inBizViolation) {
					// The violation is added to the exception chain instead of being thrown, so
					// the exit lane below is still cleared.
					RoadBizUtil.appendExceptionChain(inBizViolation);
				}
			}
			GateLane exitLane = tv.getTvdtlsExitLane();
			if (exitLane != null) {
				try {
					manager.clearTruckFromLane(exitLane.getLaneGkey());
				} catch (BizViolation inBizViolation) {
					RoadBizUtil.appendExceptionChain(inBizViolation);
				}
			}
		}
	}
}
