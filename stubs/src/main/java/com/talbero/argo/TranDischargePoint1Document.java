// Stand-in for the host platform's com.talbero.argo.TranDischargePoint1Document: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranDischargePoint1Document extends com.talbero.argo.XmlBeanElement {

    public static class TranDischargePoint1 extends com.talbero.argo.XmlBeanElement {

        public void setPointId(java.lang.String a0) { setAttr("pointId", a0); }
    }
}
