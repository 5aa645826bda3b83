// Stand-in for the host platform's com.talbero.framework.quartz.QuartzJobDetail: a job's name, class and parameters, handed to the scheduler when fired.
package com.talbero.framework.quartz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Firing a detail hands it to the scheduler: here it is kept in the list of fired jobs, which the
 * launcher's scheduler runs by name (the stand-in has no clock to fire triggers by).
 */
public class QuartzJobDetail {

    private static final List<QuartzJobDetail> FIRED = new ArrayList<QuartzJobDetail>();

    private final String _jobName;
    private final Class _jobClass;
    private final Map<String, Object> _jobParms = new LinkedHashMap<String, Object>();
    private String _description;
    private String _executionNode;
    private boolean _jobClustered;
    private Object _trigger;

    public QuartzJobDetail(java.lang.String a0, java.lang.Object a1) {
        _jobName = a0;
        _jobClass = (Class) a1;
    }

    /**
     * Hands the job to the scheduler; a job fired again under the same name replaces the earlier one.
     */
    public void fire() {
        synchronized (FIRED) {
            for (int i = 0; i < FIRED.size(); i++) {
                if (FIRED.get(i)._jobName.equals(_jobName)) {
                    FIRED.remove(i);
                    break;
                }
            }
            FIRED.add(this);
        }
    }

    /**
     * @return the jobs fired so far, oldest first
     */
    public static List<QuartzJobDetail> getFiredJobs() {
        synchronized (FIRED) {
            return Collections.unmodifiableList(new ArrayList<QuartzJobDetail>(FIRED));
        }
    }

    /**
     * Forgets the fired jobs (the launcher's start).
     */
    public static void clearFiredJobs() {
        synchronized (FIRED) {
            FIRED.clear();
        }
    }

    public String getJobName() {
        return _jobName;
    }

    public Class getJobClass() {
        return _jobClass;
    }

    public Map<String, Object> getJobParms() {
        return Collections.unmodifiableMap(_jobParms);
    }

    public Object getTrigger() {
        return _trigger;
    }

    public void setDescription(java.lang.String a0) {
        _description = a0;
    }

    public void setExecutionNode(java.lang.String a0) {
        _executionNode = a0;
    }

    public void setJobClustered(boolean a0) {
        _jobClustered = a0;
    }

    public void setJobParm(java.lang.String a0, java.lang.Long a1) {
        _jobParms.put(a0, a1);
    }

    public void setJobParm(java.lang.String a0, java.lang.Object a1) {
        _jobParms.put(a0, a1);
    }

    public void setJobParm(java.lang.String a0, java.lang.String a1) {
        _jobParms.put(a0, a1);
    }

    public void setJobParm(java.lang.String a0, java.util.Map a1) {
        _jobParms.put(a0, a1);
    }

    public void setTrigger(java.lang.Object a0) {
        _trigger = a0;
    }
}
