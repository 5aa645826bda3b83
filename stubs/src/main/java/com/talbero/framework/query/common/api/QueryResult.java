// Stand-in for the host platform's query result: rows of field values (value holders) of a query.
package com.talbero.framework.query.common.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;

import java.util.Iterator;
import java.util.List;

public interface QueryResult {

    /**
     * @return how many rows the query found
     */
    int getTotalResultCount();

    /**
     * @return how many rows this result holds
     */
    int getCurrentResultCount();

    /**
     * @return the index of the first row held (0)
     */
    int getFirstResult();

    /**
     * @return the index of the last row held (-1 when there is none)
     */
    int getLastResult();

    Object getValue(int inRow, MetafieldId inFieldId);

    /**
     * @return the value of the row's field at that column, the fields counted in the order they were set (null past the last)
     */
    default Object getValue(int inRow, int inColumn) {
        ValueHolder row = getValueHolder(inRow);
        List<MetafieldId> fields = row.getFields();
        return inColumn < fields.size() ? row.getFieldValue(fields.get(inColumn)) : null;
    }

    ValueHolder getValueHolder(int inRow);

    /**
     * @return the rows, in order, each as the array of its values in the order of its fields
     */
    Iterator getIterator();

    /**
     * @return the rows, in order
     */
    List getRetrievedResults();
}
