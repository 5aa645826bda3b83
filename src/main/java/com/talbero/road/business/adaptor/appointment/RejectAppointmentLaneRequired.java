/*
 * Checks whether the lane used by a transaction that arrived without an appointment number demands
 * one. The transaction's stage picks the lane: the visit's exit lane for an out stage, the entry
 * lane otherwise. A missing lane, or a lane flagged as needing an appointment, adds a SEVERE
 * message to the shared message collector.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;

/**
 * Performs verification of visit appointment entry/exit lane.
 *
 */
public class RejectAppointmentLaneRequired extends BaseGateTaskAdaptor
        implements IGateAppointmentTask {


    public static final String BEAN_ID = "rejectAppointmentLaneRequired";

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("static-access")
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        TruckVisitDetails tv = inDao.getTv();
        // Skips unless both the transaction and the visit exist and no appointment number was
        // given; once a number is present there is nothing for this check to demand.
        if (tv == null || tran == null || inDao.getAppointmentNbr() != null) {
            return;
        }
        CachedGateConfiguration config = inDao.getConfig();
        // Without a gate configuration the stage cannot be classified, so nothing is reported.
        if (config != null) {
            GateLane lane;
            if (config.isOutStage(tran.getTranStageId())) {
                lane = tv.getTvdtlsExitLane();
            } else {
                lane = tv.getTvdtlsEntryLane();
            }
            // A visit with no lane for this stage gets the same appointment-number-required key
            // that the number check uses.
            if (lane == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_NBR_REQUIRED, null, null);
            } else if (Boolean.TRUE.equals(lane.getGatelnNeedsAppointment())) {
                // Boolean.TRUE.equals treats a null flag as false, and the lane id fills the
                // message argument.
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__LANE_NEEDS_APPT, null, new String[]{lane.getLaneId()});
            }
        }
    }
}
