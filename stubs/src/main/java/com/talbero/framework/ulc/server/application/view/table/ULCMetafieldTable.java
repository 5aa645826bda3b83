// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.table;

import com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel;

/** A table over a metafield table model; its columns are identified by their metafield ids. */
public class ULCMetafieldTable extends com.ulcjava.base.application.ULCTable {

    public ULCMetafieldTable() {
    }

    public ULCMetafieldTable(IMetafieldTableModel inModel) {
        setModel(inModel);
    }

    public void setModel(com.ulcjava.base.application.table.ITableModel inModel) {
        super.setModel(inModel);
        if (inModel instanceof IMetafieldTableModel) {
            com.talbero.framework.metafields.MetafieldIdList columns = ((IMetafieldTableModel) inModel).getColumns();
            for (int i = 0; i < columns.size(); i++) {
                getColumnModel().getColumn(i).setIdentifier(columns.get(i));
            }
        }
    }

    public IMetafieldTableModel getMetafieldTableModel() { return (IMetafieldTableModel) getModel(); }

    /** The column model; its columns are found by metafield id. */
    public com.ulcjava.base.application.table.ULCTableColumnModel getCarinaColumnModel() { return getColumnModel(); }
}
