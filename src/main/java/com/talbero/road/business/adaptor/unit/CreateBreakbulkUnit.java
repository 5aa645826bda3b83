/*
 * Attaches a breakbulk unit to a gate truck transaction and copies the transaction's details onto
 * it. It uses the unit already on the transaction, or else gets one from the cargo manager by
 * putting a BL item on the truck's carrier visit, or else finds or creates one by unit id. It then
 * advises the unit to the thread facility and attaches the chassis and accessories. After that it
 * applies BL data, export goods, commodity, reefer details, hazards, notes and special stows.
 * Problems finding the unit are added as severe messages and the task returns early. The unit must
 * be advised to the facility before the BL step, because that step reads the unit's live facility
 * visit.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.container.CreateContainerVisit;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

public class CreateBreakbulkUnit extends CreateContainerVisit {
    public static final String BEAN_ID = "createBreakbulkUnit";
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // A severe message from an earlier gate task means the transaction is already invalid, so
        // no unit is created or changed.
        if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0) {
            return;
        }
        Facility facility = ContextHelper.getThreadFacility();
        Complex complex = facility.getFcyComplex();
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        TruckTransaction tran = inOutDao.getTran();
        // Unit already linked to the transaction, if any
        Unit unit = tran.getTranUnit();
        //Truck Visit Details
        TruckVisitDetails tv = inOutDao.getTv();
        // The transaction's outbound carrier visit is used when advising the unit; for a
        // non-export BL it is later replaced on the facility visit.
        final CarrierVisit obCv = tran.getTranCarrierVisit();
        UnitFacilityVisit ufv = null;
        //Get CHS on tran. It gets attached to the unit as carriage
        Chassis chs = tran.getTranChassis();
        if (unit == null) {
            if (tran.getTranBlItem() != null) {
                // A BL item alone is not enough: at least one of quantity, moved quantity or unit
                // id must be given.
                if (tran.getTranBlItemQty() == null && tran.getTranBlItemQtyMoved() == null
                        && tran.getTranUnitId() == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,RoadPropertyKeys.GATE__BL_ITEM_QTY_REQUIRED_TO_CREATE_UNIT,null);
                    return;
                }
                CargoManager cargoMgr = (CargoManager) Roastery.getBean("cargoManager");
                // The quantity prefers the BL item quantity and falls back to the moved quantity:
                // quantity null and moved 5 gives 5. If only the unit id was given, both are null
                // and null is passed.
                CargoLot lot = cargoMgr.manifestBlItemOnTruck(LocPosition.createLocPosition(tv.getCvdCv(),
                        null, null), tran.getTranBlItem(),tran.getTranUnitId(),
                        tran.getTranBlItemQty() != null ? tran.getTranBlItemQty() : tran.getTranBlItemQtyMoved());
                if (lot != null) {
                    unit = lot.getLotGoods().getGdsUnit();
                }
                // This covers both a null lot and a lot whose goods have no unit.
                if (unit == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,RoadPropertyKeys.GATE__BL_ITEM_REQUIRED_TO_CREATE_UNIT,null);
                    return;
                }
            } else {
                // Without a BL item, the unit id is the only way left to identify the unit.
                if (tran.getTranUnitId() == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,RoadPropertyKeys.GATE__BL_ITEM_REQUIRED_TO_CREATE_UNIT,null);
                    return;
                }
                unit = unitMgr.findOrCreateIncomingBreakbulkUnit(complex, tran.getTranUnitId(), tv.getCvdCv());
            }
            // A newly obtained unit is placed on the truck's carrier visit, and its facility visit
            // is saved here explicitly.
            ufv = unit.adviseToFacility(facility, LocPosition.createLocPosition(tv.getCvdCv(), null, null), obCv);
            HibernateApi.getInstance().saveOrUpdate(ufv);
            if(chs!= null){
                //attaching chassis
                GateTaskHelper.attachEquipmentToUnit(unit,chs,EqUnitRoleEnum.CARRIAGE);
            }
        } else {
            // An existing unit is advised again, and the chassis is attached only if it is not
            // already attached, which avoids a duplicate carriage link.
            unit.adviseToFacility(facility, LocPosition.createLocPosition(tv.getCvdCv(), null, null), obCv);
            if (chs != null && !GateTaskHelper.isEquipmentAlreadyAttached(unit, chs)) {
                    GateTaskHelper.attachEquipmentToUnit(unit, chs, EqUnitRoleEnum.CARRIAGE);
            }
        }
        tran.setTranUnit(unit);
        // The transaction id is synced from the unit, so it matches a unit obtained through the BL
        // item even when no id was entered.
        tran.setTranUnitId(unit.getUnitId());
        // Container and chassis accessories are both attached with the ACCESSORY role, on every
        // path that reaches here.
        GateTaskHelper.attachEquipmentToUnit(unit, tran.getTranCtrAccessory(), EqUnitRoleEnum.ACCESSORY);
        GateTaskHelper.attachEquipmentToUnit(unit, tran.getTranChsAccessory(), EqUnitRoleEnum.ACCESSORY);
        //Set Line Operator
        if (tran.getTranCtrOperator() != null) {
            unit.updateLineOperator(tran.getTranCtrOperator());
        }
        //Apply BL Info for breakbulk
        applyBreakbulkBlInfo(tran, unit);
        //apply export goods on Unit
        applyContainerExportGoods(inOutDao,unit);

        /*Take the commodity from the unit goods if present,
           otherwise copy the transaction commodity to the unit*/
        Goods unitGoods = unit.getUnitGoods();
        // Commodity on the unit's goods wins and overwrites the transaction. The transaction
        // commodity goes to the unit only when the unit has no goods at all; goods with a null
        // commodity leave both sides unchanged.
        if(unitGoods!=null) {
            if (unitGoods.getGdsCommodity() != null) {
                tran.setTranCommodity(unitGoods.getGdsCommodity());
            }
        }else if (tran.getTranCommodity() != null) {
            unit.updateCommodity(tran.getTranCommodity());
        }
        //Refrigerator Details

        applyReeferDetails(tran);

        //Hazards
        if (tran.getTranHaz() != null) {
            // Hazards from the transaction are attached to the unit when present.
            unit.attachHazards(tran.getTranHaz());
        }
        // Only receivals copy notes, and they replace the routing description; a unit without
        // routing keeps no notes.
        if (tran.isReceival() && tran.getTranNotes() != null) {
            //store the comments in Route description
            if(unit.getUnitRouting() != null){
                unit.getUnitRouting().setRtgDescription(tran.getTranNotes());
            }
        }

        // Each of the three stow ids is handled the same way. If a special stow is found, the unit
        // gets it and the transaction id is replaced by the stow's own id. An unknown id stays as
        // entered, and the unit is left unchanged.
        String tranShandId = tran.getTranShandId();
        if(tranShandId !=null){
            SpecialStow specialStow = SpecialStow.findSpecialStow(tranShandId);
            if(specialStow != null){
                unit.updateSpecialStow(specialStow);
                tran.setTranShandId(specialStow.getStwId());
            }
        }
        String tranShandId2 = tran.getTranShandId2();
        if(tranShandId2 !=null){
            SpecialStow specialStow = SpecialStow.findSpecialStow(tranShandId2);
            if(specialStow != null){
                unit.updateSpecialStow2(specialStow);
                tran.setTranShandId2(specialStow.getStwId());
            }
        }
        String tranShandId3 = tran.getTranShandId3();
        if(tranShandId3 !=null){
            SpecialStow specialStow = SpecialStow.findSpecialStow(tranShandId3);
            if(specialStow != null){
                unit.updateSpecialStow3(specialStow);
                tran.setTranShandId3(specialStow.getStwId());
            }
        }
    }

    /**
     * Reefer handling is done by the road manager bean and receives only the transaction, not the
     * unit.
     */
    private void applyReeferDetails(final TruckTransaction inTran) throws BizViolation {
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        roadManager.applyReeferDetails(inTran);
    }
    /**
     * Copies the BL details of the transaction onto the transaction; for non-export BLs
     * the unit's outbound carrier visit is set to the generic carrier visit.
     *
     * @param inTran the truck transaction
     * @param inUnit the unit of the transaction
     * @throws BizViolation
     */
    private void applyBreakbulkBlInfo(TruckTransaction inTran, Unit inUnit) throws BizViolation {
        BillOfLading tranBl = inTran.getTranBl();
        if (tranBl != null) {
            // The BL category, ports, origin, destination, shipper and consignee overwrite
            // whatever the transaction already held.
            inTran.setTranUnitCategory(inTran.getTranBl().getBlCategory());
            inTran.setTranLoadPoint(tranBl.getBlPol());
            inTran.setTranDischargePoint1(tranBl.getBlPod1());
            inTran.setTranDischargePoint2(tranBl.getBlPod2());
            inTran.setTranOrigin(tranBl.getOrigin());
            inTran.setTranDestination(tranBl.getDestination());
            String blShipperId = tranBl.getBlShipperAsString();
            inTran.setTranShipper(blShipperId);
            String blConsigneeId = tranBl.getBlConsigneeAsString();
            inTran.setTranConsignee(blConsigneeId);
            // for a non-export BL the outbound carrier visit is set to the generic carrier visit and not null
            if (!tranBl.getBlCategory().equals(UnitCategoryEnum.EXPORT)) {
                final CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
                Long obCvGkey = obCv.getCvGkey();
                // A live facility visit at the thread facility is expected here; execute makes
                // sure of it by advising the unit to that facility before calling this method.
                final UnitFacilityVisit ufv = inUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
                ufv.setUfvObCv(obCvGkey);
            }
        }
    }
    private static final Logger LOGGER = org.apache.log4j.Logger.getLogger(CreateBreakbulkUnit.class.getName());
}
