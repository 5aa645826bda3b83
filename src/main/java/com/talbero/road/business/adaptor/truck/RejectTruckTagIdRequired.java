/*
 * Appends a SEVERE tag-id-required message when the visit's truck AEI tag id is null.
 */
package com.talbero.road.business.adaptor.truck;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/*
 * check required truck tag id.
 * 
 */
public class RejectTruckTagIdRequired extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectTruckTagIdRequired";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		// The visit details must be present here, or this line throws NullPointerException.
		String tagId = inDao.getTv().getTvdtlsTruckAeiTagId();

		// Only null is rejected; an empty or blank tag id passes.
		if (tagId == null) {
			RoadBizUtil.appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__TRUCK_TAG_ID_REQUIRED);
		}

	}
}
