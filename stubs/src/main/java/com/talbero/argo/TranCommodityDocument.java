// Stand-in for the host platform's com.talbero.argo.TranCommodityDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranCommodityDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranCommodity extends com.talbero.argo.XmlBeanElement {

        public void setCmdyId(java.lang.String a0) { setAttr("cmdyId", a0); }
    }
}
