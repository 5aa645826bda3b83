package com.talbero.road.business.adaptor;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/*
 * This is a helper / utility class which could be used by different task adaptors
 * as well as task nodes
 *
 */

public class GateTaskHelper {

	private GateTaskHelper () {		
	}
	
	/**
	 * Returns null when the equipment or unit is null, when the role is none of the four handled,
	 * or when attaching raises a BizViolation. The violation is appended to the exception chain,
	 * not thrown.
	 */
	public static UnitEquipment attachEquipmentToUnit (Unit inUnit, Equipment inEquipment, EqUnitRoleEnum inRole) {

        UnitEquipment newUe = null;

		if(inEquipment != null) {
			try {
                if (inUnit != null) {
                    if (EqUnitRoleEnum.CARRIAGE.equals(inRole)) {
                        // For carriage and payload, equipment that is already live-attached is
                        // returned as it is rather than attached a second time.
                        newUe = findUnitEquipmentAttached(inUnit, inEquipment);
                        if (newUe == null) { // handle attaching same equip again / different role
                            newUe = inUnit.attachCarriage(inEquipment, null, true);
                        }
                    } else if (EqUnitRoleEnum.ACCESSORY.equals(inRole)) {
                        newUe = inUnit.attachAccessory(inEquipment);
                    } else if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(inRole)) {
                        newUe = inUnit.attachAccessoryOnChassis(inEquipment);
                    } else if (EqUnitRoleEnum.PAYLOAD.equals(inRole)) {
                        newUe = findUnitEquipmentAttached(inUnit, inEquipment);
                        if (newUe == null) {   // maybe just for consistency
                            newUe = inUnit.attachPayload(inEquipment);
                        }
                    }
                }

			} catch (BizViolation bizViolation) {
				RoadBizUtil.appendExceptionChain(bizViolation);
			}
		}

