/*
 * Appends a SEVERE GATE__NO_GATE message, with no arguments, when the holder's transaction reports
 * that no gate is specified; otherwise nothing is collected.
 */
package com.talbero.road.business.adaptor.transaction;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * A method to reject the transaction when the gate is not specified.
 */

public class RejectGateRequired extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectGateRequired";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		// The message goes to the collector rather than being thrown, so later tasks still run.
		if (!inDao.getTran().isGateSpecified()) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_GATE, null, (Object[]) null);
		}
	}

}
