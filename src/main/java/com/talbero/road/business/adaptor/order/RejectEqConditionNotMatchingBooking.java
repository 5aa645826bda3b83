/*
 * For DM and DC transactions that have both an order item and a unit, validates the unit's primary
 * equipment condition against the order item. Any BizViolation from validateUnitEquipmentCondition
 * propagates out of execute rather than being appended to a message chain.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Rejects the delivery when the equipment condition encountered at the gate does not match the condition specified on the order item.
 * 
 */
public class RejectEqConditionNotMatchingBooking extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectEqConditionNotMatchingBooking";

	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            if (TranSubTypeEnum.DM.equals(tran.getTranSubType()) || TranSubTypeEnum.DC.equals(tran.getTranSubType())) {
                EquipmentOrderItem eqoi = inDao.getTran().getTranEqoItem();
                // Skips silently when the transaction has no order item or no unit yet.
                if(eqoi != null && tran.getTranUnit() !=null) {
                    eqoi.validateUnitEquipmentCondition(inDao.getTran().getTranUnit().getUnitPrimaryUe());
                }
            }
        } 
    }

}
