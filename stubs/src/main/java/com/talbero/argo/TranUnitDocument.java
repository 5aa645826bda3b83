// Stand-in for the host platform's com.talbero.argo.TranUnitDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranUnitDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranUnit extends com.talbero.argo.XmlBeanElement {

        public void setUnitId(java.lang.String a0) { setAttr("unitId", a0); }
    }
}
