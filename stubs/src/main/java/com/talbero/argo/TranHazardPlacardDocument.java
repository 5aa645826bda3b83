// Stand-in for the host platform's com.talbero.argo.TranHazardPlacardDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranHazardPlacardDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranHazardPlacard extends com.talbero.argo.XmlBeanElement {

        public void setHzrdipDescription(java.lang.Object a0) { setAttr("hzrdipDescription", a0); }

        public void setPlacardFurtherExplanation(java.lang.Object a0) { setAttr("placardFurtherExplanation", a0); }

        public void setPlacardMinWtKg(java.lang.Object a0) { setAttr("placardMinWtKg", a0); }

        public void setPlacardText(java.lang.String a0) { setAttr("placardText", a0); }
    }
}
