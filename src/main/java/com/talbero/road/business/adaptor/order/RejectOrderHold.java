/*
 * Gate task that checks whether the service implied by a truck transaction is blocked for the unit
 * tied to its equipment order, and adds any resulting violation to the road exception chain. The
 * holder entry point takes the transaction out of the holder and hands it to the unit-bean entry
 * point, which does the work. When a real unit with primary equipment is present, a receival first
 * links the unit to the order item and logs an ERO or RO receive event. The order item is then
 * attached to the unit only for the duration of the check. Without such a unit, a proxy built from
 * the transaction's container fields and the order stands in. Deliveries whose order is flagged to
 * ignore holds skip the check entirely.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Rejects current edo/ero/ro if it has an unreleased hold.
 */
public class RejectOrderHold extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {

        TruckTransaction tran = inDao.getTran();
        // A holder without a transaction is a no-op, not an error.
        if (tran == null) {
            return;
        }

        // Resolves to the other execute overload, so both entry points share one code path.
        execute(tran);
        return;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.talbero.road.business.adaptor.IGateTaskUnitAdaptor#execute(IUnitBean)
     */
    @Override
    public void execute(IUnitBean inTran) throws BizViolation {
        boolean ignoreHold = false;

        EquipmentOrder eqo = inTran.getTranEqo();

        // Only deliveries can waive holds; for receivals the flag is never read, so the check
        // always runs when an order is present.
        if (inTran.isDelivery() && (eqo != null)) {
            Boolean eqoIgnoreHolds = eqo.getEqoIgnoreHolds();
            // A null flag counts as false, so holds are enforced unless the order explicitly sets
            // it to TRUE.
            ignoreHold = ((eqoIgnoreHolds != null) && eqoIgnoreHolds);
        }

        if ((eqo != null) && !ignoreHold) {

            // Get the unit we're performing the transaction  with
            Unit tranUnit = inTran.getTranUnit();
            BizViolation bv;

            ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");


            // A unit lacking primary equipment takes the proxy path below, just like a transaction
            // with no unit at all.
            if ((tranUnit != null) && (tranUnit.getUnitPrimaryUe() != null)) {
                //Case 1, Unit is present.

                UnitEquipment unitEquipment = tranUnit.getUnitPrimaryUe();
                try {
                    EquipmentOrderItem eqoItem = inTran.getTranEqoItem();
                    // Returning here means no service verification is done for this transaction,
                    // and no violation is recorded.
                    if (eqoItem == null) {
                        return;
                    }
                    // The order type decides which receive event is logged; order types other than
                    // ERO and RO are linked to the unit but get no event.
                    LogicalEntityEnum orderType = eqoItem.getEqboiOrder().getLogicalEntityType();
                    if (inTran.isReceival()) {

                        // Associate this unit equipment item with an order item.
                        tranUnit.assignToOrder(eqoItem, unitEquipment.getUeEquipment());

                        if(LogicalEntityEnum.ERO.equals(orderType)) {
                            eqo.recordOrderEvent(EventEnum.EQ_RECEIVE_ERO, null, tranUnit.getUnitId());
                        } else if(LogicalEntityEnum.RO.equals(orderType)){
                            eqo.recordOrderEvent(EventEnum.EQ_RECEIVE_RO, null, tranUnit.getUnitId());
                        }
                    }
                } catch (BizViolation bizViolation) {
                    // Failures from linking the unit or recording the event are collected rather
                    // than thrown, so the hold check below still runs.
                    RoadBizUtil.appendExceptionChain(bizViolation);
                }

                // Temporarily attach the order item to the unit so all services can be verified,
                // then detach it again afterwards.
                boolean isEdoNotAttached = false;

                // Only an empty departure order item slot is filled, and only that case is cleared
                // afterwards, so an order item the unit already had is never overwritten or
                // removed.
                if (tranUnit.getUnitDepartureOrderItem() == null) {
                    isEdoNotAttached = true;
                    tranUnit.setFieldValue(UnitField.UNIT_DEPARTURE_ORDER_ITEM, inTran.getTranEqoItem());
                }

                // The service type is computed from the transaction, so the same unit can be
                // allowed for one gate service and blocked for another.
                EventEnum service = inTran.computeServiceType();
                bv = servicesManager.verifyEventAllowed(service, tranUnit);
                if (isEdoNotAttached) {
                    tranUnit.setFieldValue(UnitField.UNIT_DEPARTURE_ORDER_ITEM, null);
                }
            } else { // No unit yet: verify against a proxy unit built from the transaction.
                // The container number is preferred; the assigned number is the fallback when the
                // driver has not supplied one.
                String ctrId = inTran.getTranCtrNbr() != null ? inTran.getTranCtrNbr() : inTran.getTranCtrNbrAssigned();
                Serviceable proxy = Unit.createUnitProxy(ctrId);

                // The proxy carries the order, equipment type, line operator and freight kind so
                // that services keyed on any of these can be evaluated without a persisted unit.
                proxy.setFieldValue(UnitField.UNIT_DEPARTURE_ORDER, eqo);
                proxy.setFieldValue(UnitField.UNIT_PRIMARY_EQTYPE, EquipType.findEquipType(inTran.getTranCtrTypeId()));
                proxy.setFieldValue(UnitField.UNIT_LINE_OPERATOR, eqo.getEqoLine());
                proxy.setFieldValue(UnitField.UNIT_FREIGHT_KIND, inTran.getTranCtrFreightKind());
                EventEnum service = inTran.computeServiceType();
                bv = servicesManager.verifyEventAllowed(service, proxy);
            }
            // A null result means the event is allowed; otherwise the violation is appended and
            // the gate transaction is rejected through the exception chain.
            if (bv != null) {
                RoadBizUtil.appendExceptionChain(bv);
            }
        }
    }

    /**
     * Bean ID
     */
    public static final String BEAN_ID = "rejectOrderHold";

}
