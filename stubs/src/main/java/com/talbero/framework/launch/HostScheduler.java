// Stand-in for the host platform's job scheduler: runs a loaded module's Quartz job once by name, with its job data, as a trigger firing would.
package com.talbero.framework.launch;

import com.talbero.framework.quartz.QuartzJobDetail;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;

/**
 * A job is named by its class (simple or full name) or by the name it was fired under. Its job data are
 * those of the last detail fired for it (QuartzJobDetail.fire), else the scope's facility under
 * {@link #FACILITY_KEY}, the parameter the scheduler's job definitions give a facility job; the caller's
 * parameters are put over them.
 */
public class HostScheduler {

    /** The job data parameter carrying the facility a job definition runs for. */
    public static final String FACILITY_KEY = "FACILITY_KEY";
    /** The job data parameter carrying the user context a job runs under (the module fires its operator jobs with it). */
    public static final String USER_CONTEXT_KEY = "QuartzUserContext";
    private static final String MODULES_PACKAGE = "com.talbero";

    /**
     * @return the detail the job runs with: its name, class and job data
     */
    public JobDetail prepare(String inName, Map<String, Object> inParms, Long inFacilityGkey) throws ClassNotFoundException {
        QuartzJobDetail fired = findFired(inName);
        Class jobClass = fired != null ? fired.getJobClass() : findJobClass(inName);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (fired != null) {
            data.putAll(fired.getJobParms());
        } else {
            data.put(FACILITY_KEY, inFacilityGkey);
        }
        data.putAll(inParms);
        JobDetail detail = new JobDetail(fired != null ? fired.getJobName() : inName, "DEFAULT", jobClass);
        detail.getJobDataMap().putAll(data);
        return detail;
    }

    /**
     * Runs the job once, now.
     */
    public void run(JobDetail inDetail) throws JobExecutionException {
        Job job;
        try {
            job = (Job) inDetail.getJobClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JobExecutionException(e);
        }
        Date now = new Date();
        SimpleTrigger trigger = new SimpleTrigger(inDetail.getName(), inDetail.getGroup(), now);
        TriggerFiredBundle bundle = new TriggerFiredBundle(inDetail, trigger, null, false, now, now, null, null);
        // The job runs at once on the caller's thread. Its context carries no scheduler, so
        // getScheduler() gives null. A Quartz scheduler firing a trigger would instead run the job
        // on one of its worker threads and pass itself in. The trigger carries no job data, so the
        // merged job data map holds only the detail's.
        job.execute(new JobExecutionContext(null, bundle, job));
    }

    private static QuartzJobDetail findFired(String inName) {
        QuartzJobDetail found = null;
        for (QuartzJobDetail detail : QuartzJobDetail.getFiredJobs()) {
            if (detail.getJobName().equals(inName) || detail.getJobClass().getSimpleName().equals(inName)
                    || detail.getJobClass().getName().equals(inName)) {
                found = detail;
            }
        }
        return found;
    }

    /**
     * @return the job class of that full name, or the one job class of the loaded modules with that simple name
     */
    static Class findJobClass(String inName) throws ClassNotFoundException {
        if (inName.indexOf('.') > 0) {
            return Class.forName(inName);
        }
        for (String className : HostClassPathScanner.findClassNames(MODULES_PACKAGE, Job.class)) {
            if (className.endsWith("." + inName)) {
                return Class.forName(className);
            }
        }
        throw new ClassNotFoundException("no job class named " + inName);
    }
}
