// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.MessageType: one message of a web service answer (text and severity).
package com.talbero.argo.webservice.types.v1_0;

public class MessageType {

    private java.lang.String _message;
    private java.lang.String _severityLevel;

    public java.lang.String getMessage() { return _message; }

    public void setMessage(java.lang.String a0) { _message = a0; }

    public java.lang.String getSeverityLevel() { return _severityLevel; }

    public void setSeverityLevel(java.lang.String a0) { _severityLevel = a0; }
}
