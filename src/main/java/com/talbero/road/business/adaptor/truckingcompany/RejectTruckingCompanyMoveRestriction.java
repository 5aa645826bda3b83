/*
 * Adds a severe gate message when the trucking company's agreement with the transaction's line
 * restricts the transaction's sub-type. The company, line and sub-type come from the transaction
 * in the holder. Without a company, a line or an agreement, nothing is reported.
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

public class RejectTruckingCompanyMoveRestriction extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "RejectTruckingCompanyMoveRestriction";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();

        TruckingCompany trkc = tran.getTranTruckingCompany();
        ScopedBizUnit line = tran.getTranLine();

        if (trkc != null && line != null) {
            TruckingCompanyLine trkcLine = trkc.getLineAgreement(line);
            // Without an agreement, no restriction can apply here.
            if (trkcLine != null) {
                // The restriction is judged per sub-type, so the same agreement can allow some
                // moves and restrict others.
                TranSubTypeEnum tranSubType = tran.getTranSubType();
                if (trkcLine.isMoveRestricted(tranSubType)) {
                    // Arguments are the company id, the line id and the sub-type.
                    RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRKC_LINE_RESTRICTION,
                            trkc.getBzuId(), line.getBzuId(), tranSubType);

                }
            }
        }
    }
}
