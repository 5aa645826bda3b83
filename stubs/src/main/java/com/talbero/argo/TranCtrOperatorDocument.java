// Stand-in for the host platform's com.talbero.argo.TranCtrOperatorDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranCtrOperatorDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranCtrOperator extends com.talbero.argo.XmlBeanElement {

        public void setBizuId(java.lang.String a0) { setAttr("bizuId", a0); }

        public void setBizuIsDeprecated(java.lang.String a0) { setAttr("bizuIsDeprecated", a0); }
    }
}
