// Stand-in for the host platform's com.talbero.framework.util.DateUtil: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public class DateUtil {

    public static java.util.Date getDSTSafeCalendarTime(java.util.Calendar a0) { return null; }

    public static long getDSTSafeCalendarTimeInMs(java.util.Calendar a0) { return 0L; }
}
