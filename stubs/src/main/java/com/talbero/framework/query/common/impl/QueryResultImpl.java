// Stand-in for the host platform's query result implementation: a list of value holders, one per row.
package com.talbero.framework.query.common.impl;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueryResultImpl implements QueryResult, Serializable {

    private final List _rows;
    private final boolean _rowsAsArrays;

    /**
     * @param inRows the rows, value holders (null for none); the iterator gives them as they are
     */
    public QueryResultImpl(List inRows) {
        this(inRows, false);
    }

    /**
     * @param inRowsAsArrays whether the iterator gives each row as the array of its field values (a domain query's
     *                       rows) rather than the value holder itself
     */
    public QueryResultImpl(List inRows, boolean inRowsAsArrays) {
        _rows = inRows == null ? Collections.emptyList() : new ArrayList(inRows);
        _rowsAsArrays = inRowsAsArrays;
    }

    public int getTotalResultCount() {
        return _rows.size();
    }

    public int getCurrentResultCount() {
        return _rows.size();
    }

    public int getFirstResult() {
        return 0;
    }

    public int getLastResult() {
        return _rows.size() - 1;
    }

    public Object getValue(int inRow, MetafieldId inFieldId) {
        return getValueHolder(inRow).getFieldValue(inFieldId);
    }

    public ValueHolder getValueHolder(int inRow) {
        return (ValueHolder) _rows.get(inRow);
    }

    public Iterator getIterator() {
        if (!_rowsAsArrays) {
            return Collections.unmodifiableList(_rows).iterator();
        }
        List<Object[]> arrays = new ArrayList<Object[]>();
        for (int row = 0; row < _rows.size(); row++) {
            List<MetafieldId> fields = getValueHolder(row).getFields();
            Object[] values = new Object[fields.size()];
            for (int column = 0; column < values.length; column++) {
                values[column] = getValueHolder(row).getFieldValue(fields.get(column));
            }
            arrays.add(values);
        }
        return Collections.unmodifiableList(arrays).iterator();
    }

    public List getRetrievedResults() {
        return new ArrayList(_rows);
    }

    @Override
    public String toString() {
        return "QueryResult" + _rows;
    }
}
