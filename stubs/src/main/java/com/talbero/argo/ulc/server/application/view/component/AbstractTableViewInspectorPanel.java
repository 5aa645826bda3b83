// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

public class AbstractTableViewInspectorPanel {

    protected com.talbero.framework.ulc.server.application.controller.table.ITableViewController createTableViewController() { return null; }

    public java.lang.String getInspectorName() { return null; }
}
