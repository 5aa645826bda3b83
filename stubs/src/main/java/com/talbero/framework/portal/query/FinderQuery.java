// Stand-in for the host platform's com.talbero.framework.portal.query.FinderQuery: a plain shell holding only the members the module calls.
package com.talbero.framework.portal.query;

public class FinderQuery {

    public java.lang.Object getQueryParameter(java.lang.String a0) { return null; }

    public java.lang.Object getQueryPrimaryKey() { return null; }

    public void setFinderApiName(java.lang.String a0) {}

    public void setQueryParameter(java.lang.String a0, java.lang.String a1) {}
}
