/*
 * Warns when a pooled chassis has reached its trip-count limits, which are read as strings from
 * the transaction holder. The chassis is taken from the transaction, or else looked up by its
 * number. Its trip count is read from the equipment state for the thread complex's operator. The
 * count is compared with the reject limit first and then with the warn limit, so each run adds at
 * most one message.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * Warn when the trip count of a pooled chassis reaches the configured warning or rejection limit.
 * <p/>
 */
public class RejectChassisTripCountExceeded extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "rejectChassisTripCountExceeded";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // Both limits arrive as strings under these keys. Once they are non-empty, Long.parseLong
        // must be able to read each of them further down.
        String warnCount = (String) inOutDao.get("tripWarnCount");
        String rejectCount = (String) inOutDao.get("tripRejectCount");

        TruckTransaction tran = inOutDao.getTran();
        Chassis tranChassis = tran.getTranChassis();
        // A transaction may carry only a chassis number. Looking it up by that number fills the
        // gap, and a number with no match leaves the task silent.
        if (tranChassis == null && tran.getTranChsNbr() != null) {
            tranChassis = Chassis.findChassis(tran.getTranChsNbr());
        }
        if (tranChassis != null) {
            // check for pooled chassis
            if (isChassisPooled(tranChassis)) {
                // A missing or empty limit adds a not-set warning and stops before any count is
                // read. The warn limit is tested first, so when both are missing only its message
                // appears.
                if (warnCount == null || warnCount.length() == 0) {
                    RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__WARNING_COUNT_NOT_SET);
                    return;
                } else if (rejectCount == null || rejectCount.length() == 0) {
                    RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__REJECT_COUNT_NOT_SET);
                    return;
                }
                EquipmentState eqState = EquipmentState.findEquipmentState(tranChassis,
                        ContextHelper.getThreadComplex().getCpxOperator());
                if (eqState != null && eqState.getEqsTripCount() != null) {
                    // Example: reject 10 and warn 8. A count of 10 or more gets the
                    // rejection-limit message. A count of 8 or 9 gets the warning with 2 or 1
                    // trips left. Anything below 8 adds nothing.
                    if (eqState.getEqsTripCount() >= Long.parseLong(rejectCount)) {
                        RoadBizUtil.appendMessage(MessageLevel.WARNING,
                                RoadPropertyKeys.GATE__TRIP_COUNT_EXCEEDED_REJECTION_LIMIT,
                                tranChassis.getEqIdFull());
                    } else if (eqState.getEqsTripCount() >= Long.parseLong(warnCount)) {
                        Long tripLeft = Long.parseLong(rejectCount) - eqState.getEqsTripCount();
                        RoadBizUtil.appendMessage(MessageLevel.WARNING,
                                RoadPropertyKeys.GATE__TRIP_COUNT_EXCEEDED_WARNING_LIMIT,
                                eqState.getEqsTripCount(), tripLeft, tranChassis.getEqIdFull());
                    }
                }

            }
        }
    }

    /**
     * Pooled means the pool finder returns a shared pool for the thread's complex, this chassis
     * and the chassis's equipment operator.
     */
    private boolean isChassisPooled(final Chassis inChassis) {
        PoolFinder poolFinder = (PoolFinder) Roastery.getBean("poolFinder");
        ScopedBizUnit line = inChassis.getEquipmentOperator();
        Complex complex = ContextHelper.getThreadComplex();
        Pool pool = poolFinder.findSharedPool(complex, inChassis, line);
        if (pool != null)
            return true;

        return false;
    }
}
