// Stand-in for the host platform's com.talbero.framework.portal.query.FinderQuery: a plain shell holding only the members the module calls.
package com.talbero.framework.portal.query;

/** A query run by a named finder API: its parameters and the primary key it is about. */
public class FinderQuery implements com.talbero.framework.portal.query.DataQuery {

    public java.lang.String getFinderApiName() { return _finderApiName; }

    public void setFinderApiName(java.lang.String a0) { _finderApiName = a0; }

    public java.lang.Object getQueryParameter(java.lang.String a0) { return _parameters.get(a0); }

    public void setQueryParameter(java.lang.String a0, java.io.Serializable a1) { _parameters.put(a0, a1); }

    public java.util.Map<java.lang.String, java.io.Serializable> getQueryParameters() { return _parameters; }

    public java.lang.Object getQueryPrimaryKey() { return _queryPrimaryKey; }

    public void setQueryPrimaryKey(java.io.Serializable inPrimaryKey) { _queryPrimaryKey = inPrimaryKey; }

    private final java.util.Map<java.lang.String, java.io.Serializable> _parameters = new java.util.LinkedHashMap<java.lang.String, java.io.Serializable>();
    private java.lang.String _finderApiName;
    private java.io.Serializable _queryPrimaryKey;
}
