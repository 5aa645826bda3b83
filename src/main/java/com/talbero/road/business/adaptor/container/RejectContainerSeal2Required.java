/*
 * Appends a severe seal-2-required message when the second seal number is absent on a transaction
 * whose container freight kind is anything other than empty (MTY). The holder entry point
 * delegates to the unit-bean check.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Check if seal 2 is present for non empty container.
 */
public class RejectContainerSeal2Required extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "rejectContainerSeal2Required";

	@SuppressWarnings("unchecked")
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		execute(tran);
	}

	@Override
	public void execute(IUnitBean inTran) {
		// The seal is tested for null only, so "" is accepted. An unset freight kind does not
		// equal MTY and therefore still demands the seal.
		if (inTran.getTranSealNbr2() == null && !FreightKindEnum.MTY.equals(inTran.getTranCtrFreightKind())) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__SEAL_2_REQUIRED,
					null, null);
		}
	}

}
