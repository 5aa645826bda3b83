// Stand-in for the host platform's com.talbero.argo.MessageDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class MessageDocument extends com.talbero.argo.XmlBeanElement {

    public static class Message extends com.talbero.argo.XmlBeanElement {

        public void setErrKey(java.lang.String a0) { setAttr("errKey", a0); }

        public void setInfo(java.lang.String a0) { setAttr("info", a0); }

        public void setMessage(java.lang.String a0) { setAttr("message", a0); }

        public void setSeverity(java.lang.String a0) { setAttr("severity", a0); }
    }
}
