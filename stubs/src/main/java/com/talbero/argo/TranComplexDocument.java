// Stand-in for the host platform's com.talbero.argo.TranComplexDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranComplexDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranComplex extends com.talbero.argo.XmlBeanElement {

        public void setCpxId(java.lang.String a0) { setAttr("cpxId", a0); }
    }
}
