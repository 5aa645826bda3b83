// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

/** A table model whose rows are value holders and whose columns are metafields. */
public interface IMetafieldTableModel extends com.ulcjava.base.application.table.ITableModel,
        com.talbero.framework.presentation.ui.model.IMetafieldTableModel {

    com.talbero.framework.metafields.MetafieldIdList getColumns();

    /** The row's values, as shown. */
    com.talbero.framework.util.ValueHolder getValues(int inRow);

    /** The row's values, with the fields not shown too. */
    com.talbero.framework.util.ValueHolder getCompleteValues(int inRow);

    java.io.Serializable getPrimaryKey(int inRow);

    com.talbero.framework.query.common.api.SortSequence getOrderings();

    void setOrderings(com.talbero.framework.query.common.api.SortSequence inOrderings);
}
