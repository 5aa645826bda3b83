package com.talbero.road.business.adaptor.order;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Sets the flag that makes the order item quantity check include reserved items.
 */
public class OrderQtyCheckIncludesReserved extends BaseGateTaskAdaptor {

	public static final String BEAN_ID ="orderQtyCheckIncludesReserved";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		// Sets the flag to true and never clears it, so running this task more than once has the
		// same effect.
		inOutDao.setOrderQtyCheckIncludesReserved(true);
	}

}
