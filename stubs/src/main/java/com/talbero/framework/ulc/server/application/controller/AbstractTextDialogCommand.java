// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.AbstractTextDialogCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

public class AbstractTextDialogCommand {

    public void dispose() {}

    public com.talbero.framework.ulc.server.application.controller.panel.IPanelController[] getChildren() { return null; }
}
