// Stand-in for the host platform's com.talbero.framework.zk.help.HelpManager: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.help;

public class HelpManager {
}
