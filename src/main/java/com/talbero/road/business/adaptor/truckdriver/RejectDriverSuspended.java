/*
 * Delegates the suspension check to the visit's driver record. Any BizViolation it throws is
 * turned into collected messages instead of propagating.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectDriverSuspended extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectDriverSuspended";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tv = inDao.getTv();
        // The visit itself is not null-checked, so this task expects a visit to be present.
        TruckDriver driver = tv.getTvdtlsDriver();

        if (driver != null) { // guard in case of unknown driver
            try {
                driver.validateTruckDriverSuspended();
            } catch (BizViolation bizViolation) {
                // Adds the violation chain to the message collector, and execute then returns
                // normally.
                MessageCollectorUtils.appendExceptionChain(bizViolation);
            }
        }
    }
}
