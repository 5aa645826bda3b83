// Stand-in for the host platform's com.talbero.framework.mobile.configuration.N4Mobile: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.configuration;

/** The mobile framework's entry point: the current request context, entity values, queries and lists of values. */
public final class N4Mobile {

    public static N4Mobile getInstance() { return INSTANCE; }

    private N4Mobile() {
    }

    /** @return the thread's mobile request context (one for the thread's user when none was set) */
    public com.talbero.framework.web.context.WebRequestContext getRequestContext() {
        com.talbero.framework.presentation.context.RequestContext current =
                com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext();
        if (current instanceof com.talbero.framework.web.context.WebRequestContext) {
            return (com.talbero.framework.web.context.WebRequestContext) current;
        }
        com.talbero.framework.web.context.WebRequestContext context = new com.talbero.framework.web.context.WebRequestContext(current.getUserContext());
        context.setLovFactory(current.getLovFactory());
        com.talbero.framework.presentation.context.PresentationContextUtils.setRequestContext(context);
        return context;
    }

    /** @return the values of those fields of the stored entity, or null when there is none */
    public com.talbero.framework.util.ValueObject getEntityFieldValues(java.lang.String inEntityName, java.io.Serializable inPrimaryKey,
                                                                       com.talbero.framework.metafields.MetafieldIdList inFields, boolean inIncludeObsolete) {
        return com.talbero.framework.portal.QueryUtils.retrieveValueObjectForEntity(getRequestContext(), inEntityName, inPrimaryKey, inFields);
    }

    /** @return the values of the first row the query finds, or one with no fields when it finds none */
    public com.talbero.framework.util.ValueObject getEntityFieldValues(java.lang.String inEntityName, com.talbero.framework.portal.query.DomainQuery inQuery) {
        com.talbero.framework.query.common.api.QueryResult qr = processQuery(inQuery);
        if (qr == null || qr.getCurrentResultCount() == 0) {
            return new com.talbero.framework.util.ValueObject(inEntityName);
        }
        com.talbero.framework.util.ValueHolder row = qr.getValueHolder(qr.getFirstResult());
        com.talbero.framework.util.ValueObject values = new com.talbero.framework.util.ValueObject(inEntityName);
        values.setEntityPrimaryKey(row.getEntityPrimaryKey());
        for (com.talbero.framework.metafields.MetafieldId field : row.getFields()) {
            values.setFieldValue(field, row.getFieldValue(field));
        }
        return values;
    }

    /** @return the values of the list of that key, made by the request context's LOV factory (none without one) */
    public java.util.Collection<com.talbero.framework.presentation.lovs.LovValue> getLovValues(java.lang.String inLovKey, java.lang.String inFieldId) {
        com.talbero.framework.web.context.WebRequestContext context = getRequestContext();
        com.talbero.framework.presentation.lovs.Lov lov = context.getLovFactory() == null ? null
                : context.getLovFactory().fetchLov(com.talbero.framework.presentation.lovs.key.LovKeyFactory.valueOf(inLovKey), context);
        java.util.Collection values = lov == null ? null : lov.getCollection(context, null);
        java.util.List<com.talbero.framework.presentation.lovs.LovValue> result = new java.util.ArrayList<com.talbero.framework.presentation.lovs.LovValue>();
        if (values != null) {
            for (java.lang.Object value : values) {
                result.add((com.talbero.framework.presentation.lovs.LovValue) value);
            }
        }
        return result;
    }

    public com.talbero.framework.query.common.api.QueryResult processQuery(com.talbero.framework.portal.query.DomainQuery inQuery) {
        return com.talbero.framework.portal.CrudDelegate.doDomainQuery(getRequestContext().getUserContext(), inQuery).getQueryResult();
    }

    private static final N4Mobile INSTANCE = new N4Mobile();
}
