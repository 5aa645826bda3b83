/*
 * Adds a severe gate message when the trucking company has no agreement with the transaction's
 * line. If an agreement exists, it reports a line-level gate restriction on the trucker's sub-type
 * instead, so at most one message is added. Without a company or a line, nothing is checked.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.LineGateRestriction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Check gate transaction trucking company no line agreement.
 *
 */

public class RejectTruckingCompanyNoLineAgreement extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTruckingCompanyNoLineAgreement";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();

        TruckingCompany trkc = tran.getTranTruckingCompany();
        ScopedBizUnit line = tran.getTranLine();

        if (trkc != null && line != null) {
            // The trucker-facing sub-type is mapped to its internal value. It is read before the
            // agreement lookup, so the transaction needs one whenever both a company and a line
            // are set.
            TranSubTypeEnum tranSubType = tran.getTranTruckerTranSubType().getInternalTranSubTypeEnum();
            TruckingCompanyLine trkcLine = trkc.getLineAgreement(line);
            // A missing agreement is reported, and the line restriction is not checked.
            if (trkcLine == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT, null, new String[] {trkc.getBzuId(),line.getBzuId()});
            }
            else if (LineGateRestriction.isTransactionRestrictedForLine(line, tranSubType)) {
                // Arguments are the sub-type's text and the line id.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.MOVE_NOT_ALLOWED_FOR_LINE, null, new String[] {tranSubType.toString(),line.getBzuId()});
            }
        }
    }
}
