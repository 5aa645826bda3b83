/*
 * For export (RE) transactions, adds a SEVERE message when no first discharge point is set. It
 * never looks at the carrier visit. The holder entry point passes its truck transaction to the
 * per-unit entry point.
 */
package com.talbero.road.business.adaptor.carrier;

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
 * Reject a gate transaction if a discharge point is not provided  on the appointment/transaction
 * <p/>
 */
public class RejectDischargePointNotProvided extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectDischargePointNotProvided";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) {
		// Only RE transactions need a discharge point, so other subtypes pass.
		if (TranSubTypeEnum.RE.equals(inTran.getTranSubType())) {
			RoutingPoint pod = inTran.getTranDischargePoint1();
			// Only the first discharge point is tested; no other discharge point field is read.
			if (pod == null) {
				// The message key is given no arguments.
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__POINT_POD_REQUIRED, null, null);
			}
		}
	}
}
