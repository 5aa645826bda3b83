// Stand-in for the host platform's com.talbero.argo.DocBodyDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class DocBodyDocument extends com.talbero.argo.XmlBeanElement {

    public static class DocBody extends com.talbero.argo.XmlBeanElement {

        public com.talbero.argo.TrkTransactionDocument.TrkTransaction addNewTrkTransaction() { return addChild("trkTransaction", new com.talbero.argo.TrkTransactionDocument.TrkTransaction()); }

        public com.talbero.argo.TruckVisitDocument.TruckVisit addNewTruckVisit() { return addChild("truckVisit", new com.talbero.argo.TruckVisitDocument.TruckVisit()); }
    }
}
