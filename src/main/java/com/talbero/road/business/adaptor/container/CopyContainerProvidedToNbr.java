/*
 * Gate task that replaces the held transaction's container number with the container number
 * recorded as provided, in place; whatever that value is, null included, is written as is.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class CopyContainerProvidedToNbr extends BaseGateTaskAdaptor {

	/**
	 * The Constant BEAN_ID.
	 */
	public static final String BEAN_ID = "copyContainerProvidedToNbr";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		String ctrNbr = tran.getTranCtrNbrProvided();
		tran.setTranCtrNbr(ctrNbr);
	}
}
