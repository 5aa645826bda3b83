package com.talbero.external.road;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.TruckTransaction;

/**
 * Subclasses must implement preExecute. A BizViolation it throws goes to its caller.
 */
public abstract class AbstractTruckTransactionActionInterceptor extends AbstractExtensionCallback implements ETruckTransactionActionInterceptor {

	/**
	 * Executes the extension PRIOR to the operation defined by this particular
	 * implementation.
	 * 
	 * @param inTruckTransaction {@link TruckTransaction}, the truck transaction.
	 */
	public abstract void preExecute(TruckTransaction inTruckTransaction) throws BizViolation;
}
