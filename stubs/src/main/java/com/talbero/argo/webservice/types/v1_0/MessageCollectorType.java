// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.MessageCollectorType: the messages of a web service answer.
package com.talbero.argo.webservice.types.v1_0;

public class MessageCollectorType {

    private com.talbero.argo.webservice.types.v1_0.MessageType[] _messages;

    public com.talbero.argo.webservice.types.v1_0.MessageType[] getMessages() { return _messages; }

    public com.talbero.argo.webservice.types.v1_0.MessageType getMessages(int a0) { return _messages[a0]; }

    public void setMessages(com.talbero.argo.webservice.types.v1_0.MessageType[] a0) { _messages = a0; }
}
