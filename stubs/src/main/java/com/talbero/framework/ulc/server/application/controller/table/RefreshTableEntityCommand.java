// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.RefreshTableEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

public class RefreshTableEntityCommand {

    public void setEmitBeepIfNoChangesFound(boolean a0) {}
}
