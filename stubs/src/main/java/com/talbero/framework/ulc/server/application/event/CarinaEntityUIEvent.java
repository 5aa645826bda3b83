// Stand-in for the host platform's com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.event;

/** An entity was created, updated or deleted from a screen: the action, the entity name and its keys. */
public class CarinaEntityUIEvent extends com.talbero.framework.presentation.ui.event.CarinaUIEvent {

    public CarinaEntityUIEvent(java.lang.Object a0, com.talbero.framework.presentation.util.UserAction a1, java.lang.String a2, java.io.Serializable a3) {
        this(a0, a1, a2, new java.io.Serializable[]{a3});
    }

    public CarinaEntityUIEvent(java.lang.Object a0, com.talbero.framework.presentation.util.UserAction a1, java.lang.String a2, java.io.Serializable[] a3) {
        super(a0);
        _action = a1;
        _entityName = a2;
        _primaryKeys = a3 == null ? new java.io.Serializable[0] : a3.clone();
    }

    public com.talbero.framework.presentation.util.UserAction getAction() { return _action; }

    public java.lang.String getEntityName() { return _entityName; }

    public java.io.Serializable[] getPrimaryKeys() { return _primaryKeys.clone(); }

    private final com.talbero.framework.presentation.util.UserAction _action;
    private final java.lang.String _entityName;
    private final java.io.Serializable[] _primaryKeys;
}
