/*
 * Checks that TimeSlotBean.toString renders a slot in the user's time zone: the test builds a
 * start time in the yard user's zone, stores it through a GMT calendar, adds one hour for the end,
 * and compares the formatted text.
 */
package com.talbero.road.business.appointment.api;

import com.talbero.argo.test.BaseArgoTestCase;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

public class TimeSlotBeanSaTestSuite extends BaseArgoTestCase {
    public TimeSlotBeanSaTestSuite(String inTestName) {
        super(inTestName);
    }

    public static Test suite() {
        return new TestSuite(TimeSlotBeanSaTestSuite.class);
    }


    public void testToString() {
        startHibernateAtYard1111();
        // Build time slot.
        TimeSlotBean slot = new TimeSlotBean();
        // Fields not set here, such as seconds, keep the current time's values; the expected
        // string shows only hours and minutes, so they do not matter.
        Calendar userCal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        userCal.set(Calendar.YEAR, 2007);
        userCal.set(Calendar.MONTH, 0);
        userCal.set(Calendar.DAY_OF_MONTH, 15);
        userCal.set(Calendar.HOUR_OF_DAY, 14);
        userCal.set(Calendar.MINUTE, 25);
        // Copying the instant into a GMT calendar changes the view, not the instant, so the start
        // still reads 14:25 in user time.
        Calendar gmtCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        gmtCal.setTime(userCal.getTime());
        slot.setStartDate(gmtCal.getTime());
        // Add one hour to the end time.
        gmtCal.set(Calendar.HOUR_OF_DAY, gmtCal.get(Calendar.HOUR_OF_DAY)+1);
        slot.setEndDate(gmtCal.getTime());
        slot.setAvailableQuota(new Long(8));

        // No canceled part appears because canceled quota keeps its default of zero.
        String expected = "14:25-15:25 (Current Openings: 8)";
        assertEquals("Wrong toString value for slot", expected, slot.toString());
        endHibernate();
    }
}
