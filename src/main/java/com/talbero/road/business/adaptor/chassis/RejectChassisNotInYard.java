/*
 * Requires the resolved chassis to sit on a unit positioned in the yard, looking up the attached
 * unit afresh instead of using the stored chassis position. Two separate severe messages tell "no
 * position at all" apart from "position outside the yard".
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

public class RejectChassisNotInYard extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectChassisNotInYard";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            Chassis chs = tran.getTranChassis();
            // Without a resolved chassis nothing is checked, even if a number was entered.
            if (chs != null) {
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), chs);

                // Having no attached unit is treated the same as a unit without a position, so
                // both get the not-located message.
                LocPosition pos = unit != null ? unit.findCurrentPosition() : null;
                if (pos == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHS_NOT_LOCATED_IN_YARD, null,
                            new String[]{(chs).getEqIdFull()});
                } else {
                    // Here the message also includes the position's text, so the actual location
                    // is shown next to the chassis id.
                    if (!pos.isYardPosition()) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHS_NOT_IN_YARD, null,
                                new String[]{chs.getEqIdFull(), pos.toString()});
                    }
                }
            }
        }
    }
}
