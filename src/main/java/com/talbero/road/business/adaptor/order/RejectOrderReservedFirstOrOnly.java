/*
 * Enforces the reservation rule on the transaction's order for the container, or for the chassis
 * on DC transactions. If the equipment is reserved for a different order, the transaction is
 * always rejected. Otherwise the order's dispatch-reserved setting decides the outcome. ONLY
 * rejects unreserved equipment. FIRST rejects unreserved equipment only when units reserved for
 * the order item are still available in one of this gate's yards, and in that case each available
 * unit is also listed in its own message. Equipment counts as reserved only if its departure item
 * is set and a UNIT_RESERVE event has been recorded for its unit.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.atoms.EquipmentOrderDispatchReservedEnum;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.GateYard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;
import java.util.Iterator;

public class RejectOrderReservedFirstOrOnly extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectOrderReservedFirstOrOnly";
    /**
     * Execute the adaptor
     * @param inDao TransactionAndVisitHolder
     */
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();

        if (tran != null && tran.getTranEqo() != null) {
            // Determine which equipment to reference
            Equipment eq;
            // DC transactions reserve a chassis and every other subtype uses the container. With
            // no such equipment, no check is made.
            if(TranSubTypeEnum.DC.equals(tran.getTranSubType())) {
                eq = tran.getTranChassis();
            } else {
                eq = tran.getTranContainer();
            }

            if(eq != null) {
                EquipmentOrder reservedForEqo = readReservedForOrder(eq);

                // Mismatch is tested first, so the ONLY and FIRST rules apply only when the
                // equipment is reserved for this order or for no order.
                if(reservedForAnotherOrder(tran.getTranEqo(), reservedForEqo)) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                    RoadPropertyKeys.GATE__RESERVED_FOR_ANOTHER_ORDER,
                                                                    null, new String[] { eq.getEqIdFull(),tran.getTranEqo().getEqboNbr(), reservedForEqo.getEqboNbr() });
                } else {
                    EquipmentOrderDispatchReservedEnum reservedEnum = tran.getTranEqo().getEqoDispatchReserved();

                    if(reservedEnum != null) {
                        //test when "ONLY"
                        if(EquipmentOrderDispatchReservedEnum.ONLY.equals(reservedEnum)) {
                            // Under ONLY, equipment not reserved for any order is rejected.
                            // Equipment reserved for this same order passes.
                            if(reservedForEqo == null) {
                                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__RESERVED_ONLY, null,
                                                                                new String[] { eq.getEqIdFull(),tran.getTranEqo().getEqboNbr()  });
                            }
                        }
                        //test when "FIRST"
                        else if(EquipmentOrderDispatchReservedEnum.FIRST.equals(reservedEnum)) {
                            // Under FIRST, reservedAvailable runs only when the equipment is
                            // unreserved, because the && short-circuits. Its scan both decides the
                            // rejection and appends one message per available reserved unit.
                            if(reservedForEqo == null && reservedAvailable(inDao)) {
                                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__RESERVED_FIRST, null,
                                                                                new String[] { eq.getEqIdFull(),tran.getTranEqo().getEqboNbr()  });

                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Find if provided eq is reserved. If so then return the order it is reserved for
     * @param inEq - equip
     * @return - the order reserved for
     */
    private EquipmentOrder readReservedForOrder(Equipment inEq) {
        // Returns null when the equipment has no attached unit, or when its unit has no departure
        // item or no recorded UNIT_RESERVE event. A departure item alone is not treated as a
        // reservation.
        EquipmentOrder eqo = null;
        if(inEq != null) {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(),inEq);
            if(unit != null) {
                // The departure item is read from the unit equipment that attaches this equipment,
                // which may be the chassis rather than the primary container.
                UnitEquipment ue = unit.getCurrentlyAttachedUe(inEq);
                if(ue.getUeDepartureOrderItem() != null && sm.hasEventTypeBeenRecorded(EventEnum.UNIT_RESERVE, unit)) {
                    EqBaseOrder eqbo = ue.getUeDepartureOrderItem().getEqboiOrder();
                    eqo = EquipmentOrder.resolveEqoFromEqbo(eqbo);
                }
            }
        }

        return eqo;
    }

    /**
     * compare the orders for tran and equip reserved
     * @param inTranEqo - from tran
     * @param inReservedEqo - from reserved EQ
     * @return true if orders do not match
     */
    private boolean reservedForAnotherOrder(EquipmentOrder inTranEqo, EquipmentOrder inReservedEqo) {
        // Returns true only when both orders are present and differ. If either order is null, the
        // result is false, so unreserved equipment is never treated as reserved elsewhere.
        boolean reserved = false;

        if (inTranEqo != null && inReservedEqo != null && !inTranEqo.equals(inReservedEqo)) {
            reserved = true;
        }
        return reserved;
    }

    /**
     * check if reserved units are available
     * @param inDao - TransactionAndVisitHolder
     * @return - true if available
     */
    private boolean reservedAvailable(TransactionAndVisitHolder inDao) {
        // Returns true if at least one unit reserved for the transaction's order item is usable.
        // To count, the unit must have a recorded UNIT_RESERVE event, its primary equipment must
        // not have been detached, it must be in a yard position within one of this gate's yards,
        // and no active transaction of the same subtype may exist for it. With no order item, the
        // result is false.
        boolean available = false;
        boolean ignoreAvailableCtrErrors = inDao.isTrue("ignoreAvailableCtrErrors");
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        TruckTransaction tran = inDao.getTran();
        EquipmentOrderItem eqoItem = inDao.getTran().getTranEqoItem();
        Collection gateYards = inDao.getGate().getGateYards();
        if(eqoItem != null) {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            Collection units = unitFinder.findUnitsReservedForOrderItem(eqoItem);
            if(units.size() > 0) {
                for (Object unitObject : units) {
                    Unit unit = (Unit) unitObject;
                    UnitEquipment ue = unit.getUnitPrimaryUe();
                    boolean eventReservedRec = sm.hasEventTypeBeenRecorded(EventEnum.UNIT_RESERVE, unit);
                    if (eventReservedRec && ue.hasNotBeenDetached()) {
                        // Test if unit position is contained by the gate
                        LocPosition pos = unit.findCurrentPosition();
                        if (pos != null && pos.isYardPosition() && containsYard(gateYards, pos.getPosLocGkey())) {
                            // test if there is another transaction of a similar type outstanding for this unit
                            Collection trans = TruckTransaction.findTranActiveBySubTypeAndUnitGkey(tran.getTranSubType(), unit);
                            // A unit already tied to an active transaction of the same subtype is
                            // not offered again. This keeps two trucks from being told to take the
                            // same unit.
                            if (trans.isEmpty()) {
                                available = true;
                                // Only check for available containers if
                                // errors are not being ignored
                                if (!ignoreAvailableCtrErrors) {
                                    // The check is always on the unit's primary equipment, so the
                                    // ENCUMBERED branch would show that same id twice.
                                    if (EqUnitRoleEnum.PRIMARY.equals(ue.getUeEqRole())) {
                                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__RESERVED_FIRST_AVAILABLE,
                                                                                        null, new String[]{ue.getUeEquipment().getEqIdFull()});
                                    } else {
                                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__RESERVED_FIRST_ENCUMBERED,
                                                                                        null, new String[]{ue.getUeEquipment().getEqIdFull(), unit.getUnitPrimaryUe().getUeEquipment().getEqIdFull()});
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return available;
    }

    /**
     * Determine if a Yard is part of the gate definition.
     * @param inGateYards Collection
     * @param inYardGkey Long
     * @return boolean
     */
    private boolean containsYard(Collection inGateYards, Long inYardGkey) {

        // Compares each gate yard's key with the position's location key and stops at the first
        // match. A null collection gives false.
        boolean containsYard = false;

        if (inGateYards != null) {
            for (Iterator it = inGateYards.iterator(); it.hasNext();) {
                GateYard gateYard = (GateYard) it.next();
                if (gateYard.getGateyardYard().getYrdGkey().equals(inYardGkey)) {
                    containsYard = true;
                    break;
                }
            }
        }

        return containsYard;
    }
}
