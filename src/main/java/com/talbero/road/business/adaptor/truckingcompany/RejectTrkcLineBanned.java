/*
 * Gate task that checks the trucking company's agreement with the transaction's line. It adds a
 * severe message when that agreement bans the company, or when it restricts the company to
 * receiving while the transaction is a delivery. The line is taken from the transaction, and the
 * container operator is used when no line is set. Without both a company and a line, or without an
 * agreement for that line, nothing is reported.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TrkcStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTrkcLineBanned extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTrkcLineBanned";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();
        TruckingCompany trkc = tran.getTranTruckingCompany();
        ScopedBizUnit line = tran.getTranLine();

        if (line == null) {
            line = tran.getTranCtrOperator();
        }

        if (trkc != null && line != null) {
            TruckingCompanyLine trkcLine = trkc.getLineAgreement(line);
            if (trkcLine != null) {
                // BANNED is checked first, so a banned agreement yields only the banned message,
                // and RCVONLY on a non-delivery transaction passes. Both messages take the company
                // id and the agreement's line id as parameters.
                if (TrkcStatusEnum.BANNED.equals(trkcLine.getTrkclineStatus())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_LINE_BANNED,
                            null, new String[] {trkc.getBzuId(), trkcLine.getTrkclineLine().getBzuId()});
                } else if (TrkcStatusEnum.RCVONLY.equals(trkcLine.getTrkclineStatus()) && tran.isDelivery()) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_LINE_RCV_ONLY,
                            null, new String[] {trkc.getBzuId(), trkcLine.getTrkclineLine().getBzuId()});
                }
            }
        }
    }
}
