/*
 * Gate task that overwrites the transaction's chassis number with its assigned chassis number,
 * copying null when none is assigned.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class CopyChassisAssignedToNbr extends BaseGateTaskAdaptor {
	public static final String  BEAN_ID = "copyChassisAssignedToNbr";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		// Requires the holder to carry a transaction.
		TruckTransaction tran = inOutDao.getTran();
		String chsNbr = tran.getTranChsNbrAssigned();
		tran.setTranChsNbr(chsNbr);
	}
}
