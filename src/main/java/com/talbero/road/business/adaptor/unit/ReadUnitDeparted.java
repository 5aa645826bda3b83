/*
 * Runs as a gate task for a container or bare chassis transaction. It looks up the departed unit
 * for that equipment in the thread's complex, stores it on the transaction, and fills transaction
 * fields from the unit's goods, routing and equipment. A delivery then gets cloned damages,
 * hazards and out-of-gauge data. A receive instead advises the unit to the facility at a truck
 * position. The unit must be stored on the transaction first, because the private helpers read it
 * back through getTranUnit rather than taking it as a parameter.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.jetbrains.annotations.Nullable;

/**
 * An adaptor to pick up the details of a departed unit and to copy them to the transaction. It also sets the
 * TranUnit, as other tasks need this.
 * <p/>
 * Sets:
 * <li> TranCtrTypeId
 * <li> TranCommodity
 * <li> TranCtrOperator
 * <li> TranCtrGrossWeight
 * <li> TranCtrSafeWeight
 * <li> TranCtrTareWeight
 * <li> TranConsignee
 * <li> TranSealNbr1
 * <li> TranSealNbr2
 * <li> TranSealNbr3
 * <li> TranSealNbr4
 * <li> TranNotes
 * <li> TranCscDate
 * <li> TranGroupId
 * <li> TranLoadPoint
 * <li> TranDischargePoint1
 * <li> Damage detail
 *
 */
