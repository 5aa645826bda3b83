// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

public class ReferenceVariformTableViewController {

    public ReferenceVariformTableViewController(java.lang.String a0, java.lang.String a1) {
        }

    protected com.talbero.framework.presentation.command.IEntityCommand createCreateCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }
}
