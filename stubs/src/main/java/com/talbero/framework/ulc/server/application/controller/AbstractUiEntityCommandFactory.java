// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommandFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

/** Makes a command each time one is asked for. */
public abstract class AbstractUiEntityCommandFactory {

    public abstract IUiEntityCommand create();
}
