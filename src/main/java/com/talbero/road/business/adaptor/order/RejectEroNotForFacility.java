/*
 * Checks that the equipment receive order behind a transaction belongs to the facility of the gate
 * handling it. When it does not, it appends a SEVERE message naming the order number and the
 * order's facility id. The holder entry point just forwards the transaction to the unit-bean
 * version, where the whole check lives.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Verifies if the ERO assigned for this transaction can be serviced at the current gate's facility
 */
public class RejectEroNotForFacility extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor
{

	public static final String BEAN_ID = "rejectEroNotForFacility";

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation
	{
		execute(inDao.getTran());
	}	
	public void execute(IUnitBean inUnitBean) throws BizViolation
	{
		String eqoNbr = inUnitBean.getTranEqoNbr();
		EquipmentReceiveOrder ero = EquipmentReceiveOrder.resolveEroFromEqo(inUnitBean.getTranEqo());
		if(ero != null)
		{
			Facility eroFcy = ero.getEqoFacility();
			Facility curFcy = inUnitBean.getGate().getGateFacility();
			// Only a definite mismatch counts: if either facility is unknown, or the order does
			// not resolve as a receive order, nothing is reported.
			if(curFcy != null && eroFcy != null && !curFcy.equals(eroFcy))
			{
				RoadBizUtil.getMessageCollector().appendMessage(
						MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__ERO_FOR_ANOTHER_FACILITY, 
						null, 
						new String[]{eqoNbr, eroFcy.getFcyId()});			
			}
		}
	}
}
