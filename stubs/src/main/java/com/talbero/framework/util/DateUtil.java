// Stand-in for the host platform's com.talbero.framework.util.DateUtil: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public class DateUtil {

    public static java.lang.Object convertDateToLocalTime(java.util.Date a0, java.util.TimeZone a1) { return null; }

    public static java.util.Date dateStringToDate(java.lang.String a0) { return null; }

    public static int differenceInHours(java.util.Date a0, java.util.Date a1) { return 0; }

    public static java.lang.Double differenceInMinutesMinusDaysAndHours(java.util.Date a0, java.util.Date a1, java.util.TimeZone a2) { return null; }

    /**
     * @return the calendar's time (the calendar's own arithmetic keeps wall-clock times across a daylight saving change)
     */
    public static java.util.Date getDSTSafeCalendarTime(java.util.Calendar a0) { return a0 == null ? null : a0.getTime(); }

    public static long getDSTSafeCalendarTimeInMs(java.util.Calendar a0) { return a0.getTimeInMillis(); }

    public static java.util.Date getTodaysDate(java.util.TimeZone a0) { return null; }

    public static boolean isSameDay(java.util.Date a0, java.lang.Object a1, java.util.TimeZone a2) { return false; }

    public static java.util.Date xmlDateStringToDate(java.lang.String a0) { return null; }
}
