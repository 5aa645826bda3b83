// Stand-in for the host platform's com.talbero.argo.TranFacilityDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranFacilityDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranFacility extends com.talbero.argo.XmlBeanElement {

        public void setFcyId(java.lang.String a0) { setAttr("fcyId", a0); }
    }
}
