/*
 * Adds a severe message naming the unit when the unit's active facility visit has an intended
 * outbound carrier visit in train mode. No transaction sub-type or unit category is tested here.
 * So any transaction carrying such a unit gets the message, unlike the DM-only empty-container
 * check.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectImportContainerDepartingByRail extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectImportContainerDepartingByRail";


    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            Unit unit = tran.getTranUnit();
            // The check ends without a message if any of these is null: the unit, its active
            // facility visit or its intended outbound visit.
            if (unit != null && unit.getUnitActiveUfvNowActive() != null) {
                CarrierVisit cv = unit.getUnitActiveUfvNowActive().getUfvIntendedObCv();
                if (cv != null && LocTypeEnum.TRAIN.equals(cv.getCvCarrierMode())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_RAIL, null, new Object[]{unit.getUnitId()});
                }
            }

        }
    }
}
