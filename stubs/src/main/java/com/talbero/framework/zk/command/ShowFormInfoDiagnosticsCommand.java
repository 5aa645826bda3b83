// Stand-in for the host platform's com.talbero.framework.zk.command.ShowFormInfoDiagnosticsCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.command;

public class ShowFormInfoDiagnosticsCommand {

    protected java.lang.String getTextString(java.util.Map<java.lang.String, java.lang.Object> a0) { return null; }
}
