/*
 * Gate task adaptor, looked up by the bean id below, whose execute makes no change to the
 * transaction and visit holder it receives.
 */
package com.talbero.road.business.adaptor.transaction;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class CreateTruckTransactionStages extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "createTruckTransactionStages";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
	}

}
