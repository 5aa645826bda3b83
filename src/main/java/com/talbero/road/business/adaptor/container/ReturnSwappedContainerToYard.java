package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Moves unit to yard if truck transaction is a return.
 * Ensure that the moves only happen if the container has
 * either already exited or is on the truck.
 */
@SuppressWarnings("unchecked")
public class ReturnSwappedContainerToYard extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "returnSwappedContainerToYard";

    /**
     * Acts only when the assigned container differs from the entered one, or when none was
     * entered. The unit is moved only if it is past S30_ECIN, a swap is allowed, and it is on a
     * truck or gated out of the yard.
     */
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

        TruckTransaction tran = inOutDao.getTran();
        TruckVisitDetails truckVisitDetails = inOutDao.getTv();
        // These determine if we should swap.
        // Supposedly planned container that may or (most likely) may not
        // have been assigned.
        String ctrNbr = tran.getTranCtrNbr();
        String ctrNbrAssigned = tran.getTranCtrNbrAssigned();
        Boolean ctrNeverLeftYard = false;

        // Make sure input is provided.
        // If a truck arrives without an appointment and just wants to drop an empty
        // then we should abort.
        if((ctrNbrAssigned != null) && ((ctrNbr != null && !ctrNbr.equals(ctrNbrAssigned))||(ctrNbr == null))){
            // Get the unit that was assigned from XPS.
            Unit unit = getActiveUnit(ctrNbrAssigned);

            if (unit != null) {
                UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                // Units still at or before S30_ECIN are left where they are.
                if (ufv != null && ufv.isTransitStateBeyond(UfvTransitStateEnum.S30_ECIN) && allowSwap(truckVisitDetails, ctrNbr)) { 
                    // Check where the unit is. We only want to do a rectifyUfv if it is on
                    // a truck or in the yard.
                    LocPosition pos = unit.findCurrentPosition();
                    // && binds tighter than ||. The test passes for a unit on a truck in any
                    // transit state, or for a unit in the yard whose active visit is at S50_ECOUT.
                    if (LocTypeEnum.TRUCK.equals(pos.getPosLocType()) || LocTypeEnum.YARD.equals(pos.getPosLocType()) && UfvTransitStateEnum.S50_ECOUT.equals(unit.getUnitActiveUfvNowActive().getUfvTransitState())) {
                    	if (LocTypeEnum.TRUCK.equals(pos.getPosLocType())) {
                    		ctrNeverLeftYard = false;
                    	}else if(LocTypeEnum.YARD.equals(pos.getPosLocType())) {
                    		// The yard case suppresses the bring-back event in buildParms.
                    		ctrNeverLeftYard = true;
                    	}
                        // Find the container assigned to the pickup that planned this container.
                        String returnCtrNbrAssignedToYard = resolveSwapOperation(truckVisitDetails, ctrNbrAssigned);
                        if (returnCtrNbrAssignedToYard != null) {
                            Unit placedIntoYard = getActiveUnit(returnCtrNbrAssignedToYard);
                            if (placedIntoYard != null) {
                                unitRectify(inOutDao, placedIntoYard, ctrNeverLeftYard);
                                // This clears the truck visit on the completed move of the
                                // original unit's visit, not on the unit that was rectified.
                                WorkInstruction wi = ufv.getCompletedWorkInstruction();
                                if (wi != null && wi.isWiMoveComplete()) {
                                    wi.updateWiTvGkey(null);
                                }
                            }
                        }else {
                        	// No other pickup points at the assigned container, so this unit
                        	// itself goes back.
                        	unitRectify(inOutDao, unit, ctrNeverLeftYard); 
		                }
                    }
                }
            }
        }
    	
    }

    /**
     * Don't have to swap if there are any re-delivers.
     *
     * @param inTruckVisitDetails TruckVisitDetails
     * @param inCtrNbr            String
     * @return boolean(true/false)
     */
    private boolean allowSwap(TruckVisitDetails inTruckVisitDetails, String inCtrNbr) {
        // Returns false when any active pickup has no assigned container. It also returns false
        // when the entered container is assigned to a pickup and its unit is in a known state
        // other than S40_YARD. An unknown state never blocks on the second rule. No active pickups
        // means the swap is allowed.
        boolean allowSwap = true;
        UfvTransitStateEnum ufvTransistState = null;
        if(inCtrNbr != null){
            Unit tranCntrUnit = getActiveUnit(inCtrNbr);
            UnitFacilityVisit tranUfv  = tranCntrUnit!= null ? tranCntrUnit.getUnitActiveUfvNowActive():null;
            ufvTransistState= tranUfv!= null ? tranUfv.getUfvTransitState():null ;
        }
        for (TruckTransaction truckTransaction : inTruckVisitDetails.getActiveTransactions(TransactionClassEnum.PICKUP)) {
            if(truckTransaction.getTranCtrNbrAssigned()==null || ((inCtrNbr!= null && inCtrNbr.equals(truckTransaction.getTranCtrNbrAssigned())&& (ufvTransistState != null &&!UfvTransitStateEnum.S40_YARD.equals(ufvTransistState))))) {
                allowSwap = false;
                break;
            }
        }
        return allowSwap;
    }

    /**
     * Returns the container assigned to the pickup whose planned container is the given one.
     *
     * @param inTruckVisitDetails TruckVisitDetails
     * @param inCtrNbrAssigned    String
     * @return assigned container number, or null if none matches
     */
    private @Nullable
    String resolveSwapOperation(TruckVisitDetails inTruckVisitDetails, String inCtrNbrAssigned) {
        for (TruckTransaction truckTransaction : inTruckVisitDetails.getActiveTransactions(TransactionClassEnum.PICKUP)) {
            // The first matching pickup wins. The result is null when none matches.
            if(inCtrNbrAssigned != null && inCtrNbrAssigned.equals(truckTransaction.getTranCtrNbr())){
                return truckTransaction.getTranCtrNbrAssigned();
            }
        }
        return null;
    }

    private UnitFinder getUnitFndr() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /**
     * Populates the return position, either with the unit's last yard position
     * or with the yard slot from the holder.
     *
     * @param inOutDao the tran and visit holder
     * @param inUnit the unit being returned
     * @param inCtrNeverLeftYard true if the container is still in the yard
     * @return the rectify parameters
     */
    private static RectifyParms buildParms(TransactionAndVisitHolder inOutDao, Unit inUnit, Boolean inCtrNeverLeftYard) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        // We'll apply the yard slot from the arrival or bring-back operation
        String useLastYardSlotStr = (String) inOutDao.get("useLastYardSlot");
        boolean useLastYardSlot = false;
        if (StringUtils.hasLength(useLastYardSlotStr)) {
            String useLastYardSlotStrLc = useLastYardSlotStr.toLowerCase();
            if (useLastYardSlotStrLc.charAt(0) == 'y' || "true".equals(useLastYardSlotStrLc)) {
                useLastYardSlot = true;
            }
        }

        LocPosition returnPos = null;

        if (useLastYardSlot && inUnit != null) {
            UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
            returnPos = ufv != null ? ufv.getLastYardPosition() : null;
        }

        // Used when the last yard slot is not wanted or not known. It falls back to the holder's
        // yardSlot in the gate's default yard.
        if (returnPos == null) {
            String yardSlot = (String) inOutDao.get("yardSlot");
            Yard yard = inOutDao.getGate().getDefaultYard();
            returnPos = LocPosition.createYardPosition(yard, yardSlot, null,
                tran.getTranEqLength(EquipBasicLengthEnum.BASIC20), false);
        }

        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        parms.setPosition(returnPos);
        parms.setEraseHistory(true);
        // The bring-back event is recorded only for a container that was on a truck. A unit still
        // in the yard is moved to S40_YARD with no event.
        if(!inCtrNeverLeftYard) {
           parms.setEventToRecord(EventEnum.UNIT_BRING_BACK_INTO_YARD);
        }
        return parms;

    }

    @Nullable
    private Unit getActiveUnit(String inCtrNbr) {
        Container ctr = Container.findContainer(inCtrNbr);
        // The search is limited to the thread's complex. Returns null when there is no active
        // unit.
        return getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
    }

    /**
     * Returns the unit to the yard.
     * @param inOutDao the tran and visit holder
     * @param inUnit the unit to return
     * @param inCtrNeverLeftYard true if the container is still in the yard
     * @throws BizViolation
     */
    private void unitRectify(TransactionAndVisitHolder inOutDao, Unit inUnit,boolean inCtrNeverLeftYard) throws BizViolation {
        // A null unit is a no-op.
        if (inUnit == null) return;
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        RectifyParms parms = buildParms(inOutDao, inUnit, inCtrNeverLeftYard);
        unitMgr.rectifyUfv(inUnit.getUnitActiveUfvNowActive(), parms);

        if (inUnit.getUnitRequiresPower()) {
            inUnit.updateOnPowerStatus(inUnit.getUnitIsPowered(), Boolean.TRUE, Boolean.TRUE);
        }

        UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
        // For DM and DI transactions, the outbound carrier becomes the generic truck visit when
        // the holder flag is set, and the generic carrier visit otherwise.
        if ((TranSubTypeEnum.DM.equals(inOutDao.getTran().getTranSubType()) || TranSubTypeEnum.DI.equals(inOutDao.getTran().getTranSubType())) && ufv != null) {
            if (inOutDao.isTrue("useGenTruckAsObVisit")) {
                ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            } else {
                ufv.updateObCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
            }
            //clear the departure order item if the unit is not reserved
            if (!inUnit.getUnitIsReserved()) {
                inUnit.updateUnitDepartureOrderItem(null);
            }
        }
        WorkInstruction wi = ufv != null ? ufv.getCompletedWorkInstruction() : null;
        // Make sure we reset the TvGkey so that there's no possibility
        // of bringing the container back into the yard.
        if (wi != null && wi.isWiMoveComplete() && UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
            wi.updateWiTvGkey(null);
        }


    }

}
