// Stand-in for the host platform's com.ulcjava.base.application.ULCMenuItem: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCMenuItem {

    public java.lang.String getActionCommand() { return null; }

    public void setEnabled(boolean a0) {}
}
