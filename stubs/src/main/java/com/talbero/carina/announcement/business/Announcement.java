// Stand-in for the host platform's com.talbero.carina.announcement.business.Announcement: a plain shell holding only the members the module calls.
package com.talbero.carina.announcement.business;

public class Announcement {

    public java.lang.Object getAnncmntSubject() { return null; }

    public java.lang.Object getAnncmntText() { return null; }
}
