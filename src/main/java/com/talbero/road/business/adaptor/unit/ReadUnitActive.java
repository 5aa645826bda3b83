/*
 * Finds the active inventory unit behind a gate truck transaction and copies its details onto the
 * transaction. A container or bare chassis is looked up through the unit finder; for break-bulk,
 * the unit comes from the goods of a cargo lot. Most copies fill only fields the transaction still
 * leaves null, so values already on the transaction win. Deliveries then pass through private
 * helpers that clone and save damages and hazards and copy OOG, bundle and order data; receivals
 * advise the unit to the facility at a truck position. Last, any gate appointment receives the
 * unit, its category and a missing or unknown equipment type.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class ReadUnitActive extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "readUnitActive";
    
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();
		// The finder is fetched from the bean registry on each call and serves both the container
		// and the chassis lookups.
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		// The unit stays null when no branch finds one, and that null is still written to the
		// appointment at the end.
		Unit unit = null;
		if (tran.isContainer()) {
			Container ctr = tran.getTranContainer();
			if (ctr != null) {
				// The transaction unit is set even when the lookup returns null, so an earlier
				// unit on the transaction is replaced.
				unit=unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),ctr);
				tran.setTranUnit(unit);
				
				if(unit !=null){
					//read container info
					if ((tran.getTranCtrTypeId() == null || "UNKN".equals(tran.getTranCtrTypeId()))
							&& unit.getPrimaryEq() !=null) {
						// The type id is replaced only when it is null or "UNKN" and the unit has
						// primary equipment; an equipment without an equip type yields a null id.
						tran.setTranCtrTypeId((unit.getPrimaryEq().getEqEquipType()!=null ? unit.getPrimaryEq().getEqEquipType().getEqtypId() : null));
					}

					if (tran.getTranCommodity() == null) {
						tran.setTranCommodity((unit.getUnitGoods()!=null ? unit.getUnitGoods().getGdsCommodity() : null));
					}
					if (tran.getTranCtrOperator() == null) {
						tran.setTranCtrOperator(unit.getUnitLineOperator());
					}

					// longValue drops the fraction before conversion to Double, e.g. 12345.7 kg
					// becomes 12345.0.
					if (tran.getTranCtrGrossWeight() ==null) {
						tran.setTranCtrGrossWeight(
								(unit.getUnitGoodsAndCtrWtKg()!=null ? new Double(
										unit.getUnitGoodsAndCtrWtKg().longValue()) : null));
					}
					
					// The consignee is overwritten whenever the goods carry one, unlike the
					// shipper below, which is filled only when the transaction has none.
					if (unit.getUnitGoods() !=null
							&& unit.getUnitGoods().getGdsConsigneeBzu()!=null) {
						tran.setTranConsignee(unit.getUnitGoods().getGdsConsigneeBzu().getBzuId());
					}
					
					if (unit.getUnitGoods() !=null
							&& unit.getUnitGoods().getGdsShipperBzu()!=null 
							&& tran.getTranShipper()==null) {
						tran.setTranShipper(unit.getUnitGoods().getGdsShipperBzu().getBzuId());
					}
					if (tran.getTranSealNbr1()==null) {
						tran.setTranSealNbr1(unit.getUnitSealNbr1());	
					}
					if (tran.getTranSealNbr2()==null) {
						tran.setTranSealNbr2(unit.getUnitSealNbr2());	
					}

					if (tran.getTranSealNbr3()==null) {
						tran.setTranSealNbr3(unit.getUnitSealNbr3());
					}

					if (tran.getTranSealNbr4()==null) {
						tran.setTranSealNbr4(unit.getUnitSealNbr4());
					}
					
					if (tran.getTranNotes()==null) {
						tran.setTranNotes(unit.getUnitRemark());	
					}
					
					if (tran.getTranCscDate()==null) {
						tran.setTranCscDate(ctr.getEqCscExpiration());	
					}

					// MNR status, condition and grade come from the unit's primary unit equipment,
					// each only when the transaction field is null.
					if (tran.getTranCtrMnrStatus() ==null) {
						tran.setTranCtrMnrStatus(unit.getUnitPrimaryUe().getUeMnrStatus() );	
					}

					if (tran.getTranCtrCondition() ==null) {
						tran.setTranCtrCondition(unit.getUnitPrimaryUe().getUeConditionID() );	
					}
					
					if (tran.getTranEqGrade() ==null) {
						tran.setTranEqGrade(unit.getUnitPrimaryUe().getUeGradeID());
					}
					
					if (unit.getPrimaryEq()!=null) {
						// Safe weight is always taken from the primary equipment, while tare keeps
						// any value already on the transaction and otherwise falls back to the
						// container's best tare.
						tran.setTranCtrSafeWeight(unit.getPrimaryEq().getEqSafeWeightKg());
						if (tran.getTranCtrTareWeight() != null) {
							tran.setTranCtrTareWeight(tran.getTranCtrTareWeight());
						} else {
							tran.setTranCtrTareWeight(ctr.getBestTareWeightKq());	
						}
					}
					
					if (tran.getTranDestination()	==null && unit.getUnitGoods()	!=null && unit.getUnitGoods().getGdsDestination()!=null) {
						tran.setTranDestination(unit.getUnitGoods().getGdsDestination());
					}
					
					if (tran.getTranOrigin()	==null	&& 	unit.getUnitGoods()!=null && unit.getUnitGoods().getGdsOrigin() !=null){
						tran.setTranOrigin(unit.getUnitGoods().getGdsOrigin());
					}
					
					if (tran.getTranGroupId() ==null && unit.getUnitRouting()!=null && unit.getUnitRouting().getRtgGroup()!=null){
						tran.setTranGroupId(unit.getUnitRouting().getRtgGroup().getGrpId());
					}

					if (tran.getTranLoadPoint() ==null && unit.getUnitRouting()!=null && unit.getUnitRouting().getRtgPOL()!=null){
						tran.setTranLoadPoint(unit.getUnitRouting().getRtgPOL());
					}
					if (tran.getTranDischargePoint1() ==null && unit.getUnitRouting()!=null && unit.getUnitRouting().getRtgPOD1()!=null){
						tran.setTranDischargePoint1(unit.getUnitRouting().getRtgPOD1());
					}				
					//freight kind
					tran.setTranCtrFreightKind(unit.getUnitFreightKind());
					// The unit's category replaces the transaction's only for an EXPORT
					// transaction of subtype DM.
					if (UnitCategoryEnum.EXPORT.equals(tran.getTranUnitCategory())
							&& TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
						tran.setTranUnitCategory(unit.getUnitCategory());
					}

					//Temperature set from reefer requirements booking
					ReeferRqmnts reeferReq=unit.getUnitGoods() != null ? unit.getUnitGoods().getGdsReeferRqmnts() : null;

					// Each reefer reading overwrites the matching transaction field only when it
					// is non-null; null readings leave the transaction value as it was.
					if (unit.getUnitGoods() != null && reeferReq != null) {
						Double temp = reeferReq.getRfreqTempRequiredC();
						Double vent = reeferReq.getRfreqVentRequired();
						VentUnitEnum ventUnit = reeferReq.getRfreqVentUnit();
						Double co2 = reeferReq.getRfreqCO2Pct();
						Double o2 = reeferReq.getRfreqO2Pct();
						Double humidity = reeferReq.getRfreqHumidityPct();
						if(temp != null){
							tran.setTranTempRequired(temp);
						}
						if(vent != null){
							tran.setTranVentRequired(vent);
						}
						if(ventUnit != null){
							tran.setTranVentUnit(ventUnit);
						}
						if(co2 != null ){
							tran.setTranCo2Required(co2);
						}
						if(o2 != null ){
							tran.setTranO2Required(o2);
						}
						if(humidity != null ){
							tran.setTranHumidityRequired(humidity);
						}
					}
					// The operator passed in may be the one just copied from the unit when the
					// transaction had none; the data source is always IN_GATE.
					EquipmentState.upgradeEqOperator(ctr, tran.getTranCtrOperator(), DataSourceEnum.IN_GATE);

					//if delivery
					if(tran.isDelivery()){
						// Each helper reads the unit back from the transaction, which relies on
						// setTranUnit having run above.
						recordDamagesAgainstTransaction(inOutDao);

						recordHazardsAgainstTransaction(tran);

						recordOogAgainstTransaction(inOutDao);

						recordBundleAgainstTransaction(inOutDao);
		
						recordUnitReservedOrder(inOutDao);
					}
					//if receival
					else {
			
                        // A receival has no delivery helpers; the unit is advised to the thread
                        // facility at a truck position on the visit's inbound carrier.
                        TruckVisitDetails truckVisitDetails = inOutDao.getTv();
                           
                        // The truck slot becomes a string, or null when unset, so
                        // createTruckPosition gets a text slot and the door direction name.
                        String ctrPos = (tran.getTranCtrTruckPosition() != null? String.valueOf(tran.getTranCtrTruckPosition()):null);
						@SuppressWarnings("deprecation")
						String doorDirection = (tran.getTranCtrDoorDirection() != null? tran.getTranCtrDoorDirection().getName():null);
					
						LocPosition truckPosition = LocPosition.createTruckPosition(truckVisitDetails.getInboundCv(), ctrPos, doorDirection);
						unit.adviseToFacility(ContextHelper.getThreadFacility(), truckPosition, null);
                        
					}
					// Flex fields are copied using the unit's currently active facility visit.
					RoadBizUtil.copyFlexFieldsToTransactionIfNeeded(unit, unit.getUnitActiveUfvNowActive(), tran);
				}
			}
		}
		else if (tran.isBareChassis()) {
		
			// reading chassis information
			Chassis chs = tran.getTranChassis();
			if (chs != null) {
				// Same lookup as for containers, keyed on the chassis; the unit is again set even
				// when null.
				unit=unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),chs);
				tran.setTranUnit(unit);
				if(unit !=null){
					// The chassis operator is upgraded from the transaction's chassis operator
					// value as it stands, with nothing copied from the unit first.
					EquipmentState.upgradeEqOperator(chs, tran.getTranChsOperator(), DataSourceEnum.IN_GATE);

					//if delivery
					if(tran.isDelivery()){
						// Chassis deliveries record only damages and bundles; hazards, OOG and the
						// reserved order are skipped.
						recordDamagesAgainstTransaction(inOutDao);
						recordBundleAgainstTransaction(inOutDao);
					}
					//if receival
					else {
                        TruckVisitDetails truckVisitDetails = inOutDao.getTv();                     
                           
						// A bare chassis has no container slot or door direction, so both are
						// passed as null.
						LocPosition truckPosition = LocPosition.createTruckPosition(truckVisitDetails.getInboundCv(), null, null);
						unit.adviseToFacility(ContextHelper.getThreadFacility(), truckPosition, null);
                        
					}
					RoadBizUtil.copyFlexFieldsToTransactionIfNeeded(unit, unit.getUnitActiveUfvNowActive(), tran);
				}
			}
		}
		else if (tran.isBreakBulk()) {
			//Initialize appropriate boolean value based on cargo unitCategory
			boolean isInboundCargoLot=false;
			//Get cargo lot based on job ID , com.talbero.cargo.CargoLotEntity.LOT_ID and com.talbero.cargo.CargoLotEntity.LOT_BL_ITEM 
			//CargoLotEntity will have com.talbero.inventory.GoodsEntity.GDS_UNIT, get unit based on that,
			if (tran.getTranUnitId()!=null && tran.getTranBlItem()!=null ){
				// IMPORT marks the lot as inbound for the lot lookup; every other category
				// searches with false.
				if (UnitCategoryEnum.IMPORT.equals(tran.getTranUnitCategory())) {
					isInboundCargoLot=true;
				}
				// The lookup needs both the unit id and the BL item; without them the transaction
				// unit is left untouched.
				CargoLot lot = CargoLot.findCargoLotByIdAndBlItemGkey(tran.getTranUnitId(), tran.getTranBlItem().getBlitemGkey(),isInboundCargoLot);
				// The unit is taken only when a lot with goods is found; otherwise the transaction
				// unit is not changed.
				if (lot !=null && lot.getLotGoods()!=null){
				    unit=lot.getLotGoods().getGdsUnit();
				    tran.setTranUnit(unit);
				}
			}
		}
		
		GateAppointment gappt = inOutDao.getTran().getTranAppointment();
		if (gappt!=null){
			// A null unit is written too, clearing any unit the appointment held.
			gappt.setGapptUnit(unit);
			if (unit!=null){
				gappt.setGapptUnitCategory(unit.getUnitCategory());
				Equipment eq = unit.getPrimaryEq();
				if (eq!=null){
				EquipType equipType = eq.getEqEquipType();

				// When a bare-chassis appointment already has a known chassis type, control falls
				// to the container check, so a missing container type then receives the chassis's
				// equip type.
				if (tran.isBareChassis() && (gappt.getGapptChassisEquipType()==null||gappt.getGapptChassisEquipType().isUnknownType())){
					gappt.setGapptChassisEquipType(equipType);
				} else if(gappt.getGapptCtrEquipType()==null||gappt.getGapptCtrEquipType().isUnknownType()){
					gappt.setGapptCtrEquipType(equipType);
				}}
			}
		}
	}


	/**
	 * Clones the unit goods' hazards, saves the clone and links it to the transaction with the
	 * hazard flag set. With no goods or no hazards, the transaction's hazard fields are left
	 * unchanged.
	 */
	private void recordHazardsAgainstTransaction(TruckTransaction inTran) {
		Goods goods = inTran.getTranUnit().getGoods();
		Hazards hazards = goods != null ? goods.getGdsHazards() : null;
		if (hazards != null) {
			Hazards clonedHazards = hazards.cloneHazards();
			//save cloned hazards
			Roastery.getHibernateApi().save(clonedHazards);
			inTran.setTranHaz(clonedHazards);
			inTran.setTranIsHazard(true);
		}
	}
	
	
	
	/**
	 * Fills four damage slots: container, container accessory, chassis and chassis accessory. Each
	 * is filled only while null, and the container and chassis slots also only when no change to
	 * that field is recorded in the holder.
	 */
	private void recordDamagesAgainstTransaction(TransactionAndVisitHolder inDao) {

		UnitFinder unitFinder = (UnitFinder) Roastery
				.getBean("unitFinder");
		TruckTransaction tran = inDao.getTran();
		Unit unit = tran.getTranUnit();

		if (tran.getTranCtrDmg() == null && !inDao.containsFieldChange(RoadField.TRAN_CTR_DMG)) {
			UnitEquipment ue = unit.getUnitPrimaryUe();
			// A primary unit equipment that is a chassis is skipped, so chassis damage never lands
			// in the container slot.
			if (ue != null && !ue.isChassis()) {
				tran.setTranCtrDmg(getDamagesClone(ue, tran));
			}
		}
		
		if (tran.getTranCtrAccDamage() == null) {
			UnitEquipment ue = unit.getAccessoryOnCtr();
			tran.setTranCtrAccDamage(getDamagesClone(ue, tran));
		}

		if (tran.getTranChsDmg() == null && !inDao.containsFieldChange(RoadField.TRAN_CHS_DMG)) {
            // The unit's carriage damages are used when the transaction chassis number equals,
            // ignoring case, the full id of the carriage equipment. Otherwise the active unit
            // equipment holding the transaction chassis in any role is used.
            UnitEquipment ue = null;
            if(tran.getTranChsNbr() != null && null != unit && null != unit.getUnitCarriageUe() && tran.getTranChsNbr().equalsIgnoreCase(unit.getUnitCarriageUe().getUeEquipment().getEqIdFull()))
            {
            	//get damages attached ue on unit if transaction chassis and unit chassis are same
            	ue = unit.getUnitCarriageUe();
            }else {
				Chassis chs = tran.getTranChassis();

				if (chs != null) {
					ue = unitFinder
							.findActiveUeUsingEqInAnyRole(
									ContextHelper.getThreadOperator(),
									ContextHelper.getThreadComplex(), chs);
				}
			}
			// A null unit equipment leaves the chassis damage null through getDamagesClone.
			tran.setTranChsDmg(getDamagesClone(ue, tran));
		}

		// Unlike the container accessory step above, this step checks the unit for null first.
		if (unit != null && tran.getTranChsAccDamage() == null) {
			UnitEquipment ue = unit.getAccessoryOnChs();
			tran.setTranChsAccDamage(getDamagesClone(ue, tran));
		}
	}

	@Nullable
	private UnitEquipDamages getDamagesClone(UnitEquipment inUe, TruckTransaction inTran) {
		// Returns null when there is no unit equipment or it has no damages. Otherwise the damages
		// are cloned against the transaction and the clone is saved, so the transaction holds its
		// own record.
		UnitEquipDamages damages = null;
		if (inUe != null && inUe.getUeDamages() != null) {
			//create cloned damages;
			damages = inUe.getUeDamages().cloneDamages(inTran);
			//save cloned damages
			Roastery.getHibernateApi().save(damages);
		}
		return damages;
	}
	/**
	 * Each if governs only the single statement after it, whatever the indentation, so the OOG
	 * flag and each of the five dimensions are copied independently unless that field's change is
	 * recorded.
	 */
	private void recordOogAgainstTransaction(TransactionAndVisitHolder inOutDao) {
		TruckTransaction inTran = inOutDao.getTran();
		Unit inUnit = inTran.getTranUnit();
		// Boolean.TRUE.equals turns a null unit OOG flag into false.
		if (!inOutDao.containsFieldChange(RoadField.TRAN_IS_OOG))
			inTran.setTranIsOog(Boolean.TRUE.equals(inUnit.getUnitIsOog()));
			if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_BACK))
				inTran.setTranOogBack(inUnit.getUnitOogBackCm());
				if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_FRONT))
					inTran.setTranOogFront(inUnit.getUnitOogFrontCm());
					if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_LEFT))
						inTran.setTranOogLeft(inUnit.getUnitOogLeftCm());
						if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_RIGHT))
							inTran.setTranOogRight(inUnit.getUnitOogRightCm());
							if (!inOutDao.containsFieldChange(RoadField.TRAN_OOG_TOP))
								inTran.setTranOogTop(inUnit.getUnitOogTopCm());
	}
	
	/**
	 * Bundles are rebuilt only outside the appointment stage, when no bundle change is recorded
	 * and the transaction has no bundles yet.
	 */
	private void recordBundleAgainstTransaction(TransactionAndVisitHolder inOutDao) {
		 TruckTransaction inTran = inOutDao.getTran();
		 boolean isAppointmentStage = inOutDao.getTran().getStage() != null ? inOutDao.getTran().getStage().isAppointmentStage(): false;
		if (!inOutDao.containsFieldChange(RoadField.TRAN_BUNDLE) && !isAppointmentStage) {
			Unit unit = inTran.getTranUnit();
			Set<TruckTransactionBundle> tranBundles = new HashSet<TruckTransactionBundle>();
			if(inTran.getTranBundle() == null || inTran.getTranBundle().isEmpty()){
				ArrayList<String> bundleIdAL = RoadManagerUtil.getNonDetatchedBundleUnit(unit);
				// One TruckTransactionBundle is created per non-detached bundle id of the unit and
				// gathered in a HashSet.
				for (int i = 0; i < bundleIdAL.size(); i++) {
					TruckTransactionBundle tranBundle = TruckTransactionBundle.create(inTran,bundleIdAL.get(i));
					tranBundles.add(tranBundle);
				}
				inTran.setTranBundle(tranBundles);
			}			
		}
	}

	
	/**
	 * Runs only when the transaction has no equipment order and the unit's primary equipment has a
	 * departure order item with an order.
	 */
	private void recordUnitReservedOrder(TransactionAndVisitHolder inOutDao) {
		 TruckTransaction tran = inOutDao.getTran();
		 Unit unit = tran.getTranUnit();
		
		if(tran.getTranEqo() == null && unit !=null && unit.getUnitPrimaryUe()!=null && unit.getUnitPrimaryUe().getUeDepartureOrderItem()!=null
				&&unit.getUnitPrimaryUe().getUeDepartureOrderItem().getEqboiOrder()!=null
				){
			
			// The number comes from the item's order, while the order object is resolved from the
			// unit's departure order through resolveEqoFromEqbo.
			tran.setTranEqoNbr(unit.getUnitPrimaryUe().getUeDepartureOrderItem().getEqboiOrder().getEqboNbr());
			EqBaseOrder eqBaseOrder =unit.getDepartureOrder() ;
			EquipmentOrder eqo =EquipmentOrder.resolveEqoFromEqbo(eqBaseOrder);
			tran.setTranEqo(eqo);
			
          
		
		}
			
			
			
	}
	


}
