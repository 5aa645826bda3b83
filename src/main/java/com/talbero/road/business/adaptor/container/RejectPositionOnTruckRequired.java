/*
 * Adds a severe message when the position on truck is null. It checks the appointment if the
 * holder has one, and otherwise the transaction. Both are handled through the IContainerOnTruck
 * overload.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.IContainerOnTruck;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectPositionOnTruckRequired extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectPositionOnTruckRequired";

	public void execute(TransactionAndVisitHolder inDao) {
		if (inDao.hasAppointment()) {
			execute(inDao.getAppt());
		} else {
			execute(inDao.getTran());
		}
	}

	public void execute(IContainerOnTruck inCtrOnTruck) {

		// Only a null position triggers the message; any position that is set passes.
		if (inCtrOnTruck.getPositionOnTruck() == null) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_REQUIRED, null, null);
		}
	}

}
