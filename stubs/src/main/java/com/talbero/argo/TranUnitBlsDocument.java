// Stand-in for the host platform's com.talbero.argo.TranUnitBlsDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranUnitBlsDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranUnitBls extends com.talbero.argo.XmlBeanElement {

        public void setBlNbrArray(java.lang.String[] a0) { setAttr("blNbrArray", a0); }
    }
}
