// Stand-in for the host platform's com.talbero.argo.MessagesDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class MessagesDocument {

    public static class Messages {

        public com.talbero.argo.MessageDocument.Message addNewMessage() { return null; }

        public void setLocale(java.lang.String a0) {}
    }
}
