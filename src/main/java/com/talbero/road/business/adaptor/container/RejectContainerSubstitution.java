/*
 * Adds a severe unmatched-container message when the advised and assigned container numbers on a
 * transaction are both present and differ, passing both numbers as arguments.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Checks if assigned container is same as advised one.
 *
 */
public class RejectContainerSubstitution extends BaseGateTaskAdaptor {

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		// If either number is null, nothing is reported. The comparison is exact and
		// case-sensitive.
		if ((tran.getTranCtrNbr() != null && tran.getTranCtrNbrAssigned() != null) && (!tran.getTranCtrNbr().equals(tran.getTranCtrNbrAssigned()))) {
			RoadBizUtil.getMessageCollector().appendMessage(
					MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__CTR_UNMATCHED,
					null,
					new String[] { tran.getTranCtrNbr(), tran.getTranCtrNbrAssigned() });
		}
	}
}
