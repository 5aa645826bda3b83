/*
 * Refreshes the transaction's container position from its unit. A delivery always takes the unit's
 * current position. Other transactions keep a position already on the transaction and fall back to
 * the unit's. Without a unit, a delivery's old position is cleared and non-deliveries are left
 * unchanged.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ReadContainerPosition extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "readContainerPosition";
	
	@Override
	public void execute(TransactionAndVisitHolder inDao)
			throws BizViolation {
		TruckTransaction tran = inDao.getTran();
	    if(tran != null) {
			execute(tran);
		}
		
	}

	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		Unit unit = inTran.getTranUnit();
		if (unit != null) {
			LocPosition pos = null;
			if (inTran.isCtrDelivery()) {
				pos = unit.findCurrentPosition();
			} else {
				pos = inTran.getTranCtrPosition() != null ? inTran.getTranCtrPosition() : unit.findCurrentPosition();
			}

			inTran.updateCtrPosition(pos);
		} else {
			// Clears the position only when one is set, so a delivery with no position makes no
			// update call.
			if (inTran.isDelivery() && inTran.getTranCtrPosition() != null) {
				inTran.updateCtrPosition(null);
			}
		}
		
	}
}
