// Stand-in for the host platform's com.talbero.argo.DocBodyDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class DocBodyDocument {

    public static class DocBody {

        public com.talbero.argo.TrkTransactionDocument.TrkTransaction addNewTrkTransaction() { return null; }

        public com.talbero.argo.TruckVisitDocument.TruckVisit addNewTruckVisit() { return null; }
    }
}
