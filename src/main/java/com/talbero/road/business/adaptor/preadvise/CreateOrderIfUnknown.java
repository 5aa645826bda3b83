/*
 * Creates an equipment order for a preadvised unit when none is attached, after flagging a line
 * that does not allow ad hoc bookings. Only the unit-bean execute does any work, because the
 * truck-visit execute is empty. For vessel preadvise stages it hands the bean to the order-package
 * task of the same simple name. For rail stages it stops on earlier severe errors, on a bean that
 * is not PreadviseParms, on an existing rail or receive order, or on a missing order number.
 * Otherwise it builds a RailOrder or an EquipmentReceiveOrder from the bean's fields and stores it
 * back on the bean.
 */
package com.talbero.road.business.adaptor.preadvise;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.PreadviseParms;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateStage;

public class CreateOrderIfUnknown extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    /**
     * Bean id string for this task; the vessel branch below looks up a different id,
     * "createOrderIfUnknown".
     */
    public static final String BEAN_ID = "createOrderIfUnknownForPreadvise";

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        //Do nothing
    }

    @Override
    public void execute(IUnitBean inUnitBean) throws BizViolation {
        EquipmentOrder eqo = inUnitBean.getTranEqo();
        ScopedBizUnit sbu = inUnitBean.getTranLine();
        LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(sbu);
        CarrierVisit obCv = inUnitBean.getTranCarrierVisit();

        // The ad hoc check runs only when no order is attached yet and both a line operator and an
        // outbound carrier visit resolved. The violation is appended to the message collector
        // rather than thrown, so execution goes on to the stage branches below.
        if (eqo == null && line != null && obCv != null) {
            if (!line.getLineopBkgAdhoc()) {
                BizViolation bv = BizViolation.create(OrdersPropertyKeys.ERRKEY__PREADVISE_NO_AD_HOC_BOOKING_CREATION_ALLOWED, null, inUnitBean.getTranEqoNbr(), line.getBzuId(), obCv.getCvId());
                RoadBizUtil.getMessageCollector().appendMessage(bv);
            }
        }
        CachedGateStage stage = inUnitBean.getStage();

        if (stage.isPreadviseStageForVessel()) {
            // The class is fully qualified because it shares this class's simple name; the bean is
            // fetched from Roastery by id and gets the same unit bean.
            com.talbero.road.business.adaptor.order.CreateOrderIfUnknown task = (com.talbero.road.business.adaptor.order.CreateOrderIfUnknown) Roastery.getBean("createOrderIfUnknown");
            task.execute(inUnitBean);
        } else if (stage.isPreadviseStageForRail()) {

            // severe errors mean that we should shortcut out of this execute()
            if (RoadBizUtil.hasSevereErrorOccured()) {
                return;
            }


            // The rail path needs PreadviseParms for getRailOrder, getEro and getRailRoad; any
            // other bean type returns here with no order created.
            if (!(inUnitBean instanceof PreadviseParms)) {
                return;
            }
            PreadviseParms unitBean = (PreadviseParms) inUnitBean;
            String eqoNbr = unitBean.getTranEqoNbr();


            EquipmentOrder existingOrder = null;

            final RailOrder railOrder = unitBean.getRailOrder();
            if (railOrder != null) {
                existingOrder = railOrder;
            }

            // If both a rail order and a receive order are present, the receive order overwrites
            // the rail order. Either one alone is enough to return before anything is created.
            final EquipmentReceiveOrder ero = unitBean.getEro();
            if (ero != null) {
                existingOrder = ero;
            }

            if (existingOrder != null) {
                return;
            }

            if (eqoNbr == null) {
                // Nothing to do
                return;
            }

            FreightKindEnum freightKind = inUnitBean.getTranCtrFreightKind();


            ValueHolder[] hazardsVaoArray = inUnitBean.getTranHazardsHazItemsVao();

            String shipperId = inUnitBean.getTranShipper();
            String consigneeId = inUnitBean.getTranConsignee();

            // The transaction subtype picks the order type. RE and RI build a RailOrder with load
            // and discharge points and the railroad. RM builds an EquipmentReceiveOrder from only
            // number, line and freight kind. Any other subtype leaves eqo as it was read from the
            // bean at the start.
            if (TranSubTypeEnum.RE.equals(inUnitBean.getTranSubType()) || TranSubTypeEnum.RI.equals(inUnitBean.getTranSubType())) {
                eqo = RailOrder.create(eqoNbr, line, obCv, freightKind, inUnitBean.getTranLoadPoint(), inUnitBean.getTranDischargePoint1(), inUnitBean.getTranDischargePoint2(), unitBean.getRailRoad());

                // decide whether to create a Hazard on this eqo
                if (hazardsVaoArray != null) {
                    RailOrder rlo = (RailOrder) eqo;
                    Hazards hazards = rlo.getEqoHazards();
                    if (hazardsVaoArray.length == 0) {
                        rlo.attachHazards(null);
                        if (hazards != null) {
                            HibernateApi.getInstance().delete(hazards);
                        }
                    } else {
                        if (hazards == null) {
                            hazards = Hazards.createHazardsEntity();
                        } else {
                            // already there; clear out existing hazard items
                            hazards.deleteAllHazardItems();
                        }
                        hazards.setHazardsHazItemsVao(hazardsVaoArray);
                        rlo.attachHazards(hazards);
                    }
                }

            } else if (TranSubTypeEnum.RM.equals(inUnitBean.getTranSubType())) {
                eqo = EquipmentReceiveOrder.create(eqoNbr, line, freightKind);
            }

            // eqo here is either the new order or, for other subtypes, the order read at the
            // start; origin, destination, shipper and consignee are applied before it is stored
            // back with setTranEqo.
            if (eqo != null) {
                eqo.updateOriginAndDestination(inUnitBean.getTranOrigin(), inUnitBean.getTranDestination());
                eqo.updateBizUnitDetails(shipperId, consigneeId, null, null);
                eqo.updateShipperAndConsigneeId(shipperId, consigneeId);
                inUnitBean.setTranEqo(eqo);
            }
        }
    }
}
