/*
 * Asks the road manager to activate the work instruction of each transaction that the visit marks
 * as next to be handled at the gate, at a position chosen per transaction. The position starts as
 * the holder's "truckPosition". It becomes the FLIP queue name when flipping is required and
 * validateFlipLogic agrees, and it is replaced by the exchange lane id when the transaction has an
 * exchange area. Transactions that have an exchange area but no lane yet are skipped. Nothing runs
 * if the collector already holds an error, and a BizViolation ends the loop and joins the
 * exception chain.
 */
package com.talbero.road.business.adaptor.workinstruction;

import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.GateExchangeAreaDelay;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/** Activates the work instructions of the next transactions of the current visit to be handled at the gate. */
public class ActivateAllWorkInstructions
    extends XpsAdaptor
    implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "activateAllWorkInstruction";

    public void execute(TransactionAndVisitHolder inOutDao) {
        if (!RoadBizUtil.getMessageCollector().hasError()) {
            try {
                final String  truckPosition    = (String) inOutDao.get("truckPosition");
                final RoadManager roadManager    = (RoadManager)Roastery.getBean("roadManager");
                final String flipWorkQueueName = "FLIP";
                final boolean isFlipRequired     = inOutDao.isTrue("isFlipRequired");
                for (TruckTransaction nxtTran : inOutDao.getTv().getNextTransactionsToBeHandledAtGate()) {
               // This is the default position, and later steps may override it. An exchange lane
               // takes precedence over FLIP because it is applied last.
               String posOnTruckId = truckPosition;

               //Determine if this tran should be queued to Flip lift first
               if(isFlipRequired && validateFlipLogic(nxtTran,flipWorkQueueName)){
                   posOnTruckId = flipWorkQueueName;
               }

               GateExchangeAreaDelay gatexchdly = null;
               // An exchange area overrides any FLIP choice: the lane id becomes the position and
               // the stage's delay for that area is passed along.
               if (nxtTran.getTranExchangeAreaId() != null) {
                    ExchangeLane exchangeLane = nxtTran.getTranExchangeLane();
                    if (exchangeLane == null) //Wait for logical to figure out the lane for the nxtTran.
                    {
                        // The transaction is skipped without an activation request or a message,
                        // while later transactions are still processed.
                        continue;
                    }
                    posOnTruckId = exchangeLane.getLaneId();
                    gatexchdly = nxtTran.getExchangeAreaDelay(inOutDao.getStage().getId());
               }
                // gatexchdly is null when the transaction has no exchange area.
                roadManager.activateWorkInstructionWithDelay(nxtTran, posOnTruckId,gatexchdly);
           }
            }
            catch (BizViolation bv) {
                RoadBizUtil.appendExceptionChain(bv);
            }
        }
    }

    /**
     * Returns true only for a receive (RE, RM or RI) whose container position is wheeled and whose
     * chassis is flagged as the owner's, and only if a work queue with the given id exists. For
     * example, an RE with a wheeled position and an owner's chassis but no FLIP queue gives false,
     * so the truck position is kept.
     */
    private boolean validateFlipLogic(TruckTransaction inTransaction, String inWorkQueueId) {
        boolean needFlip=false;
        LocPosition ctrPos = inTransaction.getTranCtrPosition();

        boolean isReceive = TranSubTypeEnum.RE.equals(inTransaction.getTranSubType()) ||
                            TranSubTypeEnum.RM.equals(inTransaction.getTranSubType()) ||
                            TranSubTypeEnum.RI.equals(inTransaction.getTranSubType());

        if(isReceive && ctrPos != null && ctrPos.isWheeled() && inTransaction.isOwnerChassis()){
            WorkQueue wqs = WorkQueue.findWorkQueue(inWorkQueueId);

            // The queue is only checked for existence and is not used otherwise.
            if(wqs != null){
                needFlip = true;
            }
        }
        return needFlip;
    }
}
