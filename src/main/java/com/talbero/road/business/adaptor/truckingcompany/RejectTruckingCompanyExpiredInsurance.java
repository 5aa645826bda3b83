/*
 * Adds a severe gate message when the transaction's trucking company reports its insurance as
 * expired. The company is read from the transaction in the holder, and the message carries the
 * company id and its insurance expiration date.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Finds trucking company with expired insurance and sets error if found
 */

public class RejectTruckingCompanyExpiredInsurance extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "RejectTruckingCompanyExpiredInsurance";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {
        // The holder must carry a transaction, since it is used without a null check.
        TruckTransaction tran = inDao.getTran();
        TruckingCompany trkc = tran.getTranTruckingCompany();


        // With no trucking company on the transaction, nothing is reported.
        if (trkc != null && trkc.isInsuranceExpired()) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_INSURANCE_EXPIRED, null, new Object[]{trkc.getBzuId(),trkc.getTrkcInsuranceExpiration()});
        }

    }

}
