// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.ICommandFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** Makes a navigation node's command when the node is opened. */
public interface ICommandFactory {

    com.talbero.framework.presentation.command.ICommand createCommand();
}
