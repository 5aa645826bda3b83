/*
 * For export (RE) transactions, checks that the first discharge point appears in the carrier
 * visit's itinerary and adds a SEVERE message if it does not. The holder entry point passes its
 * truck transaction to the per-unit entry point.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject gate tran if discharge point is not in rotation of the carrier
 *
 */
public class RejectDischargePointNotInRotation extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectDischargePointNotInRotation";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) {
		// Other subtypes are not checked.
		if (TranSubTypeEnum.RE.equals(inTran.getTranSubType())) {
			CarrierVisit cv = inTran.getTranCarrierVisit();
			RoutingPoint pod = inTran.getTranDischargePoint1();
			// A missing visit or discharge point passes here and is not reported by this task.
			if (cv != null && pod != null) {
				if (!cv.isPointInItinerary(pod)) {
					// This uses the same message key as the load point rotation check, with the
					// point id and the visit id as arguments.
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__POINT_NOT_IN_ITINERARY, null, new String[]{pod.getPointId(), cv.getCvId()});
				}
			}
		}
	}
}
