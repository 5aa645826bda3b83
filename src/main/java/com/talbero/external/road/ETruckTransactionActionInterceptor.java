package com.talbero.external.road;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.TruckTransaction;

/**
 * preExecute may throw BizViolation to report a business rule failure for the truck transaction
 * action.
 */
public interface ETruckTransactionActionInterceptor {
	
	
	
	/**
	 * Executes the Truck Transaction Action 
	 * 
	 * @param inTran
	 */
	public void preExecute(final TruckTransaction inTran)throws BizViolation;
	

}
