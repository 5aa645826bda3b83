/*
 * Rejects a non-owner chassis whose stored position is unknown or resolves to a facility other
 * than the thread's current one. It reads the position already on the transaction, as
 * ReadChassisPosition sets it, rather than looking it up again.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This task should only be performed on chassis and not on owner trucks
 */
public class RejectChassisNotAtFacility extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectChassisNotAtFacility";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        LocPosition pos = tran.getTranChsPosition();

        // The number is chosen as in ReadChassis: the assigned number for a delivery in the
        // in-stage, otherwise the entered number. A null number skips all checks.
        String chsNbr = (tran.isDelivery() && inDao.getConfig().isInStage(tran.getTranStageId())) ? tran.getTranChsNbrAssigned() : tran.getTranChsNbr();
        boolean chsIsOwners = Boolean.TRUE.equals(tran.getTranChsIsOwners());

        if (chsNbr != null && !chsIsOwners) {
            // A missing position is reported against the current facility's id, since no other
            // facility is known.
            if (pos == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHS_POS_UNKNOWN, null,
                        new String[]{chsNbr, ContextHelper.getThreadFacility().getFcyId()});
            } else {
                Facility fac = pos.resolveFacility();
                if (!ContextHelper.getThreadFacility().equals(fac)) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHS_NOT_AT_FACILITY, null,
                            new String[]{chsNbr, fac.getFcyId()});
                }
            }
        }
    }
}
