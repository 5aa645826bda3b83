// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.QueryResultType: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.types.v1_0;

public class QueryResultType {

    public void setResult(java.lang.String a0) {}
}
