/*
 * Adds a severe message when the line operator of a transaction is in the obsolete life cycle
 * state. It can run from the gate holder or directly on a unit bean; the holder form passes its
 * transaction to the bean form only when one is present.
 */
package com.talbero.road.business.adaptor.shippingline;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectShippingLineDeprecated extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	public static final String BEAN_ID = "rejectShippingLineDeprecated";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) {
		LineOperator line = inTran.getTranLine();
		// A transaction without a line is not checked.
		if (line != null) {
		    // States are compared by name, so only an exact name match with OBSOLETE raises the
		    // message, which carries the line's id as its single parameter.
		    if (line.getBzuLifeCycleState().getName().compareTo(LifeCycleStateEnum.OBSOLETE.getName()) == 0)
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__SHIPPING_LINE_DEPRECATED,
					null, new String[] {line.getBzuId()});
		}
	}
}
