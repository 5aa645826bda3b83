// Stand-in for the host platform's event type handle: what identifies a kind of event (a built-in event enum value or a stored event type).
package com.talbero.argo.business.api;

public interface IEventType {

    /**
     * @return the event type's id, e.g. "UNIT_RECEIVE"
     */
    String getId();

    String getDescription();
}
