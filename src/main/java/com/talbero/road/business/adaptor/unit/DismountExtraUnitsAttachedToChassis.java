/*
 * Detaches units from a truck's combo during an outbound gate step. It splits the rest of the
 * combo into units that are departing and units that stay at the terminal. execute first uses
 * getContainerDepartingUnits to gather the container units of outbound transactions that are not
 * in trouble. It then takes each such transaction whose next gate is the current gate and sorts
 * the primary and carriage members of its unit's combo into departing and staying lists. From
 * those lists it decides what to dismount, and it returns staying primary units that are loaded on
 * this truck to a yard state. isPosOnThisTruck decides whether a truck position belongs to this
 * visit, and failures in each transaction become collected messages instead of being thrown.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**Dismount Extra Units Attached to the Chassis
 */
public class DismountExtraUnitsAttachedToChassis extends BaseGateTaskAdaptor {

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		// The outbound transactions are read once and used both to build the departing set and to
		// drive the main loop.
		Set<TruckTransaction> deliveryTrans = inDao.getTv().getActiveTransactions(TransactionTypeUtil.OUTBOUND_CLASSES);
		Set<Unit> departingUnits = getContainerDepartingUnits(deliveryTrans);
		if(departingUnits.isEmpty()) {
			return;   //here we can skip dismount check as no ctr are departing no need to detach units from chassis
		}
		FieldChanges fieldChanges = new FieldChanges();
		// One FieldChanges that sets the transit state to S40_YARD is built before the loop and
		// applied to each staying unit that is put back to the yard.
		fieldChanges.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
		for (TruckTransaction tran : deliveryTrans){
			// Both lists are created fresh for each transaction, so members of one combo never
			// carry over to the next.
			List<Unit> deliveryUnits = new ArrayList<Unit>();
			List<Unit> nonDeliveryUnits = new ArrayList<Unit>();
			// Transactions in TROUBLE, or meant for a different gate, are skipped without any
			// message.
			if(!TranStatusEnum.TROUBLE.equals(tran.getTranStatus()) && inDao.getGate().equals(tran.getNextGate())){
				try {
					if(tran.getTranUnit() == null){
						continue;
					}
					Unit unit = tran.getTranUnit();
					UnitVisitStateEnum visitState = unit.getUnitVisitState();
					if(visitState == null || UnitVisitStateEnum.DEPARTED.equals(visitState)){
						continue;//Unit is Departed !
					}
					UnitCombo combo = unit.getUnitCombo();
					if(combo == null){
						continue;
					}
					if(combo.getUcUnits() == null){
						continue;
					}
					Object[] units = combo.getUcUnits().toArray();
					if(units.length  == 0){
						return;//no children
					}
					// The chassis is taken from the transaction first, then looked up by the
					// entered chassis number, then by the assigned number; if the entered number
					// is null and the assigned number is set, findChassis is called with the
					// assigned one.
					Equipment chassis = tran.getTranChassis();
					if(chassis == null){
						String tranChsNbr = (tran.getTranChsNbr() != null) ? tran.getTranChsNbr() : tran.getTranChsNbrAssigned();
						if(tranChsNbr != null){
							chassis = Chassis.findChassis(tranChsNbr);
						}
					}
					UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
					Unit chassisUnit = null;
					if (chassis != null) {
						// chassisUnit stays null when no chassis is resolved, so the carriage
						// comparison below then never matches it.
						chassisUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), chassis);
					}
					for (Object unitObj : units) {
						Unit unit1 = (Unit) unitObj;
						// Only PRIMARY and CARRIAGE members are sorted, into departing or staying
						// by membership in departingUnits; members with any other role are
						// ignored.
						if(EqUnitRoleEnum.PRIMARY.equals(unit1.getUnitEqRole()) || EqUnitRoleEnum.CARRIAGE.equals(unit1.getUnitEqRole())){
							if(departingUnits.contains(unit1)) {
								deliveryUnits.add(unit1);
							}
							else {
								nonDeliveryUnits.add(unit1);
							}
						}
					}
					// Becomes true when any departing member has no carriage unit or rides on this
					// transaction's own chassis unit.
					Boolean detachNonDeliveryUnit = false;
					for (Object unitObj : deliveryUnits) {
						Unit carriageUnit = null;
						if(((Unit)unitObj).getCarriageUnit() != null) {
							carriageUnit = ((Unit)unitObj).getCarriageUnit();
						}
						// A departing unit on some other carriage is dismounted itself; for
						// example, departing A riding this chassis alongside staying B sets the
						// flag, and B is dismounted below instead.
						if(carriageUnit != null && !carriageUnit.equals(chassisUnit)) {
							Unit deliveryChildUnit = (Unit)unitObj;
							deliveryChildUnit.dismount();
						}
						else {
							detachNonDeliveryUnit = true;
						}
					}
					if(detachNonDeliveryUnit) {
						// Only staying PRIMARY members are dismounted; staying CARRIAGE members
						// stay attached.
						for (Object unitObj : nonDeliveryUnits) {
							Unit unit1 = (Unit) unitObj;
							if(EqUnitRoleEnum.PRIMARY.equals(unit1.getUnitEqRole())){
								Unit nonDeliveryChildUnit = (Unit)unitObj;
								nonDeliveryChildUnit.dismount();
							}
						}
					}
					// This pass runs whether or not the flag was set, covering each staying
					// primary unit that has an active facility visit.
					for (Object unitObj : nonDeliveryUnits) {
						Unit unit1 = (Unit) unitObj;
						UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
						if(ufv != null && EqUnitRoleEnum.PRIMARY.equals(unit1.getUnitEqRole())){
							LocPosition pos = ufv.getUfvLastKnownPosition();
							// When the unit is loaded at a truck position of this visit, it is
							// reset to S40_YARD and moved to its last yard position if it has one;
							// in any other state a severe message names the unit as still
							// attached.
							if(UfvTransitStateEnum.S60_LOADED.equals(ufv.getUfvTransitState()) && pos.isTruckPosition() && isPosOnThisTruck(pos, inDao.getTv())){
								ufv.applyFieldChanges(fieldChanges);
								if(null != ufv.getLastYardPosition()){
									unit1.move(ufv.getLastYardPosition());
								}
							}
							else {
								RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CANNOT_TAKE_OUT_CHASSIS_STILL_UNITS_ATTACHED, null, new Object[] { unit1.getUnitId() });
							}
						}
					}
				}catch (BizViolation bve) {
					RoadBizUtil.appendExceptionChain(bve);
				} catch (Exception e) {
					RoadBizUtil.getMessageCollector().appendMessage(BizFailure.create(e.getMessage()));
				}
			}
		}
	}

	/**
	 * Matches when the position's location id equals the truck license number or the driver card
	 * id; a null value on the visit never matches.
	 */
	private boolean isPosOnThisTruck(LocPosition inPos, TruckVisitDetails inTvdtls){
		if((inTvdtls.getTruckLicenseNbr() != null && inTvdtls.getTruckLicenseNbr().equals(inPos.getPosLocId())) ||
				(inTvdtls.getTvdtlsDriverCardId() != null && inTvdtls.getTvdtlsDriverCardId().equals(inPos.getPosLocId()))){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Unlike the main loop, this does not check the gate; the HashSet keeps one entry when two
	 * transactions share a unit.
	 */
	private Set<Unit> getContainerDepartingUnits(Set<TruckTransaction> inDeliveryTrans){
		Set<Unit> deliveryUnits = new HashSet<Unit>();
		for(TruckTransaction tran : inDeliveryTrans) {
			if(!TranStatusEnum.TROUBLE.equals(tran.getTranStatus()) && tran.getTranUnit() != null && tran.isContainer())
				deliveryUnits.add(tran.getTranUnit());
		}
		return deliveryUnits;
	}

	public static final String BEAN_ID = "dismountExtraUnitsAttachedToChassis";

}
