// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

public interface IMetafieldTableModel {

    default com.talbero.framework.util.ValueHolder getCompleteValues(int a0) { return null; }

    default java.lang.Object getPrimaryKey(int a0) { return null; }

    default void setOrderings(com.talbero.framework.query.common.api.SortSequence a0) {}
}
