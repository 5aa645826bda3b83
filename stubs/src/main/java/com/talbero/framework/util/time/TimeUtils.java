// Stand-in for the host platform's com.talbero.framework.util.time.TimeUtils: the host's clock (the system clock, or the time the launcher's --clock set, running on from there), holding only the members the module calls.
package com.talbero.framework.util.time;

public class TimeUtils {

    /** How far the host's clock is ahead of the system clock, in milliseconds. */
    private static volatile long _offsetMillis;

    public static java.util.Date getCurrentTime() { return new java.util.Date(getCurrentTimeMillis()); }

    public static long getCurrentTimeMillis() { return System.currentTimeMillis() + _offsetMillis; }

    /**
     * Sets the host's clock to that time (it runs on from there); null sets it back to the system clock.
     */
    public static void setCurrentTime(java.util.Date inTime) {
        _offsetMillis = inTime == null ? 0L : inTime.getTime() - System.currentTimeMillis();
    }
}
