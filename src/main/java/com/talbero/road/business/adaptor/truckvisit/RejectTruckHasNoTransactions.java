/*
 * Adds one severe message when the holder's truck visit reports a transaction count of zero. It
 * changes nothing else, and it leaves it to the caller to act on the message.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTruckHasNoTransactions extends BaseGateTaskAdaptor {

  public static final String BEAN_ID = "rejectTruckHasNoTransactions";

  @Override
  public void execute(TransactionAndVisitHolder inOutDao) {
    if (inOutDao.getTv().getTransactionCount() == 0) {
      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
          RoadPropertyKeys.GATE__TRUCK_HAS_NO_TRANSACTIONS, null);
    }
  }
}
