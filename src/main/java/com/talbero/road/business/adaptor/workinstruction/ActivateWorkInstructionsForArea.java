/*
 * Activates the work instructions of the visit's pending jobs for the current stage and exchange
 * area, sending one equipment-control update per transaction. If the holder has no exchange area,
 * it only records a severe message, and if the collector already holds an error, it does nothing.
 * For each activated transaction it moves the operational position to the exchange lane id when
 * that lane equals the holder's lane. For clerk clients it also adds info messages naming the
 * container and its position on the truck.
 */
package com.talbero.road.business.adaptor.workinstruction;

import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;

public class ActivateWorkInstructionsForArea extends XpsAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "activateWorkInstructionsForArea";

    public void execute(TransactionAndVisitHolder inOutDao) {
        if (!RoadBizUtil.getMessageCollector().hasError()) {
            if (inOutDao.getExchangeAreaId() == null) {
                // The severe message is appended instead of thrown, so later workflow steps can
                // see it through the collector.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EXCHANGE_AREA_NOT_PROVIDED_FOR_WI, null, new Object[0]);
            } else {
                try {
                    // Activate the work instructions of the pending transactions for this stage and exchange area.
                    for (TruckTransaction tran : inOutDao.getTv().getPendingJobsForStage(inOutDao.getStage(), inOutDao.getExchangeAreaId())) {
                        // This overload sends only the transaction key and the action, with no
                        // truck position or equipment id.
                        Message msg = XpsMsgFactory.workInstructionUpdateRequest(tran.getTranGkey(), "activate");

                        getEcHandler(tran).workInstructionUpdate(msg, inOutDao.getGate().getDefaultYard());

                        // Change the location of the container move based on the exchange lane.
                        if (tran.getTranExchangeLane() != null && inOutDao.getLane() != null && inOutDao.getLane().equals(tran.getTranExchangeLane())) {
                            // Both lanes must be non-null and equal; otherwise the operational
                            // position is left as it is.
                            GateTaskHelper.updateOperationalPosId(tran, tran.getTranExchangeLane().getLaneId());
                        }

                        // Tell the clerk which container to unload or load and its position on the truck.
                        if (GateClientTypeEnum.CLERK.equals(inOutDao.getGateClientType())) {
                            // A missing truck position is shown as "?", and any other value is
                            // rendered with String.valueOf.
                            String posOnTruck = tran.getTranCtrTruckPosition() != null ? String.valueOf(tran.getTranCtrTruckPosition()) : "?";

                            // The two checks are independent, so a transaction reporting both
                            // receival and delivery gets both messages and one reporting neither
                            // gets none.
                            if(tran.isReceival()) {
                                RoadBizUtil.appendMessage(MessageLevel.INFO, RoadPropertyKeys.GATE__WI_ACTIVATION_UNLOAD, tran.getEqNbr(), posOnTruck);
                            }

                            if(tran.isDelivery()) {
                                RoadBizUtil.appendMessage(MessageLevel.INFO, RoadPropertyKeys.GATE__WI_ACTIVATION_LOAD, tran.getEqNbr(), posOnTruck);
                            }
                        }
                    }
                } catch (BizViolation bv) {
                    // A violation from any transaction stops the rest of the loop.
                    RoadBizUtil.appendExceptionChain(bv);
                }
            }
        }
    }
}
