/*
 * Gate task that copies the tare weight entered on the transaction onto the transaction's chassis
 * and tags the change with the IN_GATE data source. It does nothing if the transaction, its
 * chassis or the tare weight is null.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Adjust the chassis tare weight from the transaction.
 *
 */
public class ApplyChassisTareWeight extends BaseGateTaskAdaptor {

	public static final String  BEAN_ID = "applyChassisTareWeight";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			Chassis chs = tran.getTranChassis();
			if (chs != null) {
				Double tareWt = tran.getTranChsTareWeight();
				if (tareWt != null) {
					chs.upgradeEqTareWeight(tareWt, DataSourceEnum.IN_GATE);
				}
			}
		}
	}
}
