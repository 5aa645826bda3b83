/*
 * Stores on the transaction the current position of the unit attached to its resolved chassis, so
 * later checks can read it. The position is reset first and stays null when there is no chassis,
 * no attached unit, or the unit is not live.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class ReadChassisPosition extends BaseGateTaskAdaptor {
    public final static String BEAN_ID = "readChassisPosition";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            tran.setTranChsPosition(null);

            Chassis chs = tran.getTranChassis();
            if (chs != null) {
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), chs);
                if (unit != null) {
                    // The position is fetched before the liveness check but is only kept for a
                    // live unit.
                    LocPosition pos = unit.findCurrentPosition();
                    if (unit.isLiveUnit()) {
                        tran.setTranChsPosition(pos);
                    } else {
                        tran.setTranChsPosition(null);
                    }
                }
            }
        }
    }
}
