// Stand-in for the host platform's com.talbero.argo.business.calendar.ArgoCalendar: a plain shell holding only the members the module calls.
package com.talbero.argo.business.calendar;

public class ArgoCalendar {

    public static com.talbero.argo.business.calendar.ArgoCalendar findOrCreateCalendar(com.talbero.argo.business.atoms.CalendarTypeEnum a0, java.lang.String a1, java.lang.String a2, boolean a3) { return null; }
}
