/*
 * Resolves which equipment order item a truck transaction belongs to and copies the item's
 * requirements onto the transaction. Both execute entry points end in execute(IUnitBean). An item
 * already on the transaction is used as is. Otherwise an equipment type is derived from the
 * transaction sub type, and an item is picked only when the order yields exactly one candidate. A
 * picked item is stored on the transaction and its height, size and ISO group are written back
 * through setEqoiDependents. populateTranFromEqoItem then fills transaction fields from the item,
 * mostly only where the transaction has no value yet.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.OrdersFinderImpl;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;
import java.util.Set;

public class ReadOrderItem extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    public static final String BEAN_ID = "readOrderItem";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // The holder form only unwraps the transaction, so unit-level callers and gate-task
        // callers get the same logic from the IUnitBean overload.
        TruckTransaction tran = inOutDao.getTran();
        execute(tran);
    }

    @Override
    public void execute(IUnitBean inTran) throws BizViolation {
        EquipmentOrder eqo = inTran.getTranEqo();
        EquipmentOrderItem eqoItem = inTran.getTranEqoItem();
        EquipType eqType = null;

        // An item chosen earlier wins: no type lookup or order search happens, only the property
        // copy.
        if (eqoItem != null) {
            populateTranFromEqoItem(inTran, eqoItem);
            return;
        }

        // Determine equip type from truck transaction.
        // Try equipment level first, and then fall back to equipment type id.
        if (TranSubTypeEnum.RE.equals(inTran.getTranSubType()) || (TranSubTypeEnum.RM.equals(inTran.getTranSubType()))) {
            // For RE and RM the type comes straight from the container type id; a null id leaves
            // eqType null, which later routes to the single-item fallback.
            String eqTypeId = inTran.getTranCtrTypeId();
            if (eqTypeId != null) {
                eqType = EquipType.findEquipType(eqTypeId);
            }
        } else if (TranSubTypeEnum.DM.equals(inTran.getTranSubType())) {
            // If we have order item information on transaction, use it.
            if (inTran.getTranEqoEqHeight() != null && inTran.getTranEqoEqIsoGroup() != null && inTran.getTranEqoEqLength() != null) {
                // The archetype lookup is used only when all three order dimensions are present on
                // the transaction, and here it is restricted to the container class.
                eqType = EquipType.findEquipArcheType(
                        inTran.getTranEqoEqHeight(), inTran.getTranEqoEqIsoGroup(), inTran.getTranEqoEqLength(), EquipClassEnum.CONTAINER);
            } else if (inTran.getTranCtrNbrAssigned() != null) {
                // Without the dimensions, the lookup is keyed on the assigned container number,
                // and failing that on the container type id.
                eqType = EquipType.findEquipType(inTran.getTranCtrNbrAssigned());
            } else {
                eqType = EquipType.findEquipType(inTran.getTranCtrTypeId());
            }
        } else if (TranSubTypeEnum.DC.equals(inTran.getTranSubType())) {
            // If we have order item information on transaction, use it.
            if (inTran.getTranEqoEqHeight() != null && inTran.getTranEqoEqIsoGroup() != null && inTran.getTranEqoEqLength() != null) {
                // Same three-step choice as DM, but the archetype is searched in the chassis class
                // and the second step uses the assigned chassis number.
                eqType = EquipType.findEquipArcheType(
                        inTran.getTranEqoEqHeight(), inTran.getTranEqoEqIsoGroup(), inTran.getTranEqoEqLength(), EquipClassEnum.CHASSIS);
            } else if (inTran.getTranChsNbrAssigned() != null) {
                eqType = EquipType.findEquipType(inTran.getTranChsNbrAssigned());
            } else {
                eqType = EquipType.findEquipType(inTran.getTranCtrTypeId());
            }
        }

        // Any other sub type leaves eqType null, so only the single-item fallback below can apply.
        if ((eqo != null) && (eqType != null)) {
            OrdersFinder ordersFinder = new OrdersFinderImpl();
            // Zero matches, or several such as two items of the same type, leave eqoItem null and
            // nothing gets copied.
            List<EquipmentOrderItem> eqois = ordersFinder.findEqoItemsByEqType(eqo, eqType);

            // If only one equipment item found, use that one.
            if (eqois.size() == 1) {
                eqoItem = eqois.get(0);
                // Save the eqoItem on the transaction.
                inTran.setTranEqoItem(eqoItem);
                // Set dependent order item properties on the transaction
                setEqoiDependents(inTran, eqoItem);
            }
        } else if (eqo != null) {
            // If only one item on the equip delivery order, use that one.
            Set<EquipmentOrderItem> items = eqo.getEqboOrderItems();
            if ((items != null) && items.size() == 1) {
                // The single entry of the order's item set is passed through resolveEqoiFromEqboi
                // to get the item that is stored.
                eqoItem = EquipmentOrderItem.resolveEqoiFromEqboi(items.iterator().next());
                inTran.setTranEqoItem(eqoItem);
                setEqoiDependents(inTran, eqoItem);
            }
        }

        // Runs even when no item was found, because populateTranFromEqoItem returns at once for a
        // null item.
        populateTranFromEqoItem(inTran, eqoItem);

    }
    /**
     * Set equipment order item dependent properties on the transaction.
     *
     * @param inTran
     * @param inEqoi
     */
    private void setEqoiDependents(IUnitBean inTran, EquipmentOrderItem inEqoi) {
        // The item's size goes into the transaction's length field, which gives a later pass
        // through the DM or DC branch the values for the archetype lookup.
        if (inEqoi != null) {
            inTran.setTranEqoEqHeight(inEqoi.getEqoiEqHeight());
            inTran.setTranEqoEqLength(inEqoi.getEqoiEqSize());
            inTran.setTranEqoEqIsoGroup(inEqoi.getEqoiEqIsoGroup());
        }
    }

    public static void populateTranFromEqoItem(TruckTransaction inTran, EquipmentOrderItem inEqoItem) {
        // The cast is what selects the IUnitBean overload; without it this call would resolve to
        // itself and recurse without end.
        populateTranFromEqoItem((IUnitBean) inTran, inEqoItem);
    }

    public static void populateTranFromEqoItem(IUnitBean inTran, EquipmentOrderItem inEqoItem) {
        // Null input is a no-op, which lets execute call this unconditionally.
        if (inTran == null || inEqoItem == null) {
            return;
        }
        // Only RE, DM and DC are handled; RM and other sub types get nothing copied.
        if (TranSubTypeEnum.RE.equals(inTran.getTranSubType())) {
            if (inTran.getTranCommodity() == null) {
                inTran.setTranCommodity(inEqoItem.getEqoiCommodity());
            }
            // Unlike the neighbouring fields, the commodity description is always overwritten,
            // even with null.
            inTran.setTranCommodityDescription(inEqoItem.getEqoiCommodityDesc());
            // Temperature needs both conditions, while most fields below are copied whenever the
            // transaction value is null, even if the item's value is also null.
            if ((inTran.getTranTempRequired() == null) && (inEqoItem.getEqoiTempRequired() != null)) {
                inTran.setTranTempRequired(inEqoItem.getEqoiTempRequired());
            }
            updateOrderItemReeferDetails(inTran, inEqoItem);

            if (inTran.getTranO2Required() == null) {
                inTran.setTranO2Required(inEqoItem.getEqoiO2Required());
            }
            if (inTran.getTranCo2Required() == null) {
                inTran.setTranCo2Required(inEqoItem.getEqoiCo2Required());
            }
            if (inTran.getTranEqGrade() == null) {
                inTran.setTranEqGrade(inEqoItem.getEqoiEqGrade());
            }
            if (inTran.getTranCtrGrossWeight() == null) {
                inTran.setTranCtrGrossWeight(inEqoItem.getEqoiGrossWeight());
            }
        }
        if (TranSubTypeEnum.DM.equals(inTran.getTranSubType()) || TranSubTypeEnum.DC.equals(inTran.getTranSubType())) {
            if ((inTran.getTranTempRequired() == null) && (inEqoItem.getEqoiTempRequired() != null)) {
                inTran.setTranTempRequired(inEqoItem.getEqoiTempRequired());
            }
            if (inTran.getTranMaterial() == null) {
                inTran.setTranMaterial(inEqoItem.getEqoiEqMaterial());
            }
            if (inTran.getTranEqGrade() == null) {
                inTran.setTranEqGrade(inEqoItem.getEqoiEqGrade());
            }

            // Set equipment FTR from equipment order item for delivery transactions
            if (inTran.getTranEqFtr() == null) {
                inTran.setTranEqFtr(inEqoItem.getEqoiFtr());
            }
            // Vent and humidity settings are copied for DM only, not DC.
            if (TranSubTypeEnum.DM.equals(inTran.getTranSubType())) {
                updateOrderItemReeferDetails(inTran, inEqoItem);
            }
        }
    }

    /**
     * Each field is filled only when empty on the transaction, so values already on the
     * transaction take precedence over the order item.
     */
    private static void updateOrderItemReeferDetails(IUnitBean inTran, EquipmentOrderItem inEqoItem) {
        if (inTran.getTranVentRequired() == null) {
            inTran.setTranVentRequired(inEqoItem.getEqoiVentRequired());
        }
        if (inTran.getTranVentUnit() == null) {
            inTran.setTranVentUnit(inEqoItem.getEqoiVentUnit());
        }
        if (inTran.getTranHumidityRequired() == null) {
            inTran.setTranHumidityRequired(inEqoItem.getEqoiHumidityRequired());
        }
    }
}
