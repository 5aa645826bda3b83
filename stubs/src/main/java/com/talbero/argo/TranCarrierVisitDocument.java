// Stand-in for the host platform's com.talbero.argo.TranCarrierVisitDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranCarrierVisitDocument {

    public static class TranCarrierVisit {

        public void setCvATA(java.lang.String a0) {}

        public void setCvATD(java.lang.String a0) {}

        public void setCvCvdCarrierIbVygNbr(java.lang.Object a0) {}

        public void setCvCvdCarrierObVygNbr(java.lang.Object a0) {}

        public void setCvCvdCarrierVehicleName(java.lang.Object a0) {}

        public void setCvCvdETA(java.lang.String a0) {}

        public void setCvCvdETD(java.lang.String a0) {}

        public void setCvId(java.lang.String a0) {}
    }
}
