/*
 * Records a SEVERE unsupported-transaction-type message that names the transaction's subtype, then
 * marks the holder aborted; it checks nothing itself, so every transaction that reaches this task
 * is stopped.
 */
package com.talbero.road.business.adaptor.transaction;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.appointment.IGateAppointmentTask;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class StopOnUnsupportedTransactionType extends BaseGateTaskAdaptor implements IGateAppointmentTask {
	
	public static final String BEAN_ID = "stopOnUnsupportedTransactionType";

	public StopOnUnsupportedTransactionType() {
		// Nothing to do
	}
	
	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		// The transaction and its subtype must be present, since the subtype's name fills in the
		// message.
		RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNSUPPORTED_TRANSACTION_TYPE, 
				inDao.getTran().getTranSubType().getName());		
		inDao.setAborted(true);
	}
}
