/*
 * Checks the truck visit's active inbound transactions, and the outbound ones only if inbound
 * passes, for two errors. The first is two transactions on the same truck position. The second is
 * a through transaction that comes after a transaction of another class in ascending position
 * order. Each direction reports at most one severe message, since its checks stop at the first
 * failure.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RejectROTsAft extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

  public static final String BEAN_ID = "rejectROTsAft";

  @Override
  public void execute(TransactionAndVisitHolder inOutDao) {
    boolean positionsOk = checkTruckPositions(
        inOutDao.getTv().getActiveTransactions(TransactionTypeUtil.INBOUND_CLASSES),
        RoadPropertyKeys.GATE__POSITION_ON_TRUCK_OCCUPIED_INBOUND,
        RoadPropertyKeys.GATE__ROT_OUT_OF_POSITION_INBOUND
    );
    if (positionsOk) {
      checkTruckPositions(
          inOutDao.getTv().getActiveTransactions(TransactionTypeUtil.OUTBOUND_CLASSES),
          RoadPropertyKeys.GATE__POSITION_ON_TRUCK_OCCUPIED_OUTBOUND,
          RoadPropertyKeys.GATE__ROT_OUT_OF_POSITION_OUTBOUND
      );
    }
  }

  private boolean checkTruckPositions(Set<TruckTransaction> inTransactions, final PropertyKey inCollisionMessage,
                                      final PropertyKey inROTMessage) {
    boolean positionsOk = true;
    // TreeMap keyed by truck position, so the second pass visits transaction classes in ascending
    // position order. Despite its name, it is used for both directions.
    Map<Integer, TransactionClassEnum> inboundEqPositions = new TreeMap<Integer, TransactionClassEnum>();
    Iterator<TruckTransaction> itr = inTransactions.iterator();
    // Transactions without a position are ignored. A duplicate position ends the loop and also
    // skips the order pass below.
    while (itr.hasNext() && positionsOk) {
      TruckTransaction tran = itr.next();
      if (tran.getTranCtrTruckPosition() != null) {
        if (inboundEqPositions.containsKey(tran.getTranCtrTruckPosition())) {
          RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, inCollisionMessage, null);
          positionsOk = false;
        }
        inboundEqPositions.put(tran.getTranCtrTruckPosition(), TransactionTypeUtil.getTransactionClass(tran.getTranSubType()));
      }
    }

    // In position order, through transactions must come before any other transaction
    boolean alreadyFoundNonROT = false;
    Iterator<TransactionClassEnum> itr1 = inboundEqPositions.values().iterator();
    // Example: positions 1 THROUGH, 2 RECEIVAL and 3 THROUGH fail at position 3. Positions 1
    // THROUGH, 2 THROUGH and 3 RECEIVAL pass.
    while (itr1.hasNext() && positionsOk) {
      TransactionClassEnum tranClass = itr1.next();
      if (TransactionClassEnum.THROUGH.equals(tranClass)) {
        if (alreadyFoundNonROT) {
          RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, inROTMessage, null);
          positionsOk = false;
        }
      } else {
        alreadyFoundNonROT = true;
      }
    }
    return positionsOk;
  }

}
