// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

public class ArgoVariformUiCommandTableViewController {

    public boolean containsExpensiveField() { return false; }

    public com.talbero.framework.portal.query.DataQuery createQuery() { return null; }

    protected com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel createTableModel() { return null; }

    public void getCachingStrategyEnum() {}

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public com.talbero.framework.presentation.table.ITableDefinition getTableDefinition() { return null; }

    public com.talbero.framework.metafields.MetafieldIdList getViewableTableFields() { return null; }
}
