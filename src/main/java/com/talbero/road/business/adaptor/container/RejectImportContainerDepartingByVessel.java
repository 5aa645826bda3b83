/*
 * Adds a severe message naming the unit when the unit's active facility visit has an intended
 * outbound carrier visit in vessel mode. The steps match the rail check except that it compares
 * against VESSEL and uses the vessel message key. Neither the sub-type nor the unit's category is
 * examined.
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

public class RejectImportContainerDepartingByVessel extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectImportContainerDepartingByVessel";

    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            Unit unit = tran.getTranUnit();
            if (unit != null && unit.getUnitActiveUfvNowActive() != null) {
                CarrierVisit cv = unit.getUnitActiveUfvNowActive().getUfvIntendedObCv();
                // LocTypeEnum.VESSEL is the receiver of equals, so a carrier visit with a null
                // carrier mode is just not matched.
                if (cv != null && LocTypeEnum.VESSEL.equals(cv.getCvCarrierMode())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_VESSEL, null, new Object[]{unit.getUnitId()});
                }
            }
        }
    }
}
