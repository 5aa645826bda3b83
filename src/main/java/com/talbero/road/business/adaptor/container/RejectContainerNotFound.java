/*
 * Gate task that flags a transaction whose container number matches no usable container. The
 * holder entry point unwraps the truck transaction and passes it to the unit-bean entry point.
 * That method posts SEVERE messages to the shared message collector instead of throwing.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject Container not found descriptor.
 */
public class RejectContainerNotFound extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "rejectContainerNotFound";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
    	TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

	@Override
	public void execute(IUnitBean inTran) {
		// Uses the entered container number, falling back to the requested one. When neither is
		// present there is nothing to look up, so the check is skipped without a message.
		String ctrNbr = inTran.getCtrNbrOrRequested();
		if (ctrNbr == null) {
			return;
		}
		if (inTran.getTranContainer() == null) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_NOT_FOUND, null, new String[]{ctrNbr});
		} else if (LifeCycleStateEnum.OBSOLETE.equals(inTran.getTranContainer().getLifeCycleState())) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.NO_ACTIVE_EQUIPMENT, null, new String[]{ctrNbr});
		}
	}
}
