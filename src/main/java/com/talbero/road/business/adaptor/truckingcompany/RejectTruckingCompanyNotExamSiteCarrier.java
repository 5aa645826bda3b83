/*
 * Checks the transaction's trucking company when the transaction's unit is marked for offsite
 * exam. A company not flagged as an exam-site carrier, or one whose exam authorization has
 * expired, gets a SEVERE message in the shared message collector. A null transaction, company or
 * unit skips the check.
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

public class RejectTruckingCompanyNotExamSiteCarrier extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectTruckingCompanyNotExamSiteCarrier";

    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            TruckingCompany trkc = tran.getTranTruckingCompany();
            if (trkc != null) {
                Unit unit = tran.getTranUnit();
                if (unit != null && unit.isUnitMarkedForOffisteExam()) {
                    // A null flag counts as false, so a company whose flag was never set is
                    // rejected as not an exam-site carrier.
                    if (trkc.getTrkcIsExamSiteCarrier() == null ||
                            !trkc.getTrkcIsExamSiteCarrier()) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__TRKC_NOT_EXAMSITE_CARRIER, null, trkc.getBzuId());

                    } else if (trkc.isExamAuthorizationExpired()) {
                        // Expiry is only checked for companies that pass the carrier flag test, so
                        // a company gets at most one of the two messages.
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__TRKC_EXAMSITE_AUTH_EXPIRED, null,
                                trkc.getBzuId(), trkc.getTrkcExamAuthExpiration());
                    }
                }
            }
        }

    }
}
