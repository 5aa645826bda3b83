// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.NullEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

public class NullEntityCommand {

    public static com.talbero.framework.presentation.command.IEntityCommand INSTANCE;
}
