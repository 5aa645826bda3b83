// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCTable: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.table.ITableModel;
import com.ulcjava.base.application.table.ULCTableColumn;
import com.ulcjava.base.application.table.ULCTableColumnModel;

public class ULCTable extends ULCComponent {

    private ITableModel _model;
    private final ULCListSelectionModel _selectionModel = new ULCListSelectionModel();
    private ULCTableColumnModel _columnModel = new ULCTableColumnModel();

    public ULCTable() {
    }

    public ULCTable(ITableModel inModel) {
        setModel(inModel);
    }

    public ITableModel getModel() { return _model; }

    /** Sets the model; one column per model column, identified by its name. */
    public void setModel(ITableModel inModel) {
        _model = inModel;
        _columnModel = new ULCTableColumnModel();
        if (inModel != null) {
            for (int i = 0; i < inModel.getColumnCount(); i++) {
                ULCTableColumn column = new ULCTableColumn(i);
                column.setHeaderValue(inModel.getColumnName(i));
                _columnModel.addColumn(column);
            }
        }
    }

    public ULCTableColumnModel getColumnModel() { return _columnModel; }

    public ULCTableColumn getColumn(Object inIdentifier) {
        int index = _columnModel.getColumnIndex(inIdentifier);
        return index < 0 ? null : _columnModel.getColumn(index);
    }

    public void removeColumn(ULCTableColumn inColumn) { _columnModel.removeColumn(inColumn); }

    public int getRowCount() { return _model == null ? 0 : _model.getRowCount(); }

    /** The value of a cell; the column is a view column. */
    public Object getValueAt(int inRow, int inColumn) {
        return _model.getValueAt(inRow, _columnModel.getColumn(inColumn).getModelIndex());
    }

    public void setValueAt(Object inValue, int inRow, int inColumn) {
        _model.setValueAt(inValue, inRow, _columnModel.getColumn(inColumn).getModelIndex());
    }

    public static final int AUTO_RESIZE_OFF = 0;

    private int _autoResizeMode = 2;

    public int getAutoResizeMode() { return _autoResizeMode; }

    public void setAutoResizeMode(int inMode) { _autoResizeMode = inMode; }

    private final com.ulcjava.base.application.table.ULCTableHeader _tableHeader = new com.ulcjava.base.application.table.ULCTableHeader(this);

    /** The header: a click on a column's header tells its listeners, the column as source. */
    public com.ulcjava.base.application.table.ULCTableHeader getTableHeader() { return _tableHeader; }

    public ULCListSelectionModel getSelectionModel() { return _selectionModel; }

    public void setSelectionMode(int inMode) { _selectionModel.setSelectionMode(inMode); }

    public int getSelectedRow() { return _selectionModel.getMinSelectionIndex(); }

    public int[] getSelectedRows() { return _selectionModel.getSelectedIndices(); }

    public int getSelectedRowCount() { return _selectionModel.getSelectedIndicesCount(); }

    public void clearSelection() { _selectionModel.clearSelection(); }
}
