// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.DomainQueryLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

/**
 * A list of the rows a domain query finds: each row's value is its primary key (or its key field's value), its label
 * made from the query's fields by the style.
 */
public class DomainQueryLov extends com.talbero.framework.presentation.lovs.Lov {

    public DomainQueryLov(com.talbero.framework.portal.query.DomainQuery a0, com.talbero.framework.presentation.lovs.Style a1) {
        _query = a0;
        setStyle(a1 == null ? com.talbero.framework.presentation.lovs.Style.STYLE_DEFAULT : a1);
    }

    public java.util.Collection getCollection(com.talbero.framework.presentation.context.RequestContext a0, com.talbero.framework.presentation.lovs.LovSearchCriteria a1) {
        java.util.List<com.talbero.framework.presentation.lovs.LovValue> result = new java.util.ArrayList<com.talbero.framework.presentation.lovs.LovValue>();
        if (_query == null) {
            return result;
        }
        com.talbero.framework.portal.BizResponse response = com.talbero.framework.portal.CrudDelegate.doDomainQuery(
                a0 == null ? null : a0.getUserContext(), _query);
        com.talbero.framework.query.common.api.QueryResult qr = response.getQueryResult();
        if (qr == null) {
            return result;
        }
        for (int row = qr.getFirstResult(); row <= qr.getLastResult() && row < qr.getFirstResult() + qr.getCurrentResultCount(); row++) {
            com.talbero.framework.util.ValueHolder vh = qr.getValueHolder(row);
            if (!accept(vh)) {
                continue;
            }
            java.lang.Object key = _keyFieldId != null ? vh.getFieldValue(_keyFieldId) : vh.getEntityPrimaryKey();
            java.util.List<java.lang.Object> labels = new java.util.ArrayList<java.lang.Object>();
            for (com.talbero.framework.metafields.MetafieldId field : vh.getFields()) {
                if (!field.equals(_keyFieldId)) {
                    labels.add(vh.getFieldValue(field));
                }
            }
            java.lang.String label = getStyle().makeLabel(labels, key);
            if (a1 == null || a1.matches(label)) {
                result.add(new com.talbero.framework.presentation.lovs.value.LocalizedLovValue(label, key));
            }
        }
        return result;
    }

    public com.talbero.framework.portal.query.DomainQuery getDomainQuery() { return _query; }

    /** The rows' values are read from that field, which the query then also reads (e.g. the primary key field). */
    public void setKeyFieldId(com.talbero.framework.metafields.MetafieldId a0) {
        _keyFieldId = a0;
        if (_query != null && a0 != null) {
            _query.addDqField(a0);
        }
    }

    /** @return whether the row is listed; every row here */
    protected boolean accept(com.talbero.framework.util.ValueHolder inRow) { return true; }

    private final com.talbero.framework.portal.query.DomainQuery _query;
    private com.talbero.framework.metafields.MetafieldId _keyFieldId;
}
