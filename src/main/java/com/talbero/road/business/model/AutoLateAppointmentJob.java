/*
 * Scheduled job that, for a single facility, calls the appointment manager's
 * markAppointmentsAsLateIfAfterEndDate. The facility key comes from the job data map under
 * FACILITY_KEY and yields a system user context with facility scope. A PersistenceTemplate on that
 * context then runs the call inside one transaction, and the start and end are logged with the
 * current time.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.business.appointment.api.IAppointmentManager;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoLateAppointmentJob extends InterruptableQuartzJobBean {

    @SuppressWarnings("static-access")
    @Override
    public boolean isInterruptable() {
        return true;
    }

    @Override
    protected void executeInternal(final JobExecutionContext inContext) throws JobExecutionException {
        Map jobDataMap = inContext.getJobDetail().getJobDataMap();
        // The scheduler must put the facility key under FACILITY_KEY; the value only has to be
        // Serializable.
        Serializable fcyGkey = (Serializable) jobDataMap.get(FACILITY_KEY);
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, fcyGkey);

        LOGGER.info("execute: running AutoLateAppointmentJob " + new Date(TimeUtils.getCurrentTimeMillis()));
        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        // The manager call runs inside the transaction that the template opens for the
        // facility-scoped system context.
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                IAppointmentManager am = (IAppointmentManager)Roastery.getBean("appointmentManager");
                am.markAppointmentsAsLateIfAfterEndDate();
            }
        });
        LOGGER.info("execute Complete : completed AutoLateAppointmentJob " + new Date(TimeUtils.getCurrentTimeMillis()));

    }

    private static final Logger LOGGER = Logger.getLogger(AutoLateAppointmentJob.class);

    public static final String JOB_NAME = "AUTO LATE APPOINTMENT";
    public static final String FACILITY_KEY = "FACILITY_KEY";
}
