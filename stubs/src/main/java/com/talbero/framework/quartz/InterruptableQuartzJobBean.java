// Stand-in for the host platform's com.talbero.framework.quartz.InterruptableQuartzJobBean: a plain shell holding only the members the module calls.
package com.talbero.framework.quartz;

public class InterruptableQuartzJobBean {

    protected void executeInternal(org.quartz.JobExecutionContext a0) throws org.quartz.JobExecutionException {}

    public boolean isInterruptable() { return false; }
}
