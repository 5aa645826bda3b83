/*
 * Gate task that asks the transaction's unit to verify it is an import or transship dray-in,
 * adding any violation chain as messages. With a container number but no unit it records
 * GATE__DRAYIN_NOT_FOUND. Without a transaction or a container number nothing is checked.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectContainerNotDrayIn extends BaseGateTaskAdaptor {

	public final static String BEAN_ID = "rejectContainerNotDrayIn";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		// return immediately
		if (tran == null) {
			return;
		}

		// This number, which may be the requested one, decides whether validation runs.
		String ctrNbr = tran.getCtrNbrOrRequested();
		// validate only if a container number is present
		if (ctrNbr != null) {
			Unit unit = tran.getTranUnit();
			if (unit != null) {
				try {
					unit.verifyImportOrTranshipDrayIn();
				} catch (BizViolation bizViolation) {
					RoadBizUtil.appendExceptionChain(bizViolation);
				}
			} else {
				// The message uses the transaction's own container number, which can differ from
				// the value tested above.
				MessageCollectorUtils.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__DRAYIN_NOT_FOUND, tran.getTranCtrNbr());
			}
		}

	}
}
