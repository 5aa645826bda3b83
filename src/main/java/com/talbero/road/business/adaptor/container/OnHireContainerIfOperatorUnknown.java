/*
 * Gate task that replaces a container's operator with the transaction's line, recording IN_GATE as
 * the data source. It does so only when the container's current operator is the unknown line
 * operator, so an operator that is already known is never overwritten. It does nothing when the
 * transaction, its container or its line is missing.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * {@code OnHireContainerIfOperatorUnknown} change the container operator from 'Unknown' as per the Gate transaction(tran.line)
 *
 */
public class OnHireContainerIfOperatorUnknown extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "onHireContainerIfOperatorUnknown";
	
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        final TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {

            final Container ctr = tran.getTranContainer();
	        final LineOperator line = tran.getTranLine();
	        if ( ctr != null && line != null) {
            	// Looks up the current operator from the equipment state, not from the
            	// transaction.
            	ScopedBizUnit existingLineOperator =  EquipmentState.getEqOperator(ctr);
            	if(LineOperator.isUnknownLineOperator(existingLineOperator)){
		            EquipmentState.upgradeEqOperator(ctr, line, DataSourceEnum.IN_GATE);
	            }
            }
        }
    }
}
