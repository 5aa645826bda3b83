// Stand-in for the host platform's com.talbero.argo.business.api.IEvent: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IEvent {

    default java.lang.Object getEventGKey() { return null; }

    default java.lang.Object getEvntRelatedEntityGkey() { return null; }
}
