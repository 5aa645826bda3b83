// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Rows of value holders, columns of metafields, sorted by the orderings set. */
public abstract class AbstractMetafieldTableModel extends com.ulcjava.base.application.table.AbstractTableModel implements IMetafieldTableModel {

    private MetafieldIdList _columns;
    private List<ValueHolder> _rows = new ArrayList<ValueHolder>();
    private SortSequence _orderings;

    protected AbstractMetafieldTableModel(MetafieldIdList inColumns) {
        _columns = inColumns == null ? new MetafieldIdList() : inColumns;
    }

    public MetafieldIdList getColumns() { return _columns; }

    public int getRowCount() { return _rows.size(); }

    public int getColumnCount() { return _columns.size(); }

    public String getColumnName(int inColumn) { return _columns.get(inColumn).toString(); }

    public Object getValueAt(int inRow, int inColumn) { return _rows.get(inRow).getFieldValue(_columns.get(inColumn)); }

    /** Sets the field of a row held as a value object. */
    public void setValueAt(Object inValue, int inRow, int inColumn) {
        ValueHolder row = _rows.get(inRow);
        if (row instanceof com.talbero.framework.util.ValueObject) {
            ((com.talbero.framework.util.ValueObject) row).setFieldValue(_columns.get(inColumn), inValue);
            fireTableChanged(new com.ulcjava.base.application.event.TableModelEvent(this, inRow, inRow, inColumn, com.ulcjava.base.application.event.TableModelEvent.UPDATE));
        }
    }

    public ValueHolder getValues(int inRow) { return inRow < 0 || inRow >= _rows.size() ? null : _rows.get(inRow); }

    public ValueHolder getCompleteValues(int inRow) { return getValues(inRow); }

    public Serializable getPrimaryKey(int inRow) {
        ValueHolder values = getValues(inRow);
        return values == null ? null : values.getEntityPrimaryKey();
    }

    public SortSequence getOrderings() { return _orderings; }

    public void setOrderings(SortSequence inOrderings) {
        _orderings = inOrderings;
        sort();
        fireTableDataChanged();
    }

    /** Replaces the rows; they are sorted by the orderings. */
    protected void setRows(List<? extends ValueHolder> inRows) {
        _rows = inRows == null ? new ArrayList<ValueHolder>() : new ArrayList<ValueHolder>(inRows);
        sort();
        fireTableDataChanged();
    }

    @SuppressWarnings("unchecked")
    private void sort() {
        if (_orderings == null || _orderings.size() == 0) {
            return;
        }
        Collections.sort(_rows, new Comparator<ValueHolder>() {
            public int compare(ValueHolder inA, ValueHolder inB) {
                for (int i = 0; i < _orderings.size(); i++) {
                    Ordering ordering = _orderings.get(i);
                    MetafieldId field = ordering.getMetafieldId();
                    Object a = inA.getFieldValue(field);
                    Object b = inB.getFieldValue(field);
                    int result = a == null ? (b == null ? 0 : -1) : b == null ? 1
                            : a instanceof Comparable ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
                    if (result != 0) {
                        return ordering.isAscending() ? result : -result;
                    }
                }
                return 0;
            }
        });
    }
}
