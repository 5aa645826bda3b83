// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.IQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

public interface IQueryTableModel extends com.ulcjava.base.application.table.ITableModel {

    default void created(java.io.Serializable[] a0) {}

    default int getRowCount() { return 0; }

    default com.talbero.framework.util.ValueHolder getValues(int a0) { return null; }

    default void replaceBaseQuery(com.talbero.framework.portal.query.DataQuery a0) {}

    default void replaceBaseQuery(com.talbero.framework.portal.query.DomainQuery a0) {}

    default void setOrderings(com.talbero.framework.query.common.api.SortSequence a0) {}
}
