/*
 * Gate task that verifies the transaction's unit is export or transship, adding any violation
 * chain as messages. A missing transaction or unit skips the check without a message.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectContainerNotExport extends BaseGateTaskAdaptor {

	public final static String BEAN_ID = "rejectContainerNotExport";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		// return immediately
		if (tran == null) {
			return;
		}
		Unit unit = tran.getTranUnit();
		if (unit != null) {
			// Only units whose dray status is OFFSITE are exempt. A null dray status is not equal
			// to OFFSITE, so it is still verified.
			try {
				// units draying off-site are not checked
				if(!DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus()))
					unit.verifyExportOrTranship();
			} catch (BizViolation bizViolation) {
				RoadBizUtil.appendExceptionChain(bizViolation);
			}
		}
	}
}
