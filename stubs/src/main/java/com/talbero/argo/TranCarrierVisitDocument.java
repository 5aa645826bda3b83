// Stand-in for the host platform's com.talbero.argo.TranCarrierVisitDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranCarrierVisitDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranCarrierVisit extends com.talbero.argo.XmlBeanElement {

        public void setCvATA(java.lang.String a0) { setAttr("cvATA", a0); }

        public void setCvATD(java.lang.String a0) { setAttr("cvATD", a0); }

        public void setCvCvdCarrierIbVygNbr(java.lang.Object a0) { setAttr("cvCvdCarrierIbVygNbr", a0); }

        public void setCvCvdCarrierObVygNbr(java.lang.Object a0) { setAttr("cvCvdCarrierObVygNbr", a0); }

        public void setCvCvdCarrierVehicleName(java.lang.Object a0) { setAttr("cvCvdCarrierVehicleName", a0); }

        public void setCvCvdETA(java.lang.String a0) { setAttr("cvCvdETA", a0); }

        public void setCvCvdETD(java.lang.String a0) { setAttr("cvCvdETD", a0); }

        public void setCvId(java.lang.String a0) { setAttr("cvId", a0); }
    }
}
