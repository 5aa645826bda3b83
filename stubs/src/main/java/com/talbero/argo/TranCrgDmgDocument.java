// Stand-in for the host platform's com.talbero.argo.TranCrgDmgDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranCrgDmgDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranCrgDmg extends com.talbero.argo.XmlBeanElement {

        public void setCrgdmgDescription(java.lang.Object a0) { setAttr("crgdmgDescription", a0); }

        public void setCrgdmgQuantity(java.lang.Object a0) { setAttr("crgdmgQuantity", a0); }

        public void setCrgdmgSeverity(java.lang.String a0) { setAttr("crgdmgSeverity", a0); }

        public void setCrgdmgRepaired(java.util.Calendar a0) { setAttr("crgdmgRepaired", a0); }

        public void setCrgdmgReported(java.util.Calendar a0) { setAttr("crgdmgReported", a0); }

        public void setCrgdmgtypId(java.lang.String a0) { setAttr("crgdmgtypId", a0); }
    }
}
