/*
 * Copies the transaction's notes onto its unit as the unit remark and, where the unit has a
 * routing, as the routing description.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ApplyContainerNotes extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "applyContainerNotes";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        // A holder without a transaction is a no-op.
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(IUnitBean inTran) throws BizViolation {
        Unit unit = inTran.getTranUnit();
        if (unit != null) {
            // Null notes leave both the remark and the routing description unchanged, so notes
            // cannot be cleared through this task.
            if (inTran.getTranNotes() != null) {
                unit.setFieldValue(UnitField.UNIT_REMARK, inTran.getTranNotes());
                // No routing is created here; a unit without one only gets the remark.
                if (unit.getUnitRouting() != null) {
                    unit.getUnitRouting().setRtgDescription(inTran.getTranNotes());
                }
            }
        }
    }

}
