package com.talbero.external.road;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.TruckVisitDetails;

/**
 * preExecute may throw BizViolation to report a business rule failure for the truck visit action.
 */
public interface ETruckVisitActionInterceptor {
	
	
	
	/**
	 * Executes the Truck Visit Departure Action 
	 * 
	 * @param inTvdtls
	 */
	public void preExecute(final TruckVisitDetails inTvdtls)throws BizViolation;
	

}
