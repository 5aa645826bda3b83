/*
 * Rejects export (RE, RB) and delivery (DM) transactions whose carrier visit is no longer active,
 * by adding a SEVERE message to the shared collector from RoadBizUtil instead of throwing. The
 * holder entry point takes the truck transaction out of the holder and hands it to the per-unit
 * entry point, so both paths apply the same rule.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.model.CarrierVisit;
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
 * For export and delivery transaction(s): Reject a gate transaction if the carrier visit reference from the gate transaction has a carrier visit phase which is not active.
 *
 */
public class RejectCarrierVisitPhaseDeparted extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectCarrierVisitPhaseDeparted";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		// A holder with no transaction is skipped without any message.
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) {
		CarrierVisit cv = inTran.getTranCarrierVisit();
		// With no carrier visit there is nothing to check, so no message is added.
		if(cv == null){
			return;
		}
		// Any subtype other than RE, RB or DM passes even when the visit is inactive.
		if(!cv.isVisitPhaseActive()) {
			if (TranSubTypeEnum.RE.equals(inTran.getTranSubType())||TranSubTypeEnum.RB.equals(inTran.getTranSubType())) {
				// RE and RB share one message key and DM uses a delivery key; both take the visit
				// id and its current phase as arguments.
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARRIER_INACTIVE, null, new Object[]{cv.getCvId(), cv.getCvVisitPhase()});
			}
			else if(TranSubTypeEnum.DM.equals(inTran.getTranSubType())){
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARRIER_INACTIVE_DELIVERY, null, new Object[]{cv.getCvId(), cv.getCvVisitPhase()});
			}
		}

	}
}
