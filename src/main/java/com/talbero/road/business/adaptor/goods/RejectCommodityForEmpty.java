/*
 * Gate check with two separate rules for empty containers, both reported as messages rather than
 * thrown. The first adds a severe message when an empty container carries a commodity object or a
 * commodity code. The second applies only at stages that are preadvise stages for rail or vessel:
 * an empty container with hazard items is reported unless the preadvise-empty-hazardous setting is
 * on for the current user context. The holder-based execute passes its transaction to the
 * unit-bean execute.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.OrdersConfig;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateStage;

public class RejectCommodityForEmpty extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
     public static final String BEAN_ID = "rejectCommodityForEmpty";

     public void execute(TransactionAndVisitHolder inOutDao)
        {
            TruckTransaction tran = inOutDao.getTran();
            execute(tran);
        }

        public void execute(IUnitBean inTran) {
            if(FreightKindEnum.MTY.equals(inTran.getTranCtrFreightKind())) {
                // Either a resolved commodity or a bare code is enough to trigger the message.
                if(inTran.getTranCommodity() != null || inTran.getTranCommodityCode() != null){
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__COMMODITY_FOR_EMPTY, null, null);
                }
            }

            CachedGateStage stage = inTran.getStage();
            // Without a stage the preadvise rule is skipped, and the first rule's result still
            // stands.
            if (stage != null) {
                boolean isPreadviseStage = inTran.getStage().isPreadviseStageForRail() || inTran.getStage().isPreadviseStageForVessel();
                if (isPreadviseStage) {
                    FreightKindEnum freightKind = inTran.getTranCtrFreightKind();
                    if (FreightKindEnum.MTY.equals(freightKind)) {
                        ValueHolder[] hazardsVaoArray = inTran.getTranHazardsHazItemsVao();
                        // A null or zero-length hazard array passes; with the setting on, hazards
                        // on an empty preadvise are accepted.
                        if (!OrdersConfig.PREADVISE_EMPTY_HAZARDOUS_CONTAINER.isOn(ContextHelper.getThreadUserContext()) && hazardsVaoArray != null && hazardsVaoArray.length > 0) {
                                 BizViolation bv = BizViolation.create(OrdersPropertyKeys.ERRKEY__PREADVISE_EMPTY_CONTAINER_HAZARDS_NOT_NEEDED, null);
                                 RoadBizUtil.getMessageCollector().appendMessage(bv);
                            }
                        }
                    }
                }
        }
}
