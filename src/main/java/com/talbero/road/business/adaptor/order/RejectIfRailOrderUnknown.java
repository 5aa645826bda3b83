/*
 * Appends a SEVERE message naming the order number and the line id when a transaction gives an
 * order number that does not resolve to a rail order. The holder entry point forwards its
 * transaction to the unit-bean version.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reports a severe message if the order nbr for the tran cannot be resolved to a rail order for the line operator
 */
public class RejectIfRailOrderUnknown  extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor
{

	public static final String BEAN_ID = "rejectIfRailOrderUnknown";

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation
	{
		execute(inDao.getTran());
	}	
	public void execute(IUnitBean inUnitBean) throws BizViolation
	{
		String eqoNbr = inUnitBean.getTranEqoNbr();
		RailOrder ro = RailOrder.resolveRailOrderFromEqo(inUnitBean.getTranEqo());
		// A transaction with no order number is not reported, and neither is one whose order
		// resolves to a rail order. Only a number with no rail order behind it reaches the
		// message.
		if(eqoNbr != null && ro==null)
		{
			String lineId = inUnitBean.getTranLine().getBzuId();
			RoadBizUtil.getMessageCollector().appendMessage(
					MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE,
					null,
					new Object[]{eqoNbr, lineId});
		}
	}
}