public class ReadUnitDeparted extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "readUnitDeparted";

	/**
	 * Transactions that are neither container nor bare chassis, or that have no equipment, are
	 * left unchanged. If no departed unit is found, the transaction's unit is set to null and
	 * nothing else is copied.
	 */
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		if (tran.isContainer()) {
			Container ctr = tran.getTranContainer();
			if (ctr != null) {
				// The lookup is scoped to the complex bound to the current thread, so the same
				// container can give different results under different complexes.
				Unit unit = unitFinder.findDepartedUnit(ContextHelper.getThreadComplex(), ctr);
				// This runs even when the lookup returns null, so a unit set by an earlier task is
				// cleared.
				tran.setTranUnit(unit); // other tasks need this
				if (unit != null) {
					// Copy details from the unit to the tran. All of these except the damages are copies of the
					// unit ones. The damages are clones, so they can be edited without modifying the unit ones.
					// Note that damages are stored on the UE, as the unit can change equipment over its lifetime.
					if (tran.getTranCtrTypeId() == null && unit.getPrimaryEq() != null) {
						// This is filled only when the transaction has no type and the unit has
						// primary equipment. If that equipment has no type, the field stays null.
						tran.setTranCtrTypeId(unit.getPrimaryEq().getEqEquipType() != null ? unit.getPrimaryEq().getEqEquipType().getEqtypId() : null);
					}
					if (tran.getTranCommodity() == null) {
						tran.setTranCommodity(unit.getUnitGoods() != null ? unit.getUnitGoods().getGdsCommodity() : null);
					}
					if (tran.getTranCtrOperator() == null) {
						tran.setTranCtrOperator(unit.getUnitLineOperator());
					}
					if (tran.getTranCtrGrossWeight() == null) {
						// The weight is cut to a whole number before being boxed as a Double, so
						// 12345.6 kg becomes 12345.0.
						tran.setTranCtrGrossWeight(unit.getUnitGoodsAndCtrWtKg() != null ? new Double(unit.getUnitGoodsAndCtrWtKg().longValue()) : null);
					}
					if (tran.getTranConsignee() == null && unit.getUnitGoods() != null && unit.getUnitGoods().getGdsConsigneeBzu() != null) {
						// The consignee is stored as the business unit's id, and only when the
						// goods and the consignee are both present.
						tran.setTranConsignee(unit.getUnitGoods().getGdsConsigneeBzu().getBzuId());
					}
					if (tran.getTranSealNbr1() == null) {
						// Each seal is filled on its own. A null seal on the unit leaves the
						// transaction's seal null.
						tran.setTranSealNbr1(unit.getUnitSealNbr1());
					}
					if (tran.getTranSealNbr2() == null) {
						tran.setTranSealNbr2(unit.getUnitSealNbr2());
					}
					if (tran.getTranSealNbr3() == null) {
						tran.setTranSealNbr3(unit.getUnitSealNbr3());
					}
					if (tran.getTranSealNbr4() == null) {
						tran.setTranSealNbr4(unit.getUnitSealNbr4());
					}
					if (tran.getTranNotes() == null) {
						tran.setTranNotes(unit.getUnitRemark());
					}
					if (tran.getTranCscDate() == null) {
						// The CSC date comes from the container record, not from the unit.
						tran.setTranCscDate(ctr.getEqCscExpiration());
					}
					if (tran.getTranCtrMnrStatus() == null) {
						// MNR status and condition come from the unit's primary unit equipment,
						// where equipment-level details are held.
						tran.setTranCtrMnrStatus(unit.getUnitPrimaryUe().getUeMnrStatus());
					}
					if (tran.getTranCtrCondition() == null) {
						tran.setTranCtrCondition(unit.getUnitPrimaryUe().getUeConditionID());
					}
					if (unit.getPrimaryEq() != null) { // May be null, so need to catch this
						// Unlike the fields above, safe and tare weights are overwritten whenever
						// primary equipment exists. The tare comes from the container's best tare
						// weight.
						tran.setTranCtrSafeWeight(unit.getPrimaryEq().getEqSafeWeightKg());
						tran.setTranCtrTareWeight(ctr.getBestTareWeightKq());
					}
					if (tran.getTranDestination() == null && unit.getUnitGoods() != null && unit.getUnitGoods().getGdsDestination() != null) {
						tran.setTranDestination(unit.getUnitGoods().getGdsDestination());
					}
					if (tran.getTranOrigin() == null && unit.getUnitGoods() != null && unit.getUnitGoods().getGdsOrigin() != null) {
						tran.setTranOrigin(unit.getUnitGoods().getGdsOrigin());
					}
					if(unit.getUnitRouting() != null){
						if (unit.getUnitRouting().getRtgGroup() != null) {
							// The group id replaces any value already on the transaction, while
							// load and discharge points are filled only when empty.
							tran.setTranGroupId(unit.getUnitRouting().getRtgGroup().getGrpId());
						}
						if (tran.getTranLoadPoint() == null && unit.getUnitRouting() != null && unit.getUnitRouting().getRtgPOL() != null) {
							tran.setTranLoadPoint(unit.getUnitRouting().getRtgPOL());
						}
						if (tran.getTranDischargePoint1() == null && unit.getUnitRouting() != null && unit.getUnitRouting().getRtgPOD1() != null) {
							tran.setTranDischargePoint1(unit.getUnitRouting().getRtgPOD1());
						}
					}

					// Freight kind is always overwritten, even with null.
					tran.setTranCtrFreightKind(unit.getUnitFreightKind());
					//Copy reefer requirements to the transaction
					ReeferRqmnts reeferReq = unit.getUnitGoods() != null ? unit.getUnitGoods().getGdsReeferRqmnts() : null;
					// Each reefer value is copied only when the unit has one, so a null
					// requirement keeps the transaction's value. A non-null one replaces whatever
					// the transaction held.
					if (unit.getUnitGoods() != null && reeferReq != null) {
						Double temp = reeferReq.getRfreqTempRequiredC();
						Double vent = reeferReq.getRfreqVentRequired();
						VentUnitEnum ventUnit = reeferReq.getRfreqVentUnit();
						Double co2 = reeferReq.getRfreqCO2Pct();
						Double o2 = reeferReq.getRfreqO2Pct();
						Double humidity = reeferReq.getRfreqHumidityPct();
						if (temp != null) {
							tran.setTranTempRequired(temp);
						}
						if (vent != null) {
							tran.setTranVentRequired(vent);
						}
						if (ventUnit != null) {
							tran.setTranVentUnit(ventUnit);
						}
						if (co2 != null) {
							tran.setTranCo2Required(co2);
						}
						if (o2 != null) {
							tran.setTranO2Required(o2);
						}
						if (humidity != null) {
							tran.setTranHumidityRequired(humidity);

						}
					}

					// This uses the transaction's operator, which by this point falls back to the
					// unit's line operator when none was entered.
					EquipmentState.upgradeEqOperator(ctr, tran.getTranCtrOperator(), DataSourceEnum.IN_GATE);
					if (tran.isDelivery()) {
						recordDamagesAgainstTransaction(inOutDao);
						recordHazardsAgainstTransaction(tran);
						recordOogAgainstTransaction(inOutDao);
					} else {
						//For receive transaction we need to uplift unit visit state with TRUCK position
						TruckVisitDetails truckVisitDetails = inOutDao.getTv();
						// The truck slot is turned into its string form and the door direction
						// into its name. Either one is null when unset.
						String ctrPos = tran.getTranCtrTruckPosition() != null ? String.valueOf(tran.getTranCtrTruckPosition()) : null;
						String doorDirection = tran.getTranCtrDoorDirection() != null ? tran.getTranCtrDoorDirection().getName() : null;
						LocPosition truckPosition = LocPosition.createTruckPosition(truckVisitDetails.getInboundCv(), ctrPos, doorDirection);
						// The position is built from the truck visit's inbound carrier visit and
						// applied in the facility bound to the current thread.
						unit.adviseToFacility(ContextHelper.getThreadFacility(), truckPosition, null);
					}
					// Flex fields are copied last, using the unit's currently active facility
					// visit.
					RoadBizUtil.copyFlexFieldsToTransactionIfNeeded(unit, unit.getUnitActiveUfvNowActive(), tran);
				}
			}
		} else if (tran.isBareChassis()) {
				// The chassis path copies none of the unit details. It only upgrades the chassis
				// operator and records damages on delivery or the truck position on receive. That
				// position has no slot or door direction.
				Chassis chs = tran.getTranChassis();
				if (chs != null) {
					Unit unit = unitFinder.findDepartedUnit(ContextHelper.getThreadComplex(), chs);
					tran.setTranUnit(unit); // other tasks need this
					if (unit != null) {
						upgradeEqOperatorForChassis(chs, tran);
						if (tran.isDelivery()) {
							recordDamagesAgainstTransaction(inOutDao);
						} else {
							//For receive transaction we need to uplift unit visit state with TRUCK position
							TruckVisitDetails truckVisitDetails = inOutDao.getTv();
							LocPosition truckPosition = LocPosition.createTruckPosition(truckVisitDetails.getInboundCv(), null, null);
							unit.adviseToFacility(ContextHelper.getThreadFacility(), truckPosition, null);

						}
						RoadBizUtil.copyFlexFieldsToTransactionIfNeeded(unit, unit.getUnitActiveUfvNowActive(), tran);
					}
				}
            }
	}

	/**
	 * This uses the transaction's chassis operator rather than the container operator.
	 */
	private void upgradeEqOperatorForChassis(Chassis inChs, TruckTransaction inTran) throws BizViolation {
		EquipmentState.upgradeEqOperator(inChs, inTran.getTranChsOperator(), DataSourceEnum.IN_GATE);
	}

	/**
	 * Hazards are deep-cloned and saved, so the transaction holds its own record apart from the
	 * unit's goods. When the goods or hazards are missing, neither the hazard nor the flag is
	 * touched.
	 */
	private void recordHazardsAgainstTransaction(TruckTransaction inTran) {
		Goods goods = inTran.getTranUnit().getGoods();
		Hazards hazards = goods != null ? goods.getGdsHazards() : null;
		if(hazards != null) {
			Hazards clonedHazards = hazards.deepClone();
			Roastery.getHibernateApi().save(clonedHazards);
			inTran.setTranHaz(clonedHazards);
			inTran.setTranIsHazard(Boolean.TRUE);
		}
	}


	/**
	 * Four slots are handled: container, container accessory, chassis and chassis accessory.
	 * Container and chassis damages are skipped when already set or when that field was changed in
	 * this holder. The accessory slots only check for null.
	 */
	private void recordDamagesAgainstTransaction(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		Unit unit = tran.getTranUnit();

		if (tran.getTranCtrDmg() == null && !inOutDao.containsFieldChange(RoadField.TRAN_CTR_DMG)) {
			UnitEquipment ue = unit.getUnitPrimaryUe();
			tran.setTranCtrDmg(getDamagesClone(ue, tran));
		}
		if (tran.getTranCtrAccDamage() == null) {
			UnitEquipment ue = unit.getAccessoryOnCtr();
			tran.setTranCtrAccDamage(getDamagesClone(ue, tran));
		}

		if (tran.getTranChsDmg() == null && !inOutDao.containsFieldChange(RoadField.TRAN_CHS_DMG)) {
			UnitEquipment ue = unit.getUnitCarriageUe();
			tran.setTranChsDmg(getDamagesClone(ue, tran));
			if (tran.getTranChsDmg() != null) {
				// The flag is set to TRUE only when a clone was produced, and is never set to
				// FALSE here.
				tran.setTranChsIsDamaged(Boolean.TRUE);
			}
		}
		if (tran.getTranChsAccDamage() == null) {
			UnitEquipment ue = unit.getAccessoryOnChs();
			tran.setTranChsAccDamage(getDamagesClone(ue, tran));
		}
	}

	/**
	 * Returns null when there is no equipment or it has no damages. Otherwise the clone is tied to
	 * the transaction and saved through the Hibernate API before it is returned.
	 */
	@Nullable
	private UnitEquipDamages getDamagesClone(UnitEquipment inUe, TruckTransaction inTran) {
		UnitEquipDamages damages = null;
		if(inUe != null && inUe.getUeDamages() != null){
			damages = inUe.getUeDamages().cloneDamages(inTran);
            Roastery.getHibernateApi().save(damages);
		}
		return damages;
	}

	/**
	 * Each out-of-gauge field is copied unless it was changed in this holder. Unlike the damages,
	 * existing values are overwritten. A null unit flag becomes false, because
	 * Boolean.TRUE.equals(null) is false.
	 */
	private void recordOogAgainstTransaction(TransactionAndVisitHolder inOutDao) {
		TruckTransaction inTran = inOutDao.getTran();
		Unit inUnit = inTran.getTranUnit();
		if (!inOutDao.containsFieldChange(RoadField.TRAN_IS_OOG)) {
			inTran.setTranIsOog(Boolean.TRUE.equals(inUnit.getUnitIsOog()));
		}
		if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_BACK)) {
			inTran.setTranOogBack(inUnit.getUnitOogBackCm());
		}
		if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_FRONT)) {
			inTran.setTranOogFront(inUnit.getUnitOogFrontCm());
		}
		if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_LEFT)) {
			inTran.setTranOogLeft(inUnit.getUnitOogLeftCm());
		}
		if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_RIGHT)) {
			inTran.setTranOogRight(inUnit.getUnitOogRightCm());
		}
		if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_TOP)) {
			inTran.setTranOogTop(inUnit.getUnitOogTopCm());
		}
	}

}
