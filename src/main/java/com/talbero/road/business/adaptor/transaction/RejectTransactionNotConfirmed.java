/*
 * Rejects a transaction by its driver-confirmation flag: no answer yet adds a SEVERE not-confirmed
 * message, and an explicit false adds a SEVERE rejected-by-driver message.
 */
package com.talbero.road.business.adaptor.transaction;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * Rejects transactions that the driver has not confirmed or has rejected.
 */
public class RejectTransactionNotConfirmed extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectTransactionNotConfirmed";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		// Null is checked before FALSE so that an unanswered confirmation is reported separately
		// from a refusal; a true value adds nothing.
		if (inOutDao.getTran().getTranIsConfirmed() == null) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRANSACTION_NOT_CONFIRMED_BY_DRIVER, null, new Object[0]);
		} else if (Boolean.FALSE.equals(inOutDao.getTran().getTranIsConfirmed())) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRANSACTION_REJECTED_BY_DRIVER, null, new Object[0]);
		}
	}
}
