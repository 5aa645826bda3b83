package com.talbero.road.business.adaptor.unit;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * OOG details must go on to the unit. They are modeled as flags in the transaction, but the unit holds the values.
 */
public class ApplyOogDetails extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "applyOogDetails";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            Unit unit = tran.getTranUnit();
            if (unit != null) {
                // All five values are copied as they stand, nulls included, so the unit's OOG
                // values mirror the transaction's.
                unit.updateOog(
                        tran.getTranOogBack(),
                        tran.getTranOogFront(),
                        tran.getTranOogLeft(),
                        tran.getTranOogRight(),
                        tran.getTranOogTop());

                // The flag follows the values. It is false only when all five are null, so a
                // transaction with only a top value is marked OOG.
                if (tran.getTranOogBack() == null &&
                        tran.getTranOogFront() == null &&
                        tran.getTranOogLeft() == null &&
                        tran.getTranOogRight() == null &&
                        tran.getTranOogTop() == null) {
                    tran.setTranIsOog(Boolean.FALSE);
                }
                else {
                    tran.setTranIsOog(Boolean.TRUE);
                }

            }
        }
    }


    /**
     * Returns true if any fields relating to OOG values have changed
     *
     * @param inOutDao - the transaction value holder in question
     * @return true if changes occurred, false otherwise
     */
    private static boolean containsOOGChanges(TransactionAndVisitHolder inOutDao) {
        return inOutDao.containsFieldChange(RoadField.TRAN_OOG_BACK) ||
                inOutDao.containsFieldChange(RoadField.TRAN_OOG_FRONT) ||
                inOutDao.containsFieldChange(RoadField.TRAN_OOG_TOP) ||
                inOutDao.containsFieldChange(RoadField.TRAN_OOG_LEFT) ||
                inOutDao.containsFieldChange(RoadField.TRAN_OOG_RIGHT);
    }
}
