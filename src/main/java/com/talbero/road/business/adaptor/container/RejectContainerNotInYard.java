/*
 * Gate task that posts SEVERE messages when the transaction's container is not positioned for a
 * yard pickup. The holder entry point reads the validateTstateECOut flag and passes it on, while
 * the unit-bean entry point always passes false. The three-argument method picks a position, then
 * reports one of three cases: a non-yard position, a yard unit already in ECOUT transit state, or
 * a container with no position at all.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject Container not in the yard descriptor.
 */
public class RejectContainerNotInYard extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	public static final String BEAN_ID = "rejectContainerNotInYard";

	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		// The ECOUT rejection for a unit sitting at a yard position happens only when this holder
		// flag is true.
		boolean validateTstateEcoutForUnitInYardPos = inDao.isTrue("validateTstateECOut");
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			execute(tran, validateTstateEcoutForUnitInYardPos);
		}
	}

	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		execute(inTran, false);
	}

	public void execute(IUnitBean inTran, Boolean inValidateTstateEcoutForUnitInYardPos) throws BizViolation {
		Unit unit = inTran.getTranUnit();
		LocPosition pos = null;
		String obCvId = null;
		// The last known position of the unit's active facility visit is preferred. The
		// transaction's container position is the fallback when there is no unit or no active
		// visit.
		if ((unit == null) || (unit.getUnitActiveUfvNowActive() == null)) {
			pos = inTran.getTranCtrPosition();
		} else {
			pos = unit.getUnitActiveUfvNowActive().getUfvLastKnownPosition();
		}
		if (pos != null) {
			boolean isECOutTransitState = inValidateTstateEcoutForUnitInYardPos && unit != null
					&& unit.getUnitActiveUfvNowActive() != null
					&& UfvTransitStateEnum.S50_ECOUT.equals(unit.getUnitActiveUfvNowActive().getUfvTransitState());
			String ctrNbr = getCtrNbr(inTran);
			if (!pos.isYardPosition()) {
				// A non-yard position is accepted for a direct-delivery unit. When there is no
				// unit, it is always reported.
				if (unit == null || !unit.isDirectDelivery(inTran.getTranUfv())) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_NOT_IN_YARD, null, new String[]{ctrNbr, pos.toString()});
				}
			} else if (isECOutTransitState) {
				// A generic outbound carrier visit is not named, so the id passed to the message
				// is null in that case.
				obCvId = unit.getOutboundCv() != null && !unit.getOutboundCv().isGenericCv() ? unit.getOutboundCv().getCvId() : null;
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ANOTHER_TRUCK_PICKING_UP_CTR, null, new String[]{ctrNbr, obCvId});
			}
		} else if (inTran.getTranContainer() != null) {
			// position isn't assigned
			String ctrNbr = getCtrNbr(inTran);
			if (unit != null && unit.isDirectDelivery(inTran.getTranUfv())) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__DIRECT_DLV_CTR_NOT_LOCATED_ON_INBOUND_CARRIER, null, new String[]{ctrNbr});
			} else {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_NOT_LOCATED_IN_YARD, null, new String[]{ctrNbr});
			}
		}
	}

	private String getCtrNbr(IUnitBean inTran) {
		// For a delivery whose transaction stage passes the config's isInStage check, the assigned
		// container number is reported instead of the entered one.
		return inTran.isDelivery() && inTran.getConfig().isInStage(inTran.getTranStageId()) ? inTran.getTranCtrNbrAssigned() : inTran.getTranCtrNbr();
	}
}
