/*
 * Requires an order number on receive transactions (sub-types RE and RM) whose line operator
 * demands a booking, appending a SEVERE message without arguments when none is given. The holder
 * entry point skips a null transaction and forwards the rest.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectIfBookingRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	public static final String BEAN_ID = "rejectIfBookingRequired";

	public void execute(TransactionAndVisitHolder inDao) 
	{
		TruckTransaction tran = inDao.getTran();
        if (tran != null) {
			execute(tran);
		}
	}
	
	/**
	 * if the booking is required, then reject the transaction
	 */
	public void execute(IUnitBean inTran)
	{
		LineOperator line = null;
		if (TranSubTypeEnum.RE.equals(inTran.getTranSubType())
				|| TranSubTypeEnum.RM.equals(inTran.getTranSubType())) 
		{
			// The line object on the transaction is preferred. Only when it is absent is the line
			// looked up by its id with the line operator role. With neither, line stays null and
			// nothing is reported.
			if(inTran.getTranLine() != null)
				line = LineOperator.resolveLineOprFromScopedBizUnit(inTran.getTranLine());
			else if(inTran.getTranLineId() != null)
			{
				ScopedBizUnit bzu = ScopedBizUnit.findScopedBizUnit(inTran.getTranLineId(), BizRoleEnum.LINEOP);
				line = LineOperator.resolveLineOprFromScopedBizUnit(bzu);
			}
			if(line!=null && line.isBookingRequired())
			{
				// Only a null order number triggers the message; an empty string counts as given.
				if(inTran.getTranEqoNbr() == null)
				{
					RoadBizUtil.getMessageCollector().appendMessage(
		                    MessageLevel.SEVERE,
		                    RoadPropertyKeys.GATE__BKG_REQUIRED,
		                    null,
		                    null);				
				}
			}
		}					
	}
}
