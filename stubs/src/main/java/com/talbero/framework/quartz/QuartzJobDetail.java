// Stand-in for the host platform's com.talbero.framework.quartz.QuartzJobDetail: a plain shell holding only the members the module calls.
package com.talbero.framework.quartz;

public class QuartzJobDetail {

    public QuartzJobDetail(java.lang.String a0, java.lang.Object a1) {
        }

    public void fire() {}

    public void setDescription(java.lang.String a0) {}

    public void setExecutionNode(java.lang.String a0) {}

    public void setJobClustered(boolean a0) {}

    public void setJobParm(java.lang.String a0, java.lang.Long a1) {}

    public void setJobParm(java.lang.String a0, java.lang.Object a1) {}

    public void setJobParm(java.lang.String a0, java.lang.String a1) {}

    public void setJobParm(java.lang.String a0, java.util.Map a1) {}

    public void setTrigger(java.lang.Object a0) {}
}
