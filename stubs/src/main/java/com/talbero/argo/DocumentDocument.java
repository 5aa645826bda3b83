// Stand-in for the host platform's com.talbero.argo.DocumentDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class DocumentDocument {

    public static final class Factory {

        public static com.talbero.argo.DocumentDocument newInstance() { return new com.talbero.argo.DocumentDocument(); }
    }

    public com.talbero.argo.DocumentDocument.Document addNewDocument() { return null; }

    public java.lang.String xmlText() { return null; }

    public static class Document {

        public com.talbero.argo.DocBodyDocument.DocBody addNewDocBody() { return null; }

        public com.talbero.argo.DocDescriptionDocument.DocDescription addNewDocDescription() { return null; }

        public com.talbero.argo.MessagesDocument.Messages addNewMessages() { return null; }
    }
}
