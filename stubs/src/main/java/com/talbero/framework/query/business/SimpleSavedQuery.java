// Stand-in for the host platform's com.talbero.framework.query.business.SimpleSavedQuery: a plain shell holding only the members the module calls.
package com.talbero.framework.query.business;

public class SimpleSavedQuery implements com.talbero.framework.query.common.api.ISavedQuery {

    public static com.talbero.framework.portal.query.DomainQuery getDqSavedQueries(java.lang.String a0, java.lang.String a1) { return null; }

    public java.lang.String getFieldString(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.framework.metafields.MetafieldIdList getMetafieldIds() { return null; }

    public java.lang.Object getQueryDescription() { return null; }

    public java.lang.Object getQueryEntityName() { return null; }

    public java.lang.String getQueryName() { return null; }

    public com.talbero.framework.query.business.SavedPredicate getQueryPredicate() { return null; }

    public com.talbero.framework.util.ValueHolder getQueryPredicateVao() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public void setName(java.lang.String a0) {}

    public void setQueryDescription(java.lang.String a0) {}

    public void setQueryEntityName(java.lang.String a0) {}

    public void setQueryPredicate(com.talbero.framework.query.business.SavedPredicate a0) {}

    public void setQueryPredicate(java.lang.Object a0) {}

    public void setQueryRoleGkey(com.talbero.security.business.user.SecRole a0) {}

    public void setQueryBuserGkey(com.talbero.security.business.user.BaseUser a0) {}
}
