package com.talbero.external.road;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.TruckVisitDetails;

/**
 * Subclasses must implement preExecute. A BizViolation it throws goes to its caller.
 */
public abstract class AbstractTruckVisitActionInterceptor extends AbstractExtensionCallback implements ETruckVisitActionInterceptor {

	/**
	 * Executes the extension PRIOR to the operation defined by this particular
	 * implementation.
	 * 
	 * @param inTruckVisitDetails {@link TruckVisitDetails}, the truck visit.
	 */
	public abstract void preExecute(TruckVisitDetails inTruckVisitDetails) throws BizViolation;
}
