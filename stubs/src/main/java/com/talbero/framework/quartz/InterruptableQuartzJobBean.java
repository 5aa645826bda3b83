// Stand-in for the host platform's com.talbero.framework.quartz.InterruptableQuartzJobBean: a plain shell holding only the members the module calls.
package com.talbero.framework.quartz;

public class InterruptableQuartzJobBean implements org.quartz.InterruptableJob {

    /**
     * Quartz entry point: runs the job's executeInternal.
     */
    public void execute(org.quartz.JobExecutionContext a0) throws org.quartz.JobExecutionException {
        executeInternal(a0);
    }

    protected void executeInternal(org.quartz.JobExecutionContext a0) throws org.quartz.JobExecutionException {}

    public boolean isInterruptable() { return false; }

    public void interrupt() throws org.quartz.UnableToInterruptJobException {
        if (!isInterruptable()) {
            throw new org.quartz.UnableToInterruptJobException("job is not interruptable");
        }
    }
}
