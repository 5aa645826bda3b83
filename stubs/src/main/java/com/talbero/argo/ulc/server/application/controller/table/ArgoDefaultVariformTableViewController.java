// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

public class ArgoDefaultVariformTableViewController {

    public ArgoDefaultVariformTableViewController(java.lang.String a0) {
        }

    public ArgoDefaultVariformTableViewController(java.lang.String a0, java.lang.String a1) {
        }

    public java.lang.Object addActionElement(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a2, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a3, com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand a4) { return null; }

    public java.lang.Object addActionElement(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a2, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a3, com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand a4) { return null; }

    public void addActionElement(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a2, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a3, java.lang.Object a4) {}

    public void addRegisteredActionElement(com.talbero.framework.presentation.util.UserAction a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}

    public void addRegisteredActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}

    protected void configureTableView(com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a0) {}

    protected com.talbero.framework.presentation.command.IEntityCommand createCreateCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

    protected com.talbero.framework.portal.query.DataQuery createQuery() { return null; }

    protected com.talbero.framework.ulc.server.application.view.table.IMetafieldTableViewConfiguration createTableViewConfiguration() { return null; }

    public com.talbero.framework.presentation.command.IEntityCommand getCommand(java.lang.Object a0) { return null; }

    public java.lang.String getInspectorName() { return null; }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public com.ulcjava.base.application.ULCComponent getTable() { return null; }

    public java.lang.Object getTableDefinition() { return null; }

    public com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView getTableView() { return null; }

    public java.util.List<com.talbero.framework.presentation.util.UserAction> getTvapptActions() { return null; }

    public void removeActionElement(com.talbero.framework.presentation.variforms.FormAction a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}

    public void removeActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}

    public void removeActionElement(java.lang.Object a0, java.lang.Object a1) {}
}
