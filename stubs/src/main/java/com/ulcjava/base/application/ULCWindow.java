// Stand-in for the host platform's com.ulcjava.base.application.ULCWindow: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCWindow {

    public java.lang.Object addWindowListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener a0) { return null; }

    public void setVisible(boolean a0) {}
}
