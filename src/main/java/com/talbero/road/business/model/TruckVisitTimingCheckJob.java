/*
 * Quartz job that runs the truck visit timing check for one facility. The facility key is read
 * from the job data and turned into a system user context scoped to that facility. The road
 * manager's check then runs inside a persistence transaction opened for that context.
 * executeInternal only delegates to innerExecute, and log lines mark the start and end of the run.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.road.business.api.RoadManager;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TruckVisitTimingCheckJob extends InterruptableQuartzJobBean {

    /**
     * Returning true tells the InterruptableQuartzJobBean base that this job may be interrupted by
     * the scheduler.
     */
    @Override
    public boolean isInterruptable() {
        return true;
    }      
    /**
     * Runs the truck visit timing check for the facility given in the job data.
     *
     * @param inContext
     * @throws JobExecutionException
     */
    @Override
    protected void executeInternal(JobExecutionContext inContext) throws JobExecutionException {
        innerExecute(inContext);
    }

    @SuppressWarnings("unchecked")
	private void innerExecute(JobExecutionContext inJobExecutionContext) {
        Map<String, Object> jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
        // Whoever schedules the job must store the facility gkey in the job data under
        // FACILITY_KEY, because this value sets the scope of the system user context.
        Serializable facilityGKey = (Serializable) jobDataMap.get(FACILITY_KEY);
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, facilityGKey);
        LOGGER.info("execute: running TimingCheckJob");

        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        // The bean lookup and the check run inside the callback so that they execute within the
        // transaction the template opens for the facility-scoped user context.
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
                rm.executeTruckVisitTimingCheck();
            }
        });

        LOGGER.info("execute Complete : completed TimingCheckJob");
    }

    private static final Logger LOGGER = Logger.getLogger(TruckVisitTimingCheckJob.class);
    public static final String JOB_NAME = "TIMING CHECK";
    /**
     * Key under which the facility gkey is stored in the job data map.
     */
    public static final String FACILITY_KEY = "FACILITY_KEY";
}
