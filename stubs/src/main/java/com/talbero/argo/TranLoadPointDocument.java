// Stand-in for the host platform's com.talbero.argo.TranLoadPointDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranLoadPointDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranLoadPoint extends com.talbero.argo.XmlBeanElement {

        public void setPointId(java.lang.String a0) { setAttr("pointId", a0); }
    }
}
