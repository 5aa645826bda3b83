// Stand-in for the host platform's com.talbero.services.business.event.EventFieldChange: a plain shell holding only the members the module calls.
package com.talbero.services.business.event;

public class EventFieldChange {

    public com.talbero.framework.metafields.MetafieldId getEvntfcMetafieldId() { return null; }

    public java.lang.Object getEvntfcNewVal() { return null; }

    public java.lang.Object getEvntfcPrevVal() { return null; }
}
