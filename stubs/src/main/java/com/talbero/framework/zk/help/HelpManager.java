// Stand-in for the host platform's com.talbero.framework.zk.help.HelpManager: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.help;

public class HelpManager {

    public static void enableHelpOnButton(com.talbero.framework.presentation.ui.CarinaButton a0, org.zkoss.zul.Window a1, java.lang.String a2) {}
}
