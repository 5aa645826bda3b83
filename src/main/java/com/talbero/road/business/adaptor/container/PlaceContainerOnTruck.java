/*
 * Gate task that moves the truck visit's carrier visit to ARRIVED, then runs the gate task
 * registered as "placeUnitOnTruck" on the same holder. A BizViolation from either step is appended
 * to the road message collector instead of escaping execute. Because the phase update comes first,
 * a failure there skips the delegate entirely.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Marks the truck visit as arrived and delegates to the placeUnitOnTruck task.
 *
 */
public class PlaceContainerOnTruck extends BaseGateTaskAdaptor {

	
	public static final String BEAN_ID = "placeContainerOnTruck";
	
	
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		// Assumes the holder carries a truck visit and reads its carrier visit.
		final CarrierVisit cv = inOutDao.getTv().getCvdCv();
		try {
			cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            // The delegate is looked up by bean id on each execution and receives the unchanged
            // holder.
            IGateTaskAdaptor placeUnitOnTruck =  (IGateTaskAdaptor)Roastery.getBean("placeUnitOnTruck");
	        if(LOGGER.isDebugEnabled()){
		        LOGGER.debug( "Executing PlaceContainerOnTruck for cv: " + cv + " with transactionholder: " + inOutDao.toStringExtended());
	        }
	        placeUnitOnTruck.execute(inOutDao);

		} catch (BizViolation bizViolation) {
			// The violation chain becomes gate messages, and the final debug log still runs.
			RoadBizUtil.appendExceptionChain(bizViolation);
		} 
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Done executing placeContainerOnTruck for transactionholder: " + inOutDao);
        }
	}
	

    private static final Logger LOGGER = LogManager.getLogger(PlaceContainerOnTruck.class);
}
