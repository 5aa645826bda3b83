// Stand-in for the host platform's com.talbero.framework.ulc.server.application.event.EntityUiEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.event;

public class EntityUiEvent {

    public EntityUiEvent(java.lang.Object a0, java.lang.Object a1, java.lang.String a2, java.io.Serializable[] a3) {
        }
}
