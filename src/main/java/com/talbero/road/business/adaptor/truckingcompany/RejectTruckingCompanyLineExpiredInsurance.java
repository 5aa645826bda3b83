/*
 * Adds a severe gate message when the trucking company's agreement with the transaction's line
 * reports expired insurance. The agreement is found through the company for the transaction's line
 * operator, and the message names the company and the line. Without a company, a line or an
 * agreement, nothing is reported.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Check gate transaction trucking company expired line insurance.
 *
 */

public class RejectTruckingCompanyLineExpiredInsurance extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTruckingCompanyLineExpiredInsurance";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();

        TruckingCompany trkc = tran.getTranTruckingCompany();
        LineOperator line = tran.getTranLine();

        // Both the company and the line are needed to look up the agreement.
        if (trkc != null && line != null) {
            TruckingCompanyLine trkcLine = trkc.getLineAgreement(line);
            // A missing agreement is not reported by this check.
            if (trkcLine != null) {
                if (trkcLine.isInsuranceExpired()) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.TRUCKING_COMPANY_LINE_EXPIRED_INSURANCE, null, new Object[] {trkc.getBzuId(), line.getBzuId()});
                }
            }
        }
    }
}
