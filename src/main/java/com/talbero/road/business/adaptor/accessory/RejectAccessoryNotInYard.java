package com.talbero.road.business.adaptor.accessory;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 *  From looking up the Accessory, if no unit is found attached to the Accessory,
 *  or the Accessory's current position is not located in the YARD,
 *  reject the transaction.
 */
public class RejectAccessoryNotInYard extends BaseGateTaskAdaptor
{

	public static final String BEAN_ID = "rejectAccessoryNotInYard";

	public RejectAccessoryNotInYard()
	{
	}

	@Override
	public void execute(TransactionAndVisitHolder inDao)
	{
		TruckTransaction tran = inDao.getTran();
		if(tran != null)
        {
    	    // Perform the reject given the Accessories
			rejectNotInYard(tran.getTranChsAccessory());
			rejectNotInYard(tran.getTranCtrAccessory());        
        }
    }

	/**
	 * Unlike RejectAccessoryInYard, a missing attached unit is itself a rejection here, under its
	 * own message key. A null accessory adds no message.
	 */
	private void rejectNotInYard(Accessory inAcc)
	{
		if(inAcc != null)  // if inAcc is NOT null
		{
			// First, find the unit the accessory is attached to
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), inAcc);
			if(unit != null) {
				LocPosition accPos = unit.findCurrentPosition();
				// Any position outside the yard rejects, including a position on a carrier.
				if(!accPos.isYardPosition()) {
					// Then we can reject now.
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ACC_NOT_IN_YARD, null,
						new String[] {inAcc.getEqIdFull(), accPos.toString()});
				}
			} else {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_UFV_EXISTS_FOR_ACC, null,
					new String[] {inAcc.getEqIdFull()});
			}
		}
	}
}
