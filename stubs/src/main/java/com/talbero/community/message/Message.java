// Stand-in for the host platform's com.talbero.community.message.Message: a message id and its data.
package com.talbero.community.message;

public class Message {

    private int _messageId;
    private final com.talbero.community.message.MemoryStream _data = new com.talbero.community.message.MemoryStream();

    public Message(int a0) {
        _messageId = a0;
    }

    /**
     * @return the message's data
     */
    public com.talbero.community.message.MemoryStream getData() { return _data; }

    public int getMessageID() { return _messageId; }
}
