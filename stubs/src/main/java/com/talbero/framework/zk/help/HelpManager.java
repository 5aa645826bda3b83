// Stand-in for the host platform's com.talbero.framework.zk.help.HelpManager: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.help;

/** Connects help buttons to the help pages of forms. */
public class HelpManager {

    /** The button is enabled and opens the help page of that id (kept as its name). */
    public static void enableHelpOnButton(com.talbero.framework.presentation.ui.CarinaButton a0, org.zkoss.zul.Window a1, String a2) {
        if (a0 != null) {
            a0.setName(a2);
            a0.setEnabled(true);
        }
    }
}
