package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.spatial.business.model.AbstractBin;

import org.apache.log4j.Logger;

/**
 * The transaction should be rejected if the quota has been reached for that particular Yard Block.
 *
 */
public class RejectApptQuotaForYardBlockExceeded extends BaseGateTaskAdaptor
    implements IGateAppointmentTask {

  
    public static final String BEAN_ID = "rejectApptQuotaForYardBlockExceeded";
    
    private static final Logger LOGGER = Logger.getLogger(RejectApptQuotaForYardBlockExceeded.class);

    /**
     * Adds a severe message when the appointment time slot has reached its quota for the yard
     * block holding the container being picked up. Any lookup that yields nothing ends the check
     * without a message. The yard utils bean is fetched once per instance, when the adaptor is
     * constructed.
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction truckTran = inDao.getTran();
		AppointmentTimeSlot timeSlot = null;
		//Check if transaction is receival. Yard block quota would only be applicable for pickups.
		//So, in such a case, we just return without performing any validations.
		if(truckTran.isReceival()){
			return;
		}
		//If the transaction is a pickup, check if we can derive the container block
        TranSubTypeEnum tranSubTypeEnum = inDao.getTran().getTranSubType();
        TruckerFriendlyTranSubTypeEnum truckerFriendlyTranSubTypeEnum =
        		TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(tranSubTypeEnum);
        // Only the four pickup subtypes PUM, PUC, PUI and PUE go on. Any other subtype, including
        // one that maps to null, passes.
        boolean isPickup = TruckerFriendlyTranSubTypeEnum.PUM.equals(truckerFriendlyTranSubTypeEnum) ||
        			TruckerFriendlyTranSubTypeEnum.PUC.equals(truckerFriendlyTranSubTypeEnum) ||
        			TruckerFriendlyTranSubTypeEnum.PUI.equals(truckerFriendlyTranSubTypeEnum) ||
        			TruckerFriendlyTranSubTypeEnum.PUE.equals(truckerFriendlyTranSubTypeEnum);
        if(!isPickup){
        	return;
        }
        
        Container ctr = truckTran.getTranContainer();
        
        if(ctr == null){
        	//Could not identify container
        	return;
        }
        
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // The active unit is looked up for the container within the transaction's complex.
        Unit unit = unitFinder.findActiveUnit(truckTran.getTranComplex(), ctr);
        if(unit == null){
        	//Could not identify unit
			return;
		}
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        if(ufv == null){
        	//Could not identify Unit Facility visit
			return;
        }
        LocPosition lastKnownPos = ufv.getUfvLastKnownPosition();
        if(lastKnownPos == null){
        	//Could not find last kown position cannot proceed further
        	return;
        }
        //Have fetched the last known position of the container. Let's check this one.
        if(!lastKnownPos.isYardPosition()){
        	//If not a yard position, we don't have anything to do here. Let's go ahead
			return;
        }
        //Good - with yard position. Let's determine the Yard Block
        AbstractBin bin = _argoYardUtils.getPersistentYardBin(
				ContextHelper.getThreadUserContext(),lastKnownPos.getPosSlot(),unit.getBasicLength());
        //Log when the position itself carries no bin.
        if(null == lastKnownPos.getPosBin()){
        	// Debug output only. The bin comes from the slot and the unit's basic length, not from
        	// the position's bin, so a missing position bin does not stop the check.
        	LOGGER.debug("Pos Bin not resolved for position: " + lastKnownPos.getPosSlot());
        }
        if(bin == null){
        	//could not resolve the bin - nothing to check
			return;
        }
        LOGGER.debug("Resolved through PersistenYardBin method? : " + bin.getAbnName());
        // The time slot comes from the transaction's appointment. Without an appointment or a
        // slot, no quota applies.
        if(truckTran.getTranAppointment()!=null) {
        	timeSlot =truckTran.getTranAppointment().getGapptTimeSlot();
        }
		/*Check if the quota is exceeded based on the yard bin that was derived */
        if(timeSlot!=null && timeSlot.isTranTypeQuotaReachedYardBlockQuota(bin)){
            // The slot decides, from the derived bin, whether the quota for this transaction type
            // has been reached.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadApptsPropertyKeys.YARD_BLOCK_QUOTA_REACHED, null, null);
        }
    }
      //Declare Yard Utils - required to instantiate resolve the unit yard bin
      IArgoYardUtils _argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");



}
