/*
 * Checks the transaction's container against the material required by its order item, and does
 * nothing unless both are present.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.Container;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Rejects an equipment whose material does not match with the EDO / Appointment.
 *
 */
public class RejectEqMaterialNotMatchingBooking extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectEqMaterialNotMatchingBooking";

	@Override
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            EquipmentOrderItem eqoi = inDao.getTran().getTranEqoItem();
            Container ctr = inDao.getTran().getTranContainer();
            if (eqoi != null && ctr != null) {
                BizViolation bv = null;
                try {
                    // A material mismatch surfaces as a BizViolation from validateEqMaterial.
                    eqoi.validateEqMaterial(ctr);
                } catch (BizViolation bizViolation) {
                    // The violation is appended to the exception chain instead of rethrown, so
                    // execute completes and gate processing continues.
                    RoadBizUtil.appendExceptionChain(bizViolation);
                }
            }
        } 
    }

}
