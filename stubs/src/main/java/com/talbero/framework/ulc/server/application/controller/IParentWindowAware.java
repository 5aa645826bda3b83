// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.IParentWindowAware: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

/** A command opening its window over a parent window. */
public interface IParentWindowAware {

    com.ulcjava.base.application.ULCWindow getParentWindow();

    void setParentWindow(com.ulcjava.base.application.ULCWindow inParentWindow);
}
