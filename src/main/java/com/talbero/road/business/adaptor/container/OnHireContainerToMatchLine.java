/*
 * Gate task that, for receivals, upgrades the container's operator with data source IN_GATE and
 * writes the same operator back to the transaction. The transaction line takes precedence; when
 * there is no line, the transaction's container operator is used instead, and when neither is set
 * nothing changes. Any non-receival transaction gets a SEVERE invalid-task message naming BEAN_ID,
 * and the container is not touched.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * {@code OnHireContainerToMatchLine} sets the container operator of a receival to the transaction line,
 * or to the transaction container operator when no line is given. Other transactions are reported as invalid.
 *
 */
public class OnHireContainerToMatchLine  extends BaseGateTaskAdaptor{


	public static final String BEAN_ID = "OnHireContainerToMatchLine";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
        final TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            if (tran.isReceival()){

                final Container ctr = tran.getTranContainer();
                final LineOperator line = tran.getTranLine();
                final ScopedBizUnit ctrOperator = tran.getTranCtrOperator();
                if (ctr  != null ) {
                    // The line wins even if a different container operator is already set on the
                    // transaction, because that operator is overwritten with the line.
                    if (line != null) {
                        EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.IN_GATE);
                        tran.setTranCtrOperator(line);
                    } else if (ctrOperator != null) {
                        EquipmentState.upgradeEqOperator(ctr, ctrOperator, DataSourceEnum.IN_GATE);
                        tran.setTranCtrOperator(ctrOperator);
                    }
                }

            } else {
                // SEVERE level, with BEAN_ID as the only argument.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                		RoadPropertyKeys.GATE__INVALID_TASK,
                        null,
                		new Object[] {BEAN_ID});
            }
        }

	}
}
