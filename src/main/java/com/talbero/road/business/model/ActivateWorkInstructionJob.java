/*
 * Quartz job that updates one work instruction. It reads a facility key, a transaction gkey, a
 * work-instruction action and a truck position from the job data map. Under a facility-scoped
 * system context it opens one transaction and passes the last three values to the road manager's
 * updateWorkInstruction. A BizViolation from that update is passed to
 * RoadBizUtil.appendExceptionChain rather than thrown, so execute logs completion either way.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ActivateWorkInstructionJob implements org.quartz.Job {

    public static final String JOB_NAME         = "ActivateWorkInstructionJob";
    /**
     * Whoever schedules the job must store the transaction gkey as a Long and the action and
     * position as Strings, because execute casts them to those types.
     */
    public static final String FACILITY_KEY     ="facilityKey";
    public static final String TRAN_GKEY        = "tranGkey";
    public static final String W_I_ACTION       = "wiAction";
    public static final String TRUCK_POSITION   = "truckPosition";
    /**
     * Execute the job as Quartz jobs dictate.  The job data map is extracted to update the work instruction.
     *
     * @param inJobExecutionContext The executing job's execution context.
     * @throws org.quartz.JobExecutionException If exception occurs while executing the work instruction update.
     */
    public void execute(JobExecutionContext inJobExecutionContext) throws JobExecutionException {
        LOGGER.info("execute: running ActivateWorkInstructionJob");
        Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
        Serializable facilityGKey = (Serializable) jobDataMap.get(FACILITY_KEY);
        // The facility key sets the scope of the system user context under which the transaction
        // runs.
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, facilityGKey);

        // These values are final so the callback can capture them; missing entries come through as
        // null and are passed to updateWorkInstruction unchanged.
        final Long tranGkey = (Long) jobDataMap.get(TRAN_GKEY);
        final String wiAction = (String)jobDataMap.get(W_I_ACTION);
        final String truckPosition = (String)jobDataMap.get(TRUCK_POSITION);

        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        pt.invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                // The road manager bean is fetched inside the transaction, on each run.
                RoadManager manager = (RoadManager)Roastery.getBean("roadManager");
                try {
                    manager.updateWorkInstruction(tranGkey,wiAction,truckPosition);
                } catch (BizViolation inBizViolation) {
                    RoadBizUtil.appendExceptionChain(inBizViolation);
                }
            }
        });

        LOGGER.info("execute: completed ActivateWorkInstructionJob");
    }

    private static final Logger LOGGER = Logger.getLogger(ActivateWorkInstructionJob.class);
}
