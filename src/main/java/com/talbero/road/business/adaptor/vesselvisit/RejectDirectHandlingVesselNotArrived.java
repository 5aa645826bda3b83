/*
 * Rejects a direct-handling truck transaction whose carrier visit is not in the ARRIVED or WORKING
 * phase by appending a severe message with the visit id. A null holder, a null transaction, a
 * direct flag that is null or false, or a null carrier visit each leave the task without a
 * message.
 */
package com.talbero.road.business.adaptor.vesselvisit;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectDirectHandlingVesselNotArrived extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectDirectHandlingVesselNotArrived";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        if (inDao == null) {
            return;
        }
        TruckTransaction tran = inDao.getTran();
        // A null direct flag counts as not direct, so only an explicit TRUE goes on to the phase
        // check.
        if (tran == null || tran.getTranIsDirect() == null || !tran.getTranIsDirect()) {
            return;
        }

        CarrierVisit cv = tran.getCarrierVisit();
        if (cv != null) {
            CarrierVisitPhaseEnum cvVisitPhase = cv.getCvVisitPhase();
            // Only ARRIVED and WORKING pass; any other phase gets the rejection, and so does a
            // null phase, since equals returns false for it.
            if (!CarrierVisitPhaseEnum.ARRIVED.equals(cvVisitPhase) && !CarrierVisitPhaseEnum.WORKING.equals(cvVisitPhase)) {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE_REJECT_DIRECT_HANDLING_VESSEL_NOT_ARRIVED,
                        cv.getCvId());
            }
        }
    }
}
