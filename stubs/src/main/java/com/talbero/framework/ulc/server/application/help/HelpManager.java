// Stand-in for the host platform's com.talbero.framework.ulc.server.application.help.HelpManager: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.help;

public class HelpManager {

    public static java.lang.Object getHelp() { return null; }
}
