// Stand-in for the host platform's com.talbero.services.business.event.ArchiveEvent: a plain shell holding only the members the module calls.
package com.talbero.services.business.event;

public class ArchiveEvent {

    public void copyFrom(com.talbero.services.business.event.Event a0) {}
}
