// Stand-in for the host platform's com.talbero.argo.TranEqoDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranEqoDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranEqo extends com.talbero.argo.XmlBeanElement {

        public void setEqboNbr(java.lang.String a0) { setAttr("eqboNbr", a0); }

        public void setEqoLineId(java.lang.String a0) { setAttr("eqoLineId", a0); }

        public void setEqoLineName(java.lang.String a0) { setAttr("eqoLineName", a0); }
    }
}
