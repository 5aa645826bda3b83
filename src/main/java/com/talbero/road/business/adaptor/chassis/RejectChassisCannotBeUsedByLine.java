/*
 * Asks the pool manager whether the transaction's line may use its chassis together with its
 * trucking company, and turns a refusal into a gate message instead of an exception.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

public class RejectChassisCannotBeUsedByLine extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectChassisCannotBeUsedByLine";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            ScopedBizUnit line = tran.getTranLine();
            Equipment chs = tran.getTranChassis();
            // The check runs only when both line and chassis are set; the trucking company may
            // still be null and is passed on unchanged.
            if (line != null && chs != null) {
                TruckingCompany trkc = tran.getTranTruckingCompany();

                PoolManager poolMgr = (PoolManager) Roastery.getBean("poolManager");
                try {
                    poolMgr.eqUseAllowed(ContextHelper.getThreadComplex(), line, trkc, chs);

                } catch (BizViolation bizViolation) {
                    // The violation is appended to the shared message collector rather than
                    // rethrown, so execute returns normally.
                    RoadBizUtil.getMessageCollector().appendMessage(bizViolation);
                }

            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(RejectChassisCannotBeUsedByLine.class);
}
