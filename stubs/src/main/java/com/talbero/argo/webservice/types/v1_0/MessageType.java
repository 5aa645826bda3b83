// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.MessageType: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.types.v1_0;

public class MessageType {

    public java.lang.Object getMessage() { return null; }

    public java.lang.Object getSeverityLevel() { return null; }
}
