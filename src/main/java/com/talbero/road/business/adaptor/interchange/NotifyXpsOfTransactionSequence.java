/*
 * Sends XPS a work-instruction sequence update for each active transaction of the current truck
 * visit, using the gate's default yard. Each request carries the transaction key, the literal
 * field name `"sequence"`, the sequence number and the container's truck position when one is set.
 * Inactive transactions and those without a sequence number are skipped. Nothing is sent if errors
 * were already collected, and violations are appended to the message chain.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class NotifyXpsOfTransactionSequence extends XpsAdaptor {

    public static final String BEAN_ID = "notifyXpsOfTransactionSequence";

    public NotifyXpsOfTransactionSequence() {
        super();
    }

    public void execute(TransactionAndVisitHolder inOutDao) {
        if (!RoadBizUtil.getMessageCollector().hasError()) {
            try {

                Yard defaultYard = inOutDao.getGate().getDefaultYard();
                // A holder without a truck visit sends nothing.
                if (inOutDao.getTv() != null) {
                    Set<TruckTransaction> trans = inOutDao.getTv().getTvdtlsTruckTrans();
                    for (Iterator tranItr = trans.iterator(); tranItr.hasNext(); ) {
                        TruckTransaction tran = (TruckTransaction) tranItr.next();
                        if (tran.isActive()) {
                            notifyForTransaction(tran, defaultYard);
                        }
                    }
                }

            } catch (BizViolation bizViolation) {
                RoadBizUtil.appendExceptionChain(bizViolation);
            }
        }
    }

    private void notifyForTransaction(TruckTransaction inTran, Yard inDefaultYard) {
        try {
            // Without a sequence number there is nothing to send, so only a warning is logged.
            if (inTran.getTranSeqNbr() != null) {
                IEcHandler ec = getEcHandler(inTran);
                // An unset truck position is passed as null, not as the string "null".
                String ctrTruckPos = inTran.getTranCtrTruckPosition() != null ? String.valueOf(inTran.getTranCtrTruckPosition()) : null;
                Message msg = XpsMsgFactory.workInstructionSequenceRequest(inTran.getTranGkey(), "sequence", inTran.getTranSeqNbr(),
                                                                           ctrTruckPos);
                // Always addressed to the gate's default yard, not the transaction's yard. The
                // response is only logged.
                Message responseMsg = ec.workInstructionUpdate(msg, inDefaultYard);
                if (responseMsg != null) {
                    LOGGER.info("NotifyXpsOfTransactionSequence: response:" + responseMsg.toString());
                }
            } else {
                LOGGER.warn("NotifyXpsOfTransactionSequence: Sequence number is null for Transaction: " + inTran.getTranNbr().toString());
            }
        } catch (BizViolation bizViolation) {
            RoadBizUtil.appendExceptionChain(bizViolation);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(NotifyXpsOfTransactionSequence.class.getName());
}
