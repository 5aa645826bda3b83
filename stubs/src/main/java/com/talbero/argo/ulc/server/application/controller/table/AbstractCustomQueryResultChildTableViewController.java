// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

/** A child table whose rows come from a business request rather than a query. */
public abstract class AbstractCustomQueryResultChildTableViewController extends ArgoDefaultVariformChildTableViewController {

    public AbstractCustomQueryResultChildTableViewController(String inTableVariformId, com.talbero.framework.metafields.MetafieldId inParentField, String inFormId) {
        super(inTableVariformId, inFormId, inParentField);
    }

    /** The rows: the query result of the response. */
    protected abstract com.talbero.framework.portal.BizResponse fetchTableData();

    protected com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel createTableModel() {
        com.talbero.framework.portal.BizResponse response = _masterPrimaryKey == null ? null : fetchTableData();
        return new com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel(
                response == null ? null : response.getQueryResult(), getViewableTableFields(), getTableVariformId(), getTableDefinition());
    }
}
