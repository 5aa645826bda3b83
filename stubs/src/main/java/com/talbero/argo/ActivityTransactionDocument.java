// Stand-in for the host platform's com.talbero.argo.ActivityTransactionDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class ActivityTransactionDocument {

    public static class ActivityTransaction {

        public com.talbero.argo.EdiBooking getEdiBooking() { return null; }

        public java.lang.Object getEdiCommodity() { return null; }

        public com.talbero.argo.EdiActivityContainer getEdiContainer() { return null; }

        public com.talbero.argo.EdiFlexFields getEdiFlexFields() { return null; }

        public com.talbero.argo.EdiHazard[] getEdiHazardArray() { return null; }

        public com.talbero.argo.EdiCarrierVisit getEdiInboundVisit() { return null; }

        public com.talbero.argo.EdiCarrierVisit getEdiOutboundVisit() { return null; }
    }
}
