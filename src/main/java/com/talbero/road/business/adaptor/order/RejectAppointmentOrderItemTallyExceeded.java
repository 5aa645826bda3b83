/*
 * Reports gate violations when an order item's appointment capacity is used up. execute checks the
 * delivery limit through RoadManagerUtil. For booking orders only, it also checks the receive
 * limit through isReceivalAppointmentReachedForDispatch, which counts existing appointments via
 * the appointmentFinder bean. Violations are chained and handed to appendExceptionChain rather
 * than thrown.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

/**
 * Rejects the transaction when the delivery or receive appointment limit of the
 * order item has been reached. The target sub type is represented by a Truck friendly sub
 * type.
 *
 */
public class RejectAppointmentOrderItemTallyExceeded extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectAppointmentOrderItemTallyExceeded";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        EquipmentOrderItem eqoItem = tran.getTranEqoItem();
        TranSubTypeEnum tranType = tran.getTranSubType();
        String apptNbr = tran.getTranAppointmentNbr();
        String ctr = tran.getTranCtrNbr();

        if (eqoItem != null) {
            // At the appointment stage a null container number is passed to both limit checks.
            if (GateStageTypeEnum.APPT.equals(inDao.getStageType())) {
                ctr = null;
            }
            try {
                BizViolation bv = null;
                // Flushing first writes pending session changes so the queries behind both limit
                // checks see them.
                HibernateApi.getInstance().flush();
                if (RoadManagerUtil.isDelieveryAppointmentReached(eqoItem, tranType, ctr, apptNbr)) {
                    // Each createFieldViolation receives the violation built so far, so when both
                    // limits are hit both are reported together.
                    bv = BizViolation.createFieldViolation(OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_QTY_MET, bv, null);
                }
                EquipmentOrder eqo = (EquipmentOrder) HibernateApi.getInstance().downcast(eqoItem.getEqboiOrder(), EquipmentOrder.class);
                EquipmentOrderSubTypeEnum eqoSubType = eqo.getEqboSubType();
                // The receive-quantity check applies only to BOOK orders.
                if (eqoSubType.equals(EquipmentOrderSubTypeEnum.BOOK) && isReceivalAppointmentReachedForDispatch(eqoItem, tranType, ctr, apptNbr)) {
                    bv = BizViolation.createFieldViolation(OrdersPropertyKeys.ERRKEY__CANNOT_DELIVER_CONTAINERS_BOOKING_RECEIVE_QTY_MET, bv, null);
                }
                if (bv != null) {
                    // Throwing into the catch below routes the violations through
                    // appendExceptionChain, so execute records them instead of failing.
                    throw bv;
                }
            } catch (BizViolation e) {
                RoadBizUtil.appendExceptionChain(e);
            }
        }
    }

    /**
     * Returns true when the ordered quantity is at most the received tally plus the matching
     * appointment count; e.g. quantity 5, tally 3 and 2 appointments gives 5 <= 5, so true.
     */
    public boolean isReceivalAppointmentReachedForDispatch(EquipmentOrderItem inEqoItem, TranSubTypeEnum inTranType, String inCtr, String inApptNbr) {
        TruckerFriendlyTranSubTypeEnum truckFriendlyTranType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranType);
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        List<GateAppointment> appList = af.findApptsForOrderItem(inEqoItem, truckFriendlyTranType, inCtr, inApptNbr);
        int apptCreatedOrder = appList.size();
        return (inEqoItem.getEqoiQty().intValue() <= inEqoItem.getEqoiTallyReceive().intValue() + apptCreatedOrder);
    }
}
