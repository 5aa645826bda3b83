/*
 * Quartz job that runs custom Groovy code after IFT biz task failures. It reads a facility gkey, a
 * digital asset gkey and an argument Map from its job data, loads the asset, and invokes the
 * asset's Groovy code. The call runs inside a persistence transaction under the facility's system
 * user context.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job to execute custom groovy code on failure of IFT biz tasks
 *
 */
public class ExecuteCustomCodeOnIFTBizTasksFailureJob extends InterruptableQuartzJobBean {

    public static final String JOB_NAME =  "Custom Code Post IFT Tasks Failure" ;
    /**
     * This and the next two constants are job data map keys; whoever schedules the job must store
     * the facility gkey, asset gkey and argument Map under exactly these strings.
     */
    public static final String FACILITY_KEY =  "Facility Key" ;
    public static final String IFT_CUSTOM_GROOVY_CODE = "Custom Code";
    public static final String IFT_GROOVY_METHOD_ARGUMENTs = "Method Arguments";
    /**
     * The Groovy code must define a class of this name with an execute method taking one Map,
     * matching the Class array passed below.
     */
    public static final String IFT_CUSTOM_GROOVY_CLASS_NAME = "GvyPostIFTTaskFailureCustomCode";
    public static final String IFT_GROOVY_METHOD_NAME = "execute";

    @Override
    protected void executeInternal(JobExecutionContext inContext) throws JobExecutionException {
        innerExecute(inContext);
    }

    private void innerExecute(JobExecutionContext inJobExecutionContext) {

        Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
        Serializable facilityGKey = (Serializable) jobDataMap.get(FACILITY_KEY);
        Serializable daGkey = (Serializable) jobDataMap.get(IFT_CUSTOM_GROOVY_CODE);
        // The asset and arguments are resolved before the transaction and held in final locals so
        // the anonymous callback can read them.
        final DigitalAsset customCode = DigitalAsset.hydrate(daGkey);
        final Map arguments = ((Map) jobDataMap.get(IFT_GROOVY_METHOD_ARGUMENTs));

        // Scoping to FACILITY with the job's facility gkey makes the Groovy code run as the system
        // user of that facility.
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, facilityGKey);
        LOGGER.info("execute: running ExecuteCustomCodeOnIFTBizTasksFailureJob");
        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    CustomGroovyInvoker.invokeCustomGroovy(customCode.getDaGroovyCode(), new Class[]{Map.class}, new Object[]{arguments}, IFT_CUSTOM_GROOVY_CLASS_NAME, IFT_GROOVY_METHOD_NAME);
                } catch (BizViolation inBizViolation) {
                    // A BizViolation is handled here and does not leave the callback, so the
                    // completion log still runs.
                    RoadBizUtil.appendExceptionChain(inBizViolation);
                }

            }
        });
        LOGGER.info("execute Complete : completed ExecuteCustomCodeOnIFTBizTasksFailureJob");

	}

    private static final Logger LOGGER = Logger.getLogger(ExecuteCustomCodeOnIFTBizTasksFailureJob.class);

    @Override
    public boolean isInterruptable() {
        return true;
    }
}
