package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Sets the carrier operator of the chassis to match the line value, if line is not null. If line is
 * null, then the chassis's carrier operator to tran's chs operator.  If still null, then no operator applies.
 * The operator change is done with proper equipment state records.
 *
 */
public class OnHireChassisToMatchLine extends BaseGateTaskAdaptor {

	public static final String  BEAN_ID = "onHireChassisToMatchLine";

	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			Chassis chs = tran.getTranChassis();
			LineOperator line = tran.getTranLine();
			ScopedBizUnit chsOperator = tran.getTranChsOperator();
			if (chs != null) {
				// The line wins over the entered chassis operator. The applied operator is also
				// written back to the transaction so later tasks see the same value. With neither,
				// chassis and transaction stay unchanged.
				if (line != null) {
					EquipmentState.upgradeEqOperator(chs, line, DataSourceEnum.IN_GATE);
					tran.setTranChsOperator(line);
				} else if (chsOperator != null) {
					EquipmentState.upgradeEqOperator(chs, chsOperator, DataSourceEnum.IN_GATE);
					tran.setTranChsOperator(chsOperator);
				}
			}
		}
	}
}
