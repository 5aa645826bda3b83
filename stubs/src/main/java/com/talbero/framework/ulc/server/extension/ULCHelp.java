// Stand-in for the host platform's com.talbero.framework.ulc.server.extension.ULCHelp: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.extension;

public class ULCHelp {

    public void enableHelpOnButton(com.ulcjava.base.application.ULCAbstractButton a0, java.lang.String a1) {}

    public void enableHelpOnButton(com.ulcjava.base.application.ULCButton a0, java.lang.String a1) {}
}
