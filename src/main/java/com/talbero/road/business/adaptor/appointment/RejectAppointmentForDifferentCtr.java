/*
 * Adds a severe message to the shared message collector when a transaction's appointment names a
 * different container than the transaction's own or requested container, and does nothing when
 * there is no transaction, no appointment, or either container id is null.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This class implements a test to ensure that the container number in the
 * transaction matches that of the appointment.
 */
public class RejectAppointmentForDifferentCtr extends BaseGateTaskAdaptor implements IGateAppointmentTask {

	public static final String BEAN_ID = "rejectAppointmentForDifferentCtr";

	
	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			
			GateAppointment appt = GateTaskHelper.extractGateAppointment(tran);
			
			if (appt != null) {
				
				String gapptCtrId = appt.getGapptCtrId();			
				String tranCtrId = tran.getCtrNbrOrRequested();
			
				// Exact, case-sensitive match: appointment "SENR1234567" against transaction
				// "SENR7654321" reports, identical strings pass.
				if (gapptCtrId !=null && tranCtrId != null && !gapptCtrId.equals(tranCtrId)) {

					// Message arguments are, in order, appointment number, appointment container,
					// transaction container; nothing is thrown.
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__APPT_CTR_ID_DIFFERS_FROM_TRANS_CTR_ID, null, new Object[]{appt.getGapptNbr(), gapptCtrId, tranCtrId});

				}


			}
			
		}

	}
	
}
