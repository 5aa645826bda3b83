// Stand-in for the host platform's com.talbero.framework.quartz.triggers.TriggerHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.quartz.triggers;

public class TriggerHelper {

    public static java.lang.Object makeSecondlyTriggerInMillis(java.lang.String a0, java.lang.String a1, long a2) { return null; }

    public static java.lang.Object makeTriggerWithInitialDelay(long a0) { return null; }
}
