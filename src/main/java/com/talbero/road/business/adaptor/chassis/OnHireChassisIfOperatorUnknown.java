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
   * Sets the carrier operator of the chassis to the line if the chassis operator is unknown. The operator change is done with proper
   * equipment state records.
   *
   */
public class OnHireChassisIfOperatorUnknown extends BaseGateTaskAdaptor {

	public static final String  BEAN_ID = "onHireChassisIfOperatorUnknown";

	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			Chassis chs = tran.getTranChassis();
			LineOperator line = tran.getTranLine();
			// Both chassis and line are needed; otherwise nothing changes.
			if (chs != null && line != null) {
				ScopedBizUnit existingLineOperator = EquipmentState.getEqOperator(chs);
				// A known operator is never replaced. Only an unknown line operator is swapped for
				// the transaction's line, with IN_GATE as data source.
				if (LineOperator.isUnknownLineOperator(existingLineOperator)) {
					EquipmentState.upgradeEqOperator(chs, line, DataSourceEnum.IN_GATE);
				}
			}
		}
	}
}
