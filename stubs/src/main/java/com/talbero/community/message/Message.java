// Stand-in for the host platform's com.talbero.community.message.Message: a plain shell holding only the members the module calls.
package com.talbero.community.message;

public class Message {

    private int _messageId;

    public Message(int a0) {
        _messageId = a0;
    }

    public com.talbero.community.message.MemoryStream getData() { return null; }

    public int getMessageID() { return _messageId; }
}
