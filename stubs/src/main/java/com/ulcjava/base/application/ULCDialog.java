// Stand-in for the host platform's com.ulcjava.base.application.ULCDialog: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCDialog {

    public java.lang.Object addWindowListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener a0) { return null; }

    public void dispose() {}

    public void setDefaultButton(com.ulcjava.base.application.ULCButton a0) {}

    public void setName(java.lang.String a0) {}

    public void setResizable(boolean a0) {}

    public void setVisible(boolean a0) {}
}
