// Stand-in for the host platform's com.talbero.framework.esb.eventbus.EventBusTestUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.esb.eventbus;

public class EventBusTestUtils {

    public static void setEventDistribution(boolean a0) {}
}
