/*
 * Gate task that adds a severe message when a unit marked for offsite exam, or being seized, is
 * handled by a trucking company other than the bonded trucking company on its routing. A missing
 * transaction, company, unit, routing or bonded company passes silently.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTruckingCoNotMatchingDesignatedBondedCarrier extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTruckingCoNotMatchingDesignatedBondedCarrier";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();

        if (tran != null) {
            TruckingCompany trkc = tran.getTranTruckingCompany();
            if (trkc != null) {
                Unit unit = tran.getTranUnit();

                // A unit with no routing passes.
                // A unit with no bonded trucking company passes.
                if (unit != null && unit.getUnitRouting() != null && unit.getUnitRouting().getRtgBondTruckingCompany() != null &&
                        !trkc.equals(unit.getUnitRouting().getRtgBondTruckingCompany())) {
                    // A mismatch alone is not enough to reject. Only units flagged for exam or
                    // seizure are rejected, with the unit id and the required bonded company id as
                    // message parameters.
                    if (unit.isUnitMarkedForOffisteExam() || unit.isUnitBeingSeized()) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_MUST_MATCH_BONDED_TRKC,
                                null, new Object[]{unit.getUnitId(), unit.getUnitRouting().getRtgBondTruckingCompany().getBzuId()});
                    }
                }
            }
        }
    }
}
