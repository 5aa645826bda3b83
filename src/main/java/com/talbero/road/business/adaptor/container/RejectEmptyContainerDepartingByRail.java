/*
 * Gate task that, for a transaction of subtype DM, adds a severe message naming the unit when the
 * unit's currently active facility visit is meant to leave on a carrier visit whose mode is train.
 * No message is added when the transaction, unit, active visit or outbound carrier visit is
 * missing.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectEmptyContainerDepartingByRail extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectEmptyContainerDepartingByRail";

    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();

        if ((tran != null) && TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
            Unit unit = tran.getTranUnit();

            // This null check guards the second call below, which fetches the active visit again
            // rather than reusing this result.
            if (unit != null &&
                unit.getUnitActiveUfvNowActive() != null) {
                CarrierVisit cv = unit.getUnitActiveUfvNowActive().getUfvIntendedObCv();

                if (cv != null) {
                    // Any other carrier mode passes without a message, and a message here does not
                    // stop the task from returning normally.
                    if (LocTypeEnum.TRAIN.equals(cv.getCvCarrierMode())) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                        RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_RAIL,
                                                                        null,
                                                                        new Object[]{unit.getUnitId()});

                    }

                }
            }
        }
    }
}
