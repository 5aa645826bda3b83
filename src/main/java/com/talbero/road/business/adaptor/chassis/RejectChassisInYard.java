/*
 * Adds a severe gate message when a non-owner chassis is attached to a unit whose current position
 * is in the yard. An owner chassis, a missing chassis or unit, and a null position all pass
 * without a message.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectChassisInYard extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectChassisInYard";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            // A null owner flag is treated as "not owner", so the yard check still runs.
            boolean isOwnerChassis = tran.getTranChsIsOwners() == null ? false : tran.getTranChsIsOwners();
            if (!isOwnerChassis) {
                Chassis chs = tran.getTranChassis();
                if (chs != null) {

                    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                    Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), chs);
                    if (unit != null) {
                        LocPosition pos = unit.findCurrentPosition();
                        // The null check comes first because a unit may have no current position.
                        if (pos != null && pos.isYardPosition()) {
                            // The message carries the full chassis id and the position's text
                            // form.
                            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHS_IN_YARD, null,
                                    new String[]{chs.getEqIdFull(), pos.toString()});
                        }
                    }
                }
            }
        }
    }
}
