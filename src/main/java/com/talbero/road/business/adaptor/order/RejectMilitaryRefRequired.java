/*
 * For receive-export (RE) transactions whose booking carries a military TCN, appends a SEVERE
 * message without arguments when no military reference number was entered.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * For a receive-export transaction whose booking carries a military TCN, the transaction gets rejected at gate
 * if no military reference number was entered.
 */


public class RejectMilitaryRefRequired extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "rejectMilitaryRefRequired";

	public void execute(TransactionAndVisitHolder inDao) 
		{
			TruckTransaction tran = inDao.getTran();
	        // Other sub-types, a null transaction, and orders that do not resolve as bookings all
	        // pass without a check.
	        if (tran != null && TranSubTypeEnum.RE.equals(tran.getTranSubType())){
				Booking bkg = Booking.resolveBkgFromEqo(tran.getTranEqo());
				if(bkg != null){
					if(bkg.getEqoMilitaryTcn() != null)
						{			
							String inputMilitaryRef = tran.getTranMilitaryVNbr();
							// Only null counts as missing; an empty reference string passes.
							if(inputMilitaryRef == null)
							{
									RoadBizUtil.getMessageCollector().appendMessage(
						                    MessageLevel.SEVERE,
						                    RoadPropertyKeys.GATE__MILITARY_REF_NBR_REQUIRED,
						                    null,
						                    null);				
							}	
					}
				}
	        }	
		}
}
