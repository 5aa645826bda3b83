// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

public class ArgoDefaultVariformChildTableViewController {

    public ArgoDefaultVariformChildTableViewController(java.lang.String a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) {
        }

    public ArgoDefaultVariformChildTableViewController(java.lang.String a0, java.lang.String a1, java.lang.String a2) {
        }

    public void addRegisteredActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation a1) {}

    protected void configureTableView(com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a0) {}

    protected com.talbero.framework.presentation.command.IEntityCommand createCreateCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

    protected com.talbero.framework.portal.query.DataQuery createQuery() { return null; }

    public void removeActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation a1) {}
}
