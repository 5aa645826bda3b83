// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

import com.talbero.framework.query.common.api.QueryResult;

/** Rows taken from a query result. */
public class QueryResultTableModel extends AbstractMetafieldTableModel {

    private final String _tableId;
    private final com.talbero.framework.presentation.table.ITableDefinition _tableDefinition;

    @SuppressWarnings("unchecked")
    public QueryResultTableModel(QueryResult inResult, com.talbero.framework.metafields.MetafieldIdList inColumns, String inTableId,
                                 com.talbero.framework.presentation.table.ITableDefinition inTableDefinition) {
        super(inColumns);
        _tableId = inTableId;
        _tableDefinition = inTableDefinition;
        setRows(inResult == null ? null : inResult.getRetrievedResults());
    }

    public String getTableId() { return _tableId; }

    public com.talbero.framework.presentation.table.ITableDefinition getTableDefinition() { return _tableDefinition; }

    @SuppressWarnings("unchecked")
    public void replaceQueryResult(QueryResult inResult) {
        setRows(inResult == null ? null : inResult.getRetrievedResults());
    }
}
