/*
 * Blocks an order number from being given on receive transactions (sub-types RE and RM) whose line
 * operator is flagged as not using bookings, by appending a SEVERE message without arguments. The
 * holder entry point skips a null transaction and forwards the rest.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectIfBookingNotUsed extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	public static final String BEAN_ID = "rejectIfBookingNotUsed";

	public void execute(TransactionAndVisitHolder inDao) 
	{
		TruckTransaction tran = inDao.getTran();
                if (tran != null) {
			execute(tran);
	    }	
	}

	
	/**
	 * if the booking is not used, then do not allow the user to enter a booking value
	 */
	public void execute(IUnitBean inTran)
	{
		// Other sub-types and transactions without a line object pass untouched. Unlike the
		// booking-required check, no lookup by line id is tried here.
		if ((
			TranSubTypeEnum.RE.equals(inTran.getTranSubType())
			|| TranSubTypeEnum.RM.equals(inTran.getTranSubType())
			)
			&& inTran.getTranLine() != null) 
		{
			LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inTran.getTranLine());
			if(line!=null && line.isBookingNotUsed())
			{
				// Any non-null order number, even an empty one, triggers the message.
				if(inTran.getTranEqoNbr() != null)
				{
					RoadBizUtil.getMessageCollector().appendMessage(
		                    MessageLevel.SEVERE,
		                    RoadPropertyKeys.GATE__BKG_NOT_USED,
		                    null,
		                    null);				
				}
			}
		}		
	}
}
