/*
 * Sends a "queue" work-instruction update for every active transaction of the visit that has
 * status OK and is not of a type XpsAdaptor ignores. Each message carries the transaction key, the
 * holder's "truckPosition" value, no equipment id and the chassis-owner flag. Each is sent to the
 * transaction's handler for the gate's default yard. Nothing is sent if the collector already
 * holds an error.
 */
package com.talbero.road.business.adaptor.workinstruction;

import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/** Queues all truck transactions that have a status of 'OK'. */
public class QueueAllWorkInstructions
    extends XpsAdaptor
    implements GateConfigurationParameterConstants {
     public static final String BEAN_ID = "queueAllWorkInstruction";

    /** Queues WIs for all active transactions. */
    public void execute(TransactionAndVisitHolder inOutDao) {
        if (!RoadBizUtil.getMessageCollector().hasError()) {
            // The position is read once outside the loop, so every message carries the same truck
            // position.
            String truckPosId = (String) inOutDao.get("truckPosition");

            try {
                for (TruckTransaction tran : inOutDao.getTv().getActiveTransactions()) {
                    // Transactions in any status other than OK are skipped, as are ignored types.
                    if (TranStatusEnum.OK.equals(tran.getTranStatus()) && !xpsIgnoreTransactionType(tran)) {
                        IEcHandler ec = getEcHandler(tran);
                        Message msg = XpsMsgFactory.workInstructionUpdateRequest
                            (tran.getTranGkey(), "queue", truckPosId, null, tran.getTranChsIsOwners());
                        ec.workInstructionUpdate(msg, inOutDao.getGate().getDefaultYard());
                    }
                }
            } catch (BizViolation bv) {
                // A violation from any transaction stops the remaining ones, and updates already
                // sent are not undone.
                RoadBizUtil.appendExceptionChain(bv);
            }
        }
    }
}
