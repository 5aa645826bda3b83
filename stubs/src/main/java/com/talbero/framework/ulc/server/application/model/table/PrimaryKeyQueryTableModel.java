// Stand-in for the host platform's com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.model.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;

/** Rows found by running a query over the stored entities. */
public class PrimaryKeyQueryTableModel extends AbstractMetafieldTableModel implements IQueryTableModel {

    private DataQuery _query;
    private final MetafieldIdList _initialFields;
    private MetafieldIdList _mandatoryQueryFields;
    private final com.talbero.framework.presentation.table.ITableDefinition _tableDefinition;

    public PrimaryKeyQueryTableModel(DataQuery inQuery, MetafieldIdList inViewableFields, MetafieldIdList inInitialFields,
                                     com.talbero.framework.presentation.table.ITableDefinition inTableDefinition) {
        super(inViewableFields);
        _initialFields = inInitialFields;
        _tableDefinition = inTableDefinition;
        replaceBaseQuery(inQuery);
    }

    public DataQuery getBaseQuery() { return _query; }

    public MetafieldIdList getInitialFields() { return _initialFields; }

    public com.talbero.framework.presentation.table.ITableDefinition getTableDefinition() { return _tableDefinition; }

    public MetafieldIdList getMandatoryQueryFields() { return _mandatoryQueryFields; }

    public void setMandatoryQueryFields(MetafieldIdList inFields) { _mandatoryQueryFields = inFields; }

    /** Runs the query (a domain query, over the stored entities) and shows its rows. */
    @SuppressWarnings("unchecked")
    public void replaceBaseQuery(DataQuery inQuery) {
        _query = inQuery;
        if (inQuery instanceof DomainQuery) {
            setRows(com.talbero.framework.persistence.HibernateApi.getInstance().findValuesByDomainQuery((DomainQuery) inQuery).getRetrievedResults());
        } else {
            setRows(null);
        }
    }

    /** Sorts by the column after the first ordering (or by it alone when there is none). */
    public void sortSecondColumn(com.talbero.framework.metafields.Metafield inColumn, boolean inIsAscOrder) {
        com.talbero.framework.portal.Ordering second = inIsAscOrder ? com.talbero.framework.portal.Ordering.asc(inColumn.getMetafieldId())
                : com.talbero.framework.portal.Ordering.desc(inColumn.getMetafieldId());
        com.talbero.framework.query.common.api.SortSequence current = getOrderings();
        setOrderings(current == null || current.size() == 0 ? new com.talbero.framework.query.common.api.SortSequence(second)
                : new com.talbero.framework.query.common.api.SortSequence(current.get(0), second));
    }

    public void created(java.io.Serializable[] inPrimaryKeys) {
        replaceBaseQuery(_query);
    }
}
