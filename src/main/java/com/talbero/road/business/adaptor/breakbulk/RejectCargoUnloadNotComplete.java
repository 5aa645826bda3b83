/*
 * Stops a truck visit from going ahead while RB-subtype transactions still have cargo on the
 * truck. Each active transaction of the visit with another subtype is skipped. For each RB
 * transaction whose moved quantity is below its BL item quantity, one severe message is appended,
 * carrying the transaction number and the quantity still to move.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Set;

import org.apache.log4j.Logger;

public class RejectCargoUnloadNotComplete extends BaseGateTaskAdaptor {
	private static final Logger LOGGER = Logger.getLogger(RejectCargoUnloadNotComplete.class);

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckVisitDetails tvdtls = inOutDao.getTv();
		Set<TruckTransaction> trans = tvdtls.getActiveTransactions();
		for (TruckTransaction tran : trans) {
			if (!TranSubTypeEnum.RB.equals(tran.getTranSubType())) {
				continue;
			}
			Double totalQty = tran.getTranBlItemQty();
			Double movedQty = tran.getTranBlItemQtyMoved();
			LOGGER.debug("Moved Quantity " + movedQty + " Total Quantity " + totalQty);
			// Both quantities must be present. For example, a total of 10.0 with 7.5 moved gives a
			// message with 2.5 remaining, while a moved quantity equal to or above the total gives
			// no message.
			if ((movedQty != null) && (totalQty != null) && (movedQty < totalQty)) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_CANNOT_PROCEED_WITH_LOTS_ON_TRUCK,
						null, new Object[] { String.valueOf(tran.getTranNbr()), (totalQty - movedQty) });
			}
		}
	}

	public static final String BEAN_ID = "rejectCargoUnloadNotComplete";

}
