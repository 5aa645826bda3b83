// Stand-in for the host platform's com.talbero.framework.util.time.TimeUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util.time;

public class TimeUtils {

    public static java.util.Date getCurrentTime() { return null; }

    public static long getCurrentTimeMillis() { return 0L; }
}
