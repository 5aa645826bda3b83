/*
 * Gate task that calls the unit's storage-empty verification for a transaction that has both a
 * container and a unit. Any violation chain is added as messages. A missing transaction, container
 * or unit skips the check without a message.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Container;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectContainerNotEmpty extends BaseGateTaskAdaptor {

	public final static String BEAN_ID = "rejectContainerNotEmpty";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		// return immediately
		if (tran == null) {
			return;
		}
		Container ctr = tran.getTranContainer();
		// return immediately
		if (ctr == null) {
			return;
		}

		Unit unit = tran.getTranUnit();
		if (unit != null) {
			try {
				// A failed verification surfaces as a BizViolation and is recorded, not thrown.
				unit.verifyStorageEmpty();
			} catch (BizViolation bizViolation) {
				RoadBizUtil.appendExceptionChain(bizViolation);
			}
		}
	}
}
