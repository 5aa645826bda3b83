// Stand-in for the host platform's com.talbero.argo.DocumentDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class DocumentDocument extends com.talbero.argo.XmlBeanElement {

    public static final class Factory {

        public static com.talbero.argo.DocumentDocument newInstance() { return new com.talbero.argo.DocumentDocument(); }
    }

    public com.talbero.argo.DocumentDocument.Document addNewDocument() { return addChild("document", new com.talbero.argo.DocumentDocument.Document()); }

    public java.lang.String xmlText() { return toXmlText(); }

    public static class Document extends com.talbero.argo.XmlBeanElement {

        public com.talbero.argo.DocBodyDocument.DocBody addNewDocBody() { return addChild("docBody", new com.talbero.argo.DocBodyDocument.DocBody()); }

        public com.talbero.argo.DocDescriptionDocument.DocDescription addNewDocDescription() { return addChild("docDescription", new com.talbero.argo.DocDescriptionDocument.DocDescription()); }

        public com.talbero.argo.MessagesDocument.Messages addNewMessages() { return addChild("messages", new com.talbero.argo.MessagesDocument.Messages()); }
    }
}
