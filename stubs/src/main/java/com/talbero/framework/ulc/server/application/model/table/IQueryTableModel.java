// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.IQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

/** A metafield table model whose rows come from a query. */
public interface IQueryTableModel extends IMetafieldTableModel {

    void replaceBaseQuery(com.talbero.framework.portal.query.DataQuery inQuery);

    /** Rows were created with these primary keys: the query is run again. */
    void created(java.io.Serializable[] inPrimaryKeys);
}
