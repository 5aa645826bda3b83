// Stand-in for the host platform's com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.event;

public class CarinaEntityUIEvent {

    public CarinaEntityUIEvent(java.lang.Object a0, com.talbero.framework.presentation.variforms.FormAction a1, java.lang.String a2, java.io.Serializable a3) {
        }

    public com.talbero.framework.presentation.util.UserAction getAction() { return null; }

    public java.lang.String getEntityName() { return null; }

    public java.io.Serializable[] getPrimaryKeys() { return null; }

    public <T> T getSource() { return null; }
}
