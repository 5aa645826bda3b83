/*
 * Appends a severe message when the transaction carries hazard data but the visit's driver is not
 * marked hazard-licensed. It records a message rather than throwing.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectDriverNotApprovedForHazards extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectDriverNotApprovedForHazards";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckVisitDetails tv = inDao.getTv();
        // The check below short-circuits, so tv is read only once tran and its hazard data are
        // non-null. A null hazard-licensed flag counts as unapproved, because only Boolean.TRUE
        // passes.
        TruckTransaction tran = inDao.getTran();

        // If the transaction has hazards, the driver must be approved
        if (tran != null && tran.getTranHaz() != null && !Boolean.TRUE.equals(tv.getTvdtlsDriverIsHazardLicensed())) {
            // No arguments are supplied for this message key.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__DRIVER_NOT_APPROVED_FOR_HAZARDS, null,
                    new Object[0]);
        }
    }
}
