/*
 * Sets the container operator on the transaction according to its subtype and stage. For RE, RB
 * and RM with no container, the operator comes from a line-id lookup, and only if none is set yet.
 * With a container, RE prefers the line object, then the line-id lookup, then the current
 * operator. RM prefers a successful line-id lookup and otherwise keeps what it has, while RB
 * changes nothing. A delivery at an out stage with a container takes the operator from the
 * container's equipment state.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ReadContainerOperator extends BaseGateTaskAdaptor {

    public final static String BEAN_ID = "readContainerOperator";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {

        TruckTransaction tran = inOutDao.getTran();

        if (TranSubTypeEnum.RE.equals(tran.getTranSubType())
                || TranSubTypeEnum.RB.equals(tran.getTranSubType())
                || TranSubTypeEnum.RM.equals(tran.getTranSubType())) {
        	// With no container, the line id is the only possible source, and an operator that is
        	// already set is never overwritten.
        	if(tran.getTranContainer() == null) {
        		if(tran.getTranLineId() != null && tran.getTranCtrOperator() == null) {  
        			tran.setTranCtrOperator(ScopedBizUnit.findScopedBizUnit(tran.getTranLineId(), BizRoleEnum.LINEOP));
        		}
        	}else {
        		// The equipment-state operator is used only by the last RM fallback.
        		ScopedBizUnit eqOperator = EquipmentState.getEqOperator(tran.getTranContainer());
	            if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
	            	ScopedBizUnit tranCtrOperator = null;
		            if(tran.getTranLine() != null) {
		            	tranCtrOperator = tran.getTranLine();
		            } else if (tran.getTranLineId() != null) {
		            	tranCtrOperator = ScopedBizUnit.findScopedBizUnit(tran.getTranLineId(), BizRoleEnum.LINEOP);
		            } else {
		            	tranCtrOperator = tran.getTranCtrOperator();
		            }
		            tran.setTranCtrOperator(tranCtrOperator);
	            } else if (TranSubTypeEnum.RM.equals(tran.getTranSubType())) {
	                // If the line id matches no LINEOP unit, the existing operator is left
	                // unchanged.
	                if (tran.getTranLineId() != null ) {
	                    ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(tran.getTranLineId(), BizRoleEnum.LINEOP);
	                    if(scopedBizUnit != null)
	                    {
	                        tran.setTranCtrOperator(scopedBizUnit);
	                    }
	                } else if (tran.getTranCtrOperator() != null) {
	                    tran.setTranCtrOperator(tran.getTranCtrOperator());
	                } else {
	                    // Reached only when both the line id and the operator are null, so the
	                    // expression always gives the equipment-state operator.
	                    tran.setTranCtrOperator((tran.getTranLineId() != null) ?  ScopedBizUnit.findScopedBizUnit(tran.getTranLineId(), BizRoleEnum.LINEOP): eqOperator);
	                }
	                   
	            }
        	}

        } else if (tran.isDelivery() && inOutDao.getStage().isOutStage() && tran.getTranContainer() != null) {
            // Overrides any operator set by earlier steps, so an outgoing delivery always carries
            // the container's recorded operator.
            ScopedBizUnit ctrOperator = EquipmentState.getEqOperator(tran.getTranContainer());
            tran.setTranCtrOperator(ctrOperator);
        }
    }
}
