// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.DynamicNavigationTemplate: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** Holds a run-time navigation node's id, text, level and command factory (the other settings are not used here). */
public class DynamicNavigationTemplate implements com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate {

    public DynamicNavigationTemplate(com.talbero.framework.ulc.server.application.navigation.NavigationId a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3,
                                     java.lang.Object a4, com.talbero.framework.ulc.server.application.navigation.NavigationLevel a5, java.lang.Object a6,
                                     com.talbero.framework.ulc.server.application.navigation.ICommandFactory a7) {
        _id = a0;
        _text = a1;
        _level = a5;
        _commandFactory = a7;
    }

    public DynamicNavigationTemplate(com.talbero.framework.ulc.server.application.navigation.NavigationId a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3,
                                     java.lang.Object a4, com.talbero.framework.ulc.server.application.navigation.NavigationLevel a5, java.lang.Object a6, java.lang.Object a7,
                                     java.lang.Object a8) {
        this(a0, a1, a2, a3, a4, a5, a6, a8 instanceof ICommandFactory ? (ICommandFactory) a8 : null);
    }

    public com.talbero.framework.ulc.server.application.navigation.ICommandFactory getCommandFactory() { return _commandFactory; }

    public com.talbero.framework.ulc.server.application.navigation.NavigationId getId() { return _id; }

    public com.talbero.framework.ulc.server.application.navigation.NavigationLevel getLevel() { return _level; }

    public java.lang.String getText() { return _text; }

    private final com.talbero.framework.ulc.server.application.navigation.NavigationId _id;
    private final java.lang.String _text;
    private final com.talbero.framework.ulc.server.application.navigation.NavigationLevel _level;
    private final com.talbero.framework.ulc.server.application.navigation.ICommandFactory _commandFactory;
}
