// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.ResponseType: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.types.v1_0;

public class ResponseType {

    public com.talbero.framework.util.message.MessageCollector getMessageCollector() { return null; }

    public java.lang.Object getQueryResults() { return null; }

    public java.lang.String getStatus() { return null; }
}
