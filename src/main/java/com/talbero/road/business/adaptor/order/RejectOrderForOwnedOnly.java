/*
 * Checks equipment against an owned order. When the transaction's order is marked OWNED and the
 * equipment's prefix is not in the list EquipPrefix.findPrefixes returns for the line with
 * Boolean.TRUE, a SEVERE message is appended with the order number, line id and full equipment id.
 * It applies the opposite test of the leased-order check over the same list. The holder entry
 * point skips a null transaction.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.EquipPrefix;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.atoms.OwnedLeasedEnum;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

/**
 * Validates the equipment if the transaction line is for an owned-only line  
 */
public class RejectOrderForOwnedOnly  extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor
{

	public static final String BEAN_ID = "rejectOrderForOwnedOnly";

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation
	{
		TruckTransaction tran = inDao.getTran();
		if(tran != null)
			execute(tran);
	}	
	public void execute(IUnitBean inTran) throws BizViolation
	{
        // All three of order, line and equipment must be present; otherwise the transaction passes
        // unchecked.
        if (inTran.getTranEqo() != null
                && (inTran.getTranLine() != null)
                && (inTran.getTranEq() != null)) {
			Equipment eq = inTran.getTranEq();
			ScopedBizUnit line = inTran.getTranLine();
			EquipmentOrder eqo = inTran.getTranEqo();
			OwnedLeasedEnum ownedOrLeased = eqo.getEqoOwnedOrLeased();
			List prefixes = EquipPrefix.findPrefixes(line, Boolean.TRUE);
			if(OwnedLeasedEnum.OWNED.equals(ownedOrLeased))
			{
				// Orders with any other owned/leased value, including none, are not checked. An
				// owned order passes only when the equipment's prefix is found in the list.
				if(!RoadBizUtil.isPrefixInList(prefixes, eq))
				{
					RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NOT_OWNED_PREFIX, eqo.getEqboNbr(), line.getBzuId(), eq.getEqIdFull());
				}
			}
        }	
	}
}
