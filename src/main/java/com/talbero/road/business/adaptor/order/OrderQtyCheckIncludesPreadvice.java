package com.talbero.road.business.adaptor.order;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Sets the flag that makes the order quantity check include preadvised transactions.
 */
public class OrderQtyCheckIncludesPreadvice extends BaseGateTaskAdaptor {

	public static final String BEAN_ID ="orderQtyCheckIncludesPreadvice";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		// Sets the flag to true and never clears it, so running this task more than once has the
		// same effect.
		inOutDao.setOrderQtyCheckIncludesPreadvice(true);
	}

}
