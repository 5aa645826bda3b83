// Stand-in for the host platform's com.talbero.argo.TranCtrPositionDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranCtrPositionDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranCtrPosition extends com.talbero.argo.XmlBeanElement {

        public void setPosLocId(java.lang.Object a0) { setAttr("posLocId", a0); }
    }
}
