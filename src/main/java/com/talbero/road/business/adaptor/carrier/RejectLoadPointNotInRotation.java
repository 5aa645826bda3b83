/*
 * For export (RE) transactions, checks that the load point appears in the carrier visit's
 * itinerary and adds a SEVERE message if it does not. The class has only the holder entry point.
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
 * Reject a gate transaction if a load point is not in the itinerary of the carrier voyage
 *
 */
public class RejectLoadPointNotInRotation extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectLoadPointNotInRotation";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
				CarrierVisit cv = tran.getTranCarrierVisit();
				RoutingPoint pol = tran.getTranLoadPoint();
				// A missing visit or load point passes without a message.
				if (cv != null && pol != null) {
					if (!cv.isPointInItinerary(pol)) {
						// The message key is the same one the discharge point rotation check uses,
						// with the point id and the visit id as arguments.
						RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__POINT_NOT_IN_ITINERARY, null, new String[]{pol.getPointId(), cv.getCvId()});
					}
				}				
			}
		}
	}
}
