// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

/** The commands by user action, each made by its factory when asked for. */
public interface IUiEntityCommandRegistry {

    IUiEntityCommand get(com.talbero.framework.presentation.util.UserAction inAction);

    void put(com.talbero.framework.presentation.util.UserAction inAction, AbstractUiEntityCommandFactory inFactory);
}
