// Stand-in for the host platform's com.talbero.carina.announcement.business.Announcement: a plain shell holding only the members the module calls.
package com.talbero.carina.announcement.business;

public class Announcement {
}
