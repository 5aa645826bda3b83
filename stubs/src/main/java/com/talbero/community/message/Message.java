// Stand-in for the host platform's com.talbero.community.message.Message: a plain shell holding only the members the module calls.
package com.talbero.community.message;

public class Message {

    public Message(int a0) {
        }

    public java.lang.Object getData() { return null; }

    public java.lang.Object getMessageID() { return null; }
}
