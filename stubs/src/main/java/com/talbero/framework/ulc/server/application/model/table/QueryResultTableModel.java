// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

public class QueryResultTableModel {

    public QueryResultTableModel() {
        }

    public QueryResultTableModel(com.talbero.framework.query.common.impl.QueryResultImpl a0, com.talbero.framework.metafields.MetafieldIdList a1, java.lang.String a2, com.talbero.framework.presentation.table.ITableDefinition a3) {
        }

    public com.talbero.framework.metafields.MetafieldIdList getColumns() { return null; }

    public void replaceQueryResult(com.talbero.framework.query.common.impl.QueryResultImpl a0) {}
}
