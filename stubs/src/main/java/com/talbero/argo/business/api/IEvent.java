// Stand-in for the host platform's com.talbero.argo.business.api.IEvent: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IEvent {

    default java.lang.Object getEventFacilityId() { return null; }

    default java.util.List getEventFieldChanges() { return null; }

    default java.io.Serializable getEventGKey() { return null; }

    default java.lang.String getEventNote() { return null; }

    default java.lang.String getEventTypeId() { return null; }

    default java.lang.Object getEvntRelatedEntityGkey() { return null; }

    default java.util.Set<com.talbero.services.business.event.EventFieldChange> getFieldChanges() { return null; }
}
