/*
 * Gate task that reports a transaction's unit when the unit's own import, tranship or domestic
 * check fails. The holder entry point passes its truck transaction, if there is one, to the
 * unit-bean entry point.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Reject Container not import descriptor.
 */
public class RejectContainerNotImport extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	public static final String BEAN_ID = "rejectContainerNotImport";

	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		Unit unit = inTran.getTranUnit();
		if (unit != null) {
			try {
				// A BizViolation from this check is caught and handed to
				// RoadBizUtil.appendExceptionChain, so it does not reach the caller. A null unit
				// skips the check entirely.
				unit.verifyImportOrTranshipOrDomestic();

			} catch (BizViolation bizViolation) {
				RoadBizUtil.appendExceptionChain(bizViolation);
			}
		}
	}
}
