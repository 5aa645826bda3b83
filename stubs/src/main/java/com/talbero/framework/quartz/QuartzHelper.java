// Stand-in for the host platform's com.talbero.framework.quartz.QuartzHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.quartz;

public class QuartzHelper {

    public static boolean isInterrupted(org.quartz.JobExecutionContext a0) { return false; }
}
