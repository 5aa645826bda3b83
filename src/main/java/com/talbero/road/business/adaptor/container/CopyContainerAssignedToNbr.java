/*
 * Gate task that overwrites the held transaction's container number with its assigned container
 * number, in place; whatever the assigned value is, null included, is written as is.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class CopyContainerAssignedToNbr extends BaseGateTaskAdaptor {

	/**
	 * The Constant BEAN_ID.
	 */
	public static final String BEAN_ID = "copyContainerAssignedToNbr";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		String ctrNbr = tran.getTranCtrNbrAssigned();
		tran.setTranCtrNbr(ctrNbr);

	}

}
