/*
 * Checks that the container freight kind entered on a transaction matches the equipment status of
 * its order, and appends a SEVERE message with both keys when they differ. The order is resolved
 * in a fixed order of preference: booking first, then rail order, then equipment receive order,
 * and only the first that resolves is checked. The holder entry point skips a null transaction and
 * passes the rest to the unit-bean version.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectFreightKindNotMatchingBooking extends BaseGateTaskAdaptor  
implements IGateTaskUnitAdaptor{
	public static final String BEAN_ID = "rejectFreightKindNotMatchingBooking";

	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
			execute(tran);
		}
	}


	public void execute(IUnitBean inTran) {
		Booking bkg = Booking.resolveBkgFromEqo(inTran.getTranEqo());
		if (bkg != null)
		{
			// A booking without an equipment status imposes nothing. Because the booking branch
			// was taken, rail and receive orders are not tried in that case.
			if (bkg.getEqoEqStatus()!= null)
			{
				FreightKindEnum fkFromTran = inTran.getTranCtrFreightKind();
				FreightKindEnum fkFromBkg = bkg.getEqoEqStatus();
				// A transaction with no freight kind always mismatches a set order status.
				if (inTran.getTranCtrFreightKind() == null
						|| (inTran.getTranCtrFreightKind() != null && !inTran.getTranCtrFreightKind().equals(
								bkg.getEqoEqStatus()))) {
					RoadBizUtil.getMessageCollector().appendMessage(
							MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__FK_NOT_MATCHING,
							null,
							new String[] {
									(inTran.getTranCtrFreightKind() != null ? inTran.getTranCtrFreightKind().getKey() +"": ""),
									(bkg.getEqoEqStatus() != null ? bkg.getEqoEqStatus().getKey()+"" : "")});
				}
			}
		}
		else
		{
			// Reached only when no booking resolves; the rail order check mirrors the booking one.
			RailOrder ro = RailOrder.resolveRailOrderFromEqo(inTran.getTranEqo());
			if (ro != null )
			{
				if (ro.getEqoEqStatus() != null)
				{
					if ((inTran.getTranCtrFreightKind() == null
							|| (inTran.getTranCtrFreightKind() != null && !inTran.getTranCtrFreightKind().equals(
									ro.getEqoEqStatus())))) {
						RoadBizUtil.getMessageCollector().appendMessage(
								MessageLevel.SEVERE,
								RoadPropertyKeys.GATE__FK_NOT_MATCHING,
								null,
								new String[] {
										(inTran.getTranCtrFreightKind() != null ? inTran.getTranCtrFreightKind().getKey() +"": ""),
										(ro.getEqoEqStatus() != null ? ro.getEqoEqStatus().getKey() +"": "")});
					}
				}
			}
			else
			{
				// Last fallback when neither a booking nor a rail order resolves. If this also
				// fails to resolve, the transaction passes unchecked.
				EquipmentReceiveOrder ero = EquipmentReceiveOrder.resolveEroFromEqo(inTran.getTranEqo());
				if (ero != null )
				{
					if (ero.getEqoEqStatus() != null)
					{
						if ((inTran.getTranCtrFreightKind() == null
								|| (inTran.getTranCtrFreightKind() != null && !inTran.getTranCtrFreightKind().equals(
										ero.getEqoEqStatus())))) {
							RoadBizUtil.getMessageCollector().appendMessage(
									MessageLevel.SEVERE,
									RoadPropertyKeys.GATE__FK_NOT_MATCHING,
									null,
									new String[] {
											(inTran.getTranCtrFreightKind() !=null ? inTran.getTranCtrFreightKind().getKey() +"":""),
											(ero.getEqoEqStatus() != null ? ero.getEqoEqStatus().getKey() +"" : "")});
						}
					}
				}				
			}

		}
				

	}
	
}
