/*
 * Reports a SEVERE message when no trucking company was resolved for the transaction. It can run
 * from the gate workflow holder or from a unit bean, and both entry points end in the same check.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.adaptor.TruckingCoAdaptor;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Rejects the trucking company if it is not known.
 *
 */
public class RejectTruckingCompanyUnknown extends TruckingCoAdaptor
    implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "rejectTruckingCompanyUnknown";

    public void execute(TransactionAndVisitHolder inDao) {
        TruckingCoAndId trkcAndId = new TruckingCoAndId(inDao);

        // TruckingCoAndId supplies both the resolved company and the entered id, so the message
        // can name the id that failed to resolve.
        checkTruckingCo(trkcAndId.getTruckingCompany(), trkcAndId.getTruckingCompanyId());
    }

    public void execute(IUnitBean inUnitBean) throws BizViolation {
        checkTruckingCo(inUnitBean.getTranTruckingCompany(), inUnitBean.getTranTrkcId());
    }

    /**
     * Only a null company is reported; the message shows the id, or "?" when the id is also null,
     * so an id "ABC" with no match yields a message naming "ABC".
     */
    protected void checkTruckingCo(TruckingCompany inTrkc, final String inTrkcId) {
        if (inTrkc == null) {
            // No trucking company found for the given id
            RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, null,
                    new String[]{inTrkcId != null ? inTrkcId : "?"});
        }
    }
}
