// Stand-in for the host platform's com.talbero.framework.presentation.table.IQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.table;

public interface IQueryTableModel {

    default com.talbero.framework.metafields.MetafieldIdList getColumns() { return null; }

    default int getRowCount() { return 0; }

    default com.talbero.framework.util.ValueHolder getValues(int a0) { return null; }

    default void replaceBaseQuery(com.talbero.framework.portal.query.DataQuery a0) {}
}
