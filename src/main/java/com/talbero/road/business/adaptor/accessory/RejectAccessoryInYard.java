package com.talbero.road.business.adaptor.accessory;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 *  Search for the Accessory's current position.
 *
 *  If the accessory's position is YARD, or it is on a carrier and has not departed,
 *   reject the transaction.
 */
public class RejectAccessoryInYard extends BaseGateTaskAdaptor
{

	public static final String BEAN_ID = "rejectAccessoryInYard";

	public RejectAccessoryInYard()
	{
	}

	@Override
	public void execute(TransactionAndVisitHolder inDao)
	{
		TruckTransaction tran = inDao.getTran();
		// The facility picks which facility visit's transit state is checked. It is read even when
		// the transaction is null.
		Facility fcy = inDao.getGate().getGateFacility();
		if(tran != null)
        {
    	    // Perform the reject given the Accessories
			rejectIfAccInYard(tran.getTranChsAccessory(), fcy);
			rejectIfAccInYard(tran.getTranCtrAccessory(), fcy);
        }
    }

    /**
     * This adds a SEVERE message rather than throwing, so later tasks still run. An accessory with
     * no attached unit is never rejected here.
     */
    private void rejectIfAccInYard(Accessory inAcc, Facility inFcy)
    {
	    if(inAcc != null) // if inAcc is NOT null
	    {
			// First, find the unit this accessory is attached to
		    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		    Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), inAcc);
		    if(unit != null) {
			    LocPosition accPos = unit.findCurrentPosition();
                UnitFacilityVisit lastActiveUfv = unit.getUfvForFacilityNewest(inFcy);
                // A carrier position rejects only while the unit's newest visit to this facility
                // has not reached S70_DEPARTED. A yard position always rejects.
                if(accPos.isYardPosition() || (accPos.isCarrierPosition() && lastActiveUfv != null &&
                        !lastActiveUfv.getUfvTransitState().equals(UfvTransitStateEnum.S70_DEPARTED)))
                {
				     // Then we can reject
				     RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ACC_IN_FACILITY, null,
						    new String[] {inAcc.getEqIdFull(), accPos.toString()});
			    }
		    }
	    }

    }
}
