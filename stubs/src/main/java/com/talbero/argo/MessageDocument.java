// Stand-in for the host platform's com.talbero.argo.MessageDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class MessageDocument {

    public static class Message {

        public void setErrKey(java.lang.String a0) {}

        public void setInfo(java.lang.String a0) {}

        public void setMessage(java.lang.String a0) {}

        public void setSeverity(java.lang.String a0) {}
    }
}
