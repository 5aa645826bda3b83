// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.IUiEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

/** A command offered to the user for entities, with its label. */
public interface IUiEntityCommand extends com.talbero.framework.presentation.command.IEntityCommand {

    com.talbero.framework.util.internationalization.PropertyKey getText();
}
