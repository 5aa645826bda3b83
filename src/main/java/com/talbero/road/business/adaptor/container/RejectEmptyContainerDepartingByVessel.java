/*
 * Adds a severe gate message naming the unit when a DM sub-type transaction carries a unit whose
 * currently active facility visit has an intended outbound carrier visit in vessel mode. In every
 * other case it returns without adding anything.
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

/**
 *
 * Rejects an empty delivery when the container's intended outbound carrier visit is a vessel.
 *
 */
public class RejectEmptyContainerDepartingByVessel extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectEmptyContainerDepartingByVessel";


    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            if (TranSubTypeEnum.DM.equals(tran.getTranSubType())) {
                Unit unit = tran.getTranUnit();
                // The unit and its active facility visit are both checked for null first. So a
                // transaction without a unit, or with a unit that has no active facility visit,
                // passes without a message.
                if (unit != null && unit.getUnitActiveUfvNowActive() != null) {
                    CarrierVisit cv = unit.getUnitActiveUfvNowActive().getUfvIntendedObCv();
                    if (cv != null && LocTypeEnum.VESSEL.equals(cv.getCvCarrierMode())) {
                        // The unit id is the only message argument. The null third argument is
                        // handed to the collector unchanged.
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_VESSEL, null, new Object[]{unit.getUnitId()});
                    }
                }
            }
        }
    }
}
