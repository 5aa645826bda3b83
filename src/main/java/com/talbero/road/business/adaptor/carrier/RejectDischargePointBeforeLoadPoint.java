/*
 * For export (RE) transactions, asks CarrierVisit.isPointAfterCall whether the discharge point
 * falls after this visit's call, and adds a SEVERE message if it does not. The class has only the
 * holder entry point, not the per-unit one.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject a gate transaction if the discharge point is not after the carrier's call on the voyage
 *
 */
public class RejectDischargePointBeforeLoadPoint extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectDischargePointBeforeLoadPoint";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
				CarrierVisit cv = tran.getTranCarrierVisit();
				RoutingPoint pod = tran.getTranDischargePoint1();
				RoutingPoint pol = tran.getTranLoadPoint();
				// All three values must be present. The load point plays no part in the ordering
				// test and only supplies the second message argument.
				if (cv != null && pod != null && pol != null) {
					if (!cv.isPointAfterCall(pod)) {
						// The arguments are the discharge point id, the load point id and the
						// visit id.
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__POINT_POD_NOT_AFTER_POL, null, new String[]{pod.getPointId(), pol.getPointId(), cv.getCvId()});
					}
				}
			}
		}
	}
}
