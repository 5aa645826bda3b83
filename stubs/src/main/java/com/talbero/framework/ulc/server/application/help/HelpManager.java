// Stand-in for the host platform's com.talbero.framework.ulc.server.application.help.HelpManager: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.help;

/** Gives the session's help. */
public class HelpManager {

    private static final com.talbero.framework.ulc.server.extension.ULCHelp HELP = new com.talbero.framework.ulc.server.extension.ULCHelp();

    public static com.talbero.framework.ulc.server.extension.ULCHelp getHelp() { return HELP; }
}
