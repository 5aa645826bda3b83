/*
 * Rejects a gate transaction whose carrier visit belongs to a facility other than the one bound to
 * the current thread, by adding a SEVERE message to the collector. The holder entry point passes
 * its truck transaction to the per-unit entry point, which does the check.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject a gate transaction if the carrier visit belongs to another facility
 */
public class RejectCarrierVisitWrongFacility extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectCarrierVisitWrongFacility";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) {
		CarrierVisit cv = inTran.getTranCarrierVisit();

		// A transaction with no visit, or a visit with no facility, passes.
		if (cv != null) {
			Facility fcy = cv.getCvFacility();
			// The thread facility is dereferenced here, so it must be set before this task runs.
			if (fcy != null && !ContextHelper.getThreadFacility().equals(fcy)) {
				// The arguments are the visit id, the visit's facility id and the thread facility
				// id.
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARRIER_WRONG_FACILITY, null, new String[]{cv.getCvId(),fcy.getFcyId(),ContextHelper.getThreadFacility().getFcyId()});
			}
		}
	}
}
