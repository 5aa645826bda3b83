// Stand-in for the host platform's com.talbero.argo.DocDescriptionDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class DocDescriptionDocument extends com.talbero.argo.XmlBeanElement {

    public static class DocDescription extends com.talbero.argo.XmlBeanElement {

        public void setDocName(java.lang.String a0) { setAttr("docName", a0); }

        public void setDocType(java.lang.String a0) { setAttr("docType", a0); }
    }
}
