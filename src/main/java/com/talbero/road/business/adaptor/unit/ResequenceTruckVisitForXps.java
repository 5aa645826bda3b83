/*
 * Resequences a truck visit's transactions so that pickups and dropoffs get new sequence numbers,
 * then sends a work instruction sequence request for each active transaction to its equipment
 * control handler. The task does nothing if the message collector already holds an error. All
 * three sequencing calls finish before any message is built, so each request carries the sequence
 * number they leave. A violation from sequencing is appended to the exception chain and stops the
 * whole task. A violation for a single transaction is logged and appended, and the loop goes on
 * with the rest.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.adaptor.truckvisit.SequenceTransactions;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * adjust the sequence numbers of pickups and dropoffs for preferred placement
 * and notify XPS
 */
@SuppressWarnings("serial")
public class ResequenceTruckVisitForXps extends XpsAdaptor implements GateConfigurationParameterConstants {

  public static final String BEAN_ID = "resequenceTruckVisitForXps";

  @Override
  public void execute(TransactionAndVisitHolder inDao) {
    // An error collected by an earlier gate step ends the task before any resequencing or XPS
    // message.
    if (RoadBizUtil.getMessageCollector().hasError()) {
      return;
    }
    try {
      Yard yard = inDao.getGate().getDefaultYard();
      TruckVisitDetails tvd = inDao.getTv();
      tvd.getTransactionsInProgress();
      // Pickups are sequenced first, then dropoffs, then the holder-level adjustment; the
      // notification loop below reads the numbers as they stand after all three.
      SequenceTransactions.sequencePickupsFrontToBack(tvd);
      SequenceTransactions.sequenceDropoffsBackToFront(tvd);
      SequenceTransactions.adjustSequenceNbrs(inDao);

        if (inDao.getTv() != null) {
          Set<TruckTransaction> trans = inDao.getTv().getTvdtlsTruckTrans();

          Iterator tranItr = trans.iterator();
            
          while (tranItr.hasNext()) {
            TruckTransaction tran = (TruckTransaction) tranItr.next();

              // Inactive transactions keep their new numbers but get no message.
              if (tran.isActive()) {
                notifyXps( tran, yard );
              }
            }
          }
    } catch (BizViolation bv) {
      // No notifications are sent once sequencing fails, because the loop sits after the
      // sequencing calls in the same try block.
      RoadBizUtil.appendExceptionChain(bv);
    }
  }

  private void notifyXps(@NotNull TruckTransaction inTrans, @NotNull final Yard inYard) throws BizViolation {
    try {
      IEcHandler ec = getEcHandler(inTrans);
      // The request is keyed by transaction gkey, uses the action "sequence", and carries the
      // sequence number set during resequencing.
      Message msg = XpsMsgFactory.workInstructionSequenceRequest(inTrans.getTranGkey(),"sequence",inTrans.getTranSeqNbr());
      ec.workInstructionUpdate(msg, inYard);
    } catch (BizViolation bzv) {
      LOGGER.error("Error while processing workInstructionSequenceRequest for transaction: " + inTrans.getTranNbr() + " and container number: " + inTrans.getTranCtrNbr());
      RoadBizUtil.appendExceptionChain(bzv);
    }
  }

  private static final Logger LOGGER = Logger.getLogger(ResequenceTruckVisitForXps.class.getName());
}
