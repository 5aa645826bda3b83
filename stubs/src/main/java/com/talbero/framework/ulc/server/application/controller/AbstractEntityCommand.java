// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

/** A command acting on the selected entities of a table. */
public abstract class AbstractEntityCommand implements com.talbero.framework.presentation.command.IEntityCommand {

    public static final int NONE = 0;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /** How many selected keys the command takes. */
    public int getPrimaryKeySupport() { return MULTIPLE; }

    public com.talbero.framework.portal.UserContext getUserContext() {
        return com.talbero.framework.ulc.server.context.UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
    }
}
