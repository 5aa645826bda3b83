// Stand-in for the host platform's com.talbero.argo.TranOperatorDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranOperatorDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranOperator extends com.talbero.argo.XmlBeanElement {

        public void setOprId(java.lang.String a0) { setAttr("oprId", a0); }
    }
}
