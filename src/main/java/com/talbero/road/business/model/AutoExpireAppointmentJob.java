/*
 * Scheduled job that, for a single facility, calls the appointment manager's
 * expireLateAppointments. It reads the facility key under FACILITY_KEY and builds a system user
 * context for that facility. The call runs through a PersistenceTemplate for that context, with
 * setRollbackOnSevereErrors given false before the run. Unlike the other scheduled jobs here, it
 * keeps the MessageCollector returned by invoke and logs its messages when it holds errors. Start
 * and finish are logged with the current time.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.business.appointment.api.IAppointmentManager;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoExpireAppointmentJob extends InterruptableQuartzJobBean {

    @SuppressWarnings("static-access")
    @Override
    public boolean isInterruptable() {
        return true;
    }

    @Override
    protected void executeInternal(final JobExecutionContext inContext) throws JobExecutionException {
        Map jobDataMap = inContext.getJobDetail().getJobDataMap();
        // The facility key must have been placed in the job data under FACILITY_KEY when the job
        // was scheduled.
        Serializable fcyGkey = (Serializable) jobDataMap.get(FACILITY_KEY);
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, fcyGkey);

        LOGGER.info("execute: running AutoExpireAppointmentJob " + new Date(TimeUtils.getCurrentTimeMillis()));
        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        // This must be set before invoke, since the template is configured once and then used for
        // the single run below.
        pt.setRollbackOnSevereErrors(false);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
                am.expireLateAppointments();
            }
        });

        // Errors are only logged; the method still completes normally and throws no
        // JobExecutionException, so the run counts as finished for the scheduler.
        if (mc.hasError()) {
            LOGGER.error(mc.getMessages());
        }

        LOGGER.info("execute Complete : completed AutoExpireAppointmentJob " + new Date(TimeUtils.getCurrentTimeMillis()));

    }

    private static final Logger LOGGER = Logger.getLogger(AutoExpireAppointmentJob.class);

    public static final String JOB_NAME = "AUTO EXPIRE APPOINTMENT";
    public static final String FACILITY_KEY = "FACILITY_KEY";
}
