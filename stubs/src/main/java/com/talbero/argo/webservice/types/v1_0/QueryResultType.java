// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.QueryResultType: one result of a generic web service call, as text.
package com.talbero.argo.webservice.types.v1_0;

public class QueryResultType {

    private java.lang.String _result;

    public java.lang.String getResult() { return _result; }

    public void setResult(java.lang.String a0) { _result = a0; }
}
