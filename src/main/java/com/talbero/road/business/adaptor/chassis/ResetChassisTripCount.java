/*
 * Acts only on DC or RC sub-type transactions. It finds the transaction's chassis, directly or by
 * its number, and if the chassis is in a shared pool sets its trip count to zero. The count lives
 * on the equipment state for the thread complex's operator, the same lookup
 * RejectChassisTripCountExceeded uses to read the count it compares with its limits.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Method to Reset Trip count to Zero
 * <p/>
 */
public class ResetChassisTripCount extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "resetChassisTripCount";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

        TruckTransaction tran = inOutDao.getTran();
        // A missing transaction, or any sub type other than DC or RC, leaves every count
        // unchanged.
        if (tran != null && (tran.getTranSubType().equals(TranSubTypeEnum.DC) || tran.getTranSubType().equals(TranSubTypeEnum.RC))) {
            Chassis tranChassis = tran.getTranChassis();
            if (tranChassis == null && tran.getTranChsNbr() != null) {
                tranChassis = Chassis.findChassis(tran.getTranChsNbr());
            }
            if (tranChassis != null && isChassisPooled(tranChassis)) {
                EquipmentState eqState = EquipmentState.findEquipmentState(tranChassis,
                        ContextHelper.getThreadComplex().getCpxOperator());
                // With no equipment state for the operator there is nothing to reset, and no state
                // is created here.
                if (eqState != null) {
                    eqState.setTripCount(Long.parseLong("0"));
                }
            }
        }
    }

    /**
     * Same shared-pool test as the trip-count check: a pool found for the complex, the chassis and
     * its operator.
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
