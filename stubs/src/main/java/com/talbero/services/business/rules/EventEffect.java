// Stand-in for the host platform's com.talbero.services.business.rules.EventEffect: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class EventEffect {

    public static com.talbero.services.business.rules.EventEffect findOrCreateEventEffect(java.lang.String a0, com.talbero.services.business.rules.EventType a1) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, boolean a1) {}
}
