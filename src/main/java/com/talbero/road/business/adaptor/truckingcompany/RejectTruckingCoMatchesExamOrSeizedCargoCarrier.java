/*
 * Gate task that adds a severe destination-verification message when the transaction's trucking
 * company is the same one named on the unit's routing and that company is flagged to carry the
 * unit's exam or seized cargo. A missing transaction, company or unit, or a different routed
 * company, passes with no message.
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

public class RejectTruckingCoMatchesExamOrSeizedCargoCarrier extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTruckingCoMatchesExamOrSeizedCargoCarrier";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            TruckingCompany trkc = tran.getTranTruckingCompany();
            if (trkc != null) {
                Unit unit = tran.getTranUnit();
                if (unit != null && trkc.equals(unit.getUnitRtgTruckingCompany())) {
                    // Offsite exam is tested before seizure, so a unit that is both marked for
                    // exam and being seized gets at most one message. The null checks stop the
                    // Boolean flags from unboxing into a NullPointerException, so an unset flag
                    // counts as false. Both branches report the same key with the company id as
                    // the message parameter.
                    if (unit.isUnitMarkedForOffisteExam() && trkc.getTrkcIsExamSiteCarrier() != null && trkc.getTrkcIsExamSiteCarrier()) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED,
                                null, new Object[]{trkc.getBzuId()});
                    } else if (unit.isUnitBeingSeized() && trkc.getTrkcIsSeizedCargoCarrier() != null && trkc.getTrkcIsSeizedCargoCarrier()) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_DESTINATION_VERIFICATION_REQUIRED,
                                null, new Object[]{trkc.getBzuId()});
                    }
                }
            }
        }
    }
}
