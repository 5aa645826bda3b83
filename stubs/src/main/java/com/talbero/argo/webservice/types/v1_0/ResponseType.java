// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.ResponseType: the status, messages and query results of a web service answer.
package com.talbero.argo.webservice.types.v1_0;

public class ResponseType {

    private java.lang.String _status;
    private com.talbero.argo.webservice.types.v1_0.MessageCollectorType _messageCollector;
    private com.talbero.argo.webservice.types.v1_0.QueryResultType[] _queryResults;

    public com.talbero.argo.webservice.types.v1_0.MessageCollectorType getMessageCollector() { return _messageCollector; }

    public void setMessageCollector(com.talbero.argo.webservice.types.v1_0.MessageCollectorType a0) { _messageCollector = a0; }

    public com.talbero.argo.webservice.types.v1_0.QueryResultType[] getQueryResults() { return _queryResults; }

    public void setQueryResults(com.talbero.argo.webservice.types.v1_0.QueryResultType[] a0) { _queryResults = a0; }

    public java.lang.String getStatus() { return _status; }

    public void setStatus(java.lang.String a0) { _status = a0; }
}
