// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.ValueHolderTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

/** Rows given as value holders. */
public class ValueHolderTableModel extends AbstractMetafieldTableModel {

    public ValueHolderTableModel(com.talbero.framework.metafields.MetafieldIdList inColumns) {
        super(inColumns);
    }

    public void replaceValues(java.util.List<? extends com.talbero.framework.util.ValueHolder> inValues) {
        setRows(inValues);
    }
}
