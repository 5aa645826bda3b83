/*
 * Gate check for DM-subtype transactions that counts the container units reserved or delivered
 * against the transaction's order item. It adds a severe message once that count reaches the
 * item's cap. The container is resolved from the transaction's container number or requested
 * number, then its active unit is found in the thread's complex. The count is skipped when that
 * unit's primary equipment already departs on this same item, and orders with any
 * dispatch-reserved setting are skipped.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.atoms.EquipmentOrderDispatchReservedEnum;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * RejectOrderItemReserveAndDeliverCountExceeded, Produces an error message when reserved count quantity for an order item exceeds
 * the designated quantity.
 */
public class RejectOrderItemReserveAndDeliverCountExceeded extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectOrderItemReserveAndDeliverCountExceeded";

    @SuppressWarnings("UnusedDeclaration")
    public RejectOrderItemReserveAndDeliverCountExceeded() {
    } // <init>

    public void execute(TransactionAndVisitHolder inDao) {

        final TruckTransaction tran = inDao.getTran();

        if (tran != null) {
            EquipmentOrder eqo = tran.getTranEqo();
            EquipmentOrderItem eqoi = tran.getTranEqoItem();
            // Null when there is no order; only a null setting lets the count run further down.
            EquipmentOrderDispatchReservedEnum reservedEnum = (tran.getTranEqo() != null) ? tran.getTranEqo().getEqoDispatchReserved() : null;
            Unit unit = null;

            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            Complex complex = ContextHelper.getThreadComplex();

            if (eqo != null && TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                String tranCtrNbrOrCtrNbrRequested = tran.getCtrNbrOrRequested();
                Equipment eq = Equipment.findEquipment(tranCtrNbrOrCtrNbrRequested);
                if (eq != null) {
                    // Equipment with no active unit in the complex leaves unit null and ends the
                    // check.
                    unit = unitFinder.findActiveUnit(complex, eq);

                    //Check whether the reserved and delivered count has exceeded defined quantity
                    if (unit != null && eqoi != null && reservedEnum == null) {
                        // This compares by reference. A unit already tied to this same item object
                        // for departure is not checked again, while a unit with no departure item
                        // or a different one is checked as an addition.
                        EqBaseOrderItem orderItem = unit.getUnitPrimaryUe().getUeDepartureOrderItem();
                        if (orderItem == null || eqoi != orderItem) {
                            Long eqoiQuantity;
                            // A tally limit, when set, replaces the item quantity as the cap.
                            Long eqoiTallyLimit = eqoi.getEqoiTallyLimit();
                            if (eqoiTallyLimit != null) {
                                eqoiQuantity = eqoiTallyLimit;
                            } else {
                                eqoiQuantity = eqoi.getEqoiQty();
                            }

                            // Only container-class units are counted.
                            int unitsReservedAndDelivered = unitFinder.findUnitsReservedOrDeliveredForOrderItem(eqoi, EquipClassEnum.CONTAINER).size();
                            // Reaching the cap rejects, not only passing it: with a cap of 5, five
                            // units already reserved or delivered raise the error and four do not.
                            // The message reuses the receive-limit key.
                            if (unitsReservedAndDelivered >= eqoiQuantity) {
                                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                        RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED,
                                        null,
                                        tran.getTranEqo().getEqboNbr(), eqoi.getEqoiEqSize(), eqoi.getEqoiEqIsoGroup(), eqoi.getEqoiEqHeight());
                            }
                        }
                    }
                }
            }
        } // if
    } // execute

} // class RejectOrderItemReserveAndDeliverCountExceeded
