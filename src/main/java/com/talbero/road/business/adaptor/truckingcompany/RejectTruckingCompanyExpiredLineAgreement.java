/*
 * Adds a severe gate message when the trucking company's agreement with the transaction's line is
 * inactive or has expired. For RM sub-type transactions, the container operator takes the place of
 * the line. A missing agreement adds no message here. At most one of the two messages is added,
 * and an inactive agreement is reported before its expiry is checked.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTruckingCompanyExpiredLineAgreement extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTruckingCompanyExpiredLineAgreement";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();
        TruckingCompany trkc = tran.getTranTruckingCompany();
        ScopedBizUnit line = tran.getTranLine();
        // For RM transactions, the agreement is looked up against the container operator. The
        // message then names that operator rather than the line.
        if (TranSubTypeEnum.RM.equals(tran.getTranSubType())){
            line = tran.getTranCtrOperator();
        }


        if(trkc != null && line != null){
            TruckingCompanyLine trkcLine = trkc.getLineAgreement(line);
            // With no agreement between the company and this party, there is nothing to judge.
            if(trkcLine != null){
                // An inactive agreement is reported under the obsolete key, and its expiry date is
                // not checked.
                if(!trkcLine.isLineAgreementActive()){
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.TRUCKING_COMPANY_LINE_AGREEMENT_OBSOLETE, null,
                            new Object[] {trkc.getBzuId(), line.getBzuId()});
                }else if(trkcLine.isAgreementExpired()){
                    // Arguments are the company id, the party id and the agreement's expiration
                    // date.
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_LINE_AGREEMENT_EXPIRED, null,
                            new Object[] {trkc.getBzuId(), line.getBzuId(), trkcLine.getTrkclineExpirationDate()});
                }
            }
        }
    }
}
