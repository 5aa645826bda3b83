// Stand-in for the host platform's com.talbero.services.business.rules.EventType: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class EventType {

    public java.lang.Object getAppliesToEntityType() { return null; }

    public java.lang.String getId() { return null; }

    public static com.talbero.services.business.rules.EventType resolveIEventType(com.talbero.argo.business.atoms.EventEnum a0) { return null; }
}