        return newUe;
	}

    public static boolean isEquipmentAlreadyAttached(Unit inUnit, Equipment inEquipment) {

        UnitEquipment ueAttached = findUnitEquipmentAttached(inUnit, inEquipment);
        return (ueAttached != null);
    }

    /**
     * Returns the first attachment that is on a live unit, has not been detached and refers to the
     * same equipment, or null if there is none or the set is null. inUnit must not be null.
     */
    public static UnitEquipment findUnitEquipmentAttached(Unit inUnit, Equipment inEquipment) {

        UnitEquipment ueAttached = null;
        Set ueSet = inUnit.getUnitUeSet();
        if (ueSet != null) {
            Iterator  it = ueSet.iterator();
            while(it.hasNext()) {
                UnitEquipment ue = (UnitEquipment)it.next();
                if (ue.isLiveUnit() && ue.hasNotBeenDetached() && ObjectUtils.equals(ue.getUeEquipment(), inEquipment)) {
                    ueAttached = ue;
                    break;
                }
            }
        }

        return (ueAttached);
    }

	public static void rejectEquipmentHold(EventEnum inServiceType, Unit inUnit, Equipment inTargetEquipment) {

		if(inServiceType != null) {
			ServicesManager serviceMgr = (ServicesManager) Roastery.getBean("servicesManager");
			// The unit, then the target equipment's state, is checked against the event. A disallowed
			// event is appended to the exception chain, not thrown, and a null service type skips the check entirely.
			BizViolation bv = serviceMgr.verifyEventAllowed(inServiceType, inUnit);
			EquipmentState eqState = EquipmentState.findEquipmentState(inTargetEquipment, ContextHelper.getThreadOperator());
			if (bv == null && eqState != null) {
				bv = serviceMgr.verifyEventAllowed(inServiceType, eqState);
			}
			if (bv != null) {
				RoadBizUtil.appendExceptionChain(bv);
			}
		}

	}

	// extract the gate appointment ID for this TT, or null if there is none
	public static GateAppointment extractGateAppointment(final TruckTransaction inTruckTransaction) {
		final String apptNbr = inTruckTransaction.getTranAppointmentNbr();

		if (apptNbr == null) {
			return null;
		}

		// A non-numeric appointment number yields null rather than an exception, so callers treat
		// it the same as having no appointment.
		Long appointmentId;
		try {
			appointmentId = new Long(apptNbr);
		} catch (NumberFormatException e) {
			return null;
		}
		return GateAppointment.findGateAppointment(appointmentId);
	}

	/**
	 * For ALL the truck transactions in the passed TVDTLS, update their positions to the passed position.
     * Only transactions that are 'handled' by the passed stage will be updated.
	 * @param inTvdtls                 TVDTLS to handled
	 * @param inOperationalPosId    position to update to
	 */
	public static void updateAllOperationalPosIds(TruckVisitDetails inTvdtls, String inOperationalPosId) {
		updateAllOperationalPosIds(inTvdtls, inOperationalPosId, null);
	}

	/**
	 * For ALL the truck transactions in the passed TVDTLS, update their positions to the passed position.
     * Only transactions that are 'handled' by the passed stage will be updated.
	 * @param inTvdtls                 TVDTLS to update
	 * @param inOperationalPosId    position to update to
	 * @param inStageId         stage ID to inspect for handling the passed transaction
	 */
	public static void updateAllOperationalPosIds(TruckVisitDetails inTvdtls, String inOperationalPosId,
                                                  String inStageId) {
		// A null position leaves every transaction untouched.
		if (inOperationalPosId != null) {
            // At the yard stage, only deliveries that were already handled and receivals not yet
            // handled are moved.
            if ("yard".equals(inStageId)) {
                for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
                    if ((tran.isDelivery() && tran.wasHandled()) ||
                            (tran.isReceival() && !tran.wasHandled())) {
                        updateOperationalPosId(tran, inOperationalPosId);
                    }
                }
            } else {
                for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
                    // For the OUT position only deliveries are updated and receivals keep their
                    // position; any other position is applied to every active transaction.
                    if (_OUT.equals(inOperationalPosId)) {
                        if (tran.isDelivery()) {
                            updateOperationalPosId(tran, inOperationalPosId);
                        }
                    } else {
                        updateOperationalPosId(tran, inOperationalPosId);
                    }
                }
            }

		}
	}

	/**
	 * For the passed Truck Transaction (TT) this method will update the position of its unit, when it is on
	 * a truck, to the passed operational position.
     *
	 * @param inTran                Truck Transaction to update
	 * @param inOperationalPosId    operational position to update to
	 */
	public static void updateOperationalPosId(TruckTransaction inTran,
			String inOperationalPosId) {
        updateOperationalPosId(inTran, inOperationalPosId, null);
    }

	/**
	 * For the passed Truck Transaction (TT) this method will update the position of its unit (or of the dismounted
     * chassis unit, when a holder is passed), when it is on a truck, to the passed operational position.
	 * @param inTran                Truck Transaction to update
	 * @param inOperationalPosId    operational position to update to
	 * @param inOutDao              holder supplying the dismounted chassis unit, or null to use the transaction's unit
	 */
	public static void updateOperationalPosId(TruckTransaction inTran,
                                              String inOperationalPosId,
                                              TransactionAndVisitHolder inOutDao) {
		// When a holder is passed, the dismounted chassis unit's active visit is used instead of
		// the transaction's, so the holder must supply that unit.
		if (inTran != null && inOperationalPosId != null) {
			UnitFacilityVisit ufv = null;
			if(inOutDao == null){
				ufv = inTran.getTranUfv();
			} else{
				ufv = inOutDao.getDismountedChassisUnit().getUnitActiveUfvNowActive();  
			}
			if (ufv != null) {
				LocPosition pos = ufv.getUfvLastKnownPosition();
                CarrierVisit cv = inTran.getTranTruckVisit().getCvdCv();

                // Only units currently on a truck are moved. Slot and orientation are kept, and
                // only the operational position changes.
                if (pos != null && pos.isTruckPosition()) {

					LocPosition newPos = LocPosition.createTruckPosition(cv, pos.getPosSlot(), pos.getPosOrientation(),
							inOperationalPosId);
					ufv.updateLastKnownPositionOnTruck(newPos);

					// If the operational position is a trucking lane, take the bin and tier from the lane's yard slot.
					ExchangeLane lane = ExchangeLane.findById(inOperationalPosId);
					if (lane != null) {
						EquipBasicLengthEnum basicLength = ufv.getBasicLength();
						// If deriving the lane's yard slot fails, the truck position already
						// stored above is kept and the violation is appended.
						try {
                            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                                    inOperationalPosId, "", basicLength, true);

							if (yardPos != null){
								// Bin and tier are written onto the position just stored; the yard
								// position itself is never stored.
								ufv.getUfvLastKnownPosition().setPosBin(yardPos.getPosBin());
								ufv.getUfvLastKnownPosition().setPosTier(yardPos.getPosTier());
							}
						} catch (BizViolation bv) {
							RoadBizUtil.appendExceptionChain(bv);
						}
					}
				}
			}
		}
	}

	/**
	 * For the unit of the passed truck transaction, when it is on a truck, clear its operational position.
	 * @param inTran    TT to update
	 */
	public static void updateOperationalPosIdToNull(TruckTransaction inTran) {
		if (inTran != null) {
			UnitFacilityVisit ufv = inTran.getTranUfv();
			if (ufv != null) {
				LocPosition pos = ufv.getUfvLastKnownPosition();
				// Skipped when the operational position is already null, so no position update is
				// issued needlessly.
				if (pos != null && pos.isTruckPosition() && pos.getPosOperationalPosId() != null) {
					pos.updatePosOperationalPosId(null);
					ufv.updateLastKnownPositionOnTruck(pos);
				}
			}
		}
	}

    /**
     * Helper Method
     * Derives Transaction Ref's Equipment type.
     * @param inTran
     */

    public static EquipType deriveTranEquipType(TruckTransaction inTran){
        EquipType tranEquipType = null;
        if (inTran != null){
            if(inTran.getTranEq() != null ){
                tranEquipType = inTran.getTranEq().getEqEquipType();
            }
        }

        return tranEquipType;
    }


	private static String _OUT = "OUT";
}
