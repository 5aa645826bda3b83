package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Date;

/*
 * This task sets the exited yard date of the truck visit details and clears its position.
 */
public class DepartTruckVisit extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "departTruckVisit";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {

		TruckVisitDetails tv = inOutDao.getTv();

    	// A missing visit is reported as SEVERE and the task returns without throwing.
    	if (tv == null) {
    		RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
        			RoadPropertyKeys.GATE__INFO_NEEDED_BY_TASK,
        			null,
        			new Object[] {"TruckVisitDetails", BEAN_ID});
        	return;
    	}

    	// A visit in TROUBLE does not get its OUT info updated.
    	if (!TruckVisitStatusEnum.TROUBLE.equals(tv.getTvdtlsStatus())) {
			// The position is cleared and the exit time stamped together, so a departed visit
			// keeps no yard position.
			tv.setTvdtlsPosition(null);
			tv.setTvdtlsExitedYard(new Date(TimeUtils.getCurrentTimeMillis()));
    	}
	}
}
