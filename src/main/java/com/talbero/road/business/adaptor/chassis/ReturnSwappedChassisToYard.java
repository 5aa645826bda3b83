/*
 * Returns a chassis to the yard when a truck transaction's entered chassis differs from the
 * chassis assigned to it, or when no chassis was entered. execute works on the active unit of the
 * assigned chassis. It acts only when that unit's visit is past S30_ECIN, allowSwap approves, and
 * the unit is on a truck or is still in the yard at S50_ECOUT. resolveSwapOperation can send a
 * different pickup's assigned chassis back in place of that unit. unitRectify then resets the
 * chosen unit's visit to S40_YARD at a position from buildParms, and adjusts its power, outbound
 * carrier visit and completed work instruction.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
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

public class ReturnSwappedChassisToYard extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	public static final String BEAN_ID = "returnSwappedChassisToYard";

	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();
		TruckVisitDetails truckVisitDetails = inOutDao.getTv();

		String chsNbr = tran.getTranChsNbr();
		String chsNbrAssigned = tran.getTranChsNbrAssigned();
		Boolean chsNeverLeftYard = false;
		// Proceeds only when a chassis is assigned and the entered chassis is absent or different:
		// entered "A" with assigned "B" goes on, while entered "B" with assigned "B" does nothing.
		if (chsNbrAssigned != null && ((chsNbr != null && !chsNbr.equals(chsNbrAssigned)) || (chsNbr == null))) {
			Unit unit = getActiveUnit(chsNbrAssigned);
			if (unit != null) {
				UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

				if (ufv != null && ufv.isTransitStateBeyond(UfvTransitStateEnum.S30_ECIN) &&
				        allowSwap(truckVisitDetails, chsNbr)) {
					LocPosition pos = unit.findCurrentPosition();
					// Any other location, or a yard position in another transit state, leaves the
					// unit untouched.
					if(LocTypeEnum.TRUCK.equals(pos.getPosLocType()) || (LocTypeEnum.YARD.equals(pos.getPosLocType()) && UfvTransitStateEnum.S50_ECOUT.equals(unit.getUnitActiveUfvNowActive().getUfvTransitState()))){
						// A truck position means the chassis left the yard; a yard position means
						// it never left, and buildParms then records no bring-back event.
						if (LocTypeEnum.TRUCK.equals(pos.getPosLocType()))
							chsNeverLeftYard = false;
						else if (LocTypeEnum.YARD.equals(pos.getPosLocType()))
							chsNeverLeftYard = true;

						// When another pickup on this visit entered the assigned chassis as its
						// own chassis, that pickup's assigned chassis goes back to the yard
						// instead; a null result covers both no match and a match with nothing
						// assigned.
						String returnChsNbrAssignedToYard = resolveSwapOperation(truckVisitDetails, chsNbrAssigned);
						// Bring back last picked chassis to yard
						if (returnChsNbrAssignedToYard != null) {
							Unit placedIntoYard = getActiveUnit(returnChsNbrAssignedToYard);
							if (placedIntoYard != null) {
								// The never-left flag comes from the first unit's position but is
								// applied to this other unit.
								unitRectify(inOutDao,placedIntoYard,chsNeverLeftYard);
								// The completed work instruction is read from the original unit's
								// visit, not from the unit just returned.
								WorkInstruction wi = ufv.getCompletedWorkInstruction();
								if (wi != null && wi.isWiMoveComplete()) {
									// move is complete, so detach the truck visit from the work instruction
									wi.updateWiTvGkey(null);
								}
							}
						} else {
							// No redirect was found, so the assigned chassis' own unit is
							// returned.
							unitRectify(inOutDao, unit,chsNeverLeftYard);
						}
					}
				}
			}
		}
	}

	/**
	 * Checks whether the swap may be performed for the visit's pickup transactions.
	 *
	 * @param inTruckVisitDetails - TruckVisitDetails.
	 * @param inChsNbr            - Chassis number.
	 * @return - false if a pickup has no assigned chassis, or has this chassis assigned while it is not in the yard; else true.
	 */
	private boolean allowSwap(TruckVisitDetails inTruckVisitDetails, String inChsNbr) {
		// State of the entered chassis' unit, read once; it stays null with no entered chassis, no
		// active unit or no active visit.
		boolean allowSwap = true;
		UfvTransitStateEnum ufvTransistState = null;
		if (inChsNbr != null) {
			Unit tranChsUnit = getActiveUnit(inChsNbr);
			UnitFacilityVisit tranUfv = tranChsUnit != null ? tranChsUnit.getUnitActiveUfvNowActive() : null;
			ufvTransistState = tranUfv != null ? tranUfv.getUfvTransitState() : null;
		}
		// Any pickup with no assigned chassis blocks the swap, as does a pickup assigned the
		// entered chassis while that chassis has a known state other than S40_YARD; a null state
		// never blocks, and a visit without pickups allows it.
		for (TruckTransaction truckTransaction : inTruckVisitDetails.getActiveTransactions(TransactionClassEnum.PICKUP)) {
			if (truckTransaction.getTranChsNbrAssigned() == null || (inChsNbr != null && inChsNbr.equals(truckTransaction.getTranChsNbrAssigned())
					&& ufvTransistState != null && !UfvTransitStateEnum.S40_YARD.equals(ufvTransistState))) {
				allowSwap = false;
				break;
			}
		}
		return allowSwap;
	}


	/**
	 * Returns the assigned chassis of the pickup transaction whose chassis number matches the given one.
	 *
	 * @param inTruckVisitDetails - TruckVisitDetails.
	 * @param inChsNbrAssigned    - Chassis number assigned.
	 * @return - chassis number.
	 */
	@Nullable
	private String resolveSwapOperation(TruckVisitDetails inTruckVisitDetails, String inChsNbrAssigned) {
		// The first pickup whose entered chassis equals the given number wins.
		for (TruckTransaction truckTransaction : inTruckVisitDetails.getActiveTransactions(TransactionClassEnum.PICKUP)) {
			if (inChsNbrAssigned != null && inChsNbrAssigned.equals(truckTransaction.getTranChsNbr())) {
				return truckTransaction.getTranChsNbrAssigned();
			}
		}
		return null;
	}

	private UnitFinder getUnitFndr() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}

	/**
	 * Builds rectify parameters that put the unit back in the yard at S40_YARD with its history
	 * erased.
	 */
	private static RectifyParms buildParms(TransactionAndVisitHolder inOutDao, Unit inUnit, Boolean inChsNeverLeftYard) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();
		String useLastYardSlotStr = (String) inOutDao.get("useLastYardSlot");
		boolean useLastYardSlot = false;
		if (StringUtils.hasLength(useLastYardSlotStr)) {
			String useLastYardSlotStrLc = useLastYardSlotStr.toLowerCase();
			//We want "y" or "yes" or "true" to be true
			if (useLastYardSlotStrLc.charAt(0) == 'y' || "true".equals(useLastYardSlotStrLc)) {
				useLastYardSlot = true;
			}
		}

		LocPosition returnPos = null;
		// The last yard position comes from the unit's currently active visit, if it has one.
		if (useLastYardSlot && inUnit != null) {
			UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
			returnPos = ufv != null ? ufv.getLastYardPosition() : null;
		}

		// if last yard position not available, then return position should be provided in yard slot param
		if (returnPos == null) {
			String yardSlot = (String) inOutDao.get("yardSlot");
			Yard yard = inOutDao.getGate().getDefaultYard();
			// The yard position is built in the gate's default yard from the "yardSlot" parameter.
			returnPos = LocPosition.createYardPosition(yard, yardSlot, null, tran.getTranEqLength(EquipBasicLengthEnum.BASIC20), false);
		}

		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
		parms.setPosition(returnPos);
		parms.setEraseHistory(true);
		// The bring-back event is recorded only for a chassis that left the yard.
		if(!inChsNeverLeftYard) {
			parms.setEventToRecord(EventEnum.UNIT_BRING_BACK_INTO_YARD);
		}
		return parms;
	}


	@Nullable
	private Unit getActiveUnit(String inChsNbr) {
		// Looks the chassis up by number, then its active unit in the thread's complex; the result
		// may be null.
		Chassis chs = Chassis.findChassis(inChsNbr);
		return getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
	}

	/**
	 * Does nothing for a null unit.
	 */
	private void unitRectify(TransactionAndVisitHolder inOutDao, Unit inUnit, boolean inChsNeverLeftYard) throws BizViolation {
		if(inUnit == null){
			return;
		}
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		RectifyParms parms = buildParms(inOutDao, inUnit,inChsNeverLeftYard);
		// The visit is read again after rectify below, so the later steps see the rectified state.
		unitMgr.rectifyUfv(inUnit.getUnitActiveUfvNowActive(), parms);
		
		if (inUnit.getUnitRequiresPower()) {
			inUnit.updateOnPowerStatus(inUnit.getUnitIsPowered(), Boolean.TRUE, Boolean.TRUE);
		}

		//Upon return to yard, restore a generic outbound carrier visit and, unless the unit
		//is reserved, clear its departure order item.
		UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
		// Only DC transactions get a new outbound carrier visit: the generic truck visit when the
		// holder flag "useGenTruckAsObVisit" is true, otherwise the generic carrier visit.
		if (TranSubTypeEnum.DC.equals(inOutDao.getTran().getTranSubType()) && ufv != null) {
			if (inOutDao.isTrue("useGenTruckAsObVisit")) {
				ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
			} else {
				ufv.updateObCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
			}

			if (!inUnit.getUnitIsReserved()) {
				inUnit.updateUnitDepartureOrderItem(null);
			}
		}

		// When the unit is back in the yard, the completed WI's truck visit needs to be set to NULL
		WorkInstruction wi = ufv != null ? ufv.getCompletedWorkInstruction() : null;
		if (wi != null && wi.isWiMoveComplete()) {
			// The truck visit is cleared only if the rectify left the visit at S40_YARD.
			if (UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
				wi.updateWiTvGkey(null);
			}
		}
	}
}
