/*
 * Copies data carried by an IFT gate transaction onto its unit. Both execute entries end in
 * execute(IUnitBean). That method stops if a severe message has already been collected or there is
 * no unit. Otherwise it upgrades the equipment type when a container type is given, then branches
 * on the transaction subtype. RE goes to the export path, which sets the line operator, booking
 * and commodity. DI goes to the import path, which sets freight kind, weights, carrier visits,
 * routing group, goods parties and the accessory. For any other subtype, only the equipment type
 * upgrade takes place.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.EquipmentOrderManager;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Populate data to Unit, which are received in IFT transactions like, Equipments to Unit, Booking to EqOrder to Unit,
 * Booking Item to EqoItem to Unit, Commodity to Unit by populating data to respective beans or objects
 */
public class ApplyIFTChangesToUnit extends BaseGateTaskAdaptor
implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "applyIFTChangesToUnit";

    @Override
    public void execute(IUnitBean inUnitBean) throws BizViolation {
        Unit tranUnit = inUnitBean.getTranUnit();
        // A SEVERE message from an earlier step means the transaction has already failed, so the
        // unit is left unchanged.
        if (RoadBizUtil.getMessageCollector().containsMessageLevel(MessageLevel.SEVERE) || tranUnit == null) {
            return;
        }
        Equipment tranEq = inUnitBean.getTranEq();
        // The check reads the container type but passes its id, recording IN_GATE as the data
        // source of the new type.
        if(inUnitBean.getCtrType() != null){
            tranEq.upgradeEqType(inUnitBean.getTranCtrTypeId(), DataSourceEnum.IN_GATE);
        }
        if (TranSubTypeEnum.RE.equals(inUnitBean.getTranSubType())) {
            updateExportIFTUnit(inUnitBean);
        }
        else if (TranSubTypeEnum.DI.equals(inUnitBean.getTranSubType())) {
            updateImportIFTUnit(inUnitBean);
        }
    }

    /**
     * Repeats the RE and unit checks itself, so the method does nothing if it is reached with any
     * other subtype or no unit.
     */
    private void updateExportIFTUnit(IUnitBean inUnitBean)
            throws BizViolation {
        if (TranSubTypeEnum.RE.equals(inUnitBean.getTranSubType()) && (inUnitBean.getTranUnit() != null)) {
            Unit tranUnit = inUnitBean.getTranUnit();
            // If Line is not there then get it from order
            if(inUnitBean.getTranEqo() != null){
                // The transaction's line wins; the order's line is used only when the transaction
                // has none, and the operator is not touched when there is no order.
                tranUnit.updateLineOperator(inUnitBean.getTranLine() == null ? inUnitBean.getTranEqo().getEqoLine() : inUnitBean.getTranLine());
            }
            EquipmentOrder eqOrder = inUnitBean.getTranEqo();
            EquipmentOrderItem eoi = inUnitBean.getTranEqoItem();
            // A booking is assigned only if one resolves from the order; the equipment order
            // manager bean links the booking, its item and the unit.
            Booking bkg = Booking.resolveBkgFromEqo(eqOrder);
            if(bkg != null){
                EquipmentOrderManager manager = (EquipmentOrderManager)(Roastery.getBean("equipmentOrderManager"));
                manager.assignExportBookingToUnit(bkg, eoi, tranUnit);
            }
            // The commodity is overwritten only when the transaction supplies one, so an existing
            // unit commodity survives a blank field.
            if(inUnitBean.getTranCommodity() != null){
                tranUnit.updateCommodity(inUnitBean.getTranCommodity());
            }
        }
    }

    private void updateImportIFTUnit(IUnitBean inUnitBean) throws BizViolation {

        if (!(TranSubTypeEnum.DI.equals(inUnitBean.getTranSubType())) || (inUnitBean.getTranUnit() == null)) {
            return;
        }

        Unit tranUnit = inUnitBean.getTranUnit();
        // Freight kind is written even when null, while the weight and VGM values below are
        // written only when present, keeping the unit's existing values otherwise.
        tranUnit.updateFreightKind(inUnitBean.getTranCtrFreightKind());
        if(inUnitBean.getTranCtrGrossWeight() != null)
            tranUnit.updateGoodsAndCtrWtKg(inUnitBean.getTranCtrGrossWeight());
        if(inUnitBean.getTranCtrVGMWeight() != null)
            tranUnit.updateVerifiedGrossMassWtKg(inUnitBean.getTranCtrVGMWeight());
        if(inUnitBean.getTranCtrVGMEntity() != null)
            tranUnit.updateVerifiedEntity(inUnitBean.getTranCtrVGMEntity());
        UnitFacilityVisit activeUfv = tranUnit.getUnitActiveUfvNowActive();
        if(activeUfv != null)
        {
            // The inbound actual carrier visit is always replaced, but the outbound visit changes
            // only when the transaction names one.
            activeUfv.updateActualIbCv(inUnitBean.getTranIbCarrier());
            if(inUnitBean.getTranCarrierVisit() != null)
                activeUfv.updateObCv(inUnitBean.getTranCarrierVisit());

        }

        String groupId = inUnitBean.getTranGroupId();
        // The routing group is replaced with whatever the lookup returns for the transaction's
        // group id.
        Group grp = Group.findGroup(groupId);
        tranUnit.getUnitRouting().setRtgGroup(grp);

        Equipment ctrAccessory = inUnitBean.getTranCtrAccessory();

        tranUnit.modifyGoodsDetails(inUnitBean.getTranShipper(),inUnitBean.getTranConsignee(),inUnitBean.getTranOrigin(),inUnitBean.getTranDestination());

        // The attached check stops the same accessory from being attached to the unit twice.
        if (!GateTaskHelper.isEquipmentAlreadyAttached(tranUnit, ctrAccessory)) {
            GateTaskHelper.attachEquipmentToUnit(tranUnit, ctrAccessory, EqUnitRoleEnum.ACCESSORY);
        }
    }

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        if(inDao.getTran() != null) {
            execute(inDao.getTran());
        }
    }

}
