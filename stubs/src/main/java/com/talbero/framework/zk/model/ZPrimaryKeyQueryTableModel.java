// Stand-in for the host platform's com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.ValueHolder;

import java.util.List;

/**
 * A table model of a query's rows: the stored entities the query finds, read when a row is first asked for
 * (see getRowProvider()); replacing the query reads them again.
 */
public class ZPrimaryKeyQueryTableModel extends ZTableModel {

    public ZPrimaryKeyQueryTableModel(DataQuery inBaseQuery) {
        _baseQuery = inBaseQuery;
    }

    public DataQuery getBaseQuery() { return _baseQuery; }

    public RowProvider getRowProvider() { return _rowProvider; }

    /** The rows are read again, from that query. */
    public void replaceBaseQuery(DataQuery a0) {
        _baseQuery = a0;
        _rowProvider._initialized = false;
        _rowProvider.initializeIfNeeded();
    }

    @Override
    public int getSize() {
        _rowProvider.initializeIfNeeded();
        return super.getSize();
    }

    @Override
    public ValueHolder getElementAt(int inIndex) {
        _rowProvider.initializeIfNeeded();
        return super.getElementAt(inIndex);
    }

    /** Reads the rows of the model's query into the model, once (again after the query is replaced). */
    public final class RowProvider {

        public void initializeIfNeeded() {
            if (_initialized) {
                return;
            }
            _initialized = true;
            List<ValueHolder> rows = new java.util.ArrayList<ValueHolder>();
            if (_baseQuery instanceof DomainQuery) {
                for (Object row : HibernateApi.getInstance().findValuesByDomainQuery((DomainQuery) _baseQuery).getRetrievedResults()) {
                    rows.add((ValueHolder) row);
                }
            }
            getInnerList().clear();
            getInnerList().addAll(rows);
            fireEvent(org.zkoss.zul.event.ListDataEvent.CONTENTS_CHANGED, -1, -1);
        }

        private boolean _initialized;
    }

    private DataQuery _baseQuery;
    private final RowProvider _rowProvider = new RowProvider();
}
