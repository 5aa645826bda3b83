/*
 * Asks the gateAppointmentManager bean to validate the timing of a transaction's appointment. This
 * happens only on stages the configuration does not class as out, and only when the entry lane
 * requires appointments or no entry lane is known. A BizViolation from the manager is added to the
 * message chain through RoadBizUtil.appendExceptionChain.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.api.IGateAppointmentManager;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;

/**
 * Verify that Appointment is processes on time
 */
public class RejectAppointmentNotOnTime extends BaseGateTaskAdaptor implements IGateAppointmentTask {


    public static final String BEAN_ID = "rejectAppointmentNotOnTime";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        TruckVisitDetails tv = inDao.getTv();
        CachedGateConfiguration config = inDao.getConfig();
        // The transaction, visit, configuration and appointment must all be present; if any is
        // missing, the check is skipped.
        if (tran == null || tv == null || config == null || inDao.getTran().getTranAppointment() == null) {
            return;
        }
        // Out stages are skipped, so timing is checked only at stages the configuration does not
        // call out.
        if (config.isOutStage(tran.getTranStageId())) {
            return;
        }
        GateLane lane = tv.getTvdtlsEntryLane();
        // A null entry lane does not skip the check; only a known lane whose flag is not TRUE
        // does. For example, lane null is validated, while a lane whose flag is false or null is
        // skipped.
        if (lane != null && !Boolean.TRUE.equals(lane.getGatelnNeedsAppointment())) {
            return;
        }
        //Lane requires appointment - check if on time.
        IGateAppointmentManager apptManager =
                (IGateAppointmentManager) Roastery.getBean("gateAppointmentManager");
        try {
            // The manager bean is looked up by name on every call.
            apptManager.validateAppointmentTime(inDao.getTran().getTranAppointment());
        } catch (BizViolation inBizViolation) {
            // A NumberFormatException during validation is swallowed, so no message is added for
            // it.
            RoadBizUtil.appendExceptionChain(inBizViolation);
        } catch (NumberFormatException e) {
            // ignored
        }
    }
}
