// Stand-in for the host platform's com.talbero.argo.MessagesDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class MessagesDocument extends com.talbero.argo.XmlBeanElement {

    public static class Messages extends com.talbero.argo.XmlBeanElement {

        public com.talbero.argo.MessageDocument.Message addNewMessage() { return addChild("message", new com.talbero.argo.MessageDocument.Message()); }

        public void setLocale(java.lang.String a0) { setAttr("locale", a0); }
    }
}
