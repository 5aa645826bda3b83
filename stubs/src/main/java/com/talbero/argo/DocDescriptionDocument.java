// Stand-in for the host platform's com.talbero.argo.DocDescriptionDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class DocDescriptionDocument {

    public static class DocDescription {

        public void setDocName(java.lang.String a0) {}

        public void setDocType(java.lang.String a0) {}
    }
}
