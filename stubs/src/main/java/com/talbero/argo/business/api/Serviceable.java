// Stand-in for the host platform's com.talbero.argo.business.api.Serviceable: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface Serviceable {

    /**
     * Records an event of that type against this entity (see Event.record): the changes it came with, a note,
     * and when it applied (null for now).
     */
    default com.talbero.argo.business.api.IEvent recordEvent(com.talbero.argo.business.api.IEventType a0, com.talbero.framework.portal.FieldChanges a1, java.lang.String a2, java.util.Date a3) {
        return com.talbero.services.business.event.Event.record(a0, this, a1, a2, a3);
    }

    default void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}



}
